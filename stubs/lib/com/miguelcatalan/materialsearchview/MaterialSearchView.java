// Stands in for MaterialSearchView 1.4 (the view, its OnQueryTextListener and a second listener type under its shrunk name).
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaterialSearchView extends FrameLayout {
    public MaterialSearchView(Context context) {
        super(context);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    /** SearchViewListener. */
    public interface b_2 {
        void onLoadComplete();

        void onRefreshRequest();
    }
}
