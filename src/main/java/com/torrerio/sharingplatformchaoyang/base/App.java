package com.torrerio.sharingplatformchaoyang.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.SPUtils;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.sharingplatformchaoyang.bean.DaoMaster;
import com.torrerio.sharingplatformchaoyang.bean.DaoSession;
import com.torrerio.sharingplatformchaoyang.main.ui.LocationHelper;

/**
 * The application: holds the database session, the location helper and the app-wide state.
 */
public class App extends Application {

    /** Set by the splash: whether the user is signed in. */
    public static boolean loggedIn;
    /** Base maps come from downloaded files (true) or from their online URLs (false). */
    public static boolean useLocalMap = true;
    /** Which query-data rows the POI search looks at: the offline ones. */
    public static boolean isOffLine = true;
    /** Whether the last POI search went online, so that its next page does too. */
    public static boolean isOnlineSearch;

    /**
     * Null until onCreate runs, so getContext and getPreferences fail if called earlier.
     */
    private static App instance;
    private static DaoSession daoSession;
    private static PrjCoordSys prjCoordSys;

    public LocationHelper locationHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getContext works for anything constructed during startup.
        instance = this;
        // The database is opened writable on the main thread at startup. newSession uses the
        // Session identity scope.
        daoSession = new DaoMaster(new DaoMaster.OpenHelper(this, "sharing_platform.db").getWritableDb()).newSession();
        // Created after the database, so it can use getDaoSession.
        locationHelper = new LocationHelper(this);
    }

    public static Context getContext() {
        return instance;
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * The store that getSpUtils writes.
     */
    public static SharedPreferences getPreferences() {
        // Throws a NullPointerException if called before onCreate, because instance is still null.
        return instance.getSharedPreferences("spUtils", MODE_PRIVATE);
    }

    public static SPUtils getSpUtils() {
        return SPUtils.getInstance();
    }

    /**
     * The coordinate system of the open base map, in which the user's location is kept.
     */
    public static void setCoordSys(PrjCoordSys coordSys) {
        // Null until a base map sets it, so getPrjCoordSys returns null before that.
        prjCoordSys = coordSys;
    }

    public static PrjCoordSys getPrjCoordSys() {
        return prjCoordSys;
    }
}
