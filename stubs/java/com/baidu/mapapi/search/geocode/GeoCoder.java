/*
 * Stand-in for the Baidu search SDK (com.baidu.mapapi.search.geocode.GeoCoder). There is no
 * geocoding server: answers come from a small table of places (the project's shared place list).
 * A forward request matches the address, else the city, against the place names: an exact name
 * first, else the first name where one starts with the other ("石家庄" finds "石家庄市").
 * An unknown place gives a result whose error is RESULT_NOT_FOUND. Results are posted to the
 * listener on the main Looper. The app makes no reverse request.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

    private static final String[] PLACE_NAMES = {
            "北京市", "东城区", "海淀区", "朝阳区",
            "河北省", "石家庄市", "鹿泉区", "长安区", "正定县", "保定市", "竞秀区", "涿州市",
            "山东省", "济南市", "历下区", "章丘区", "青岛市", "市南区", "黄岛区",
            "江苏省", "南京市", "玄武区", "江宁区", "苏州市", "姑苏区", "昆山市",
    };

    private static final double[][] PLACE_LAT_LNGS = {
            {39.9042, 116.4074}, {39.9288, 116.4160}, {39.9561, 116.3103}, {39.9215, 116.4431},
            {38.0428, 114.5149}, {38.0428, 114.5149}, {38.0866, 114.3134}, {38.0367, 114.5393},
            {38.1464, 114.5707}, {38.8738, 115.4646}, {38.8776, 115.4587}, {39.4854, 115.9742},
            {36.6512, 117.1201}, {36.6512, 117.1201}, {36.6664, 117.0768}, {36.6813, 117.5261},
            {36.0671, 120.3826}, {36.0706, 120.4125}, {35.9608, 120.1983},
            {32.0603, 118.7969}, {32.0603, 118.7969}, {32.0486, 118.7977}, {31.9530, 118.8398},
            {31.2990, 120.5853}, {31.3118, 120.6173}, {31.3856, 120.9807},
    };

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener mListener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        int index = findPlace(option.mAddress);
        if (index < 0) {
            index = findPlace(option.mCity);
        }
        final GeoCodeResult result = new GeoCodeResult();
        if (index < 0) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.setAddress(PLACE_NAMES[index]);
            result.setLocation(new LatLng(PLACE_LAT_LNGS[index][0], PLACE_LAT_LNGS[index][1]));
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /** Releases the coder: no later result reaches the listener. */
    public void destroy() {
        mListener = null;
    }

    /** Index of the place with this name, or -1; an empty name matches nothing. */
    private static int findPlace(String name) {
        if (name == null || name.length() == 0) {
            return -1;
        }
        for (int i = 0; i < PLACE_NAMES.length; i++) {
            if (PLACE_NAMES[i].equals(name)) {
                return i;
            }
        }
        for (int i = 0; i < PLACE_NAMES.length; i++) {
            if (PLACE_NAMES[i].startsWith(name) || name.startsWith(PLACE_NAMES[i])) {
                return i;
            }
        }
        return -1;
    }
}
