/*
 * Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption): the settings of
 * a LocationClient. The stand-in uses the scan span and whether an address is wanted; the rest
 * are only kept.
 */
package com.baidu.location;

public class LocationClientOption {
    boolean mIsNeedAddress;
    boolean mOpenGps;
    boolean mLocationNotify;
    boolean mIgnoreKillProcess;
    int mPriority;
    String mCoorType;
    int mScanSpan;
    String mAddrType;

    public LocationClientOption() {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    public void setLocationNotify(boolean locationNotify) {
        mLocationNotify = locationNotify;
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
        mIgnoreKillProcess = ignoreKillProcess;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void setAddrType(String addrType) {
        mAddrType = addrType;
    }

    public int getScanSpan() {
        return mScanSpan;
    }
}
