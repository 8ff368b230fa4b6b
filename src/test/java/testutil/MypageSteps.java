package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityHome;
import com.fenrivel.database.DataBaseClientHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Steps of the my tab jobs: home on its my tab, results handed back, a finger's tap, the district table. */
public class MypageSteps {

	/** Logs in as the user (no one when null), then opens home and its my tab. */
	public static ActivityHome myTab(String user) {
		if (user != null) {
			App.login(user, "123456");
		}
		ActivityHome home = App.start(ActivityHome.class, new Intent());
		App.click(home, R.id.activity_homebottomtab_my_rl);
		return home;
	}

	/** Hands the result of the finished screen back to the screen that started it, as the system would. */
	public static void back(Activity finished, Activity caller) {
		ShadowActivity done = shadowOf(finished);
		shadowOf(caller).receiveResult(finished.getIntent(), done.getResultCode(), done.getResultIntent());
		App.idle(10);
	}

	/** Answers the last screen the caller started for a result (a device such as the camera) with this result. */
	public static void answer(Activity caller, int resultCode, Intent data) {
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		shadowOf(caller).receiveResult(started.intent, resultCode, data);
		App.idle(10);
	}

	/** A finger's tap: down and up on the view, so that a view that is not clickable takes none. */
	public static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		App.idle(100);
	}

	/** Waits until the app's start has filled the district table of its database. */
	public static void areasReady() {
		DataBaseClientHelper db = new DataBaseClientHelper(RuntimeEnvironment.getApplication(), "myDataBase.db3", 1);
		Wait.until(() -> {
			try (Cursor c = db.getReadableDatabase().rawQuery("select count(*) from county", null)) {
				return c.moveToFirst() && c.getInt(0) > 0;
			} catch (RuntimeException e) {
				return false;
			}
		});
	}
}
