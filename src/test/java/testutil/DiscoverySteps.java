package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityHome;

import java.util.ArrayList;
import java.util.List;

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

	public static void click(Activity activity, int id) {
		App.click(activity.getWindow().getDecorView(), id);
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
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

	/** Taps the row at the list position, as a finger would. */
	public static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
