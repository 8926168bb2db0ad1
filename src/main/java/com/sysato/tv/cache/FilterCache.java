/*
 * Caches filter lists per content type and fills them asynchronously. getFilters creates an entry
 * for a type and asks it for data through the inherited get; loading goes through fetchFilters,
 * which either broadcasts a cache request or starts a tablet task whose serial is returned as the
 * request id. The reply comes back through putFilters, which hands the three filter arrays with
 * that task id to the matching entry. All state lives in the static caches table shared by these
 * methods.
 */
package com.sysato.tv.cache;

import android.content.Context;
import android.content.Intent;

import com.sysato.service.types.FilterList;
import com.sysato.tv.util.ContentCache;
import com.sysato.tv.util.ItemCache;
import com.bravovio.AppEnvironment;

import java.util.Hashtable;

public class FilterCache
{
    private static class FilterEntry extends CacheEntry<FilterList.FilterItem[][]>
    {
        ItemCache.ItemRequest key;

        FilterEntry(ItemCache.ItemRequest key)
        {
            this.key = key;
        }

        @Override
        public int load(Context context)
        {
            return fetchFilters(context, key);
        }
    }

    private static Hashtable<ItemCache.ItemRequest, FilterEntry> caches = new Hashtable();

    public static void setFilterIndex(String type, int index)
    {
        // The key is built the same way in every public method, with only the type set and the
        // other fields at null or -1, so the lookup finds the entry getFilters created.
        ItemCache.ItemRequest request = new ItemCache.ItemRequest(type, null, -1, -1, null, null);
        FilterEntry entry = caches.get(request);
        if (entry != null)
            entry.setIndex(index);
    }

    public static void putFilters(String type, int taskId, FilterList.FilterItem[] filters1, FilterList.FilterItem[] filters2, FilterList.FilterItem[] filters3)
    {
        ItemCache.ItemRequest request = new ItemCache.ItemRequest(type, null, -1, -1, null, null);
        FilterEntry entry = caches.get(request);
        // Only an entry that getFilters already created gets the result; for any other type the
        // arrays are dropped.
        if (entry != null)
            entry.onResult(taskId, new FilterList.FilterItem[][] { filters1, filters2, filters3 });
    }

    public static FilterList.FilterItem[][] getFilters(Context context, String type)
    {
        FilterList.FilterItem[][] filters;
        // A null context returns null without creating an entry.
        if (context == null)
        {
            filters = null;
        }
        else
        {
            ItemCache.ItemRequest request = new ItemCache.ItemRequest(type, null, -1, -1, null, null);
            FilterEntry entry = caches.get(request);
            if (entry == null)
            {
                entry = new FilterEntry(request);
                caches.put(request, entry);
            }
            filters = entry.get(context);
        }
        return filters;
    }

    private static int fetchFilters(Context context, ItemCache.ItemRequest request)
    {
        int i = -1;
        if (request != null)
        {
            // Off tablets the broadcast yields no task serial, so the method returns -1; only the
            // tablet path gives an id that putFilters can later match.
            if (!AppEnvironment.isTablet)
            {
                // request the cache through a broadcast
                Intent intent = new Intent("com.sysato.tv.intent.action.get_filter_cache");
                intent.putExtra("type", request.type);
                intent.putExtra("success", false);
                context.sendBroadcast(intent);
            }
            else
            {
                i = ContentCache.newFilterCacheTask(context, request.type).getSerial();
            }
        }
        return i;
    }
}
