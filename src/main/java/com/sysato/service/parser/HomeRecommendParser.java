/*
 * Reads the standard envelope of the home recommendations answer, skips its data, and returns an
 * empty HomeRecommend.
 */
package com.sysato.service.parser;

import com.sysato.service.types.HomeRecommend;
import com.sysato.service.types.JsonType;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * Reads the envelope of RecommendVideos.json; its data is not kept.
 */
public class HomeRecommendParser extends JsonTypeParser {

	@Override
	protected void parseData(JsonParser json, JsonType result) throws IOException {
		// Skips the whole data value, including any nested objects or arrays.
		json.skipChildren();
	}

	@Override
	protected boolean parseField(JsonParser json, JsonType result, String fieldName) {
		return false;
	}

	@Override
	protected JsonType createResult() {
		return new HomeRecommend();
	}
}
