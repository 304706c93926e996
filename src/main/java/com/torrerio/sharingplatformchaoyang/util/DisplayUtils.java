package com.torrerio.sharingplatformchaoyang.util;

import com.torrerio.sharingplatformchaoyang.base.App;

import java.util.Locale;

/**
 * Formats measured values and file sizes for display, and looks up resources by name or id.
 */
public class DisplayUtils {

    /** A distance in metres: "850米" or "1.25公里". */
    public static String formatDistance(int metres) {
        // 999 gives "999米"; 1000 gives "1.00公里". Locale.US keeps a dot as the decimal mark under
        // any device locale.
        return metres < 1000 ? metres + "米" : String.format(Locale.US, "%.2f公里", metres / 1000.0);
    }

    /** An area in square metres: "5300平方米" or "2.10平方公里". */
    public static String formatArea(int squareMetres) {
        // 999999 gives "999999平方米"; 2100000 gives "2.10平方公里".
        return squareMetres < 1000000 ? squareMetres + "平方米" : String.format(Locale.US, "%.2f平方公里", squareMetres / 1000000.0);
    }

    /** A size in kilobytes: "512KB", "3.4MB" or "1.20GB". */
    public static String formatFileSize(long kilobytes) {
        // Decimal steps of 1000, not 1024: 1500 gives "1.5MB" and 2500000 gives "2.50GB".
        if (kilobytes < 1000) {
            return kilobytes + "KB";
        }
        return kilobytes < 1000000 ? String.format(Locale.US, "%.1fMB", kilobytes / 1000.0)
                : String.format(Locale.US, "%.2fGB", kilobytes / 1000000.0);
    }

    /** The drawable of that name, or 0 when the app has none. */
    public static int getDrawableId(String name) {
        return App.getContext().getResources().getIdentifier(name, "drawable", App.getContext().getPackageName());
    }

    public static String getStringById(int id) {
        return App.getContext().getString(id);
    }
}
