package com.sysato.tv.tvsdk.http;

import java.io.IOException;
import java.util.Map;

/**
 * One request read by a RequestHandler.
 */
public interface HttpRequest2 {

    enum Method {
        GET, POST, PUT, DELETE, HEAD, OTHER
    }

    /**
     * The path, without the query.
     */
    String getUri();

    Method getMethod();

    /**
     * Reads the body. A form body adds its fields to getParameters(); any other body is put in
     * files under "postData".
     */
    void parseBody(Map<String, String> files) throws ResponseException, IOException;

    /**
     * Query and form fields, decoded.
     */
    Map<String, String> getParameters();

    /**
     * The query as sent, still encoded; "" when there is none.
     */
    String getQueryParameterString();
}
