// Stand-in for the support library's action bar (what android.support.v7.app.c.f() returns):
// hands each call on to the platform action bar.
package android.support.v7.app;

public class ActionBar {

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** Shows the home entry as "up". */
    public void a(boolean enabled) {
        bar.setDisplayHomeAsUpEnabled(enabled);
    }

    /** Shows or hides the bar's own title. */
    public void b(boolean enabled) {
        bar.setDisplayShowTitleEnabled(enabled);
    }

    /** Lets the home entry be clicked. */
    public void c(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }
}
