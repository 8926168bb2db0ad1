package com.sysato.service.parser;

import com.sysato.service.exception.ResponseParseException;
import com.sysato.service.exception.ServerException;

import org.codehaus.jackson.JsonParser;

/**
 * Turns a JSON answer into a result.
 */
public interface JsonResponseParser<T> {
    T parse(JsonParser json) throws ServerException, ResponseParseException;
}
