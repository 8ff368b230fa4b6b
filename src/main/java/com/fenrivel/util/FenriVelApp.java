/*
 * Holds process-wide app state in static fields and persists part of it through PreferencesUtils.
 * onCreate runs first. It stores the instance as the shared context, points PreferencesUtils at
 * the "FenriVel.Golbal" file, and loads the last viewed subst record and the login record into
 * memory. It then starts the Baidu map SDK and location tracking only when the stored protocol
 * flag is true. Most helpers that take no Context read or write preferences through mContext, so
 * they depend on onCreate having run. Some settings are cached lazily in nullable Boolean fields,
 * which are filled on first read and changed only after a successful commit.
 */
package com.fenrivel.util;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.mapapi.SDKInitializer;
import com.fenrivel.entity.AuthorEntity;
import com.fenrivel.entity.SubstEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.map.FenriVelLocation;
import com.fenrivel.task.AsyncTaskInitDataBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FenriVelApp extends Application {
    /**
     * -1 means no current subst; both getLastViewSubstInfo (when the key is missing) and
     * clearLastViewSubstInfo produce this value.
     */
    private static int mCurSubstId = -1;
    private static String mCurSubstName = "";
    private static float mCurSubstCapacity;
    /**
     * Set in onCreate and used by every helper that takes no Context; it is null until the
     * Application has been created.
     */
    private static FenriVelApp mContext;

    /**
     * clearAuthorData replaces this object outright, so callers that kept an earlier reference
     * from getAuthor still hold the old entity.
     */
    private static AuthorEntity mAuthorData;

    /**
     * Null means the preference has not been read yet; isAnimation fills it on its first call.
     */
    private static Boolean mAnimationFlag;
    /**
     * Declared volatile so a write from one thread is visible to reads on another without locking;
     * it is never persisted.
     */
    private static volatile boolean mAnimationLive = false;
    private static Boolean mMessagePullFlag;
    // log in_out
    private static Boolean mIsLogin = false;
    private static String mNickName = "";
    private static String mScore = "";
    private static String mSignIn = "";
    private static Bitmap headBitMap = null;
    private static String mheadUrl = "";
    //location
    private static Double mCurSubstLng = 0.0, mCurSubstLat = 0.0;
    private static String mCurSubstProvince = "", mCurSubstCity = "", mCurSubstDistrict = "";
    public static boolean cityWeatherInited = false;
    private static FenriVelLocation solarLocation = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come before the preference calls below, because getProtocolFlag and the location
        // setup use the static mContext rather than this.
        mContext = this;
        // Must run before any read or write. Otherwise PreferencesUtils uses its default file name
        // and mode 0, and the stored values would not be found.
        PreferencesUtils.init("FenriVel.Golbal",MODE_MULTI_PROCESS);
        HttpClientHelper.init();
        // Called for its side effect of loading the last viewed subst into the static fields; the
        // returned entity is discarded.
        getLastViewSubstInfo(mContext);
        mAuthorData = new AuthorEntity();
        readAuthorData(mContext, mAuthorData);

        // The flag defaults to false, so on a fresh install neither the map SDK nor location
        // starts here.
        if(getProtocolFlag())
        {
            initBDMap();
            initmYunWeiLocation(1000*60*5);
        }

        new AsyncTaskInitDataBase().initDataBase(this);
    }

    public static void initApplication(Context context){
    }

    public static Context getAppContext(){
        return mContext;
    }

    //初始化百度地图SDK
    public static void initBDMap()
    {
        // 在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
        SDKInitializer.setAgreePrivacy(mContext, true);
        SDKInitializer.initialize(mContext);
    }

    public static void setAnimationLive(boolean live)
    {
        mAnimationLive = live;
    }

    public static boolean isAnimationLive()
    {
        return mAnimationLive;
    }

    public static boolean isAnimation(Context context)
    {
        if (mAnimationFlag == null){
            // Missing key counts as enabled.
            mAnimationFlag = PreferencesUtils.getBoolean(context, "CheckBox_Weather_Anim", true);
        }
        return mAnimationFlag;
    }

    public static void setAnimation(Context context, boolean animation){
        // The cache changes only when commit reports success, so a failed write leaves memory
        // matching what is stored.
        if (PreferencesUtils.putBoolean(context, "CheckBox_Weather_Anim", animation)) {
            mAnimationFlag = animation;
        }
    }

    public static int getCurSubstId() {
        return mCurSubstId;
    }

    public static void setCurSubstId(int mCurSubstId) {
        FenriVelApp.mCurSubstId = mCurSubstId;
    }

    public static String getCurSubstName() {
        return mCurSubstName;
    }

    public static void setCurSubstName(String mCurSubstName) {
        FenriVelApp.mCurSubstName = mCurSubstName;
    }

    public static float getCurSubstCapacity() {
        return mCurSubstCapacity;
    }

    public static void setCurSubstCapcity(float mCurSubstCapacity) {
        FenriVelApp.mCurSubstCapacity = mCurSubstCapacity;
    }

    public static AuthorEntity getAuthor() {
        return mAuthorData;
    }

    public static int getProfessionalUserType() {
        // Example: userType 20 is not 10, 30 or 99, so the bind user type is returned; userType 30
        // returns 30 itself.
        return isProfessionalUser()? mAuthorData.getUserType() : mAuthorData.getBindUserType();
    }

    public static String getProfessionalUserName() {
        return isProfessionalUser()? mAuthorData.getUserName() : mAuthorData.getBindUserName();
    }

    public static int getProfessionalUserID() {
        return isProfessionalUser()? mAuthorData.getUserId() : mAuthorData.getBindUserId();
    }

    public static boolean isProfessionalUser() {
        // Only these three types count. The -1 that readAuthorData uses when nothing is stored is
        // not among them, so a cleared record falls back to the bind fields.
        return (mAuthorData.getUserType() == 10)
                || (mAuthorData.getUserType() == 30)
                || (mAuthorData.getUserType() == 99);
    }

    public static void readAuthorData(Context context, AuthorEntity author) {
        // A null context or author leaves the entity untouched; missing keys yield -1, an empty
        // string or false.
        if (context != null && author != null)
        {
            author.userType     = PreferencesUtils.getInt(context, "userType", -1);
            author.userId       = PreferencesUtils.getInt(context, "userId", -1);
            author.userName     = PreferencesUtils.getString(context, "userName", "");
            author.userMd5Pwd   = PreferencesUtils.getString(context, "userMd5Pwd", "");
            author.bindFlag     = PreferencesUtils.getBoolean(context, "bindFlag", false);
            author.bindUserType = PreferencesUtils.getInt(context, "bindUserType", -1);
            author.bindUserId   = PreferencesUtils.getInt(context, "bindUserId", -1);
            author.bindUserName = PreferencesUtils.getString(context, "bindUserName", "");
            author.isLocked = PreferencesUtils.getBoolean(context, "isLocked", false);
        }
    }

    public static void writeAuthorData(Context context, AuthorEntity author) {
        // Each put commits on its own, so a failure partway through leaves some keys updated and
        // others not.
        if (context != null && author != null) {
            PreferencesUtils.putInt(context, "userType", author.userType);
            PreferencesUtils.putInt(context, "userId", author.userId);
            PreferencesUtils.putString(context, "userName", author.userName);
            PreferencesUtils.putString(context, "userMd5Pwd", author.userMd5Pwd);
            PreferencesUtils.putBoolean(context, "bindFlag", author.bindFlag);
            PreferencesUtils.putInt(context, "bindUserType", author.bindUserType);
            PreferencesUtils.putInt(context, "bindUserId", author.bindUserId);
            PreferencesUtils.putString(context, "bindUserName", author.bindUserName);
            PreferencesUtils.putBoolean(context, "isLocked", author.isLocked);
        }
    }

    public static void clearAuthorData() {
        // The in-memory entity is reset even when mContext is null and nothing gets written.
        mAuthorData = new AuthorEntity();
        if (mContext == null) {
            return;
        }
        // Writes the same values readAuthorData falls back to, so a later read gives what it would
        // give if no keys existed.
        PreferencesUtils.putInt(mContext, "userType", -1);
        PreferencesUtils.putInt(mContext, "userId", -1);
        PreferencesUtils.putString(mContext, "userName", "");
        PreferencesUtils.putString(mContext, "userMd5Pwd", "");
        PreferencesUtils.putBoolean(mContext, "bindFlag", false);
        PreferencesUtils.putInt(mContext, "bindUserType", -1);
        PreferencesUtils.putInt(mContext, "bindUserId", -1);
        PreferencesUtils.putString(mContext, "bindUserName", "");
        PreferencesUtils.putBoolean(mContext, "isLocked", false);
    }

    /**
     * capacity, longitude and dimension are unboxed, so a null in any of them throws
     * NullPointerException. Only preferences change here; the static current-subst fields keep
     * their values until getLastViewSubstInfo runs.
     */
    public static void setLastViewSubstInfo(Context context, int substId, String name, Float capacity, Double longitude, Double dimension) {
        if (context == null) {
            context = mContext;
        }
        PreferencesUtils.putInt(context, "LastViewSubstInfo_SubstId", substId);
        PreferencesUtils.putString(context, "LastViewSubstInfo_SubstName", name);
        PreferencesUtils.putFloat(context, "LastViewSubstInfo_Capcity", capacity);
        // Doubles are stored as strings because SharedPreferences has no double type;
        // Double.toString output parses back to the same value with Double.parseDouble.
        PreferencesUtils.putString(context, "LastViewSubstInfo_Longitude", Double.toString(longitude));
        PreferencesUtils.putString(context, "LastViewSubstInfo_Latitude", Double.toString(dimension));
    }

    public static SubstEntity getLastViewSubstInfo(Context context){
        SubstEntity substInfo = new SubstEntity();
        substInfo.substId = PreferencesUtils.getInt(context, "LastViewSubstInfo_SubstId", -1);
        substInfo.substName = PreferencesUtils.getString(context, "LastViewSubstInfo_SubstName", "");
        substInfo.capacity = PreferencesUtils.getFloat(context, "LastViewSubstInfo_Capcity", 0);
        // The default coordinates apply only when the key is absent. After clearLastViewSubstInfo,
        // the stored "0.0" is read instead, giving 0.0 and 0.0.
        substInfo.longitude = Double.parseDouble(PreferencesUtils.getString(context, "LastViewSubstInfo_Longitude", "114.474457"));
        substInfo.dimension = Double.parseDouble(PreferencesUtils.getString(context, "LastViewSubstInfo_Latitude", "37.954581"));

        // Reading also overwrites the in-memory current subst, so this getter is how stored values
        // become the current selection.
        mCurSubstId = substInfo.substId;
        mCurSubstName = substInfo.substName;
        mCurSubstCapacity = substInfo.capacity;
        mCurSubstLng = substInfo.longitude;
        mCurSubstLat = substInfo.dimension;
        return substInfo;
    }

    public static void clearLastViewSubstInfo() {
        mCurSubstId = -1;
        mCurSubstName = "";
        mCurSubstCapacity = 0;
        mCurSubstLat = 0.0;
        mCurSubstLng = 0.0;
        mCurSubstProvince = "";
        mCurSubstCity = "";
        mCurSubstDistrict = "";
        if (mContext == null) {
            return;
        }
        PreferencesUtils.putInt(mContext, "LastViewSubstInfo_SubstId", -1);
        PreferencesUtils.putString(mContext, "LastViewSubstInfo_SubstName", "");
        PreferencesUtils.putFloat(mContext, "LastViewSubstInfo_Capcity", 0);
        PreferencesUtils.putString(mContext, "LastViewSubstInfo_Longitude", "0.0");
        PreferencesUtils.putString(mContext, "LastViewSubstInfo_Latitude", "0.0");
    }

    public static Date getCommendDate(Context context, int enterpriseId) {
        // The key is per enterprise: enterpriseId 7 gives "CommendDate@7". A missing key yields
        // 1970-01-01 at local midnight.
        String strDate = PreferencesUtils.getString(context, "CommendDate" + "@" + Integer.toString(enterpriseId), "1970-01-01");
        // A new formatter is created on each call, so no SimpleDateFormat instance is shared
        // between threads.
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
        // If parsing fails, this current time is returned instead of a stored date.
        Date dat = new Date();
        try {
            dat = dataFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dat;
    }

    public static void setCommendDate(Context context, int enterpriseId, Date dat) {
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Only year, month and day are kept; the time of day in dat is dropped, so getCommendDate
        // returns local midnight of that day.
        String strDate = dataFormat.format(dat);
        PreferencesUtils.putString(context, "CommendDate" + "@" + Integer.toString(enterpriseId), strDate);
    }

    public static boolean isMessagePull() {
        if (mMessagePullFlag == null){
            // Same lazy caching as isAnimation, but through mContext, so it needs onCreate to have
            // run.
            mMessagePullFlag = PreferencesUtils.getBoolean(mContext, "CheckBox_Message_Pull", true);
        }
        return mMessagePullFlag;
    }

    public static void setMessagePull(boolean pull) {
        if (PreferencesUtils.putBoolean(mContext, "CheckBox_Message_Pull", pull)) {
            mMessagePullFlag = pull;
        }
    }

    public static boolean getProtocolFlag() {
        return PreferencesUtils.getBoolean(mContext, "protocolFlag", false);
    }

    public static void setProtocolFlag(boolean flag){
        PreferencesUtils.putBoolean(mContext, "protocolFlag", flag);
    }

    public static boolean getFirstUse() {
        // Reads true until something stores false.
        return PreferencesUtils.getBoolean(mContext, "isFirstUse", true);
    }

    public static void setFirstUse(boolean flag){
        PreferencesUtils.putBoolean(mContext, "isFirstUse", flag);
    }

    public static boolean getSavePassword() {
        return PreferencesUtils.getBoolean(mContext, "SAVE_PASSWORD", true);
    }

    public static void setSavePassword(boolean flag){
        PreferencesUtils.putBoolean(mContext, "SAVE_PASSWORD", flag);
    }

    public static Double getmCurSubstLng() {
        return mCurSubstLng;
    }

    public static void setmCurSubstLng(Double mCurSubstLng) {
        FenriVelApp.mCurSubstLng = mCurSubstLng;
    }

    public static Double getmCurSubstLat() {
        return mCurSubstLat;
    }

    public static void setmCurSubstLat(Double mCurSubstLat) {
        FenriVelApp.mCurSubstLat = mCurSubstLat;
    }

    public static String getmCurSubstCity() {
        return mCurSubstCity;
    }

    public static void setmCurSubstCity(String mCurSubstCity) {
        FenriVelApp.mCurSubstCity = mCurSubstCity;
    }

    public static String getmCurSubstProvince() {
        return mCurSubstProvince;
    }

    public static void setmCurSubstProvince(String mCurSubstProvince) {
        FenriVelApp.mCurSubstProvince = mCurSubstProvince;
    }

    public static String getmCurSubstDistrict() {
        return mCurSubstDistrict;
    }

    public static void setmCurSubstDistrict(String mCurSubstDistrict) {
        FenriVelApp.mCurSubstDistrict = mCurSubstDistrict;
    }

    public static Bitmap getHeadBitMap() {
        return headBitMap;
    }

    public static void setHeadBitMap(Bitmap headBitMap) {
        FenriVelApp.headBitMap = headBitMap;
    }

    public static String getMheadUrl() {
        return mheadUrl;
    }

    public static void setMheadUrl(String mheadUrl) {
        FenriVelApp.mheadUrl = mheadUrl;
    }

    public static Boolean getIsLogin() {
        return mIsLogin;
    }

    public static void setIsLogin(Boolean mIsLogin) {
        FenriVelApp.mIsLogin = mIsLogin;
    }

    public static String getScore() {
        return mScore;
    }

    public static void setScore(String mScore) {
        FenriVelApp.mScore = mScore;
    }

    public static String getSignIn() {
        return mSignIn;
    }

    public static void setSignIn(String mSignIn) {
        FenriVelApp.mSignIn = mSignIn;
    }

    public static String getNickName() {
        return mNickName;
    }

    public static void setNickName(String mNickName) {
        FenriVelApp.mNickName = mNickName;
    }

    public static FenriVelLocation getSolarLocation()
    {
        return solarLocation;
    }
    /**
     * Each call creates a new FenriVelLocation and drops the reference to the previous one.
     * onCreate passes five minutes in milliseconds.
     */
    public static void initmYunWeiLocation(int time)
    {
        solarLocation = new FenriVelLocation();
        // Uses the static mContext, so this must not run before onCreate has set it.
        solarLocation.initLocation(mContext,time);
    }
    public static void onLocationDestory()
    {
        // solarLocation stays null until initmYunWeiLocation runs, which onCreate skips when the
        // protocol flag is false; these lifecycle calls then do nothing.
        if (solarLocation == null) return;
        solarLocation.onDestroy();
    }
    public static void onLocationStart()
    {
        if (solarLocation == null) return;
        solarLocation.onStart();
    }
    public static void onLocationStop()
    {
        if (solarLocation == null) return;
        solarLocation.onStop();
    }

    public static int getIgnoreUpdateVersion()
    {
        // Returns 0 when no value has been stored.
        return PreferencesUtils.getInt(mContext,"IgnoreUpdateVersion",0);
    }

    public static void setIgnoreUpdateVersion(int value)
    {
        PreferencesUtils.putInt(mContext,"IgnoreUpdateVersion",value);
    }
}
