// Stand-in for the support library's menu item helper (android.support.v4.view.r, MenuItemCompat):
// a(item, listener) reports the item's action view expanding (e.a) and collapsing (e.b).
package android.support.v4.view;

import android.view.MenuItem;

public class r {

    public interface e {
        boolean a(MenuItem item);

        boolean b(MenuItem item);
    }

    public static void a(MenuItem item, final e listener) {
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return listener.a(menuItem);
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                return listener.b(menuItem);
            }
        });
    }
}
