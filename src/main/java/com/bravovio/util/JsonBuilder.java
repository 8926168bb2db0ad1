/*
 * Collects pairs into one fastjson object and renders it as JSON text; each put returns the
 * builder so calls chain.
 */
package com.bravovio.util;

import com.alibaba.fastjson.JSONObject;

/**
 * Builds one flat JSON object: JsonBuilder.create().put("a", "x").put("n", 1).build().
 */
public class JsonBuilder {
	/**
	 * True keeps insertion order, so keys appear in the text in the order they were put.
	 */
	private final JSONObject object = new JSONObject(true);

	public static JsonBuilder create() {
		return new JsonBuilder();
	}

	public JsonBuilder put(String name, String value) {
		object.put(name, value);
		return this;
	}

	public JsonBuilder put(String name, int value) {
		object.put(name, value);
		return this;
	}

	public String build() {
		return object.toJSONString();
	}
}
