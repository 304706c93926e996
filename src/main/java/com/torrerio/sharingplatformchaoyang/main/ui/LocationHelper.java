/*
 * Wraps a location client that the constructor builds with the cached default option. A caller
 * registers a callback, which registerListener stores before attaching one internal listener that
 * forwards each received location to it. The caller then calls start() to begin requests and
 * stop() to end them. The constructor, start and stop lock on a per-helper object.
 * setLocationOption replaces the option and leaves the client stopped.
 */
package com.torrerio.sharingplatformchaoyang.main.ui;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {

    private LocationClientOption customOption;
    private LocationClientOption defaultOption;
    private LocationClient locationClient = null;
    private Object lock = new Object();
    /**
     * Receiver of forwarded locations; it must be set through registerListener or setListener
     * before the client delivers its first result, because the internal listener calls it
     * directly.
     */
    LocationCallback listener;

    /**
     * The single listener attached to the client, so registering and unregistering add and remove
     * this same object whatever callback is passed.
     */
    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            listener.onLocationReceived(bdLocation);
        }
    };

    public LocationHelper(Context context) {
        synchronized (lock) {
            if (locationClient == null) {
                locationClient = new LocationClient(context);
                locationClient.setLocOption(getDefaultOption());
            }
        }
    }

    /**
     * Returns true only for a non-null callback; a null one leaves the client and the current
     * callback unchanged.
     */
    public boolean registerListener(LocationCallback locationCallback) {
        boolean isSuccess = false;
        if (locationCallback != null) {
            setListener(locationCallback);
            locationClient.registerLocationListener(locationListener);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * The argument is only checked for null; the internal listener is removed and the stored
     * callback stays in place.
     */
    public void unregisterListener(LocationCallback listener) {
        if (listener != null) {
            locationClient.unRegisterLocationListener(locationListener);
        }
    }

    @SuppressWarnings("unused")
    public boolean setLocationOption(LocationClientOption locationClientOption) {
        boolean isSuccess = false;
        if (locationClientOption != null) {
            // A running client is stopped before the new option is set and is not restarted here,
            // so start() must be called again to resume updates.
            if (locationClient.isStarted()){
                locationClient.stop();
            }
            customOption = locationClientOption;
            locationClient.setLocOption(locationClientOption);
        }
        return isSuccess;
    }

    @SuppressWarnings("unused")
    public LocationClientOption getDefaultOption() {
        // Built on the first call and cached, so the constructor and every later caller get the
        // same object: high-accuracy mode with a request every 8000 ms, that is every 8 s.
        if (defaultOption == null) {
            defaultOption = new LocationClientOption();
            defaultOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            defaultOption.setCoorType("gcj02");// 设置返回的定位结果坐标系
            defaultOption.setScanSpan(8000);// 设置发起定位请求的间隔
            defaultOption.setIsNeedAddress(true);// 设置是否需要地址信息
            defaultOption.setIsNeedLocationDescribe(true);// 设置是否需要地址描述
            defaultOption.setNeedDeviceDirect(false);// 设置是否需要设备方向结果
            defaultOption.setLocationNotify(false);// 设置是否当GPS有效时输出GPS结果
            defaultOption.setIgnoreKillProcess(true);// 设置是否在stop的时候不杀死定位服务进程
            defaultOption.setIsNeedLocationDescribe(true);// 设置是否需要位置语义化结果，可以在BDLocation
            // .getLocationDescribe里得到
            defaultOption.setIsNeedLocationPoiList(true);// 设置是否需要POI结果，可以在BDLocation.getPoiList里得到
            defaultOption.SetIgnoreCacheException(false);// 设置是否收集CRASH信息
            defaultOption.setIsNeedAltitude(false);// 设置定位时是否需要海拔信息
        }
        return defaultOption;
    }

    public void start() {
        synchronized (lock) {
            // The isStarted checks make repeated start() or stop() calls no-ops instead of
            // restarting or stopping twice.
            if (null != locationClient && !locationClient.isStarted()) {
                locationClient.start();
            }
        }
    }

    public void stop() {
        synchronized (lock) {
            if (null != locationClient && locationClient.isStarted()) {
                locationClient.stop();
            }
        }
    }

    public void setListener(LocationCallback listener) {
        this.listener = listener;
    }

    public interface LocationCallback {
        void onLocationReceived(BDLocation bdLocation);
    }


}
