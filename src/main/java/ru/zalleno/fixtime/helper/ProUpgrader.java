package ru.zalleno.fixtime.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store's pages. Nothing is bought or checked here, so the build stays unpaid.
 */
public class ProUpgrader {

    private static void openStore(Activity activity, String packageName) {
        // A "market:" link opens the store's page; with no app to handle it, startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    public static void rateApp(Activity activity) {
        // Rates the running package, so the free build opens its own page.
        openStorePage(activity);
    }

    public static void openStorePage(Activity activity) {
        openStore(activity, activity.getPackageName());
    }

    /**
     * The pro version is the app without the ".free" suffix.
     */
    public static void buyProVersion(Activity activity) {
        openStore(activity, "ru.zalleno.fixtime");
    }
}
