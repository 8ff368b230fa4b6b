/*
 * Sends every portal API call as a UTF-8 form POST through post(). post() builds the body from
 * alternating name/value arguments and opens a connection with 15-second timeouts to
 * Basic_PortalUrl plus the member path. It returns the response text or throws IOException. The
 * members without a callback call post() directly and block the calling thread until the answer or
 * a timeout. async() and download() do their work on a shared cached thread pool and deliver
 * onStart, the result or the failure through a main-looper Handler. init() has to run first,
 * because Basic_PortalUrl is empty until then.
 */
package com.fenrivel.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenrivel.R;
import com.fenrivel.util.FenriVelApp;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the portal server. Every request member posts its parameters, under their names, as a
 * form to Basic_PortalUrl + "/android/api/" + the member's name and returns the response body.
 * A failed request throws (callers catch it and keep their sentinel); null is never returned.
 * The members that take an AjaxCallBack run in the background and call it back on the main thread.
 */
public class HttpClientHelper {

	/** Server root without a trailing slash; set by init() from the setting portal_url. */
	public static String Basic_PortalUrl = "";

	/**
	 * Milliseconds, set separately as the connect timeout and the read timeout, so a response that
	 * keeps trickling in is not bounded as a whole.
	 */
	private static final int TIMEOUT = 15000;
	/**
	 * Creates a thread when none is idle and reuses idle ones, with no upper limit, so each
	 * concurrent async or download call can get its own thread.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	/**
	 * Bound to the main looper; every callback in this class is posted here, so callbacks run on
	 * the UI thread in posting order.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/** The system property portal.url, when given, wins over the resource setting. */
	public static void init() {
		String url = System.getProperty("portal.url");
		if (TextUtils.isEmpty(url)) {
			url = FenriVelApp.getAppContext().getString(R.string.portal_url);
		}
		// Until this runs the root is empty, so the request URL has no protocol and new URL throws
		// MalformedURLException, an IOException, for every request.
		Basic_PortalUrl = url;
	}

	private static HttpURLConnection open(String url) throws IOException {
		// No request method is set here, so download() sends a GET, while post() switches to POST.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/** Posts name/value pairs as a form to the member's path and returns the body as UTF-8. */
	private static String post(String member, String... namesAndValues) throws IOException {
		StringBuilder form = new StringBuilder();
		// Reads the arguments as pairs, and a trailing name without a value is dropped: for
		// example, (a, 1, b) gives a=1, and no arguments give an empty body.
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			if (form.length() > 0) {
				form.append('&');
			}
			// A null value is sent as an empty one, for example userId=.
			String value = namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1];
			// Only values are URL-encoded, so names must already be form-safe; a value a b&c goes
			// out as a+b%26c.
			form.append(namesAndValues[i]).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		HttpURLConnection conn = open(Basic_PortalUrl + "/android/api/" + member);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Sends the request and reads the status. A status of 300 or more throws without
			// reading the body, so error pages never reach callers.
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new IOException("HTTP " + code + " for " + member);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			// The whole body is buffered and decoded as UTF-8, whatever charset the response
			// declares.
			return body.toString("UTF-8");
		} finally {
			// Runs on success and on every throw after the connection is opened.
			conn.disconnect();
		}
	}

	/** Runs a String request in the background and reports it to the callback on the main thread. */
	private static void async(final AjaxCallBack<String> callBack, final String member, final String... namesAndValues) {
		// Posted before the task is queued, and the main queue runs equal-time posts in order, so
		// onStart comes before onSuccess or onFailure.
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final String body = post(member, namesAndValues);
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(body);
						}
					});
				} catch (final IOException e) {
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							// 0 is passed as the status. For a status error the message carries
							// it, for example HTTP 500 for querySplash; for other IOExceptions it
							// carries their own text.
							callBack.onFailure(e, 0, e.getMessage());
						}
					});
				}
			}
		});
	}

	/** GETs url into localPath, reporting the sizes as it goes; a status of 300 or more fails. */
	public static void download(final String url, final String localPath, final AjaxCallBack<File> callBack) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final File file = new File(localPath);
				try {
					HttpURLConnection conn = open(url);
					try {
						final int code = conn.getResponseCode();
						if (code >= 300) {
							throw new IOException("HTTP " + code);
						}
						// getContentLength is -1 when the server sends no length, so onLoading can
						// see a total of -1.
						final long total = conn.getContentLength();
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(file);
						byte[] buffer = new byte[8192];
						long done = 0;
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							done += n;
							// A final copy of the running count, because the Runnable cannot
							// capture the changing done.
							final long current = done;
							// One post per read of up to 8192 bytes, so a 1 MB file causes at
							// least 128 onLoading calls.
							if (callBack.isProgress()) {
								MAIN.post(new Runnable() {
									@Override
									public void run() {
										callBack.onLoading(total, current);
									}
								});
							}
						}
						out.close();
						in.close();
					} finally {
						conn.disconnect();
					}
					// onSuccess is posted only after the streams are closed and the connection is
					// released.
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (final IOException e) {
					// Deletes whatever is at localPath, including a partly written file, or an
					// older file when the request fails before anything is written.
					file.delete();
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, 0, e.getMessage());
						}
					});
				}
			}
		});
	}

	/**
	 * No fields are sent, so the form body is empty.
	 */
	public static void querySplash(AjaxCallBack<String> callBack) {
		async(callBack, "querySplash");
	}

	/**
	 * Sends userId, bottomId and pageSize in that order; all are strings, so callers format
	 * numbers themselves.
	 */
	public static void loadRepairList(String userId, String bottomId, String pageSize, AjaxCallBack<String> callBack) {
		async(callBack, "loadRepairList", "userId", userId, "bottomId", bottomId, "pageSize", pageSize);
	}

	/**
	 * Keyed by topId instead of bottomId and sent without pageSize, unlike loadRepairList.
	 */
	public static void loadNewRepairList(String userId, String topId, AjaxCallBack<String> callBack) {
		async(callBack, "loadNewRepairList", "userId", userId, "topId", topId);
	}

	/**
	 * The password is form-encoded as passed; any hashing is left to the caller.
	 */
	public static String loginSubmitInfo(String userName, String password) throws IOException {
		return post("loginSubmitInfo", "userName", userName, "password", password);
	}

	/**
	 * The string mornitorSession is the URL path, so renaming the method leaves the endpoint
	 * unchanged, but editing the string changes it.
	 */
	public static String mornitorSession(String bindUserType, String bindUserId, String bindUserName) throws IOException {
		return post("mornitorSession", "bindUserType", bindUserType, "bindUserId", bindUserId, "bindUserName", bindUserName);
	}

	/**
	 * Five fields, in the same order as the parameters.
	 */
	public static String portalSession(String userName, String userId, String clientType, String bindUserId, String bindUserType) throws IOException {
		return post("portalSession", "userName", userName, "userId", userId, "clientType", clientType, "bindUserId", bindUserId, "bindUserType", bindUserType);
	}

	/**
	 * Sends userName only; logoutMornitor below sends the same field to its own path.
	 */
	public static String logoutPortal(String userName) throws IOException {
		return post("logoutPortal", "userName", userName);
	}

	public static String logoutMornitor(String userName) throws IOException {
		return post("logoutMornitor", "userName", userName);
	}

	/**
	 * Blocks until the server answers or a timeout passes, like every member without a callback.
	 */
	public static String registerGetSMS(String mobile) throws IOException {
		return post("registerGetSMS", "mobile", mobile);
	}

	public static String registerCheck(String mobile, String code) throws IOException {
		return post("registerCheck", "mobile", mobile, "code", code);
	}

	public static String register(String userName, String password) throws IOException {
		return post("register", "userName", userName, "password", password);
	}

	/**
	 * Same two fields as register, posted to resetPassword.
	 */
	public static String resetPassword(String userName, String password) throws IOException {
		return post("resetPassword", "userName", userName, "password", password);
	}

	/**
	 * Posts only userName; the response text is returned unparsed.
	 */
	public static String deleteUser(String userName) throws IOException {
		return post("deleteUser", "userName", userName);
	}

	/**
	 * obtainUserInfo, loadingMyPageInfo and obtainScore each send only userId.
	 */
	public static String obtainUserInfo(String userId) throws IOException {
		return post("obtainUserInfo", "userId", userId);
	}

	public static String loadingMyPageInfo(String userId) throws IOException {
		return post("loadingMyPageInfo", "userId", userId);
	}

	public static String obtainScore(String userId) throws IOException {
		return post("obtainScore", "userId", userId);
	}

	/**
	 * signInCount is sent as text, like every other value.
	 */
	public static String signIn(String userId, String signInCount) throws IOException {
		return post("signIn", "userId", userId, "signInCount", signInCount);
	}

	/**
	 * The update members from here to updateArea each send userId plus the one value being
	 * changed.
	 */
	public static String updateNickName(String userId, String nickName) throws IOException {
		return post("updateNickName", "userId", userId, "nickName", nickName);
	}

	public static String updateEmail(String userId, String email) throws IOException {
		return post("updateEmail", "userId", userId, "email", email);
	}

	public static String updateSex(String userId, String sex) throws IOException {
		return post("updateSex", "userId", userId, "sex", sex);
	}

	public static String updateArea(String userId, String area) throws IOException {
		return post("updateArea", "userId", userId, "area", area);
	}

	/**
	 * The password goes as a form value in the POST body, not in the URL.
	 */
	public static String queryProfessionUserInfo(String userName, String userType, String password) throws IOException {
		return post("queryProfessionUserInfo", "userName", userName, "userType", userType, "password", password);
	}

	public static String bindProfessionUser(String userId, String proUserType, String proUserId) throws IOException {
		return post("bindProfessionUser", "userId", userId, "proUserType", proUserType, "proUserId", proUserId);
	}

	/**
	 * Binds by a code, not by a professional user type and id as bindProfessionUser does; the
	 * fields are userId and code.
	 */
	public static String bindProfessionUserByCode(String userId, String code) throws IOException {
		return post("bindProfessionUserByCode", "userId", userId, "code", code);
	}

	public static String cancelbindProfessionUser(String userId) throws IOException {
		return post("cancelbindProfessionUser", "userId", userId);
	}

	/**
	 * Form order is proUserId, userId, password, matching the parameter order.
	 */
	public static String modifyProfessionPsw(String proUserId, String userId, String password) throws IOException {
		return post("modifyProfessionPsw", "proUserId", proUserId, "userId", userId, "password", password);
	}

	/**
	 * No fields; the body is empty.
	 */
	public static String getNewVersion() throws IOException {
		return post("getNewVersion");
	}

	/**
	 * loadingNotice and loadingSubstSum send no fields.
	 */
	public static String loadingNotice() throws IOException {
		return post("loadingNotice");
	}

	public static String loadingSubstSum() throws IOException {
		return post("loadingSubstSum");
	}

	/**
	 * Takes pageSize before pageNo, while loadSubstRecommend below takes pageNo first, so check
	 * each signature before passing positional arguments.
	 */
	public static String loadingRecommentPromotion(String pageSize, String pageNo) throws IOException {
		return post("loadingRecommentPromotion", "pageSize", pageSize, "pageNo", pageNo);
	}

	public static String loadSubstRecommend(String pageNo, String pageSize) throws IOException {
		return post("loadSubstRecommend", "pageNo", pageNo, "pageSize", pageSize);
	}

	public static String loadingSubstList(String pageSize, String pageNo, String longitude, String latitude) throws IOException {
		return post("loadingSubstList", "pageSize", pageSize, "pageNo", pageNo, "longitude", longitude, "latitude", latitude);
	}

	/**
	 * Five fields; key is URL-encoded as UTF-8, so a space becomes +.
	 */
	public static String searchSubstByName(String key, String pageSize, String pageNo, String longitude, String latitude) throws IOException {
		return post("searchSubstByName", "key", key, "pageSize", pageSize, "pageNo", pageNo, "longitude", longitude, "latitude", latitude);
	}

	public static String searchSubstByCity(String provinceId, String cityId, String pageSize, String pageNo, String longitude, String latitude) throws IOException {
		return post("searchSubstByCity", "provinceId", provinceId, "cityId", cityId, "pageSize", pageSize, "pageNo", pageNo, "longitude", longitude, "latitude", latitude);
	}

	public static String searchSubstByCapacity(String minCapacity, String maxCapacity, String pageSize, String pageNo, String longitude, String latitude) throws IOException {
		return post("searchSubstByCapacity", "minCapacity", minCapacity, "maxCapacity", maxCapacity, "pageSize", pageSize, "pageNo", pageNo, "longitude", longitude, "latitude", latitude);
	}

	public static String hotSubst(String pageNo, String pageSize) throws IOException {
		return post("hotSubst", "pageNo", pageNo, "pageSize", pageSize);
	}

	/**
	 * Four fields; coordinates are passed as strings, so their number format is up to the caller.
	 */
	public static String querySubstList(String userId, String userType, String longitude, String latitude) throws IOException {
		return post("querySubstList", "userId", userId, "userType", userType, "longitude", longitude, "latitude", latitude);
	}

	/**
	 * Ten fields: userId and userType, then the left, top, right and bottom of two rectangles in
	 * turn.
	 */
	public static String querySubstSitesByRect(String userId, String userType, String left1, String top1, String right1, String bottom1, String left2, String top2, String right2, String bottom2) throws IOException {
		return post("querySubstSitesByRect", "userId", userId, "userType", userType, "left1", left1, "top1", top1, "right1", right1, "bottom1", bottom1, "left2", left2, "top2", top2, "right2", right2, "bottom2", bottom2);
	}

	/**
	 * Sends substId plus the caller's longitude and latitude.
	 */
	public static String querySubstByID(String substId, String longitude, String latitude) throws IOException {
		return post("querySubstByID", "substId", substId, "longitude", longitude, "latitude", latitude);
	}

	public static String loadingSubstDetailsInfo(String substId) throws IOException {
		return post("loadingSubstDetailsInfo", "substId", substId);
	}

	public static String loadingSubstEnergyInfo(String substId) throws IOException {
		return post("loadingSubstEnergyInfo", "substId", substId);
	}

	public static String loadingSubstImages(String substId) throws IOException {
		return post("loadingSubstImages", "substId", substId);
	}

	/**
	 * The url is itself URL-encoded, so its : and / go out as %3A and %2F.
	 */
	public static String deleteImageByUrl(String url) throws IOException {
		return post("deleteImageByUrl", "url", url);
	}

	/**
	 * Takes pageNo before pageSize.
	 */
	public static String loadSubstComments(String substId, String pageNo, String pageSize) throws IOException {
		return post("loadSubstComments", "substId", substId, "pageNo", pageNo, "pageSize", pageSize);
	}

	public static String loadingPullRefreshSubstComments(String substId, String commentId) throws IOException {
		return post("loadingPullRefreshSubstComments", "substId", substId, "commentId", commentId);
	}

	/**
	 * content is URL-encoded as UTF-8, so multi-byte text goes as percent-encoded bytes and a
	 * space as +.
	 */
	public static String commitSubstComment(String substId, String content, String userId) throws IOException {
		return post("commitSubstComment", "substId", substId, "content", content, "userId", userId);
	}

	public static String querySubstCountById(String substId) throws IOException {
		return post("querySubstCountById", "substId", substId);
	}

	/**
	 * updateSubstViewCount and addSubstViewCount below send the same field to different paths.
	 */
	public static String updateSubstViewCount(String substId) throws IOException {
		return post("updateSubstViewCount", "substId", substId);
	}

	public static String updateSubstCommendCount(String substId) throws IOException {
		return post("updateSubstCommendCount", "substId", substId);
	}

	public static String addSubstViewCount(String substId) throws IOException {
		return post("addSubstViewCount", "substId", substId);
	}

	public static String loadSubsLocationtList(String userId) throws IOException {
		return post("loadSubsLocationtList", "userId", userId);
	}

	/**
	 * address is URL-encoded, like the coordinates.
	 */
	public static String updateSubstLocation(String substId, String longitude, String latitude, String address) throws IOException {
		return post("updateSubstLocation", "substId", substId, "longitude", longitude, "latitude", latitude, "address", address);
	}

	public static String loadDefaultSubstByUser(String userType, String userId) throws IOException {
		return post("loadDefaultSubstByUser", "userType", userType, "userId", userId);
	}

	/**
	 * Ten fields; any null argument is sent as an empty value rather than left out.
	 */
	public static String loadMySubstListData(String provinceId, String cityId, String key, String userType, String userId, String pageSize, String pageNo, String minCapacity, String maxCapacity, String faultId) throws IOException {
		return post("loadMySubstListData", "provinceId", provinceId, "cityId", cityId, "key", key, "userType", userType, "userId", userId, "pageSize", pageSize, "pageNo", pageNo, "minCapacity", minCapacity, "maxCapacity", maxCapacity, "faultId", faultId);
	}

	public static String loadDemoSubstListData(String key, String pageSize, String pageNo) throws IOException {
		return post("loadDemoSubstListData", "key", key, "pageSize", pageSize, "pageNo", pageNo);
	}

	public static String loadingSubstDevList(String substId, String pageSize, String pageNo) throws IOException {
		return post("loadingSubstDevList", "substId", substId, "pageSize", pageSize, "pageNo", pageNo);
	}

	public static String loadDeviceMeasRealData(String substId, String collectorId, String devId, String measName) throws IOException {
		return post("loadDeviceMeasRealData", "substId", substId, "collectorId", collectorId, "devId", devId, "measName", measName);
	}

	/**
	 * Six fields; dateType and selDate are passed through as text, so their format is set by the
	 * caller.
	 */
	public static String loadDeviceMeasChartData(String substId, String collectorId, String devId, String measName, String dateType, String selDate) throws IOException {
		return post("loadDeviceMeasChartData", "substId", substId, "collectorId", collectorId, "devId", devId, "measName", measName, "dateType", dateType, "selDate", selDate);
	}

	public static String loadSubstEnergyData(String substId, String dateType, String selDate) throws IOException {
		return post("loadSubstEnergyData", "substId", substId, "dateType", dateType, "selDate", selDate);
	}

	/**
	 * Keyed by userType and userId, whereas loadSubstRecentIncomeData below is keyed by substId.
	 */
	public static String loadOwnerRecentIncomeData(String userType, String userId, String searchType) throws IOException {
		return post("loadOwnerRecentIncomeData", "userType", userType, "userId", userId, "searchType", searchType);
	}

	public static String loadSubstRecentIncomeData(String substId, String searchType) throws IOException {
		return post("loadSubstRecentIncomeData", "substId", substId, "searchType", searchType);
	}

	public static String loadIncomeDetailData(String substId, String searchType, String selDate) throws IOException {
		return post("loadIncomeDetailData", "substId", substId, "searchType", searchType, "selDate", selDate);
	}

	public static String loadOwnerIncomeDetailData(String userType, String userId, String searchType, String selDate) throws IOException {
		return post("loadOwnerIncomeDetailData", "userType", userType, "userId", userId, "searchType", searchType, "selDate", selDate);
	}

	public static String queryAllKeyTask(String substId) throws IOException {
		return post("queryAllKeyTask", "substId", substId);
	}

	public static String queryCheckRecord(String substId) throws IOException {
		return post("queryCheckRecord", "substId", substId);
	}

	public static String queryKeyTasksByStation(String substId, String taskId) throws IOException {
		return post("queryKeyTasksByStation", "substId", substId, "taskId", taskId);
	}

	/**
	 * score is sent as text.
	 */
	public static String finishCheck(String substId, String score) throws IOException {
		return post("finishCheck", "substId", substId, "score", score);
	}

	/**
	 * Seven fields, with times given as separate hour and minute strings.
	 */
	public static String sendAirTimer(String substId, String collectorId, String verifyId, String hours, String minutes, String endHours, String endMinutes) throws IOException {
		return post("sendAirTimer", "substId", substId, "collectorId", collectorId, "verifyId", verifyId, "hours", hours, "minutes", minutes, "endHours", endHours, "endMinutes", endMinutes);
	}

	public static String loadCityNameByLatLng(String longitude, String latitude) throws IOException {
		return post("loadCityNameByLatLng", "longitude", longitude, "latitude", latitude);
	}

	/**
	 * city is sent as text and URL-encoded.
	 */
	public static String loadCityWeather(String city) throws IOException {
		return post("loadCityWeather", "city", city);
	}

	public static String loadIncomeConfig(String type) throws IOException {
		return post("loadIncomeConfig", "type", type);
	}

	/**
	 * Takes latitude before longitude, the reverse of loadCityNameByLatLng above.
	 */
	public static String loadNASA(String latitude, String longitude) throws IOException {
		return post("loadNASA", "latitude", latitude, "longitude", longitude);
	}

	/**
	 * Posts to the same path as the overload below, but with no fields.
	 */
	public static String getSubsidy() throws IOException {
		return post("getSubsidy");
	}

	public static String getSubsidy(String province, String city) throws IOException {
		return post("getSubsidy", "province", province, "city", city);
	}

	/**
	 * News, policies and knowledge below each have a page load, a pull-refresh by pullRefreshId
	 * and a load-more by initLoadId, with matching field names.
	 */
	public static String loadingNews(String pageSize, String pageNo) throws IOException {
		return post("loadingNews", "pageSize", pageSize, "pageNo", pageNo);
	}

	public static String loadingPullRefreshNews(String pullRefreshId) throws IOException {
		return post("loadingPullRefreshNews", "pullRefreshId", pullRefreshId);
	}

	/**
	 * initLoadId comes first in the form, before the paging fields.
	 */
	public static String loadingMoreNews(String initLoadId, String pageSize, String pageNo) throws IOException {
		return post("loadingMoreNews", "initLoadId", initLoadId, "pageSize", pageSize, "pageNo", pageNo);
	}

	public static String loadingPolicies(String pageSize, String pageNo) throws IOException {
		return post("loadingPolicies", "pageSize", pageSize, "pageNo", pageNo);
	}

	public static String loadingPullRefreshPolicies(String pullRefreshId) throws IOException {
		return post("loadingPullRefreshPolicies", "pullRefreshId", pullRefreshId);
	}

	public static String loadingMorePolicies(String initLoadId, String pageSize, String pageNo) throws IOException {
		return post("loadingMorePolicies", "initLoadId", initLoadId, "pageSize", pageSize, "pageNo", pageNo);
	}

	public static String loadingKnowledge(String pageSize, String pageNo) throws IOException {
		return post("loadingKnowledge", "pageSize", pageSize, "pageNo", pageNo);
	}

	public static String loadingPullRefreshKnowledge(String pullRefreshId) throws IOException {
		return post("loadingPullRefreshKnowledge", "pullRefreshId", pullRefreshId);
	}

	public static String loadingMoreKnowledge(String initLoadId, String pageSize, String pageNo) throws IOException {
		return post("loadingMoreKnowledge", "initLoadId", initLoadId, "pageSize", pageSize, "pageNo", pageNo);
	}

	/**
	 * queryNewsCountById and updateArticleViewCount both send articleId.
	 */
	public static String queryNewsCountById(String articleId) throws IOException {
		return post("queryNewsCountById", "articleId", articleId);
	}

	public static String updateArticleViewCount(String articleId) throws IOException {
		return post("updateArticleViewCount", "articleId", articleId);
	}

	public static String queryKnowledgeCountById(String knowledgeId) throws IOException {
		return post("queryKnowledgeCountById", "knowledgeId", knowledgeId);
	}

	public static String updateKnowledgeViewCount(String knowledgeId) throws IOException {
		return post("updateKnowledgeViewCount", "knowledgeId", knowledgeId);
	}

	/**
	 * Takes pageNo before pageSize, unlike loadingNews.
	 */
	public static String queryCommentListById(String articleId, String pageNo, String pageSize) throws IOException {
		return post("queryCommentListById", "articleId", articleId, "pageNo", pageNo, "pageSize", pageSize);
	}

	/**
	 * Three fields in parameter order: articleId, content, userId.
	 */
	public static String addComment(String articleId, String content, String userId) throws IOException {
		return post("addComment", "articleId", articleId, "content", content, "userId", userId);
	}

	/**
	 * Uses the pageSize-then-pageNo order of loadingNews.
	 */
	public static String loadingPromotion(String pageSize, String pageNo) throws IOException {
		return post("loadingPromotion", "pageSize", pageSize, "pageNo", pageNo);
	}

	public static String loadingPullRefreshActivities(String pullRefreshId) throws IOException {
		return post("loadingPullRefreshActivities", "pullRefreshId", pullRefreshId);
	}

	public static String loadingMoreActivities(String initLoadId, String pageSize, String pageNo) throws IOException {
		return post("loadingMoreActivities", "initLoadId", initLoadId, "pageSize", pageSize, "pageNo", pageNo);
	}

	public static String loadingPromotionDetails(String promotionId) throws IOException {
		return post("loadingPromotionDetails", "promotionId", promotionId);
	}

	public static String updatePromotionViewCount(String promotionId) throws IOException {
		return post("updatePromotionViewCount", "promotionId", promotionId);
	}

	public static String updatePromotionCommendCount(String promotionId) throws IOException {
		return post("updatePromotionCommendCount", "promotionId", promotionId);
	}

	/**
	 * Takes pageNo before pageSize.
	 */
	public static String giftPromotion(String promotionId, String pageNo, String pageSize) throws IOException {
		return post("giftPromotion", "promotionId", promotionId, "pageNo", pageNo, "pageSize", pageSize);
	}

	public static String queryMyStoreId(String userId, String storeType, String storeId) throws IOException {
		return post("queryMyStoreId", "userId", userId, "storeType", storeType, "storeId", storeId);
	}

	/**
	 * Five fields; imageUrl is URL-encoded like any other value.
	 */
	public static String addStore(String userId, String storeType, String storeId, String storeName, String imageUrl) throws IOException {
		return post("addStore", "userId", userId, "storeType", storeType, "storeId", storeId, "storeName", storeName, "imageUrl", imageUrl);
	}

	public static String removeStore(String id) throws IOException {
		return post("removeStore", "id", id);
	}

	/**
	 * Four fields, in parameter order.
	 */
	public static String loadingStoreList(String pageSize, String pageNo, String userId, String storeType) throws IOException {
		return post("loadingStoreList", "pageSize", pageSize, "pageNo", pageNo, "userId", userId, "storeType", storeType);
	}

	public static String loadingMoreStoreList(String initLoadId, String pageSize, String pageNo, String userId, String storeType) throws IOException {
		return post("loadingMoreStoreList", "initLoadId", initLoadId, "pageSize", pageSize, "pageNo", pageNo, "userId", userId, "storeType", storeType);
	}

	public static String loadMallClassificationList() throws IOException {
		return post("loadMallClassificationList");
	}

	/**
	 * pageNo comes before pageSize, as in loadingGiftOrderList.
	 */
	public static String loadMallGiftList(String categoryId, String pageNo, String pageSize) throws IOException {
		return post("loadMallGiftList", "categoryId", categoryId, "pageNo", pageNo, "pageSize", pageSize);
	}

	public static String loadGiftDetails(String giftId) throws IOException {
		return post("loadGiftDetails", "giftId", giftId);
	}

	public static String loadGiftFirstAddress(String userId) throws IOException {
		return post("loadGiftFirstAddress", "userId", userId);
	}

	public static String loadGiftAllAddress(String userId) throws IOException {
		return post("loadGiftAllAddress", "userId", userId);
	}

	/**
	 * Six fields in parameter order; a null postcode or any other null value is sent empty.
	 */
	public static String addGiftAddressByUserId(String userId, String consignee, String area, String address, String postcode, String mobile) throws IOException {
		return post("addGiftAddressByUserId", "userId", userId, "consignee", consignee, "area", area, "address", address, "postcode", postcode, "mobile", mobile);
	}

	public static String deleteGiftAddressById(String addressId) throws IOException {
		return post("deleteGiftAddressById", "addressId", addressId);
	}

	/**
	 * count is sent as text, so the caller formats the number.
	 */
	public static String exchangeGift(String userId, String giftId, String count, String addressId) throws IOException {
		return post("exchangeGift", "userId", userId, "giftId", giftId, "count", count, "addressId", addressId);
	}

	public static String loadingGiftOrderList(String userId, String pageNo, String pageSize) throws IOException {
		return post("loadingGiftOrderList", "userId", userId, "pageNo", pageNo, "pageSize", pageSize);
	}

	public static String loadingOrderList(String userId) throws IOException {
		return post("loadingOrderList", "userId", userId);
	}

	public static String loadingOrderDetails(String orderId) throws IOException {
		return post("loadingOrderDetails", "orderId", orderId);
	}

	/**
	 * userId precedes orderId in the form.
	 */
	public static String confirmReceiptOrderDetails(String userId, String orderId) throws IOException {
		return post("confirmReceiptOrderDetails", "userId", userId, "orderId", orderId);
	}

	public static String addSupport(String userId, String type, String title, String content) throws IOException {
		return post("addSupport", "userId", userId, "type", type, "title", title, "content", content);
	}

	/**
	 * Four fields in parameter order, ending with queryType.
	 */
	public static String loadingSupport(String pageSize, String pageNo, String userId, String queryType) throws IOException {
		return post("loadingSupport", "pageSize", pageSize, "pageNo", pageNo, "userId", userId, "queryType", queryType);
	}

	/**
	 * No fields; the body is empty.
	 */
	public static String queryFaultinfo() throws IOException {
		return post("queryFaultinfo");
	}

	/**
	 * Four fields, with bindUserId after content.
	 */
	public static String addRepairApplication(String userId, String faultId, String content, String bindUserId) throws IOException {
		return post("addRepairApplication", "userId", userId, "faultId", faultId, "content", content, "bindUserId", bindUserId);
	}

	/**
	 * Four fields in parameter order; sex is sent as text like the others.
	 */
	public static String addInstallApplication(String name, String sex, String phone, String message) throws IOException {
		return post("addInstallApplication", "name", name, "sex", sex, "phone", phone, "message", message);
	}
}
