/*
 * Runs a search screen where typing fires a fuzzy search, confirming a query fires a by-name
 * search, and a short list of hot entries is fetched once at creation. The task results come back
 * as local broadcasts with the action "action.notifySubstSearch", and UpdateSubstSearchReceiver
 * routes each one by its "TaskName" extra to the hot-list or fuzzy-list renderer. Recent queries
 * are kept most-recent-first in mHistroyKey, mirrored as rows in the history layout and persisted
 * as one comma-joined preference string. initView must run first, because every other method uses
 * the views and the list it sets up.
 */
package com.fenrivel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.entity.HotSubstEntity;
import com.fenrivel.entity.SubstListEntity;
import com.fenrivel.task.AsyncTaskHotSubst;
import com.fenrivel.task.AsyncTaskSearchSubstByName;
import com.fenrivel.task.AsyncTaskSearchSubstFuzzy;
import com.fenrivel.util.PreferencesUtils;
import com.fenrivel.util.FenriVelCommon;

import java.util.ArrayList;
import java.util.List;

public class ActivitySubstSearch extends KEBaseActivity implements
        OnClickListener {

    /**
     * Sent as the "LastPage" extra whenever a details screen is opened from here.
     */
    public static String TAG = ActivitySubstSearch.class.getSimpleName();
    /**
     * Registered at the end of initView and unregistered in onDestroy.
     */
    private UpdateSubstSearchReceiver mBroadCastReiver;

    private LinearLayout mRootHistoryLayout = null;
    private LinearLayout mHistoryLinearLayout = null;

    private LinearLayout mRootHotSubstLayout = null;
    private LinearLayout mHotSubstLinearLayout = null;
    private LinearLayout mFuzzySubstLinearLayout = null;

    /**
     * Most recent key sits at index 0. initHistoryList fills it, and updateHistorySearchLayout
     * keeps it in step with the history views and the stored preference string.
     */
    private ArrayList<String> mHistroyKey = null;
    private String mSearchHistory = "SubstSearch_History";
    private String mSearchKey = "";
    private EditText mSearchEditText = null;
    private LinearLayout mClearHistory = null;
    private ImageView mClearInputImageView = null;

    /**
     * Both are filled by obtainLocation just before each search task and fall back to "0" when
     * nothing is stored.
     */
    private String mLongitude = "0";
    private String mLatitude = "0";

    /**
     * Caps both the history rows shown and the keys written back to preferences.
     */
    private final int mHistroyNums = 5;
    private final int mHotSubstNums = 5;

    /**
     * Page values for the hot request only; initHistList is not involved, see initHotSubstList.
     */
    private final String mNowPageString = "1";
    private final String mPageSizeString = "5";

    private ScrollView mFuzzyScrollView = null;
    private ScrollView mHotHistoryScrollView = null;
    /**
     * Page values sent with the fuzzy and by-name searches.
     */
    private String pageSize = "10";
    private String pageNo = "1";
    public ActivitySubstSearch() {
        super();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subst_search);

        initView();
    }

    private void initView() {
        mRootHistoryLayout = (LinearLayout) findViewById(R.id.activity_subst_search_history_wholell);
        mHistoryLinearLayout = (LinearLayout) findViewById(R.id.activity_subst_search_history_ll);

        mRootHotSubstLayout = (LinearLayout) findViewById(R.id.activity_subst_hotsutst_wholell);
        mHotSubstLinearLayout = (LinearLayout) findViewById(R.id.activity_subst_search_hotsubst_ll);

        mFuzzySubstLinearLayout = (LinearLayout) findViewById(R.id.activity_subst_search_fuzzy_ll);
        mFuzzyScrollView = (ScrollView) findViewById(R.id.activity_subst_search_fuzzy);
        mHotHistoryScrollView = (ScrollView) findViewById(R.id.activity_subst_search_hot_history);

        TextView historyTextView = (TextView) findViewById(R.id.activity_subst_search_clear_hostory_text);
        // Paint.setFlags replaces the whole flag set, so underline is the only paint flag left on
        // this text.
        historyTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);


        // search
        RelativeLayout searchRelativeLayout = (RelativeLayout) findViewById(R.id.activity_subst_search_rl);
        searchRelativeLayout.setOnClickListener(this);

        // clear search history
        mClearHistory = (LinearLayout) findViewById(R.id.activity_subst_search_clear_hostory);
        mClearHistory.setOnClickListener(this);

        // clear input text
        mClearInputImageView = (ImageView) findViewById(R.id.activity_subst_search_clear);
        mClearInputImageView.setOnClickListener(this);

        // back
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.activity_subst_search_back);
        backLayout.setOnClickListener(this);

        // text change listener
        mSearchEditText = (EditText) findViewById(R.id.activity_subst_search_edittext);
        mSearchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The text is trimmed, so input made only of spaces counts as empty: the clear
                // icon is hidden and the hot/history panel comes back.
                String inputString = obtainInputString();
                if (TextUtils.isEmpty(inputString)) {
                    mClearInputImageView.setVisibility(View.GONE);
                    showFuzzySearch(false);
                } else {
                    mClearInputImageView.setVisibility(View.VISIBLE);
                    obtainLocation();
                    // A new fuzzy task starts on every edit. Its result reaches the screen later
                    // through the broadcast and updateFuzzySearch, not here.
                    new AsyncTaskSearchSubstFuzzy().substSearch(inputString,
                            pageSize, pageNo, mLongitude, mLatitude);
                }
            }
        });

        mSearchEditText.setFocusable(true);

        // The history is built from preferences before the hot request goes out.
        initHistoryList();
        initHotSubstList();

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.notifySubstSearch");

        mBroadCastReiver = new UpdateSubstSearchReceiver();
        localBroadcastManager
                .registerReceiver(mBroadCastReiver, intentFilter);

    }

    /**
     * Splits the stored string on commas and keeps up to mHistroyNums non-empty pieces in order.
     * For example, "a,,b" gives ["a","","b"], which adds a and b. If nothing is stored, no rows
     * are added and updateClearHistory hides the block again.
     */
    private void initHistoryList() {
        mHistroyKey = new ArrayList<String>();
        String tmp = PreferencesUtils.getString(this,
                mSearchHistory);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        int index = 0;

        if (tmp != null) {

            // init layout
            mRootHistoryLayout.setVisibility(View.VISIBLE);

            String[] strings = tmp.split(",");
            // index counts only the pieces that were added, so empty pieces do not use up the cap.
            for (int i = 0; i < strings.length && index < mHistroyNums; i++) {
                if (!TextUtils.isEmpty(strings[i])) {
                    mHistroyKey.add(strings[i]);
                    View historyView = inflater.inflate(
                            R.layout.listitem_historysubst, null);
                    TextView textView = (TextView) historyView
                            .findViewById(R.id.listitem_history_text);
                    textView.setText(strings[i]);
                    index++;

                    // The listener captures this final copy, so each row searches for its own
                    // text.
                    final String searchKey = strings[i];
                    historyView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            historySearch(searchKey);
                        }
                    });
                    mHistoryLinearLayout.addView(historyView);

                }
            }

        }
        updateClearHistory();
    }

    /**
     * Moves key to the front of the history, rebuilds every row and saves the list. An empty key
     * returns at once, so calling it with "" changes nothing.
     */
    private void updateHistorySearchLayout(String key) {
        if (TextUtils.isEmpty(key) || this.mHistroyKey == null) {
            return;
        }

        int index = 0;
        // Matching uses exact, case-sensitive equals.
        for (; index < mHistroyKey.size(); index++) {
            if (mHistroyKey.get(index).equals(key)) {
                break;
            }
        }

        // A key that is already present is taken out so it is only re-added at the front, with no
        // duplicate. A new key on a full list drops the oldest, last entry. For example, with
        // [a,b,c,d,e], the key c gives [c,a,b,d,e] and the key f gives [f,a,b,c,d].
        if (index < mHistroyKey.size()) {
            // remove
            mHistroyKey.remove(index);

        } else {
            if (mHistroyKey.size() >= mHistroyNums) {
                mHistroyKey.remove(mHistroyKey.size() - 1);
            }
        }

        // put front
        mHistroyKey.add(0, key);
        // at most 5

        mHistoryLinearLayout.removeAllViews();


        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        index = 0;
        // tmp rebuilds the comma-joined string in display order, with no separator before the
        // first key.
        String tmp = "";

        for (index = 0; index < mHistroyKey.size() && index < mHistroyNums; index++) {
            View historyView = inflater
                    .inflate(R.layout.listitem_historysubst, null);

            TextView textView = (TextView) historyView
                    .findViewById(R.id.listitem_history_text);
            textView.setText(mHistroyKey.get(index));

            final String searchKey = mHistroyKey.get(index);
            historyView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    historySearch(searchKey);
                }
            });

            mHistoryLinearLayout.addView(historyView);

            if (index == 0) {
                tmp += mHistroyKey.get(index);
            } else {
                tmp += "," + mHistroyKey.get(index);
            }
        }
        updateClearHistory();

        // Saved after the rows are rebuilt, so the next initHistoryList restores this exact order.
        PreferencesUtils.putString(this, mSearchHistory,
                tmp);

    }

    private void historySearch(String key) {

        mSearchKey = key;
        // setText also triggers the text watcher, so a fuzzy task starts as well.
        mSearchEditText.setText(mSearchKey);

        // search by the key
        loadSearchSubstList();

        // finish() does not end this method, so the history is still updated and saved after
        // loadSearchSubstList returns.
        updateHistorySearchLayout(mSearchKey);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_subst_search_rl:
            // The confirmed search uses the trimmed text.
            mSearchKey = obtainInputString();

            loadSearchSubstList();

            updateHistorySearchLayout(mSearchKey);
            break;

        case R.id.activity_subst_search_clear_hostory:
            // The history is emptied here. The updateHistorySearchLayout call with "" that follows
            // returns at once.
            clearInputHistory();
            mSearchKey = "";
            updateHistorySearchLayout(mSearchKey);
            break;

        case R.id.activity_subst_search_clear:
            // Setting the text to empty goes through the watcher, which hides the clear icon and
            // shows the hot/history panel.
            clearInputString();
            break;

        case R.id.activity_subst_search_back:
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * search sublist
     */
    private void loadSearchSubstList() {
        // Starts the by-name search task, hands the key back to the caller as "SearchSubstKey"
        // with RESULT_OK, and closes this screen. Callers record the key in the history after this
        // returns.
        obtainLocation();
        new AsyncTaskSearchSubstByName().substSearch(mSearchKey,
                pageSize, pageNo, mLongitude, mLatitude);

        Intent intent = new Intent();
        intent.putExtra("SearchSubstKey", mSearchKey);
        setResult(RESULT_OK, intent);

        finish();

    }

    private void obtainLocation() {
        // The preference keys are read exactly as spelled. If either value is empty, both are
        // reset to "0", so a half-filled pair is never sent.
        mLongitude = PreferencesUtils.getString(this, "Lontitude",
                "");
        mLatitude = PreferencesUtils.getString(this, "Lantitude",
                "");


        if (TextUtils.isEmpty(mLongitude)
                || TextUtils.isEmpty(mLatitude)) {
            mLongitude = "0";
            mLatitude = "0";
        }
    }

    private String obtainInputString() {
        return mSearchEditText.getText().toString().trim();
    }

    private void clearInputString() {
        mSearchEditText.setText("");
    }

    private void clearInputHistory() {
        // An empty stored string splits into one empty piece, which initHistoryList skips, so the
        // history stays empty on the next creation.
        PreferencesUtils.putString(this, mSearchHistory,
                "");

        LinearLayout historyLayout = (LinearLayout) findViewById(R.id.activity_subst_search_history_ll);
        historyLayout.removeAllViews();
        mHistroyKey.clear();
        updateClearHistory();
    }

    /**
     * The clear link and the whole history block are both shown only while at least one key
     * exists.
     */
    private void updateClearHistory() {
        if (mHistroyKey.size() != 0) {
            mClearHistory.setVisibility(View.VISIBLE);
            mRootHistoryLayout.setVisibility(View.VISIBLE);
        } else {
            mClearHistory.setVisibility(View.GONE);
            mRootHistoryLayout.setVisibility(View.GONE);
        }
    }

    private class UpdateSubstSearchReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A result is matched to its task by comparing "TaskName" with the task's simple class
            // name. The hot payload is read from "SearchHotSubstList" and the fuzzy payload from
            // "SearchSubstList". Any other task name is ignored.
            String taskName = intent.getExtras().getString("TaskName");
            if (TextUtils.equals(taskName,
                    AsyncTaskHotSubst.class.getSimpleName())) {
                String jsonString = intent.getExtras().getString(
                        "SearchHotSubstList");
                updateHotSubst(jsonString);
            } else if (TextUtils.equals(taskName,
                    AsyncTaskSearchSubstFuzzy.class.getSimpleName())) {
                String jsonString = intent.getExtras().getString(
                        "SearchSubstList");
                updateFuzzySearch(jsonString);
            }
        }
    }

    /**
     * The literal text "null" or an empty string hides the hot block. Otherwise fastjson parses a
     * JSON array into HotSubstEntity objects, and an empty result also hides the block.
     */
    private void updateHotSubst(String jsonString) {

        if (jsonString.equals("null") || jsonString.equals("")) {
            showHotSubst(false);
            return;
        }

        if (jsonString != null && !TextUtils.isEmpty(jsonString)
                && !jsonString.equals("null")) {
            // fastjson maps array elements to HotSubstEntity fields by name, such as substname and
            // substid.
            List<HotSubstEntity> list = JSON.parseArray(jsonString,
                    HotSubstEntity.class);
            if (list == null || list.size() <= 0) {
                showHotSubst(false);
            } else {
                freshHotSubstList(list);
            }
        }
    }

    /**
     * Handles empty input the same way as updateHotSubst. A non-empty list is drawn first and then
     * its panel is shown, which hides the hot/history panel.
     */
    private void updateFuzzySearch(String jsonString) {
        if (jsonString.equals("null") || jsonString.equals("")) {
            showFuzzySearch(false);
            return;
        }

        if (jsonString != null && !TextUtils.isEmpty(jsonString)
                && !jsonString.equals("null")) {
            try {

                List<SubstListEntity> list = JSON.parseArray(jsonString,
                        SubstListEntity.class);
                if (list == null || list.size() <= 0) {
                    showFuzzySearch(false);
                } else {
                    freshFuzzySearch(list);
                    showFuzzySearch(true);
                }
            } catch (Exception e) {
                // A parse failure is only printed, and the fuzzy panel is left as it was.
                System.out.println(e.getMessage());
            }
        }
    }

    /**
     * Rows with a blank substname are skipped, and validNum counts only the rows drawn, so up to
     * mHotSubstNums names appear. For example, names ["", "A", "B"] produce rows A and B.
     */
    private void freshHotSubstList(final List<HotSubstEntity> list) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        if (list != null && list.size() > 0) {
            showHotSubst(true);
            int validNum = 0;
            for (int i = 0; i < list.size() && validNum < mHotSubstNums; i++) {
                if (TextUtils.isEmpty(list.get(i).substname)) {
                    continue;
                }

                validNum++;
                View hotSubstView = inflater.inflate(R.layout.listitem_hotsubst,
                        null);
                TextView textView = (TextView) hotSubstView
                        .findViewById(R.id.listitem_hotsubst_text);
                textView.setText(list.get(i).substname);

                // start activity
                final int substId = Integer.parseInt(list.get(i).substid);
                hotSubstView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ActivitySubstSearch.this,
                                ActivitySubstDetails.class);
                        intent.putExtra("substId", substId);
                        intent.putExtra("LastPage", TAG);

                        startActivity(intent);
                    }
                });
                mHotSubstLinearLayout.addView(hotSubstView);
            }
        }
    }

    /**
     * Clears the old rows, then draws every entry with no cap. Each click checks pubflag: 0 shows
     * an alert and stops, with no history entry and no navigation. Any other value records the
     * name in the history and opens the details screen.
     */
    private void freshFuzzySearch(List<SubstListEntity> list) {
        mFuzzySubstLinearLayout.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                View fuzzyView = inflater.inflate(R.layout.listitem_fuzzysubst,
                        null);
                TextView textview = (TextView) fuzzyView
                        .findViewById(R.id.listitem_fuzzysubst_text);
                textview.setText(list.get(i).substname);

                final int substId = list.get(i).substid;
                final String substName = list.get(i).substname;
                final int pubFlag = list.get(i).pubflag;

                fuzzyView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (pubFlag == 0) {
                            FenriVelCommon.showAlert(
                                    ActivitySubstSearch.this,
                                    getResources().getString(
                                            R.string.sublist_no_pub));
                            return;
                        }

                        Intent intent = new Intent();
                        intent.setClass(ActivitySubstSearch.this,
                                ActivitySubstDetails.class);
                        intent.putExtra("substId", substId);
                        intent.putExtra("LastPage", TAG);

                        // The entry's name is recorded in the history, not the text that was
                        // typed.
                        mSearchKey = substName;
                        updateHistorySearchLayout(mSearchKey);
                        startActivity(intent);
                    }
                });
                mFuzzySubstLinearLayout.addView(fuzzyView);
            }
        }
    }

    /**
     * Toggles only the hot block, which lives inside the hot/history scroll view.
     */
    private void showHotSubst(boolean show) {
        if (show) {
            mRootHotSubstLayout.setVisibility(View.VISIBLE);
        } else {
            mRootHotSubstLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The fuzzy panel and the hot/history panel are shown one at a time, never together.
     */
    private void showFuzzySearch(boolean show) {
        if (show) {
            mFuzzyScrollView.setVisibility(View.VISIBLE);
            mHotHistoryScrollView.setVisibility(View.GONE);
        } else {
            mFuzzyScrollView.setVisibility(View.GONE);
            mHotHistoryScrollView.setVisibility(View.VISIBLE);
        }
    }

    private void initHotSubstList() {
        // These locals shadow the fields, so the hot request is sent with "1" and "5" rather than
        // "1" and "10".
        String pageNo = mNowPageString;
        String pageSize = mPageSizeString;
        AsyncTaskHotSubst hotsubst = new AsyncTaskHotSubst();
        hotsubst.hotSubst(pageNo, pageSize);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(this);
        // Unregisters the same receiver object that initView registered.
        localBroadcastManager.unregisterReceiver(mBroadCastReiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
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
