/*
 * Drives profile editing for the owner user through the app's screens and checks both the shown
 * text and the server record with userId 2. setUp opens the my tab as the owner, clicks the photo
 * to open the info page and waits until the nickname "李四" has loaded. Every test therefore starts
 * from a filled info page held in the home and info fields. Nickname edits go through a separate
 * modify page, sex uses a popup and area opens a selection activity. The photo passes through a
 * camera intent and a crop intent whose results the test answers itself.
 */
package com.fenrivel.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.App.click;
import static testutil.App.text;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityAreaSelect;
import com.fenrivel.activity.ActivityHome;
import com.fenrivel.activity.ActivityModifyUserInfoPage;
import com.fenrivel.util.FenriVelApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import testutil.App;
import testutil.MypageSteps;
import testutil.Wait;

/** Editing my profile from the my tab: nickname, sex, area and the photo. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

	private App app;
	private ActivityHome home;
	private Activity info;

	@Before
	public void setUp() throws Exception {
		app = new App();
		home = MypageSteps.myTab(App.OWNER_USER);
		click(home, R.id.mypage_myphoto);
		info = App.follow(home);
		Wait.until(() -> "李四".equals(text(info, R.id.activity_my_infopage_nickname)));
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/**
	 * Opens the modify page from the nickname, types the new name and presses save. It returns the
	 * modify activity without waiting, so each caller can check whether it finishes.
	 */
	private Activity modifyNickname(String nickname) {
		click(info, R.id.activity_my_infopage_nickname);
		Activity modify = App.follow(info);
		assertTrue(modify instanceof ActivityModifyUserInfoPage);
		((EditText) modify.findViewById(R.id.activity_my_modify_infopage_edittext)).setText(nickname);
		click(modify, R.id.activity_my_modify_infopage_save);
		return modify;
	}

	@Test
	public void aNewNicknameShowsOnTheMyPage() {
		Activity modify = modifyNickname("小李");
		// A saved nickname finishes the modify page, and only then does the test go back and read
		// the info page.
		Wait.until(modify::isFinishing);
		MypageSteps.back(modify, info);
		assertEquals("小李", text(info, R.id.activity_my_infopage_nickname));
		click(info, R.id.activity_my_infopage_back);
		MypageSteps.back(info, home);
		assertEquals("小李", text(home, R.id.mypage_nickname));
		assertEquals("小李", app.server.find("users", "userId", 2).getString("nickname"));
	}

	@Test
	public void anEmptyNicknameIsNotSent() {
		Activity modify = modifyNickname("");
		// Nothing is awaited for an empty name, so a fixed 500 ms idle gives the app time to
		// react. The page must stay open and the server must keep the old nickname.
		App.idle(500);
		assertFalse(modify.isFinishing());
		assertEquals("李四", app.server.find("users", "userId", 2).getString("nickname"));
	}

	@Test
	public void sexAndAreaAreStored() {
		click(info, R.id.activity_my_infopage_sex);
		App.click(App.popup().getContentView(), R.id.popup_sexselector_male);
		Wait.until(() -> !App.popup().isShowing());
		assertEquals(info.getString(R.string.activity_my_infopage_sex_male), text(info, R.id.activity_my_infopage_sex));
		// The male choice is stored on the server as sex 0.
		assertEquals(0, app.server.find("users", "userId", 2).getIntValue("sex"));

		MypageSteps.areasReady();
		click(info, R.id.activity_my_infopage_area);
		Activity areas = App.follow(info);
		assertTrue(areas instanceof ActivityAreaSelect);
		ListView counties = areas.findViewById(R.id.activity_area_select_county);
		// The first province (北京市) is open; its first district is 东城区.
		counties.performItemClick(counties.getAdapter().getView(0, null, counties), 0, 0);
		Wait.until(areas::isFinishing);
		MypageSteps.back(areas, info);
		assertEquals("东城区", text(info, R.id.activity_my_infopage_area));
		// The page shows the district's name, but the server stores it as the area code "10101".
		assertEquals("10101", app.server.find("users", "userId", 2).getString("area"));
	}

	@Test
	public void aPhotoFromTheCameraIsCroppedUploadedAndShown() throws Exception {
		// The camera choice is tested with camera and storage permissions granted and external
		// storage mounted, both set before the popup is used.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(info, R.id.activity_my_infopage_headphoto);
		App.click(App.popup().getContentView(), R.id.popup_headselector_camera);
		Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);
		// Peeks at, without removing, the activity started for a result and checks that it is the
		// image capture intent. answer then replies to it with the 640 by 480 green photo in the
		// "data" extra.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(info).peekNextStartedActivityForResult().intent.getAction());
		MypageSteps.answer(info, Activity.RESULT_OK, new Intent().putExtra("data", photo));

		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.BLUE);
		// The camera result leads to a crop request, whose reply is a 300 by 300 blue bitmap. The
		// success toast marks the end of the upload.
		assertEquals("com.android.camera.action.CROP", shadowOf(info).peekNextStartedActivityForResult().intent.getAction());
		MypageSteps.answer(info, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		Wait.until(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

		String url = app.server.find("users", "userId", 2).getString("imageurl");
		// The url is read once from the server record, and the wait lasts until the app's stored
		// head URL matches it.
		Wait.until(() -> url.equals(FenriVelApp.getMheadUrl()));
		try (InputStream in = new URL(url).openStream()) {
			// Reads the first byte of the uploaded file from that URL and expects 0x89, the first
			// byte of the PNG signature.
			assertEquals(0x89, in.read());
		}
		// Removes the uploaded file using the path part of the URL, under the www folder of the
		// portal.base directory, which defaults to stubs/server.
		new File(System.getProperty("portal.base", "stubs/server") + "/www" + new URL(url).getPath()).delete();
		click(info, R.id.activity_my_infopage_back);
		MypageSteps.back(info, home);
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) home.findViewById(R.id.mypage_myphoto)).getDrawable();
		// The centre pixel of the 300 by 300 crop is blue while the camera photo was green, so
		// this shows that the home page uses the cropped image.
		assertEquals(Color.BLUE, shown.getBitmap().getPixel(150, 150));
	}
}
