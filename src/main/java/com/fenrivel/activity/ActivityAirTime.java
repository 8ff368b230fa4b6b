/*
 * Lets the user edit three begin/end time windows, each shown as "HH:mm", and send them to the
 * server for the device chosen by the intent's collector and verify ids. onCreate restores the six
 * strings from a preference key and fills the text views; tapping a field opens a 24-hour picker
 * that rewrites only that view. Done parses every field into hour and minute lists, posts them
 * from an AsyncTask, and only a "success" reply makes setTime save the texts under the same key.
 * Each branch of onPostExecute shows a result message and calls waitingDissmiss, which three
 * seconds later closes the dialog and finishes the activity through MyHandler.
 */
package com.fenrivel.activity;

import android.app.TimePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.PreferencesUtils;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/* 定时时间设置

*/

public class ActivityAirTime extends KEBaseActivity implements View.OnClickListener {

    public boolean mChangeFlag = false;
    /**
     * Static, so onDestroy clears it only when it still points at the instance being destroyed.
     */
    private static KEBaseActivity mContext;
    /**
     * Holds six "HH:mm" strings under the keys TimeABegin through TimeCEnd; onCreate fills it for
     * initView, and setTime rebuilds it from the views.
     */
    private HashMap<String, String> timeMap = new HashMap<>();
    private TextView mTime1_begin, mTime1_end;
    private TextView mTime2_begin, mTime2_end;
    private TextView mTime3_begin, mTime3_end;
    /**
     * All three ids fall back to -1 when the intent lacks the extra; mAirId only forms the
     * preference key, while mVerifyId is what gets sent as airid.
     */
    private int mCollectorId = -1;
    private byte mVerifyId = -1;
    private int mAirId = -1;


    /**
     * Receives the delayed message from waitingDissmiss, which arrives on a timer thread.
     */
    private Handler mFreshHandler = new MyHandler(this);

    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_air_time);
        mContext = this;
        mVerifyId = getIntent().getByteExtra("mMyAirListEntity.verifyid", (byte) -1);
        mCollectorId = getIntent().getIntExtra("mMyAirListEntity.collectorid", -1);
        mAirId = getIntent().getIntExtra("mMyAirListEntity.airid", -1);
        // Key is substation, collector and air id joined by underscores, e.g. 3, 12 and 5 give
        // "3_12_5_Time"; the default "" means nothing saved yet.
        String TimeValue = PreferencesUtils.getString(this, Integer.toString(FenriVelApp.getCurSubstId()) + "_" + mCollectorId + "_" + mAirId + "_Time", "");

        if (!TimeValue.equals("") && TimeValue != null) {
            // Expects the six-element array that setTime writes, read back in the same order:
            // indices 0 and 1 are window A, 2 and 3 window B, 4 and 5 window C.
            List<String> timeValueTemp = JSONArray.parseArray(TimeValue, String.class);
            timeMap.put("TimeABegin", timeValueTemp.get(0));
            timeMap.put("TimeAEnd", timeValueTemp.get(1));
            timeMap.put("TimeBBegin", timeValueTemp.get(2));
            timeMap.put("TimeBEnd", timeValueTemp.get(3));
            timeMap.put("TimeCBegin", timeValueTemp.get(4));
            timeMap.put("TimeCEnd", timeValueTemp.get(5));
        } else {
            // With no saved value every window shows midnight, and sendAirTimer would send all
            // zeros.
            timeMap.put("TimeABegin", "00:00");
            timeMap.put("TimeAEnd", "00:00");
            timeMap.put("TimeBBegin", "00:00");
            timeMap.put("TimeBEnd", "00:00");
            timeMap.put("TimeCBegin", "00:00");
            timeMap.put("TimeCEnd", "00:00");
        }
        // Runs last because initView reads the texts out of timeMap.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Avoids wiping the reference set by a newer instance whose onCreate ran before this one's
        // onDestroy.
        if (mContext == this) {
            mContext = null;
        }
    }

    private void initView() {
        findViewById(R.id.activity_air_time_back).setOnClickListener(this);
        findViewById(R.id.activity_air_time_done).setOnClickListener(this);
        mTime1_begin = ((TextView) findViewById(R.id.dcn_time_selector_time_1_begin));
        mTime1_begin.setOnClickListener(this);
        mTime1_begin.setText(timeMap.get("TimeABegin"));
        mTime1_end = ((TextView) findViewById(R.id.dcn_time_selector_time_1_end));
        mTime1_end.setOnClickListener(this);
        mTime1_end.setText(timeMap.get("TimeAEnd"));
        mTime2_begin = ((TextView) findViewById(R.id.dcn_time_selector_time_2_begin));
        mTime2_begin.setOnClickListener(this);
        mTime2_begin.setText(timeMap.get("TimeBBegin"));
        mTime2_end = ((TextView) findViewById(R.id.dcn_time_selector_time_2_end));
        mTime2_end.setOnClickListener(this);
        mTime2_end.setText(timeMap.get("TimeBEnd"));
        mTime3_begin = ((TextView) findViewById(R.id.dcn_time_selector_time_3_begin));
        mTime3_begin.setOnClickListener(this);
        mTime3_begin.setText(timeMap.get("TimeCBegin"));
        mTime3_end = ((TextView) findViewById(R.id.dcn_time_selector_time_3_end));
        mTime3_end.setOnClickListener(this);
        mTime3_end.setText(timeMap.get("TimeCEnd"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_air_time_back:
                finish();
                break;
            case R.id.activity_air_time_done:
                sendAirTimer();
                break;
            case R.id.dcn_time_selector_time_1_begin:
            case R.id.dcn_time_selector_time_1_end:
            case R.id.dcn_time_selector_time_2_begin:
            case R.id.dcn_time_selector_time_2_end:
            case R.id.dcn_time_selector_time_3_begin:
            case R.id.dcn_time_selector_time_3_end:
                // All six fields share one picker path; the view id alone tells the dialog which
                // text to overwrite.
                showTimePicker(view.getId());
                break;
        }
    }

    private void showTimePicker(int paramInt) {
        // The picked time goes only into this view; timeMap and preferences stay unchanged until a
        // successful send calls setTime.
        final TextView textView = (TextView) findViewById(paramInt);
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker paramAnonymousTimePicker, int paramAnonymousInt1, int paramAnonymousInt2) {
                // Pads to two digits so hour 7 and minute 5 give "07:05", matching the "HH:mm"
                // form that sendAirTimer splits on ':'.
                String str = (paramAnonymousInt1 < 10) ? ("0" + Integer.toString(paramAnonymousInt1)) : Integer.toString(paramAnonymousInt1);
                str = str + ":" + ((paramAnonymousInt2 < 10) ? ("0" + Integer.toString(paramAnonymousInt2)) : Integer.toString(paramAnonymousInt2));
                textView.setText(str);
            }
        }, 0, 0, true);
        timePickerDialog.show();
    }

    private void setTime() {
        // Clears first so the map holds exactly the six keys read back from the views.
        timeMap.clear();
        timeMap.put("TimeABegin", mTime1_begin.getText().toString());
        timeMap.put("TimeAEnd", mTime1_end.getText().toString());
        timeMap.put("TimeBBegin", mTime2_begin.getText().toString());
        timeMap.put("TimeBEnd", mTime2_end.getText().toString());
        timeMap.put("TimeCBegin", mTime3_begin.getText().toString());
        timeMap.put("TimeCEnd", mTime3_end.getText().toString());

        List<String> timeValue = new ArrayList<>();
        timeValue.add(timeMap.get("TimeABegin"));
        timeValue.add(timeMap.get("TimeAEnd"));
        timeValue.add(timeMap.get("TimeBBegin"));
        timeValue.add(timeMap.get("TimeBEnd"));
        timeValue.add(timeMap.get("TimeCBegin"));
        timeValue.add(timeMap.get("TimeCEnd"));
        // Produces e.g. ["08:00","12:30","00:00","00:00","00:00","00:00"], the layout onCreate
        // parses back by index.
        String TimerTemp = JSONArray.toJSONString(timeValue);
        PreferencesUtils.putString(this, Integer.toString(FenriVelApp.getCurSubstId()) + "_" + mCollectorId + "_" + mAirId + "_Time", TimerTemp);
    }

    // 下发定时时间设置
    private void sendAirTimer() {
        // 获取空开定时时间
        String[] TiemTemp1Temp = mTime1_begin.getText().toString().split(":");
        // Each split gives [hour, minute]; Integer.valueOf drops leading zeros, so "08" becomes 8.
        String[] TiemTemp2Temp = mTime2_begin.getText().toString().split(":");
        String[] TiemTemp3Temp = mTime3_begin.getText().toString().split(":");
        String[] TiemTemp1TempE = mTime1_end.getText().toString().split(":");
        String[] TiemTemp2TempE = mTime2_end.getText().toString().split(":");
        String[] TiemTemp3TempE = mTime3_end.getText().toString().split(":");

        // The four lists run in window order A, B, C, so 08:00-12:30 as window A puts 8, 0, 12 and
        // 30 first in hour, minute, hourE and minuteE.
        List<Integer> TimeHour = new ArrayList<Integer>();
        List<Integer> TimeMinute = new ArrayList<Integer>();
        List<Integer> TimeHourE = new ArrayList<Integer>();
        List<Integer> TimeMinuteE = new ArrayList<Integer>();
        TimeHour.add(Integer.valueOf(TiemTemp1Temp[0]));
        TimeHour.add(Integer.valueOf(TiemTemp2Temp[0]));
        TimeHour.add(Integer.valueOf(TiemTemp3Temp[0]));
        TimeMinute.add(Integer.valueOf(TiemTemp1Temp[1]));
        TimeMinute.add(Integer.valueOf(TiemTemp2Temp[1]));
        TimeMinute.add(Integer.valueOf(TiemTemp3Temp[1]));
        TimeHourE.add(Integer.valueOf(TiemTemp1TempE[0]));
        TimeHourE.add(Integer.valueOf(TiemTemp2TempE[0]));
        TimeHourE.add(Integer.valueOf(TiemTemp3TempE[0]));
        TimeMinuteE.add(Integer.valueOf(TiemTemp1TempE[1]));
        TimeMinuteE.add(Integer.valueOf(TiemTemp2TempE[1]));
        TimeMinuteE.add(Integer.valueOf(TiemTemp3TempE[1]));

        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Blocks the screen while the request runs; every path in onPostExecute later
                // replaces this text and schedules the dismissal.
                FenriVelCommon.showWaiting(ActivityAirTime.this, "下发定时时间设置...");
            }

            @Override
            protected String doInBackground(String... params) {
                String result = "";
                try {
                    // The seven params arrive in the order given to task.execute at the end of
                    // sendAirTimer.
                    result = HttpClientHelper.sendAirTimer(params[0], params[1], params[2], params[3], params[4], params[5], params[6]);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception becomes the string "null", which onPostExecute treats the same
                    // as an empty reply.
                    result = "null";
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    if (ActivityAirTime.this == null)
                        return;
                    // An empty or "null" reply is a failure without parsing; anything else must be
                    // a JSON object with a retresult field.
                    if (result.equals("null") || result.equals("")) {
                        FenriVelCommon.setWaiting("定时时间设置失败");
                        waitingDissmiss();
                    } else {
                        if (result != null && !TextUtils.isEmpty(result) && !result.equals("null")) {
                            String retresult = "";
                            String detailinfo = "";
                            JSONObject airtimer = null;
                            airtimer = JSON.parseObject(result);
                            retresult = airtimer.getString("retresult");
                            // Only the exact string "success" counts; any other value shows the
                            // failure text.
                            if (retresult.equals("success")) {
                                FenriVelCommon.setWaiting("定时时间设置成功");
                                waitingDissmiss();
                                // Saving after success means the stored times reflect only values
                                // the server accepted.
                                setTime();
                            } else {
                                detailinfo = airtimer.getString("detailinfo");
                                FenriVelCommon.setWaiting("定时时间设置失败");
                                waitingDissmiss();
                            }
                        }
                    }

                } catch (Exception e) {
                    // A non-JSON reply or a missing retresult also ends up here, with the same
                    // failure message and dismissal.
                    e.printStackTrace();
                    FenriVelCommon.setWaiting("定时时间设置失败");
                    waitingDissmiss();
                }


            }
        };
        String substid = Integer.toString(FenriVelApp.getCurSubstId());
        String collectorid = Integer.toString(mCollectorId);
        // The airid parameter carries the verify id from the intent, not mAirId.
        String airid = Byte.toString(mVerifyId);
        // Each list becomes a JSON integer array, e.g. [8,13,0] for three begin hours.
        String hour = JSONArray.toJSONString(TimeHour);
        String minute = JSONArray.toJSONString(TimeMinute);
        String hourE = JSONArray.toJSONString(TimeHourE);
        String minuteE = JSONArray.toJSONString(TimeMinuteE);
        // Argument order must match params[0] to params[6] in doInBackground: substation,
        // collector, air id, begin hours, begin minutes, end hours, end minutes.
        task.execute(substid, collectorid, airid, hour, minute, hourE, minuteE);
    }

    private void waitingDissmiss() {
        // A one-shot Timer; its task runs off the UI thread, so it posts to mFreshHandler instead
        // of touching views.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 0;
                // what = 0 is the only message MyHandler acts on.
                mFreshHandler.sendMessage(msg);
                // Cancelling ends the timer's thread after this single run.
                timer.cancel();
            }
        }, 3000);
    }

    /**
     * Static with a weak reference so a pending delayed message does not keep a finished activity
     * in memory.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<ActivityAirTime> mActivity;

        public MyHandler(ActivityAirTime activity) {
            mActivity = new WeakReference<ActivityAirTime>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity is already gone, the message is ignored and the waiting dialog is
            // left alone.
            if (msg.what == 0 && mActivity.get() != null) {
                FenriVelCommon.dissmissWaiting();
                // Finishes the weakly held ActivityAirTime.
                mActivity.get().finish();
            }
            super.handleMessage(msg);
        }
    }
}
