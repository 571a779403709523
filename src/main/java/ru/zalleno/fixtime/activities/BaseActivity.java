/*
 * Common base for the app's activities: applies the theme in onCreate, before subclasses call
 * setContentView, and ignores Back while TaskQueue reports its head as active.
 */
package ru.zalleno.fixtime.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ru.zalleno.fixtime.helper.TaskQueue;
import ru.zalleno.fixtime.helper.ThemeUtils;

public class BaseActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        if (!TaskQueue.getInstance().isHeadActive()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
    }
}
