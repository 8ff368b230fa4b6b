package com.fenrivel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.fenrivel.activity.ActivityLogin;
import com.fenrivel.activity.ActivitySplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import testutil.App;
import testutil.Wait;

/**
 * Runs the app as a person would, from its launcher, against the stand-in server, and saves a picture
 * of each screen it passes through in target/screens. Not a test: run it with
 * mvn test -Dtest=AppRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {

	@Test
	public void run() throws Exception {
		App app = new App();
		try {
			Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("com.fenrivel");
			Activity splash = App.start(ActivitySplash.class, launcher);
			App.shot(splash, "01-splash");
			App.idle(2100);
			App.shot(App.popup().getContentView(), "02-agreement");
			App.click(App.popup().getContentView(), R.id.pop_tip_ok);
			// The server's splash ad comes in while the 5 s timer runs.
			Wait.until(() -> splash.findViewById(R.id.adv_tip_tv).isShown());
			waitForData();
			App.shot(splash, "02b-splash-ad");
			App.idle(5100);
			Activity guide = App.follow(splash);
			ViewPager pager = guide.findViewById(R.id.viewpager_guide);
			for (int page = 0; page < 3; page++) {
				pager.setCurrentItem(page, false);
				App.idle(100);
				App.shot(guide, "03-guide-" + (page + 1));
			}
			App.click(guide.getWindow().getDecorView(), R.id.startBtn);
			Activity home = App.follow(guide);
			waitForData();
			App.shot(home, "04-home");
			int[] tabs = {R.id.activity_homebottomtab_information_rl, R.id.activity_homebottomtab_discovery_rl,
					R.id.activity_homebottomtab_my_rl};
			String[] names = {"05-information", "06-discovery", "07-my"};
			for (int i = 0; i < tabs.length; i++) {
				App.click(home.getWindow().getDecorView(), tabs[i]);
				waitForData();
				App.shot(home, names[i]);
			}
			// The monitor tab asks for a login: log in as the owner user of the server's data.
			App.click(home.getWindow().getDecorView(), R.id.activity_homebottomtab_monitor_rl);
			Activity login = App.follow(home);
			((EditText) login.findViewById(R.id.activity_login_user_name)).setText("13800000002");
			((EditText) login.findViewById(R.id.activity_login_user_pwd)).setText("123456");
			App.shot(login, "08-login");
			App.click(login.getWindow().getDecorView(), R.id.activity_login_login_btn);
			waitForData();
			shadowOf(home).receiveResult(new Intent(home, ActivityLogin.class), Activity.RESULT_OK, new Intent());
			waitForData();
			App.shot(home, "09-monitor");
		} finally {
			app.stop();
		}
	}

	/** Gives the app's requests to the server time to come back. */
	private static void waitForData() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}
}
