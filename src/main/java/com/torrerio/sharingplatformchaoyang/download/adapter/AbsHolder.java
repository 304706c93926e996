/*
 * Base RecyclerView holder whose constructor binds the subclass's annotated view fields to the
 * given item view through ButterKnife.
 */
package com.torrerio.sharingplatformchaoyang.download.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import butterknife.ButterKnife;

public abstract class AbsHolder extends RecyclerView.ViewHolder {

    public AbsHolder(View view) {
        super(view);
        ButterKnife.bind(AbsHolder.this, view);
    }

    private SparseArray<View> views = new SparseArray<>();


}
