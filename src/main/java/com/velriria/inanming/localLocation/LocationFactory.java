/*
 * Wraps the system LocationManager in one shared instance that reports device positions to one
 * caller-supplied OnLocationResultListener. initSetting must run before startLocation, isOpenGPS
 * or removeListener, because those use the manager and context it stores. startLocation checks
 * runtime permission and sends any cached fix to onLocationResult. It then registers the shared
 * locationListener, which forwards each later fix to OnLocationChange, and removeListener
 * unregisters that same object.
 */
package com.velriria.inanming.localLocation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

/**
 * 描述：GPS定位
 */
public class LocationFactory {

    /**
     * Kept by a static instance, so it outlives the caller; startLocation casts it to Activity to
     * request permission, so there it must be an Activity or the cast throws.
     */
    private Context context;
    private LocationManager locationManager = null;
    private static LocationFactory instance;
    /**
     * Request code passed to requestPermissions, so the host Activity's permission result can be
     * matched to this request.
     */
    public static final int LOCATION_CODE = 333;
    private List<String> providers = null;
    /**
     * Starts as GPS_PROVIDER and isOpenGPS only ever assigns GPS_PROVIDER again, so with fine
     * permission startLocation always reads and registers GPS.
     */
    private String locationProvider = LocationManager.GPS_PROVIDER;
    private OnLocationResultListener mOnLocationListener;

    private LocationFactory() {

    }

    /**
     * 单例
     *
     * @return
     */
    public static LocationFactory getInstance() {
        // Double-checked locking: the outer test skips the lock once built; the inner test stops
        // two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (LocationFactory.class) {
                if (instance == null) {
                    instance = new LocationFactory();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param mContext 上下文参数
     * @return
     */
    public LocationFactory initSetting(Context mContext) {
        // Every caller shares one instance, so a second call replaces the context, manager and
        // provider list from the first.
        this.context = mContext;
        // 获取定位服务
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 获取当前可用的定位服务
        providers = locationManager.getProviders(true);
        // Returning the instance lets calls chain, e.g.
        // getInstance().initSetting(ctx).startLocation(l).
        return instance;
    }

    /**
     * 获取定位提供者
     *
     * @return 返回定位提供者
     */
    public List<String> getProviders() {
        return providers;
    }

    /**
     * 是否开启GPS定位
     *
     * @return
     */
    public boolean isOpenGPS() {
        boolean isOpen;
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            isOpen = false;
        } else {
            isOpen = true;
            locationProvider = LocationManager.GPS_PROVIDER;
        }
        return isOpen;
    }

    /**
     * 启动定位
     */
    public LocationFactory startLocation(OnLocationResultListener mOnLocationListener) {
        // Stored before the permission check, so the previous listener is replaced even when this
        // call returns null.
        this.mOnLocationListener = mOnLocationListener;
        /****************************************安卓版本大于6.0后，需要询问定位权限*****************************************************/
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, "定位权限尚未开启，请打开定位权限...", Toast.LENGTH_SHORT).show();
            /*请求定位权限*/
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_CODE);
            // Returns null here, so a chained call on the result throws NullPointerException; the
            // caller must call again after the user grants permission.
            return null;
        }
        /***********************************************************************************************************************/
        boolean hasFine = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        //先尝试获取位置
        Location location = locationManager.getLastKnownLocation(hasFine ? locationProvider : LocationManager.NETWORK_PROVIDER);
        // No cached fix: network updates are asked for at 1000 ms and 1 m, and the first one
        // arrives through OnLocationChange.
        if (location == null) {
            //尝试使用网络定位
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, locationListener);
        } else {
            //有地址
            if (this.mOnLocationListener != null) {
                this.mOnLocationListener.onLocationResult(location);
            }
        }
        // Updates are registered at a minimum of 3000 ms and 1 m between fixes.
        if (!hasFine) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 1, locationListener);
        } else if (isOpenGPS()) {
            locationManager.requestLocationUpdates(locationProvider, 3000, 1, locationListener);
        } else {
            // GPS is disabled here, so the network provider is registered as well and still
            // supplies fixes.
            locationManager.requestLocationUpdates(locationProvider, 3000, 1, locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 1, locationListener);
        }
        return instance;
    }

    /**
     * One listener object serves every registration, which is why a single removeUpdates in
     * removeListener cancels them all.
     */
    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (LocationFactory.this.mOnLocationListener != null) {
                // The field is read on each delivery, so a later startLocation with a new listener
                // redirects updates already registered.
                LocationFactory.this.mOnLocationListener.OnLocationChange(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d("TAG", "onStatusChanged: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    public interface OnLocationResultListener {
        void onLocationResult(Location location);

        void OnLocationChange(Location location);
    }

    /**
     * 移除监听
     */

    public void removeListener() {
        // Needs initSetting first, otherwise locationManager is null.
        locationManager.removeUpdates(locationListener);
    }
}
