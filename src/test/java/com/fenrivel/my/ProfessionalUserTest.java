/*
 * Covers binding a professional account to the logged-in user, both through the check form and
 * through a scanned QR code, plus changing that account's password and unbinding it. Each test
 * opens the professional page from the my tab. check fills the form as an owner and returns the
 * popup that reports the check. Results are read from the app's stored author, the push alias and
 * the server records. The users record checked is userId 1 after a demo login and userId 2 after
 * an owner login.
 */
package com.fenrivel.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.App.click;
import static testutil.App.text;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityHome;
import com.fenrivel.activity.ActivityIncome;
import com.fenrivel.activity.ActivityMyProfessionalUser;
import com.fenrivel.activity.CaptureActivity;
import com.fenrivel.util.FenriVelApp;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import testutil.App;
import testutil.MypageSteps;
import testutil.Wait;

/** Binding a professional account from the my tab: by name and password, by QR code; unbinding; its password. */
@RunWith(RobolectricTestRunner.class)
public class ProfessionalUserTest {

	private App app;

	@Before
	public void setUp() throws Exception {
		app = new App();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/**
	 * Clicks the professional account row and returns the page it opened, failing if it is another
	 * activity.
	 */
	private static Activity professional(ActivityHome home) {
		click(home, R.id.mypage_myprofessionaluser_rl);
		Activity pro = App.follow(home);
		assertTrue(pro instanceof ActivityMyProfessionalUser);
		return pro;
	}

	/** Picks the owner type, types the name and password and checks them; returns the result popup. */
	private static PopupWindow check(Activity pro, String name, String password) {
		click(pro, R.id.myprofessionaluser_usertype_ll);
		App.click(App.popup().getContentView(), R.id.popup_myprofessionaluser_usertype_owner);
		assertEquals("业主", text(pro, R.id.myprofessionaluser_usertype));
		((EditText) pro.findViewById(R.id.myprofessionaluser_username_edit)).setText(name);
		((EditText) pro.findViewById(R.id.myprofessionaluser_psw_edit)).setText(password);
		// Keeping the type popup lets the wait below pass only once a different popup is showing.
		// The result popup is thus returned, rather than the one used to pick the type.
		PopupWindow typePopup = App.popup();
		click(pro, R.id.myprofessionaluser_checkbtn);
		Wait.until(() -> App.popup() != typePopup && App.popup().isShowing());
		return App.popup();
	}

	@Test
	public void aBindMakesTheUserAnOwner() {
		ActivityHome home = MypageSteps.myTab(App.DEMO_USER);
		Activity pro = professional(home);
		App.click(check(pro, "owner01", "123456").getContentView(), R.id.popup_bind_check_result_ok_bindbtn);
		Wait.until(pro::isFinishing);
		assertEquals("绑定成功", App.alert());
		assertEquals("owner01", FenriVelApp.getAuthor().getBindUserName());
		assertEquals("owner01", JPushInterface.getAlias());
		// Binding owner01 sets the demo user's bindUserId to 2 on the server.
		assertEquals(2, app.server.find("users", "userId", 1).getIntValue("bindUserId"));
		// 我的收益 opens for an owner.
		click(home, R.id.mypage_earnings_rl);
		// Only the start request is checked: getNextStartedActivity reads the intent without
		// running ActivityIncome.
		assertEquals(ActivityIncome.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aWrongPasswordIsToldAndNothingIsBound() {
		ActivityHome home = MypageSteps.myTab(App.DEMO_USER);
		Activity pro = professional(home);
		PopupWindow result = check(pro, "owner01", "654321");
		TextView reason = result.getContentView().findViewById(R.id.popup_bind_check_result_failed_content);
		assertEquals("密码错误", reason.getText().toString());
		App.click(result.getContentView(), R.id.popup_bind_check_result_failed_cancelbtn);
		// After cancelling the failure popup the check button is enabled again. The demo user's
		// bind name and server bindUserId 1 are unchanged.
		assertTrue(pro.findViewById(R.id.myprofessionaluser_checkbtn).isEnabled());
		assertEquals("demo", FenriVelApp.getAuthor().getBindUserName());
		assertEquals(1, app.server.find("users", "userId", 1).getIntValue("bindUserId"));
	}

	@Test
	public void aQrCodeBindsTheAccountItNames() throws Exception {
		ActivityHome home = MypageSteps.myTab(App.DEMO_USER);
		Activity pro = professional(home);
		click(pro, R.id.qr_scan_bind_rl);
		Activity capture = App.follow(pro);
		assertTrue(capture instanceof CaptureActivity);
		shadowOf(capture.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		click(capture, R.id.activity_capture_camera_btn);
		// Encodes the text "BIND-OWNER02" as a 300 by 300 QR matrix and copies it pixel by pixel
		// into a bitmap, black where a module is set and white elsewhere. That bitmap is then
		// returned as the camera's result.
		BitMatrix matrix = new QRCodeWriter().encode("BIND-OWNER02", BarcodeFormat.QR_CODE, 300, 300);
		Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		MypageSteps.answer(capture, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		// The capture page finishes right after the result, with no wait. The binding then
		// completes on the professional page, which reports it with a toast rather than an alert.
		assertTrue(capture.isFinishing());
		MypageSteps.back(capture, pro);
		Wait.until(pro::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("owner02", FenriVelApp.getAuthor().getBindUserName());
		// The code in the picture binds owner02, which appears on the server as bindUserId 4.
		assertEquals(4, app.server.find("users", "userId", 1).getIntValue("bindUserId"));
	}

	@Test
	public void aBoundUserChangesTheAccountPasswordThenUnbinds() {
		ActivityHome home = MypageSteps.myTab(App.OWNER_USER);
		Activity pro = professional(home);
		assertEquals("赵业主（owner01）", text(pro, R.id.myprofessionaluser_unbind_username));
		click(pro, R.id.myprofessionaluser_modify_psw);
		PopupWindow modify = App.popup();
		((EditText) modify.getContentView().findViewById(R.id.popup_modify_pro_psw_edit)).setText("888888");
		App.click(modify.getContentView(), R.id.popup_modify_pro_psw_modifybtn);
		Wait.until(() -> "修改密码成功".equals(App.alert()));
		// The new password is checked in its stored form on the server, not as typed.
		assertEquals("21557495541508B13B0D535B0559EB42", app.server.find("proAccounts", "id", 2).getString("password"));

		click(pro, R.id.myprofessionaluser_unbindbtn);
		PopupWindow unbind = App.popup();
		EditText password = unbind.getContentView().findViewById(R.id.popup_unbind_psw_check_edit);
		// The wrong password only raises a toast and leaves the same popup usable, so the field is
		// retyped and the button pressed again.
		password.setText("000000");
		App.click(unbind.getContentView(), R.id.popup_unbind_psw_check_unbindbtn);
		assertEquals("登录密码错误", ShadowToast.getTextOfLatestToast());
		password.setText("123456");
		App.click(unbind.getContentView(), R.id.popup_unbind_psw_check_unbindbtn);
		Wait.until(pro::isFinishing);
		assertEquals("解除绑定成功", App.alert());
		// Unbinding returns the bind name and push alias to "demo", and sets the bind name in user
		// 2's server record back to "demo".
		assertEquals("demo", FenriVelApp.getAuthor().getBindUserName());
		assertEquals("demo", JPushInterface.getAlias());
		assertEquals("demo", app.server.find("users", "userId", 2).getString("bindUserName"));
	}
}
