// Stand-in for the BottomSheetBuilder library (com.github.rubensousa.bottomsheetbuilder), which is
// not served: builds a bottom-sheet dialog listing a menu's visible items (list mode only).
package com.github.rubensousa.bottomsheetbuilder;

import android.content.Context;
import android.view.Menu;

import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;

public class BottomSheetBuilder {

    public static final int MODE_LIST = 0;

    private final Context context;
    private Menu menu;
    private int itemTextColor;
    private int backgroundColor;
    private int iconTintColor;
    private BottomSheetItemClickListener listener;

    public BottomSheetBuilder(Context context) {
        this.context = context;
    }

    /**
     * The mode is ignored and every sheet is built as a list, whereas the library can also lay
     * items out as a grid.
     */
    public BottomSheetBuilder setMode(int mode) {
        return this;
    }

    public BottomSheetBuilder setMenu(Menu menu) {
        this.menu = menu;
        return this;
    }

    public BottomSheetBuilder setItemTextColor(int color) {
        itemTextColor = color;
        return this;
    }

    public BottomSheetBuilder setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public BottomSheetBuilder setIconTintColor(int color) {
        iconTintColor = color;
        return this;
    }

    public BottomSheetBuilder setItemClickListener(BottomSheetItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public BottomSheetMenuDialog createDialog() {
        return new BottomSheetMenuDialog(context, menu, itemTextColor, backgroundColor, iconTintColor, listener);
    }
}
