package com.sysato.service.types;

/**
 * The JSON envelope {status, message, data, timestamp} of the catalogue answers; subclasses hold
 * what data carries.
 */
public class JsonType extends ApiResult2 {
    public String status;
    public String message;
    public long timestamp;

    public boolean isSuccess() {
        return "success".equals(status);
    }
}
