package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityHome;
import com.fenrivel.util.PreferencesUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Steps of the station jobs: the stored position, the Discovery entries, list rows as shown. */
public class StationsSteps {

	/** Stores the position as the app's location service saves it. */
	public static void at(double latitude, double longitude) {
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "Lantitude", Double.toString(latitude));
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "Lontitude", Double.toString(longitude));
	}

	/** Opens home, its Discovery tab, and taps the entry; returns the screen it starts. */
	public static Activity fromDiscovery(int entryId) {
		ActivityHome home = App.start(ActivityHome.class, new Intent());
		View root = home.getWindow().getDecorView();
		App.click(root, R.id.activity_homebottomtab_discovery_rl);
		App.click(root, entryId);
		return App.follow(home);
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

	/** Lets the app's background tasks finish and their results reach the screen. */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		Wait.until(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
	}
}
