/*
 * Binds and clears the header holder's title view. The superclass constructor first binds the five
 * row views, so a header layout must contain them as well. unbind nulls the title, then delegates
 * so the row fields are cleared too.
 */
package com.torrerio.sharingplatformchaoyang.download.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.torrerio.sharingplatformchaoyang.R;

public class MapDownloadAdapter$HeadHolder_ViewBinding extends MapDownloadAdapter$SimpleHolder_ViewBinding {
    private MapDownloadAdapter.HeadHolder target;

    @UiThread
    public MapDownloadAdapter$HeadHolder_ViewBinding(MapDownloadAdapter.HeadHolder target, View source) {
        super(target, source);

        this.target = target;

        target.tvHead = Utils.findRequiredViewAsType(source, R.id.tv_head, "field 'tvHead'", TextView.class);
    }

    @Override
    public void unbind() {
        MapDownloadAdapter.HeadHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvHead = null;

        super.unbind();
    }
}
