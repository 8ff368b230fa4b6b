package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenrivel.util.FenriVelApp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Steps of the start and home jobs: a later start, the kind of network, work left to finish. */
public class HomeSteps {

	/** The launcher's intent, as a tap on the app's icon gives it. */
	public static Intent launcher() {
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.fenrivel");
	}

	/** A start after the first: the agreement accepted and the guide seen. */
	public static void laterStart() {
		FenriVelApp.setProtocolFlag(true);
		FenriVelApp.setFirstUse(false);
	}

	/** The device on Wi-Fi, or with no network at all (null). */
	public static void network(Integer type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}
}
