/*
 * Robolectric tests of the screenshot share screen reached from the monitor tab's energy page.
 * openShare logs the owner into the monitor and taps share, then checks that a screenshot bitmap
 * is held before following into the share activity. The first test switches sticker groups, picks
 * a sticker, grants storage permission and taps share. It expects a PNG as wide as the surface on
 * external storage and a chooser whose send intent carries a URI from the app's file provider. The
 * second test marks storage as refused and expects a toast and no activity start.
 */
package com.fenrivel.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityCaptureShare;
import com.fenrivel.activity.ActivityHome;
import com.fenrivel.fragment.FragmentSubstEnergy;
import com.fenrivel.util.FenriVelCommon;
import com.fenrivel.widget.CustomSurfaceView;

import java.io.File;
import java.io.FileInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testutil.App;
import testutil.MonitorSteps;

/** The energy page's screenshot gets a sticker and is saved and shared. */
@RunWith(RobolectricTestRunner.class)
public class CaptureShareTest {

	private App app;

	@Before
	public void setUp() throws Exception {
		app = new App();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	private static Activity openShare() {
		ActivityHome home = MonitorSteps.openMonitor(App.OWNER_USER);
		App.click(MonitorSteps.page(home, FragmentSubstEnergy.class).getView(), R.id.substation_energy_share_layout);
		// Checked before following into the share screen, so a missing capture fails here.
		assertNotNull(ActivityCaptureShare.mCaptureBitmap);
		Activity share = App.follow(home);
		assertTrue(share instanceof ActivityCaptureShare);
		return share;
	}

	@Test
	public void aStickeredScreenshotIsSavedAndShared() throws Exception {
		Activity share = openShare();
		ViewGroup types = share.findViewById(R.id.activity_captureshare_face_type_ll);
		ViewGroup faces = share.findViewById(R.id.activity_captureshare_face_select_ll);
		// Two sticker groups. The first group's stickers show at first, and clicking the second
		// group swaps the strip to that group's three entries.
		assertEquals(2, types.getChildCount());
		assertEquals("太阳", ((TextView) faces.getChildAt(0).findViewById(R.id.captureshare_face_item_describe)).getText());
		types.getChildAt(1).performClick();
		assertEquals(3, faces.getChildCount());
		assertEquals("星星", ((TextView) faces.getChildAt(0).findViewById(R.id.captureshare_face_item_describe)).getText());
		// Picking a sticker must both mark its item selected and give the surface a mark bitmap.
		faces.getChildAt(0).performClick();
		assertTrue(faces.getChildAt(0).isSelected());
		CustomSurfaceView surface = share.findViewById(R.id.activity_captureshare_surface_view);
		assertNotNull(surface.getMarkBitmap());

		// Both storage permissions are granted before the tap, so the save can go ahead.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		App.click(share.getWindow().getDecorView(), R.id.activity_captureshare_share);
		// The path is fixed under the root given by getSDPath. A decoded width equal to the
		// surface's width shows the saved picture is the surface rendered at full width.
		File picture = new File(FenriVelCommon.getSDPath() + "/FenriVel/Share/fenrivel.png");
		assertTrue(picture.isFile());
		assertEquals(surface.getWidth(), BitmapFactory.decodeStream(new FileInputStream(picture)).getWidth());
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT. That intent's EXTRA_STREAM must
		// be a URI under the file provider authority.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.fenrivel.fileprovider", stream.getAuthority());
	}

	@Test
	public void aRefusedStorageKeepsThePictureUnsaved() {
		Activity share = openShare();
		// Sets the readAndWrite permission flag that this test relies on to take the refused path.
		FenriVelCommon.setShowPermission(share, "readAndWrite", true);
		App.click(share.getWindow().getDecorView(), R.id.activity_captureshare_share);
		assertEquals("您未授权存储权限，无法使用该功能", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(share).getNextStartedActivity());
	}
}
