package com.sysato.service.types;

/**
 * One page of a video list and the size of the whole list.
 */
public class ApiItemsResult extends JsonType {
    public BasicItem[] items;
    public int totalCount;
}
