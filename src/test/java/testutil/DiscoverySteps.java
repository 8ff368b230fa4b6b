package testutil;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityHome;

/** Steps of the discovery tools: the tab's rows, typing, list rows as drawn, a tapped row. */
public class DiscoverySteps {

	/** Opens home and its discovery tab, and taps the row; returns home (which started the screen, if any). */
	public static ActivityHome tapRow(int rowId) {
		ActivityHome home = App.start(ActivityHome.class, new Intent());
		View root = home.getWindow().getDecorView();
		App.click(root, R.id.activity_homebottomtab_discovery_rl);
		App.click(root, rowId);
		return home;
	}

	/** Taps the discovery row and starts the screen it opens. */
	public static Activity open(int rowId) {
		return App.follow(tapRow(rowId));
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
