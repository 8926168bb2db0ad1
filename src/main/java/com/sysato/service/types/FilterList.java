package com.sysato.service.types;

/**
 * The values of one filter (years, areas or tags); the first item, id -1, is "all".
 */
public class FilterList extends ApiResult2 {
    public FilterItem[] items;

    public static class FilterItem {
        public int id;
        public String name;
    }
}
