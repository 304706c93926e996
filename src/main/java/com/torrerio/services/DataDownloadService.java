/*
 * Pulls dataset content from a REST map-data service over HTTP and either hands it to the caller
 * as a FeatureSet or writes it into local datasets. For each dataset URL it first fetches the
 * field list and then every feature from the "fields.json" and "features.json" listings, and
 * convertFeature turns the values into typed records. download runs this on the ThrottledRunner
 * queue and reports the result through mHandle messages. downloadDataset and updateDataset use the
 * shared isDataServiceRunning flag so that only one dataset job runs at a time, and they use
 * maxUserId, which is shared with updateRecordset, so that only features whose SMID is above the
 * largest id already stored locally are added. Helpers rethrow checked exceptions unchanged
 * through sneakyThrow, and the catch block in the calling task turns them into a Request_Faild
 * message.
 */
package com.torrerio.services;

import android.os.Message;
import android.util.Log;

import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;
import com.torrerio.data.EncodeType;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.Geometry;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;

import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待下载数据集的 FeatureSet 下载及更新所需的服务，包括数据集的下载及增量更新
 */
public class DataDownloadService extends ServiceBase {
    // 已存在要素的最大 id，只有 SMID 大于此值的要素才会被添加到本地
    private int maxUserId = -1;

    /**
     * 下载服务的初始化
     *
     * @param url 服务地址
     */
    public DataDownloadService(String url) {
        // The service root is kept by the base class as mUrl, which the three-name download
        // overload uses to build dataset paths.
        super(url);

    }

    /**
     * 下载满足要求的 FeatureSet，并通过 Handler 发送给调用方
     *
     * @param urlDataset 待下载数据集所在的 rest 路径
     * @param fromIndex  下载要素的起始索引
     * @param toIndex    下载要素的结束索引
     */
    public void download(final String urlDataset, final int fromIndex, final int toIndex) {
        // The check runs on the calling thread, so a null path throws at once rather than arriving
        // later as a Request_Faild message.
        if (urlDataset == null)
            throw new NullPointerException(" The fullUrl is null.");

        // The task runs later on the ThrottledRunner queue. It passes itself to onTaskFinished on
        // both the success path and the failure path so the runner can release its slot.
        Runnable downloadRun = new Runnable() {
            @Override
            public void run() {
                // Each request gets a new client that waits at most 25000 ms to connect and 60000
                // ms for socket data; the same limits are repeated in every HTTP helper below.
                HttpClient client = new DefaultHttpClient();
                client.getParams().setIntParameter("http.socket.timeout", 60000);
                client.getParams().setIntParameter("http.connection.timeout", 25000);
                HttpGet get = new HttpGet();
                FeatureSet result = new FeatureSet(new FieldInfos());
                FieldInfos fieldInfos = result.getFieldInfos();
                JSONObject jsonObject;
                JSONArray jsonArray;

                try {
                    //获取要素范围内的字段信息
                    get.setURI(new URI(urlDataset + "/fields.json?fromIndex=" + fromIndex + "&toIndex=" + toIndex));
                    org.apache.http.HttpResponse response = client.execute(get);
                    String json = EntityUtils.toString(response.getEntity(), "UTF-8");
                    jsonObject = new JSONObject(json);
                    // "childUriList" holds one URL per field resource. Each field is fetched with
                    // a separate request, in list order, and that order later pairs field i with
                    // value i in convertFeature.
                    jsonArray = jsonObject.getJSONArray("childUriList");

                    // A failure in fetchFieldInfo surfaces as an unchecked exception through
                    // sneakyThrow and jumps to the catch below, so no partial FeatureSet is ever
                    // sent.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String url = null;
                        if (jsonArray.get(i) != null) {
                            url = jsonArray.get(i).toString();
                            fieldInfos.add(fetchFieldInfo(url));
                        }
                    }

                    //获取要素值数据
                    get.setURI(new URI(urlDataset + "/features.json?fromIndex=" + fromIndex + "&toIndex=" + toIndex));
                    response = client.execute(get);
                    json = EntityUtils.toString(response.getEntity(), "UTF-8");
                    jsonObject = new JSONObject(json);
                    jsonArray = jsonObject.getJSONArray("childUriList");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        String url = null;
                        if (jsonArray.get(i) != null) {
                            url = jsonArray.get(i).toString();
                            // Despite its name, encodeChineseUrl performs the per-feature request
                            // and returns names, values and geometry.
                            Feature feature = encodeChineseUrl(url);
                            // Records are built against the fieldInfos gathered above, so the
                            // field order from the server must match the value order of each
                            // feature.
                            FeatureSet.FeatureRecord record = convertFeature(feature, fieldInfos);
                            result.addRecord(record);
                        }
                    }

                    // 通知调用方要素下载完成
                    mHandle.obtainMessage(Request_Success).sendToTarget();

                    // 将下载的要素集发送给调用方
                    Message msg = mHandle.obtainMessage(Rosponse_Success);
                    // Two messages go out in order: a bare Request_Success first, then
                    // Rosponse_Success carrying the complete FeatureSet in obj.
                    msg.obj = result;
                    mHandle.sendMessage(msg);

                    // Called only after both messages are queued, so the runner frees the slot
                    // once the results have been handed over.
                    ThrottledRunner.getInstance().onTaskFinished(this);

                } catch (Exception e) {
                    // 通知调用方下载异常
                    Message msg;

                    // The caller receives the exception itself in obj, including JSON, URI and
                    // HTTP errors rethrown by the helpers.
                    msg = mHandle.obtainMessage(Request_Faild);
                    msg.obj = e;
                    mHandle.sendMessage(msg);

                    ThrottledRunner.getInstance().onTaskFinished(this);
                }
            }
        };
        // Returns at once; all network work happens inside the queued task.
        ThrottledRunner.getInstance().enqueue(downloadRun);
    }

    /**
     * 下载数据集的全部要素，并通过 Handler 发送给调用方
     *
     * @param urlDataset 待下载数据集所在的 rest 路径
     */
    public void downloadAll(final String urlDataset) {
        // The range 0 to -1 is what this class passes when it wants the whole dataset; the query
        // string carries it to the server unchanged.
        download(urlDataset, 0, -1);
    }

    /**
     * 下载指定服务、数据源中数据集的全部要素
     *
     * @param dataService    存储待下载数据集的服务
     * @param sourceName     存储待下载数据集的数据源
     * @param locDatasetName 待下载数据集的名称
     */
    public void downloadAll(final String dataService, final String sourceName, final String locDatasetName) {
        download(dataService, sourceName, locDatasetName, 0, -1);
    }

    /**
     * 下载指定服务、数据源中数据集满足要求的 FeatureSet
     *
     * @param dataService    存储待下载数据集的服务
     * @param sourceName     存储待下载数据集的数据源
     * @param locDatasetName 待下载数据集的名称
     * @param fromIndex      下载要素的起始索引
     * @param toIndex        下载要素的结束索引
     */
    public void download(final String dataService, final String sourceName, final String locDatasetName, final int fromIndex, final int toIndex) {
        if (dataService == null || sourceName == null || locDatasetName == null)
            throw new NullPointerException(" One or more params are null.");

        // With mUrl "root", service "ds", source "src" and dataset "roads", this builds
        // "root/services/ds/data/datasources/src/datasets/roads".
        String urlDataset = mUrl + "/services/" + dataService + "/data/datasources/" + sourceName + "/datasets/" + locDatasetName;
        download(urlDataset, fromIndex, toIndex);
    }

    /**
     * 获取要素的字段名、字段值及几何信息
     *
     * @param url 要素的连接
     * @return 一个 SuperMap.Feature 对象
     */
    private Feature encodeChineseUrl(String url) {
        HttpClient client = new DefaultHttpClient();
        client.getParams().setIntParameter("http.socket.timeout", 60000);
        client.getParams().setIntParameter("http.connection.timeout", 25000);
        HttpPost post = new HttpPost();
        // The request goes out as a POST, and the "_method=GET" query asks the service to handle
        // it as a GET on the feature's JSON resource.
        String urlNoEncoded = url + ".json?_method=GET";

        try {
            post.setURI(new URI(urlNoEncoded));
            org.apache.http.HttpResponse response = client.execute(post);
            String json = EntityUtils.toString(response.getEntity(), "UTF-8");

            // A missing "fieldNames" or "fieldValues" key makes getJSONArray throw, and the whole
            // call fails.
            JSONObject featResult = new JSONObject(json);

            String[] filedNames = null;
            String[] filedValues = null;

            JSONArray fNames = featResult.getJSONArray("fieldNames");
            filedNames = new String[fNames.length()];
            for (int i = 0; i < fNames.length(); i++) {
                // In org.json a JSON null comes back as JSONObject.NULL, whose toString is "null".
                // That literal text is what convertFeature checks for later.
                Object obj = fNames.get(i);
                //返回的字段值中可能有空的情况，避免空指针异常
                if (obj != null)
                    filedNames[i] = obj.toString();
            }

            //  字段值
            JSONArray jsonArray = featResult.getJSONArray("fieldValues");
            filedValues = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                Object obj = jsonArray.get(i);
                if (obj != null)
                    filedValues[i] = obj.toString();
            }

            // optJSONObject tolerates a missing "geometry" key: the feature is then built with a
            // null geometry instead of failing.
            JSONObject geometry = featResult.optJSONObject("geometry");
            Geometry geo = null;

            if (geometry != null && geometry.has("type")) {
                String type = geometry.getString("type");
                // An empty geometry of the reported type is created first and then filled from the
                // same JSON object.
                geo = createGeoByType(type);
                geo.fromJson(geometry.toString());
            }

            Feature feature = new Feature(filedNames, filedValues, geo);

            return feature;
        } catch (Exception e) {
            // Checked exceptions leave here undeclared and unwrapped, so the caller's catch
            // (Exception) sees the original type.
            throw sneakyThrow(e);
        }
    }

    /**
     * 获取要素集的字段信息
     *
     * @param getFieldUrl 连接
     * @return 返回 fieldInfo 对象
     */
    private FieldInfo fetchFieldInfo(String getFieldUrl) {
        HttpClient client = new DefaultHttpClient();
        client.getParams().setIntParameter("http.socket.timeout", 60000);
        client.getParams().setIntParameter("http.connection.timeout", 25000);
        HttpPost post = new HttpPost();
        FieldInfo fieldInfo = new FieldInfo();
        // The field resource is requested the same way as features: a POST whose query string asks
        // for GET handling.
        String urlNoEncoded = getFieldUrl + ".json?_method=GET";

        try {
            post.setURI(new URI(urlNoEncoded));
            org.apache.http.HttpResponse response = client.execute(post);
            String json = EntityUtils.toString(response.getEntity(), "UTF-8");

            JSONObject featSet = new JSONObject(json);
            // Every key read below is mandatory. A missing key throws a JSONException, which fails
            // the whole download rather than leaving a default.
            JSONObject jsonObject = featSet.getJSONObject("fieldInfo");

            fieldInfo.setName(jsonObject.getString("name"));
            fieldInfo.setDefaultValue(jsonObject.getString("defaultValue"));
            fieldInfo.setCaption(jsonObject.getString("caption"));
            fieldInfo.setMaxLength(jsonObject.getInt("maxLength"));
            fieldInfo.setRequired(jsonObject.getBoolean("isRequired"));
            fieldInfo.setZeroLengthAllowed(jsonObject.getBoolean("isZeroLengthAllowed"));
            // The server's type string is mapped to a FieldType value. convertFeature relies on
            // that value to pick a parser.
            fieldInfo.setType((FieldType) FieldType.parse(FieldType.class, jsonObject.getString("type")));

            return fieldInfo;

        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 按字段类型将要素的字段值转换为要素记录
     *
     * @param feature    待转换的要素
     * @param fieldInfos 字段信息
     * @return 要素记录，参数为空时返回 null
     */
    private FeatureSet.FeatureRecord convertFeature(Feature feature, FieldInfos fieldInfos) {
        // A null input yields a null record instead of an exception.
        if (feature == null || fieldInfos == null)
            return null;

        // Date fields are expected as year/month/day followed by 24-hour time with seconds,
        // separated by "/" and ":".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        FeatureSet.FeatureRecord result = new FeatureSet.FeatureRecord();
        String[] filedValues = feature.getFieldValues();
        // Values are matched to fields by position only. The i-th downloaded value is interpreted
        // with the i-th field's type, so filedValues must have at least getCount() entries.
        for (int i = 0; i < fieldInfos.getCount(); i++) {
            FieldInfo fieldInfo = fieldInfos.get(i);
            FieldType type = fieldInfo.getType();
            Object value = filedValues[i];
            // A JSON null becomes "" for every type except TEXT. For example, an INT32 field with
            // value "null" is stored as "", while a TEXT field keeps the literal text "null".
            if (value.toString().equals("null") && !type.equals(FieldType.TEXT))
                value = "";

            // Empty values skip conversion and are stored as the empty string. updateRecordset
            // later skips such values, so local defaults stay in place.
            if (!value.toString().equals("")) {
                if (type.equals(FieldType.INT16)) {
                    // Numeric parsing throws NumberFormatException on text such as "1.5" for an
                    // integer field, and that exception propagates out of the download.
                    value = Short.valueOf(value.toString());
                } else if (type.equals(FieldType.INT32)) {
                    value = Integer.valueOf(value.toString());
                } else if (type.equals(FieldType.INT64)) {
                    value = Long.valueOf(value.toString());
                } else if (type.equals(FieldType.SINGLE)) {
                    value = Float.valueOf(value.toString());
                } else if (type.equals(FieldType.DOUBLE)) {
                    value = Double.valueOf(value.toString());
                } else if (type.equals(FieldType.DATETIME)) {
                    try {
                        // If the text does not match the pattern, the stack trace is printed and
                        // the value stays as the original string.
                        value = formatter.parse(value.toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (type.equals(FieldType.TEXT)) {
                    value = value.toString();
                } else if (type.equals(FieldType.BYTE)) {
                    value = Byte.valueOf(value.toString());
                } else if (type.equals(FieldType.BOOLEAN)) {
                    // Boolean.valueOf gives true only for "true" in any letter case; every other
                    // text becomes false.
                    value = Boolean.valueOf(value.toString());
                }
            }

            // Fields of types not listed above are stored as the raw string.
            result.put(fieldInfo, value);
        }

        // 设置 geometry
        result.setGeometry(feature.getGeometry());

        return result;
    }

    /**
     * 在子线程中将服务器上的数据集下载到本地数据源，已有数据集任务运行时发送忙碌消息
     *
     * @param urlDataset 上传到服务器的待下载数据集的数据源
     * @param locSource  本地待存储的数据源，要确保新建数据集的命名在本地是唯一的
     */
    public void downloadDataset(String urlDataset, Datasource locSource) {
        // isDataServiceRunning is shared with updateDataset, so a download and an update never run
        // together. The busy reply uses DataService_Finished with a text in obj, not
        // Request_Faild.
        if (isDataServiceRunning) {
            Message msg = new Message();
            msg.what = DataService_Finished;
            msg.obj = "正在下载数据集，下载结束后可以更新数据集";
            mHandle.sendMessage(msg);

        } else {
            // The flag is set before the task is queued, so a second call made while this one
            // waits in the queue still gets the busy reply.
            isDataServiceRunning = true;
            Runnable runUpload = new Runnable() {
                @Override
                public void run() {
                    // 下载数据集
                    Message msg = downloadDatasetFromServer(urlDataset, locSource);

                    // 通知调用方下载是否完成
                    mHandle.sendMessage(msg);

                    // The flag is cleared only after the result message is sent and the runner
                    // slot is released.
                    ThrottledRunner.getInstance().onTaskFinished(this);

                    isDataServiceRunning = false;
                }
            };
            ThrottledRunner.getInstance().enqueue(runUpload);
        }
    }

    /**
     * 在子线程中将服务器上的数据集更新到本地数据集，已有数据集任务运行时发送忙碌消息
     *
     * @param urlDataset 上传到服务器的待拷贝数据集的数据源
     * @param locDataset 用来接收 urlDataset 所抓取的整个 FeatureSet 的数据集
     */
    public void updateDataset(String urlDataset, DatasetVector locDataset) {
        // The busy check and the flag handling mirror downloadDataset; both methods share the same
        // flag.
        if (isDataServiceRunning) {
            Message msg = new Message();
            msg.what = DataService_Finished;
            msg.obj = "正在下载或更新数据集，请在结束后再次更新";
            mHandle.sendMessage(msg);

        } else {
            // Set before enqueuing so that calls arriving while this job is queued are rejected.
            isDataServiceRunning = true;
            Runnable runUpload = new Runnable() {
                @Override
                public void run() {
                    // 更新数据集
                    Message msg = updateDatasetFromServer(urlDataset, locDataset);

                    // 通知调用方更新是否完成
                    mHandle.sendMessage(msg);

                    ThrottledRunner.getInstance().onTaskFinished(this);

                    // Clearing the flag last lets the next download or update start only after
                    // this result has been posted.
                    isDataServiceRunning = false;
                }
            };
            ThrottledRunner.getInstance().enqueue(runUpload);
        }
    }

    /**
     * 将 SuperMap iServer 上待下载的数据集同步到手机本地
     *
     * @param urlDataset 上传到服务器的待下载数据集的数据源
     * @param locSource  本地用来接收数据集的数据源
     * @return 下载结果的消息
     */
    protected Message downloadDatasetFromServer(String urlDataset, final Datasource locSource) {
        // The message is built without a target. Failure paths fill in what and obj, and the
        // caller sends it through mHandle.
        Message msg = new Message();

        // Null arguments are reported in the returned message, not thrown.
        if (urlDataset == null || locSource == null) {
            msg.what = Request_Faild;
            msg.obj = "IllegalArguments : urlDataset or datasource are null, when downloading dataset";
            return msg;
        }

        try {
            // 1、判断待下载的数据集是否存在
            if (!isUrlDatasetExisted(urlDataset, msg))
                return msg;

            // The local dataset takes the last path segment's dataset name, and the server-side
            // companion table is named after it with "_Table" appended.
            NamesInUrl nrs = new NamesInUrl(urlDataset);
            String locDatasetName = nrs.getDatasetName();

            // 2、服务器上不存在属性表数据集时创建该数据集
            String urlDatasetTable = urlDataset + "_Table";
            // A missing "_Table" dataset on the server is created as TABULAR. The outcome of that
            // call does not stop the download.
            if (!isUrlDatasetExisted(urlDatasetTable, msg)) {
                addDatasetOnServer(nrs.getDatasourceUrl(), locDatasetName + "_Table", DatasetType.TABULAR, msg);
            }

            // 3、在本地创建数据集
            if (!createLocalDataset(urlDataset, locSource, msg))
                return msg;

            // 4、获取本地新建的数据集
            DatasetVector dataset = (DatasetVector) locSource.getDatasets().get(locDatasetName);

            // 记录本地数据集中 SmUserID 的最大值
            QueryParameter param1 = new QueryParameter();
            // An aggregate query asks only for MAX(SmUserID) with no geometry, returning at most
            // one row.
            String[] reFields = new String[1];
            reFields[0] = "MAX(SmUserID)";
            param1.setResultFields(reFields);
            param1.setCursorType(CursorType.STATIC);
            param1.setHasGeometry(false);

            Recordset recordset = dataset.query(param1);
            if (!recordset.isEOF()) {
                // The result becomes the threshold in updateRecordset. If no row comes back,
                // maxUserId keeps the value it already had from earlier calls.
                maxUserId = recordset.getInt32(reFields[0]);
            }
            recordset.dispose();
            param1.dispose();

            // 5、下载数据集的 FeatureSet
            boolean hasId = true;
            // hasId is passed as the withGeometry argument, so every feature is collected with its
            // geometry and appended in one batch.
            if (!downloadFeatureSet(urlDataset, dataset, msg, hasId))
                return msg;

            // The success message is taken from mHandle and replaces the local one, so its what is
            // DataService_Finished.
            msg = mHandle.obtainMessage(DataService_Finished);
            msg.obj = "Download Dataset successfully.";

        } catch (Exception e) {
            // Any exception thrown by the helpers, including ones rethrown by sneakyThrow, ends up
            // here as a Request_Faild message carrying the exception.
            e.printStackTrace();

            msg.what = Request_Faild;
            msg.obj = e;
        }

        return msg;
    }

    /**
     * 将 SuperMap iServer 上可读属性表的数据集拷贝到手机本地
     *
     * @param urlDataset 上传到服务器的待拷贝数据集的数据源
     * @param locDataset 用来接收 urlDataset 所抓取的整个 FeatureSet 的数据集
     * @return 更新结果的消息
     */
    protected Message updateDatasetFromServer(String urlDataset, DatasetVector locDataset) {
        // The update follows the same message contract as downloadDatasetFromServer: null
        // arguments, failed checks and exceptions come back as Request_Faild.
        Message msg = new Message();

        if (urlDataset == null || locDataset == null) {
            msg.what = Request_Faild;
            msg.obj = "IllegalArguments: urlDataset or locDataset are null, when updeating dataset";
            return msg;
        }

        try {
            // 1、判断待下载的数据集是否存在
            if (!isUrlDatasetExisted(urlDataset, msg))
                return msg;

            // 2、通过 http 的 get 方法获取 服务器 dataset 的类型，并与本地 dataset 的类型比较，判断两者有没有对应
            JSONObject json = downloadJSONObject(urlDataset, "GET", msg, null);
            JSONObject jsonObject = json.getJSONObject("datasetInfo");
            String strType = jsonObject.getString("type");
            DatasetType remoteDatasetType = getDatasetType(strType);

            // A type mismatch, such as a local point dataset against a remote line dataset, stops
            // the update before any data is written.
            if (!locDataset.getType().equals(remoteDatasetType)) {
                msg.what = Request_Faild;
                msg.obj = "Local dataset's type doesn't match with that of which dataset is on server.";
                return msg;
            }

            // 3、服务器上不存在属性表数据集时创建该数据集
            NamesInUrl nrs = new NamesInUrl(urlDataset);
            String locDatasetName = nrs.getDatasetName();

            String urlDatasetTable = urlDataset + "_Table";
            if (!isUrlDatasetExisted(urlDatasetTable, msg)) {
                addDatasetOnServer(nrs.getDatasourceUrl(), locDatasetName + "_Table", DatasetType.TABULAR, msg);
            }

            // 4、在本地找到数据集的属性数据表,并在此时记录已下载的 user id
            DatasetVectorInfo info = new DatasetVectorInfo();
            // The local companion table must share the dataset's name plus "_Table"; the info
            // object is used only if that table has to be created.
            info.setName(locDataset.getName() + "_Table");
            info.setEncodeType(EncodeType.NONE);
            info.setType(DatasetType.TABULAR);

            DatasetVector datasetTable = null;
            // If the table is missing it is created as TABULAR with an INT32 "SMInnerFeatureID"
            // field defaulting to 0, which later receives remote ids.
            if ((datasetTable = (DatasetVector) locDataset.getDatasource().getDatasets().get(locDataset.getName() + "_Table")) == null) {
                // 创建该表数据集
                datasetTable = locDataset.getDatasource().getDatasets().create(info);
                FieldInfo fieldInfo = new FieldInfo("SMInnerFeatureID", FieldType.INT32);
                String defaultValue = "0";
                fieldInfo.setDefaultValue(defaultValue);
                datasetTable.getFieldInfos().add(fieldInfo);
            }
            // The info object is disposed whether or not it was used to create a table.
            info.dispose();

            // 记录本地数据集中 SmUserID 的最大值
            QueryParameter param1 = new QueryParameter();
            String[] reFields = new String[1];
            reFields[0] = "MAX(SmUserID)";
            param1.setResultFields(reFields);
            param1.setCursorType(CursorType.STATIC);
            param1.setHasGeometry(false);

            // The first threshold is the largest SmUserID in the feature dataset.
            Recordset recordset = locDataset.query(param1);
            if (!recordset.isEOF()) {
                maxUserId = recordset.getInt32(reFields[0]);
            }
            recordset.dispose();

            // 记录本域数据表中 SmUserID 的最大值
            recordset = datasetTable.query(param1);
            if (!recordset.isEOF()) {
                int nTempId = recordset.getInt32(reFields[0]);
                // The larger of the two maxima wins; for example, a dataset maximum of 40 and a
                // table maximum of 55 give maxUserId 55, so only features with SMID above 55 are
                // added.
                maxUserId = maxUserId > nTempId ? maxUserId : nTempId;
            }

            // 5、将待下载数据集的 FeatureSet 添加到本地数据集
            boolean hasId = true;
            // Features are appended with geometry in a single batch, filtered by the combined
            // threshold.
            if (!downloadFeatureSet(urlDataset, locDataset, msg, hasId)) {
                return msg;
            }

            // 记录本域数据表中 SmInnerFeatureID 的最大值
            recordset.dispose();

            // The same query object is reused with a new aggregate, giving a separate threshold
            // for the table download.
            reFields[0] = "MAX(SmInnerFeatureID)";
            param1.setResultFields(reFields);
            param1.setCursorType(CursorType.STATIC);
            param1.setHasGeometry(false);
            recordset = datasetTable.query(param1);
            // The threshold is reset to -1 before querying, so an empty table lets every row
            // through; a table maximum of 12 would admit only rows whose SMID is above 12.
            maxUserId = -1;
            if (!recordset.isEOF()) {
                maxUserId = recordset.getInt32(reFields[0]);
            }
            recordset.dispose();
            // The query parameter is disposed only after both uses are finished.
            param1.dispose();

            // 6、将待下载表数据集的 FeatureSet 添加到表中
            if (!downloadFeatureSet(urlDataset + "_Table", datasetTable, msg, false)) {
                return msg;
            }

            // Reached only when both downloads return true. Failures inside them arrive as
            // exceptions in the catch below.
            msg = mHandle.obtainMessage(DataService_Finished);
            msg.obj = "Update Dataset successfully.";

        } catch (Exception e) {
            e.printStackTrace();

            msg.what = Request_Faild;
            msg.obj = e;
        }

        return msg;
    }

    /**
     * 通过下载到的名称和数据集类型，在本地数据源创建数据集
     *
     * @param urlDataset 待下载的数据集
     * @param locSource  本地接收数据集的数据源
     * @param msgRet     创建失败时返回的信息
     * @return true 创建成功，否则返回 false
     * @throws JSONException
     */
    protected boolean createLocalDataset(String urlDataset, Datasource locSource, Message msgRet) throws JSONException {
        // datasetName 决定了存储要素集数据集名称，name 决定了存储属性表数据集名称
        if (locSource == null || urlDataset == null) {
            // Null arguments give false with the reason stored in msgRet.
            msgRet.what = Request_Faild;
            msgRet.obj = "IllegalArguemts: urlDataset or datasource are null, when creating dataset";
            return false;
        }

        // 创建存储属性表的数据集
        NamesInUrl nrs = new NamesInUrl(urlDataset);
        String datasetName = nrs.getDatasetName();
        // The table name is the dataset name plus "_Table"; both datasets are created together
        // further down.
        String name = datasetName + "_Table";
        DatasetVectorInfo info = new DatasetVectorInfo();
        info.setName(name);
        info.setEncodeType(EncodeType.NONE);
        info.setType(DatasetType.TABULAR);

        // 在本地数据源中查询是否有与之重名的数据集
        DatasetVector dataset = null;
        // Both names are checked before either dataset is created, so a name clash leaves the
        // local data source unchanged.
        if (locSource.getDatasets().contains(name)) {
            msgRet.what = Request_Faild;
            msgRet.obj = "The dataset named " + name + " already exists in local Datasource";
            info.dispose();
            return false;
        }

        // 通过 http 的 get 方法获取名称和类型，注意回收资源。
        JSONObject json = downloadJSONObject(urlDataset, "GET", msgRet, null);
        JSONObject jsonObject = json.getJSONObject("datasetInfo");

        String type = jsonObject.getString("type");
        String description = jsonObject.getString("description");
        DatasetType datasetType = getDatasetType(type);

        // 获取投影信息
        String prjCoordSysType = json.getJSONObject("datasetInfo").getJSONObject("prjCoordSys").getString("type");
        PrjCoordSysType prjType = (PrjCoordSysType) PrjCoordSysType.parse(PrjCoordSysType.class, prjCoordSysType);
        PrjCoordSys prjCoordSys = new PrjCoordSys(prjType);

        // 存储要素集的数据集，类型与服务器上的数据集一致
        DatasetVectorInfo info1 = new DatasetVectorInfo();
        info1.setName(datasetName);
        info1.setType(datasetType);
        info1.setEncodeType(EncodeType.NONE);

        // 在本地数据源中查询是否有与之重名的数据集
        if (locSource.getDatasets().contains(datasetName)) {
            msgRet.what = Request_Faild;
            msgRet.obj = "The dataset named " + datasetName + " already exists in local Datasource";
            info.dispose();
            info1.dispose();
            return false;
        }

        // The table is created first and receives its initial field, SmInnerFeatureID, an INT32
        // defaulting to 0.
        dataset = locSource.getDatasets().create(info);

        // 此处需要添加首个字段
        FieldInfo fieldInfo = new FieldInfo("SmInnerFeatureID", FieldType.INT32);
        String defaultValue = "0";
        fieldInfo.setDefaultValue(defaultValue);
        dataset.getFieldInfos().add(fieldInfo);

        // The feature dataset takes the server's type, description and projection. The projection
        // object is disposed once it has been set.
        dataset = locSource.getDatasets().create(info1);
        dataset.setDescription(description);
        dataset.setPrjCoordSys(prjCoordSys);
        prjCoordSys.dispose();
        info.dispose();
        info1.dispose();

        return true;
    }

    /**
     * 下载全部要素并将要素数据添加到本地数据集
     *
     * @param urlDataset    源数据集的 rest 路径
     * @param locDataset    待接收的 FeatureSet 的本地数据集
     * @param msgRet        是否有异常，若有则包含异常信息
     * @param withGeometry  是否需要将 geometry 下载
     * @return 是否下载成功
     */
    protected boolean downloadFeatureSet(String urlDataset, DatasetVector locDataset, Message msgRet, boolean withGeometry) {
        // The range 0 to -1 is the whole-dataset request used throughout this class.
        return downloadFeatureSet(urlDataset, locDataset, msgRet, 0, -1, withGeometry);
    }

    /**
     * 下载满足要求的 FeatureSet 并将要素数据添加到本地数据集
     *
     * @param urlDataset    待下载数据集所在的 rest 路径
     * @param locDataset    待接收的 FeatureSet 的本地数据集
     * @param msgRet        是否有异常，若有则包含异常信息
     * @param fromIndex     下载要素的起始索引
     * @param toIndex       下载要素的结束索引
     * @param withGeometry  是否需要将 geometry 下载
     * @return 是否下载成功
     */
    protected boolean downloadFeatureSet(String urlDataset, DatasetVector locDataset, Message msgRet, int fromIndex, int toIndex, boolean withGeometry) {

        JSONObject jsonObject;
        JSONArray jsonArray;

        // The two-step request mirrors download: field URLs first, then feature URLs, each
        // followed with its own request.
        HttpClient client = new DefaultHttpClient();
        client.getParams().setIntParameter("http.socket.timeout", 60000);
        client.getParams().setIntParameter("http.connection.timeout", 25000);
        HttpGet get = new HttpGet();

        FeatureSet result = new FeatureSet(new FieldInfos());
        FieldInfos fieldInfos = result.getFieldInfos();

        try {
            //获取要素范围内的字段信息
            get.setURI(new URI(urlDataset + "/fields.json?fromIndex=" + fromIndex + "&toIndex=" + toIndex));
            org.apache.http.HttpResponse response = client.execute(get);
            String json = EntityUtils.toString(response.getEntity(), "UTF-8");
            jsonObject = new JSONObject(json);
            jsonArray = jsonObject.getJSONArray("childUriList");

            // Field infos are collected in server order, and convertFeature pairs them with values
            // by position.
            for (int i = 0; i < jsonArray.length(); i++) {
                String url = null;
                if (jsonArray.get(i) != null) {
                    url = jsonArray.get(i).toString();
                    fieldInfos.add(fetchFieldInfo(url));
                }
            }

            //获取要素值数据
            get.setURI(new URI(urlDataset + "/features.json?fromIndex=" + fromIndex + "&toIndex=" + toIndex));
            response = client.execute(get);
            json = EntityUtils.toString(response.getEntity(), "UTF-8");
            jsonObject = new JSONObject(json);
            jsonArray = jsonObject.getJSONArray("childUriList");

            for (int i = 0; i < jsonArray.length(); i++) {
                String url = null;
                if (jsonArray.get(i) != null) {
                    url = jsonArray.get(i).toString();
                    // When withGeometry is false, the feature is requested without reading its
                    // geometry.
                    Feature feature = fetchFeatureWithGeometry(url, withGeometry);

                    // Without geometry, each record goes into its own FeatureSet and is appended
                    // at once; appendFeatures disposes that set after use. With geometry, records
                    // accumulate in result and are written once at the end.
                    if (!withGeometry) {
                        FeatureSet.FeatureRecord record = convertFeature(feature, fieldInfos);
                        FeatureSet rs = new FeatureSet(fieldInfos);
                        rs.addRecord(record);
                        appendFeatures(rs, locDataset);
                    } else {
                        // A null feature is skipped only in the batched path. In the per-record
                        // path convertFeature would return a null record.
                        if (feature != null) {
                            FeatureSet.FeatureRecord record = convertFeature(feature, fieldInfos);
                            result.addRecord(record);
                        }
                    }
                }
            }

            // The single batch write means deletions and the SMID threshold in appendFeatures are
            // applied against the whole downloaded set.
            if (withGeometry)
                appendFeatures(result, locDataset);

        } catch (Exception e) {
            // Exceptions escape unchecked to the calling method's catch, which is why this method
            // never returns false.
            throw sneakyThrow(e);
        }

        // true is returned on every normal exit; failures are signalled only by exceptions.
        return true;
    }

    /**
     * 获取要素集的要素的字段信息及几何信息
     *
     * @param getFeatureUrl 要素的连接
     * @param withGeometry  是否需要将 geometry 下载
     * @return 返回 Feature 对象
     */
    private Feature fetchFeatureWithGeometry(String getFeatureUrl, boolean withGeometry) {
        HttpClient client = new DefaultHttpClient();
        client.getParams().setIntParameter("http.socket.timeout", 60000);
        client.getParams().setIntParameter("http.connection.timeout", 25000);
        HttpPost post = new HttpPost();
        // Each feature is requested with a POST that asks for GET handling, as in
        // encodeChineseUrl.
        String urlNoEncoded = getFeatureUrl + ".json?_method=GET";

        try {
            post.setURI(new URI(urlNoEncoded));
            org.apache.http.HttpResponse response = client.execute(post);
            String json = EntityUtils.toString(response.getEntity(), "UTF-8");

            JSONObject featResult = new JSONObject(json);

            String[] filedNames = null;
            String[] filedValues = null;

            JSONArray fNames = featResult.getJSONArray("fieldNames");
            filedNames = new String[fNames.length()];
            for (int i = 0; i < fNames.length(); i++) {
                Object obj = fNames.get(i);
                //返回的字段值中可能有空的情况，避免空指针异常
                if (obj != null)
                    filedNames[i] = obj.toString();
            }

            //  字段值
            JSONArray jsonArray = featResult.getJSONArray("fieldValues");
            filedValues = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                Object obj = jsonArray.get(i);
                if (obj != null)
                    filedValues[i] = obj.toString();
            }

            Geometry geo = null;

            if (withGeometry) {
                // Unlike encodeChineseUrl, getJSONObject here throws when "geometry" is absent, so
                // a feature without geometry fails the fetch when withGeometry is true.
                JSONObject geometry = featResult.getJSONObject("geometry");

                if (geometry != null && geometry.has("type")) {
                    String type = geometry.getString("type");
                    geo = createGeoByType(type);
                }

                // The geometry is filled from JSON only when a type was present to create it.
                if (geo != null)
                    geo.fromJson(geometry.toString());
            }

            Feature feature = new Feature(filedNames, filedValues, geo);

            return feature;
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 将本地 FeatureSet 添加到 SuperMap 的数据集中
     *
     * @param featureSet 本地存储的要素集数据
     * @param dataset    待接收要素集数据的数据集
     * @return 是否添加成功
     */
    private boolean appendFeatures(FeatureSet featureSet, DatasetVector dataset) {
        // Null arguments give false. On every other path the featureSet is disposed here, so
        // callers must not reuse it.
        if (dataset == null || featureSet == null)
            return false;

        // An empty set needs no field or record changes and returns true right away.
        if (featureSet.isEOF()) {
            featureSet.dispose();
            return true;
        }

        // 确定记录远端 id 的字段名
        String prjCoordTypeName = "SmUserID";
        if (dataset.getType().equals(DatasetType.TABULAR))
            prjCoordTypeName = "SmInnerFeatureID";

        // 增加待添加的新字段
        FieldInfos fieldInfos = featureSet.getFieldInfos();
        int nCounts = fieldInfos.getCount();
        // Downloaded fields missing locally are added by name. A failed add is only logged, and
        // values for that field are then skipped by name lookup.
        for (int i = 0; i < nCounts; i++) {
            String name = fieldInfos.get(i).getName();

            // 在数据集中未找到该字段时将其添加至数据集
            if (dataset.getFieldInfos().indexOf(name) == -1) {
                int iRet = dataset.getFieldInfos().add(fieldInfos.get(i));
                if (iRet == -1) {
                    Log.w("DataDownloadService", "字段 “" + name + "”添加失败");
                }
            }
        }

        //定义一个查询参数类
        QueryParameter param = new QueryParameter();
        // The filter selects only records that hold a remote id greater than zero, so records
        // created locally (id 0) are never considered for deletion.
        param.setAttributeFilter(prjCoordTypeName + ">0");
        param.setCursorType(CursorType.DYNAMIC);

        // The first recordset only tests whether the dataset has any records. Deletion of missing
        // ids runs only for non-tabular datasets.
        Recordset recordset = dataset.getRecordset(false, CursorType.DYNAMIC);
        if (!recordset.isEmpty()) {
            if (!dataset.getType().equals(DatasetType.TABULAR)) {
                recordset.dispose();
                recordset = dataset.query(param);
                if (!recordset.isEmpty()) {
                    // 删除本地存在而下载的要素集中不存在的记录
                    deleteMissingRecords(recordset, featureSet);
                }
            }
        }

        // 更新记录
        recordset.dispose();
        // A fresh dynamic recordset is opened for the additions, after any deletions are finished.
        recordset = dataset.getRecordset(true, CursorType.DYNAMIC);

        updateRecordset(recordset, featureSet);
        recordset.dispose();
        // The FeatureSet is released here, after its records have been written.
        featureSet.dispose();

        return true;
    }

    /**
     * 本地数据集增量添加要素集
     *
     * @param recordset  本地待添加要素的记录集
     * @param featureSet 待添加要素集
     */
    private void updateRecordset(Recordset recordset, FeatureSet featureSet) {
        if (recordset == null || featureSet == null)
            return;

        // The target id field follows the same spatial/tabular rule as appendFeatures.
        String typeName = "SmUserID";
        int count = featureSet.getFeatureCount();
        if (recordset.getDataset().getType().equals(DatasetType.TABULAR))
            typeName = "SmInnerFeatureID";

        FieldInfos fieldInfos = recordset.getFieldInfos();
        FieldInfos tempInfos = featureSet.getFieldInfos();
        recordset.moveFirst();
        featureSet.moveFirst();
        // The batch editor is obtained and a first addNew is made before begin, and the batch is
        // committed after the loop with editor.update followed by recordset.update.
        Recordset.BatchEditor editor = recordset.getBatch();
        recordset.addNew(null);

        // 进入批处理操作
        editor.begin();

        // 下载的 FeatureSet 添加到数据集
        while (!featureSet.isEOF()) {
            // SMID is the remote id read from each downloaded record and compared with the shared
            // maxUserId threshold.
            int id = featureSet.getInt32("SMID");

            // 只添加 id 大于已有最大 id 的要素
            if (id > maxUserId) {
                Geometry geometry = featureSet.getGeometry();
                int recordsetFieldCount = recordset.getFieldCount();
                int featureFieldCount = featureSet.getFieldCount();
                // Each downloaded field is matched to the local field of the same name; only the
                // first min(local, downloaded) downloaded fields are visited.
                int length = recordsetFieldCount < featureFieldCount ? recordsetFieldCount : featureFieldCount;

                recordset.addNew(geometry);

                for (int i = 0; i < length; i++) {
                    String name = tempInfos.get(i).getName();
                    // The local field is looked up by the downloaded field's name, so fields added
                    // in appendFeatures are found here.
                    FieldInfo field = fieldInfos.get(name);
                    Object value = featureSet.getFieldValue(name);

                    // System fields are not written, except the downloaded "SmID", whose value is
                    // redirected to the remote-id field.
                    if (field.isSystemField()) {
                        if (!name.equals("SmID"))
                            continue;
                    }

                    if (name.equals("SmID")) {
                        recordset.setFieldValue(typeName, value);
                        continue;
                    }

                    // The remote-id field is never set from a downloaded column of the same name,
                    // only from SmID. Empty values are skipped, leaving local defaults.
                    if (!field.getName().equals(typeName)) {
                        String fieldValue = value.toString();
                        if (fieldValue.equals(""))
                            continue;
                        recordset.setFieldValue(name, value);
                    }
                }

                // The geometry is released once the new record has been added.
                if (geometry != null)
                    geometry.dispose();
            }

            featureSet.moveNext();
        }

        // Both commits are needed: the batch first, then the recordset.
        editor.update();
        recordset.update();
    }

    /**
     * 若本地记录的 id 值在下载下来的要素集中不存在，则直接删除本地该 id 对应的记录
     *
     * @param recordset   待处理的本地记录集合
     * @param featureSet  待处理的要素集
     */
    private void deleteMissingRecords(Recordset recordset, FeatureSet featureSet) {
        if (recordset == null || featureSet == null)
            return;

        // The id field is chosen by the same spatial/tabular rule used when the ids were written.
        String typeName = "SmUserID";
        if (recordset.getDataset().getType().equals(DatasetType.TABULAR))
            typeName = "SmInnerFeatureID";

        // Each local id is searched linearly through the whole downloaded set. For local ids 3 and
        // 7 against downloaded ids 3 and 5, the record with id 7 is deleted.
        recordset.moveFirst();
        featureSet.moveFirst();
        int id = -1;

        // 若本地数据中记录的远端 id 在 featureSet 中不存在，则需要直接删除
        while (!recordset.isEOF()) {
            id = recordset.getInt32(typeName);

            if (id == 0) {
                continue;
            }

            boolean hasId = false;
            // The downloaded set is rewound for every local record because the inner search moves
            // its cursor.
            featureSet.moveFirst();

            // 逐条判断是否存在相同的 id
            while (!featureSet.isEOF()) {
                int idTemp = featureSet.getInt32("SMID");

                if (idTemp == id) {
                    hasId = true;
                    break;
                }

                featureSet.moveNext();
            }

            // 下载的要素集中找不到相同的 id,则直接把本地找到的记录删除
            if (!hasId) {
                recordset.delete();
            } else
                recordset.moveNext();
        }
    }

    // 不声明受检异常而将其原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown unchanged. The
        // RuntimeException return type exists only so callers can write "throw sneakyThrow(e)" to
        // satisfy the compiler.
        throw (T) thrown;
    }
}
