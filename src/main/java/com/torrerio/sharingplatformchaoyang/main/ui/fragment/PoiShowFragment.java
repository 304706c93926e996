/*
 * Shows a bottom sheet of POI search results with paging, and switches the same sheet to a detail
 * view for one POI. initData reads the first results, keyword and total from the bundle built by
 * newInstance, fills the adapter and opens the sheet. Further pages come either from an online
 * paged HTTP request handled by poiCallback or from the presenter through showPoiResults,
 * depending on App.isOnlineSearch. The ScrollLayout listener fades the sheet and toolbar as the
 * sheet moves and adds or removes the list header. onItemClick and showPoiDetail hide the list and
 * have the presenter fill the detail views, and isCached switches back to the list; the host
 * activity, as PoiFragmentListener, hears of sheet state, call-outs, selection and back presses.
 */
package com.torrerio.sharingplatformchaoyang.main.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torrerio.data.Point2D;
import com.torrerio.mapping.CallOut;
import com.torrerio.sharingplatformchaoyang.R;
import com.torrerio.sharingplatformchaoyang.base.App;
import com.torrerio.sharingplatformchaoyang.base.BaseActivity;
import com.torrerio.sharingplatformchaoyang.base.BaseFragment;
import com.torrerio.sharingplatformchaoyang.bean.PoiInfo;
import com.torrerio.sharingplatformchaoyang.callback.JsonCallback;
import com.torrerio.sharingplatformchaoyang.main.adapter.PoiResultAdapter;
import com.torrerio.sharingplatformchaoyang.main.contract.PoiContract;
import com.torrerio.sharingplatformchaoyang.main.map.measure.PoiPresenter;
import com.torrerio.sharingplatformchaoyang.widget.scroll.ScrollLayout;
import com.torrerio.sharingplatformchaoyang.widget.scroll.content.ContentScrollView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PoiShowFragment extends BaseFragment<PoiPresenter> implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener, PoiContract.PoiView {
    /**
     * keyword is reused for every later page request and for the toolbar title; dataName is only
     * passed to the presenter's offline search.
     */
    private String keyword, dataName;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.toolbar_back)
    ImageView toolbarBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.scroll_down_layout)
    ScrollLayout scrollLayout;
    @BindView(R.id.search_result_view)
    RecyclerView search_result_view;
    @BindView(R.id.poi_foot)
    RelativeLayout rlPoiFoot;
    @BindView(R.id.rl_poi_details)
    RelativeLayout rlPoiDetails;
    @BindView(R.id.content_scroll_layout)
    ContentScrollView poiInfoScrollView;
    @BindViews({R.id.poi_details_name, R.id.poi_details_distance, R.id.poi_details_point, R.id.poi_details_address})
    List<TextView> tvPoiDetailList;
    @BindViews({R.id.tv_name, R.id.tv_address, R.id.tv_distance})
    List<TextView> tv_poiInfo;
    /**
     * Holds the result list taken from the bundle, which is also the list passed to the host in
     * onSheetStateChanged; it is not where later pages are added, since those go into the
     * adapter's data.
     */
    private ArrayList<PoiInfo.RowsBean> poiList;
    private Bundle dataBundle;
    private View headerView;
    /**
     * Set true when the sheet reaches CLOSED and false when it reaches EXIT; OPENED reads it to
     * decide where a detail view bounces back to, and the header click listener ignores clicks
     * while it is true.
     */
    private boolean isCollapsed;
    /**
     * pageIndex is the next page number for online requests, pageSize the growing count sent to
     * the presenter's offline search, and totalCount the total from the bundle that ends online
     * paging.
     */
    private int pageIndex, pageSize, totalCount;
    private PoiResultAdapter resultAdapter;
    /**
     * Set in onAttach(Context) and used without a null check, so every callback assumes the
     * fragment is attached.
     */
    PoiFragmentListener listener;


    /**
     * Wraps the caller's bundle under the key "data", which initData unwraps; it expects the keys
     * dataName, poi_count, poi_result and key inside.
     */
    public static PoiShowFragment newInstance(Bundle args) {
        PoiShowFragment messageFragment = new PoiShowFragment();
        Bundle bundle = new Bundle();
        bundle.putBundle("data", args);
        messageFragment.setArguments(bundle);
        return messageFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_poi_show;
    }


    @Override
    public BaseFragment getFragment() {
        return this;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException unless the host context implements
        // PoiFragmentListener.
        listener = (PoiFragmentListener) context;
        super.onAttach(context);
    }

    @Override
    public BaseActivity getActivity2() {
        return null;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // The header is inflated once, without being attached, so the same view can be added and
        // removed from the adapter many times as the sheet scrolls.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.search_result_head, ((ViewGroup) search_result_view.getParent()), false);
        // The sheet starts fully transparent; the scroll listener raises its opacity as it moves.
        scrollLayout.getBackground().setAlpha(0);
        toolbarBack.setOnClickListener(this);
        rlPoiFoot.setOnClickListener(this);
        scrollLayout.setOnScrollChangedListener(scrollListener);
        initData();

    }

    /**
     * Does nothing when there are no arguments or no "data" bundle, leaving the adapter and list
     * null.
     */
    private void initData() {
        if (getArguments() != null) {
            dataBundle = getArguments().getBundle("data");
        }
        if (dataBundle != null) {
            // Online paging starts at page 2 because the bundle already supplies the first set of
            // results.
            pageIndex = 2;
            pageSize = 10;
            poiList = new ArrayList<>();
            scrollLayout.setVisibility(View.VISIBLE);
            search_result_view.setVisibility(View.VISIBLE);
            search_result_view.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
            search_result_view.setLayoutManager(new LinearLayoutManager(getContext()));
            resultAdapter = new PoiResultAdapter(poiList);
            resultAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
            resultAdapter.isFirstOnly(false);
            search_result_view.setAdapter(resultAdapter);
            resultAdapter.setOnItemClickListener(this);
            if (resultAdapter.getHeaderLayoutCount() == 0) {
                resultAdapter.addHeaderView(headerView);
            }
            dataName = dataBundle.getString("dataName");
            totalCount = dataBundle.getInt("poi_count", 0);
            // Reassigned after the adapter was built, so the bundle's results reach the adapter
            // only through the addData call below.
            poiList = dataBundle.getParcelableArrayList("poi_result");
            keyword = dataBundle.getString("key");
            TextView textView = headerView.findViewById(R.id.result_head);
            // The header shows the keyword and the total count given in the bundle.
            textView.setText("搜索 " + keyword + " 共" + totalCount + "条结果");
            resultAdapter.addData(poiList);
            resultAdapter.loadMoreComplete();
            // Load more is enabled only while fewer rows are shown than the reported total; with
            // 10 rows and a total of 10, it is never enabled.
            if (resultAdapter.getData().size() < totalCount) {
                resultAdapter.setOnLoadMoreListener(this, search_result_view);
            }
            scrollLayout.scrollToOpen();
            // Tells the host the search text and first results once the sheet is opened.
            listener.onSheetStateChanged(scrollLayout, keyword, poiList);

        }
    }

    @Override
    public void onClick(View v) {
        // Back asks the host to leave; tapping the detail foot collapses the sheet to its closed
        // state.
        switch (v.getId()) {
            case R.id.toolbar_back:
                listener.onBack();
                break;
            case R.id.poi_foot:
                scrollLayout.scrollToClose();
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The adapter's data is read here because later pages live only there, not in poiList.
        PoiInfo.RowsBean poiInfo = (PoiInfo.RowsBean) resultAdapter.getData().get(position);
        // From a closed sheet, the toolbar is hidden and the sheet drops to its exit height so
        // only the foot shows.
        if (scrollLayout.getCurrentStatus().equals(ScrollLayout.ScrollStatus.CLOSED)) {
            toolbar.setVisibility(View.GONE);
            scrollLayout.scrollToExit();
        }
        // Measuring with UNSPECIFIED gives the foot's natural height even before it has been laid
        // out, so the exit offset matches the foot.
        rlPoiFoot.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        scrollLayout.setExitOffset(rlPoiFoot.getMeasuredHeight());
        scrollLayout.getBackground().setAlpha(0);
        toolbarTitle.setText(poiInfo.getNAME());
        rlPoiDetails.setVisibility(View.VISIBLE);
        rlPoiFoot.setVisibility(View.VISIBLE);
        search_result_view.setVisibility(View.GONE);
        // The list position is passed so the presenter can match the detail to its row.
        presenter.loadPoiDetail(poiInfo, null, tv_poiInfo, tvPoiDetailList, position);
    }

    @Override
    public void onLoadMoreRequested() {
        // Selects the online paged request or the presenter's local search for the next page.
        if (App.isOnlineSearch) {
            String encodeKeyword = null;
            String encodename = null;
            try {
                String literal = escapeFilterLiteral(keyword);
                // The escaped keyword is wrapped as '%kw%' for the LIKE match and as 'kw' to
                // exclude exact-name rows, then each is URL-encoded.
                encodeKeyword = URLEncoder.encode("'%" + literal + "%'", "UTF-8");
                encodename = URLEncoder.encode("'" + literal + "'", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Requests 10 rows of page pageIndex; if encoding failed, the encoded values are null
            // and appear as the text null in the filter.
            String vectorPoi = "http://bj.tianditu.gov.cn:8080/dfc/services/sgssfs/2218?request=getfeature&rp=" + 10 + "&page=" + pageIndex
                    + "&filter=NAME like " + encodeKeyword + "and NAME !=" + encodename;
            // Tagged with the fragment so requests can be matched to it by tag; the result arrives
            // in poiCallback.
            OkGo.<PoiInfo>get(vectorPoi).tag(this).execute(poiCallback);
        } else {
            // Offline paging asks for pageSize rows, a count that grows by 10 each time in
            // showPoiResults; the reply comes back through showPoiResults.
            presenter.searchPoi(keyword, pageSize, dataName);
        }
    }

    /**
     * Doubles single quotes so the keyword stays inside one quoted filter literal, e.g. O'Neil
     * becomes O''Neil; a null keyword becomes the text null.
     */
    private static String escapeFilterLiteral(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 分页搜索结果追加到列表
     */
    @Override
    public void showPoiResults(String key, int poiCount, ArrayList<PoiInfo.RowsBean> list) {
        // Appends the page into the adapter's data.
        if (!list.isEmpty()) {
            resultAdapter.addData(list);
        }
        // The next offline request asks for 10 more rows, e.g. 10, then 20, then 30.
        pageSize += 10;
        resultAdapter.loadMoreComplete();
        // Compares against the presenter's poiCount rather than the bundle total; when all rows
        // are shown the footer switches to its end state.
        if (resultAdapter.getData().size() < poiCount) {
            resultAdapter.setOnLoadMoreListener(this, search_result_view);
        } else {
            resultAdapter.loadMoreEnd();
        }
    }

    /**
     * Handles online pages: appends rows, moves to the next page and stops paging once the bundle
     * total is reached.
     */
    private JsonCallback<PoiInfo> poiCallback = new JsonCallback<PoiInfo>() {

        @Override
        public void onSuccess(Response<PoiInfo> response) {
            List<PoiInfo.RowsBean> list = response.body().getRows();
            if (!list.isEmpty()) {
                resultAdapter.addData(list);
            }
            // Advanced even for an empty page, so a retry asks for the following page.
            pageIndex++;
            resultAdapter.loadMoreComplete();
            // Uses totalCount from the bundle; e.g. with 25 total, pages of 10 enable load more at
            // 10 and 20 rows and end at 25.
            if (resultAdapter.getData().size() < totalCount) {
                resultAdapter.setOnLoadMoreListener(PoiShowFragment.this, search_result_view);
            } else {
                resultAdapter.loadMoreEnd();
            }

        }
    };
    /**
     * Drives the sheet's look and list header from scroll progress and state, and reports state
     * changes to the host.
     */
    private ScrollLayout.OnScrollChangedListener scrollListener = new ScrollLayout.OnScrollChangedListener() {
        @Override
        public void onScrollProgress(float progress) {
            if (progress >= 0) {
                // Alpha is progress scaled to 0..255 and clamped; negative progress skips all of
                // this.
                float scrollAlpha = progress * 255;
                if (scrollAlpha > 255) {
                    scrollAlpha = 255;
                } else if (scrollAlpha < 0) {
                    scrollAlpha = 0;
                }
                // Above 180 (progress over about 0.71) the header is shown and the toolbar hidden;
                // at or below it the header is removed and the toolbar shown. Header changes
                // happen only while the list is visible.
                if (scrollAlpha > 180) {
                    if (resultAdapter.getHeaderLayoutCount() == 0 && search_result_view.getVisibility() == View.VISIBLE) {
                        resultAdapter.addHeaderView(headerView);
                        search_result_view.smoothScrollToPosition(0);
                    }
                    toolbar.setVisibility(View.GONE);
                } else {
                    if (resultAdapter.getHeaderLayoutCount() == 1 && search_result_view.getVisibility() == View.VISIBLE) {
                        resultAdapter.removeAllHeaderView();
                    }
                    toolbar.setVisibility(View.VISIBLE);
                }
                // Sheet and toolbar backgrounds grow more opaque as progress falls, e.g. progress
                // 0.5 gives alpha 127 and background 128.
                scrollLayout.getBackground().setAlpha(255 - (int) scrollAlpha);
                toolbar.getBackground().setAlpha(255 - (int) scrollAlpha);
                if (search_result_view.getVisibility() == View.VISIBLE) {
                    toolbarTitle.setText("搜索： " + keyword);
                }
            }
            // Any scroll movement hides the detail foot; reaching EXIT shows it again.
            if (rlPoiFoot.getVisibility() == View.VISIBLE) {
                rlPoiFoot.setVisibility(View.GONE);
            }
        }

        @Override
        public void onScrollStateChanged(ScrollLayout.ScrollStatus scrollState) {
            // At EXIT the header is restored and, in detail mode, the foot is shown again.
            if (scrollState.equals(ScrollLayout.ScrollStatus.EXIT)) {
                isCollapsed = false;
                if (resultAdapter.getHeaderLayoutCount() == 0 && search_result_view.getVisibility() == View.VISIBLE) {
                    resultAdapter.addHeaderView(headerView);
                    search_result_view.smoothScrollToPosition(0);
                }
                if (rlPoiDetails.getVisibility() == View.VISIBLE) {
                    rlPoiFoot.setVisibility(View.VISIBLE);
                }
                // A tap on the header opens the sheet once, then removes its own listener; the
                // EXIT state sets it again.
                resultAdapter.getHeaderLayout().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isCollapsed) {
                            scrollLayout.scrollToOpen();
                            resultAdapter.getHeaderLayout().setOnClickListener(null);
                        }
                    }
                });

            } else if (scrollState.equals(ScrollLayout.ScrollStatus.CLOSED)) {
                // Marks the sheet as collapsed so header taps are ignored and OPENED in detail
                // mode bounces to EXIT.
                isCollapsed = true;
            } else if (scrollState.equals(ScrollLayout.ScrollStatus.OPENED)) {
                // In detail mode the sheet does not stay fully open: it returns to EXIT if it was
                // collapsed, otherwise to CLOSED.
                if (rlPoiDetails.getVisibility() == View.VISIBLE) {
                    if (isCollapsed) {
                        scrollLayout.scrollToExit();
                    } else {
                        scrollLayout.scrollToClose();
                    }
                } else {
                    // In list mode an open sheet counts as collapsed for the next OPENED or
                    // header-tap check.
                    isCollapsed = true;
                }
            }
            // The host hears state changes only while the result list, not a detail, is shown.
            if (search_result_view.getVisibility() == View.VISIBLE) {
                listener.onSheetStateChanged(scrollLayout, scrollState, poiList);
            }
        }

        @Override
        public void onScrollIndexChanged(int index) {

        }
    };

    @Override
    public void showCallOut(int num, CallOut callout, PoiInfo.RowsBean poi) {
        listener.showCallOut(num,callout,poi);
    }

    /**
     * poi详情
     */
    @Override
    public void showPoiDetail(PoiInfo.RowsBean poi) {
        listener.onPoiSelected(poi);
    }

    /**
     * 从详情返回结果列表，已处理时返回 true
     */
    @Override
    public boolean isCached() {
        // Returns true only after leaving detail mode, when the detail panel or foot was visible,
        // so the caller knows the back press was used.
        if (rlPoiDetails.getVisibility() == View.VISIBLE || rlPoiFoot.getVisibility() == View.VISIBLE) {
            rlPoiDetails.setVisibility(View.GONE);
            poiInfoScrollView.scrollTo(0, 0);
            rlPoiFoot.setVisibility(View.GONE);
            search_result_view.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.GONE);
            scrollLayout.getBackground().setAlpha(0);
            if (resultAdapter.getHeaderLayoutCount() == 0) {
                resultAdapter.addHeaderView(headerView);
                search_result_view.smoothScrollToPosition(0);
            }
            // The exit height is the header's measured height less 5 pixels, so only the result
            // header shows at EXIT.
            scrollLayout.setExitOffset(resultAdapter.getHeaderLayout().getMeasuredHeight() - 5);
            scrollLayout.scrollToOpen();

            // Every other case returns false, leaving the back press to the caller.
            return true;
        } else {
            if (search_result_view.getVisibility() == View.VISIBLE) {
                return false;
            } else {
                return false;
            }
        }
    }

    /**
     * 地点查询poi详情
     */
    public void showPoiDetail(PoiInfo.RowsBean poiInfo, Point2D point2D) {
        // Unlike onItemClick, always drops to EXIT, with the foot height less 5 pixels as the
        // offset.
        rlPoiFoot.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        scrollLayout.setExitOffset(rlPoiFoot.getMeasuredHeight()-5);
        scrollLayout.scrollToExit();
        toolbarTitle.setText(poiInfo.getNAME());
        rlPoiDetails.setVisibility(View.VISIBLE);
        rlPoiFoot.setVisibility(View.VISIBLE);
        search_result_view.setVisibility(View.GONE);
        // A position of -1 and a given point mark a detail opened from a place query rather than
        // from a list row.
        presenter.loadPoiDetail(poiInfo, point2D, tv_poiInfo, tvPoiDetailList, -1);
    }

    /**
     * Callbacks the host context must implement; onAttach casts to it.
     */
    public interface PoiFragmentListener {
        public void showCallOut(int num, CallOut callout, PoiInfo.RowsBean poi);

        public void onSheetStateChanged(ScrollLayout scrollLayout, String text, ArrayList<PoiInfo.RowsBean> poiResult);

        public void onSheetStateChanged(ScrollLayout scrollLayout, ScrollLayout.ScrollStatus status, ArrayList<PoiInfo.RowsBean> poiResult);

        public void onPoiSelected(PoiInfo.RowsBean poiInfo);

        public void onBack();
    }
}
