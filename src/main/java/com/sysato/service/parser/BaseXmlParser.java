/*
 * Base for XML responses read with an XmlPull parser. parse checks for a top-level "error"
 * element, then hands the parser to the subclass's parseContent. It turns I/O, XML and
 * number-format failures into ResponseParseException. One factory, created when the class loads,
 * makes every pull parser; the static helpers read integers and skip whole elements.
 */
package com.sysato.service.parser;

import com.sysato.service.exception.ResponseParseException;
import com.sysato.service.exception.ServerException;
import com.sysato.service.types.ApiResult2;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class BaseXmlParser<T extends ApiResult2> implements SimpleParserCallback<T> {

	private static final String tag = BaseXmlParser.class.getName();
	
	private static XmlPullParserFactory factory;
	static {
		try {
			factory = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e) {
			throw new IllegalStateException("Could not create a factory");
		}
	}
	
	protected static int parseInt(String s) {
		return parseIntOrDefault(s, 0);
	}
	
	/**
	 * For example "42" gives 42, while "4x" or null gives defaultValue, since Integer.parseInt
	 * throws NumberFormatException for both.
	 */
	protected static int parseIntOrDefault(String s, int defaultValue) {
		int result = defaultValue;
		try {
			result = Integer.parseInt(s);
		} catch (NumberFormatException e) {}
		return result;
	}
	
	public static XmlPullParser createPullParser(InputStream input) {
		try {
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(input, null);
			return parser;
		} catch (XmlPullParserException e) {
			throw new IllegalArgumentException();
		}
	}
	
	public static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, null);

		// Counts nested tags: for <a><b/></a> starting on <a>, depth goes 1, 2, 1, 0 and the loop
		// stops on </a>.
		int depth = 1;
		while(depth > 0) {
			int event = parser.next();
			if(event == XmlPullParser.END_TAG) {
				--depth;
			} else if(event == XmlPullParser.START_TAG) {
				++depth;
			}
		}
	}
	
	protected abstract T parseContent(XmlPullParser parser) throws IOException, XmlPullParserException;

	@Override
	public final T parse(XmlPullParser parser) throws ServerException, ResponseParseException {
		try {
			// The root tag is checked only at the document start; a parser already past it goes
			// straight to parseContent.
			if(parser.getEventType() == XmlPullParser.START_DOCUMENT) {
				parser.nextTag();
				if(parser.getName().equals("error")) {
					throw new ServerException(parser.nextText());
				}
			}
			return parseContent(parser);
		} catch (IOException e) {
			throw new ResponseParseException(e.getMessage());
		} catch (XmlPullParserException e) {
			throw new ResponseParseException(e.getMessage());
		} catch (NumberFormatException e) {
			throw new ResponseParseException(e.getMessage());
		}
	}

}
