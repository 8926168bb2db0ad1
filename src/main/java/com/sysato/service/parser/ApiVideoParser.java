/*
 * Handles the envelope the same way as the items parser but fills an ApiVideoResult. "data"
 * becomes an array of BasicItem with id, title, image and follow flag, and "total_count" is the
 * only extra field taken. A "link" field on an item is skipped here rather than read.
 */
package com.sysato.service.parser;

import com.sysato.service.types.ApiVideoResult;
import com.sysato.service.types.BasicItem;
import com.sysato.service.types.JsonType;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class ApiVideoParser extends JsonTypeParser implements Serializable {

	protected ApiVideoResult createVideoResult() {
		return new ApiVideoResult();
	}

	protected void parseItems(JsonParser json, ApiVideoResult result) throws IOException {
		ArrayList<BasicItem> items = new ArrayList<BasicItem>();
		while(json.nextToken() != JsonToken.END_ARRAY) {
			BasicItem item = new BasicItem();
			while(json.nextToken() != JsonToken.END_OBJECT) {
				String fieldName = json.getCurrentName();
				if("id".equals(fieldName)) {
					item.id = json.nextIntValue(0);
				} else if("title".equals(fieldName)) {
					item.title = json.nextTextValue();
				} else if("image".equals(fieldName)) {
					item.image = json.nextTextValue();
				} else if("is_following".equals(fieldName)){
					// nextBooleanValue reports a value only for JSON true or false tokens.
					item.isFollowing = json.nextBooleanValue();
				} else {
					BaseJsonParser.skipValue(json);
				}
			}
			items.add(item);
		}
		// Built in a local array and then assigned, so result.items is replaced whole; an empty
		// array gives a zero-length array.
		BasicItem[] itemArray = new BasicItem[items.size()];
		items.toArray(itemArray);
		result.items = itemArray;
	}
	
	@Override
	protected void parseData(JsonParser json, JsonType result)
			throws IOException {
		parseItems(json, (ApiVideoResult) result);
	}

	protected boolean parseVideoField(JsonParser json, ApiVideoResult result, String fieldName) throws IOException {
		boolean parsed = false;
		// Returning false for any other name leaves the parser on the field name, so the envelope
		// loop skips that value.
		if("total_count".equals(fieldName)) {
			result.totalCount = json.nextIntValue(0);
			parsed = true;
		}
		return parsed;
	}
	
	@Override
	protected boolean parseField(JsonParser json, JsonType result,
			String fieldName) throws IOException {
		return parseVideoField(json, (ApiVideoResult) result, fieldName);
	}
	
	@Override
	protected JsonType createResult() {
		return createVideoResult();
	}
	
}
