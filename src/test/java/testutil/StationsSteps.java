package testutil;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityHome;
import com.fenrivel.util.PreferencesUtils;

import org.robolectric.RuntimeEnvironment;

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
}
