/*
 * Shows an image news article as a swipeable pager with one page per image and a final page
 * holding the article's comment list, plus a comment box and a share action. initView reads the
 * NewsEntity and list position from the launching intent and builds every page view and caption up
 * front. It then starts background requests that bump the view count, load the first comment page
 * and fetch fresh view and comment counts. Comment paging state (pageNo, pageSize, loadMoreFlag)
 * is shared by the initial load, load-more and the refresh after posting. Leaving by back returns
 * the list position and latest counts to the caller as the activity result.
 */
package com.fenrivel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseFragmentActivity;
import com.fenrivel.base.KEBaseLinkedListAdapter;
import com.fenrivel.entity.ArticleImageItemBean;
import com.fenrivel.entity.CommentEntity;
import com.fenrivel.entity.NewsEntity;
import com.fenrivel.entity.ShareEntity;
import com.fenrivel.entity.ViewCountEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.imageloader.ImageLoader;
import com.fenrivel.popupwindows.PopupWindowShare;
import com.fenrivel.pulltorefreshlistview.OnRefreshListener;
import com.fenrivel.pulltorefreshlistview.RefreshListView;
import com.fenrivel.util.BitmapRecycleUtil;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;
import com.fenrivel.widget.CustomImageView;
import com.fenrivel.widget.PagerAdapterNews;
import com.fenrivel.widget.ViewPagerNews;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Image News page
 *
 */
public class ActivityImageNewsDetails extends KEBaseFragmentActivity implements AdapterView.OnItemClickListener,
        OnRefreshListener, View.OnClickListener, ViewPagerNews.OnPageChangeListener {

    /**
     * Log tag for this activity.
     */
    public static String TAG = ActivityImageNewsDetails.class.getSimpleName();

    /**
     * Row view types reported by MyListAdapter.getItemViewType: the title header at row 0 and a
     * comment row everywhere else.
     */
    public interface NewsType {
        int COMMENTS_NORMAL = 0; // comment normal
        int COMMENTS_TITLE = 1; // comment title
    }

    private ViewPagerNews mPager;
    /**
     * Pager pages in order: one inflated image view per entry of mImageList, then the comments
     * view last, so the comments page index is pagers.size() - 1.
     */
    private List<View> pagers = new ArrayList<View>();
    private TextView mCurContent;
    /**
     * Caption text per image page, index-aligned with mImageList and the first entries of pagers;
     * there is no entry for the comments page.
     */
    private List<String> contents = new ArrayList<String>();
    private View mView = null;
    /**
     * Comment count label in the list header row, reassigned each time row 0 is bound.
     */
    private TextView mCommentNum;
    private MyPagerAdapter mAdapter;
    /**
     * Replaced by newsEntity.images in initView, which may leave it null.
     */
    private List<ArticleImageItemBean> mImageList = new ArrayList<ArticleImageItemBean>();
    public int pageSize = 10; //每页显示个数
    /**
     * Last comment page already shown; load-more requests pageNo + 1 and advances pageNo only
     * after a non-empty response.
     */
    public int pageNo = 1; //页数

    private RefreshListView mListView;
    private ScrollView mScrollView;
    private MyListAdapter mListAdapter;

    private NewsEntity newsEntity = null;
    private EditText mSendEditText;
    private String mCommentContent;
    private long mUserId;
    private TextView mNoCommentTextView;
    private LinearLayout mLoadingLayout;

    private ImageLoader mImgLoaderNormal;
    private ImageLoader mImgLoaderHead;
    /**
     * Caption toggle state, read before clickViewPager flips it; it starts false, so the first tap
     * hides the caption.
     */
    private boolean clickFlag = false;
    /**
     * True while the server may hold more comments; cleared when a page returns fewer than
     * pageSize rows or nothing.
     */
    private boolean loadMoreFlag = true;
    /**
     * List position handed in by the caller, echoed back unchanged by exitPage.
     */
    private int newsPosition = -1;
    /**
     * Latest counts from queryCount; stays null if that request never succeeds, and is returned to
     * the caller as it stands.
     */
    private ViewCountEntity viewCountEntity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagenews_details);
        // All setup, including the network requests, happens in initView once the layout is set.
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through exitPage so the caller receives the position and counts result; other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * Init layout view
     */
    protected void initView() {

        // Two loaders: one for article images, one for commenter avatars that uses a default
        // avatar drawable.
        mImgLoaderNormal = new ImageLoader();
        mImgLoaderNormal.setContext(this);
        mImgLoaderHead = new ImageLoader();
        mImgLoaderHead.setContext(this);
        mImgLoaderHead.setDefaultResId(R.drawable.mypage_header_photo_default);

        // back
        RelativeLayout mBackLayout = (RelativeLayout) findViewById(R.id.imagenews_detail_back);
        mBackLayout.setOnClickListener(this);

        // share
        RelativeLayout mShareLayout = (RelativeLayout) findViewById(R.id.imagenews_detail_share);
        mShareLayout.setOnClickListener(this);

        // ViewPager
        mPager = (ViewPagerNews) findViewById(R.id.newsimage_vp);
        mCurContent = (TextView) findViewById(R.id.news_images_content);
        mScrollView = (ScrollView) findViewById(R.id.news_images_sv);

        Button mSendBtn = (Button) findViewById(R.id.comments_comment_send);
        mSendBtn.setOnClickListener(this);
        mSendEditText = (EditText) findViewById(R.id.comments_comment_edit);
        // receive News information
        Bundle bundle = getIntent().getExtras();
        newsEntity = (NewsEntity) bundle.getSerializable(NewsEntity.class.getSimpleName());
        newsPosition = bundle.getInt("position");
        // Without an entity, setup stops here: the pager gets no adapter and no request is
        // started.
        if (newsEntity == null) {
            return;
        }
        mImageList = newsEntity.images;
        // Pages are inflated for every image now, while each image is loaded only when its page is
        // shown. Caption example: with 3 images, the second page reads "2/3", two tabs, then the
        // image name.
        if (mImageList != null) {
            for (int i = 0; i < mImageList.size(); i++) {
                mView = LayoutInflater.from(this).inflate(R.layout.viewpager_imagenews, null);
                pagers.add(mView);
                contents.add((i + 1) + "/" + mImageList.size() + "\t\t" + mImageList.get(i).name);
            }
        }

        // start add ListView News comments
        View mView1 = LayoutInflater.from(this).inflate(R.layout.view_news_comments, null);
        mLoadingLayout = (LinearLayout) mView1.findViewById(R.id.news_comments_loading);
        // Appended after the image pages, which makes the comments view the last pager page.
        pagers.add(mView1);

        mListAdapter = new MyListAdapter(this);
        mListView = (RefreshListView) mView1.findViewById(R.id.news_comments_listview);
        mNoCommentTextView = (TextView) mView1.findViewById(R.id.news_comments_no_comments);
        mListView.setAdapter(mListAdapter);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        // Only pull-up load-more is used; pull-down refresh is turned off, which is why
        // onDownPullRefresh is empty.
        mListView.disableDownRefresh();
        // Requests comment page pageNo (1 at this point); results fill mListAdapter when the task
        // finishes.
        loadingInitComments();
        // end add ListView News comments

        mAdapter = new MyPagerAdapter();
        mPager.setAdapter(mAdapter);// 给ViewPager设置适配器
        mPager.setOnPageChangeListener(this);// 设置ViewPager页面滚动监听器
        // Captions start at the first image; with no images, the caption is blank.
        if (contents.size() > 0) {
            mCurContent.setText(contents.get(0));
        } else {
            mCurContent.setText("");
        }

        updateArticleViewCount();
        // The first page is not announced through onPageSelected, so its image is queued here.
        initFirstPageImage();
        queryCount();
    }

    /**
     * query News Comment Count And View Count
     */
    private void queryCount() {

        // Does nothing offline; the article id passed to execute becomes params[0].
        if (!FenriVelCommon.netWorkStatusCheck(this)) {
            return;
        }

        AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                // The literal string "null" marks a failed request, so onPostExecute tests for
                // that marker as well as for empty text.
                String result = "null";
                try {
                    result = HttpClientHelper.queryNewsCountById(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Activity activity = ActivityImageNewsDetails.this;

                // On a usable JSON response, copies the fresh counts into newsEntity and redraws
                // the list so the header row shows the new comment count; on a parse error the
                // message is printed and the old counts stay.
                if (null != result && !TextUtils.isEmpty(result) && !result.equals("null")) {
                    if (activity == null)
                        return;
                    try {
                        viewCountEntity = JSON.parseObject(result, ViewCountEntity.class);
                        if (viewCountEntity != null) {
                            newsEntity.viewcount = viewCountEntity.viewcount;//最新视图数
                            newsEntity.commentcount = viewCountEntity.commentcount;//最新评论数
                            mListAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }
            }

        };
        asyncTask.execute(Long.toString(newsEntity.articleid));
    }

    private void initFirstPageImage() {
        // pagers always holds the comments page, so its size alone can't show that image pages
        // exist; mImageList is checked as well.
        if (mImageList == null || pagers == null || pagers.size() <= 0) {
            return;
        }

        if (mImageList.size() <= 0) {
            return;
        }

        // Page 0 is the first image page whenever mImageList is non-empty; the url is stored as
        // the view tag before the load is queued, as every image load in this class does.
        CustomImageView imgView = (CustomImageView) pagers.get(0)
                .findViewById(R.id.viewpager_imagenews_image);
        imgView.setOnClickListener(this);
        if (!TextUtils.isEmpty(mImageList.get(0).imageurl)) {
            imgView.setTag(mImageList.get(0).imageurl);
            mImgLoaderNormal.addTask(mImageList.get(0).imageurl, imgView);
            mImgLoaderNormal.doTask();
        }
    }

    /**
     *@Title: updateArticleViewCount
     *@Description: update Article ViewCount
     */
    public void updateArticleViewCount() {

        if (!FenriVelCommon.netWorkStatusCheck(this)) {
            return;
        }

        AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                String result = "null";
                try {
                    result = HttpClientHelper.updateArticleViewCount(Long.toString(newsEntity.articleid));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Success is the JSON-quoted string "success"; any other answer, including the
                // "null" failure marker, is only logged.
                if (!result.equals("\"success\"")) {
                    Log.d(TAG, "ActivityImageNewsDetails.updateArticleViewCount.result=" + result);
                }
            }

        };
        asyncTask.execute(Long.toString(newsEntity.articleid));
    }

    /**
     * Load News Comments Information
     */
    public void loadingInitComments() {

        if (!FenriVelCommon.netWorkStatusCheck(this)) {
            return;
        }

        AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                String result = "null";
                try {
                    result = HttpClientHelper.queryCommentListById(params[0], params[1],
                            params[2]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Activity activity = ActivityImageNewsDetails.this;
                if (activity == null)
                    return;

                // A failed or empty response shows the no-comments text in place of the list.
                if (result.equals("null") || result.equals("")) {
                    showCommentsListView(false);
                }

                if (null != result && !TextUtils.isEmpty(result) && !result.equals("null")) {
                    try {
                        // Example with pageSize 10: 10 rows keep loadMoreFlag true; 7 rows clear
                        // it and show the no-more footer; an empty array clears it and shows the
                        // no-comments text.
                        List list = JSON.parseArray(result, CommentEntity.class);

                        if (list != null) {
                            if (list.size() > 0) {
                                if (list.size() < pageSize) {
                                    loadMoreFlag = false;
                                } else {
                                    loadMoreFlag = true;
                                }
                                // freshListView replaces the whole list, so calling this again
                                // after posting a comment doesn't duplicate rows.
                                freshListView((ArrayList<CommentEntity>) list);
                                showCommentsListView(true);
                            } else {
                                loadMoreFlag = false;
                                showCommentsListView(false);
                            }
                        }
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }

                // Runs on every outcome so the footer matches loadMoreFlag; after a failed request
                // the flag keeps its previous value.
                if (!loadMoreFlag) {
                    mListView.showNoMoreView();
                } else {
                    mListView.hideNoMoreView();
                }

            }
        };//asyncTask
        // Arguments in order: article id, page number, page size, matching params[0] to params[2]
        // above.
        asyncTask.execute(Long.toString(newsEntity.articleid), Integer.toString(pageNo),
                Integer.toString(pageSize));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imagenews_detail_back:
                exitPage();
                break;
            case R.id.imagenews_detail_share:
                sharePop();
                break;
            case R.id.comments_comment_send:
                // Not logged in: opens the login screen with request code 5002, and
                // onActivityResult posts the comment when login comes back with RESULT_OK.
                if (FenriVelApp.getIsLogin()) {
                    addComment();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, ActivityLogin.class);
                    this.startActivityForResult(intent, 5002);
                }
                break;
            // Tapping an image page toggles the caption panel.
            case R.id.viewpager_imagenews_image:
                clickViewPager();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only the login request code 5002 leads to posting the text still in the edit box.
            if (requestCode == 5002) {
                addComment();
            }
        }
    }

    /**
     * Obtain edittext input information
     *
     * @return
     */
    private String obtainInputString() {
        return mSendEditText.getText().toString();
    }

    public void freshListView(ArrayList<CommentEntity> data) {
        if (data == null)
            return;

        if (mListAdapter == null)
            return;

        // Clears the adapter and puts a blank CommentEntity first as the header row, since
        // MyListAdapter draws row 0 from newsEntity rather than from its item; real comments start
        // at row 1.
        mListAdapter.removeAll();

        CommentEntity news = new CommentEntity();
        mListAdapter.addObject(news);
        for (int i = 0; i < data.size(); i++) {
            mListAdapter.addObject(data.get(i));
        }
        mListAdapter.notifyDataSetChanged();
    }

    public void addFirstListView(ArrayList<CommentEntity> data) {
        if (data == null)
            return;
        // Unlike freshListView, no header placeholder is inserted here.
        if (mListAdapter == null)
            return;
        for (int i = 0; i < data.size(); i++) {
            mListAdapter.addFirst(data.get(i));
        }
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows, leaving the header placeholder first; load-more uses this.
     */
    public void addLastListView(ArrayList<CommentEntity> data) {
        if (data == null)
            return;
        if (mListAdapter == null)
            return;

        for (int i = 0; i < data.size(); i++) {
            mListAdapter.addLast(data.get(i));
        }
        mListAdapter.notifyDataSetChanged();
    }

    public void loadingProc(boolean flag) {
        // While flag is true, the loading layout stands in for the list.
        if (flag) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    public void showCommentsListView(boolean flag) {
        // The list and the no-comments text are shown one at a time, never both.
        if (flag) {
            mListView.setVisibility(View.VISIBLE);
            mNoCommentTextView.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.GONE);
            mNoCommentTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDownPullRefresh() {
    }

    @Override
    public void onLoadingMore() {

        // Offline or with nothing more to load, it only closes the footer so the list leaves its
        // loading state.
        if (FenriVelCommon.netWorkStatusCheck(this) && loadMoreFlag == true) {
        } else {
            mListView.hideFooterView();
            return;
        }

        AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                String result = "null";
                try {
                    result = HttpClientHelper.queryCommentListById(params[0], params[1],
                            params[2]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // A failed or empty response stops further load-more attempts.
                if (result.equals("null") || result.equals("")) {
                    loadMoreFlag = false;
                }

                if (null != result && !TextUtils.isEmpty(result) && !result.equals("null")) {
                    try {
                        List list = JSON.parseArray(result, CommentEntity.class);
                        if (list != null) {
                            if (list.size() > 0) {
                                if (list.size() < pageSize) {
                                    loadMoreFlag = false;
                                } else {
                                    loadMoreFlag = true;
                                }
                                // pageNo advances only after a non-empty page arrives, so a failed
                                // fetch asks for the same page next time. Example: with pageNo 1,
                                // page 2 is requested; 10 rows appended make pageNo 2 and keep
                                // loading enabled.
                                addLastListView((ArrayList<CommentEntity>) list);
                                pageNo += 1;
                            } else { //end data
                                loadMoreFlag = false;
                            }
                        }

                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }

                if (!loadMoreFlag) {
                    mListView.showNoMoreView();
                } else {
                    mListView.hideNoMoreView();
                }

                // The footer is hidden after every response, whether it succeeded or not.
                mListView.hideFooterView();

            }
        };//asyncTask
        // Asks for the page after the last one shown.
        asyncTask.execute(Long.toString(newsEntity.articleid), Integer.toString(pageNo + 1),
                Integer.toString(pageSize));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * @Title: addComment
     * @Description: click "send" button after add comment message
     */
    public void addComment() {

        if (!FenriVelCommon.netWorkStatusCheck(this)) {
            return;
        }

        // Empty text raises an alert and fewer than 5 characters raises a toast stating that
        // minimum; in both cases nothing is sent.
        mCommentContent = obtainInputString();

        if (TextUtils.isEmpty(mCommentContent) || TextUtils.equals("", mCommentContent)) {
            FenriVelCommon.showAlert(this, getResources().getString(
                    R.string.information_comments_empty));
            return;
        }

        if (mCommentContent.length() < 5) {
            FenriVelCommon.showToast(this, "评论字数不能少于5个字", Toast.LENGTH_SHORT);
            return;
        }

        // Reads the current user's id; the send-button path checks login before reaching this.
        mUserId = FenriVelApp.getAuthor().getUserId();

        AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                String result = "null";
                try {
                    result = HttpClientHelper.addComment(params[0], params[1], params[2]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Activity activity = ActivityImageNewsDetails.this;
                // On success the box is cleared, the pager jumps to the comments page, paging
                // resets to page 1, and the first page and counts are reloaded so the new comment
                // and count appear; user info is refreshed as well. Any other answer shows the
                // error toast.
                if (result.equals("\"success\"") && activity != null) {
                    mSendEditText.setText(""); // clean edittext
                    /**
                     * Article added after evaluation, clear the box, and jumped to the last scroll comment page
                     * Add comment data and refresh the list
                     */
                    mPager.setCurrentItem(pagers.size() - 1);
                    pageNo = 1;
                    loadMoreFlag = true;
                    loadingInitComments();
                    queryCount();
                    FenriVelCommon.showToast(activity,
                            activity.getResources().getString(R.string.substdetails_comments_success),
                            Toast.LENGTH_SHORT);
                    FenriVelCommon.obtainUserInfo(ActivityImageNewsDetails.this);
                } else {
                    if (activity != null) {
                        FenriVelCommon.showToast(activity,
                                activity.getResources().getString(R.string.information_comments_error),
                                Toast.LENGTH_SHORT);
                    }
                }
            }
        };
        // Arguments in order: article id, comment text, user id.
        asyncTask.execute(Long.toString(newsEntity.articleid), mCommentContent,
                Long.toString(mUserId));
    }

    /**
     * Click the image to get a hidden text
     */
    private void clickViewPager() {
        // Shows or hides using the current flag, then flips it: tap one hides (flag false), tap
        // two shows (flag true).
        showTextInfo(clickFlag);
        clickFlag = clickFlag ? false : true;
    }

    /**
     * Article text popup information display
     *
     * @param status
     */
    private void showTextInfo(boolean status) {
        if (status) {
            // The ScrollView holds the caption text.
            mScrollView.setVisibility(View.VISIBLE);
        } else {
            mScrollView.setVisibility(View.GONE);
        }
    }

    private void sharePop() {
        if (newsEntity == null) {
            return;
        }
        ShareEntity shareEntity = new ShareEntity();
        StringBuilder sb = new StringBuilder();
        // The title joins the app name and the article title with a full-width bar; the content is
        // a fixed sentence wrapping the title.
        sb.append(getString(R.string.app_name)).append("｜").append(newsEntity.title);
        shareEntity.title = sb.toString();

        sb.setLength(0);
        sb.append("我正在看【").append(newsEntity.title).append("】，").append("分享给你，一起看吧！~_~");
        shareEntity.content = sb.toString();
        shareEntity.url = newsEntity.linkurl;
        // Share type 4 and popup mode 2 are passed as given; the first image, if there is one,
        // becomes the share thumbnail.
        shareEntity.sharetype = 4;
        if (mImageList != null && mImageList.size() > 0) {
            shareEntity.imageurl = mImageList.get(0).imageurl;
        }
        PopupWindowShare popupWindowShare = new PopupWindowShare(this, shareEntity, 2);
        popupWindowShare.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private void exitPage() {
        Intent data = new Intent();
        // Returns the caller's list position and the latest counts (null if queryCount never
        // succeeded) with RESULT_OK so the caller can update that row.
        data.putExtra("position", newsPosition);
        data.putExtra("viewCountEntity", viewCountEntity);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 界面滑动监听事件
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The last page is the comments list, so the caption panel is hidden. Example with 3
        // images: pagers has size 4, position 3 is comments, and positions 0 to 2 show their
        // caption and load their image.
        if (pagers.size() == position + 1) {
            mScrollView.setVisibility(View.GONE);
        } else {
            mScrollView.setVisibility(View.VISIBLE);
            mCurContent.setText(contents.get(position));
            CustomImageView imgView = (CustomImageView) pagers.get(position)
                    .findViewById(R.id.viewpager_imagenews_image);
            imgView.setOnClickListener(this);
            // The image is queued again on every selection because destroyItem recycles the
            // bitmaps of pages that leave the pager.
            if (!TextUtils.isEmpty(mImageList.get(position).imageurl)) {
                imgView.setTag(mImageList.get(position).imageurl);
                mImgLoaderNormal.addTask(mImageList.get(position).imageurl, imgView);
                mImgLoaderNormal.doTask();
            }
        }

    }

    // 自定义一个ViewPager适配器
    private class MyPagerAdapter extends PagerAdapterNews {
        @Override
        public int getCount() {
            // Page count includes the trailing comments page.
            return pagers.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The same prebuilt view is added every time its page is instantiated and is returned as
         * its own key, which isViewFromObject matches by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 实例化一个页卡
            container.addView(pagers.get(position));
            return pagers.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            if (view != null) {
                // Frees the page image's bitmap before the view is detached; onPageSelected loads
                // it again when the page is shown.
                CustomImageView imgView = (CustomImageView) view
                        .findViewById(R.id.viewpager_imagenews_image);
                BitmapRecycleUtil.recycleImageView(imgView);
            }
            container.removeView(view);
        }

    }


    /**
     * Comment list adapter whose row 0 is a header built from newsEntity (title, author, date,
     * comment count) and whose later rows draw CommentEntity items through a ViewHold cache.
     */
    public class MyListAdapter extends KEBaseLinkedListAdapter {

        /**
         * Cached child views of a comment row, stored as the row view's tag.
         */
        class ViewHold {
            public ImageView icon;
            public TextView nickname;
            public TextView comment_date;
            public TextView content;
            public ImageView praiseImage;
            public TextView praise;
            public TextView district;
        }

        private Context context;
        private LayoutInflater layoutInflater;

        public MyListAdapter(Context context) {
            this.context = context;
            layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CommentEntity comment = (CommentEntity) getItem(position);
            // The header is inflated fresh on every bind, ignoring convertView; its item is the
            // placeholder from freshListView and is not read.
            if (position == 0) {
                View view = layoutInflater.inflate(R.layout.listitem_comments_top_title, null);
                TextView mTitle = (TextView) view.findViewById(R.id.top_title_title);
                mTitle.setText(newsEntity.title);

                TextView mComeFrom = (TextView) view.findViewById(R.id.top_title_comefrom);
                mComeFrom.setText(newsEntity.author);

                TextView mTime = (TextView) view.findViewById(R.id.top_title_time);
                mTime.setText(newsEntity.create_date);

                mCommentNum = (TextView) view.findViewById(R.id.top_title_comment_num);
                // The label is a fixed word followed by the count from newsEntity, which
                // queryCount refreshes.
                mCommentNum.setText("评论" + Integer.toString(newsEntity.commentcount));

                return view;
            }

            ViewHold viewHold = null;
            // getItemViewType keeps header and comment views apart, so a reused convertView here
            // is a comment row that carries a ViewHold tag.
            if (convertView == null) {
                viewHold = new ViewHold();
                convertView = layoutInflater.inflate(R.layout.listitem_comments, null);
                viewHold.icon = (ImageView) convertView.findViewById(R.id.listitem_comments_img);
                viewHold.nickname = (TextView) convertView
                        .findViewById(R.id.listitem_comments_nickname);
                viewHold.comment_date = (TextView) convertView
                        .findViewById(R.id.listitem_comments_time);
                viewHold.content = (TextView) convertView
                        .findViewById(R.id.listitem_comments_content);

                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }
            if (comment != null) {
                // The avatar goes through the head loader, with its url set as the view tag first.
                if (comment.imageurl != null) {
                    viewHold.icon.setTag(comment.imageurl);
                    mImgLoaderHead.addTask(comment.imageurl, viewHold.icon);
                    mImgLoaderHead.doTask();
                }
                // With no nickname, the name shown is the username passed through usernameCheck.
                if (!TextUtils.isEmpty(comment.nickname) && !TextUtils.equals(comment.nickname, "")) {
                    viewHold.nickname.setText(comment.nickname);
                } else {
                    viewHold.nickname.setText(FenriVelCommon.usernameCheck(comment.username));
                }
                viewHold.content.setText(comment.content);
                viewHold.comment_date.setText(comment.comment_date);
            }

            return convertView;
        }

        /**
         * Row 0 gets its own type so that list recycling never passes the header view to a comment
         * row.
         */
        @Override
        public int getItemViewType(int position) {
            // 0代表普通列表
            // 1代表新闻标题，滚动到顶部不显示
            return position == 0 ? NewsType.COMMENTS_TITLE : NewsType.COMMENTS_NORMAL;
        }

        /**
         * One count each for COMMENTS_NORMAL and COMMENTS_TITLE.
         */
        @Override
        public int getViewTypeCount() {
            // level 1 Type
            return 2;
        }
    }

}
