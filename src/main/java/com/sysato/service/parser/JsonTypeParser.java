/*
 * Template for JSON envelope responses. parseContent reads the top-level object and handles
 * status, message, timestamp and data here. The data value goes to the subclass's parseData, and
 * every other field is offered to parseField before being skipped.
 */
package com.sysato.service.parser;

import com.sysato.service.types.ApiResult2;
import com.sysato.service.types.JsonType;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public abstract class JsonTypeParser<T extends JsonType> extends BaseJsonParser {
	private static final String tag = JsonTypeParser.class.getName();

	protected abstract void parseData(JsonParser json, T result) throws IOException;
	
	protected abstract boolean parseField(JsonParser json, T result, String fieldName) throws IOException;
	
	@Override
	protected ApiResult2 parseContent(JsonParser json) throws IOException {
		return parseEnvelope(json);
	}
	
	protected abstract T createResult();
	
	protected T parseEnvelope(JsonParser json) throws IOException {
		T result = createResult();
		
		// Expects the parser on the envelope's opening brace, so each step lands on a field name
		// until the closing brace.
		while(json.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = json.getCurrentName();
			if("status".equals(fieldName)) {
				json.nextToken();
				result.status = json.getText();
			} else if("message".equals(fieldName)) {
				json.nextToken();
				result.message = json.getText();
			} else if("data".equals(fieldName)) {
				// A null data value is consumed here and parseData is not called.
				if(json.nextToken() != JsonToken.VALUE_NULL) {
					parseData(json, result);
				}
			} else if("timestamp".equals(fieldName)) {
				json.nextToken();
				result.timestamp = json.getLongValue();
			} else {
				// parseField must return true only after consuming the value; on false the parser
				// must still be on the field name for skipValue.
				if(!parseField(json, result, fieldName)) {
					skipValue(json);
				}
			}
		}
		return result;
	}
}
