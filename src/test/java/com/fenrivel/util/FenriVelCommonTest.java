/*
 * Unit checks of FenriVelCommon's helpers under Robolectric: the network check and its toast,
 * half-up rounding in the number formats, days per month across leap years, thumbnail names,
 * masked phone numbers, and unwrapping server and reverse-geocoding replies.
 */
package com.fenrivel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The shared rules of FenriVelCommon that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class FenriVelCommonTest {

	@Test
	public void networkCheckTellsTheUserWhenThereIsNone() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(FenriVelCommon.netWorkStatusCheck(app));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadowed ConnectivityManager reports no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(FenriVelCommon.netWorkStatusCheck(app));
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void numbersAreRoundedHalfUp() {
		// 12345.675 becomes 12,345.68, rounding half up with grouping commas, and 2.5 rounds to 3.
		assertEquals("12,345.68", FenriVelCommon.formatNumber(12345.675));
		assertEquals("3.10", FenriVelCommon.formatFloatNumber(3.1));
		assertEquals("3", FenriVelCommon.getDF0Dot(2.5));
		// Compared with no tolerance: the doubles must equal 0.3 and 1.01 exactly.
		assertEquals(0.3, FenriVelCommon.getDF1Dot(0.25), 0);
		assertEquals(1.01, FenriVelCommon.getDF2Dot(1.005), 0);
		assertEquals("2.50", FenriVelCommon.getDF2DotString(2.5));
	}

	@Test
	public void daysOfMonthFollowLeapYears() {
		assertEquals(29, FenriVelCommon.getDaysofMonth(2024, 2));
		// A century year not divisible by 400 has no 29 February.
		assertEquals(28, FenriVelCommon.getDaysofMonth(2100, 2));
		assertEquals(31, FenriVelCommon.getDaysofMonth(2025, 12));
	}

	@Test
	public void thumbnailsAndMaskedNames() {
		// The _small suffix goes before the last extension, not at the dot in the folder name.
		assertEquals("http://h/images/a.b/c_small.png", FenriVelCommon.obtainSmallImage("http://h/images/a.b/c.png"));
		// An eleven-digit number keeps its first three and last four digits, while a three-letter
		// name comes back unchanged.
		assertEquals("138****5678", FenriVelCommon.usernameCheck("13812345678"));
		assertEquals("abc", FenriVelCommon.usernameCheck("abc"));
	}

	@Test
	public void serverRepliesAreUnwrapped() {
		// The quoted, escaped JSON string is unquoted and unescaped.
		assertEquals("{\"a\":1}", FenriVelCommon.serialJSONString("\"{\\\"a\\\":1}\""));
		// One-element arrays act as out-parameters that the method fills.
		String[] p = {""}, c = {""}, d = {""};
		// The reply is wrapped in a callback call, and the city and district come from its
		// addressComponent.
		FenriVelCommon.getCityNameFormJson("renderReverse&&renderReverse({\"status\":0,\"result\":{\"addressComponent\":"
				+ "{\"province\":\"河北省\",\"city\":\"石家庄市\",\"district\":\"鹿泉区\"}}})", p, c, d);
		assertEquals("鹿泉区", d[0]);
		assertEquals("石家庄市", c[0]);
	}
}
