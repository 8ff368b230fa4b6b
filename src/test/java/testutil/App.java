package testutil;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.FenriVelApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;

/** Runs the app under Robolectric against the stand-in server, as a person would use it. */
public class App {

	public final PortalServer server;

	public App() throws IOException {
		resetAppState();
		server = PortalServer.start(0);
		HttpClientHelper.Basic_PortalUrl = server.url();
	}

	public void stop() {
		server.stop();
	}

	/**
	 * The app keeps its session in static fields, which outlive one test's Application under
	 * Robolectric: a new test starts as a fresh process would.
	 */
	private static void resetAppState() {
		String[][] fields = {{"mIsLogin", "false"}, {"mAnimationFlag", null}, {"mMessagePullFlag", null},
				{"mNickName", ""}, {"mScore", ""}, {"mSignIn", ""}, {"headBitMap", null}, {"mheadUrl", ""},
				{"cityWeatherInited", "false"}, {"mAnimationLive", "false"}, {"solarLocation", null}};
		try {
			for (String[] f : fields) {
				java.lang.reflect.Field field = FenriVelApp.class.getDeclaredField(f[0]);
				field.setAccessible(true);
				Object value = f[1];
				if ("false".equals(f[1])) {
					value = Boolean.FALSE;
				}
				field.set(null, value);
			}
			// FileProvider keeps the roots of the first context it saw, an earlier test's folders.
			java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((java.util.Map<?, ?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The users of the server's data (stubs/server/data/accounts.json), all with the password 123456. */
	public static final String DEMO_USER = "13800000001";
	public static final String OWNER_USER = "13800000002";
	public static final String PRO_USER = "13800000003";

	/**
	 * Logs in through the login screen as a person would, and returns once the app holds the
	 * author (GlobalHandler's message 1 has run).
	 */
	public static void login(String userName, String password) {
		login(start(com.fenrivel.activity.ActivityLogin.class, new Intent()), userName, password);
	}

	/** Logs in on a login screen that the app opened, as {@link #login(String, String)} does. */
	public static void login(Activity login, String userName, String password) {
		((EditText) login.findViewById(R.id.activity_login_user_name)).setText(userName);
		((EditText) login.findViewById(R.id.activity_login_user_pwd)).setText(password);
		click(login.getWindow().getDecorView(), R.id.activity_login_login_btn);
		Wait.until(() -> FenriVelApp.getIsLogin() && userName.equals(FenriVelApp.getAuthor().getUserName()));
		Wait.until(login::isFinishing);
	}

	/** Lets the main looper run the given time of the app's clock. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** Starts the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started from " + from.getClass().getSimpleName(), next);
		try {
			return start((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	public static void click(View root, int id) {
		View v = root.findViewById(id);
		assertNotNull("no view " + id, v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(Activity activity, int id) {
		click(activity.getWindow().getDecorView(), id);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The data rows of the list, without its header and footer. */
	public static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The text of the view textId in each data row of the list, as the adapter draws it. */
	public static List<String> texts(ListView list, int textId) {
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/** Taps the row at the list position (headers included), as a finger would. */
	public static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until the app's background tasks started so far have run (AsyncTask's serial queue and
	 * its thread pool) and their results have reached the screen.
	 */
	public static void settle() {
		AtomicBoolean done = new AtomicBoolean();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				done.set(true);
			}
		}.execute();
		Wait.until(done::get);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		Wait.until(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
	}

	/** The message of the alert popup that is showing, or null. */
	public static String alert() {
		PopupWindow p = popup();
		if (p == null || !p.isShowing()) {
			return null;
		}
		TextView msg = p.getContentView().findViewById(R.id.popup_alert_msg);
		return msg == null ? null : msg.getText().toString();
	}

	/** Draws the view (a window's decor or a popup's content) into target/screens/name.png. */
	public static void shot(View view, String name) {
		int w = view.getWidth() > 0 ? view.getWidth() : 720;
		int h = view.getHeight() > 0 ? view.getHeight() : 1280;
		if (view.getWidth() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, w, h);
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	public static void shot(Activity activity, String name) {
		shot(activity.getWindow().getDecorView(), name);
	}
}
