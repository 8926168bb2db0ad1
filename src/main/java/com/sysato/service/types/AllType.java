package com.sysato.service.types;

/**
 * The category menu: each video type with its sub-types (the first sub-type, id -1, is "all").
 */
public class AllType extends JsonType {
    public VideoType[] types;

    public static class VideoType {
        public String type;
        public String name;
        public SubType[] subTypes;
    }

    public static class SubType {
        public int id;
        public String name;
    }
}
