/*
 * Maps the people list reply: "people" becomes PeopleItem entries with an int id, a name and an
 * image URL taken from "image_url". Any key the reply lacks leaves null or 0.
 */
package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * People list.
 */
@JSONType
public class ApiTvPeopleResult extends RequestResult implements Serializable {
    @JSONField(name = "people")
    public PeopleItem[] people;

    @JSONType
    public static class PeopleItem implements Serializable {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "image_url")
        public String imageUrl;
    }
}
