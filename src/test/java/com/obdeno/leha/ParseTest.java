/*
 * Checks CommonLeHa.parseJokeJson and Http.JsonHttpEventHandler. parse() wraps joke objects in a
 * status/list envelope. Parsing id 901 a second time drives the database's update path, and the
 * test reads the database between open and close. The handler test puts each body on the ApiServer
 * stub under its class lock, requests it, and waits for whichever callback fires.
 */
package com.obdeno.leha;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import com.obdeno.leha.common.CommonLeHa;
import com.obdeno.leha.entity.JokeInfo;
import com.obdeno.leha.http.Http;
import com.obdeno.stubs.ApiServer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Rules the joke lists rest on: CommonLeHa.parseJokeJson and Http.JsonHttpEventHandler. */
public class ParseTest extends AppTestBase {

	/**
	 * Three slots: the id, the title and a raw suffix placed before the closing brace. The suffix
	 * lets the counters be given as strings, as numbers or left out.
	 */
	private static final String JOKE = "{\"id\":\"%s\",\"typeId\":\"11\",\"click\":\"5\",\"title\":\"%s\",\"writer\":\"w\","
			+ "\"mid\":\"1\",\"keywords\":\"k\",\"pubdate\":\"9\",\"litpic\":\"/p.png\",\"jsort\":\"2\","
			+ "\"description\":\"d\",\"body\":\"b\"%s}";

	@Test
	public void parseJokeJsonReadsFieldsAndSavesOrUpdatesTheDatabase() throws Exception {
		List<JokeInfo> jokes = parse(String.format(JOKE, "901", "一", ",\"goodPost\":\"7\",\"badPost\":3") + ","
				+ String.format(JOKE, "902", "二", ""));
		JokeInfo j = jokes.get(0);
		assertEquals("901 11 5 一 w 1 k 9 /p.png 2 d b 7 3", String.join(" ", j.getId(), j.getTypeId(), j.getClick(),
				j.getTitle(), j.getWriter(), j.getMid(), j.getKeywords(), j.getPubdate(), j.getLitpic(), j.getSort(),
				j.getDescription(), j.getBody(), "" + j.getGoodPost(), "" + j.getBadPost()));
		// The second joke has no counters, so both come back as 0.
		assertEquals("0 0", jokes.get(1).getGoodPost() + " " + jokes.get(1).getBadPost());

		parse(String.format(JOKE, "901", "改", ",\"goodPost\":8,\"badPost\":3"));
		BaseActivity.leHaDB.open();
		JokeInfo saved = BaseActivity.leHaDB.searchJokeId("901");
		// There are still two rows after 901 is parsed again, so that joke was updated in place
		// rather than inserted a second time.
		assertEquals(2, BaseActivity.leHaDB.getJokes().size());
		assertEquals(0, BaseActivity.leHaDB.searchJokeId("902").getBadPost());
		BaseActivity.leHaDB.close();
		assertEquals("改 8", saved.getTitle() + " " + saved.getGoodPost());
	}

	@Test
	public void jsonHandlerGivesObjectsArraysAndFailsOnBadBodies() {
		// null leaves the path unregistered, so the stub answers 404, which must reach onFail just
		// as the truncated body does.
		String[] bodies = { "{\"a\":1}", "[1,2]", "{\"a\":", null /* 404 */ };
		String[] seen = { "object", "array", "fail", "fail" };
		for (int i = 0; i < bodies.length; i++) {
			synchronized (ApiServer.class) {
				if (bodies[i] != null) {
					ApiServer.files.put("/t/" + i, bodies[i].getBytes(UTF_8));
				}
			}
			String[] result = new String[1];
			Http.request("http://jokes.example/t/" + i, null, new Http.JsonHttpEventHandler() {
				public void onSuccess(JSONObject o) {
					result[0] = "object";
				}

				public void onSuccess(JSONArray a) {
					result[0] = "array";
				}

				public void onFail(Exception ex) {
					result[0] = "fail";
				}
			});
			waitFor(() -> result[0] != null);
			assertEquals(bodies[i], seen[i], result[0]);
		}
	}

	private static List<JokeInfo> parse(String jokes) throws Exception {
		return CommonLeHa.parseJokeJson(new JSONObject("{\"status\":\"200\",\"list\":[" + jokes + "]}"));
	}
}
