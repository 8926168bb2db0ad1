/*
 * Maps one episode's play sources: fastjson fills sites and urls from the reply, and each Site can
 * also move between Android components as a Parcelable. A Site's Parcel constructor, reached
 * through CREATOR, reads its eight strings in the order writeToParcel writes them. isAvailable()
 * picks out the sites that carry a non-empty script or a non-empty URL.
 */
package com.sysato.tv.models.api.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * The play sources ("sites") of one episode, each with the script that finds its stream, and the
 * stream URLs when the server resolved them itself.
 */
@JSONType
public class VideoSite extends RequestResult implements Serializable {
    @JSONField(name = "sites")
    public Site[] sites;
    @JSONField(name = "urls")
    public String[] urls;

    @JSONType
    public static class Site implements Serializable, Parcelable {
        @JSONField(name = "id")
        public String id;
        /** the site key, e.g. "youku" */
        @JSONField(name = "type")
        public String type;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "description")
        public String description;
        @JSONField(name = "website")
        public String website;
        @JSONField(name = "icon_url")
        public String iconUrl;
        @JSONField(name = "url")
        public String url;
        @JSONField(name = "script")
        public String script;

        /**
         * The no-argument constructor lets fastjson create a Site before it sets the fields; the
         * Parcel constructor could not serve that purpose.
         */
        public Site() {
        }

        /**
         * A site is usable when it has a script or a stream URL.
         */
        public boolean isAvailable() {
            // Example: script "" and url "x" gives true; script null and url "" gives false, since
            // empty strings count as missing.
            return (script != null && script.length() > 0) || (url != null && url.length() > 0);
        }

        /**
         * Must read in the same order as writeToParcel. A parcel holds values without names, so
         * any mismatch shifts every later field.
         */
        protected Site(Parcel in) {
            id = in.readString();
            type = in.readString();
            name = in.readString();
            description = in.readString();
            website = in.readString();
            iconUrl = in.readString();
            url = in.readString();
            script = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(type);
            dest.writeString(name);
            dest.writeString(description);
            dest.writeString(website);
            dest.writeString(iconUrl);
            dest.writeString(url);
            dest.writeString(script);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Site> CREATOR = new Creator<Site>() {
            @Override
            public Site createFromParcel(Parcel in) {
                return new Site(in);
            }

            @Override
            public Site[] newArray(int size) {
                return new Site[size];
            }
        };
    }
}
