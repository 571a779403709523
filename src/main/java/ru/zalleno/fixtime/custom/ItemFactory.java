/*
 * Maps each view type to an item class and layout resource for header, child and separator rows,
 * and gives every time-bearing item the same validated time pattern. The private constructor calls
 * load once. The create methods use the view type they are passed, not the one load stored;
 * callers read the stored one through getViewType.
 */
package ru.zalleno.fixtime.custom;

import android.content.ContentValues;

import ru.zalleno.fixtime.App;
import ru.zalleno.fixtime.adapter.BaseItem;
import ru.zalleno.fixtime.adapter.ExtendedTimeSubItem;
import ru.zalleno.fixtime.adapter.ExtendedTimeSubItemWide;
import ru.zalleno.fixtime.adapter.SeparatorItem;
import ru.zalleno.fixtime.adapter.SummaryTimeItem;
import ru.zalleno.fixtime.adapter.TimeItemVariant;
import ru.zalleno.fixtime.adapter.TimeItemWithComment;
import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.PreferencesUtils;

/**
 * Singleton that builds list items for the view type (preferences) and time pattern (info table)
 * chosen in settings; call load again after those settings change.
 */
public class ItemFactory {

    /**
     * After load this always holds one of the six patterns listed in validPattern, so item classes
     * only ever receive one of those formats.
     */
    private String timePattern;

    public enum ViewType {

        DEFAULT, TRIPLE, ULTRA;

        /**
         * valueOf matches constant names exactly and case-sensitively, so "triple" or an empty
         * string yields DEFAULT. A null s makes valueOf throw NullPointerException, which this
         * catch does not handle.
         */
        public static ViewType parse(String s){
            ViewType vt = ViewType.DEFAULT;
            try {
                vt = ViewType.valueOf(s);
            }
            catch (IllegalArgumentException e){
                // Fall back to DEFAULT
            }
            return vt;
        }
    }

    private ViewType viewType;

    private static ItemFactory instance;

    public static synchronized ItemFactory getInstance(){
        if(instance == null)
            instance = new ItemFactory();
        return instance;
    }

    private ItemFactory(){
        load();
    }

    /**
     * Runs an exact, case-sensitive whitelist check. "HH:mm" passes unchanged, while "hh:mm" (no
     * am/pm marker) or "H:mm:ss" becomes "HH:mm".
     */
    private String validPattern(String pattern){
        String[] patterns = new String[]{"H:mm", "HH:mm", "h:mm a", "hh:mm a", "K:mm a", "KK:mm a"};
        for(String s : patterns){
            if(s.compareTo(pattern) == 0)
                return pattern;
        }
        return "HH:mm";
    }

    public void load(){
        viewType = ViewType.parse(PreferencesUtils.getString(App.getInstance(), "viewType", ViewType.DEFAULT.name()));

        timePattern = App.getInstance().getDatabaseManager().getInfo("time_pattern", "HH:mm");
        timePattern = validPattern(timePattern);
    }

    public ViewType getViewType() {
        return viewType;
    }

    /**
     * Every enum constant has a case, so the return after the switch only satisfies the compiler
     * and repeats the DEFAULT choice. A null viewType throws at the switch.
     */
    public BaseItem createHeaderItem(ViewType viewType, ContentValues data) {
        switch (viewType){
            case DEFAULT:
                return new TimeItemVariant(data, R.layout.head_item_default, timePattern);
            case TRIPLE:
                return new SummaryTimeItem(data, R.layout.head_item_triple, timePattern);
            case ULTRA:
                return new TimeItemWithComment(data, R.layout.head_item_ultra, timePattern);
        }
        return new TimeItemVariant(data, R.layout.head_item_default, timePattern);
    }

    public BaseItem createChildItem(ViewType viewType, ContentValues data) {
        switch (viewType){
            case DEFAULT:
                return new ExtendedTimeSubItem(data, R.layout.child_item_default, timePattern);
            case TRIPLE:
                // TRIPLE reuses the DEFAULT child class and differs only by layout; only ULTRA
                // uses the wide child item.
                return new ExtendedTimeSubItem(data, R.layout.child_item_triple, timePattern);
            case ULTRA:
                return new ExtendedTimeSubItemWide(data, R.layout.child_item_ultra, timePattern);
        }
        return new ExtendedTimeSubItem(data, R.layout.child_item_default, timePattern);
    }

    public BaseItem createSeparatorItem(ViewType viewType, ContentValues data) {
        switch (viewType){
            case DEFAULT:
                return new SeparatorItem(data, R.layout.separator_item_default);
            case TRIPLE:
                // TRIPLE and ULTRA share the ultra separator layout, so only DEFAULT has its own.
                return new SeparatorItem(data, R.layout.separator_item_ultra);
            case ULTRA:
                return new SeparatorItem(data, R.layout.separator_item_ultra);
        }
        return new SeparatorItem(data, R.layout.separator_item_ultra);
    }

}
