package com.sysato.service.exception;

/**
 * The answer could not be read (malformed JSON or XML).
 */
public class ResponseParseException extends ParserException {
    public ResponseParseException(String message) {
        super(message);
    }
}
