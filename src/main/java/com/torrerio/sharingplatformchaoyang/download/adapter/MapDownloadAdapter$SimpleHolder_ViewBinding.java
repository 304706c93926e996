/*
 * Looks up the five views of a download row inside the item view and assigns them to the holder's
 * fields; unbind sets them back to null.
 */
package com.torrerio.sharingplatformchaoyang.download.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torrerio.sharingplatformchaoyang.R;
import com.torrerio.sharingplatformchaoyang.widget.HorizontalProgressBarWithNumber;

public class MapDownloadAdapter$SimpleHolder_ViewBinding implements Unbinder {
    private MapDownloadAdapter.SimpleHolder target;

    @UiThread
    public MapDownloadAdapter$SimpleHolder_ViewBinding(MapDownloadAdapter.SimpleHolder target, View source) {
        this.target = target;

        // Each lookup fails at once if the id is absent or the view has another type, so the
        // layout and the holder's field types must match.
        target.mapSelect = Utils.findRequiredViewAsType(source, R.id.bt_select, "field 'mapSelect'", ImageView.class);
        target.mapName = Utils.findRequiredViewAsType(source, R.id.data_name, "field 'mapName'", TextView.class);
        target.mapSize = Utils.findRequiredViewAsType(source, R.id.data_size, "field 'mapSize'", TextView.class);
        target.mapSpeed = Utils.findRequiredViewAsType(source, R.id.data_speed, "field 'mapSpeed'", TextView.class);
        target.mapProgress = Utils.findRequiredViewAsType(source, R.id.data_progress, "field 'mapProgress'", HorizontalProgressBarWithNumber.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MapDownloadAdapter.SimpleHolder target = this.target;
        // Clearing the target before the fields makes a second unbind throw instead of running
        // twice; subclasses override this and call super last.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mapSelect = null;
        target.mapName = null;
        target.mapSize = null;
        target.mapSpeed = null;
        target.mapProgress = null;
    }
}
