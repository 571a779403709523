// Stand-in for the support library's activity base (android.support.v7.app.AppCompatActivity):
// a platform Activity whose toolbar becomes the activity's action bar.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    /** Makes the toolbar the activity's action bar. */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar set by setSupportActionBar. */
    public ActionBar getSupportActionBar() {
        // Never null, unlike the library's.
        return new ActionBar(getActionBar());
    }
}
