// Stand-in for com.astuetz.PagerSlidingTabStrip: one tab per page of the ViewPager's adapter,
// titled from the adapter in white; a tap switches the pager to that page, the selected tab is bold,
// and page selection is reported to the listener given.
package com.astuetz;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library's tab strip, which scrolls horizontally and draws a sliding indicator line,
 * this stub is a fixed row of equal-width tabs with no indicator.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    private ViewPager.OnPageChangeListener delegate;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(final ViewPager pager) {
        removeAllViews();
        FragmentPagerAdapter adapter = pager.getAdapter();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // Colour and padding are fixed here; the library lets both be set through attributes.
            tab.setTextColor(Color.WHITE);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        markSelected(pager.getCurrentItem());
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (delegate != null) {
                    delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                markSelected(position);
                if (delegate != null) {
                    delegate.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegate != null) {
                    delegate.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegate = listener;
    }

    private void markSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
