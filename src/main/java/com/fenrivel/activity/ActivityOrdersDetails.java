/*
 * Shows one order's details: the order passed in the starting Intent supplies its id, serial code
 * and date, and a background request fetches the consignee and a status log for that id. onCreate
 * reads the Intent and finds the views in initView. Then loadOrderDetails starts an AsyncTask
 * whose result, back on the UI thread, is parsed into a MyOrderDetailsEntity and handed to
 * freshView, which fills the header fields and inflates one row per status entry. showLoading
 * switches between the loading panel and the scroll view, or hides both when the load fails.
 */
package com.fenrivel.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.entity.MyOrderDetailsEntity;
import com.fenrivel.entity.MyOrderStatusEntity;
import com.fenrivel.entity.OrderListEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.FenriVelCommon;

import org.json.JSONObject;

import java.util.List;

public class ActivityOrdersDetails extends KEBaseActivity implements View.OnClickListener {

    private ScrollView scrollview;
    private LinearLayout loadingLayout;

    private OrderListEntity orderListEntity = null;

    /**
     * initView must run before loadOrderDetails, because the task is executed with
     * orderListEntity.orderid, which initView reads from the Intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_details);

        //view init
        initView();

        //loading data
        loadOrderDetails();
    }


    /**
     * The order arrives as a Serializable extra keyed by the simple name of OrderListEntity; the
     * caller must supply it, since loadOrderDetails reads its orderid and freshView its serial
     * code and date.
     */
    private void initView() {

        //从上一个页面Intent获取OrderListEntity数据
        orderListEntity = (OrderListEntity) getIntent().getSerializableExtra(OrderListEntity.class.getSimpleName());

        loadingLayout = (LinearLayout) findViewById(R.id.activity_myorderdetails_loading);
        scrollview = (ScrollView) findViewById(R.id.activity_myorderdetails_sv);
        findViewById(R.id.activity_orders_detail_back).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_orders_detail_back:
                finish();
                break;
        }
    }

    /**
     * 控制联网拉取数据的提交的显示状态
     */
    public void showLoading(boolean isShow, boolean isVisiable) {

        // Three outcomes: (true, true) shows only the loading panel, (false, true) shows only the
        // content, and any call with isVisiable false hides both, which every failure path uses so
        // no empty detail view is left on screen.
        if (isVisiable) {
            if (isShow) {
                loadingLayout.setVisibility(View.VISIBLE);
                scrollview.setVisibility(View.GONE);
            } else {
                loadingLayout.setVisibility(View.GONE);
                scrollview.setVisibility(View.VISIBLE);
            }
        } else {
            loadingLayout.setVisibility(View.GONE);
            scrollview.setVisibility(View.GONE);
        }

    }

    private void loadOrderDetails() {
        // With no network the method returns before touching any view, so both panels keep the
        // visibility the layout declares.
        if (!FenriVelCommon.netWorkStatusCheck(this)) {
            //网络未响应
            return;
        }

        // The background step turns any exception into the string "null", so onPostExecute has one
        // failure test for both a thrown request and an empty reply.
        new AsyncTask<String, Void, String>() {

            protected void onPreExecute() {
                super.onPreExecute();
                showLoading(true, true);
            }

            @Override
            protected String doInBackground(String... args) {

                String result = "";
                try {
                    // args[0] is the order id passed to execute at the end of this method.
                    result = HttpClientHelper.loadingOrderDetails(args[0]);

                } catch (Exception e) {
                    e.printStackTrace();
                    result = "null";
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                Activity activity = ActivityOrdersDetails.this;

                if (activity == null) {
                    return;
                }

                // "null" or an empty string means the request threw or returned nothing: the alert
                // is shown and both panels are hidden.
                if (result.equals("null") || result.equals("")) {
                    //返回数据有问题
                    FenriVelCommon.showAlert(activity, "订单详情信息查询失败");
                    showLoading(false, false);
                    return;
                }

                if (result != null && !TextUtils.isEmpty(result) && !result.equals("null")) {
                    try {
                        // orderlogdetai is read as a string and parsed again by fastjson into
                        // MyOrderStatusEntity objects; getString throws a JSONException when
                        // either key is missing, which lands in the catch below.
                        JSONObject json = new JSONObject(result);
                        MyOrderDetailsEntity myOrderDetailsEntity = new MyOrderDetailsEntity();
                        String consignee = json.getString("consignee");
                        myOrderDetailsEntity.setConsignee(consignee);
                        String orderlogdetai = json.getString("orderlogdetai");
                        List<MyOrderStatusEntity> myOrderStatusEntityList = JSON.parseArray(orderlogdetai, MyOrderStatusEntity.class);
                        myOrderDetailsEntity.setMyorderstatuslist(myOrderStatusEntityList);

                        //更新控件显示
                        freshView(myOrderDetailsEntity);
                        // Only a fully parsed reply reaches this call, so the scroll view is shown
                        // just after its fields have been set.
                        showLoading(false, true);

                    } catch (Exception e) {
                        // Any parse or view error takes the same failure path as an empty reply:
                        // alert, then both panels hidden.
                        System.out.println(e.getMessage());
                        FenriVelCommon.showAlert(activity, "订单详情信息查询失败");
                        showLoading(false, false);
                    }

                } else {
                    FenriVelCommon.showAlert(activity, "订单详情信息查询失败");
                    showLoading(false, false);
                }
            }
        }.execute(orderListEntity.orderid);
    }


    /**
     * 更新控件显示
     */
    protected void freshView(MyOrderDetailsEntity data) {
        // Serial code and date come from the Intent's OrderListEntity, not from the reply; only
        // the consignee and the status rows come from the request.
        TextView tv_serialcode = (TextView) findViewById(R.id.activity_orders_detail_identifier);
        tv_serialcode.setText(orderListEntity.getSerialcode());

        TextView tv_date = (TextView) findViewById(R.id.activity_orders_detail_date);
        tv_date.setText(orderListEntity.getDate());

        TextView tv_consignee = (TextView) findViewById(R.id.activity_orders_detail_consignee);
        tv_consignee.setText(data.getConsignee());

        LinearLayout ll_detail = (LinearLayout) findViewById(R.id.activity_orders_detail_linearlayout);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each status entry inflates a new row and appends it to ll_detail; nothing is removed
        // first, so a second call would add a second set of rows after the first.
        for (int i = 0; i < data.getMyorderstatuslist().size(); i++) {
            MyOrderStatusEntity e = (MyOrderStatusEntity) data.getMyorderstatuslist().get(i);

            // With a null parent the layout_ attributes on the row's root element are not applied;
            // addView then gives the row the container's default layout params.
            View view = inflater.inflate(R.layout.listitem_myorder_details, null);

            // Row 0 is the head of the log: it shows the doing layout instead of the done one, and
            // each of its texts below gets the head text color. Later rows keep the layout's
            // defaults, so in a log of three entries only the first row is styled this way.
            if (i == 0) {
                RelativeLayout doing = (RelativeLayout) view.findViewById(R.id.listitem_doing);
                RelativeLayout done = (RelativeLayout) view.findViewById(R.id.listitem_done);

                doing.setVisibility(View.VISIBLE);
                done.setVisibility(View.GONE);
            }

            TextView tv_date_detail = (TextView) view.findViewById(R.id.item_myorder_details_date);
            tv_date_detail.setText(e.getDate());
            if (i == 0) {
                tv_date_detail.setTextColor(getResources().getColor(R.color.myorder_head_text_color));
            }

            TextView tv_time = (TextView) view.findViewById(R.id.item_myorder_details_time);
            tv_time.setText(e.getTime());
            if (i == 0) {
                tv_time.setTextColor(getResources().getColor(R.color.myorder_head_text_color));
            }

            TextView tv_status_detail = (TextView) view.findViewById(R.id.item_myorder_details_status);
            tv_status_detail.setText(e.status);
            if (i == 0) {
                tv_status_detail.setTextColor(getResources().getColor(R.color.myorder_head_text_color));
            }

            TextView tv_content = (TextView) view.findViewById(R.id.item_myorder_details_content);
            tv_content.setText(e.describe);
            if (i == 0) {
                tv_content.setTextColor(getResources().getColor(R.color.myorder_head_text_color));
            }

            TextView tv_opername = (TextView) view.findViewById(R.id.item_myorder_details_director);
            tv_opername.setText(e.getOpername());
            if (i == 0) {
                tv_opername.setTextColor(getResources().getColor(R.color.myorder_head_text_color));
            }


            //加载父类控件
            ll_detail.addView(view);
        }

    }
}
