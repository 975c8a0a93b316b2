/*
 * Calls HttpUtil.getResponseString directly with the app's request URLs, filled in by
 * MessageFormat, and parses the stub server's JSON replies. It checks paging of the content list,
 * the login status for a right and a wrong password, and that a cloud play record stored by one
 * call is listed by the next.
 */
package com.privilin.cnrvideo.httputil;

import static org.junit.Assert.assertEquals;

import com.privilin.cnrvideo.testutil.StubServer;

import java.text.MessageFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's HttpUtil reaches the stub server through the proxy setting, with the app's own URLs. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
	private static final String API = "http://203.0.113.10/VideoStore/user.cli?method=";

	@Before
	public void setUp() {
		StubServer.start();
	}

	@Test
	public void categoryPagesArrive() throws Exception {
		// MessageFormat fills the seven placeholders in order: category, type, page index, page
		// size, area, year and device type.
		String url = API + "getcontentlist&category={0}&type={1}&pageindex={2}&pagesize={3}&area={4}&year={5}&mobile={6}&pushType=2&channelId=1002";
		JSONArray first = new JSONArray(HttpUtil.getResponseString(MessageFormat.format(url, 1, "all", 1, 15, "all", "all", "phone")));
		JSONArray second = new JSONArray(HttpUtil.getResponseString(MessageFormat.format(url, 1, "all", 2, 15, "all", "all", "phone")));
		assertEquals(15, first.length());
		assertEquals("101", first.getJSONObject(0).getString("subjectId"));
		// With 15 per page, page one is full and page two holds the remaining 2, the last with
		// subject 117.
		assertEquals(2, second.length());
		assertEquals("117", second.getJSONObject(1).getString("subjectId"));
	}

	@Test
	public void loginChecksThePassword() throws Exception {
		String url = API + "login&user={0}&pwd={1}&uid={2}&pushType=2&channelId=1002";
		JSONObject ok = new JSONObject(HttpUtil.getResponseString(MessageFormat.format(url, "tester", "123456", "dev1")));
		JSONObject wrong = new JSONObject(HttpUtil.getResponseString(MessageFormat.format(url, "tester", "654321", "dev1")));
		assertEquals(0, ok.getInt("status"));
		assertEquals(10001L, ok.getLong("id"));
		// A wrong password gets status 3 instead of 0, and no user id is checked for it.
		assertEquals(3, wrong.getInt("status"));
	}

	@Test
	public void storedCloudRecordIsListed() throws Exception {
		// The cloudstore call stores a position of 300 for media file 20102; its reply is ignored,
		// and only the getcloud list is checked.
		HttpUtil.getResponseString(API + "cloudstore&uid=10001&mediafileid=20102&contentid=201&ontime=300&c=10&sig=x&pushType=2&channelId=1002");
		JSONObject list = new JSONObject(HttpUtil.getResponseString(API
				+ "getcloud&passport=tester%40example.com&uid=10001&pageindex=1&pagesize=10&c=10&sig=x&pushType=2&channelId=1002"));
		JSONObject record = list.getJSONArray("videos").getJSONObject(0);
		assertEquals("20102", record.getString("vid"));
		assertEquals("300", record.getString("t"));
	}
}
