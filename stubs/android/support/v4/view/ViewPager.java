// Stand-in for the support library's ViewPager: shows the adapter's page fragment for the
// current item, one at a time, and reports page selection to its listener (ViewPager.f).
package android.support.v4.view;

import android.content.Context;
import android.support.b.a.e;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {

    /** Page change listener: a(position, offset, offsetPixels) scrolled, a(position) selected,
     * b(state) scroll state. */
    public interface f {
        void a(int position, float positionOffset, int positionOffsetPixels);

        void a(int position);

        void b(int state);
    }

    private e adapter;
    private int currentItem;
    private f listener;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(e adapter) {
        this.adapter = adapter;
        currentItem = 0;
        adapter.showPage(this, 0);
    }

    public e getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        if (item == currentItem) {
            return;
        }
        currentItem = item;
        adapter.showPage(this, item);
        if (listener != null) {
            listener.a(item);
        }
    }

    public void setOnPageChangeListener(f listener) {
        this.listener = listener;
    }
}
