package com.sysato.service.types;

/**
 * The home recommendations answer; only its arrival is used.
 */
public class HomeRecommend extends JsonType {
}
