package com.sysato.service.exception;

/**
 * An answer of the catalogue server that could not be turned into a result.
 */
public class ParserException extends Exception {
    public ParserException(String message) {
        super(message);
    }
}
