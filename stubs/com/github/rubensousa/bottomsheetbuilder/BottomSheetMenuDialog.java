// Stand-in for the BottomSheetBuilder library (com.github.rubensousa.bottomsheetbuilder), which is
// not served: a bottom-sheet dialog with one row per visible menu item; an item with a submenu is
// shown as a header followed by the submenu's items.
package com.github.rubensousa.bottomsheetbuilder;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomSheetMenuDialog extends BottomSheetDialog {

    private final int textColor;
    private final int iconTint;
    private final BottomSheetItemClickListener listener;
    private final LinearLayout list;

    BottomSheetMenuDialog(Context context, Menu menu, int textColor, int backgroundColor, int iconTint,
                          BottomSheetItemClickListener listener) {
        super(context);
        this.textColor = textColor;
        this.iconTint = iconTint;
        this.listener = listener;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(backgroundColor);
        if (menu != null) {
            addItems(menu);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        setContentView(scroll);
    }

    private void addItems(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            if (item.hasSubMenu()) {
                TextView header = row(item.getTitle());
                header.setTypeface(Typeface.DEFAULT_BOLD);
                list.addView(header);
                addItems(item.getSubMenu());
            } else {
                list.addView(itemRow(item));
            }
        }
    }

    private TextView row(CharSequence text) {
        TextView view = new TextView(getContext());
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        view.setCompoundDrawablePadding(pad);
        view.setTextColor(textColor);
        view.setText(text);
        return view;
    }

    private View itemRow(final MenuItem item) {
        TextView view = row(item.getTitle());
        Drawable icon = item.getIcon();
        if (icon != null) {
            icon = icon.mutate();
            icon.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getContext().getResources().getDisplayMetrics());
            icon.setBounds(0, 0, size, size);
            view.setCompoundDrawables(icon, null, null, null);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onBottomSheetItemClick(item);
                }
            }
        });
        return view;
    }
}
