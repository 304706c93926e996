/*
 * Shows map choices built from FtpFileInfo items as list rows, each with an icon and the file name
 * cut at its last dot. The icon comes from the resource id that DisplayUtils.getDrawableId returns
 * for the item's image URL. A selected item gets a selection overlay drawn over its icon and the
 * rb_check text colour. Any other item shows the plain icon with black text.
 */
package com.torrerio.sharingplatformchaoyang.main.adapter;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torrerio.sharingplatformchaoyang.R;
import com.torrerio.sharingplatformchaoyang.bean.FtpFileInfo;
import com.torrerio.sharingplatformchaoyang.util.DisplayUtils;

import java.util.List;

/**
 * 描述：地图切换adapter
 */
public class MapChangeAdapter extends BaseQuickAdapter<FtpFileInfo, BaseViewHolder> {

    /**
     * Every row uses the item_map_change layout. data may be null.
     */
    public MapChangeAdapter(@Nullable List<FtpFileInfo> data) {
        super(R.layout.item_map_change, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FtpFileInfo item) {
        bindItem(helper, item);
    }

    @SuppressWarnings("deprecation")
    protected void bindItem(BaseViewHolder helper, FtpFileInfo data) {
        // The whole row is redrawn on every bind, so a row reused from a selected item gets its
        // plain icon and black colour set again here.
        if (!data.getIsSelected()) {
            // For example, "base.map.smwu" shows as "base.map". A name without a dot shows as it
            // is.
            helper.setText(R.id.tv_change_map, data.getName().lastIndexOf(".") < 0 ? data.getName() : data.getName().substring(0,data.getName().lastIndexOf("."))).setTextColor(R.id.tv_change_map, ContextCompat.getColor(mContext, R.color.black))
                    .setImageResource(R.id.iv_change_map, DisplayUtils.getDrawableId(data.getImageUrl()));

        } else {
            // LayerDrawable draws its layers in array order, so the icon at index 0 sits
            // underneath and the selection overlay at index 1 is painted over it.
            Drawable[] array = new Drawable[2];
            Drawable drawable0 = ContextCompat.getDrawable(mContext, R.drawable.map_mode_selected_layer_new);
            Drawable drawable1 = ContextCompat.getDrawable(mContext, DisplayUtils.getDrawableId(data.getImageUrl()));

            array[1] = drawable0;
            array[0] = drawable1;

            LayerDrawable ld = new LayerDrawable(array);
            // The name is cut at its last dot the same way as in the unselected branch, so
            // selecting a row changes only the icon and the colour.
            helper.setImageDrawable(R.id.iv_change_map, ld)
                    .setText(R.id.tv_change_map, data.getName().lastIndexOf(".") < 0 ? data.getName() : data.getName().substring(0,data.getName().lastIndexOf("."))).setTextColor(R.id.tv_change_map, ContextCompat.getColor(mContext, R.color.rb_check));
        }

    }
}
