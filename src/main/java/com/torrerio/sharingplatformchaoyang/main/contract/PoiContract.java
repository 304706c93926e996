/*
 * View contract for point-of-interest search: showing a page of results for a query text, one
 * result's details, or a callout for a chosen result.
 */
package com.torrerio.sharingplatformchaoyang.main.contract;

import com.torrerio.mapping.CallOut;
import com.torrerio.sharingplatformchaoyang.base.HostProvider;
import com.torrerio.sharingplatformchaoyang.bean.PoiInfo;

import java.util.ArrayList;

public interface PoiContract {

    interface PoiView extends HostProvider {

        void showPoiResults(String text, int page, ArrayList<PoiInfo.RowsBean> poiInfos);

        void showPoiDetail(PoiInfo.RowsBean poiInfo);

        void showCallOut(int which, CallOut callout, PoiInfo.RowsBean data);

    }

}
