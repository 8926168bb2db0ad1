/*
 * Caches paged search results per keyword. Every public method finds or creates the keyword's
 * SearchEntry, so any call registers the keyword. refresh starts a load for the entry's next page
 * unless one is pending. fetchSearch either broadcasts a request or starts a tablet task and
 * returns its serial as the request id. putResult delivers the page back, and the entry appends
 * its items only when the task id matches, then advances its page counter.
 */
package com.sysato.tv.cache;

import android.content.Context;
import android.content.Intent;

import com.sysato.service.types.SearchResult;
import com.sysato.tv.util.ContentCache;
import com.bravovio.AppEnvironment;

import java.util.ArrayList;
import java.util.Hashtable;

public class SearchCache
{
    /**
     * Accumulates pages for one keyword; total stays -1 until a first result or empty answer
     * arrives, and needsLoad checks exactly that.
     */
    private static class SearchEntry extends CacheEntry<ArrayList<SearchResult.SearchItem>>
    {
        String keyword;
        int pageIndex;
        SearchResult.SearchItem[] items;
        SearchResult.SearchPeople people;
        int total;

        SearchEntry(String keyword)
        {
            this.keyword = keyword;
            this.results = new ArrayList();
            this.items = null;
            this.people = null;
            this.loadedAt = 0L;
            this.pageIndex = 0;
            this.total = -1;
            this.requestId = -1;
        }

        private void onResult(int taskId, SearchResult result)
        {
            // Only a reply whose task id equals the pending requestId is applied, and requestId
            // then goes back to -1.
            if (taskId == this.requestId)
            {
                this.requestId = -1;
                if (result != null)
                {
                    // Example: a first page with totalCount 45 and 20 items sets total to 45,
                    // grows results to 20 and moves pageIndex from 0 to 1, so the next load
                    // fetches page 1 and appends to the same list.
                    this.total = result.totalCount;
                    this.items = result.related;
                    this.people = result.people;
                    SearchResult.SearchItem[] searchItems = result.items;
                    if (searchItems != null)
                    {
                        for (SearchResult.SearchItem item : searchItems)
                            this.results.add(item);
                    }
                }
                else
                {
                    // A null result counts as loaded with zero hits, which stops needsLoad from
                    // reporting true; the page counter still advances below.
                    this.total = 0;
                }
                this.pageIndex = (1 + this.pageIndex);
                this.loadedAt = System.currentTimeMillis();
            }
        }

        private void startLoad(Context context)
        {
            // A negative requestId means no load is pending. Off tablets fetchSearch returns -1,
            // so requestId stays negative and another refresh sends the broadcast again.
            if (this.requestId < 0)
                this.requestId = load(context);
        }

        @Override
        public int load(Context context)
        {
            return SearchCache.fetchSearch(context, this.keyword, this.pageIndex);
        }

        @Override
        public boolean needsLoad()
        {
            return this.total < 0;
        }

        @Override
        public void reset()
        {
            // Returns the entry to its just-built state except loadedAt, so needsLoad is true
            // again and the next load starts from page 0.
            this.requestId = -1;
            this.results.clear();
            this.items = null;
            this.people = null;
            this.pageIndex = 0;
            this.total = -1;
        }

        int getTotal()
        {
            return this.total;
        }
    }

    /**
     * Keyed by the raw keyword string and shared by all callers; no method here removes entries.
     */
    private static Hashtable<String, SearchEntry> caches = new Hashtable();

    public static int getTotal(String keyword)
    {
        SearchEntry entry = caches.get(keyword);
        if (entry == null)
        {
            entry = new SearchEntry(keyword);
            caches.put(keyword, entry);
        }
        return entry.getTotal();
    }

    public static ArrayList<SearchResult.SearchItem> getResults(Context context, String keyword)
    {
        SearchEntry entry = caches.get(keyword);
        if (entry == null)
        {
            entry = new SearchEntry(keyword);
            caches.put(keyword, entry);
        }
        return entry.get(context);
    }

    public static void setPage(String keyword, int index)
    {
        SearchEntry entry = caches.get(keyword);
        if (entry == null)
        {
            entry = new SearchEntry(keyword);
            caches.put(keyword, entry);
        }
        entry.setIndex(index);
    }

    public static void putResult(String keyword, int taskId, SearchResult result)
    {
        SearchEntry entry = caches.get(keyword);
        if (entry == null)
        {
            entry = new SearchEntry(keyword);
            caches.put(keyword, entry);
        }
        entry.onResult(taskId, result);
    }

    private static int fetchSearch(Context context, String keyword, int pageIndex)
    {
        int i = -1;
        if (keyword != null)
        {
            // Off tablets the broadcast carries only the keyword, not pageIndex, and the method
            // returns -1 because there is no task serial to wait for.
            if (!AppEnvironment.isTablet)
            {
                // request the cache through a broadcast
                Intent intent = new Intent("com.sysato.tv.intent.action.get_search_cache");
                intent.putExtra("search_word", keyword);
                intent.putExtra("success", false);
                context.sendBroadcast(intent);
            }
            else
            {
                i = ContentCache.newSearchCacheTask(context, keyword, pageIndex).getSerial();
            }
        }
        return i;
    }

    public static void refresh(Context context, String keyword)
    {
        SearchEntry entry = caches.get(keyword);
        if (entry == null)
        {
            entry = new SearchEntry(keyword);
            caches.put(keyword, entry);
        }
        entry.startLoad(context);
    }
}
