// Stands in for the Baidu location SDK's LocationClient (a device service), fed by the device's GPS provider.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the Baidu location SDK's LocationClient (a device service): fixes come from the
 * device's GPS provider (last known location, then updates every scanSpan ms), coordinates are
 * given in the option's coorType ("gcj02" is shifted from the GPS's WGS84, others are left as
 * they are), and city/street come from the device Geocoder when it has an address, else from the
 * fix's extras "city"/"street" (Robolectric's Geocoder answers only on the instance a test set up).
 */
public final class LocationClient {
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final LocationListener gps = this::deliver;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A scanSpan under 1000 keeps updating here, while the Baidu SDK then locates only once.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0f, gps, Looper.getMainLooper());
        final Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (started) deliver(last);
            });
        }
    }

    public void stop() {
        started = false;
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(gps);
    }

    private void deliver(Location fix) {
        BDLocation location = new BDLocation();
        // Every fix is typed as a GPS fix here; the Baidu SDK also reports network and offline
        // types.
        location.locType = BDLocation.TypeGpsLocation;
        location.radius = fix.getAccuracy();
        location.latitude = fix.getLatitude();
        location.longitude = fix.getLongitude();
        if ("gcj02".equalsIgnoreCase(option.coorType)) {
            double[] shifted = wgs84ToGcj02(fix.getLatitude(), fix.getLongitude());
            location.latitude = shifted[0];
            location.longitude = shifted[1];
        }
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    location.city = found.get(0).getLocality();
                    location.street = found.get(0).getThoroughfare();
                }
            } catch (IOException noAddress) {
                // the fix goes out without an address, as the SDK does when it has none
            }
            if (location.street == null && fix.getExtras() != null) {
                location.city = fix.getExtras().getString("city");
                location.street = fix.getExtras().getString("street");
            }
        }
        for (BDAbstractLocationListener listener : listeners) listener.onReceiveLocation(location);
    }

    /** The public WGS84 to GCJ-02 shift (Krasovsky ellipsoid); points outside China are not shifted. */
    static double[] wgs84ToGcj02(double lat, double lon) {
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) return new double[]{lat, lon};
        final double a = 6378245.0, ee = 0.00669342162296594323, pi = Math.PI;
        double x = lon - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * pi;
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
        return new double[]{lat + dLat, lon + dLon};
    }
}
