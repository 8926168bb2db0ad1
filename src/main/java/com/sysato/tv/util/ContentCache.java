/*
 * Runs background fetches for the TV client's catalogue data and keeps the search history. Each
 * public factory builds a QueuedTask, submits it to the shared "kankan" queue of TaskManager, and
 * returns it. Most tasks call VideoApi in onStart. Each then either stores the result in
 * ItemCache, FilterCache, SearchCache or VideoCache under the task's serial, or records that
 * serial as having produced nothing. It then broadcasts an intent whose "success" extra tells
 * receivers whether to read the cache. The two id-based tasks instead post their result on an
 * EventBus. Search history is one preference string, newest word first, with no repeats.
 */
package com.sysato.tv.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sysato.db.VideoDb.HistoryRecord;
import com.sysato.db.VideoDb.VideoDao;
import com.sysato.service.VideoApi;
import com.sysato.service.exception.ApiException;
import com.sysato.service.types.AllType;
import com.sysato.service.types.ApiItemsResult;
import com.sysato.service.types.ApiVideoResult;
import com.sysato.service.types.FilterList;
import com.sysato.service.types.HomeRecommend;
import com.sysato.service.types.SearchResult;
import com.sysato.tv.cache.FilterCache;
import com.sysato.tv.cache.SearchCache;
import com.sysato.tv.cache.VideoCache;
import com.sysato.tv.helper.playback.VideoInfoLoader;
import com.sysato.tv.models.api.video.VideoInfo;
import com.bravovio.task.QueuedTask;
import com.bravovio.task.TaskManager;
import com.bravovio.util.PreferenceUtils;
import com.bravovio.web.RequestError;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class ContentCache {
    /**
     * Also used as the search-history separator, so renaming the class changes how saved history
     * is split; strings saved under the old name would no longer split.
     */
    private static final String logTag = ContentCache.class.getName();
    /**
     * Shared empty list used as the year filter for "variety", so that type never requests years.
     */
    private static final FilterList emptyFilterList;

    static {
        // Runs once at class load, so every task submitted by the factories below goes to a queue
        // that already has this concurrency setting.
        TaskManager.setConcurrency("kankan", -1);
        emptyFilterList = new FilterList();
    }

    /**
     * Loads on the calling thread, unlike newVideoInfoTask; a non-positive id returns null without
     * any lookup.
     */
    public static VideoInfo getVideoInfo(int videoId) {
        if (videoId <= 0) {
            return null;
        }
        return VideoInfoLoader.loadVideoInfo(videoId);
    }

    /**
     * The result lands in ItemCache via setHomeRecommend and is announced by the get_home_suggest
     * broadcast.
     */
    public static QueuedTask newHomeSuggestTask(Context context) {
        QueuedTask tvTask = new HomeSuggestCacheTask(context);
        TaskManager.submit("kankan", tvTask);
        return tvTask;
    }

    public static QueuedTask newFilterCacheTask(Context context, String type) {
        QueuedTask tvTask = new FilterCacheTask(context, type);
        TaskManager.submit("kankan", tvTask);
        return tvTask;
    }

    public static QueuedTask newSearchCacheTask(Context context, String searchWord, int page) {
        QueuedTask tvTask = new SearchCacheTask(context, searchWord, page);
        TaskManager.submit("kankan", tvTask);
        return tvTask;
    }

    /**
     * A pageSize of 0 is turned into -1 by the task before the request is made.
     */
    public static QueuedTask newItemCacheTask(Context context, String type, String region, int subType, int pageSize) {
        QueuedTask tvTask = new ItemCacheTask(context, type, region, subType, pageSize);
        TaskManager.submit("kankan", tvTask);
        return tvTask;
    }

    public static QueuedTask newVideoCacheTask(Context context, String type, String category, int order, int tag, String area, String year, int pageSize) {
        QueuedTask tvTask = new VideoCacheTask(context, type, category, order, tag, area, year, pageSize);
        TaskManager.submit("kankan", tvTask);
        return tvTask;
    }

    /**
     * Returns null and submits nothing when videoId <= 0. Otherwise one event arrives on bus: a
     * VideoInfo, or a RequestError with code 1011.
     */
    public static QueuedTask newVideoInfoTask(EventBus bus, int videoId) {
        if (videoId <= 0) {
            return null;
        }
        QueuedTask tvTask = new VideoInfoTask(bus, videoId);
        TaskManager.submit("kankan", tvTask);
        return tvTask;
    }

    /**
     * Puts word at the front, and the save step drops later copies, so searching an old word moves
     * it to the top. Example: saved b,a; adding a gives a,b,a, which saves as a then b.
     */
    public static void addSearchHistory(String word) {
        String[] searchHistory = getSearchHistory();
        ArrayList<String> history = new ArrayList<>();
        // getSearchHistory returns null, not an empty array, when nothing is stored.
        if (searchHistory != null) {
            for (int i = 0; i < searchHistory.length; i++) {
                history.add(searchHistory[i]);
            }
        }
        history.add(0, word);
        saveSearchHistory(history);
    }

    public static void saveSearchHistory(ArrayList<String> words) {
        // A null or empty list stores "", which getSearchHistory reads back as null.
        if (words == null || words.size() == 0) {
            PreferenceUtils.putString("search_history", "");
            return;
        }
        // Entries are joined with the class name as separator, duplicates skipped
        String joined = "";
        // Holds the words already written, so each appears once at its first, newest position; the
        // saved list is not trimmed.
        ArrayList unique = new ArrayList();
        int i = 0;
        int count = 0;
        while (i < words.size()) {
            if (!unique.contains(words.get(i))) {
                unique.add(words.get(i));
                // The separator goes only before the second and later words, so a single word is
                // stored with no separator.
                joined = new StringBuilder()
                        .append(joined)
                        .append(count > 0 ? logTag : "")
                        .append((String) words.get(i))
                        .toString();
                count++;
            }
            i++;
        }
        PreferenceUtils.putString("search_history", joined);
    }

    /**
     * Splits on the same logTag separator used when saving; the "" default means no history.
     */
    public static String[] getSearchHistory() {
        String history = PreferenceUtils.getString("search_history", "");
        return history.equals("") ? null : history.split(logTag);
    }

    public static QueuedTask newAllTypeCacheTask(Context context) {
        QueuedTask tvTask = new AllTypeCacheTask(context);
        TaskManager.submit("kankan", tvTask);
        return tvTask;
    }

    /**
     * The records are posted on bus as an ArrayList of HistoryRecord; nothing is posted when the
     * DAO returns null.
     */
    public static QueuedTask newVideoDbTask(EventBus bus, int videoId) {
        if (videoId <= 0) {
            return null;
        }
        Log.e(logTag, "getVideo: videoId=" + videoId);
        QueuedTask tvTask = new VideoDbTask(bus, videoId);
        TaskManager.submit("kankan", tvTask);
        return tvTask;
    }

    /**
     * Fetches the menu of all types into ItemCache and announces it with the get_all_type
     * broadcast.
     */
    private static class AllTypeCacheTask extends QueuedTask {
        public AllTypeCacheTask(Context context) {
            super(context);
        }

        @Override
        public void onStart() {
            AllType allType = null;
            // ApiException is swallowed, leaving allType null so the cancel branch below runs.
            try {
                allType = VideoApi.getInstance().getMenu();
            } catch (ApiException e) {
            }
            if (allType != null) {
                ItemCache.setAllType(this.serial, allType);
            } else {
                // Records that the request with this serial produced no data.
                ItemCache.cancelAllType(this.serial);
            }
            // Sent on both outcomes; receivers must check the "success" extra.
            Intent intent = new Intent("com.sysato.tv.intent.action.get_all_type");
            intent.putExtra("success", allType != null);
            this.context.sendBroadcast(intent);
        }

        @Override
        protected void onFailure() {
            ItemCache.cancelAllType(this.serial);
            Intent intent = new Intent("com.sysato.tv.intent.action.get_all_type");
            intent.putExtra("success", false);
            this.context.sendBroadcast(intent);
        }
    }

    /**
     * Loads three filter lists for one type, years, areas and tags, at indexes 0, 1 and 2.
     */
    private static class FilterCacheTask extends QueuedTask {
        private String type;

        public FilterCacheTask(Context context, String type) {
            super(context);
            this.type = type;
        }

        @Override
        public void onStart() {
            FilterList[] filterLists = null;
            try {
                // filterLists is assigned only after all three calls return. An ApiException on
                // any one of them therefore reaches the failure branch, and no partial lists are
                // stored.
                FilterList[] lists = new FilterList[3];
                VideoApi instance = VideoApi.getInstance();
                if ("variety".equals(this.type)) {
                    lists[0] = ContentCache.emptyFilterList;
                } else {
                    lists[0] = instance.getAllYears(this.type);
                }
                lists[1] = instance.getAllAreas(this.type);
                lists[2] = instance.getAllTags(this.type);
                filterLists = lists;
            } catch (ApiException e) {
            }
            if (filterLists != null) {
                // Indexes 0, 1 and 2 go to FilterCache.putFilters in year, area, tag order.
                FilterCache.putFilters(this.type, this.serial, filterLists[0].items, filterLists[1].items, filterLists[2].items);
            } else {
                // On failure only the serial is recorded for this type.
                FilterCache.setFilterIndex(this.type, this.serial);
            }
            Intent intent = new Intent("com.sysato.tv.intent.action.get_filter_cache");
            // Extras go through a Bundle; the "type" extra tells receivers which type's filters
            // changed.
            Bundle bundle = new Bundle();
            boolean success = filterLists != null;
            bundle.putBoolean("success", success);
            bundle.putString("type", this.type);
            intent.putExtras(bundle);
            this.context.sendBroadcast(intent);
        }
    }

    /**
     * Fetches home recommendations into ItemCache and announces them with the get_home_suggest
     * broadcast.
     */
    private static class HomeSuggestCacheTask extends QueuedTask {
        public HomeSuggestCacheTask(Context context) {
            super(context);
        }

        @Override
        public void onStart() {
            HomeRecommend homeRecommend = null;
            try {
                homeRecommend = VideoApi.getInstance().getHomeRecommend();
            } catch (ApiException e) {
            }
            if (homeRecommend != null) {
                ItemCache.setHomeRecommend(this.serial, homeRecommend);
            } else {
                ItemCache.cancelHomeRecommend(this.serial);
            }
            Intent intent = new Intent("com.sysato.tv.intent.action.get_home_suggest");
            intent.putExtra("success", homeRecommend != null);
            this.context.sendBroadcast(intent);
        }

        @Override
        protected void onFailure() {
            ItemCache.cancelHomeRecommend(this.serial);
            Intent intent = new Intent("com.sysato.tv.intent.action.get_home_suggest");
            intent.putExtra("success", false);
            this.context.sendBroadcast(intent);
        }
    }

    public static class ItemCacheTask extends QueuedTask {
        private String region;
        private String type;
        private int pageSize;
        private int subType;

        public ItemCacheTask(Context context, String type, String region, int subType, int pageSize) {
            super(context);
            this.type = type;
            this.region = region;
            this.subType = subType;
            // A pageSize of 0 becomes -1 before it reaches getVideosOfSubtype; other values pass
            // unchanged.
            this.pageSize = pageSize == 0 ? -1 : pageSize;
        }

        @Override
        public void onStart() {
            ApiItemsResult apiItemsResult = null;
            try {
                apiItemsResult = VideoApi.getInstance().getVideosOfSubtype(this.type, this.region, this.subType, this.pageSize);
            } catch (ApiException e) {
            }
            if (apiItemsResult != null) {
                // The cache key is type, region and subType; the serial ties the stored result to
                // this request.
                ItemCache.setItems(this.type, this.region, this.subType, this.serial, apiItemsResult);
            } else {
                ItemCache.cancelItems(this.type, this.region, this.subType, this.serial);
            }
            Intent intent = new Intent("com.sysato.tv.intent.action.get_item_cache");
            intent.putExtra("success", apiItemsResult != null);
            // Only the onStart broadcast carries type and sub_type; the onFailure broadcast
            // carries just "success".
            intent.putExtra("type", this.type);
            intent.putExtra("sub_type", this.subType);
            this.context.sendBroadcast(intent);
        }

        @Override
        protected void onFailure() {
            ItemCache.cancelItems(this.type, this.region, this.subType, this.serial);
            Intent intent = new Intent("com.sysato.tv.intent.action.get_item_cache");
            intent.putExtra("success", false);
            this.context.sendBroadcast(intent);
        }
    }

    private static class SearchCacheTask extends QueuedTask {
        private int page;
        private String searchWord;

        public SearchCacheTask(Context context, String searchWord, int page) {
            super(context);
            this.searchWord = searchWord;
            this.page = page;
        }

        @Override
        public void onStart() {
            SearchResult search = null;
            try {
                search = VideoApi.getInstance().search(this.searchWord, this.page);
            } catch (ApiException e) {
            }
            // A response whose isSuccess is false is treated like a failed call.
            if (search == null || !search.isSuccess()) {
                // setPage with the serial records the attempt without storing a result.
                SearchCache.setPage(this.searchWord, this.serial);
                Intent intent = new Intent("com.sysato.tv.intent.action.get_search_cache");
                intent.putExtra("success", false);
                intent.putExtra("search_word", this.searchWord);
                this.context.sendBroadcast(intent);
                return;
            }
            SearchCache.putResult(this.searchWord, this.serial, search);
            Intent intent = new Intent("com.sysato.tv.intent.action.get_search_cache");
            intent.putExtra("success", true);
            intent.putExtra("search_word", this.searchWord);
            this.context.sendBroadcast(intent);
        }

        @Override
        protected void onFailure() {
            SearchCache.setPage(this.searchWord, this.serial);
            Intent intent = new Intent("com.sysato.tv.intent.action.get_search_cache");
            intent.putExtra("success", false);
            intent.putExtra("search_word", this.searchWord);
            this.context.sendBroadcast(intent);
        }
    }

    /**
     * Built without a Context, so it reports through the EventBus and sends no broadcast.
     */
    private static class VideoDbTask extends QueuedTask {
        private EventBus bus;
        private int videoId;

        public VideoDbTask(EventBus bus, int videoId) {
            this.bus = bus;
            this.videoId = videoId;
        }

        @Override
        protected void onStart() {
            if (this.bus != null) {
                // The bus null check comes first, so the database is not queried when there is no
                // receiver.
                ArrayList<HistoryRecord> playRecords = VideoDao.getPlayRecords(this.videoId);
                if (playRecords != null) {
                    this.bus.post(playRecords);
                }
            }
        }
    }

    private static class VideoInfoTask extends QueuedTask {
        private EventBus bus;
        private int videoId;
        /**
         * Keeps the last loaded info on the task object.
         */
        private VideoInfo videoInfo;

        public VideoInfoTask(EventBus bus, int videoId) {
            this.bus = bus;
            this.videoId = videoId;
        }

        @Override
        public void onStart() {
            if (this.bus != null) {
                this.videoInfo = VideoInfoLoader.loadVideoInfo(this.videoId);
                if (this.videoInfo != null) {
                    this.bus.post(this.videoInfo);
                } else {
                    // A failed load is reported as RequestError 1011, so a non-null bus always
                    // gets exactly one event.
                    this.bus.post(new RequestError(1011, null));
                }
            }
        }
    }

    public static class VideoCacheTask extends QueuedTask {
        private String area;
        private String category;
        private int order;
        private int pageSize;
        private int tag;
        private String type;
        private String year;

        public VideoCacheTask(Context context, String type, String category, int order, int tag, String area, String year, int pageSize) {
            super(context);
            this.type = type;
            this.category = category;
            this.order = order;
            this.tag = tag;
            this.area = area;
            this.year = year;
            // As in ItemCacheTask, a pageSize of 0 becomes -1.
            this.pageSize = pageSize == 0 ? -1 : pageSize;
        }

        @Override
        public void onStart() {
            ApiVideoResult apiVideoResult = null;
            try {
                // The fifth argument is always -1 here.
                apiVideoResult = VideoApi.getInstance().getVideos(this.type, this.category, this.order, this.tag, -1, this.area, this.year, this.pageSize);
            } catch (ApiException e) {
            }
            if (apiVideoResult != null) {
                // The cache key order here is type, category, order, tag, year, area, plus the
                // serial.
                VideoCache.putResult(this.type, this.category, this.order, this.tag, this.year, this.area, this.serial, apiVideoResult);
            } else {
                VideoCache.setPage(this.type, this.category, this.order, this.tag, this.year, this.area, this.serial);
            }
            Intent intent = new Intent("com.sysato.tv.intent.action.get_video_cache");
            // The broadcast names the query by type, order, tag, year and area; category and
            // pageSize are not included.
            intent.putExtra("success", apiVideoResult != null);
            intent.putExtra("type", this.type);
            intent.putExtra("order", this.order);
            intent.putExtra("tag", this.tag);
            intent.putExtra("year", this.year);
            intent.putExtra("area", this.area);
            this.context.sendBroadcast(intent);
        }
    }
}
