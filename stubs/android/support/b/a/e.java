// Stand-in for the support library's fragment pager adapter (android.support.b.a.e,
// FragmentPagerAdapter over platform fragments): a gives the page fragment, b the page count,
// c the page title.
package android.support.b.a;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

public abstract class e {

    private final FragmentManager fragmentManager;

    public e(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment a(int position);

    public abstract int b();

    public abstract CharSequence c(int position);

    /** Puts the fragment of the page into the container in place of the one shown before. */
    public void showPage(ViewGroup container, int position) {
        fragmentManager.beginTransaction().replace(container.getId(), a(position)).commit();
    }
}
