/*
 * Reads an envelope whose "data" is an array of item objects into an ApiItemsResult, along with
 * its "total_count" field. The envelope loop calls parseData for the array and parseField for
 * every extra field. parseItemsField claims only total_count and returns false for anything else,
 * so the loop skips that value.
 */
package com.sysato.service.parser;

import com.sysato.service.types.ApiItemsResult;
import com.sysato.service.types.BasicItem;
import com.sysato.service.types.JsonType;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class ApiItemsParser extends JsonTypeParser {

	protected ApiItemsResult createItemsResult() {
		return new ApiItemsResult();
	}

	protected void parseItems(JsonParser json, ApiItemsResult result) throws IOException {
		ArrayList<BasicItem> items = new ArrayList<BasicItem>();
		// Each element is taken to be an object: the inner loop steps over its field names until
		// the object's closing brace.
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
				} else if("link".equals(fieldName)) {
					item.link = json.nextTextValue();
				} else if("is_following".equals(fieldName)) {
					// True only for a literal JSON true; false, null or 1 all give false.
					item.isFollowing = json.nextToken() == JsonToken.VALUE_TRUE;
				} else {
					BaseJsonParser.skipValue(json);
				}
			}
			items.add(item);
		}
		// Set even for an empty array, giving a zero-length array.
		result.items = new BasicItem[items.size()];
		items.toArray(result.items);
	}
	
	@Override
	protected void parseData(JsonParser json, JsonType result)
			throws IOException {
		parseItems(json, (ApiItemsResult) result);
	}

	protected boolean parseItemsField(JsonParser json, ApiItemsResult result, String fieldName) throws IOException {
		boolean parsed = false;
		if("total_count".equals(fieldName)) {
			result.totalCount = json.nextIntValue(0);
			parsed = true;
		}
		return parsed;
	}
	
	@Override
	protected boolean parseField(JsonParser json, JsonType result, String fieldName) throws IOException {
		return parseItemsField(json, (ApiItemsResult) result, fieldName); 
	}
	
	@Override
	protected JsonType createResult() {
		return createItemsResult();
	}
	
}
