// Stand-in for the support library's menu item helper (android.support.v4.view.MenuItemCompat):
// setOnActionExpandListener(item, listener) reports the item's action view expanding and collapsing.
package android.support.v4.view;

import android.view.MenuItem;

public class MenuItemCompat {

    public interface OnActionExpandListener {
        boolean onMenuItemActionExpand(MenuItem item);

        boolean onMenuItemActionCollapse(MenuItem item);
    }

    public static void setOnActionExpandListener(MenuItem item, final OnActionExpandListener listener) {
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return listener.onMenuItemActionExpand(menuItem);
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                return listener.onMenuItemActionCollapse(menuItem);
            }
        });
    }
}
