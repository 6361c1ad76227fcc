/*
 * Checks that a value with backslashes, quotes and a newline, written by JSONUtil.toJson, reads
 * back unchanged through org.json.
 */
package com.pellarel.muslim.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class JSONUtilTest {

	@Test
	public void backslashesQuotesAndNewlinesReadBackFromTheJson() throws Exception {
		String value = "C:\\muslim \"card\"\nnext line";
		assertEquals(value, new JSONObject(JSONUtil.toJson("key", value)).getString("key"));
	}
}
