package com.sysato.service.types;

/**
 * One video of a list page.
 */
public class BasicItem {
    public int id;
    public String title;
    public String image;
    public String link;
    public boolean isFollowing;
}
