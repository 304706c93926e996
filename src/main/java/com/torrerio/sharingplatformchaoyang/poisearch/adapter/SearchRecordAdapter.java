/*
 * Binds each saved search record to one row of the history list, putting its record text into the
 * row's text view; the list passed in backs the adapter.
 */
package com.torrerio.sharingplatformchaoyang.poisearch.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torrerio.sharingplatformchaoyang.R;
import com.torrerio.sharingplatformchaoyang.bean.SearchRecord;

import java.util.List;

public class SearchRecordAdapter extends BaseQuickAdapter<SearchRecord, BaseViewHolder> {


    public SearchRecordAdapter(@Nullable List data) {
        super(R.layout.item_poi_search_record, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchRecord item) {
        // Only the record text is shown, so two records with the same text look identical in the
        // list.
        helper.setText(R.id.tv_record, item.getRecord());
    }
}
