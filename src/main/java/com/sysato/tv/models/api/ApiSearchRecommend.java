/*
 * Holds the server's autocomplete reply: fastjson fills words from the JSON key "words", alongside
 * the status fields inherited from RequestResult.
 */
package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * Search autocomplete words.
 */
@JSONType
public class ApiSearchRecommend extends RequestResult implements Serializable {
    @JSONField(name = "words")
    public String[] words;
}
