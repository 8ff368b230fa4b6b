/*
 * Lists the signed-in user's support entries fetched with query type 2, in a pull-to-refresh list
 * that loads page by page. initView sets up the adapter and listeners and starts the first load,
 * which replaces the list. Pulling down or a matching activity result resets pageNo to 1 and
 * reloads, and reaching the end appends the next page. Each request runs in an AsyncTask whose
 * onPostExecute parses the JSON and updates pageNo and loadMoreFlag, which decide the next page
 * number and the no-more footer. Tapping a row opens the reply screen for that entry.
 */
package com.fenrivel.fragment;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.activity.ActivitySupportReply;
import com.fenrivel.base.KEBaseFragment;
import com.fenrivel.base.KEBaseLinkedListAdapter;
import com.fenrivel.entity.SupportEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.pulltorefreshlistview.OnRefreshListener;
import com.fenrivel.pulltorefreshlistview.RefreshListView;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

import java.util.ArrayList;
import java.util.List;

public class FragmentSupportNotAnswer extends KEBaseFragment implements AdapterView.OnItemClickListener, OnRefreshListener {
	public static String TAG = FragmentSupportNotAnswer.class.getSimpleName();
	private LinearLayout mLoadingLayout;
	private RefreshListView mListView;
	private MyListAdapter mListAdapter;

	/**
	 * Entries asked for per request; a reply with fewer than this many is taken as the final page.
	 */
	public int pageSize = 10;
	/**
	 * Last page shown so far: the first load requests this value, and loading more requests pageNo
	 * + 1, advancing pageNo only after a non-empty reply.
	 */
	public int pageNo = 1;
	/**
	 * Set in onViewCreated from the signed-in author, before initView starts the first request
	 * that sends it.
	 */
	private int userId = -1;
	/**
	 * Sent as the fourth request parameter; this is the only field that sets this list's request
	 * apart from the first fragment's.
	 */
	private byte queryType = 2;

	/**
	 * Set to the id of the first entry after each successful first-page load, with pullRefreshId
	 * copied from it.
	 */
	public long initLoadId = -1;
	public long pullRefreshId = -1;
	/**
	 * True while the last page received was full; onLoadingMore skips the request when it is
	 * false.
	 */
	private boolean loadMoreFlag = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_support_not_answer, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Read before initView, since initView starts the first request, which sends userId.
		userId = FenriVelApp.getAuthor().getUserId();
		initView();
	}

	protected void initView() {
		mLoadingLayout = (LinearLayout) getView().findViewById(R.id.fragment_support_no_answer_loading);
		mListAdapter = new MyListAdapter(getActivity());
		mListView = (RefreshListView) getView().findViewById(R.id.fragment_support_no_answer_listview);
		mListView.setAdapter(mListAdapter);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		initLoadSupportNoAnswer();
	}

	/**
	 * Fetches page pageNo and replaces the list with it; with no network it returns without
	 * touching the list or the loading layout.
	 */
	public void initLoadSupportNoAnswer() {
		if (!FenriVelCommon.netWorkStatusCheck(getActivity())) {
			return;
		}
		new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Closes the pull-down header and hides the list behind the loading layout until
				// the reply is handled.
				mListView.hideHeaderView();
				loadingProc(true);
			}

			@Override
			protected String doInBackground(String... params) {
				// A request that throws keeps this "null" text, so it is handled the same way as
				// an empty server reply.
				String result = "null";
				try {
					result = HttpClientHelper.loadingSupport(params[0], // record size
							params[1], // page number
							params[2], // user id
							params[3]); // query type
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// If the fragment was detached while waiting, nothing is updated, since its views
				// and activity are no longer there.
				if (getActivity() == null) {
					return;
				}

				// Empty or "null" replies only turn paging off; the current entries stay on
				// screen.
				if (result.equals("null") || result.equals("")) {
					loadMoreFlag = false;
				} else if (result != null && !TextUtils.isEmpty(result) && !result.equals("null")) {
					try {
						List<SupportEntity> offerList = JSON.parseArray(result, SupportEntity.class);
						if (offerList != null && offerList.size() > 0) {
							// For example, a reply of 4 entries against a page size of 10 turns
							// load-more off, while a full 10 keeps it on.
							if (offerList.size() < pageSize) {
								loadMoreFlag = false;
							} else {
								loadMoreFlag = true;
							}
							freshListView((ArrayList<SupportEntity>) offerList);
							initLoadId = offerList.get(0).id;
							pullRefreshId = initLoadId;
						}
					} catch (Exception e) {
						// A parse failure is printed and leaves the list and loadMoreFlag as they
						// were.
						System.out.println(e.getMessage());
					}
				}
				// Runs after every reply that reaches this point, so the no-more view follows
				// loadMoreFlag.
				if (!loadMoreFlag) {
					mListView.showNoMoreView();
				} else {
					mListView.hideNoMoreView();
				}
				// Brings the list back and hides the loading layout set up in onPreExecute.
				loadingProc(false);
			}
		}.execute(Integer.toString(pageSize), Integer.toString(pageNo), Integer.toString(userId), Byte.toString(queryType));
	}

	@Override
	public void onDownPullRefresh() {
		if (!FenriVelCommon.netWorkStatusCheck(getActivity())) {
			// Closes the header, since no load follows to do it.
			mListView.hideHeaderView();
			return;
		}
		// Needed because the first-page load requests pageNo; after paging it would otherwise
		// reload a later page in place of the first.
		pageNo = 1;
		initLoadSupportNoAnswer();
	}

	@Override
	public void onLoadingMore() {
		// Without network or with paging over, the footer closes right away and nothing is
		// requested.
		if (!FenriVelCommon.netWorkStatusCheck(getActivity()) || !loadMoreFlag) {
			mListView.hideFooterView();
			return;
		}
		// No onPreExecute here, so existing rows stay visible during the fetch.
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "null";
				try {
					result = HttpClientHelper.loadingSupport(params[0], // record size
							params[1], // page number
							params[2], // user id
							params[3]); // query type
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (getActivity() == null) {
					return;
				}
				if (result.equals("null") || result.equals("")) {
					loadMoreFlag = false;
				} else if (result != null && !TextUtils.isEmpty(result) && !result.equals("null")) {
					try {
						List<SupportEntity> offerList = JSON.parseArray(result, SupportEntity.class);
						if (offerList != null && offerList.size() > 0) {
							if (offerList.size() < pageSize) {
								loadMoreFlag = false;
							} else {
								loadMoreFlag = true;
							}

							// Appends the new page; pageNo rises only here, so from pageNo 2 the
							// request was for page 3 and pageNo becomes 3.
							addLastListView((ArrayList<SupportEntity>) offerList);
							pageNo++;
						} else {
							// An empty array ends paging as well.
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

				// Closes the footer spinner once the reply is handled.
				mListView.hideFooterView();
			}
		}.execute(Integer.toString(pageSize), Integer.toString(pageNo + 1), Integer.toString(userId), Byte.toString(queryType));
	}

	/**
	 * Clears the adapter and fills it with the given entries, then refreshes once; a null list or
	 * missing adapter changes nothing.
	 */
	public void freshListView(ArrayList<SupportEntity> supports) {
		if (supports == null) {
			return;
		}

		if (mListAdapter == null) {
			return;
		}

		mListAdapter.removeAll();

		for (int i = 0; i < supports.size(); i++) {
			mListAdapter.addObject(supports.get(i));
		}
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Passes each entry to addFirst in list order and refreshes once; null input or a missing
	 * adapter does nothing.
	 */
	public void addFirstListView(ArrayList<SupportEntity> supports) {

		if (supports == null) {
			return;
		}

		if (mListAdapter == null) {
			return;
		}
		for (int i = 0; i < supports.size(); i++) {
			mListAdapter.addFirst(supports.get(i));
		}
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Appends each entry in order and refreshes once; this is how onLoadingMore adds a page.
	 */
	public void addLastListView(ArrayList<SupportEntity> networkImages) {

		if (networkImages == null) {
			return;
		}

		if (mListAdapter == null) {
			return;
		}
		for (int i = 0; i < networkImages.size(); i++) {
			mListAdapter.addLast(networkImages.get(i));
		}
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Toggles between the loading layout and the list so only one is visible.
	 */
	public void loadingProc(boolean isLoading) {
		if (isLoading) {
			mLoadingLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mLoadingLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adapter building one row per entry from the listitem_supports layout, using an inflater
	 * taken from the given context.
	 */
	public class MyListAdapter extends KEBaseLinkedListAdapter {
		private LayoutInflater layoutInflater;
		private Context context;

		public MyListAdapter(Context context) {
			this.context = context;
			this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold viewHold = null;
			// A new row view is inflated once with its text views cached in the tag; a recycled
			// view reads the holder back from the tag.
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = layoutInflater.inflate(R.layout.listitem_supports, null);
				viewHold.titleView = (TextView) convertView.findViewById(R.id.supports_answer_name);
				viewHold.typeView = (TextView) convertView.findViewById(R.id.supports_answer_type);
				viewHold.dateView = (TextView) convertView.findViewById(R.id.supports_create_date);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}

			SupportEntity supportEntity = (SupportEntity) getItem(position);
			viewHold.titleView.setText(supportEntity.title);
			// Type codes 0 to 3 pick a label from the enclosing fragment's resources; other codes
			// set no label.
			switch (supportEntity.type) {
				case 0 : // 咨询
					viewHold.typeView.setText(getResources().getString(R.string.activity_support_consult));
					break;
				case 1 : // 建议
					viewHold.typeView.setText(getResources().getString(R.string.activity_support_advise));
					break;
				case 2 : // 投诉
					viewHold.typeView.setText(getResources().getString(R.string.activity_support_complain));
					break;
				case 3 : // 报障
					viewHold.typeView.setText(getResources().getString(R.string.activity_support_report));
					break;
				default :
					break;
			}
			viewHold.dateView.setText(supportEntity.create_date);
			return convertView;
		}

		class ViewHold {
			public TextView titleView;
			public TextView typeView;
			public TextView dateView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are one ahead of adapter indices, so with 5 entries, positions 1 to 5 map to
		// entries 0 to 4, and larger positions return here.
		if (position > mListAdapter.getList().size()) {
			return;
		}
		SupportEntity supporte = (SupportEntity) mListAdapter.getList().get(position - 1);
		if (supporte == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(getActivity(), ActivitySupportReply.class);
		// The reply screen receives IsReply as false, along with the tapped entry.
		intent.putExtra("IsReply", false);
		intent.putExtra("SupportEntity", supporte);
		getActivity().startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK with request code 6001 triggers a reload from page 1; every other
		// result is ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 6001 :
					pageNo = 1;
					initLoadSupportNoAnswer();
					break;
				default :
					break;
			}
		}
	}

}
