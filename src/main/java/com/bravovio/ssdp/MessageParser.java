/*
 * Parses a JSON string into a message: type "play" yields a PlayMessage, while invalid JSON or any
 * other type yields null.
 */
package com.bravovio.ssdp;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser {	
	public static SsdpMessage parse(String cmdString) {
		JSONObject jobj = null;
		try {
			jobj = new JSONObject(cmdString);
		}catch (JSONException e) {
		}		
		if ( null == jobj )
			return null;
		
		// get message type
		String type = jobj.optString("type");
		
		if ( "play".equals(type) ) {
			return new PlayMessage(jobj);
		} 
		
		return null;
	}
}
