/*
 * Drives the POI search screen. It fills the search box from its arguments, shows saved keywords
 * as a tappable history list, and starts a search when the search button or a history row is
 * tapped. Each search first reads the selected offline data files, then asks the presenter to
 * query the matching local UDB file if it exists on disk, or to search online otherwise. The
 * presenter answers through showSearchResult, which stores the keyword and passes the results to
 * the host through OnPoiSearchListener, so the host context must implement that interface.
 */
package com.torrerio.sharingplatformchaoyang.poisearch.ui.fragment;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torrerio.sharingplatformchaoyang.R;
import com.torrerio.sharingplatformchaoyang.base.App;
import com.torrerio.sharingplatformchaoyang.base.BaseActivity;
import com.torrerio.sharingplatformchaoyang.base.BaseFragment;
import com.torrerio.sharingplatformchaoyang.bean.FtpFileInfo;
import com.torrerio.sharingplatformchaoyang.bean.FtpFileInfoDao;
import com.torrerio.sharingplatformchaoyang.bean.PoiInfo;
import com.torrerio.sharingplatformchaoyang.bean.SearchRecord;
import com.torrerio.sharingplatformchaoyang.config.AppConfig;
import com.torrerio.sharingplatformchaoyang.db.FtpFileDbHelper;
import com.torrerio.sharingplatformchaoyang.db.SearchRecordDbHelper;
import com.torrerio.sharingplatformchaoyang.poisearch.adapter.SearchRecordAdapter;
import com.torrerio.sharingplatformchaoyang.poisearch.mvp.PoiSearchContract;
import com.torrerio.sharingplatformchaoyang.poisearch.mvp.presenter.PoiSearchPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索Poi的界面
 * 1，根据Bundle获取到的key进行搜索框中内容的初始化
 * 2，点击搜索时，若选中的离线数据存在则查询本地数据，否则在线查询
 * 3，得到结果后将Key存到本地数据库
 */
public class PoiSearchFragment extends BaseFragment<PoiSearchPresenter>
        implements TextWatcher, View.OnClickListener, BaseQuickAdapter.OnItemClickListener, PoiSearchContract.PoiSearchView {

    @BindView(R.id.rv_search_record)
    RecyclerView rvSearchRecord;
    private OnPoiSearchListener listener;
    /**
     * Name of the local dataset used by the current search, or null when the search went online;
     * sent to the host with the results.
     */
    private String dataName;
    @BindView(R.id.searchbar_clear)
    ImageView searchbarClear;
    @BindView(R.id.searchbar_edit)
    EditText searchbarEdit;
    /**
     * Inner bundle holding the initial search text under its own search_key entry.
     */
    private Bundle searchArgs;
    private SearchRecordAdapter recordAdapter;
    /**
     * The same list object the history adapter displays, so clearing it also empties the adapter's
     * data.
     */
    private List<SearchRecord> searchRecords;


    public static PoiSearchFragment newInstance(Bundle bundle) {

        // The caller's bundle is nested under search_key, and initViews reads that inner bundle's
        // search_key string as the initial text.
        PoiSearchFragment posSearchFragment = new PoiSearchFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putBundle("search_key", bundle);
        posSearchFragment.setArguments(bundle1);
        return posSearchFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_poi_search;
    }

    @Override
    public BaseFragment getFragment() {
        return this;
    }

    @Override
    public BaseActivity getActivity2() {
        return null;
    }

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException if the host context does not implement
        // OnPoiSearchListener.
        listener = (OnPoiSearchListener) context;
        super.onAttach(context);
    }

    @Override
    protected void initViews(View rootView, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            searchArgs = getArguments().getBundle("search_key");
            if (searchArgs != null) {
                searchbarEdit.setText(searchArgs.getString("search_key", ""));
            }
        }
        KeyboardUtils.showSoftInput(getActivity());
        searchbarEdit.addTextChangedListener(this);
        loadSearchRecords();

    }

    /**
     * 返回主界面
     */
    @OnClick(R.id.title_btn_left)
    public void onBackClick() {
        KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
        listener.onBack();
    }

    /**
     * 清除关键字
     */
    @OnClick(R.id.searchbar_clear)
    public void clear() {
        searchbarEdit.setText("");
    }


    /**
     * 加载历史记录
     */
    private void loadSearchRecords() {
        SearchRecordDbHelper.loadRecords().compose(bindLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<SearchRecord>>() {
            @Override
            public void accept(List<SearchRecord> searchRecords) {
                PoiSearchFragment.this.searchRecords = searchRecords;
                // With no history the method returns before any adapter exists, so recordAdapter
                // stays null and no footer is shown.
                if (searchRecords.isEmpty()) return;
                rvSearchRecord.setLayoutManager(new LinearLayoutManager(getContext()));
                rvSearchRecord.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
                recordAdapter = new SearchRecordAdapter(searchRecords);
                rvSearchRecord.setAdapter(recordAdapter);
                recordAdapter.setOnItemClickListener(PoiSearchFragment.this);
                // Guards against adding a second clear-history footer.
                if (recordAdapter.getFooterLayoutCount() == 0) {
                    TextView footerView = new TextView(getContext());
                    footerView.setText("清空历史记录");
                    footerView.setPadding(0, 10, 0, 10);
                    footerView.setTextSize(16);
                    footerView.setTextColor(Color.DKGRAY);
                    footerView.setGravity(Gravity.CENTER);
                    recordAdapter.addFooterView(footerView);
                    // The footer is the only view that uses this fragment as its click listener,
                    // so onClick always means clear history.
                    footerView.setOnClickListener(PoiSearchFragment.this);
                }
            }
        });

    }

    @Override
    public boolean isCached() {
        // Hides the keyboard each time the base class asks, then reports false.
        KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
        return false;
    }

    /**
     * 点击搜索
     */
    @OnClick(R.id.title_btn_right)
    public void search() {
        String key = searchbarEdit.getText().toString();
        // An empty box shows a toast and starts no search.
        if (TextUtils.isEmpty(key)) {
            ToastUtils.showShort("请输入关键字");
        } else {
            KeyboardUtils.hideSoftInput(getActivity());
            searchPoi(key);
        }
    }

    private void saveSearchRecord(String key) {

        SearchRecord searchRecord = new SearchRecord();
        searchRecord.setRecord(key);
        SearchRecordDbHelper.saveRecord(searchRecord);
    }

    private void searchPoi(final String keyword) {

        // 记录最后一个选中的离线数据文件
        final FtpFileInfo[] holder = new FtpFileInfo[1];
        // Observable.just takes a value already computed, so the database query runs on the
        // calling thread; subscribeOn only moves the emission. The query selects files whose
        // offline flag equals App.isOffLine and that are marked selected.
        Observable.just(FtpFileDbHelper.queryByConditions(FtpFileInfoDao.Properties.IsOffLine, App.isOffLine, FtpFileInfoDao.Properties.IsSelected, true))
                .flatMap(new Function<List<FtpFileInfo>, ObservableSource<FtpFileInfo>>() {
                    @Override
                    public ObservableSource<FtpFileInfo> apply(List<FtpFileInfo> ftpFileInfos) {
                        return Observable.fromIterable(ftpFileInfos);
                    }
                })
                .compose(bindLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<FtpFileInfo>() {
                    @Override
                    public void onNext(FtpFileInfo ftpFileInfo) {
                        // Each emitted file overwrites the holder, so the last selected file wins.
                        holder[0] = ftpFileInfo;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error only a toast is shown and no search starts.
                        ToastUtils.showShort("出现错误 :" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // The choice is made only after every file has been emitted; with no
                        // selected file or no local path the search goes online.
                        if (holder[0] != null && holder[0].getLocalFilePath() != null) {
                            // The file name without its extension gives both the folder name and
                            // the .udb name; a name without a dot is used as it is.
                            dataName = holder[0].getName().lastIndexOf(".") < 0 ? holder[0].getName() : holder[0].getName().substring(0, holder[0].getName().lastIndexOf("."));
                            // Example: a file named park.zip gives dataName park and the path
                            // DATA_PATH/park/park.udb.
                            if (FileUtils.isFileExists(AppConfig.DATA_PATH + dataName + "/" + dataName + ".udb")) {
                                App.isOnlineSearch = false;
                                // Starts at offset 0, the first page of ten; the static flag
                                // records that this search is local.
                                presenter.queryLocalDataset(keyword, 0, dataName);
                            } else {
                                // Cleared so the results are not labeled with a dataset that was
                                // not used.
                                dataName = null;
                                App.isOnlineSearch = true;
                                presenter.searchOnline(keyword, getActivity());
                            }
                        } else {
                            dataName = null;
                            App.isOnlineSearch = true;
                            presenter.searchOnline(keyword, getActivity());
                        }

                    }
                });


    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear icon is visible only while the box has text; clear() empties the box, which
        // hides it again.
        if (TextUtils.isEmpty(s)) {
            searchbarClear.setVisibility(View.GONE);
        } else {
            searchbarClear.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {

        // The negative button just closes the dialog; the positive one clears the history from
        // memory, from the list and from the database.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle("清空历史记录")
                .setNegativeButton("取消", null)
                .setPositiveButton("立即清空", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Clearing the shared list empties the adapter's data, and the footer is
                        // removed before the list is redrawn.
                        searchRecords.clear();
                        recordAdapter.removeAllFooterView();
                        recordAdapter.notifyDataSetChanged();
                        SearchRecordDbHelper.clearRecords();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // position indexes the adapter's data, which is the searchRecords list; the footer is not
        // part of it.
        SearchRecord item = (SearchRecord) recordAdapter.getData().get(position);
        String record = item.getRecord();
        KeyboardUtils.hideSoftInput(getActivity());
        searchPoi(record);

    }

    @Override
    public void showSearchResult(String key, int count, ArrayList<PoiInfo.RowsBean> search) {
        // Each result is saved to history; a keyword already there is not stored again.
        saveSearchRecord(key);
        Bundle bundle = new Bundle();
        bundle.putInt("poi_count", count);
        bundle.putParcelableArrayList("poi_result", search);
        bundle.putString("key", key);
        // null for online searches, otherwise the local dataset name chosen in searchPoi.
        bundle.putString("dataName", dataName);
        listener.onSearchResult(bundle);

    }


    /**
     * Implemented by the host context: onSearchResult receives the bundle built in
     * showSearchResult, and onBack is called from the back button.
     */
    public interface OnPoiSearchListener {

        void onSearchResult(Bundle bundle);

        void onBack();
    }


}
