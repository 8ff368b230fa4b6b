/*
 * Lists the signed-in user's gift delivery addresses and lets the user pick one to return to the
 * caller, delete one with a long press, or add one in a popup. Addresses are fetched in an
 * AsyncTask through HttpClientHelper using the user id, parsed from JSON and loaded into
 * MyListAdapter, which shows name, address and mobile in each row. A tap returns the chosen
 * address fields in the result Intent and finishes. A confirmed long press deletes the address on
 * the server, then removes matching rows locally. The add popup reloads the list when dismissed,
 * and onActivityResult forwards an area returned with request code 1102 to that popup.
 */
package com.fenrivel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.base.KEBaseLinkedListAdapter;
import com.fenrivel.entity.GiftUserAddressEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.popupwindows.PopupAddGiftAddress;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

import java.util.ArrayList;
import java.util.List;

public class ActivityExchangeAddressSelector extends KEBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static String TAG = ActivityExchangeAddressSelector.class.getSimpleName();

    private ListView mListView;
    private MyListAdapter mListAdapter;
    /**
     * Kept as a field so the negative button and removeAddressById can dismiss it; set each time
     * showAlertDialog runs.
     */
    private Dialog mDeleteNoticeDialog;//删除通知框
    /**
     * Created by addAddressPop; onActivityResult uses it when a 1102 result arrives.
     */
    private PopupAddGiftAddress mPopupAddGiftAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_address_selector);

        initView();

        // 加载地址数据
        loadUserAddress();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // 返回
        findViewById(R.id.popup_gift_address_selector_back).setOnClickListener(this);
        // 添加地址按钮
        findViewById(R.id.activity_exchange_gift_add_address_button).setOnClickListener(this);
        //列表
        mListAdapter = new MyListAdapter(this);
        mListView = (ListView) findViewById(R.id.popup_gift_address_selector_listview);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > mListAdapter.getList().size()) {
                    return false;
                }

                GiftUserAddressEntity mItem = (GiftUserAddressEntity) (mListAdapter.getList().get(position));
                // A null entry has no address, so the long press is left unhandled and no dialog
                // opens.
                if (mItem == null) return false;

                showAlertDialog(mItem);
                return true;
            }
        });
    }

    protected void showAlertDialog(final GiftUserAddressEntity item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("删除当前地址信息？");
        // Deletion starts only from the positive button, using the id of the long-pressed item
        // captured above.
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //删除地址
                deleteAddressAsyncTask(item.addressid);
            }
        });
        builder.setNegativeButton("保留", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //保留地址
                mDeleteNoticeDialog.dismiss();
            }
        });
        mDeleteNoticeDialog = builder.create();
        mDeleteNoticeDialog.show();
    }

    /**
     * Holds GiftUserAddressEntity objects in the base adapter's list; getView and the activity's
     * callers cast items to that type.
     */
    public class MyListAdapter extends KEBaseLinkedListAdapter {
        private LayoutInflater layoutInflater;
        private Context context;

        public MyListAdapter(Context context) {
            this.context = context;
            this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * There is a single row type, so a recycled convertView always carries the
         * listitem_gift_address layout and a ViewHold tag.
         */
        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return BreakdownType.TYPE_NORMAL;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHold holder;
            GiftUserAddressEntity mItem = (GiftUserAddressEntity) getItem(position);
            // New rows get a ViewHold tag with their three TextViews, and recycled rows reuse it
            // instead of searching the views again.
            if (convertView == null) {
                holder = new ViewHold();
                convertView = layoutInflater.inflate(R.layout.listitem_gift_address, null);
                holder.username = (TextView) convertView.findViewById(R.id.listitem_gift_address_consignee);
                holder.address = (TextView) convertView.findViewById(R.id.listitem_gift_address_address);
                holder.mobile = (TextView) convertView.findViewById(R.id.listitem_gift_address_mobile);
                convertView.setTag(holder);
            } else {
                holder = (ViewHold) convertView.getTag();
            }
            // Text is set on every call, so a recycled row never keeps the previous entry's
            // values.
            holder.username.setText(mItem.username);
            holder.address.setText(mItem.getAddress());
            holder.mobile.setText(mItem.mobile);
            return convertView;
        }

        class ViewHold {
            public TextView username;
            public TextView address;
            public TextView mobile;
        }
    }

    /**
     * TYPE_NORMAL must stay below getViewTypeCount, which is 1, for the adapter's view recycling.
     */
    public interface BreakdownType {
        int TYPE_NORMAL = 0;
    }

    /**
     * 刷新初始化列表
     *
     * @param addressList 地址列表
     */
    public void initListView(ArrayList<GiftUserAddressEntity> addressList) {
        // Replaces the adapter contents instead of merging, so a reload shows exactly the server
        // list; null input leaves the rows unchanged.
        if (addressList == null) return;
        if (mListAdapter == null) return;
        mListAdapter.removeAll();
        for (int i = 0; i < addressList.size(); i++) {
            mListAdapter.addObject(addressList.get(i));
        }
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * 通过ID删除地址
     *
     * @param addressId
     */
    protected void removeAddressById(String addressId) {
        if (mListAdapter.getList() == null) return;
        if (mListAdapter == null) return;

        // Walks backwards so that removing index i does not shift entries not yet checked, and
        // every entry with the matching id is removed. For example, ids [a, b, a] with a removed
        // drop index 2, then index 0, leaving [b].
        for (int i = mListAdapter.getList().size() - 1; i >= 0; i--) {
            if (((GiftUserAddressEntity) mListAdapter.getItem(i)).addressid.equals(addressId)) {
                mListAdapter.removeObject(i);
            }
        }
        // Reached only after the server reported success; the dialog dismissed is the one opened
        // for this deletion.
        mListAdapter.notifyDataSetChanged();
        // 隐藏删除通知框
        mDeleteNoticeDialog.dismiss();
        FenriVelCommon.showAlert(this, "删除成功");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.popup_gift_address_selector_back:
                finish();
                break;
            //添加地址
            case R.id.activity_exchange_gift_add_address_button:
                addAddressPop();
                break;
            default:
                break;
        }
    }

    private void loadUserAddress() {
        // With no network, nothing is requested and the list stays as it was.
        if (!FenriVelCommon.netWorkStatusCheck(this)) return;

        AsyncTask<String, Void, String> mTask = new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                // The literal string "null" marks failure; an exception keeps it, so onPostExecute
                // skips parsing.
                String result = "null";
                try {
                    result = HttpClientHelper.loadGiftAllAddress(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Parses only non-empty results other than the "null" marker; if the parsed list
                // is empty, the current rows stay in place.
                if (ActivityExchangeAddressSelector.this != null && !result.equals("null") && !result.equals("") && result != null && !TextUtils.isEmpty(result) && !result.equals("null")) {
                    try {
                        List<GiftUserAddressEntity> mList = JSON.parseArray(result, GiftUserAddressEntity.class);
                        if (mList != null && mList.size() > 0) {
                            initListView((ArrayList<GiftUserAddressEntity>) mList);
                        }
                    } catch (Exception ex) {
                        System.out.println(ex.getMessage());
                    }
                }
            }
        };
        // The user id from FenriVelApp.getAuthor is the only task parameter, read back as
        // params[0].
        mTask.execute(Integer.toString(FenriVelApp.getAuthor().userId));
    }

    /**
     * 异步删除地址
     *
     * @param addressid
     */
    protected void deleteAddressAsyncTask(String addressid) {
        if (!FenriVelCommon.netWorkStatusCheck(this)) return;

        AsyncTask<String, Void, String> mTask = new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                String result = "null";
                try {
                    result = HttpClientHelper.deleteGiftAddressById(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (ActivityExchangeAddressSelector.this != null) {
                    // The "null" marker or an empty body means the request failed.
                    if (result.equals("null") || result.equals("")) {
                        FenriVelCommon.showAlert(ActivityExchangeAddressSelector.this, "删除失败");
                    } else if (result != null && !TextUtils.isEmpty(result) && !result.equals("null")) {
                        try {
                            // Success is exactly the JSON string literal "success", quotes
                            // included; any other body counts as failure.
                            if (result.equals("\"success\"")) {
                                // addressid is the method parameter captured by the anonymous
                                // task, the same value passed to execute.
                                removeAddressById(addressid);
                            } else {
                                FenriVelCommon.showAlert(ActivityExchangeAddressSelector.this, "删除失败");
                            }
                        } catch (Exception ex) {
                            System.out.println(ex.getMessage());
                        }
                    }
                }
            }
        };
        mTask.execute(addressid);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        //如果点击了无用行，直接返回
        GiftUserAddressEntity mItem = (GiftUserAddressEntity) mListAdapter.getItem(arg2);
        if (mItem == null) return;
        //返回选中的地址
        Intent mIntent = new Intent();
        // The caller reads the selection under these four keys: AddressID, Username, Address and
        // Mobile.
        mIntent.putExtra("AddressID", mItem.addressid);
        mIntent.putExtra("Username", mItem.username);
        mIntent.putExtra("Address", mItem.getAddress());
        mIntent.putExtra("Mobile", mItem.mobile);
        // RESULT_OK with this Intent delivers the selection to the starting activity's
        // onActivityResult.
        setResult(Activity.RESULT_OK, mIntent);
        finish();
    }

    // 弹出添加地址分窗口
    private void addAddressPop() {
        // At 20 or more rows the popup is not shown; the count comes from the local list as of the
        // last load.
        if (mListAdapter.getList().size() >= 20) {
            FenriVelCommon.showAlert(ActivityExchangeAddressSelector.this, "地址数量已达上限");
            return;
        }
        mPopupAddGiftAddress = new PopupAddGiftAddress(this);
        mPopupAddGiftAddress.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Reloading on dismiss picks up an address saved in the popup; it also reloads when the
        // popup closes without saving.
        mPopupAddGiftAddress.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                loadUserAddress();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case Activity.RESULT_OK:
                // 获取地址
                if (requestCode == 1102) {
                    // Request code 1102 returns an area chosen on another screen; its Area extra
                    // goes to the add popup created earlier.
                    if (data != null) {
                        String area = data.getStringExtra("Area");
                        mPopupAddGiftAddress.setArea(area);
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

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
