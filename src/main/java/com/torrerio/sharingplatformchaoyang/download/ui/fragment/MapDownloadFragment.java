/*
 * Shows the list of offline map packages and drives their FTP downloads through Aria (start,
 * restart, resume, stop). It also offers an edit mode where maps can be selected and deleted.
 * initViews configures Aria, creates the adapter and passes mapDataList to the presenter;
 * showMapData is the view callback that hands maps plus Aria's task list to the adapter.
 * selectAll, cancel, item taps and the delete observer share selectedCount, allSelected,
 * selectMode and editMode. Each of them re-syncs the count label and delete button through
 * updateSelectCount. Deletion runs on an IO thread, and when it completes it calls cancel to close
 * edit mode.
 */
package com.torrerio.sharingplatformchaoyang.download.ui.fragment;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadTask;
import com.arialyy.aria.core.inf.AbsEntity;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.torrerio.sharingplatformchaoyang.R;
import com.torrerio.sharingplatformchaoyang.base.App;
import com.torrerio.sharingplatformchaoyang.base.BaseActivity;
import com.torrerio.sharingplatformchaoyang.base.BaseFragment;
import com.torrerio.sharingplatformchaoyang.bean.FtpFileInfo;
import com.torrerio.sharingplatformchaoyang.bean.FtpFileInfoDao;
import com.torrerio.sharingplatformchaoyang.bean.MapDataDownload;
import com.torrerio.sharingplatformchaoyang.db.FtpFileDbHelper;
import com.torrerio.sharingplatformchaoyang.download.adapter.MapDownloadAdapter;
import com.torrerio.sharingplatformchaoyang.download.contract.MapDownloadContract.MapDownloadView;
import com.torrerio.sharingplatformchaoyang.download.presenter.MapDownloadPresenter;
import com.torrerio.sharingplatformchaoyang.main.ui.MapDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：实现用户选择地图并下载
 */
public class MapDownloadFragment extends BaseFragment<MapDownloadPresenter> implements MapDownloadView {

    private MapDownloadAdapter adapter;                                           //配置器
    /**
     * 0 means browsing and 1 means editing; cancel flips it and passes it to the adapter, and
     * selectMode mirrors it as a boolean.
     */
    private int editMode = 0;                                                     //编辑模式
    private int selectionLimit = 2;
    private boolean allSelected = false;                                          //是否全选标志
    private boolean selectMode = false;                                           //是否处于选择模式
    /**
     * Scroll target read from the nested "position" bundle in initViews; it stays 0 when that
     * bundle or key is absent.
     */
    private int position;
    /**
     * Changed only by hand in selectAll, cancel, item taps and the delete observer, so it must be
     * kept equal to the number of rows whose isSelected is true for the prompt and button state to
     * match.
     */
    private int selectedCount = 0;                                                //选中条目的计数
    private Bundle positionBundle;

    @BindView(R.id.btn_cancel)
    TextView tvCancel;
    @BindView(R.id.ll_mycollection_bottom_dialog)
    LinearLayout mLlMycollectionBottomDialog;
    @BindView(R.id.select_all)
    TextView tvSelectAll;
    @BindView(R.id.btn_delete)
    TextView btnDelete;
    @BindView(R.id.tv_select_num)
    TextView tvSelectNum;
    @BindView(R.id.delete_bottom_dialog)
    LinearLayout layoutBottomDeleteDialog;
    @BindView(R.id.rv_map_download)
    RecyclerView rvMapDownload;

    MapDataManager mainHelper;
    OnBackListener backListener;

    /**
     * The same list object is given to the adapter and to the presenter in initViews.
     */
    List<MapDataDownload> mapDataList = new ArrayList<>();
    /**
     * The field is reassigned, not mutated, whenever Aria's full task list is re-read; new lists
     * reach the adapter through refreshEntities or updateData.
     */
    List<AbsEntity> taskList = new ArrayList<>();
    List<DownloadEntity> simpleTaskList = new ArrayList<>();

    /**
     * Position of the last row whose download was started; reloadTasks refreshes the adapter
     * around it.
     */
    private int clickedPosition;
    /**
     * 返回回调
     */
    public interface OnBackListener {
        void onBack();
    }

    /**
     * Stores the caller's bundle under the key "position"; initViews then reads an int "position"
     * from inside that nested bundle.
     */
    public static MapDownloadFragment newInstance(Bundle bundle){
        MapDownloadFragment mapDownloadFragment = new MapDownloadFragment();
        Bundle args = new Bundle();
        args.putBundle("position",bundle);
        mapDownloadFragment.setArguments(args);
        return mapDownloadFragment;
    }

    @Override
    public void onAttach(Context context) {
        // The host must implement OnBackListener, otherwise this cast throws ClassCastException on
        // attach.
        backListener = (OnBackListener) context;
        super.onAttach(context);
    }

    public MapDataManager setMainHelper(MapDataManager mainHelper) {
        this.mainHelper = mainHelper;
        return mainHelper;
    }

    @OnClick(R.id.select_all)
    public void selectAll(){
        if (adapter==null){
            return;
        }
        // Selecting skips header rows and counts only rows not yet selected. For example, 6 rows
        // with 1 header and 2 already selected raise selectedCount from 2 to 5.
        if(!allSelected){
            //全部选择
            int size = adapter.getMapData().size();
            for(int i=0;i<size;i++){
                if(adapter.getMapData().get(i).isHead())
                    continue;
                if(!adapter.getMapData().get(i).isSelected())
                    selectedCount++;
                adapter.getMapData().get(i).setSelected(true);
            }
            btnDelete.setEnabled(true);
            tvSelectAll.setText("取消全选");
            allSelected = true;
        }else {
            //取消全选
            int size = adapter.getMapData().size();
            // Deselecting clears every row including headers, so the counter can be reset straight
            // to 0.
            for(int i=0;i<size;i++){
                adapter.getMapData().get(i).setSelected(false);
            }
            selectedCount = 0;
            btnDelete.setEnabled(false);
            tvSelectAll.setText("全选");
            allSelected = false;
        }
        adapter.notifyDataSetChanged();
        updateSelectCount(selectedCount);
        tvSelectNum.setText("(" + String.valueOf(selectedCount) + ")");
        if (selectedCount == 0) {
            tvSelectNum.setVisibility(View.INVISIBLE);
        } else {
            tvSelectNum.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.btn_cancel)
    public void cancel() {
        //点击取消，先将编辑模式进行逻辑取反，然后进行判断
        editMode = editMode == 0 ? 1:0;
        if(editMode != 1){
            //关闭编辑
            tvCancel.setText("编辑");
            layoutBottomDeleteDialog.setVisibility(View.GONE);
            selectMode = false;
            int size = adapter.getMapData().size();
            for(int i=0;i<size;i++){
                adapter.getMapData().get(i).setSelected(false);
            }
            selectedCount = 0;
            tvSelectNum.setText("("+String.valueOf(0)+")");
            tvSelectNum.setVisibility(View.INVISIBLE);
            allSelected = false;
            tvSelectAll.setText("全选");
            updateSelectCount(0);
        }else {
            //打开编辑
            tvCancel.setText("取消");
            layoutBottomDeleteDialog.setVisibility(View.VISIBLE);
            selectMode = true;
        }
        // Runs in both branches and passes the int mode, not the boolean.
        adapter.setSelectMode(editMode);
    }

    @OnClick(R.id.layout_delete)
    public void delete(){
        // A click with nothing selected only disables the button again and shows no dialog.
        if (selectedCount == 0) {
            btnDelete.setEnabled(false);
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        dialog.show();
        // The custom layout needs the dialog's window, which exists after show(); the handlers
        // below are attached only if all three views are found.
        if (dialog.getWindow() == null) {
            return;
        }
        dialog.getWindow().setContentView(R.layout.pop);
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_msg);
        Button btnCancle = (Button) dialog.findViewById(R.id.btn_cancle);
        Button btnSure = (Button) dialog.findViewById(R.id.btn_sure);
        if (tvMsg == null || btnCancle == null || btnSure == null) {
            return;
        }
        // Singular wording for one item, otherwise the count is put into the message.
        if (selectedCount == 1) {
            tvMsg.setText("删除后不可恢复，是否删除该数据？");
        } else {
            tvMsg.setText("删除后不可恢复，是否删除这" + selectedCount + "个数据？");
        }
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 后台删除选中的离线数据，并重置数据库中对应的文件记录
                Observable.create(new ObservableOnSubscribe<List<FtpFileInfo>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<FtpFileInfo>> e) {
                        // Walks rows from last to first. For each selected row with an Aria
                        // entity, it cancels the task, deletes the directory made of
                        // resolveStoragePath plus the map name, and clears the row's downloaded
                        // and selected flags. It then emits the records
                        // FtpFileDbHelper.updateWhere returns for the entity key. Selected rows
                        // without an entity emit nothing and stay selected.
                        List<FtpFileInfo> ftpFileInfoList = new ArrayList<>();
                        for (int i = adapter.getMapData().size();i>0 ;i--){
                            MapDataDownload data = adapter.getMapData().get(i-1);
                            if (data.isSelected()){
                                DownloadEntity downloadEntity = Aria.download(getActivity()).getDownloadEntity(data.getMapFtp());
                                if(downloadEntity!=null){
                                    Aria.download(getActivity()).loadFtp(downloadEntity).cancel(true);
                                    String path = MapDataManager.resolveStoragePath(data.getMapFtp())+data.getMapName();
                                    FileUtils.deleteDir(path);
                                    data.setDownloaded(false);
                                    data.setSelected(false);
                                    List<FtpFileInfo> ftpFileInfos = FtpFileDbHelper.updateWhere(FtpFileInfoDao.Properties.IsOffLine,true,FtpFileInfoDao.Properties.FtpFilePath,downloadEntity.getKey());
                                    e.onNext(ftpFileInfos);
                                }
                            }
                        }
                        e.onComplete();
                    }
                })
                        .flatMap(new Function<List<FtpFileInfo>, ObservableSource<FtpFileInfo>>() {
                            // Flattens each emitted list so every record goes through map on its
                            // own.
                            @Override
                            public ObservableSource<FtpFileInfo> apply(List<FtpFileInfo> ftpFileInfos) {
                                return Observable.fromIterable(ftpFileInfos);
                            }
                        }).map(new Function<FtpFileInfo, FtpFileInfo>() {
                    @Override
                    public FtpFileInfo apply(FtpFileInfo ftpFileInfo) {
                        // Clears local path, update flag, selection and local time on each record,
                        // then saves it.
                        if (ftpFileInfo != null) {
                            ftpFileInfo.setLocalFilePath(null);
                            ftpFileInfo.setHasUpdate(false);
                            ftpFileInfo.setIsSelected(false);
                            ftpFileInfo.setLocalFileTime(0L);
                            FtpFileDbHelper.save(ftpFileInfo);
                        }
                        return ftpFileInfo;
                    }
                })
                        .compose(MapDownloadFragment.this.<FtpFileInfo>bindLifecycle()).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver() {
                            @Override
                            public void onNext(Object ftpFileInfo) {
                                // Runs on the main thread because of observeOn; the deletion work
                                // above runs on Schedulers.io().
                                decrementCount((FtpFileInfo) ftpFileInfo);
                            }

                            // Decrements once per emitted record, so a key matching several
                            // records lowers the count several times.
                            public void decrementCount(FtpFileInfo ftpFileInfo) {
                                if (ftpFileInfo != null)
                                    selectedCount--;
                            }

                            @Override
                            public void onError(Throwable t) {
                                LogUtils.e(t + "==" + t.toString() + "===" + t.getMessage() + "===" + t.getCause());
                            }

                            @Override
                            public void onComplete() {
                                // cancel flips editMode; invoked while editing (editMode 1) it
                                // closes edit mode and sets selectedCount to 0 before the lines
                                // below run.
                                MapDownloadFragment.this.cancel();
                                tvSelectNum.setText("(" + String.valueOf(selectedCount) + ")");
                                tvSelectNum.setVisibility(View.INVISIBLE);
                                updateSelectCount(selectedCount);
                                if (selectedCount == 0) {
                                    layoutBottomDeleteDialog.setVisibility(View.GONE);
                                }
                                // Re-reads Aria's tasks after the cancellations and refreshes the
                                // adapter with -1 as the position argument.
                                taskList = Aria.download(getActivity()).getTotleTaskList();
                                adapter.refreshEntities(taskList, -1);
                                dialog.dismiss();
                                return;
                            }
                        });
            }

        });

    }


    @OnClick(R.id.toolbar_back)
    public void back() {
        // Delegates to the host captured in onAttach.
        backListener.onBack();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Arguments are absent when the fragment is built without newInstance; position then keeps
        // its default of 0.
        if(getArguments()!=null){
            positionBundle = getArguments().getBundle("position");
            if(positionBundle!=null)
                position = positionBundle.getInt("position",0);
        }
        // Registers this fragment with Aria's download module; setMaxTaskNum(1) lets only one
        // download run at a time.
        Aria.download(getActivity()).register();
        Aria.get(getActivity()).getDownloadConfig().setConvertSpeed(true);
        Aria.get(getActivity()).getDownloadConfig().setMaxTaskNum(1);
        rvMapDownload.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is built around the initial empty taskList; the reassignment below only
        // replaces the field, and that list reaches the adapter later through showMapData or
        // refreshEntities.
        adapter = new MapDownloadAdapter(getContext(),mapDataList,taskList);
        rvMapDownload.setAdapter(adapter);
        // 获取所有任务
        taskList = Aria.download(getActivity()).getTotleTaskList();
        simpleTaskList = Aria.download(getActivity()).getSimpleTaskList();


        presenter.loadMapList(mapDataList);

        /**
         * 监听点击事件
         */
        adapter.setOnItemClickListener(new MapDownloadAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // In edit mode a tap toggles the row's selection; otherwise it drives the row's
                // download.
                MapDataDownload mapData = adapter.getMapData().get(position);
                if(selectMode){
                    // A map flagged as in use only triggers a warning and is still selected.
                    if(mapData.isMapSelected()&&!mapData.isSelected()){
                        // 当前正在使用的地图，给出提示
                        ToastUtils.showShort("当前地图正在使用中");
                    }
                    if(!mapData.isSelected()){//如果没有选择，则选择
                        selectedCount++;
                        mapData.setSelected(true);
                        // Reaching getMapCount selections flips the select-all toggle, so its next
                        // tap deselects everything.
                        if(selectedCount==adapter.getMapCount()){
                            allSelected = true;
                            tvSelectAll.setText("取消全选");
                        }
                    }else {//选择了，去除选择
                        mapData.setSelected(false);
                        selectedCount--;
                        allSelected = false;
                        tvSelectAll.setText("全选");
                    }
                    updateSelectCount(selectedCount);
                    tvSelectNum.setText("("+String.valueOf(selectedCount)+")");
                    if (selectedCount==0){
                        tvSelectNum.setVisibility(View.INVISIBLE);
                    }else {
                        tvSelectNum.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Every download action needs a connection; without one the tap ends here.
                    if(!NetworkUtils.isConnected()){
                        ToastUtils.showShort("暂无网络连接");
                        return;
                    }
                        if (mapData.isDownloaded()) {//说明已经下载过了
                            DownloadEntity downloadEntity = Aria.download(getActivity()).getDownloadEntity(mapData.getMapFtp());

                                // The case is picked from the row's AbsEntity state, but the
                                // action uses the entity found by the row's FTP address. If that
                                // lookup is null, cases 0, 2 and 4 do nothing. 0 restarts with
                                // credentials from preferences, 2 resumes, 4 stops, 1 and 6 only
                                // toast, and other states are ignored.
                                switch (mapData.getAbsEntity().getState()) {
                                    case 0:
                                        if (downloadEntity != null){
                                            Aria.download(getActivity()).loadFtp(downloadEntity)
                                                    .login(App.getPreferences().getString("ftpName", "ftp_user"),App.getPreferences().getString("ftpPsw", "ftp_password"))
                                                    .reStart();
                                        }
                                        break;
                                    case 1:
                                        ToastUtils.showShort("已经下载完成");
                                        break;
                                    case 2:
                                        if (downloadEntity != null){
                                            LogUtils.e(downloadEntity.getKey() + "\n" + downloadEntity.getState() + "\n");
                                            Aria.download(getActivity()).loadFtp(downloadEntity)
                                                    .login(App.getPreferences().getString("ftpName", "ftp_user"),App.getPreferences().getString("ftpPsw", "ftp_password"))
                                                    .resume();
                                        }
                                        break;
                                    case 4:
                                        //直接点击 停止
                                        if (downloadEntity != null)
                                            Aria.download(getActivity()).loadFtp(downloadEntity)
                                                    .stop();
                                        break;
                                    case 6:
                                        ToastUtils.showShort("准备的运行了");
                                        break;
                                    default:
                                }
                        } else { //如果没有下载过，则加入任务开始下载
                            // A map not yet downloaded gets a new FTP task that logs in with the
                            // stored credentials and saves under resolveStoragePath for its
                            // address.
                            Aria.download(getActivity()).loadFtp(mapData.getMapFtp(), true)
                                    .login(App.getPreferences().getString("ftpName", "ftp_user"),App.getPreferences().getString("ftpPsw", "ftp_password"))
                                    .setDownloadPath(MapDataManager.resolveStoragePath(mapData.getMapFtp()))
                                    .start();
                            // The position is kept for reloadTasks; the adapter is then refreshed
                            // and given the new entity's state.
                            clickedPosition = position;
                            taskList = Aria.download(getActivity()).getTotleTaskList();
                            adapter.refreshEntities((List<AbsEntity>)taskList,position);
                            // 设置下载中的任务状态
                            adapter.onEntityUpdate(Aria.download(getActivity()).getDownloadEntity( (mapData).getMapFtp()));
                        }
                }
            }
        });
    }

    /**
     * 根据选中的条目数更新删除按钮状态
     * @param selectedCount
     */
    private void updateSelectCount(int selectedCount){
        // The parameter shadows the field, and callers pass the current count. Any non-zero count
        // enables the button in black; zero disables it in the gray color.
        if (selectedCount!=0){
            btnDelete.setEnabled(true);
            btnDelete.setTextColor(Color.BLACK);
        }else {
            btnDelete.setEnabled(false);
            btnDelete.setTextColor(ContextCompat.getColor(getContext(),R.color.gray));
        }

    }

    /**
     * 显示获取到的地图数据
     * @param downloadMapList
     */
    @Override
    public void showMapData(List<MapDataDownload> downloadMapList) {
        // Sends the current taskList along with the maps, then scrolls to the position read from
        // the arguments.
        adapter.updateData(downloadMapList,taskList,false);
        rvMapDownload.scrollToPosition(position);
    }

    /**
     * 添加任务
     */
    public void addTask(DownloadTask downloadTask) {
        // Forwards the task's entity so the adapter can refresh the matching row.
        adapter.onEntityUpdate(downloadTask.getEntity());
    }

    /**
     * 移除任务
     */
    public void removeTask(DownloadTask downloadTask) {
        // Hands the finished task's entity to the adapter's completion handling.
        adapter.onTaskComplete(downloadTask.getEntity());
    }

    /**
     * 更新任务
     */
    public void updateTask(DownloadTask downloadTask,int p) {
        // Passes p through unchanged as the unzip progress for the task's row.
        adapter.onUnzipProgress(downloadTask.getEntity(),p);
    }

    /**
     * 强制性 更新 列表item
     */
    public void reloadTasks() {
        // Re-reads all Aria tasks and refreshes around the last started row.
        taskList = Aria.download(getActivity()).getTotleTaskList();
        adapter.refreshEntities((List<AbsEntity>)taskList,clickedPosition);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_map_download;
    }

    @Override
    public boolean isCached() {
        // Returns false for the base class's caching flag.
        return false;
    }

    @Override
    public BaseFragment getFragment() {
        return this;
    }

    @Override
    public BaseActivity getActivity2() {
        // Returns null; this fragment supplies no BaseActivity through this method.
        return null;
    }
}
