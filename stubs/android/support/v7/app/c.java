// Stand-in for the support library's activity base (android.support.v7.app.c, AppCompatActivity):
// a platform Activity whose toolbar becomes the activity's action bar.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class c extends Activity {

    /** Makes the toolbar the activity's action bar. */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar set by a(Toolbar). */
    public ActionBar f() {
        return new ActionBar(getActionBar());
    }
}
