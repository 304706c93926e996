/*
 * Lists POI search rows in item_poi_result, with the NAME as the title and the ADDRESS below it.
 * The distance view is hidden on every row.
 */
package com.torrerio.sharingplatformchaoyang.main.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torrerio.sharingplatformchaoyang.R;
import com.torrerio.sharingplatformchaoyang.bean.PoiInfo;

import java.util.List;

/**
 * POI结果适配器
 */

public class PoiResultAdapter extends BaseQuickAdapter<PoiInfo.RowsBean, BaseViewHolder> {

    public PoiResultAdapter(@Nullable List<PoiInfo.RowsBean> data) {
        super(R.layout.item_poi_result, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PoiInfo.RowsBean item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, PoiInfo.RowsBean data) {
        // Appending "" turns ADDRESS into text whatever its type, and a null address shows as the
        // word null.
        helper.setText(R.id.item_name_stand, data.getNAME())
                .setText(R.id.item_name_sub, data.getADDRESS() + "")
                .setVisible(R.id.item_distance, false);
    }
}
