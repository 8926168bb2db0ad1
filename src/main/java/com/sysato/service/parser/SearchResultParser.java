/*
 * Reads a search response. The envelope's "data" array becomes result items, and the extra fields
 * "related", "people" and "total_count" fill the related items, a people record and the count.
 * parseSearchItem and parsePeople each read one object field by field, starting from its opening
 * brace. Fields they do not know are skipped.
 */
package com.sysato.service.parser;

import com.sysato.service.types.JsonType;
import com.sysato.service.types.SearchResult;
import com.sysato.service.types.SearchResult.SearchItem;
import com.sysato.service.types.SearchResult.SearchPeople;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class SearchResultParser extends JsonTypeParser {
	private static final String tag = SearchResultParser.class.getName();

	/**
	 * Called with the parser on an item's START_OBJECT; returns once that object's END_OBJECT is
	 * reached.
	 */
	private static SearchItem parseSearchItem(JsonParser json) throws IOException {
		SearchItem item = new SearchItem();
		while(json.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = json.getCurrentName();
			if("title".equals(fieldName)) {
				item.title = json.nextTextValue();
			} else if("image_url".equals(fieldName)) {
				item.imageUrl = json.nextTextValue();
			} else if("url".equals(fieldName)) {
				item.url = json.nextTextValue();
			} else if("play_url".equals(fieldName)) {
				item.playUrl = json.nextTextValue();
			} else if("line1_type".equals(fieldName)) {
				// Both line types fall back to -1 when the value is not an integer.
				item.line1Type = json.nextIntValue(-1);
			} else if("line1_value".equals(fieldName)) {
				item.line1Value = json.nextTextValue();
			} else if("line2_type".equals(fieldName)) {
				item.line2Type = json.nextIntValue(-1);
			} else if("line2_value".equals(fieldName)) {
				item.line2Value = json.nextTextValue();
			} else if("is_following".equals(fieldName)) {
				// True only for a literal JSON true.
				item.isFollowing = json.nextToken() == JsonToken.VALUE_TRUE;
			} else {
				skipValue(json);
			}
		}
		return item;
	}
	
	private static SearchPeople parsePeople(JsonParser json) throws IOException {
		SearchPeople people = new SearchPeople();
		while(json.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = json.getCurrentName();
			if("id".equals(fieldName)) {
				people.id = json.nextIntValue(-1);
			} else if("name".equals(fieldName)) {
				people.name = json.nextTextValue();
			} else if("weibo_id".equals(fieldName)) {
				people.weiboId = json.nextLongValue(-1);
			} else {
				skipValue(json);
			}
		}
		return people;
	}
	
	protected SearchResult createSearchResult() {
		return new SearchResult();
	}
	
	
	@Override
	protected void parseData(JsonParser json, JsonType result)
			throws IOException {
		parseItems(json, (SearchResult) result);
	}
	
	protected void parseItems(JsonParser json, SearchResult result) throws IOException {
		ArrayList<SearchItem> items = new ArrayList<SearchItem>();
		while(json.nextToken() != JsonToken.END_ARRAY) {
			items.add(parseSearchItem(json));
		}
		// An empty array leaves result.items untouched.
		if(items.size() > 0) {
			result.items = new SearchItem[items.size()];
			items.toArray(result.items);
		}
	}
	
	@Override
	protected boolean parseField(JsonParser json, JsonType result,
			String fieldName) throws IOException {
		return parseSearchField(json, (SearchResult) result, fieldName);
	}
	
	protected boolean parseSearchField(JsonParser json, SearchResult result, String fieldName) throws IOException {
		// Starts true so each of the three handled branches reports success without setting it;
		// only the final branch clears it, and it reads no token.
		boolean parsed = true;
		if("related".equals(fieldName)) {
			// This nextToken consumes the value's first token, so a null value is used up and
			// still counts as handled; for example "related": null leaves related untouched and
			// returns true.
			if(json.nextToken() != JsonToken.VALUE_NULL) {
				ArrayList<SearchItem> items = new ArrayList<SearchItem>();
				// Each step lands on the next item's START_OBJECT, which parseSearchItem needs.
				while(json.nextToken() != JsonToken.END_ARRAY) {
					items.add(parseSearchItem(json));
				}
				if(items.size() > 0) {
					result.related = new SearchItem[items.size()];
					items.toArray(result.related);
				}
			}
		} else if("people".equals(fieldName)) {
			if(json.nextToken() != JsonToken.VALUE_NULL) {
				result.people = parsePeople(json);
			}
		} else if("total_count".equals(fieldName)) {
			result.totalCount = json.nextIntValue(0);
		} else {
			parsed = false;
		}
		return parsed; 
	}
	
	@Override
	protected JsonType createResult() {
		return createSearchResult();
	}
	
}
