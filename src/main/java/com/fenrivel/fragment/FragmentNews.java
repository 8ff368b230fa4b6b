/*
 * Shows a paged news list with pull-down refresh and load-more, and opens a detail screen when a
 * row is tapped. Once the view exists, loadingInitNews fetches the first page and replaces the
 * list. It then stores the first item's articleid in both initLoadId and pullRefreshId.
 * onDownPullRefresh sends pullRefreshId and puts the returned items at the head of the list, while
 * onLoadingMore sends initLoadId with page pageNo+1 and adds items at the tail. loadMoreFlag turns
 * false when a page comes back shorter than pageSize, which stops paging. MyListAdapter draws
 * image rows and normal rows from articletype, and onActivityResult copies updated view and
 * comment counts back into the tapped row.
 */
package com.fenrivel.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.activity.ActivityImageNewsDetails;
import com.fenrivel.activity.ActivityNewsDetails;
import com.fenrivel.base.KEBaseFragment;
import com.fenrivel.base.KEBaseLinkedListAdapter;
import com.fenrivel.entity.NewsEntity;
import com.fenrivel.entity.ViewCountEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.imageloader.ImageLoader;
import com.fenrivel.pulltorefreshlistview.OnRefreshListener;
import com.fenrivel.pulltorefreshlistview.RefreshListView;
import com.fenrivel.util.BitmapRecycleUtil;
import com.fenrivel.util.FenriVelCommon;
import com.fenrivel.widget.CustomImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentNews extends KEBaseFragment
	implements AdapterView.OnItemClickListener,
	OnRefreshListener {
	
	public static String TAG = FragmentNews.class.getSimpleName();
	
	private RefreshListView mListView;
	private MyListAdapter mListAdapter;
	private ImageLoader mImgLoader;
	
	/**
	 * Maps the list view to the ids of the image views in its rows, so that
	 * BitmapRecycleUtil.recycle can release their bitmaps in onDestroy; the map is filled in
	 * initView.
	 */
	Map<View, int[]> recycleViews;
	
	/**
	 * Items asked for per request; a response with fewer items than this ends paging.
	 */
	public int pageSize = 10;
	/**
	 * Last page added to the list; onLoadingMore asks for pageNo+1 and raises pageNo only after a
	 * non-empty page, so a failed request asks for the same page again.
	 */
	public int pageNo = 1;
	/**
	 * articleid of the first item of the initial load, sent with every load-more request; it stays
	 * -1 until a first load succeeds.
	 */
	public long initLoadId = -1;
	/**
	 * articleid at the head of the list, sent on each pull-down and moved forward after each
	 * non-empty refresh.
	 */
	public long pullRefreshId = -1;
	
	/**
	 * While false, onLoadingMore only hides the footer, and the no-more view is shown.
	 */
	private boolean loadMoreFlag = true;
	private LinearLayout mLoadingLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView looks views up through getView(), which only returns the layout once
		// onCreateView has returned it.
		initView();
	}
	
	public interface NewsType {
		int NEWS_NORMAL = 0;
		int NEWS_IMAGE = 1;
	}
	
	@Override
	public void onDestroy() {
		BitmapRecycleUtil.recycle(recycleViews);
		super.onDestroy();
	}

	/**
	 * The adapter is set before loadingInitNews starts its task; the task's results arrive later
	 * on the main thread.
	 */
	protected void initView() {
		mLoadingLayout = (LinearLayout) getView().findViewById(R.id.news_loading);
		mListAdapter = new MyListAdapter(getActivity());
		
		mListView = (RefreshListView) getView().findViewById(R.id.news_listview);
		mListView.setAdapter(mListAdapter);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		
		mImgLoader = new ImageLoader();
		mImgLoader.setContext(getActivity());
		mImgLoader.setRecycleWhenRemove(true);
		
		loadingInitNews();
		
		recycleViews = new HashMap<View, int[]>();
		recycleViews.put(mListView, new int[]{
				R.id.listitem_news_img,
				R.id.listitem_news_middle_img1,
				R.id.listitem_news_middle_img2,
				R.id.listitem_news_middle_img3
				
		});
	}
	
	public void loadingInitNews() {
		// With no network nothing is requested, and the loading layout is never shown.
		if (!FenriVelCommon.netWorkStatusCheck(getActivity())) {
			return;
		}
		
		new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The list stays hidden behind the loading layout until onPostExecute calls
				// loadingProc(false), which runs whether or not the response parsed.
				loadingProc(true);
			}

			@Override
			protected String doInBackground(String... params) {
				// A failed request returns the string "null", which the post-execute check treats
				// like a "null" body.
				String result = "null";
				try {
					result = HttpClientHelper.loadingNews(params[0], params[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (!result.equals("null") && !result.equals("") && result != null && !TextUtils.isEmpty(result) && !result.equals("null")) {
					try {
						List<NewsEntity> obj = JSON.parseArray(result, NewsEntity.class);
						if (obj != null && obj.size() > 0) {
							// With pageSize 10, a first page of 7 items sets loadMoreFlag false
							// and shows the no-more view; 10 items keeps paging on.
							if (obj.size() < pageSize) {
								loadMoreFlag = false;
							} else {
								loadMoreFlag = true;
							}
							
							// freshListView replaces every row. The first item's id then anchors
							// both later paging and refresh.
							freshListView((ArrayList<NewsEntity>) obj);
							initLoadId = obj.get(0).articleid;
							pullRefreshId = initLoadId;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// A response that is empty or fails to parse leaves loadMoreFlag as it was, which
				// is true at start.
				if (!loadMoreFlag) {
					mListView.showNoMoreView();
				} else {
					mListView.hideNoMoreView();
				}
				
				loadingProc(false);
			}
			
		}.execute(new String[] {Integer.toString(pageSize), Integer.toString(pageNo)});
	}

	@Override
	public void onDownPullRefresh() {
		if (!FenriVelCommon.netWorkStatusCheck(getActivity())) {
			// Hides the refresh header, which would otherwise stay open because no task runs.
			mListView.hideHeaderView();
			return;
		}
		
		new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				String result = "null";
				try {
					result = HttpClientHelper.loadingPullRefreshNews(params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (!result.equals("null") && !result.equals("") && result != null && !TextUtils.isEmpty(result) && !result.equals("null")) {
					try {
						List<NewsEntity> obj = JSON.parseArray(result, NewsEntity.class);
						// An empty result leaves pullRefreshId unchanged, so the next pull sends
						// the same id.
						if (obj != null && obj.size() > 0) {
							
							addFirstListView((ArrayList<NewsEntity>) obj);
							pullRefreshId = obj.get(0).articleid;
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
					} 
				}
				
				// Reached on every path, so the header always closes.
				mListView.hideHeaderView();
			}
			
		}.execute(new String[] {Long.toString(pullRefreshId)});
		
	}

	@Override
	public void onLoadingMore() {
		// Hides the footer when there is no network or paging has stopped.
		if (!FenriVelCommon.netWorkStatusCheck(getActivity()) || !loadMoreFlag) {
			mListView.hideFooterView();
			return;
		}
		
		// Sends initLoadId, pageSize and pageNo+1, in that order.
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "null";
				try {
					result = HttpClientHelper.loadingMoreNews(params[0], params[1], params[2]);
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// doInBackground returns null after an exception, which leaves paging as it was;
				// a "null" or empty response stops further paging.
				if (result != null && (result.equals("null") || result.equals(""))) {
					loadMoreFlag = false;
				} else if (result != null && !TextUtils.isEmpty(result) && !result.equals("null")) {
					try {
						List<NewsEntity> obj = JSON.parseArray(result, NewsEntity.class);
						if (obj != null && obj.size() > 0) {
							// With pageSize 10, a page of 10 keeps paging on and a page of 4 stops
							// it; with pageNo 1 the request asked for page 2, and after the append
							// pageNo becomes 2, so the next request asks for 3.
							if (obj.size() < pageSize) {
								loadMoreFlag = false;
							} else {
								loadMoreFlag = true;
							}
							
							addLastListView((ArrayList<NewsEntity>) obj);
							pageNo++;
						} else {
							// A well-formed but empty array also ends paging.
							loadMoreFlag = false;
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
				
				// Reached on every path, so the footer always closes.
				mListView.hideFooterView();
			}
			
		}.execute(new String[] {Long.toString(initLoadId), Integer.toString(pageSize), Integer.toString(pageNo + 1)});
	}
	
	/**
	 * Clears the adapter and adds the items in order; a null list or a missing adapter changes
	 * nothing.
	 */
	public void freshListView(ArrayList<NewsEntity> articleEntities) {
		if (articleEntities == null)
			return;
		
		if (mListAdapter == null)
			return;
		
		mListAdapter.removeAll();
		for (int i = 0; i < articleEntities.size(); ++i)
			mListAdapter.addObject(articleEntities.get(i));
		
		mListAdapter.notifyDataSetChanged();
	}
	
	public void addFirstListView(ArrayList<NewsEntity> articleEntities) {
		if (articleEntities == null)
			return;
		if (mListAdapter == null) 
			return;
		
		// Items are inserted at the head from last to first, so the batch keeps its order above
		// the old rows: [a, b, c] shows as a, b, c. pullRefreshId takes obj.get(0).
		for (int i = articleEntities.size() - 1; i >= 0; --i)
			mListAdapter.addFirst(articleEntities.get(i));
		
		mListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Adds the items at the tail in the order received, below the rows already shown.
	 */
	public void addLastListView(ArrayList<NewsEntity> articleEntities) {
		if (articleEntities == null)
			return;
		if (mListAdapter == null)
			return;
			
		for (int i = 0; i < articleEntities.size(); ++i)
			mListAdapter.addLast(articleEntities.get(i));
		
		mListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Shows exactly one of the loading layout and the list: true shows the loading layout, false
	 * shows the list.
	 */
	public void loadingProc(boolean flag) {
		if(flag){
			mLoadingLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}else{
			mLoadingLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Holds the rows through the inherited list methods (getItem, addFirst, addLast, removeAll,
	 * getList) and builds each row with a ViewHold kept in the view's tag.
	 */
	public class MyListAdapter extends KEBaseLinkedListAdapter {

		private Context context;
		private LayoutInflater layoutInflater;
		
		public MyListAdapter(Context context) {
			super();
			this.context = context;
			this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getItemViewType(int position) {
			NewsEntity art = (NewsEntity) getItem(position);
			// Any articletype other than NEWS_IMAGE, including 2, gets the normal layout.
			if (art.articletype == NewsType.NEWS_IMAGE) {
				return NewsType.NEWS_IMAGE;
			}
			return NewsType.NEWS_NORMAL;
		}

		@Override
		public int getViewTypeCount() {
			// Two types make ListView pass in only a convertView of the same type, so the ViewHold
			// taken from its tag matches the bean's layout.
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewsEntity bean = (NewsEntity) getItem(position);
			ViewHold viewHold = null;
			View view = convertView;
			if (convertView == null) {
				viewHold = new ViewHold();
				if (bean.articletype == NewsType.NEWS_IMAGE) {
					view = layoutInflater.inflate(R.layout.listitem_news_middle, null);
					viewHold.title = (TextView) view.findViewById(R.id.listitem_news_middle_title);
					viewHold.icon1 = (CustomImageView) view.findViewById(R.id.listitem_news_middle_img1);
					viewHold.icon2 = (CustomImageView) view.findViewById(R.id.listitem_news_middle_img2);
					viewHold.icon3 = (CustomImageView) view.findViewById(R.id.listitem_news_middle_img3);
					viewHold.commentscount = (TextView) view.findViewById(R.id.listitem_news_middle_comments);
					view.setTag(viewHold);
				} else {
					view = layoutInflater.inflate(R.layout.listitem_news_normal, null);
					viewHold.icon1 = (CustomImageView) view.findViewById(R.id.listitem_news_img);
					viewHold.title = (TextView) view.findViewById(R.id.listitem_news_normal_title);
					viewHold.abstracts = (TextView) view.findViewById(R.id.listitem_news_normal_content);
					viewHold.commentscount = (TextView) view.findViewById(R.id.listitem_news_normal_comments);
					view.setTag(viewHold);
				}
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}

			// The image layout has no abstract view, and the normal layout fills only icon1.
			if (bean.articletype == NewsType.NEWS_IMAGE) {
				viewHold.title.setText(bean.title);
				
				if (bean.images != null) {
					// at most three thumbnails are shown
					int i = bean.images.size() > 2 ? 3 : bean.images.size();
					// Five images give i = 3 and two images give i = 2. A non-null empty list
					// gives 0, which matches no case, so no task is queued.
					switch (i) {
					case 1:
						String url1 = FenriVelCommon.obtainSmallImage(bean.images.get(0).imageurl);
						viewHold.icon1.setTag(url1);
						mImgLoader.addTask(url1, viewHold.icon1);
						
						// Slots 2 and 3 are hidden here but still get a tag and a loader task.
						// Cases 2 and 3 set them visible again, because a recycled row may have
						// hidden them.
						url1 = FenriVelCommon.obtainSmallImage("");
						viewHold.icon2.setVisibility(View.GONE);
						viewHold.icon2.setTag(url1);
						mImgLoader.addTask(url1, viewHold.icon2);
						
						url1 = FenriVelCommon.obtainSmallImage("");
						viewHold.icon3.setVisibility(View.GONE);
						viewHold.icon3.setTag(url1);
						mImgLoader.addTask(url1, viewHold.icon3);
						break;
					case 2:
						url1 = FenriVelCommon.obtainSmallImage(bean.images.get(0).imageurl);
						viewHold.icon1.setTag(url1);
						mImgLoader.addTask(url1, viewHold.icon1);
						
						String url2 = FenriVelCommon.obtainSmallImage(bean.images.get(1).imageurl);
						viewHold.icon2.setVisibility(View.VISIBLE);
						viewHold.icon2.setTag(url2);
						mImgLoader.addTask(url2, viewHold.icon2);
						
						url1 = FenriVelCommon.obtainSmallImage("");
						viewHold.icon3.setVisibility(View.GONE);
						viewHold.icon3.setTag(url1);
						mImgLoader.addTask(url1, viewHold.icon3);
						break;
					case 3:
						url1 = FenriVelCommon.obtainSmallImage(bean.images.get(0).imageurl);
						viewHold.icon1.setTag(url1);
						mImgLoader.addTask(url1, viewHold.icon1);
						
						url2 = FenriVelCommon.obtainSmallImage(bean.images.get(1).imageurl);
						viewHold.icon2.setVisibility(View.VISIBLE);
						viewHold.icon2.setTag(url2);
						mImgLoader.addTask(url2, viewHold.icon2);
						
						String url3 = FenriVelCommon.obtainSmallImage(bean.images.get(2).imageurl);
						viewHold.icon3.setVisibility(View.VISIBLE);
						viewHold.icon3.setTag(url3);
						mImgLoader.addTask(url3, viewHold.icon3);
						break;
					}
					
					// Runs the tasks queued for this row's thumbnails.
					mImgLoader.doTask();
				}
				
				// The caption counts every image in the list, not only the three or fewer
				// thumbnails shown; with five images it reads 5.
				int imagecount = bean.images != null ? bean.images.size() : 0;
				viewHold.commentscount.setText(imagecount + "图\t\t阅（" + bean.viewcount
						+ "）\t\t" + bean.commentcount + "评");
			} else {
				viewHold.title.setText(bean.title);

				if (!TextUtils.isEmpty(bean.imageurl)) {
					String url = FenriVelCommon.obtainSmallImage(bean.imageurl);
					viewHold.icon1.setTag(url);
					mImgLoader.addTask(url, viewHold.icon1);
					mImgLoader.doTask();
				} else {
					// Clears the tag and sets the default drawable, so a recycled row does not
					// keep the previous article's image.
					viewHold.icon1.setTag(null);
					viewHold.icon1.setImageResource(R.drawable.defaultimage);
				}
				
				viewHold.abstracts.setText(bean.summary);
				viewHold.commentscount.setText("阅（" + Integer.toString(bean.viewcount) + "）\t\t" + "评论(" + bean.commentcount + ")");
			}

			return view;

		}

		/**
		 * Caches the row's views in the view tag: image rows fill title, icon1 to icon3 and
		 * commentscount, and normal rows fill title, icon1, abstracts and commentscount.
		 */
		class ViewHold {
			public TextView title;
			public CustomImageView icon1;
			public CustomImageView icon2;
			public CustomImageView icon3;
			public CustomImageView icon4;
			public TextView abstracts;
			public TextView commentscount;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions count the header row, so with 10 items position 1 maps to item 0 and position
		// 10 to item 9; position 11 is rejected.
		if (position > this.mListAdapter.getList().size()) {
			return;
		}
		NewsEntity bean = (NewsEntity) this.mListAdapter.getItem(position - 1);
		if (bean == null) {
			return;
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Types 0 and 2 open ActivityNewsDetails, and type 1 opens ActivityImageNewsDetails.
		if (bean.articletype == NewsType.NEWS_IMAGE) {
			intent.setClass(getActivity(), ActivityImageNewsDetails.class);
		} else if (bean.articletype == NewsType.NEWS_NORMAL) {
			intent.setClass(getActivity(), ActivityNewsDetails.class);
		} else if (bean.articletype == 2) {
			intent.setClass(getActivity(), ActivityNewsDetails.class);
		}
		bundle.putSerializable(NewsEntity.class.getSimpleName(), bean);
		// The list position goes with the request so that onActivityResult, keyed on request code
		// 9001, can find the row to update.
		bundle.putInt("position", position);
		intent.putExtras(bundle);
		getParentFragment().startActivityForResult(intent, 9001);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 9001) {
			if (resultCode == getActivity().RESULT_OK) {
				int position = data.getIntExtra("position", -1);
				ViewCountEntity viewCountEntity = (ViewCountEntity) data.getSerializableExtra("viewCountEntity");
				
				// A missing position (-1), the header position 0 or a missing ViewCountEntity
				// leaves the list unchanged.
				if (position <= 0 || viewCountEntity == null){
					return;
				}
				// list positions are offset by the header view
				NewsEntity newsEntity = (NewsEntity)mListAdapter.getItem(position - 1);
				newsEntity.commentcount = viewCountEntity.commentcount;
				newsEntity.viewcount = viewCountEntity.viewcount;
				// Redraws the rows so the new view and comment counts appear.
				mListAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
