/*
 * Calls HttpClientHelper directly against a PortalServer on a free port, whose URL is written into
 * the helper's static Basic_PortalUrl before each test. Synchronous calls return the reply text or
 * throw IOException. Callback calls report success or failure through AjaxCallBack, so the test
 * polls a list the callbacks fill. The download test checks the written file's content and that
 * the last progress value equals the file's length.
 */
package com.fenrivel.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrivel.util.MD5;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;
import testutil.Wait;

/** HttpClientHelper against the stand-in server on a free port. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientHelperTest {

	private PortalServer server;

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system choose a free port, and url() reports the port actually chosen.
		server = PortalServer.start(0);
		// Basic_PortalUrl is static, so every helper call in this class goes to this server until
		// the URL is changed again.
		HttpClientHelper.Basic_PortalUrl = server.url();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void aRequestReachesItsRouteWithItsParameters() throws IOException {
		// The login call sends the MD5 of the password. An errorTip of "0" and the echoed userName
		// show that both parameters reached the route.
		JSONObject reply = JSON.parseObject(HttpClientHelper.loginSubmitInfo("13800000001", MD5.encryptStrByMD5("123456")));
		assertEquals("0", reply.getString("errorTip"));
		assertEquals("13800000001", reply.getJSONObject("userMsg").getString("userName"));
	}

	@Test
	public void anErrorStatusOrNoServerThrowsInsteadOfGivingNull() throws IOException {
		// An unknown path under the server gives a 404 status, which the synchronous call must
		// turn into an IOException.
		HttpClientHelper.Basic_PortalUrl = server.url() + "/missing";
		try {
			HttpClientHelper.loadingNotice();
			fail("a 404 must fail");
		} catch (IOException expected) {
		}
		// Once the server is stopped its URL no longer answers, so the callback call must report
		// failure and not success.
		server.stop();
		HttpClientHelper.Basic_PortalUrl = server.url();
		final List<String> calls = new ArrayList<>();
		HttpClientHelper.querySplash(new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				calls.add("success " + t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				calls.add("failure");
			}
		});
		Wait.until(() -> !calls.isEmpty());
		assertEquals("failure", calls.get(0));
	}

	@Test
	public void downloadWritesTheFileAndReportsProgress() throws IOException {
		File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "page.html");
		final List<Long> loaded = new ArrayList<>();
		final File[] done = {null};
		HttpClientHelper.download(server.url() + "/android/introduction.html", target.getPath(), new AjaxCallBack<File>() {
			@Override
			public void onLoading(long count, long current) {
				loaded.add(current);
			}

			@Override
			public void onSuccess(File t) {
				done[0] = t;
			}
		});
		Wait.until(() -> done[0] != null);
		String page = new String(Files.readAllBytes(done[0].toPath()), "UTF-8");
		assertTrue(page.contains("功能介绍"));
		// The last progress value must equal the final file size, for example 2048 when the file
		// holds 2048 bytes.
		assertEquals(Long.valueOf(done[0].length()), loaded.get(loaded.size() - 1));
	}
}
