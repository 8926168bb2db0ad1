/*
 * Reads an envelope whose "data" is an array of favorite entries into CloudFavorites items, each
 * with a video id, a deleted marker and an update time. parseFavoritesField claims no extra
 * fields, so the envelope loop skips every one of them.
 */
package com.sysato.service.parser;

import com.sysato.service.types.CloudFavorites;
import com.sysato.service.types.JsonType;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class CloudFavoritesParser extends JsonTypeParser {
	private static final String tag = CloudFavoritesParser.class.getName();

	protected CloudFavorites createFavorites() {
		return new CloudFavorites();
	}

	protected void parseFavorites(JsonParser json, CloudFavorites result) throws IOException {
		ArrayList<CloudFavorites.CloudFavouriteItem> favorites = new ArrayList<CloudFavorites.CloudFavouriteItem>();
		// Expects the parser on the array's START_ARRAY; each element is read as an object, field
		// by field.
		while(json.nextToken() != JsonToken.END_ARRAY) {
			CloudFavorites.CloudFavouriteItem item = new CloudFavorites.CloudFavouriteItem();
			while(json.nextToken() != JsonToken.END_OBJECT) {
				String fieldName = json.getCurrentName();
				if("video_id".equals(fieldName)) {
					// A non-integer video_id gives -1 through nextIntValue's default, while
					// is_deleted and updated_at fall back to 0.
					item.videoId = json.nextIntValue(-1);
				} else if("is_deleted".equals(fieldName)) {
					item.isDeleted = json.nextIntValue(0);
				} else if("updated_at".equals(fieldName)) {
					item.updatedAt = json.nextLongValue(0);
				} else {
					BaseJsonParser.skipValue(json);
				}
			}
			favorites.add(item);
		}
		// Assigned even when the array is empty, giving a zero-length array.
		result.items = new CloudFavorites.CloudFavouriteItem[favorites.size()];
		favorites.toArray(result.items);
	}

	@Override
	protected void parseData(JsonParser json, JsonType result)
			throws IOException {
		parseFavorites(json, (CloudFavorites) result);
	}

	protected boolean parseFavoritesField(JsonParser json, CloudFavorites result, String fieldName) {
		return false;
	}
	
	@Override
	protected boolean parseField(JsonParser json, JsonType result,
			String fieldName){
		return parseFavoritesField(json, (CloudFavorites) result, fieldName); 
	}
	
	@Override
	protected JsonType createResult() {
		return createFavorites();
	}

}
