/*
 * Caches server content for the UI: the home recommendation, the type list, and paged item lists
 * keyed by type, inner type and sub-type. Each cache entry records at most one pending request id.
 * Reading an empty or expired entry starts a load, and a result is stored only when it carries the
 * pending id, so cancelled or superseded results are dropped. On tablets the load is a
 * ContentCache task whose serial becomes the id; otherwise a broadcast is sent and the id stays
 * -1. Item lists grow page by page as results arrive.
 */
package com.sysato.tv.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sysato.service.types.AllType;
import com.sysato.service.types.ApiItemsResult;
import com.sysato.service.types.BasicItem;
import com.sysato.service.types.HomeRecommend;
import com.sysato.tv.models.api.video.VideoInfo;
import com.bravovio.AppEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

public class ItemCache {
	private static final String TAG = ItemCache.class.getName();
	
	private static HomeRecommendCache homeRecommendCache = new HomeRecommendCache();
	private static AllTypeCache allTypeCache = new AllTypeCache();
	
	/**
	 * Holds one entry per ItemKey. An entry is created on the first getItems call and never
	 * removed; clearAll only empties the entries.
	 */
	private static Hashtable<ItemKey, ItemCacheEntry> itemCaches = new Hashtable<ItemKey, ItemCacheEntry>();
	
	private static Hashtable<Object, VideoInfo> videoInfoCache = new Hashtable<Object, VideoInfo>();
	
	/**
	 * Returns -1 when the key has no entry or its first page has not arrived yet. A null API
	 * result counts as 0.
	 */
	private static int getCachedItemCount(ItemKey key) {
		ItemCacheEntry c = itemCaches.get(key);
		if (c != null) {
			return c.getTotalCount();
		}
		return -1;
	}
	
	public static int getItemCount(String type, String innerType, int subType) {
		return getCachedItemCount(new ItemKey(type, innerType, subType));
		
	}
	
	public static AllType getAllType(Context ctx) {
		return allTypeCache.get(ctx);
	}
	
	/**
	 * Returns the entry's list, which may be empty while the first page loads. The call itself
	 * starts that load.
	 */
	private static ArrayList<BasicItem> getItems(Context ctx, ItemKey key) {
		ItemCacheEntry c = itemCaches.get(key);
		if (c == null) {
			c = new ItemCacheEntry(key);
			itemCaches.put(key, c);
		}
		return c.get(ctx);
	}
	
	public static ArrayList<BasicItem> getItems(Context ctx, String type, String innerType, int subType) {
		return getItems(ctx, new ItemKey(type, innerType, subType));
	}
	
	public static void clearAll() {
		homeRecommendCache.clear();
		allTypeCache.clear();
		
		Collection<ItemKey> keys = itemCaches.keySet();
		for (ItemKey k: keys) {
			ItemCacheEntry c = itemCaches.get(k);
			if (c != null) {
				c.clear();
			}
		}
		
		videoInfoCache.clear();
	}
	
	public static void cancelHomeRecommend(int resultId) {
		homeRecommendCache.cancelPending(resultId);
	}
	
	public static void setAllType(int resultId, AllType result) {
		allTypeCache.setValue(resultId, result);
	}
	
	public static void setHomeRecommend(int resultId, HomeRecommend result) {
		homeRecommendCache.setValue(resultId, result);
	}
	
	private static void cancelItems(ItemKey key, int resultId) {
		ItemCacheEntry c = itemCaches.get(key);
		if (c != null) {
			c.cancelPending(resultId);
		}
	}
	
	/**
	 * Results for a key with no entry are ignored, as are results whose id is not the entry's
	 * pending id.
	 */
	private static void setItems(ItemKey key, int resultId, ApiItemsResult result) {
		ItemCacheEntry c = itemCaches.get(key);
		if (c != null) {
			c.onResult(resultId, result);
		}
	}
	
	public static void cancelItems(String type, String innerType, int subType, int resultId) {
		cancelItems(new ItemKey(type, innerType, subType), resultId);
	}
	
	public static void setItems(String type, String innerType, int subType, int resultId, ApiItemsResult result) {
		setItems(new ItemKey(type, innerType, subType), resultId, result);
	}

	public static void cancelAllType(int resultId) {
		allTypeCache.cancelPending(resultId);
	}

	/**
	 * Loads the next page for an existing entry unless a request is already pending. Unknown keys
	 * are ignored.
	 */
	private static void refreshItems(Context ctx, ItemKey key) {
		ItemCacheEntry c = itemCaches.get(key);
		if (c != null) {
			c.loadIfNeeded(ctx);
		}
	}
	
	public static void refreshItems(Context ctx, String type, String innerType, int subType) {
		refreshItems(ctx, new ItemKey(type, innerType, subType));
	}
	
	/**
	 * Returns -1 for a null key, and on non-tablets, where the request goes out as a broadcast
	 * with success set to false.
	 */
	private static int loadItems(Context ctx, ItemKey key, int page) {
		int resultId = -1;
		
		if (key != null) {
			if (!AppEnvironment.isTablet) {
				Intent i = new Intent("com.sysato.tv.intent.action.get_item_cache");
				i.putExtra("type", key.type);
				i.putExtra("inner_type", key.innerType);
				i.putExtra("sub_type", key.subType);
				i.putExtra("success", false);
				ctx.sendBroadcast(i);
			} else {
				resultId = ContentCache.newItemCacheTask(ctx, key.type, key.innerType, key.subType, page).getSerial();
			}
		}
		
		return resultId;
	}
	
	/**
	 * Describes one page query. Equality compares resultId when it is set (>= 0), otherwise all
	 * query fields, skipping innerType when this request has none.
	 */
	public static class ItemRequest {
		public String type;
		public String innerType;
		public int subType;
		public int page;
		public String keyword;
		public String sort;
		
		String cacheKey;
		int resultId;
		
		public ItemRequest(String type, String innerType, int subType, int page, String keyword, String sort) {
			
			this.type = type;
			this.subType = subType;
			this.page = page;
			this.keyword = keyword;
			this.sort = sort;
			this.resultId = -1;
			
			if (!TextUtils.isEmpty(innerType)) {
				this.innerType = innerType;
				// resultId is always -1 at this point, so the key ends in -1. For example, type
				// tv, sub-type 2, page 1 and a null keyword and sort give tv21nullnull-1.
				cacheKey = String.format("%s%s%d%d%s%s%d", type, innerType, subType, page, keyword, sort, resultId);
			} else {
				cacheKey = String.format("%s%d%d%s%s%d", type, subType, page, keyword, sort, resultId);
			}
		}
		
		@Override
		public boolean equals(Object o) {
			if (o != null && o instanceof ItemRequest) {
				ItemRequest other = (ItemRequest)o;
				
				if (resultId >=0) {
					return resultId == other.resultId;
				} else {
					if (!TextUtils.isEmpty(innerType)) {
						return isSameString(type, other.type) 
								&& isSameString(innerType, other.innerType)
								&& subType == other.subType
								&& page == other.page
								&& isSameString(keyword, other.keyword)
								&& isSameString(sort, other.sort);
					} else {
						return isSameString(type, other.type) 
								&& subType == other.subType
								&& page == other.page
								&& isSameString(keyword, other.keyword)
								&& isSameString(sort, other.sort);
					}
				}
			} else {
				return false;
			}
		}

		@Override
		public int hashCode() {
			return cacheKey.hashCode();
		}
	}
	
	/**
	 * Two nulls count as equal; otherwise this is plain equals.
	 */
	private static boolean isSameString(String a, String b) {
		return (a == null && b == null) || (a != null && a.equals(b));
	}
	
	private static int loadHomeRecommend(Context ctx) {
		int resultId = -1;
		if (!AppEnvironment.isTablet) {
			Intent i = new Intent("com.sysato.tv.intent.action.get_home_suggest");
			i.putExtra("success", false);
			ctx.sendBroadcast(i);
		} else {
			resultId = ContentCache.newHomeSuggestTask(ctx).getSerial();
		}
		return resultId;
	}
	
	private static int loadAllType(Context ctx) {
		int resultId = -1;
		if (!AppEnvironment.isTablet) {
			Intent i = new Intent("com.sysato.tv.intent.action.get_all_type");
			i.putExtra("success", false);
			ctx.sendBroadcast(i);
		} else {
			resultId = ContentCache.newAllTypeCacheTask(ctx).getSerial();
		}
		return resultId;
	}
	
	/**
	 * Shared lifecycle for every cache: value is the cached data and timestamp its arrival time in
	 * ms. pendingId is the id of the request in flight, or -1 when idle.
	 */
	private static abstract class CacheEntry<T> {
		T value;
		long timestamp;
		int pendingId;
		
		public CacheEntry() {
			value = null;
			timestamp = 0;
			pendingId = -1;
		}
		
		public abstract int fetch(Context ctx);
		
		/**
		 * Only a matching id is cancelled, so a stale id leaves a newer pending request alone.
		 */
		public void cancelPending(int resultId) {
			if (resultId == pendingId) {
				pendingId = -1;
			}
		}
		
		public void setValue(int resultId, T v) {
			// Because the idle pendingId is -1, a result reported with id -1 is accepted whenever
			// no tablet task is pending.
			if (resultId == pendingId) {
				pendingId = -1;
				value = v;
				timestamp = System.currentTimeMillis();
			}
		}
		
		public boolean isEmpty() {
			return value == null;
		}
		
		public T get(Context ctx) {
			// entries expire after one hour
			if (!isEmpty()) {
				// For example, with a timestamp at 10:00, a read at 11:01 computes expire as
				// 10:01. Since 10:00 is earlier, the entry is cleared and a new fetch starts.
				long expire = System.currentTimeMillis() - 3600000;
				if (timestamp < expire) {
					clear();
				}
			}
			
			if (isEmpty()) {
				// A pending request is not repeated, so many reads during one load send only one
				// request.
				if (pendingId < 0) {
					pendingId = fetch(ctx);
				}
			}
			
			return value;
		}
		
		/**
		 * timestamp is left as is; it is checked again only once a value is set.
		 */
		public void clear() {
			pendingId = -1;
			value = null;
		}
	}
	
	private static class HomeRecommendCache extends CacheEntry<HomeRecommend> {
		@Override
		public int fetch(Context ctx) {
			return loadHomeRecommend(ctx);
		}
	}
	
	private static class AllTypeCache extends CacheEntry<AllType> {
		@Override
		public int fetch(Context ctx) {
			return loadAllType(ctx);
		}
	}
	
	/**
	 * Accumulates pages: each accepted result appends its items and advances pageIndex, so the
	 * next fetch asks for the following page. A totalCount of -1 marks the entry as not yet
	 * loaded, which is what isEmpty checks. The list itself is never null.
	 */
	private static class ItemCacheEntry extends CacheEntry<ArrayList<BasicItem>> {
		ItemKey key;
		int pageIndex;
		int totalCount;
		
		ItemCacheEntry(ItemKey key) {
			super();
			
			this.key = key;
			value = new ArrayList<BasicItem>();
			timestamp = 0;
			pageIndex = 0;
			totalCount = -1;
			pendingId = -1;
		}
		
		private void onResult(int resultId, ApiItemsResult result) {
			if (resultId == pendingId) {
				pendingId = -1;
				// A null result counts as a total of 0 with no items, yet it still advances
				// pageIndex.
				totalCount = (result == null ? 0 : result.totalCount);
				BasicItem[] items = result == null ? null : result.items;
				pageIndex ++;
				if (items != null) {
					for (BasicItem item: items) {
						value.add(item);
					}
				}
				timestamp = System.currentTimeMillis();
			}
		}
		
		private void loadIfNeeded(Context ctx) {
			if (pendingId < 0) {
				pendingId = fetch(ctx);
			}
		}
		
		@Override
		public int fetch(Context ctx) {
			return loadItems(ctx, key, pageIndex);
		}
		
		@Override
		public boolean isEmpty() {
			return totalCount < 0;
		}
		
		@Override
		public void clear() {
			pendingId = -1;
			value.clear();
			pageIndex = 0;
			totalCount = -1;
		}
		
		int getTotalCount() {
			return totalCount;
		}
	}
	
	/**
	 * Key for item lists, where an empty innerType is stored as null. Equality checks innerType
	 * only when this key has one. Hashing uses the formatted cacheKey; for example, movie with an
	 * empty inner type and sub-type 3 gives movie3.
	 */
	private static class ItemKey {
		String type;
		String innerType;
		int subType;
		String cacheKey;
		
		public ItemKey(String type, String innerType, int subType) {
			this.type = type;
			this.subType = subType;
			
			if (!TextUtils.isEmpty(innerType)) {
				this.innerType = innerType;
				cacheKey = String.format("%s%s%d", type, innerType, subType);
				
			} else {
				cacheKey = String.format("%s%d", type, subType);
			}
		}
		
		@Override
		public boolean equals(Object o) {
			if (o != null && o instanceof ItemKey) {
				ItemKey other = (ItemKey)o;
				if (!TextUtils.isEmpty(innerType)) {
					return type != null && type.equals(other.type) 
							&& subType == other.subType
							&& innerType != null && innerType.equals(other.innerType);
				} else {
					return type != null && type.equals(other.type) 
							&& subType == other.subType;
				}
			} else {
				return false;
			}
		}
		
		@Override
		public int hashCode() {
			return cacheKey.hashCode();
		}
	}
	
}
