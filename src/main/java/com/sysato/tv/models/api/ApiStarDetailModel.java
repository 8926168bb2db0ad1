/*
 * Maps a person's detail reply: "info" becomes PeopleDetailInfo, which carries profile strings and
 * a videos array of PeopleVideo entries. Every profile value, height included, stays a string, so
 * units or blanks come through as the server sends them. Fields absent from the JSON stay null, or
 * zero for PeopleVideo.id.
 */
package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * A person's profile and filmography.
 */
@JSONType
public class ApiStarDetailModel extends RequestResult implements Serializable {
    @JSONField(name = "info")
    public PeopleDetailInfo info;

    @JSONType
    public static class PeopleDetailInfo implements Serializable {
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "nationality")
        public String nationality;
        @JSONField(name = "blood_type")
        public String bloodType;
        @JSONField(name = "job")
        public String job;
        @JSONField(name = "constellation")
        public String constellation;
        @JSONField(name = "height")
        public String height;
        @JSONField(name = "description")
        public String description;
        @JSONField(name = "avatar")
        public String avatar;
        @JSONField(name = "image")
        public String image;
        @JSONField(name = "poster")
        public String poster;
        /**
         * Null when the reply has no "videos" key, so code that iterates it must check first.
         */
        @JSONField(name = "videos")
        public PeopleVideo[] videos;
    }

    @JSONType
    public static class PeopleVideo implements Serializable {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "cover")
        public String cover;
    }
}
