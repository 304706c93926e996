/*
 * Searches a local UDB datasource by name and pages the matches ten at a time, handing the total
 * count and the current page of rows to the view held in model. For a chosen row it fills two sets
 * of text views with name, address and coordinates, plus the geodesic distance when a user
 * position is given. It also builds a CallOut anchored at the row's coordinates. model is also
 * cast to Fragment for the Context these steps need.
 */
package com.torrerio.sharingplatformchaoyang.main.map.measure;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.torrerio.data.CoordSysTransMethod;
import com.torrerio.data.CoordSysTransParameter;
import com.torrerio.data.CoordSysTranslator;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.data.GeoLine;
import com.torrerio.data.Geometrist;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.data.Workspace;
import com.torrerio.mapping.CallOut;
import com.torrerio.sharingplatformchaoyang.R;
import com.torrerio.sharingplatformchaoyang.base.App;
import com.torrerio.sharingplatformchaoyang.base.BasePresenter;
import com.torrerio.sharingplatformchaoyang.bean.PoiInfo;
import com.torrerio.sharingplatformchaoyang.config.AppConfig;
import com.torrerio.sharingplatformchaoyang.main.contract.PoiContract;
import com.torrerio.sharingplatformchaoyang.util.DisplayUtils;
import com.torrerio.sharingplatformchaoyang.util.WorkspaceHolder;

import java.util.ArrayList;
import java.util.List;

public class PoiPresenter extends BasePresenter<PoiContract.PoiView, Object> {

    public void loadPoiDetail(final PoiInfo.RowsBean rowsBean, final Point2D point, final List<TextView> textViewList, final List<TextView> zhengtuTextViews, int index) {
        fillCalloutText(rowsBean, point, textViewList, zhengtuTextViews);
        // model is cast to Fragment for its context, so it must be a Fragment at runtime; the
        // layout is inflated with no parent.
        View rootView = LayoutInflater.from(((Fragment) model).getContext()).inflate(R.layout.callout, null);
        //右按钮
        final ImageView button =  rootView.findViewById(R.id.btnInfos_c);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Focus, not click, drives the details: gaining focus refreshes the texts, swaps the icon
        // and shows the row's details, and losing focus restores the normal search icon.
        button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    fillCalloutText(rowsBean, point, textViewList, zhengtuTextViews);
                    button.setImageResource(R.drawable.touming);
                    model.showPoiDetail(rowsBean);
                } else {
                    button.setImageResource(R.drawable.icon_poi_search_normarl);
                }
            }
        });
        CallOut callOut = new CallOut(((Fragment) model).getContext());
        callOut.setContentView(rootView);
        callOut.setCustomize(true);
        // Anchors the callout at the row's SmX/SmY; index is passed unchanged to showCallOut.
        callOut.setLocation(rowsBean.getSMX(), rowsBean.getSMY());
        //添加callout到容器中
        model.showCallOut(index, callOut, rowsBean);
    }

    /**
     * textViewList needs at least 3 entries (name, address, distance) and zhengtuTextViews at
     * least 4 (name, distance, coordinates, address). With a null point the distance views are not
     * touched and keep any earlier text.
     */
    public void fillCalloutText(PoiInfo.RowsBean rowsBean, Point2D point, List<TextView> textViewList, List<TextView> zhengtuTextViews){
        textViewList.get(0).setText(rowsBean.getNAME());
        textViewList.get(1).setText(rowsBean.getADDRESS());
        Point2Ds point2Ds = new Point2Ds();
        if (point != null) {
            point2Ds.add(point);
            // Two-point line from the given position to the row's coordinates, which
            // formatDistance measures.
            point2Ds.add(new Point2D(rowsBean.getSMX(), rowsBean.getSMY()));
            formatDistance(point2Ds);
            textViewList.get(2).setText("距您:" +formatDistance(point2Ds));
        }
        zhengtuTextViews.get(0).setText(rowsBean.getNAME());
        zhengtuTextViews.get(3).setText(rowsBean.getADDRESS());
        if (point != null) {
            zhengtuTextViews.get(1).setText("距您:" + formatDistance(point2Ds));
        }
        zhengtuTextViews.get(2).setText("坐标: (" +rowsBean.getSMX() + "," + rowsBean.getSMY() + ")");


    }
    @NonNull
    private String formatDistance(Point2Ds point2Ds) {
        GeoLine geoLine = new GeoLine(point2Ds);
        PrjCoordSys srcSrs = App.getPrjCoordSys();
        PrjCoordSys desSrs = new PrjCoordSys();
        desSrs.setType(PrjCoordSysType.PCS_SPHERE_MERCATOR);
        boolean result = CoordSysTranslator.convert(geoLine, srcSrs, desSrs, new CoordSysTransParameter(), CoordSysTransMethod.MTH_POSITION_VECTOR);
        if (result) {
            // The distance on the ground, not the plane length, which Mercator stretches away from the equator.
            int i = (int) Geometrist.computeGeodesicLength(geoLine, desSrs);
            return DisplayUtils.formatDistance(i);
        } else {
            geoLine.dispose();
            return "sss";
        }
    }

    public void searchPoi(final String poi, int index, final String name){
        Workspace workspace = WorkspaceHolder.getWorkspace();
        //poi搜索
        Datasource datasource = workspace.getDatasources().get(name + "1");
        // Fields read for each row, in the order the result[] lookups below use: name, X, Y,
        // address, phone.
        String[] result = {"NAME","SmX","SmY", "ADDRESS","TELEPHONE"};
        // The alias is name + "1": an already open datasource is reused, otherwise the UDB file at
        // DATA_DIR/name/name.udb is opened under that alias, so later searches find it without
        // reopening.
        if(datasource == null){
            DatasourceConnectionInfo info = new DatasourceConnectionInfo();
            info.setEngineType(EngineType.UDB);
            info.setServer( AppConfig.DATA_DIR + name + "/" + name +".udb");
            info.setAlias(name + "1");
            datasource = workspace.getDatasources().open(info);
        }
        if(datasource == null){
            ToastUtils.showShort("打开数据源失败");
            return;
        }
        // Only the first dataset of the datasource is searched.
        DatasetVector datasetVector = (DatasetVector)datasource.getDatasets().get(0);
        //属性条件，单引号转义后再拼入
        String keyword = poi == null ? null : poi.replace("'", "''");
        // A null poi is joined in as the text null, giving NAME like '%null%'.
        String queryStr = "NAME like '%"+ keyword +"%'";
        QueryParameter queryParameter = new QueryParameter();
        queryParameter.setAttributeFilter(queryStr);
        queryParameter.setResultFields(result);
        //游标类型
        queryParameter.setCursorType(CursorType.STATIC);
        //查询
        Recordset recordset = datasetVector.query(queryParameter);
        // The first query only counts all matches; this total, not the page size, is what
        // showPoiResults receives.
        int count = recordset.getRecordCount();
        if (count < 1) {
            ToastUtils.showShort("未搜索到数据");
            recordset.dispose();
            return;
        }

        recordset.dispose();
        //分页
        queryParameter.setAttributeFilter(queryStr + " Limit " +  index + ",10");
        // Repeats the filter with Limit index,10: index 20 fetches at most 10 rows after the first
        // 20 matches. An empty page means index is past the last match.
        Recordset recordset2 = datasetVector.query(queryParameter);
        if (recordset2.getRecordCount() < 1) {
            ToastUtils.showShort("没有更多数据");
            recordset2.dispose();
            return;
        }
        //遍历
        recordset2.moveFirst();
        ArrayList<PoiInfo.RowsBean> rowsBeans = new ArrayList<>();
        while (!recordset2.isEOF()) {
            PoiInfo.RowsBean rowsBean = new PoiInfo.RowsBean();
            String name1 = getFieldString(recordset2, result[0]);
            String smX = getFieldString(recordset2, result[1]);
            String smY = getFieldString(recordset2, result[2]);
            String address = getFieldString(recordset2, result[3]);
            String telephone = getFieldString(recordset2, result[4]);
            rowsBean.setNAME(name1);
            // Coordinates come back as text and are parsed to double.
            rowsBean.setSMX(Double.parseDouble(smX));
            rowsBean.setSMY(Double.parseDouble(smY));
            rowsBean.setADDRESS(address);
            rowsBean.setTEL(telephone);
            rowsBeans.add(rowsBean);
            recordset2.moveNext();
        }
        // Each recordset is disposed before every return that follows its query.
        recordset2.dispose();
        model.showPoiResults(poi, count, rowsBeans);
    }

    /**
     * Reads the field value twice and returns its toString, or an empty string when the value is
     * null; the argument must be a String despite the Object parameter.
     */
    private String getFieldString(Recordset recordset, Object object){
        if (recordset.getFieldValue((String)object) != null) {
            return recordset.getFieldValue((String)object).toString();
        } else {
            return "";
        }
    }
}
