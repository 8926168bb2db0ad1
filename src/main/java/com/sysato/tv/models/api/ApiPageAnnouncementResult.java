/*
 * Parsed reply with a list of announcements, each with a title, text, creation time, images and an
 * optional jump link with a countdown.
 */
package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * System announcements, newest first.
 */
@JSONType
public class ApiPageAnnouncementResult extends RequestResult implements Serializable {
    @JSONField(name = "data")
    public Announcement[] data;

    @JSONType
    public static class Announcement implements Serializable {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "content")
        public String content;
        /**
         * Kept as the raw string from the reply; it is not parsed into a time.
         */
        @JSONField(name = "created")
        public String created;
        /**
         * Several image URLs may belong to one announcement.
         */
        @JSONField(name = "images")
        public String[] images;
        /**
         * Stays 0 when the key is absent.
         */
        @JSONField(name = "jump_countdown")
        public int jumpCountdown;
        @JSONField(name = "jump_link")
        public String jumpLink;
    }
}
