/*
 * Maps the reply listing game apps: "games" is an array of GameItem, each wrapping one package
 * name from the "package_name" key, so games are identified by package, not by title.
 */
package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * Package names of the apps that count as games.
 */
@JSONType
public class ApiStationGameList extends RequestResult implements Serializable {
    @JSONField(name = "games")
    public GameItem[] games;

    @JSONType
    public static class GameItem implements Serializable {
        @JSONField(name = "package_name")
        public String packageName;
    }
}
