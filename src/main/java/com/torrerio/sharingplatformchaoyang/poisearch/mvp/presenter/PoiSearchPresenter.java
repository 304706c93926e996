/*
 * Runs POI keyword searches for the search view and reports results through the view held in
 * model. Searches run either against a remote feature service or against a local UDB datasource.
 * Online search is two chained requests: searchOnline fetches exact NAME matches, then hands them
 * to searchPoiList, which fetches partial matches that exclude the exact name and merges both
 * lists, exact ones first. Local search opens or reuses a datasource, counts all matches, then
 * reads one page of at most ten records. Keywords have single quotes doubled before they enter any
 * filter.
 */
package com.torrerio.sharingplatformchaoyang.poisearch.mvp.presenter;

import android.app.Activity;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.blankj.utilcode.util.ToastUtils;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.data.Workspace;
import com.torrerio.sharingplatformchaoyang.base.BasePresenter;
import com.torrerio.sharingplatformchaoyang.bean.PoiInfo;
import com.torrerio.sharingplatformchaoyang.callback.JsonCallback;
import com.torrerio.sharingplatformchaoyang.callback.LoadingCallback;
import com.torrerio.sharingplatformchaoyang.config.AppConfig;
import com.torrerio.sharingplatformchaoyang.poisearch.mvp.PoiSearchContract;
import com.torrerio.sharingplatformchaoyang.util.WorkspaceHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class PoiSearchPresenter extends BasePresenter<PoiSearchContract.PoiSearchView,Object> {


    /**
     * 根据关键字在线精确查询POI，再进行模糊查询
     */
    public void searchOnline(final String param, final Activity activity) {
        String name = null;
        try {
            // Example: O'Hare becomes 'O''Hare' wrapped in quotes and is then URL-encoded so
            // quotes and spaces survive in the query string; a null keyword becomes the text
            // 'null'.
            name = URLEncoder.encode("'" + (param == null ? null : param.replace("'", "''")) + "'", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Asks for page 1 with at most 10 rows whose NAME equals the keyword; tagging the request
        // with this presenter lets OkGo cancel it by that tag.
        OkGo.<PoiInfo>get("http://bj.tianditu.gov.cn:8080/dfc/services/sgssfs/2218?request=getfeature&rp=10&page=1&filter=NAME="
                + name).tag(this).execute(new JsonCallback<PoiInfo>() {
            @Override
            public void onSuccess(Response<PoiInfo> response) {
                ArrayList<PoiInfo.RowsBean> rows = (ArrayList<PoiInfo.RowsBean>) response.body().getRows();
                // The exact matches are not shown yet; they become the head of the merged list in
                // searchPoiList, so the view is called only once, after both requests finish.
                searchPoiList(param, activity, rows);

            }

            @Override
            public void onError(Response<PoiInfo> response) {
                // On failure the chain stops here and the view is never called.
                ToastUtils.showShort("网络错误");
            }
        });
    }

    /**
     * 在线模糊查询POI，并与精确查询的结果合并
     */
    public void searchPoiList(final String param, final Activity activity, final ArrayList<PoiInfo.RowsBean> localRows) {
        // Filled only inside onSuccess; declared final so the callback can reach it.
        final ArrayList<PoiInfo.RowsBean> results = new ArrayList<>();
        String name = null;
        String param2 = null;
        try {
            String keyword = param == null ? null : param.replace("'", "''");
            // name gives the partial pattern '%keyword%', and param2 the exact name, which the
            // filter excludes so rows from the exact request do not appear twice.
            name = URLEncoder.encode("'%" + keyword + "%'", "UTF-8");
            param2 = URLEncoder.encode("'" + keyword + "'", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        OkGo.<PoiInfo>get("http://bj.tianditu.gov.cn:8080/dfc/services/sgssfs/2218?request=getfeature&rp=10&page=1&filter=NAME like "
                + name + "and NAME !=" + param2).tag(this).execute(new LoadingCallback<PoiInfo>(activity) {
            @Override
            public void onSuccess(Response<PoiInfo> response) {
                PoiInfo info = response.body();
                ArrayList<PoiInfo.RowsBean> rows = (ArrayList<PoiInfo.RowsBean>) info.getRows();
                // Exact matches go first, then this page of partial matches.
                results.addAll(localRows);
                results.addAll(rows);

                // Example: 2 exact rows and a server total of 35 partial matches give a count of
                // 37, while results holds only 2 + 10 rows from the first page.
                int count = info.getTotal() + localRows.size();
                // With no matches at all the user gets a toast and the view is not called.
                if (count == 0) {
                    ToastUtils.showShort("没有数据");
                } else {
                    model.showSearchResult(param, count, results);
                }

            }

            @Override
            public void onError(Response<PoiInfo> response) {
                ToastUtils.showShort("网络错误");
            }
        });
    }

    /**
     * 查询对应的本地数据，每次返回10条
     */
    public void queryLocalDataset(String param, int start, String dataName) {

        // The alias is dataName + 1 by string concatenation, so dataName park looks up park1, the
        // same alias given when opening below; later calls therefore reuse the already open
        // datasource.
        Workspace workspace = WorkspaceHolder.getWorkspace();
        Datasource datasource = workspace.getDatasources().get(dataName + 1);
        String[] fieldNames = new String[]{"NAME", "SmX", "SmY", "ADDRESS", "TELEPHONE"};
        if (datasource == null) {
            DatasourceConnectionInfo info = new DatasourceConnectionInfo();
            info.setEngineType(EngineType.UDB);
            // The file lives at DATA_PATH/dataName/dataName.udb, the same path the fragment checks
            // before choosing a local search.
            info.setServer(AppConfig.DATA_PATH + dataName + "/" + dataName + ".udb");
            info.setAlias(dataName + 1);
            datasource = workspace.getDatasources().open(info);
        }
        // Reached when opening the file did not yield a datasource; the search ends with a toast.
        if (datasource == null) {
            ToastUtils.showShort("打开数据源失败");
            return;
        }

        // Only the first dataset in the datasource is searched.
        DatasetVector dataset = (DatasetVector) datasource.getDatasets().get(0);
        // 单引号转义，避免关键字破坏查询条件
        String keyword = param == null ? null : param.replace("'", "''");
        // Example: keyword park gives NAME like '%park%'.
        String filter = "NAME like '%" + keyword + "%'";

        QueryParameter parameter = new QueryParameter();
        parameter.setAttributeFilter(filter);
        parameter.setResultFields(fieldNames);
        parameter.setCursorType(CursorType.STATIC);

        Recordset recordset = dataset.query(parameter);
        // count is the total over all pages and is what the view receives, not the size of the
        // page read below.
        int count = recordset.getRecordCount();
        if (count < 1) {
            ToastUtils.showShort("未搜索到数据");
            recordset.dispose();
            return;
        } else {
            // The counting recordset is disposed on both branches before the paged query opens a
            // new one.
            recordset.dispose();
        }

        // Example: start 0 gives Limit 0,10; start 10 gives Limit 10,10, the next page of ten.
        parameter.setAttributeFilter(filter + " Limit " + start + ",10");
        recordset = dataset.query(parameter);
        // A start past the last match yields an empty page, reported as no more data.
        if (recordset.getRecordCount() < 1) {
            ToastUtils.showShort("没有更多数据");
            recordset.dispose();
            return;
        }
        recordset.moveFirst();
        ArrayList<PoiInfo.RowsBean> beans = new ArrayList<>();
        while (!recordset.isEOF()) {
            PoiInfo.RowsBean bean = new PoiInfo.RowsBean();
            String name = getFieldValueString(recordset, fieldNames[0]);
            String x = getFieldValueString(recordset, fieldNames[1]);
            String y = getFieldValueString(recordset, fieldNames[2]);
            String address = getFieldValueString(recordset, fieldNames[3]);
            String phone = getFieldValueString(recordset, fieldNames[4]);
            bean.setNAME(name);
            // SmX and SmY must hold numeric text, because parseDouble throws on the empty string
            // getFieldValueString returns for a null value.
            bean.setSMX(Double.parseDouble(x));
            bean.setSMY(Double.parseDouble(y));
            bean.setADDRESS(address);
            bean.setTEL(phone);
            beans.add(bean);
            recordset.moveNext();

        }
        // Disposed before the view is called, since the beans already hold copies of the field
        // values.
        recordset.dispose();
        model.showSearchResult(param, count, beans);

    }

    /**
     * Returns the value's toString, or an empty string when the field value is null.
     */
    private String getFieldValueString(Recordset recordset, Object fieldName) {
        String str = "";
        if (recordset.getFieldValue((String) fieldName) != null)
            str = recordset.getFieldValue((String) fieldName).toString();
        return str;
    }
}
