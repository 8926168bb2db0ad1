package com.sysato.service.parser;

import com.sysato.service.exception.ResponseParseException;
import com.sysato.service.exception.ServerException;
import com.sysato.service.types.ApiResult2;

import java.io.IOException;
import java.io.InputStream;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public abstract class BaseJsonParser<T extends ApiResult2> implements JsonResponseParser<T> {
	private static final String tag = BaseJsonParser.class.getName();
	
	private static JsonFactory factory = new JsonFactory();
	
	/**
	 * Any failure creating the parser becomes an IllegalArgumentException with no message and no
	 * cause.
	 */
	public static JsonParser createParser(InputStream response) {
		try {
			return factory.createJsonParser(response);
		} catch (JsonParseException e) {
			throw new IllegalArgumentException();
		} catch (IOException e) {
			throw new IllegalArgumentException();
		}
	}
	
	// consumes the next value; an object or array is skipped up to its matching end
	public static void skipValue(JsonParser json) throws IOException {
		JsonToken token = json.nextToken();
		
		// A scalar value is fully consumed by the nextToken above, so only objects and arrays need
		// more reading.
		if(token == JsonToken.START_OBJECT) {
			int level = 1;
			// Only object tokens are counted; arrays nested inside are balanced on their own, so
			// their ends never close this object.
			while(level > 0) {
				token = json.nextToken();
				if(token == JsonToken.END_OBJECT) {
					--level;
				} else if(token == JsonToken.START_OBJECT) {
					++level;
				}
			}
		} else if(token == JsonToken.START_ARRAY) {
			int level = 1;
			while(level > 0) {
				token = json.nextToken();
				if(token == JsonToken.END_ARRAY) {
					--level;
				} else if(token == JsonToken.START_ARRAY) {
					++level;
				}
			}
		}
	}

	
	protected abstract T parseContent(JsonParser json) throws IOException;
	
	@Override
	public final T parse(JsonParser json) throws ServerException, ResponseParseException {
		try {
			T result = null;
			json.nextToken();
			// The response must start with an object; otherwise the text of that first token
			// becomes the ServerException message.
			if(json.getCurrentToken() != JsonToken.START_OBJECT) {
				throw new ServerException(json.getText());
			}
			result = parseContent(json);
			json.close();
			return result;
		} catch (JsonParseException e) {
			throw new ResponseParseException(e.getMessage());
		} catch (IOException e) {
			throw new ResponseParseException(e.getMessage());
		} catch (NumberFormatException e) {
			throw new ResponseParseException(e.getMessage());
		}
	}

}
