package com.sysato.service.exception;

/**
 * The server answered with an error instead of a result; the message is its text.
 */
public class ServerException extends ParserException {
    public ServerException(String message) {
        super(message);
    }
}
