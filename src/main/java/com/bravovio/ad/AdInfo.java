package com.bravovio.ad;

/**
 * A native ad's content, as a vendor hands it to the screen that draws it.
 */
public class AdInfo {
    public int priority;
    public int id;
    public String type;
    public String title;
    public String description;
    public String imageUrl;
    public String clickUrl;
    public String roundId;
    public String roundClick;
    public String position;
}
