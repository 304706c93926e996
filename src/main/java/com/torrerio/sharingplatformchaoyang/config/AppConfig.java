package com.torrerio.sharingplatformchaoyang.config;

/**
 * Where the app keeps its files, where its FTP server is, and the map scales it zooms to.
 * Directory paths end in "/".
 */
public class AppConfig {

    /**
     * Evaluated once when the class loads; all paths below derive from it.
     */
    public static final String rootPath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/SharingPlatform/";
    public static final String LICENSE_PATH = rootPath + "License/";
    public static final String TEMP_PATH = rootPath + "temp/";
    public static final String WEB_CACHE_PATH = rootPath + "WebCache/";
    /** Base maps are unpacked here, each as name/name.xml. */
    public static final String MAP_PATH = rootPath + "map/";
    /** Place-name data is unpacked here, each as name/name.udb. */
    public static final String QUERY_DATA_PATH = rootPath + "queryData/";
    public static final String THEME_PATH = rootPath + "theme/";
    /**
     * DATA_PATH and DATA_DIR are both the same directory as QUERY_DATA_PATH.
     */
    public static final String DATA_PATH = QUERY_DATA_PATH;
    public static final String DATA_DIR = QUERY_DATA_PATH;

    /** The FTP server that holds the offline data and the licence; this machine unless set otherwise. */
    public static final String FTP_IP = "127.0.0.1";
    public static final String FTP_PORT = "2121";
    public static final String FTP_USER = "ftpuser";
    public static final String FTP_PSW = "ftpuser";
    public static final String FTP_ROOT = "/";
    /** The licence file on the FTP server; the map file sync sets the file's name. */
    public static String FTP_HOST = "ftp://" + FTP_IP + ":" + FTP_PORT + FTP_ROOT + "License/";

    /** Map scales from zoom level 8 up to level 20 (256-pixel tiles at 96 dpi). */
    public static final double[] scaleLevels = new double[13];

    static {
        for (int i = 0; i < scaleLevels.length; i++) {
            // Each level doubles the scale. Level 8 gives 256 / 591657527.59 = 1 / 2311162; level
            // 20 gives 1048576 / 591657527.59 = 1 / 564.25. The double divisor avoids integer
            // division.
            scaleLevels[i] = (1 << (i + 8)) / 591657527.591555;
        }
    }
}
