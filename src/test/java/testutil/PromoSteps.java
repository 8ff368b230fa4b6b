package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityAreaSelect;
import com.fenrivel.activity.ActivityHome;

import org.robolectric.shadows.ShadowDialog;

/** Steps of the promotion, collection and mall jobs: list rows as shown, a long press, the area screen. */
public class PromoSteps {

	/** Home on its home tab (an owner's home opens on the monitor tab). */
	public static ActivityHome home() {
		ActivityHome home = App.start(ActivityHome.class, new Intent());
		App.click(home.getWindow().getDecorView(), R.id.activity_homebottomtab_home_rl);
		return home;
	}

	/** The list of the id under the root once it shows data rows. */
	public static ListView list(View root, int id) {
		Wait.until(() -> {
			ListView list = root.findViewById(id);
			return list.isShown() && App.rows(list) > 0;
		});
		return root.findViewById(id);
	}

	/** The text of the view textId in the data row (0 is the first, under any header), as the adapter draws it. */
	public static String text(ListView list, int row, int textId) {
		ListAdapter adapter = list.getAdapter();
		return ((TextView) adapter.getView(row + list.getHeaderViewsCount(), null, list).findViewById(textId)).getText().toString();
	}

	/** Taps the data row (0 is the first, under any header) of a list or grid as a finger would. */
	public static void tap(AdapterView<?> list, int row) {
		int position = row + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * On the area screen that the activity started for a result: taps the county row of the first
	 * province's first city (北京市: 东城区, 海淀区, 朝阳区) and hands the result back.
	 */
	public static void pickArea(Activity from, int county) {
		Intent opened = shadowOf(from).getNextStartedActivity();
		Activity area = App.start(ActivityAreaSelect.class, opened);
		ListView counties = list(area.getWindow().getDecorView(), R.id.activity_area_select_county);
		tap(counties, county);
		shadowOf(from).receiveResult(opened, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses the shown data row; returns the dialog it opened (the context menu), or null. */
	public static AlertDialog longPress(ListView list, int row) {
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1280);
		Dialog before = ShadowDialog.getLatestDialog();
		list.getChildAt(row + list.getHeaderViewsCount() - list.getFirstVisiblePosition()).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog menu = ShadowDialog.getLatestDialog();
		return menu != before && menu instanceof AlertDialog ? (AlertDialog) menu : null;
	}

	/** Picks the item of the context menu with the title. */
	public static void pick(AlertDialog menu, String title) {
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (title.equals(items.getItem(i).toString())) {
				shadowOf(menu).clickOnItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}
}
