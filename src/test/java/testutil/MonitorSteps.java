package testutil;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityHome;
import com.fenrivel.fragment.FragmentMonitorPage;
import com.fenrivel.util.FenriVelApp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowSurfaceView;

/** Steps of the monitoring jobs: the monitor tab, its pages and lists, waits that let the app's clock run. */
public class MonitorSteps {

	/** Logs in and opens home, which shows the monitor tab for a user bound to a station owner or agent. */
	public static ActivityHome openMonitor(String user) {
		App.login(user, "123456");
		Wait.until(() -> FenriVelApp.getCurSubstId() >= 0);
		ActivityHome home = App.start(ActivityHome.class, new Intent());
		if (monitor(home) == null) {
			App.click(home.getWindow().getDecorView(), R.id.activity_homebottomtab_monitor_rl);
		}
		assertNotNull(monitor(home));
		return home;
	}

	public static FragmentMonitorPage monitor(ActivityHome home) {
		return (FragmentMonitorPage) home.getSupportFragmentManager().findFragmentByTag(FragmentMonitorPage.TAG);
	}

	public static <T extends Fragment> T page(ActivityHome home, Class<T> cls) {
		for (Fragment f : monitor(home).getChildFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		throw new AssertionError("no page " + cls.getSimpleName());
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The texts of the view with the given id in every row of the list, as its adapter draws them. */
	public static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) != null) {
				texts.add(text(adapter.getView(i, null, list), id));
			}
		}
		return texts;
	}

	/** Clicks the row whose view with the given id shows the text. */
	public static void clickRow(ListView list, int id, String shown) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) != null) {
				View row = adapter.getView(i, null, list);
				if (text(row, id).equals(shown)) {
					list.performItemClick(row, i, adapter.getItemId(i));
					shadowOf(Looper.getMainLooper()).idle();
					return;
				}
			}
		}
		fail("no row " + shown);
	}

	/** Like Wait.until, but the app's clock runs on too (delayed posts and timers of the screens). */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The system creates (true) or destroys (false) the surface of a surface view. */
	public static void surface(SurfaceView view, boolean created) {
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			if (created) {
				callback.surfaceCreated(holder);
			} else {
				callback.surfaceDestroyed(holder);
			}
		}
	}
}
