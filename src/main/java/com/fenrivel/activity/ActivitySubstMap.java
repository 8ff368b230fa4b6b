/*
 * Shows SubstMapEntity records as Baidu map markers and keeps them in step with the visible
 * region. On creation it reads the last saved coordinates and then either geocodes a default city
 * name or fetches an initial list around those coordinates. After that, each finished pan or zoom
 * reaches onMapStatusChangeFinish, which trims mSubstMapEntityList to the new bounds and may start
 * a LoadSubstAsyncTask; that task appends the server results and redraws every marker through
 * addSubstMapOverlay. Tapping a marker swaps its icon in changeMarker and loads detail through
 * LoadSubstInfoAsyncTask, which fills the popup; tapping empty map restores the icon and hides the
 * popup. Location fixes and compass angles share the current latitude, longitude, accuracy and
 * direction fields that feed the my-location layer.
 */
package com.fenrivel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.entity.MapRectEntity;
import com.fenrivel.entity.SubstMapEntity;
import com.fenrivel.entity.SubstMapSubstEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.map.MyOrientationListener;
import com.fenrivel.map.OpenBaiduMap;
import com.fenrivel.util.PreferencesUtils;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

import java.util.ArrayList;
import java.util.List;

public class ActivitySubstMap extends KEBaseActivity implements View.OnClickListener, BaiduMap.OnMapStatusChangeListener {

    /**
     * Also sent as the "LastPage" extra when the details screen is opened.
     */
    public static String TAG = ActivitySubstMap.class.getSimpleName();

    /**
     * Set in initView from the bound author when logged in, otherwise -1. Sent as a string as the
     * first two arguments of every list query.
     */
    private int mUserId;
    private int mUserType;

    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private Button LocationBtn;

    /**
     * Built in initMyLocation and registered with mLocationClient. onDestroy unregisters it before
     * stopping the client.
     */
    public MyLocationListener mMyLocationListener;
    private SDKReceiver mReceiver;
    private LocationClient mLocationClient;//直接声明为全局变量

    /**
     * Stays true until the first valid fix recentres the map in MyLocationListener. It is volatile
     * because the location SDK delivers fixes through a callback.
     */
    private volatile boolean mIsFristLocation = true;
    /**
     * Seeded from preferences in initView, then overwritten by each valid fix. These values are
     * the origin for queries and navigation, and they position the location arrow on orientation
     * updates.
     */
    private double mCurrentLantitude;
    private double mCurrentLongitude;
    /**
     * Radius of the last fix. The orientation callback reuses it so the accuracy circle survives
     * direction-only updates.
     */
    private float mCurrentAccracy;
    private MyOrientationListener myOrientationListener;
    /**
     * Compass angle truncated to whole degrees, for example 123.9 becomes 123. It is applied to
     * every location data object built in this class.
     */
    private int mXDirection;
    private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
    /**
     * Stays null until the first valid fix. locationBtnFunc checks it to choose between an alert
     * and recentring the map.
     */
    private BDLocation mBDLocation = null;

    /**
     * The marker, owner flag and running flag are recorded by changeMarker. The next tap on a
     * different marker uses them to give the old marker back its unselected icon. onMapClick sets
     * the marker field to null.
     */
    private Marker mMarkerPrevious = null;//上一次点击变色的Marker
    private boolean mPreviousMarkerOwnerFlag = false;
    private boolean mPreviousMarkerStatusFlag = false;
    private RelativeLayout mMarkerInfo;//实现Maker的信息显示
    /**
     * Detail of the last tapped site, parsed in LoadSubstInfoAsyncTask. The details button reads
     * its pubflag and substid.
     */
    private SubstMapSubstEntity mSubstMapSubstEntity;

    /**
     * Both task references are kept so a newer request can cancel one that is still running. The
     * running task's onCancelled then clears its running flag, and onPostExecute checks that flag.
     */
    private LoadSubstAsyncTask mLoadSubstAsyncTask = null;
    private LoadSubstInfoAsyncTask mLoadSubstInfoAsyncTask = null;
    /**
     * Bounds, zoom and rotation as of the previous status change. onMapStatusChangeFinish compares
     * them with the new status to decide whether to trim, query or do nothing.
     */
    private MapRectEntity mLastRectEntity;
    private float mLastZoom = 0;
    private float mCurrentZoom = 0;
    private float mLastRotation = 0;

    /**
     * End point for the driving route. popupInfo sets it from the selected site.
     */
    private double mDestinationLatitude;
    private double mDestinationLongitude;

    /**
     * Cache of every entity currently drawn. addSubstMapOverlay always redraws from this list.
     * removeUnnecessaryPoints shrinks it and addNewPoints grows it.
     */
    private List<SubstMapEntity> mSubstMapEntityList = null;

    /**
     * 自定义控件类, 缓存在弹出信息布局中, 避免重复findViewById
     */
    private class ViewHolder {
        /**
         * Filled once per popup layout in popupInfo and stored as that layout's tag, so later
         * popups reuse the same TextView references.
         */
        TextView substNameTextView;
        TextView substDistanceTextView;
        TextView substCapacityTextView;
        TextView substAddrTextView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up views, and initView must finish before
        // onStart uses the location client and orientation listener it creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subst_map);

        initView();
    }

    @Override
    protected void onStart() {
        // The layer is turned on again here because onStop turns it off. The isStarted check
        // avoids a second start when the client is already running.
        mBaiduMap.setMyLocationEnabled(true);

        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }

        myOrientationListener.start();

        super.onStart();
    }

    @Override
    protected void onResume() {
        // MapView needs its own resume and pause calls to follow the activity.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onStop() {
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // Location and sensor updates stop while the screen is hidden, and onStart restarts them.
        mLocationClient.stop();
        myOrientationListener.stop();

        // Only the rectangle load is cancelled here. A cancelled AsyncTask calls onCancelled
        // instead of onPostExecute, so no markers are added after the activity stops.
        if ((mLoadSubstAsyncTask != null)
                && (mLoadSubstAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
            mLoadSubstAsyncTask.cancel(true);
        }

        super.onStop();
    }




    @Override
    protected void onDestroy() {
        // The listener is removed before stopping so no further fixes reach it.
        mLocationClient.unRegisterLocationListener(mMyLocationListener); // 退出时销毁定位
        mLocationClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);

        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
        // After this, MyLocationListener treats a late fix as a failure because it checks mMapView
        // for null.
        mMapView = null;
        mIsFristLocation = true;

        // Pairs with the registerReceiver call in initView; each registration is undone once.
        this.unregisterReceiver(mReceiver);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    private void initView() {
        // The list must exist before any task can call addNewPoints.
        mSubstMapEntityList = new ArrayList<SubstMapEntity>();

        // An empty rectangle, used as the "previous" bounds for the first status change.
        mLastRectEntity = new MapRectEntity();
        //初始化地图实例
        mMapView = (MapView) findViewById(R.id.subst_map_bmap_view);
        LocationBtn = (Button) findViewById(R.id.subst_map_location_btn);
        LocationBtn.setOnClickListener(this);

        RelativeLayout substMapBackRelativeLayout = (RelativeLayout) findViewById(R.id.subst_map_back);
        substMapBackRelativeLayout.setOnClickListener(this);
        RelativeLayout substMapSearchRelativeLayout = (RelativeLayout) findViewById(R.id.subst_map_search);
        substMapSearchRelativeLayout.setOnClickListener(this);


        mIsFristLocation = true;

        // Zoom 13 falls in the band above 12, so the first markers use the full-size icons.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13);//缩放比例
        mBaiduMap = mMapView.getMap();

        mBaiduMap.setMapStatus(msu);
        mBaiduMap.setOnMapStatusChangeListener(this);

        //定位初始化
        initMyLocation();

        // Both helpers must run before onStart, which starts mLocationClient and
        // myOrientationListener.
        initOritationListener();

        // These register the marker click and map click handlers that drive the selection and
        // popup flow.
        initMarkerOverlay();
        initMapClickEvent();

        // These action strings are the SDK broadcasts that SDKReceiver turns into toasts.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        mReceiver = new SDKReceiver();
        ActivitySubstMap.this.registerReceiver(mReceiver, iFilter);

        // Guests are sent as id -1 and type -1 in every query.
        if (FenriVelApp.getIsLogin()) {
            mUserId = FenriVelApp.getAuthor().getBindUserId();
            mUserType = FenriVelApp.getAuthor().getBindUserType();
        } else {
            mUserId = -1;
            mUserType = -1;
        }

        //获取上次保存的定位信息
        mCurrentLongitude = Double.parseDouble(PreferencesUtils.getString(this,"Lontitude", "0"));
        mCurrentLantitude = Double.parseDouble(PreferencesUtils.getString(this,"Lantitude", "0"));

        //初始化前显示的地图是正常情况下的缩放比例
        mCurrentZoom = mBaiduMap.getMapStatus().zoom;
        mLastZoom = mBaiduMap.getMapStatus().zoom;
        mLastRotation = mBaiduMap.getMapStatus().rotate;
        //如果没有定位或失败，则响应“北京市”，否则根据定位结果获取位置
        if ((mCurrentLongitude == 0) || (mCurrentLantitude == 0)
                || (mCurrentLongitude == Double.MIN_VALUE) || (mCurrentLantitude == Double.MIN_VALUE)) {
            //默认位置
            geoSearch("北京市");
        } else {
            // With a usable saved position, a list around that point is fetched at once.
            loadInitSubst();
        }
    }

    private void loadInitSubst() {
        // With no network the method returns quietly, and no markers appear until a later status
        // change.
        if (!FenriVelCommon.netWorkStatusCheck(ActivitySubstMap.this)) {
            return;
        }
        // The task is not kept in a field, so onStop cannot cancel it. Its arguments are user id,
        // user type, longitude and latitude, in that order.
        InitLoadSubstAsyncTask loadSubstAsyncTask = new InitLoadSubstAsyncTask();
        loadSubstAsyncTask.execute(Integer.toString(mUserId), Integer.toString(mUserType),
                Double.toString(mCurrentLongitude), Double.toString(mCurrentLantitude));
    }

    private void initMarkerOverlay() {
        //在鼠标点击Marker的时候，显示相应的信息
        mMarkerInfo = (RelativeLayout) findViewById(R.id.subst_map_overlay_info);
        // The click handler reads back the entity that addSubstMapOverlay stored in each marker's
        // extra bundle under the class simple name. It highlights the marker, then loads the site
        // detail from the current position.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                SubstMapEntity substMapEntity = (SubstMapEntity) marker.getExtraInfo().get(SubstMapEntity.class.getSimpleName());
                changeMarker(marker, substMapEntity.ownerFlag,substMapEntity.status, substMapEntity.state);//修改Marker的颜色
                // Cancelling the older detail request clears its running flag, so only the latest
                // tap opens the popup.
                if ((mLoadSubstInfoAsyncTask != null) && (mLoadSubstInfoAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
                    mLoadSubstInfoAsyncTask.cancel(true);
                }
                mLoadSubstInfoAsyncTask = new LoadSubstInfoAsyncTask();
                mLoadSubstInfoAsyncTask.execute(Integer.toString(substMapEntity.substid), Double.toString(mCurrentLongitude)
                        , Double.toString(mCurrentLantitude));

                // Returning true consumes the click, so the map does not also handle it.
                return true;
            }
        });

        //导航跳转到百度导航
        RelativeLayout toGoogleMapRelativeLayout = (RelativeLayout) findViewById(R.id.subst_map_autonavi);
        // Starts driving directions from the current position to the destination set by the last
        // popupInfo. The two empty strings are passed as the trailing name arguments.
        toGoogleMapRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenBaiduMap openBaiduMap = new OpenBaiduMap();
                openBaiduMap.startRoutePlanDriving(mCurrentLantitude, mCurrentLongitude, mDestinationLatitude, mDestinationLongitude, "",
                        "", getBaseContext());//弹出系统导航
            }
        });

        //跳转到subst的详细信息界面
        RelativeLayout toSubstDetails = (RelativeLayout) findViewById(R.id.subst_map_overlay_info_detail);
        // Sites with pubflag 0 only show an alert. Any other value opens ActivitySubstDetails with
        // the site id and this class's TAG.
        toSubstDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mSubstMapSubstEntity.pubflag==0){
                    FenriVelCommon.showAlert(ActivitySubstMap.this, getResources().getString(R.string.sublist_no_pub));
                }else{
                    Intent toSubstDetails = new Intent();
                    toSubstDetails.setClass(ActivitySubstMap.this, ActivitySubstDetails.class);
                    toSubstDetails.putExtra("substId", mSubstMapSubstEntity.substid);
                    toSubstDetails.putExtra("LastPage", ActivitySubstMap.TAG);
                    ActivitySubstMap.this.startActivity(toSubstDetails);
                }
            }
        });
    }

    /**
     * Icons come from three zoom bands: above 12 full size, above 10 up to 12 small, and 10 or
     * below point. For example, zoom 11.5 picks the _small icons. In the point band the owner flag
     * is ignored.
     */
    private void changeMarker(Marker marker, boolean ownerFlag, byte status, byte state) {
        //在电站处于建设状态时，不对点击颜色进行变色
        if (state == 0) {
            return;
        }

        //判断电站状态
        boolean substRunFlag;
        // Only status 1 counts as running. Every other status value is treated as shut down when
        // this marker is later restored.
        substRunFlag = (status == 1) ? true : false;

        //第一次点击Marker，或者点击同一个Marker时
        if ((mMarkerPrevious == marker ) || (mMarkerPrevious == null)) {
            if (mCurrentZoom > 12)
            {
                if (ownerFlag) {
                    marker.setIcon(BitmapDescriptorFactory
                            .fromResource(R.drawable.marker_my_subst_selected));
                } else {
                    marker.setIcon(BitmapDescriptorFactory
                            .fromResource(R.drawable.marker_subst_selected));
                }
            } else if ((mCurrentZoom <= 12) && (mCurrentZoom > 10)) {
                if (ownerFlag) {
                    marker.setIcon(BitmapDescriptorFactory
                            .fromResource(R.drawable.marker_my_subst_selected_small));
                } else {
                    marker.setIcon(BitmapDescriptorFactory
                            .fromResource(R.drawable.marker_subst_selected_small));
                }
            } else if (mCurrentZoom <= 10) {
                marker.setIcon(BitmapDescriptorFactory
                        .fromResource(R.drawable.marker_subst_selected_point));
            }
        } else {
            // Selecting a different marker also resets the previous one to its running or shutdown
            // icon, using the flags stored on its own selection and the current zoom band.
            if (mCurrentZoom > 12)
            {
                if (ownerFlag) {
                    marker.setIcon(BitmapDescriptorFactory
                            .fromResource(R.drawable.marker_my_subst_selected));
                } else {
                    marker.setIcon(BitmapDescriptorFactory
                            .fromResource(R.drawable.marker_subst_selected));
                }

                if (mPreviousMarkerOwnerFlag) {
                    if (mPreviousMarkerStatusFlag) {
                        mMarkerPrevious.setIcon(BitmapDescriptorFactory
                                .fromResource(R.drawable.marker_my_subst_running));
                    } else {
                        mMarkerPrevious.setIcon(BitmapDescriptorFactory
                                .fromResource(R.drawable.marker_my_subst_shutdown));
                    }
                } else {
                    if (mPreviousMarkerStatusFlag) {
                        mMarkerPrevious.setIcon(BitmapDescriptorFactory
                                .fromResource(R.drawable.marker_subst_running));
                    } else {
                        mMarkerPrevious.setIcon(BitmapDescriptorFactory
                                .fromResource(R.drawable.marker_subst_shutdown));
                    }
                }
            } else if (mCurrentZoom <= 12 && mCurrentZoom > 10) {
                if (ownerFlag) {
                    marker.setIcon(BitmapDescriptorFactory
                            .fromResource(R.drawable.marker_my_subst_selected_small));
                } else {
                    marker.setIcon(BitmapDescriptorFactory
                            .fromResource(R.drawable.marker_subst_selected_small));
                }

                if (mPreviousMarkerOwnerFlag) {
                    if (mPreviousMarkerStatusFlag) {
                        mMarkerPrevious.setIcon(BitmapDescriptorFactory
                                .fromResource(R.drawable.marker_my_subst_running_small));
                    } else {
                        mMarkerPrevious.setIcon(BitmapDescriptorFactory
                                .fromResource(R.drawable.marker_my_subst_shutdown_small));
                    }
                } else {
                    if (mPreviousMarkerStatusFlag) {
                        mMarkerPrevious.setIcon(BitmapDescriptorFactory
                                .fromResource(R.drawable.marker_subst_running_small));
                    } else {
                        mMarkerPrevious.setIcon(BitmapDescriptorFactory
                                .fromResource(R.drawable.marker_subst_shutdown_small));
                    }
                }
            } else if (mCurrentZoom <= 10){
                marker.setIcon(BitmapDescriptorFactory
                        .fromResource(R.drawable.marker_subst_selected_point));
                if (mPreviousMarkerStatusFlag) {
                    mMarkerPrevious.setIcon(BitmapDescriptorFactory
                            .fromResource(R.drawable.marker_subst_running_point));
                } else {
                    mMarkerPrevious.setIcon(BitmapDescriptorFactory
                            .fromResource(R.drawable.marker_subst_shutdown_point));
                }
            }
        }

        // Recorded last so the next call compares against this marker.
        mPreviousMarkerOwnerFlag = ownerFlag;
        mPreviousMarkerStatusFlag = substRunFlag;
        mMarkerPrevious = marker;
    }

    /**
     * Fills the detail popup and records the route destination. The caller makes the layout
     * visible first.
     */
    protected void popupInfo(RelativeLayout popupInfoLayout, SubstMapSubstEntity substMapSubstEntity) {

        // The holder is built only on the first call and kept as the layout's tag, so later calls
        // skip the view lookups.
        if (popupInfoLayout.getTag() == null) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.substNameTextView = (TextView) popupInfoLayout.findViewById(R.id.subst_map_subst_name);
            viewHolder.substDistanceTextView = (TextView) popupInfoLayout.findViewById(R.id.subst_map_subst_distance);
            viewHolder.substCapacityTextView = (TextView) popupInfoLayout.findViewById(R.id.subst_map_subst_capacity);
            viewHolder.substAddrTextView = (TextView) popupInfoLayout.findViewById(R.id.subst_map_subst_addr);
            popupInfoLayout.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) popupInfoLayout.getTag();
        //更新InfoWindow内容
        holder.substNameTextView.setText(substMapSubstEntity.substname);
        // Distance is handled as kilometres. Under 1.0 it is shown in metres, so 0.35 becomes
        // getDF0Dot(350.0) plus the metre unit. From 1.0 up, it goes through getDF1Dot with the
        // kilometre unit.
        if (substMapSubstEntity.distance < 1.0) {
            holder.substDistanceTextView.setText(FenriVelCommon.getDF0Dot(substMapSubstEntity.distance * 1000.0) + getString(R.string.m_unit));
        } else {
            holder.substDistanceTextView.setText(FenriVelCommon.getDF1Dot(substMapSubstEntity.distance) + getString(R.string.km_unit));
        }
        holder.substCapacityTextView.setText(Integer.toString(substMapSubstEntity.capacity) + "kW");
        holder.substAddrTextView.setText(substMapSubstEntity.site);

        // The field named dimension is used as latitude here, in the same way addSubstMapOverlay
        // builds LatLng(dimension, longitude).
        mDestinationLatitude = substMapSubstEntity.dimension;
        mDestinationLongitude = substMapSubstEntity.longitude;
    }

    private void initMapClickEvent() {
        // Tapping empty map hides the popup and gives the previously selected marker its
        // unselected icon, chosen from its own state and status and the current zoom band. A
        // status other than 0 or 1 leaves the icon as it is.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                mMarkerInfo.setVisibility(View.GONE);

                if (mMarkerPrevious != null) {
                    SubstMapEntity substMapEntity = (SubstMapEntity) mMarkerPrevious.getExtraInfo().get(SubstMapEntity.class.getSimpleName());
                    if (mCurrentZoom > 12) {
                        //点击其他区域时，恢复前一次点击的Marker的图标
                        if (substMapEntity.state == 0) {
                            mMarkerPrevious.setIcon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.marker_subst_building));
                        } else if (substMapEntity.state == 1) {
                            if (substMapEntity.ownerFlag) {
                                if (substMapEntity.status == 1) {
                                    mMarkerPrevious.setIcon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.marker_my_subst_running));
                                } else if (substMapEntity.status == 0) {
                                    mMarkerPrevious.setIcon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.marker_my_subst_shutdown));
                                }
                            } else {
                                if (substMapEntity.status == 1) {
                                    mMarkerPrevious.setIcon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.marker_subst_running));
                                } else if (substMapEntity.status == 0) {
                                    mMarkerPrevious.setIcon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.marker_subst_shutdown));
                                }
                            }
                        }
                    } else if ((mCurrentZoom <= 12) && (mCurrentZoom > 10)) {
                        //点击其他区域时，恢复前一次点击的Marker的图标
                        if (substMapEntity.state == 0) {
                            mMarkerPrevious.setIcon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.marker_subst_building_small));
                        } else if (substMapEntity.state == 1) {
                            if (substMapEntity.ownerFlag) {
                                if (substMapEntity.status == 1) {
                                    mMarkerPrevious.setIcon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.marker_my_subst_running_small));
                                } else if (substMapEntity.status == 0) {
                                    mMarkerPrevious.setIcon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.marker_my_subst_shutdown_small));
                                }
                            } else {
                                if (substMapEntity.status == 1) {
                                    mMarkerPrevious.setIcon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.marker_subst_running_small));
                                } else if (substMapEntity.status == 0) {
                                    mMarkerPrevious.setIcon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.marker_subst_shutdown_small));
                                }
                            }
                        }
                    } else if (mCurrentZoom <= 10) {
                        //点击其他区域时，恢复前一次点击的Marker的图标
                        if (substMapEntity.state == 0) {
                            mMarkerPrevious.setIcon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.marker_subst_building_small));
                        } else if (substMapEntity.state == 1) {
                            if (substMapEntity.status == 1) {
                                mMarkerPrevious.setIcon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.marker_subst_running_point));
                            } else if (substMapEntity.status == 0) {
                                mMarkerPrevious.setIcon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.marker_subst_shutdown_point));
                            }
                        }
                    }
                    // Clearing the reference makes the next marker tap count as a first selection
                    // in changeMarker.
                    mMarkerPrevious = null;
                }
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {
            }
        });
    }

    /**
     * Every overlay is removed and the whole list is redrawn. Icons follow the same three zoom
     * bands and state and status rules as changeMarker, again ignoring the owner flag at 10 or
     * below.
     */
    public void addSubstMapOverlay(List<SubstMapEntity> substMapEntityList) {
        // Clearing also removes the markers that mMarkerPrevious may point to.
        mBaiduMap.clear();
        BitmapDescriptor bitmap = null;
        MarkerOptions options = null;
        Marker marker = null;

        if (mCurrentZoom > 12) {
            for (SubstMapEntity substMapEntity : substMapEntityList) {

                LatLng latLng = new LatLng(substMapEntity.dimension, substMapEntity.longitude);

                bitmap = null;
                if (substMapEntity.state == 0) {
                    bitmap = BitmapDescriptorFactory.fromResource(R.drawable.marker_subst_building);
                } else if (substMapEntity.state == 1) {
                    if (substMapEntity.ownerFlag) {
                        if (substMapEntity.status == 1) {
                            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.marker_my_subst_running);
                        } else {
                            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.marker_my_subst_shutdown);
                        }
                    } else if (substMapEntity.status == 1)
                    {
                        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.marker_subst_running);
                    } else {
                        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.marker_subst_shutdown);
                    }
                }

                //构建MarkerOption，用于在地图上添加Marker,并且传递添加对象数据
                options = new MarkerOptions().position(latLng).icon(bitmap).zIndex(5);

                // The entity is stored under the class simple name, which is the key the marker
                // click and map click handlers read back.
                marker = (Marker) mBaiduMap.addOverlay(options);
                Bundle bundle = new Bundle();
                bundle.putSerializable(SubstMapEntity.class.getSimpleName(), substMapEntity);
                marker.setExtraInfo(bundle);
            }
        } else if ((mCurrentZoom <= 12) && (mCurrentZoom > 10)) {
            for (SubstMapEntity substMapEntity : substMapEntityList) {

                LatLng latLng = new LatLng(substMapEntity.dimension, substMapEntity.longitude);

                bitmap = null;
                if (substMapEntity.state == 0) {
                    bitmap = BitmapDescriptorFactory.fromResource(R.drawable.marker_subst_building_small);
                } else if (substMapEntity.state == 1) {
                    if (substMapEntity.ownerFlag) {
                        if (substMapEntity.status == 1) {
                            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.marker_my_subst_running_small);
                        } else {
                            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.marker_my_subst_shutdown_small);
                        }
                    } else if (substMapEntity.status == 1)
                    {
                        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.marker_subst_running_small);
                    } else {
                        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.marker_subst_shutdown_small);
                    }
                }

                //构建MarkerOption，用于在地图上添加Marker,并且传递添加对象数据
                options = new MarkerOptions().position(latLng).icon(bitmap).zIndex(5);

                marker = (Marker) mBaiduMap.addOverlay(options);
                Bundle bundle = new Bundle();
                bundle.putSerializable(SubstMapEntity.class.getSimpleName(), substMapEntity);
                marker.setExtraInfo(bundle);
            }
        } else if (mCurrentZoom <= 10) {
            for (SubstMapEntity substMapEntity : substMapEntityList) {

                LatLng latLng = new LatLng(substMapEntity.dimension, substMapEntity.longitude);

                bitmap = null;
                if (substMapEntity.state == 0) {
                    bitmap = BitmapDescriptorFactory.fromResource(R.drawable.marker_subst_building_point);
                } else if (substMapEntity.state == 1) {
                    if (substMapEntity.status == 1) {
                        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.marker_subst_running_point);
                    } else {
                        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.marker_subst_shutdown_point);
                    }
                }

                //构建MarkerOption，用于在地图上添加Marker,并且传递添加对象数据
                options = new MarkerOptions().position(latLng).icon(bitmap).zIndex(5);

                marker = (Marker) mBaiduMap.addOverlay(options);
                Bundle bundle = new Bundle();
                bundle.putSerializable(SubstMapEntity.class.getSimpleName(), substMapEntity);
                marker.setExtraInfo(bundle);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The search screen is started with request code 2, which onActivityResult matches.
        switch (v.getId()) {
            case R.id.subst_map_back:
                finish();
                break;
            case R.id.subst_map_search:
                Intent intent = new Intent();
                intent.setClass(this, ActivitySubstMapSearch.class);
                startActivityForResult(intent, 2);
                break;
            case R.id.subst_map_location_btn:
            {
                locationBtnFunc();
            }
        }
    }

    /**
     * Recentres on the last fix when there is one. It also pushes that fix into the location layer
     * with the current compass direction, and stores its radius for later orientation updates.
     */
    private void locationBtnFunc() {
        //开启定位层，并设置定位模式
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                mCurrentMode, true, null));
        //显示定位
        //判断有没有定位到位置信息
        if (mBDLocation == null) {
            FenriVelCommon.showAlert(ActivitySubstMap.this, getResources().getString(R.string.subst_map_no_gps));
        } else {
            //构造定位数据
            MyLocationData data = new MyLocationData.Builder()
                    .accuracy(mBDLocation.getRadius())
                    .direction(mXDirection)
                    .latitude(mBDLocation.getLatitude())
                    .longitude(mBDLocation.getLongitude())
                    .build();
            mCurrentAccracy = mBDLocation.getRadius();
            //设置定位数据
            mBaiduMap.setMyLocationData(data);
            //设置定位图层配置
            mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                    mCurrentMode, true, null));
            MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(new LatLng(mBDLocation.getLatitude(), mBDLocation.getLongitude()));
            mBaiduMap.animateMapStatus(msu);
        }
    }

    private void initMyLocation() {
        //隐私合规检查
        LocationClient.setAgreePrivacy(true);
        try {
            mLocationClient = new LocationClient(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is registered here, but fixes arrive only once onStart starts the client.
        mMyLocationListener = new MyLocationListener();
        //注册监听
        mLocationClient.registerLocationListener(mMyLocationListener);

        LocationClientOption option = new LocationClientOption();

        // The option requests address data and GPS, sets priority 1, and asks for bd09ll
        // coordinates so they match the coordinates used by the map markers.
        option.setIsNeedAddress(true);

        option.setOpenGps(true);

        option.setLocationNotify(true);//可选，设置是否当GPS有效时
        // 按照1S/1次频率输出GPS结果

        option.setIgnoreKillProcess(false);//可选，默认false,定位SDK内部是一个service，并放到了独立进程。
        // 设置是否在stop的时候杀死这个进程,默认不杀死

        option.setPriority(1);
        //设置定位优先级

        option.setCoorType("bd09ll"); //可选，设置返回经纬度坐标类型，默认gcj02
        //gcj02：国测局坐标；bd09ll：百度经纬度坐标；bd09：百度墨卡托坐标；海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标

        option.setScanSpan(5000); //可选，设置发起定位请求的间隔，int类型，单位ms；如果设置为0，则代表单次定位。

        option.setAddrType("all");//可选，设置地址信息类型

        // The options are applied before any start call.
        mLocationClient.setLocOption(option);

    }

    private void initOritationListener() {
        //方向传感器
        myOrientationListener = new MyOrientationListener(getApplicationContext());
        myOrientationListener
                .setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
                    @Override
                    public void onOrientationChanged(float angle) {
                        mXDirection = (int) angle;

                        //构造定位数据
                        MyLocationData data = new MyLocationData.Builder()
                                .accuracy(mCurrentAccracy)
                                .direction(mXDirection)
                                .latitude(mCurrentLantitude)
                                .longitude(mCurrentLongitude)
                                .build();
                        //设置定位数据
                        mBaiduMap.setMyLocationData(data);
                        //设置定位图层配置
                        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                                mCurrentMode, true, null));
                    }
                });
    }

    /*
    * 根据ActivitySubstMapSearch回传的位置信息，将地图进行跳转
    * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return with request code 2 is handled. A non-empty search string is
        // geocoded, the popup is hidden, and an empty string is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    String searchResult = (String) data.getExtras().get("substMapSearchResult");
                    if (!TextUtils.isEmpty(searchResult)) {
                        geoSearch(searchResult);
                        mMarkerInfo.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * The same text is passed as both the city and the address. A new GeoCoder is created on each
     * call and destroyed inside its callback after either outcome. On success the camera moves and
     * no list query starts here.
     */
    private void geoSearch(String search) {
        //Geo搜索
        GeoCodeOption geoCodeOption = new GeoCodeOption();

        geoCodeOption.city(search);
        geoCodeOption.address(search);

        final GeoCoder geoCoder = GeoCoder.newInstance();
        //设置地址或经纬度反编译后的监听
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                // A null result or any error code shows a toast. Otherwise the map animates to the
                // geocoded point.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    //详情检索失败
                    Toast.makeText(ActivitySubstMap.this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
                            .show();
                } else {
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(result.getLocation().latitude, result.getLocation().longitude));
                    mBaiduMap.animateMapStatus(mapStatusUpdate);
                }
                geoCoder.destroy();
            }
        });
        geoCoder.geocode(geoCodeOption);
    }

    /**
     * The start and in-progress callbacks do nothing. Only onMapStatusChangeFinish reacts to
     * status changes.
     */
    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
    }

      /*
    * 根据地图上的信息，地图元素作添加与删除
    * */
    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // Builds the new bounds: left and bottom from the south-west corner, right and top from
        // the north-east corner, then normalize.
        MapRectEntity newRectEntity = new MapRectEntity();

        if (newRectEntity == mLastRectEntity) return;

        mCurrentZoom = mapStatus.zoom;
        newRectEntity.setLeft(mapStatus.bound.southwest.longitude);
        newRectEntity.setTop(mapStatus.bound.northeast.latitude);
        newRectEntity.setRight(mapStatus.bound.northeast.longitude);
        newRectEntity.setBottom(mapStatus.bound.southwest.latitude);
        newRectEntity.normalize();

        // Zooming in, for example from 13 to 14, only shrinks the visible area. The cache is
        // trimmed to the new bounds and redrawn without a query.
        if (mCurrentZoom > mLastZoom) {
            removeUnnecessaryPoints(newRectEntity);
            addSubstMapOverlay(mSubstMapEntityList);
        } else if ((mCurrentZoom == mLastZoom) && (mapStatus.rotate == mLastRotation)) {
            MapRectEntity necessaryRectEntity = new MapRectEntity();
            if (mLastRectEntity.isIntersectRect(newRectEntity)) {
                necessaryRectEntity = mLastRectEntity.intersectRect(newRectEntity);
                removeUnnecessaryPoints(newRectEntity);
            }

            // A running rectangle load is cancelled first, so its onCancelled clears its running
            // flag and only the newest response adds points.
            if ((mLoadSubstAsyncTask != null)
                    && (mLoadSubstAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
                mLoadSubstAsyncTask.cancel(true);
            }
            mLoadSubstAsyncTask = new LoadSubstAsyncTask();
            // The query takes ten strings: user id, user type, then the new bounds and the second
            // rectangle, each as left, top, right, bottom.
            mLoadSubstAsyncTask.execute(Integer.toString(mUserId),
                    Integer.toString(mUserType),
                    Double.toString(newRectEntity.getLeft()),
                    Double.toString(newRectEntity.getTop()),
                    Double.toString(newRectEntity.getRight()),
                    Double.toString(newRectEntity.getBottom()),
                    Double.toString(necessaryRectEntity.getLeft()),
                    Double.toString(necessaryRectEntity.getTop()),
                    Double.toString(necessaryRectEntity.getRight()),
                    Double.toString(necessaryRectEntity.getBottom()));
        } else if ((mCurrentZoom < mLastZoom) && (newRectEntity.isContainRect(mLastRectEntity))) {
            if ((mLoadSubstAsyncTask != null)
                    && (mLoadSubstAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
                mLoadSubstAsyncTask.cancel(true);
            }

            mLoadSubstAsyncTask = new LoadSubstAsyncTask();
            mLoadSubstAsyncTask.execute(Integer.toString(mUserId),
                    Integer.toString(mUserType),
                    Double.toString(newRectEntity.getLeft()),
                    Double.toString(newRectEntity.getTop()),
                    Double.toString(newRectEntity.getRight()),
                    Double.toString(newRectEntity.getBottom()),
                    Double.toString(mLastRectEntity.getLeft()),
                    Double.toString(mLastRectEntity.getTop()),
                    Double.toString(mLastRectEntity.getRight()),
                    Double.toString(mLastRectEntity.getBottom()));
        }

        // These are updated whichever branch ran, so the next change compares against this view.
        mLastRotation = mapStatus.rotate;
        mLastZoom = mCurrentZoom;
        mLastRectEntity = newRectEntity;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /*
    * 结合地图可视化区域和mSubstMapEntityList中的点数据，将不必要的点删除，减少地图负载
    * */
    private void removeUnnecessaryPoints(MapRectEntity mapRectEntity) {
        // The loop runs backwards so each removal by index leaves the lower indices still to be
        // visited in place. For example, with three items, removing index 2 does not shift index 0
        // or 1. Points are tested as longitude then dimension.
        for (int i = mSubstMapEntityList.size() - 1; i >= 0; i--) {
            if (!mapRectEntity.isPointInRect(mSubstMapEntityList.get(i).longitude, mSubstMapEntityList.get(i).dimension)) {
                mSubstMapEntityList.remove(i);
            }
        }
    }

    /*
    * 结合LoadSubstAsyncTask将服务器返回的电站信息通过该接口添加到mSubstMapEntityList中
    * */
    private void addNewPoints(List<SubstMapEntity> newSubstEntityList) {
        // Results are appended with no duplicate check, so an entity returned by two queries is
        // kept and drawn twice.
        int newSubstEntityListSize = newSubstEntityList.size();
        for (int i = 0; i < newSubstEntityListSize; i++) {
            mSubstMapEntityList.add(newSubstEntityList.get(i));
        }
    }

    /*
    * 实现定位SDK定位回调监听器
    * 从接口 BDLocationListener
    * 实现实现类 MyLocationListener
    * */
    public class MyLocationListener implements BDLocationListener {
        /**
         * A null fix, a fix after onDestroy, or a Double.MIN_VALUE coordinate shows a failure
         * toast. A valid fix is stored, pushed to the location layer with the current direction,
         * and copied into the shared latitude, longitude and accuracy fields.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //mapView销毁后不在处理新接收的位置
            if (location == null || mMapView == null
                    || location.getLatitude() == Double.MIN_VALUE
                    || location.getLongitude() == Double.MIN_VALUE) {
                FenriVelCommon.showToast(ActivitySubstMap.this, "当前定位失败!", Toast.LENGTH_SHORT);
            } else {
                ActivitySubstMap.this.mBDLocation = location;

                MyLocationData data = new MyLocationData.Builder()//
                        .accuracy(location.getRadius())
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(mXDirection).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();

                //获取定位精度
                mCurrentAccracy = location.getRadius();

                //设置定位数据
                mBaiduMap.setMyLocationData(data);
                //当前位置的经纬度
                mCurrentLantitude = location.getLatitude();
                mCurrentLongitude = location.getLongitude();

                //设置定位图层配置
                mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));

                //第一次定位时移动到当前的位置
                if (mIsFristLocation) {
                    mIsFristLocation = false;
                    MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
                    mBaiduMap.animateMapStatus(msu);
                }
            }
        }
    }

    /*
    * 构建百度地图SDK密钥验证广播接收器接收者
    * */
    public class SDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches the two action strings registered in initView. Any other action is ignored.
            String s = intent.getAction();
            if (s.equals("permission check error")) {
                FenriVelCommon.showToast(context, "key 验证出错! 请在联系开发者告知 AndroidManifest.xml 文件中检查 百度 key 设置", Toast.LENGTH_SHORT);
            } else if (s.equals("network error")) {
                FenriVelCommon.showToast(context, "网络出错!", Toast.LENGTH_SHORT);
            }
        }
    }

    class LoadSubstAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Set to false in onCancelled. onPostExecute checks it before adding points, so a
         * cancelled load adds no points.
         */
        private volatile boolean running = true;

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            String jsonResult;
            try {

                // Any exception is turned into the string "null", which onPostExecute handles as a
                // response with no data.
                jsonResult = HttpClientHelper.querySubstSitesByRect(strings[0], strings[1],
                        strings[2], strings[3], strings[4], strings[5], strings[6],
                        strings[7], strings[8], strings[9]);
            } catch (Exception e) {
                e.printStackTrace();
                jsonResult = "null";
            }
            return jsonResult;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // A response of "null" or an empty string changes nothing on the map.
            if (s.equals("null") || s.equals("")) {

            } else if (s == null || TextUtils.isEmpty(s) || s.equals("null")) {

            } else {
                try {
                    // A non-empty array is appended and everything is redrawn. An empty array
                    // still redraws the trimmed cache, which is how a pan with no new sites
                    // removes the off-screen markers.
                    List<SubstMapEntity> substGoogleMapEntityList = JSON.parseArray(s, SubstMapEntity.class);

                    if ((substGoogleMapEntityList != null) && (substGoogleMapEntityList.size() > 0)) {
                        if (running == true) {
                            addNewPoints(substGoogleMapEntityList);
                            addSubstMapOverlay(mSubstMapEntityList);
                        }
                    } else {
                        addSubstMapOverlay(mSubstMapEntityList);
                    }

                } catch (Exception e) {
                    // A parse failure is only printed, and the map keeps its current markers.
                    System.out.println(e.getMessage());
                }
            }
        }
    }

    /**
     * The first list load around the saved position. It is never cancelled, so it has no running
     * flag.
     */
    class InitLoadSubstAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            String jsonResult;
            try {
                // Takes four arguments: user id, user type, longitude and latitude.
                jsonResult = HttpClientHelper.querySubstList(strings[0], strings[1],
                        strings[2], strings[3]);
            } catch (Exception e) {
                e.printStackTrace();
                jsonResult = "null";
            }
            return jsonResult;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s.equals("null") || s.equals("")) {

            } else if (s == null || TextUtils.isEmpty(s) || s.equals("null")) {

            } else {
                try {
                    List<SubstMapEntity> substGoogleMapEntityList;
                    substGoogleMapEntityList = JSON.parseArray(s, SubstMapEntity.class);
                    // An empty array leaves the map without markers until a later status change
                    // loads some.
                    if ((substGoogleMapEntityList != null) && (substGoogleMapEntityList.size() > 0)) {
                        addNewPoints(substGoogleMapEntityList);
                        addSubstMapOverlay(mSubstMapEntityList);
                    }

                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
            }
        }
    }

    class LoadSubstInfoAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Cleared in onCancelled when a newer marker tap replaces this request, so the popup shows
         * only the latest site.
         */
        private volatile boolean running = true;

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            String jsonResult;
            try {
                // Takes the site id and the current longitude and latitude. The distance shown in
                // popupInfo comes from this response.
                jsonResult = HttpClientHelper.querySubstByID(strings[0], strings[1], strings[2]);
            } catch (Exception e) {
                e.printStackTrace();
                jsonResult = "null";
            }
            return jsonResult;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // A "null" or empty response, including one produced by an exception, shows an alert
            // instead of the popup.
            if (s.equals("null") || s.equals("")) {
                FenriVelCommon.showAlert(ActivitySubstMap.this, "未获取到电站信息");
            } else if (s == null || TextUtils.isEmpty(s) || s.equals("null")) {

            } else {
                try {
                    // The parsed detail opens the popup only if the task was not cancelled.
                    // popupInfo then fills the text views and sets the route destination.
                    mSubstMapSubstEntity = JSON.parseObject(s, SubstMapSubstEntity.class);

                    if ((mSubstMapSubstEntity != null) && (running == true)) {
                        mMarkerInfo.setVisibility(View.VISIBLE);
                        popupInfo(mMarkerInfo, mSubstMapSubstEntity);
                    }
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
            }
        }
    }
}
