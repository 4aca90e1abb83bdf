// Stand-in for the BottomSheetBuilder library (com.github.rubensousa.bottomsheetbuilder), which is
// not served: the listener a bottom-sheet menu calls when an item is tapped.
package com.github.rubensousa.bottomsheetbuilder.adapter;

import android.view.MenuItem;

public interface BottomSheetItemClickListener {
    void onBottomSheetItemClick(MenuItem item);
}
