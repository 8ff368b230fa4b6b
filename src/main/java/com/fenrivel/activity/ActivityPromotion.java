/*
 * Lists promotions in a pull-to-refresh list, five per page, and opens a promotion's detail screen
 * when a row is tapped. Three AsyncTask loaders share the paging state: loadingInitActivities
 * fetches page 1 and replaces the adapter content, onDownPullRefresh fetches a batch keyed by
 * pullRefreshId and puts it on top, and onLoadingMore fetches the next page keyed by initLoadId
 * and appends it. Each reply is a JSON array that fastjson parses into PromotionListEntity
 * objects. loadMoreFlag decides whether load-more runs and whether the no-more footer shows. Row
 * images go through ImageLoader and are released by recycle in onDestroy.
 */
package com.fenrivel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.base.KEBaseLinkedListAdapter;
import com.fenrivel.entity.PromotionListEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.imageloader.ImageLoader;
import com.fenrivel.pulltorefreshlistview.OnRefreshListener;
import com.fenrivel.pulltorefreshlistview.RefreshListView;
import com.fenrivel.util.BitmapRecycleUtil;
import com.fenrivel.util.FenriVelCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityPromotion extends KEBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener {
    public static String TAG = ActivityPromotion.class.getSimpleName();

    private MyListAdapter mListAdapter;
    private RefreshListView mListView;
    private LinearLayout mLoadingLayout;

    /**
     * Shared by every row of MyListAdapter; getView queues each row's image URL on it.
     */
    private ImageLoader mImgLoader;//图片加载器

    //保存当前页面中View的集合
    Map<View, int[]> recycleViews;

    //每页显示条数
    public int pageSize = 5;
    //当前第几页
    public int pageNo = 1;
    //倒序在页面数据库中有效数据中最后一条数据ID
    public long initLoadId = -1;
    //倒序PullRefresh的最后一条ID
    public long pullRefreshId = -1;
    //是否继续加载更多的标志
    private boolean loadMoreFlag = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        initView();
    }

    /**
     * 回收图片缓存
     */
    @Override
    public void recycle() {
        // Exceptions from recycling are printed and swallowed, so onDestroy still reaches
        // super.onDestroy.
        try {
            BitmapRecycleUtil.recycle(recycleViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void initView() {
        //返回按钮
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.activity_promotion_back);
        backLayout.setOnClickListener(this);

        //等待数据加载控件
        mLoadingLayout = (LinearLayout) findViewById(R.id.activity_promotion_loading);

        //初始化列表
        mListAdapter = new MyListAdapter(this);
        // RefreshListView reports pull-down and load-more through this activity's
        // OnRefreshListener methods, and row taps through onItemClick.
        mListView = (RefreshListView) findViewById(R.id.activity_promotion_listview);
        mListView.setAdapter(mListAdapter);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);

        mImgLoader = new ImageLoader();
        mImgLoader.setContext(this);

        //加载数据
        loadingInitActivities();

        // Pairs the list view with the id of the image view inside its rows; recycle hands this
        // map to BitmapRecycleUtil.
        recycleViews = new HashMap<View, int[]>();
        recycleViews.put(mListView, new int[]{R.id.listitem_promotion_img});

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_promotion_back:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * 加载最新的5条ActivityPromotion
     */
    public void loadingInitActivities() {

        // Requests page pageNo, which is 1 at this point, with pageSize rows; it is called once,
        // from initView. With no network nothing is requested and the loading panel is never
        // shown.
        if (!FenriVelCommon.netWorkStatusCheck(this)) {
            //网络未响应
            return;
        }

        // onPreExecute shows the loading panel and onPostExecute hides it on every outcome,
        // success or not.
        new AsyncTask<String, Void, String>() {
            protected void onPreExecute() {
                super.onPreExecute();
                loadingProc(true);
            }

            @Override
            protected String doInBackground(String... args) {
                String result = "";
                try {
                    result = HttpClientHelper.loadingPromotion(args[0], args[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "null";
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Activity activity = ActivityPromotion.this;
                if (!result.equals("null") && !result.equals("")
                        && result != null && !TextUtils.isEmpty(result) && !result.equals("null")
                        && activity != null) {
                    try {
                        List<PromotionListEntity> list = JSON.parseArray(result, PromotionListEntity.class);

                        // An empty or missing list leaves the adapter, both ids and loadMoreFlag
                        // unchanged. With pageSize 5, a first page of 5 rows keeps loadMoreFlag
                        // true; a page of 3 sets it false and the no-more footer is shown below.
                        if (list != null && list.size() > 0) {
                            //判断是否可以继续上拉Loading更多
                            if (list.size() < pageSize) {
                                //不可以加载更多
                                loadMoreFlag = false;
                            } else {
                                loadMoreFlag = true;
                            }

                            //更新控件
                            freshListView((ArrayList<PromotionListEntity>) list);
                            //保存最新的一条数据的ID，用于上拉加载更多和下拉刷新
                            initLoadId = list.get(0).promotionid;
                            // The first row's promotionid seeds both anchors: initLoadId then
                            // stays fixed for all later load-more calls, while pullRefreshId moves
                            // with each refresh. If no row ever loads, both stay -1, and that -1
                            // is what the other requests send.
                            pullRefreshId = initLoadId;
                        }
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }
                // Runs on every outcome, so the list replaces the loading panel even after a
                // failure.
                loadingProc(false);

                //最后一页显示到底了风格的提示语
                if (!loadMoreFlag) {
                    mListView.showNoMoreView();
                } else {
                    mListView.hideNoMoreView();
                }
            }
        }.execute(Integer.toString(pageSize), Integer.toString(pageNo));
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onDownPullRefresh() {
        // Every exit path hides the header view, including the no-network return, the empty-reply
        // return and a parse error, so the pull-down indicator never stays visible. The request
        // sends pullRefreshId, which is -1 until a first load succeeds.
        if (!FenriVelCommon.netWorkStatusCheck(this)) {
            //网络未响应
            mListView.hideHeaderView();
            return;
        }

        new AsyncTask<String, Void, String>() {
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... args) {
                String result = "";
                try {
                    result = HttpClientHelper.loadingPullRefreshActivities(args[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "null";
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Activity activity = ActivityPromotion.this;
                if (result.equals("null") || result.equals("")) {
                    mListView.hideHeaderView();
                    return;
                }
                if (result != null && !TextUtils.isEmpty(result) && !result.equals("null")) {
                    if (activity == null) {
                        mListView.hideHeaderView();
                        return;
                    }
                    try {
                        List<PromotionListEntity> list = JSON.parseArray(result, PromotionListEntity.class);

                        // Only a non-empty batch moves pullRefreshId to its first element, the row
                        // now at the top. pageNo, initLoadId and loadMoreFlag are not touched by a
                        // refresh, so load-more keeps paging from the first snapshot.
                        if (list != null && list.size() > 0) {

                            // The batch keeps its response order, newest first, at the top.
                            addFirstListView((ArrayList<PromotionListEntity>) list);
                            pullRefreshId = list.get(0).promotionid;
                        }

                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }
                mListView.hideHeaderView();
            }
        }.execute(Long.toString(pullRefreshId));
    }


    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadingMore() {
        // Stops early when the network is down or loadMoreFlag is false, hiding the footer in both
        // cases because no request will end the loading state.
        if (!FenriVelCommon.netWorkStatusCheck(this)) {
            //网络未响应
            mListView.hideFooterView();
            return;
        }

        if (!loadMoreFlag) {
            mListView.hideFooterView();
            return;
        }

        // Sends initLoadId, pageSize and pageNo + 1; pageNo itself grows only once that page
        // arrives with rows, so after a parse error the same page number is asked for again.
        new AsyncTask<String, Void, String>() {

            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... args) {
                String result = "";
                try {
                    result = HttpClientHelper.loadingMoreActivities(args[0], args[1], args[2]);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "null";
                }
                return result;

            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Activity activity = ActivityPromotion.this;
                // A failed request, the "null" marker or an empty reply, also sets loadMoreFlag
                // false; apart from a later full page here, only loadingInitActivities sets it
                // true again, and onLoadingMore returns early while it is false.
                if (result.equals("null") || result.equals("")) {
                    loadMoreFlag = false;
                } else
                if (result != null && !TextUtils.isEmpty(result) && !result.equals("null")) {

                    if (activity == null) {
                        mListView.hideFooterView();
                        return;
                    }
                    try {
                        List<PromotionListEntity> list = JSON.parseArray(result, PromotionListEntity.class);
                        // Trace with pageSize 5 and pageNo 1: a reply of 5 rows appends them,
                        // keeps loadMoreFlag true and makes pageNo 2, so the next call asks for
                        // page 3. A reply of 2 rows appends them, sets the flag false, and the
                        // no-more view is shown below. An empty array sets the flag false without
                        // changing pageNo.
                        if (list != null && list.size() > 0) {
                            //判断是否可以继续上拉Loading更多
                            if (list.size() < pageSize) {
                                //不可以加载更多
                                loadMoreFlag = false;
                            } else {
                                loadMoreFlag = true;
                            }
                            addLastListView((ArrayList<PromotionListEntity>) list);
                            //页号加1
                            pageNo = pageNo + 1;
                        } else {
                            //没有更多数据
                            loadMoreFlag = false;
                        }
                    } catch (Exception e) {
                        // A parse error leaves pageNo and loadMoreFlag as they were.
                        System.out.println(e.getMessage());
                    }

                }

                //最后一页显示到底了风格的提示语
                if (!loadMoreFlag) {
                    mListView.showNoMoreView();
                } else {
                    mListView.hideNoMoreView();
                }

                // Reached on every path except the check above that hides the footer itself, and
                // only after the no-more state has been set.
                mListView.hideFooterView();
            }
        }.execute(Long.toString(initLoadId), Integer.toString(pageSize), Integer.toString(pageNo + 1));
    }

    /**
     * 用新数据替换列表内容并更新控件
     */
    public void freshListView(ArrayList<PromotionListEntity> list) {
        // Used only by the first load: it clears the adapter, adds the rows in response order, and
        // a single notifyDataSetChanged redraws the list. A null list or adapter leaves the list
        // as it is.
        if (list == null) {
            return;
        }
        if (mListAdapter == null) {
            return;
        }
        //清空所有Adapter中的Object
        mListAdapter.removeAll();

        for (int i = 0; i < list.size(); i++) {
            mListAdapter.addObject(list.get(i));
        }
        mListAdapter.notifyDataSetChanged();

    }

    /**
     * Prepends rows, ending with the first element of the list at the top.
     */
    public void addFirstListView(ArrayList<PromotionListEntity> list) {
        if (list == null) {
            return;
        }
        if (mListAdapter == null) {
            return;
        }

        // Walking backwards with addFirst keeps the batch's order on top: for [A, B, C], C is
        // inserted first, then B above it, then A, giving A, B, C followed by the old rows.
        for (int i = list.size() - 1; i >= 0; i--) {
            mListAdapter.addFirst(list.get(i));
        }
        mListAdapter.notifyDataSetChanged();

    }

    /**
     * Appends in response order below the existing rows; notifyDataSetChanged runs once after the
     * whole batch. A null list or adapter changes nothing.
     */
    public void addLastListView(ArrayList<PromotionListEntity> list) {
        if (list == null) {
            return;
        }
        if (mListAdapter == null) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            mListAdapter.addLast(list.get(i));
        }
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Shows either the loading panel or the list, never both.
     */
    public void loadingProc(boolean isLoading) {
        if (isLoading) {
            //显示加载效果
            mLoadingLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            //隐藏加载效果
            mLoadingLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowID) {
        // Item positions count from 1, as the getItem(position - 1) call shows, so position 1 is
        // the first adapter item; a position past the item count, such as a row after the last
        // item, is ignored.
        if (position > mListAdapter.getList().size()) {
            return;
        }
        PromotionListEntity data = (PromotionListEntity) mListAdapter.getItem(position - 1);
        if (data == null) {
            return;
        }
        // The detail screen receives the promotion id and this class's simple name under LastPage.
        Intent it = new Intent();
        it.putExtra("promotionID", data.promotionid);
        it.putExtra("LastPage", TAG);
        it.setClass(this, ActivityPromotionDetails.class);
        startActivity(it);
    }

    /**
     * Items live in KEBaseLinkedListAdapter's list, which lets refresh insert at the front with
     * addFirst and load-more insert at the end with addLast.
     */
    public class MyListAdapter extends KEBaseLinkedListAdapter {
        private LayoutInflater layoutInflater;
        private Context context;

        public MyListAdapter(Context ctx) {
            this.context = ctx;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unnecessary calls
            // to findViewById() on each row.
            ViewHold holder;
            View view = convertView;
            PromotionListEntity data = (PromotionListEntity) getItem(position);
            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                holder = new ViewHold();
                view = layoutInflater.inflate(R.layout.listitem_promotion_act, null);
                holder.icon = (ImageView) view.findViewById(R.id.listitem_promotion_img);
                holder.title = (TextView) view.findViewById(R.id.listitem_promotion_title);
                holder.summary = (TextView) view.findViewById(R.id.listitem_promotion_summary);
                view.setTag(holder);
            } else {
                holder = (ViewHold) view.getTag();
            }

            // The icon's tag is set on every bind because a reused row may still carry an earlier
            // row's URL; rows without an image URL clear the tag and show the default drawable.
            if (!TextUtils.isEmpty(data.imageurl)) {
                holder.icon.setTag(data.imageurl);
                // Queues this row's URL for its ImageView, then calls doTask; both run for every
                // bound row that has an image URL.
                mImgLoader.addTask(data.imageurl, holder.icon);
                mImgLoader.doTask();
            } else {
                holder.icon.setTag(null);
                holder.icon.setImageResource(R.drawable.defaultimage);
            }
            holder.title.setText(data.title);
            holder.summary.setText(data.summary);

            return view;
        }

        /**
         * Holds the three child views, found once per inflated row and stored as that row's tag.
         */
        class ViewHold {
            public ImageView icon;
            public TextView title;
            public TextView summary;
        }
    }

    /**
     * recycle runs before super.onDestroy, and any exception is printed so destruction still
     * completes.
     */
    @Override
    public void onDestroy() {
        try {
            recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
