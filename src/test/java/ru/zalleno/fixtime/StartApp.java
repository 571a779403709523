package ru.zalleno.fixtime;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import ru.zalleno.fixtime.activities.StartActivity;

/**
 * The start: plays the host's part (Android) under Robolectric. The application is made from the
 * manifest, the launcher activity is started with the launcher intent, then the visible texts are
 * printed and the screen is written to target/screen.png. Run it with the README's start command;
 * it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The provider is registered under the "com.android.calendar" authority before the
        // activity is built, so calendar queries made while it starts find a provider.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        // Runs the work that setup posted to the main looper, so the lists and texts are filled
        // before they are printed or drawn.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView().getRootView();
        printTexts(root);
        // The size comes from the layout done in setup. A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. If there is no target folder there,
        // FileOutputStream throws.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE hides its whole subtree, and empty
     * texts are skipped.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
