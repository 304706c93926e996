// Stands in for MaterialSearchView 1.4 (the view and its two listener types under their shrunk names).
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

    /** OnQueryTextListener: a = onQueryTextSubmit, b = onQueryTextChange. */
    public interface a_2 {
        boolean a(String query);

        boolean b(String newText);
    }

    /** SearchViewListener. */
    public interface b_2 {
        void onLoadComplete();

        void onRefreshRequest();
    }
}
