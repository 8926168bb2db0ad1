package com.sysato.service.parser;

import com.sysato.service.exception.ResponseParseException;
import com.sysato.service.exception.ServerException;

import org.xmlpull.v1.XmlPullParser;

/**
 * Turns an XML answer into a result.
 */
public interface SimpleParserCallback<T> {
    T parse(XmlPullParser parser) throws ServerException, ResponseParseException;
}
