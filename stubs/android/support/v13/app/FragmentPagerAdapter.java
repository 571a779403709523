// Stand-in for the support library's fragment pager adapter over platform fragments
// (android.support.v13.app.FragmentPagerAdapter): getItem gives the page fragment, getCount the
// page count, getPageTitle the page title.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {

    private final FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    /**
     * Abstract here. The library's default getPageTitle returns null.
     */
    public abstract CharSequence getPageTitle(int position);

    /** Puts the fragment of the page into the container in place of the one shown before. */
    public void showPage(ViewGroup container, int position) {
        fragmentManager.beginTransaction().replace(container.getId(), getItem(position)).commit();
    }
}
