/*
 * Two callbacks report how a distributed analysis ended.
 */
package com.torrerio.distributeanalystservices;

import java.util.ArrayList;

/**
 * 分布式分析监听器：分析失败时收到错误信息，成功时收到结果地图的地址
 */
public interface DistributeAnalystListener {

    void onExecuteFailed(String errorMsg);

    void onPostExecute(boolean succeed, ArrayList<String> mapUrls);
}
