/*
 * Caches paged video listings keyed by an ItemRequest built from type, inner type, order, tag,
 * year and area. Only getItems creates entries; getTotal, setPage, putResult and refresh act only
 * on an entry that already exists, so getItems must run first for a given key. refresh asks the
 * entry to load its next page through fetchVideos, which broadcasts a request or starts a tablet
 * task whose serial becomes the request id. putResult then hands the ApiVideoResult back with that
 * id and the entry appends the page.
 */
package com.sysato.tv.cache;

import android.content.Context;
import android.content.Intent;

import com.sysato.service.types.ApiVideoResult;
import com.sysato.service.types.BasicItem;
import com.sysato.tv.util.ContentCache;
import com.sysato.tv.util.ItemCache;
import com.bravovio.AppEnvironment;

import java.util.ArrayList;
import java.util.Hashtable;

public class VideoCache
{
    /**
     * total stays -1 until a reply arrives, and needsLoad reads that to decide whether the list
     * still has to be fetched.
     */
    private static class VideoEntry extends CacheEntry<ArrayList<BasicItem>>
    {
        public boolean hasMore;
        ItemCache.ItemRequest key;
        int pageIndex;
        int total;

        VideoEntry(ItemCache.ItemRequest key)
        {
            this.key = key;
            this.results = new ArrayList();
            this.loadedAt = 0L;
            this.pageIndex = 0;
            this.total = -1;
            this.requestId = -1;
            this.hasMore = true;
        }

        private void onResult(int taskId, ApiVideoResult result)
        {
            // A reply is applied only when its task id equals the pending requestId, which is then
            // cleared to -1.
            if (taskId == this.requestId)
            {
                this.requestId = -1;
                // Example: totalCount 120 with 40 items moves pageIndex from 0 to 1, adds 40 items
                // to results, and since 40 is below 120 sets hasMore to true. A null result sets
                // total to 0 and still advances pageIndex.
                this.total = result == null ? 0 : result.totalCount;
                BasicItem[] items;
                if (result == null)
                    items = null;
                else
                    items = result.items;
                this.pageIndex = (1 + this.pageIndex);
                if (items != null)
                {
                    for (BasicItem item : items)
                        this.results.add(item);
                    if (items.length < this.total)
                        this.hasMore = true;
                }
                this.loadedAt = System.currentTimeMillis();
            }
        }

        private void startLoad(Context context)
        {
            // Starts a load only when none is pending; off tablets fetchVideos returns -1, so
            // requestId stays negative and a later refresh can send the broadcast again.
            if (this.requestId < 0)
                this.requestId = load(context);
        }

        @Override
        public int load(Context context)
        {
            return VideoCache.fetchVideos(context, this.key, this.pageIndex);
        }

        @Override
        public boolean needsLoad()
        {
            return this.total < 0;
        }

        @Override
        public void reset()
        {
            // loadedAt and hasMore are left unchanged; total goes back to -1 so needsLoad is true
            // again and paging restarts at 0.
            this.requestId = -1;
            this.results.clear();
            this.pageIndex = 0;
            this.total = -1;
        }

        int getTotal()
        {
            return this.total;
        }
    }

    private static Hashtable<ItemCache.ItemRequest, VideoEntry> caches = new Hashtable();

    public static int getTotal(String type, String innerType, int order, int tag, String year, String area)
    {
        ItemCache.ItemRequest request = new ItemCache.ItemRequest(type, innerType, order, tag, year, area);
        VideoEntry entry = caches.get(request);
        // Returns -1 both for an unknown key and for a known entry that has had no reply yet.
        return entry == null ? -1 : entry.getTotal();
    }

    public static ArrayList<BasicItem> getItems(Context context, String type, String innerType, int order, int tag, String year, String area)
    {
        ItemCache.ItemRequest request = new ItemCache.ItemRequest(type, innerType, order, tag, year, area);
        VideoEntry entry = caches.get(request);
        if (entry == null)
        {
            entry = new VideoEntry(request);
            caches.put(request, entry);
        }
        return entry.get(context);
    }

    public static void setPage(String type, String innerType, int order, int tag, String year, String area, int pageIndex)
    {
        ItemCache.ItemRequest request = new ItemCache.ItemRequest(type, innerType, order, tag, year, area);
        VideoEntry entry = caches.get(request);
        if (entry != null)
            entry.setIndex(pageIndex);
    }

    public static void putResult(String type, String innerType, int order, int tag, String year, String area, int taskId, ApiVideoResult result)
    {
        ItemCache.ItemRequest request = new ItemCache.ItemRequest(type, innerType, order, tag, year, area);
        VideoEntry entry = caches.get(request);
        if (entry != null)
            entry.onResult(taskId, result);
    }

    private static int fetchVideos(Context context, ItemCache.ItemRequest request, int pageIndex)
    {
        int i = -1;
        if (request != null)
        {
            // The broadcast carries the request's subType, page, keyword and sort fields under the
            // extras order, tag, year and area, omits pageIndex, and the method returns -1 as
            // there is no task serial.
            if (!AppEnvironment.isTablet)
            {
                // request the cache through a broadcast
                Intent intent = new Intent("com.sysato.tv.intent.action.get_video_cache");
                intent.putExtra("type", request.type);
                intent.putExtra("inner_type", request.innerType);
                intent.putExtra("order", request.subType);
                intent.putExtra("tag", request.page);
                intent.putExtra("year", request.keyword);
                intent.putExtra("area", request.sort);
                intent.putExtra("success", false);
                context.sendBroadcast(intent);
            }
            else
            {
                // The tablet task receives pageIndex, and its serial must come back through
                // putResult as taskId for the reply to be applied.
                i = ContentCache.newVideoCacheTask(context, request.type, request.innerType, request.subType, request.page, request.sort, request.keyword, pageIndex).getSerial();
            }
        }
        return i;
    }

    public static void refresh(Context context, String type, String innerType, int order, int tag, String year, String area)
    {
        ItemCache.ItemRequest request = new ItemCache.ItemRequest(type, innerType, order, tag, year, area);
        VideoEntry entry = caches.get(request);
        if (entry != null)
            entry.startLoad(context);
    }
}
