/*
 * Defines the view callback that POI search calls with the keyword, total match count and found
 * POI rows.
 */
package com.torrerio.sharingplatformchaoyang.poisearch.mvp;

import com.torrerio.sharingplatformchaoyang.base.HostProvider;
import com.torrerio.sharingplatformchaoyang.bean.PoiInfo;

import java.util.ArrayList;

public interface PoiSearchContract {

    interface PoiSearchView extends HostProvider {
        void showSearchResult(String key, int count, ArrayList<PoiInfo.RowsBean> pois);
    }

}
