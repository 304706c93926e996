/*
 * Collects the settings for a row and column grid index build and, when execute is called, checks
 * them against the chosen IndexConfigMode, builds a JSON body and posts it to the buildindex grid
 * endpoint from a new background thread. In PARAM_CONFIG mode cols and rows are required while
 * bounds and interval are optional; in INDEX_FILE_CONFIG mode only indexFile is required and the
 * grid keys are sent as empty strings. Either way the body carries the dataset name as input and
 * an output of type INDEXEDHDFS at outputHDFSAddress. Missing settings, a non-200 reply, a false
 * "succeed" flag and exceptions go to postError, while a successful reply goes to getMapAddr.
 */
package com.torrerio.distributeanalystservices;

import android.text.TextUtils;
import android.util.Log;

import com.torrerio.data.Rectangle2D;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * @showapi
 *
 * 行列索引在线服务。
 */
public class GridIndexOnline extends DistributeAnalyst {

	/**
	 * Used as the Log tag and as the prefix of the check messages passed to postError.
	 */
	private final String logTag = GridIndexOnline.class.getSimpleName();
	/**
	 * 索引的两种配置模式:即额外设定参数配置模式,和指定tag文件索引配置模式。
	 */
    public static enum IndexConfigMode{
    	//额外参数配置模式
    	PARAM_CONFIG,
    	//指定Tag文件索引配置模式
    	INDEX_FILE_CONFIG,
    };
    // 配置索引模式
    private IndexConfigMode configMode;
	/**
	 * Sent as input.datasetName and required in both modes.
	 */
	private String datasetSource;		//要创建索引的数据集
	/**
	 * Sent as output.datasourcePath and required in both modes.
	 */
	private String  outputHDFSAddress;	//  索引文件的存储HDFS地址
	/**
	 * Null means the bounds key is sent as an empty string.
	 */
	private Rectangle2D bounds;            //进行索引的数据范围
    /**
     * The value -1 marks the column count as unset, which PARAM_CONFIG rejects.
     */
    private int cols;                   //索引划分的列数
    private int rows;                   //索引划分的行数
	/**
	 * -1 sends an empty string for interval instead of a number.
	 */
	private int interval;               //索引时的行列间距
	/**
	 * Required only in INDEX_FILE_CONFIG mode and ignored in PARAM_CONFIG mode, where indexFile is
	 * always sent empty.
	 */
	private String indexFile;			//已经创建好的tag的索引文件

	/**
	 * configMode is left null, so execute refuses to post until setConfigMode is called.
	 */
	public GridIndexOnline()
	{
		datasetSource = "";
		outputHDFSAddress = "";							//  索引文件的存储HDFS地址
        bounds                  = null;			//进行索引的数据范围
	    cols                    = -1;
	    rows                    = -1;
		interval				= -1;
		indexFile               = "";
	}

	/**
     *设置数据集的参数信息
     *
     *@param: datasetSource   数据集参数信息
     */
	public void setDatasetSource(String datasetSource)
	{
		// Null is ignored, keeping the previous value.
		if(datasetSource != null)
		{
			this.datasetSource = datasetSource;
		}
	}

    /**
     * 设置配置索引的模式
     * @param: configMode 设置配置索引的模式
	 */
	public void setConfigMode(IndexConfigMode configMode)
	{
		this.configMode = configMode;
	}


    /**
	 * 索引后的文件存储在HDFS文件系统中的地址
	 *
	 * @param: OutputHDFSAddress 存储HDFS数据的地址
     */
	public void setOutputHDFSAddress(String outputHDFSAddress)
	{
		this.outputHDFSAddress = outputHDFSAddress;
	}


    /**
     * 进行索引的Bounds，仅在[PARAM_CONFIG]时使用。
     * 为 null 时忽略。
     *
     *@param: bounds    设置进行索引的Bounds
     */
	public void setBounds(Rectangle2D bounds)
	{
		// Null is ignored, so once bounds is set, this setter cannot clear it back to the
		// empty-string case.
		if(bounds != null)
		{
			this.bounds = bounds;
		}
	}

	/**
     * 网格划分的列数，cols为 [PARAM_CONFIG]时必选项。
     *
     *@param: cols 行列索引划分的列数
     */
	public void setCols(int cols)
	{
		// Passing -1 marks the value as unset again, which makes PARAM_CONFIG fail.
		this.cols = cols;
	}

	/**
     * 网格划分的行数，rows为 [PARAM_CONFIG]时必选项。
     *@param: rows  网格划分的行数
     */
	public void setRows(int rows)
	{
		this.rows = rows;
	}

	/**
     * 索引时的行列间距，仅在[PARAM_CONFIG]时有效。
     *
     *@param: interval 索引间距
     */
	public void setInterval(int interval)
	{
		 this.interval = interval;
	}

	/**
     * 已经创建好的 Tag 的索引文件，选择后作为进行索引的源数据文件信息。
     * 仅在 [INDEX_FILE_CONFIG] 时，IndexFile为必选项。
     *
     *@param: indexFile 已经创建好的tag的索引文件
     */
	public void setIndexFile(String indexFile)
	{
		this.indexFile = indexFile;
	}

	@Override
	public void execute() {
		
		// The checks and the request run on a new thread; execute returns at once and results
		// arrive only through postError or getMapAddr.
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				//登录信息
                if(!mBLogin){
                    // Login is attempted only when mBLogin is false; a failed login is logged but
                    // not passed to postError.
                    if (!login()) {
                        Log.e(logTag, "login failed!!!");
                        return;
                    }
                }

                Log.i(logTag, "login successful!!!");
                if(datasetSource==null || TextUtils.isEmpty(datasetSource))
                {
                    Log.e(logTag, ":DatasetSource don't set");
                    postError(logTag + ":DatasetSource don't set");
                    return;
                }
                
                if (outputHDFSAddress == null || TextUtils.isEmpty(outputHDFSAddress))
        		{
                    Log.e(logTag, ":OutputHDFSAddress don't set");
                    postError(logTag + ":OutputHDFSAddress don't set");
                    return;
        			
        		}

                // Checked here because a null mode would otherwise fall through to the error
                // branch after the body was partly built.
                if (configMode == null)
                {
                    Log.e(logTag, ":IndexConfigMode don't set");
                    postError(logTag + ":IndexConfigMode don't set");
                    return;
                }
                
        		HttpPost httpPost = null;
                try {
                	JSONObject jsonAllObject    = new JSONObject();
                    JSONObject jsonAnalyst      = new JSONObject();
                    
                    if (configMode == IndexConfigMode.PARAM_CONFIG)// 参数索引:
                    {
                        //网格划分范围，未设置时为空
                        if (bounds != null)
                        {
                             // Written as left,bottom,right,top joined by commas with no spaces,
                             // each value converted with String.valueOf.
                             jsonAnalyst.put("bounds", String.valueOf(bounds.getLeft()) + "," + String.valueOf(bounds.getBottom()) + "," + String.valueOf(bounds.getRight()) + "," + String.valueOf(bounds.getTop()));
                        }
                        else
                        {
                        	 jsonAnalyst.put("bounds", "");
                        }

                        //网格划分的列数，cols为必选项
                        if(cols != -1)
        	            {
                           // Numbers are sent as strings, for example cols 8 becomes "8".
                           jsonAnalyst.put("cols", "" +cols);
                        }
                        else
        	            {
        	            	Log.e(logTag, ":Cols don't set");
                            postError(logTag + ":Cols don't set");
                            // Returning inside the try still runs the finally block, but httpPost
                            // is still null there, so nothing is aborted.
                            return;
        	            }

                        //索引时的行列间距
                        jsonAnalyst.put("indexFile", "");
                        if(interval != -1)
        	            {
                             jsonAnalyst.put("interval", "" + interval);
                        }
                        else
        	            {
                             jsonAnalyst.put("interval", "");
                        }

                        //网格划分的行数，rows为必选项
            	        if (rows != -1)
            	        {
                            jsonAnalyst.put("rows", "" + rows);
                        }
                        else
            	        {
            	        	Log.e(logTag, ":Rows don't set");
                            postError(logTag + ":Rows don't set");
                            return ;
            	        }  
                    }
                    else if (configMode == IndexConfigMode.INDEX_FILE_CONFIG)//根据现有的索引信息生成索引
                    {
                    	   //添加索引的tag文件信息
                         if (indexFile == null || TextUtils.isEmpty(indexFile))
                         {
                             Log.e(logTag, ":IndexFile don't set");
                             postError(logTag + ":IndexFile don't set");
                             return;
                         }
                         
                         // Every grid key is present as an empty string, so the analyst object has
                         // the same keys in both modes.
                         jsonAnalyst.put("bounds", "");
                         jsonAnalyst.put("cols", "");
                         jsonAnalyst.put("interval", "");
                         jsonAnalyst.put("rows", "");
                         jsonAnalyst.put("indexFile", indexFile);
                    }
                    else
                    {
                    	// Reached only for a mode other than the two handled above.
                    	Log.e(logTag, ":IndexConfigMode error!!");
                        postError(logTag + ":IndexConfigMode error!!");
                        return;
                    }
                    
                    JSONObject jsonInput        = new JSONObject();
                    jsonInput.put("datasetName", datasetSource);
                    
                    JSONObject jsonOutput = new JSONObject();
                    // The output type is fixed to INDEXEDHDFS; only the path comes from the
                    // caller.
                    jsonOutput.put("datasourcePath", outputHDFSAddress);
                    jsonOutput.put("type", "INDEXEDHDFS");

                    jsonAllObject.put("analyst", jsonAnalyst);
                    jsonAllObject.put("input", jsonInput);
                    jsonAllObject.put("output", jsonOutput);

                    String postServiceAddr = "http://" + mIp + ":" + mPort + "/iserver/services/distributedanalyst/rest/v1/jobs/dataprocessing/buildindex/grid.json";
                    httpPost = new HttpPost(postServiceAddr);
                    httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    httpPost.addHeader("Cookie", m_jsessionid);
                    Log.d(logTag, "Body: " + jsonAllObject.toString());
                    StringEntity se = new StringEntity(jsonAllObject.toString(), "UTF-8");
                    httpPost.setEntity(se);
                    HttpClient httpClient = new DefaultHttpClient();
                    //设置连接超时时间
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                    //设置Socket超时时间
                    httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    // A 200 reply must be JSON with a boolean "succeed" member; if it is missing,
                    // getBoolean throws into the catch block.
                    if (httpResponse.getStatusLine().getStatusCode()== HttpStatus.SC_OK) {  
                    	String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                        JSONObject jsResultObject = new JSONObject(strResult);
                        boolean bSuccess = jsResultObject.getBoolean("succeed");
                        if(bSuccess)
                        {
                            if(!getMapAddr(jsResultObject))
                            {
                                return;
                            }
                        }
                        else
                        {
                            Log.e(logTag, "execute failed!!!");
                            postError(logTag + " execute failed!!!");
                            return;
                        }
                    }else{
                    	String strRet = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                        // A non-JSON error body makes this constructor throw, so the exception
                        // message is reported instead of the body.
                        JSONObject jResultObject = new JSONObject(strRet);
                        // When the raw text contains "error", only that member's value is
                        // reported; otherwise the whole body is.
                        if (strRet.contains("error"))
                        {
                            strRet = jResultObject.get("error").toString();
                            postError(strRet);

                        } else {
                            postError(strRet);
                        }
                        return;
                    }
				} catch (Exception e) {
					e.printStackTrace();
					// A null exception message is passed on as the text "null".
					Log.e(logTag, String.valueOf(e.getMessage()));
					postError(String.valueOf(e.getMessage()));
				} finally{
					// Releases the connection on every exit after the request object has been
					// created, including success.
					if (httpPost != null) {
						httpPost.abort();
					}
				}
			}
		}).start();
	}

}
