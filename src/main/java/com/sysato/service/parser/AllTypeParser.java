/*
 * Turns the "data" array of a JSON envelope into AllType video types, each with its subtypes. The
 * envelope loop in JsonTypeParser calls parseData, which hands the array to parseTypes; that calls
 * parseType for each element, and parseType calls parseSubtype for each subtype entry. Every
 * parsed type gets an id -1 subtype in front of the ones read from the JSON. No extra envelope
 * fields are claimed, so all of them are skipped.
 */
package com.sysato.service.parser;

import com.sysato.service.types.AllType;
import com.sysato.service.types.JsonType;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class AllTypeParser extends JsonTypeParser {

	/**
	 * Returns null without reading anything when the current token is not an object start;
	 * parseTypes drops such nulls.
	 */
	private AllType.VideoType parseType(JsonParser json) throws IOException {
		AllType.VideoType type = null;
		if(json.getCurrentToken() == JsonToken.START_OBJECT) {
		
			type = new AllType.VideoType();
			ArrayList<AllType.SubType> subtypes = new ArrayList<AllType.SubType>();
			// an entry with id -1 always comes first
			AllType.SubType all = new AllType.SubType();all.id = -1;
			
			subtypes.add(all);
			
			while(json.nextToken() != JsonToken.END_OBJECT) {
				String fieldName = json.getCurrentName();
				if("type".equals(fieldName)) {
					type.type = json.nextTextValue();
				} else if("name".equals(fieldName)) {
					type.name = json.nextTextValue();
				} else if("subtypes".equals(fieldName)) {
					// The first pass lands on the array's own START_ARRAY token, for which
					// parseSubtype returns null and nothing is added; later passes land on each
					// element's START_OBJECT.
					for(;json.nextToken() != JsonToken.END_ARRAY;) {
						AllType.SubType subtype = parseSubtype(json);
						if(subtype != null) {
							subtypes.add(subtype);
						}
					}
				} else {
					BaseJsonParser.skipValue(json);
				}
			}
			// Always true, because the list already holds the -1 entry, so subTypes is set for
			// every parsed type.
			if(!subtypes.isEmpty()) {
				type.subTypes = new AllType.SubType[subtypes.size()];
				subtypes.toArray(type.subTypes);
			}
		}
		return type;
	}
	
	private AllType.SubType parseSubtype(JsonParser json) throws IOException {
		AllType.SubType subtype = null;
		if(json.getCurrentToken() == JsonToken.START_OBJECT) {
			subtype = new AllType.SubType();
			while(json.nextToken() != JsonToken.END_OBJECT) {
				String fieldName = json.getCurrentName();
				if("id".equals(fieldName)) {
					subtype.id = json.nextIntValue(0);
				} else if("name".equals(fieldName)) {
					subtype.name = json.nextTextValue();
				} else {
					BaseJsonParser.skipValue(json);
				}
			}
		}
		return subtype;
	}
	
	protected AllType createAllType() {
		return new AllType();
	}

	protected void parseTypes(JsonParser json, AllType result) throws IOException {
		// video types
		ArrayList<AllType.VideoType> types = new ArrayList<AllType.VideoType>();
		// Runs with the parser on the array's START_ARRAY; each step moves to the next element's
		// start until the closing bracket.
		while(json.nextToken() != JsonToken.END_ARRAY) {
			AllType.VideoType type = parseType(json);
			if(type != null) {
				types.add(type);
			}
		}
		if(!types.isEmpty()) {
			result.types = new AllType.VideoType[types.size()];
			types.toArray(result.types);
		}
	}
	
	@Override
	protected void parseData(JsonParser json, JsonType result)
			throws IOException {
		parseTypes(json, (AllType) result);
	}

	protected boolean parseField(JsonParser json, AllType result, String fieldName) {
		return false;
	}
	
	@Override
	protected boolean parseField(JsonParser json, JsonType result, String fieldName) {
		return parseField(json, (AllType) result, fieldName); 
	}
	
	@Override
	protected JsonType createResult() {
		return createAllType();
	}
	
}
