package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityHome;

/** Steps of the information tab: home opened on it, its lists and the details screens they open. */
public class InfoSteps {

	/** Home with the information tab shown (the news list first). */
	public static ActivityHome informationTab() {
		ActivityHome home = App.start(ActivityHome.class, new Intent());
		App.click(home.getWindow().getDecorView(), R.id.activity_homebottomtab_information_rl);
		return home;
	}

	/** The list of the given id once it holds rows. */
	public static ListView list(Activity home, int id) {
		Wait.until(() -> {
			ListView list = home.findViewById(id);
			return list != null && list.getVisibility() == View.VISIBLE && list.getAdapter() != null && App.rows(list) > 0;
		});
		return home.findViewById(id);
	}

	/** The row's view (row 0 is the first item, under the list's header). */
	public static View row(ListView list, int row) {
		int position = row + list.getHeaderViewsCount();
		View view = list.getAdapter().getView(position, null, list);
		view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.UNSPECIFIED);
		return view;
	}

	/** Taps the row and starts the details screen it opened from home. */
	public static Activity open(ActivityHome home, ListView list, int row) {
		int position = row + list.getHeaderViewsCount();
		list.performItemClick(row(list, row), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return App.follow(home);
	}

	/** Leaves the details screen by its back button and hands its result to home, as the system would. */
	public static void back(ActivityHome home, Activity details, int backId) {
		App.click(details.getWindow().getDecorView(), backId);
		shadowOf(home).receiveResult(details.getIntent(), shadowOf(details).getResultCode(),
				shadowOf(details).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls the list to its end, as a finger would, so that it loads more. */
	public static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1280);
		((android.widget.AbsListView.OnScrollListener) list).onScrollStateChanged(list,
				android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
