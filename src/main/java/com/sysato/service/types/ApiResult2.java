package com.sysato.service.types;

/**
 * Common base of the results the catalogue parsers return.
 */
public class ApiResult2 {
}
