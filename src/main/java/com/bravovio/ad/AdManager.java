/*
 * Picks an ad vendor configuration for each ad type and hands out the factory that builds its
 * loader. Vendor strings from the server result are matched against vendorNames, whose positions
 * act as vendor indexes everywhere. They are also matched against the handlers added with
 * registerHandler. putSitesResult stores a result under the default null key or under a named key,
 * then warms up the type 3 and type 7 lists on a background thread. findItem* returns the item for
 * one given vendor index, while pickItem* draws one item at random, weighted by field c, among the
 * items that pass isItemAvailable. Show times are kept in LocalStore as epoch seconds, so
 * isIntervalElapsed can throttle each ad type.
 */
package com.bravovio.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.bravovio.ad.annotation.VendorMarker;
import com.bravovio.ad.modules.ApiSitesResult;
import com.bravovio.ad.vendors.AdQxun;
import com.bravovio.util.LocalStore;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class AdManager {

    /**
     * A vendor's position in this array is its vendor index, used by findItem, vendorName,
     * getHandlerByType and the onAd* callbacks. Entry 0 is also the one vendor that
     * isItemAvailable treats as installed without a registered handler.
     */
    private static final String[] vendorNames = {
            "1kxun",                                //0
            "admob",                                //1
            "adinmobi",                             //2
            "mmedia",                               //3
            "duomeng",                              //4
            "baidu",                                //5
            "mobisage",                             //6
            "gdtmob",                               //7
            "vpon",                                 //8
            "pixelmedia",                           //9
            "pixelmedia-pre",                       //10
            "vdopia",                               //11
            "ad2iction",                            //12
            "adnovo",                               //13
            "waystorm",                             //14
            "adwo",                                 //15
            "smaato",                               //16
            "mobvista",                             //17
            "youmi",                                //18
            "yahoo-pre",                            //19
            "alimama",                              //20
            "provider",                             //21
            "yahoo",                                //22
            "vungle",                               //23
            "brightroll",                           //24
            "adsense-video",                        //25
            "adcolony",                             //26
            "adcolony-pre",                         //27
            "facebook",                             //28
            "appcoach",                             //29
            "appcoach-pre",                         //30
            "advast",                               //31
            "adview",                               //32
            "starapp",                              //33
            "admob-reward",                         //34
            "oneway",                               //35
            "unity-ads",                            //36
            "appnext",                              //37
            "ima-pre",                              //38
            "youappi",                              //39
            "dangbei",                              //40
            "facebook-reward",                      //41
            "batmobi",                              //42
            "mozoo",                                //43
            "mozoo-reward",                         //44
            "applovin",                             //45
            "applovin-reward",                      //46
            "batmobi-reward",                       //47
            "adtiming",                             //48
            "admob-native-banner",                  //49

            "mobpower",                             //50
            "mobpower-reward",                      //51

            "fyber",                                //52
            "snmi",                                 //53
    };

    /**
     * Must stay aligned index for index with vendorNames. The static block loads each class named
     * here to fill vendorAnnotated, and isAnnotatedItem reads that array with an index taken from
     * vendorNames. If this array were shorter, lookups for the trailing vendors would throw.
     */
    private static final String[] vendorClassNames = {
            "com.bravovio.ad.vendors.AdQxun",                          //0
            "com.bravovio.ad.vendors.AdMob",                           //1
            "com.bravovio.ad.vendors.AdInMobi",                        //2
            "com.bravovio.ad.vendors.MMedia",                          //3
            "com.bravovio.ad.vendors.Domob",                           //4
            "com.bravovio.ad.vendors.AdBaidu",                         //5
            "com.bravovio.ad.vendors.AdMobiSage",                      //6
            "com.bravovio.ad.vendors.AdGdt",                           //7
            "com.bravovio.ad.vendors.Vpon",                            //8
            "com.bravovio.ad.vendors.AdPixel",                         //9
            "com.bravovio.ad.vendors.AdPixelPre",                      //10
            "com.bravovio.ad.vendors.Vdopia",                          //11
            "com.bravovio.ad.vendors.Ad2iction",                       //12
            "com.bravovio.ad.vendors.AdNovo",                          //13
            "com.bravovio.ad.vendors.AdWs",                            //14
            "com.bravovio.ad.vendors.AdWo",                            //15
            "com.bravovio.ad.vendors.Smaato",                          //16
            "com.bravovio.ad.vendors.AdMobVista",                      //17
            "com.bravovio.ad.vendors.AdYoumi",                         //18
            "com.bravovio.ad.vendors.AdYahooPre",                      //19
            "com.bravovio.ad.vendors.Alimama",                         //20
            "com.bravovio.ad.vendors.Provider",                        //21
            "com.bravovio.ad.vendors.Yahoo",                           //22
            "com.bravovio.ad.vendors.Vungle",                          //23
            "com.bravovio.ad.vendors.AdBrightRoll",                    //24
            "com.bravovio.ad.vendors.AdSensePre",                      //25
            "com.bravovio.ad.vendors.AdColony",                        //26
            "com.bravovio.ad.vendors.AdColonyPre",                     //27
            "com.bravovio.ad.vendors.AdFacebook",                      //28
            "com.bravovio.ad.vendors.AdAppcoach",                      //29
            "com.bravovio.ad.vendors.AdAppcoachPre",                   //30
            "com.bravovio.ad.vendors.AdVast",                          //31
            "com.bravovio.ad.vendors.AdView",                          //32
            "com.bravovio.ad.vendors.AdStartApp",                      //33
            "com.bravovio.ad.vendors.AdMobReward",                     //34
            "com.bravovio.ad.vendors.OneWay",                          //35
            "com.bravovio.ad.vendors.UnityAd",                         //36
            "com.bravovio.ad.vendors.AdAppNext",                       //37
            "com.bravovio.ad.vendors.AdImaPre",                        //38
            "com.bravovio.ad.vendors.AdYouAppi",                       //39
            "com.bravovio.ad.vendors.AdDangBei",                       //40
            "com.bravovio.ad.vendors.AdFacebookReward",                //41
            "com.bravovio.ad.vendors.Batmobi",                         //42
            "com.bravovio.ad.vendors.AdMozoo",                         //43
            "com.bravovio.ad.vendors.AdMozooReward",                   //44
            "com.bravovio.ad.vendors.AdAppLovin",                      //45
            "com.bravovio.ad.vendors.AdAppLovinReward",                //46
            "com.bravovio.ad.vendors.BatmobiReward",                   //47
            "com.bravovio.ad.vendors.AdTiming",                        //48
            "com.bravovio.ad.vendors.AdMobNativeBanner",               //49

            "com.bravovio.ad.vendors.AdMobPower",                      //50
            "com.bravovio.ad.vendors.AdMobPowerReward",                //51

            "com.bravovio.ad.vendors.AdFyber",                         //52
            "com.bravovio.ad.vendors.AdSnmi",                          //53
    };

    /**
     * Starts as false in the static block and is changed only through setEnabled.
     */
    private static boolean enabled;

    //我们的优先码率
    public static int getPriorBitrate() {
        // Returns the stored value, or 700 when nothing has been stored under this key.
        return LocalStore.getInt("qx_cinema_prior_bitrate", 700);
    }

    static int indexOfItem(ApiSitesResult.TCApiSitesResultVendorConfigItem item) {
        // Turns an item into its vendor index by matching its b string. A null item gives -1, the
        // same as an unknown vendor.
        return item != null ? indexOfVendor(item.b) : -1;
    }

    public static int indexOfVendor(String vendor) {
        // Null or empty names give -1, and so do names missing from vendorNames, such as anything
        // ending in -vast-pre. The scan is linear and stops at the first exact match.
        if (!TextUtils.isEmpty(vendor)) {
            for (int i = 0, size = vendorNames.length; i < size; ++i) {
                if (vendorNames[i].equals(vendor)) {
                    return i;
                }
            }
        }
        return -1;
    }

    static ApiSitesResult.TCApiSitesResultVendorConfigItem findItem(int adType, int requestType) {
        // Reads the default result, the one stored by putSitesResult with a null key.
        return findItem(sitesResult, adType, requestType);
    }

    static ApiSitesResult.TCApiSitesResultVendorConfigItem pickItem(int adType, List<String> blacklist) {
        // Draws from the default result with mask 0, so only handler availability and the
        // blacklist filter the items.
        return pickItem(sitesResult, adType, blacklist, 0);
    }

    /**
     * Weighted random choice: draw a number in [0, total), then walk the available items,
     * subtracting each weight until one exceeds what is left. Example with available weights 3, 5
     * and 2: the total is 10, and a draw of 4 passes the first item (4 - 3 = 1) and stops at the
     * second because 5 > 1. The second item therefore wins for draws 3 to 7, half the time. Items
     * with weight 0 are never chosen.
     */
    private static ApiSitesResult.TCApiSitesResultVendorConfigItem pickItem(int adType, ApiSitesResult.TCApiSitesResultVendorConfigItem[] items,
                                                                            List<String> blacklist, int mask) {
        ApiSitesResult.TCApiSitesResultVendorConfigItem result = null;
        int totalWeight = sumWeights(adType, items, blacklist, mask);
        // Random.nextInt throws when its bound is not positive. This guard returns null instead
        // when nothing is available or items is null.
        if (totalWeight > 0) {
            if (random == null) {
                // Created on the first draw and then shared by every later pick.
                random = new Random();
            }
            int weight = random.nextInt(totalWeight);
            for (ApiSitesResult.TCApiSitesResultVendorConfigItem item : items) {
                // Must apply the same test as sumWeights; otherwise the draw and the walk would
                // disagree about the total.
                if (isItemAvailable(adType, blacklist, mask, item)) {
                    if (item.c <= weight) {
                        weight -= item.c;
                    } else {
                        result = item;
                        break;
                    }
                }
            }
        }
        return result;
    }

    private static ApiSitesResult.TCApiSitesResultVendorConfigItem findItem(ApiSitesResult result, int adType, int requestType) {
        ApiSitesResult.TCApiSitesResultVendorConfigItem item = null;
        // A negative requestType can never equal a vendor index, so it returns null straight away.
        // A missing result or a missing result.b does the same.
        if (requestType >= 0 && result != null && result.b != null) {
            // Each ad type reads its own array in result.b: type 1 reads a, 3 reads b, 4 reads c,
            // 7 reads d, 5 reads e and 8 reads f. Any other type yields null. The pickItem
            // overload below uses the same mapping, so the two must change together.
            switch (adType) {
                case 1: {
                    item = findItemByRequestType(result.b.a, requestType);
                    break;
                }

                case 3: {
                    item = findItemByRequestType(result.b.b, requestType);
                    break;
                }

                case 4: {
                    item = findItemByRequestType(result.b.c, requestType);
                    break;
                }

                case 7: {
                    item = findItemByRequestType(result.b.d, requestType);
                    break;
                }

                case 5: {
                    item = findItemByRequestType(result.b.e, requestType);
                    break;
                }

                case 8: {
                    item = findItemByRequestType(result.b.f, requestType);
                    break;
                }
            }
        }
        return item;
    }

    private static ApiSitesResult.TCApiSitesResultVendorConfigItem pickItem(ApiSitesResult result, int adType,
                                                                            List<String> blacklist, int mask) {
        ApiSitesResult.TCApiSitesResultVendorConfigItem pick = null;
        // Uses the same type-to-array mapping as findItem. An unlisted type or a missing result
        // returns null.
        if (result != null && result.b != null) {
            switch (adType) {
                case 1: {
                    pick = pickItem(adType, result.b.a, blacklist, mask);
                    break;
                }

                case 3: {
                    pick = pickItem(adType, result.b.b, blacklist, mask);
                    break;
                }

                case 4: {
                    pick = pickItem(adType, result.b.c, blacklist, mask);
                    break;
                }

                case 7: {
                    pick = pickItem(adType, result.b.d, blacklist, mask);
                    break;
                }

                case 5: {
                    pick = pickItem(adType, result.b.e, blacklist, mask);
                    break;
                }

                case 8: {
                    pick = pickItem(adType, result.b.f, blacklist, mask);
                    break;
                }
            }
        }
        return pick;
    }

    static ApiSitesResult.TCApiSitesResultVendorConfigItem findItemFor(String key, int adType, int requestType) {
        // Like findItem, but against the result stored under key, where a null key selects the
        // default result.
        return findItem(getSitesResult(key), adType, requestType);
    }

    static ApiSitesResult.TCApiSitesResultVendorConfigItem pickItemFor(String key, int adType,
                                                                       List<String> blacklist, int mask) {
        return pickItem(getSitesResult(key), adType, blacklist, mask);
    }

    private static ApiSitesResult.TCApiSitesResultVendorConfigItem findItemByRequestType(ApiSitesResult.TCApiSitesResultVendorConfigItem[] items, int requestType) {
        ApiSitesResult.TCApiSitesResultVendorConfigItem result = null;
        // Returns the first item whose vendor index equals requestType, ignoring weights, the
        // blacklist and availability. Returns null when no item matches or items is null.
        if (items != null) {
            for (ApiSitesResult.TCApiSitesResultVendorConfigItem item : items) {
                if (indexOfItem(item) == requestType) {
                    result = item;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Factories keyed by vendor string. Items are resolved by their b string, and AdQxun's factory
     * is the fallback when no entry exists.
     */
    private static HashMap<String, AdFactory> vendorHandlers = new HashMap<>();

    /**
     * One flag per vendorClassNames entry, filled once by the static block.
     */
    private static boolean[] vendorAnnotated;

    private static Random random;

    public static String vendorName(int indexInVendorNames) {
        // Out-of-range indexes, including -1, give null.
        return indexInVendorNames >= 0 && indexInVendorNames < vendorNames.length
                ? vendorNames[indexInVendorNames]
                : null;
    }

    /**
     * Used by isItemAvailable and initItems. It stays null until setContext is called.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context;
    }

    public static void registerHandler(String key, AdFactory factory) {
        // Null keys and null factories are ignored. A second registration under the same key
        // replaces the first.
        if (key != null && factory != null) {
            vendorHandlers.put(key, factory);
        }
    }

    private static ApiSitesResult sitesResult;
    private static HashMap<String, ApiSitesResult> sitesResultsByKey;

    public static void putSitesResult(String key, final ApiSitesResult result) {
        // A null key replaces the default result used by findItem, pickItem and
        // getSitesResult(null). Other keys go into a map that is created on first use.
        if (key == null) {
            sitesResult = result;
        } else {
            if (sitesResultsByKey == null) {
                sitesResultsByKey = new HashMap<>();
            }
            sitesResultsByKey.put(key, result);
        }

        // The thread works on the result passed in here, so a later putSitesResult does not change
        // what this thread preloads.
        if (result != null && result.b != null) {
            //仅对插屏/小插屏提前初始化一下
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initItems(3, result.b.b);
                    initItems(7, result.b.d);
                }
            }).start();
        }
    }

    @SuppressWarnings("unused")
    public static void setEnabled(boolean enabled) {
        AdManager.enabled = enabled;
    }

    private static boolean isItemAvailable(int adType, List<String> blacklist, int mask, ApiSitesResult.TCApiSitesResultVendorConfigItem item) {
        boolean available = false;
        if (item != null) {
            boolean installed = true;
            // Vendor index 0 and names ending in -vast-pre or -ima-pre count as installed without
            // a handler; PreCinemaAdView serves the suffixed names through the advast and ima-pre
            // factories. Every other item needs a registered factory that reports itself available
            // for this ad type and the item's a value.
            if (!vendorNames[0].equals(item.b) && !item.b.endsWith("-vast-pre") && !item.b.endsWith("-ima-pre")) {
                AdFactory factory = vendorHandlers.get(item.b);
                if (factory == null || !factory.isAvailable(appContext, adType, item.a)) {
                    installed = false;
                }
            }

            // A blacklisted vendor string makes the item unavailable whatever the mask says.
            if (installed && !containsString(blacklist, item.b)) {
                // 0x30位: 16只要带VendorMarker的vendor, 32只要不带的
                if ((mask & 0x30) == 16) {
                    if (!isAnnotatedItem(item)) {
                        available = false;
                    } else {
                        available = true;
                    }
                } else if ((mask & 0x30) == 32 &&
                        isAnnotatedItem(item)) {
                    available = false;
                } else {
                    available = true;
                }

                // 低2位: 1要求item.d, 2要求item.e
                if (available) {
                    // Low bits of 0 or 3 add no further requirement.
                    if ((mask & 3) == 1) {
                        available = item.d;
                    } else if ((mask & 3) == 2) {
                        available = item.e;
                    }
                }
            }
        }
        return available;
    }

    /**
     * 检测该业务广告距上次展示是否已超过配置的间隔
     *
     * @param key 业务key, null为默认值
     */
    public static boolean isIntervalElapsed(Context context, String key, int adType) {
        // Returns false when there is no result for key or result.a is missing. It also returns
        // false for type 5 and for unlisted types, because interval stays -1.
        boolean elapsed = false;
        ApiSitesResult result = getSitesResult(key);
        if (result != null && result.a != null) {
            int interval = -1;
            String timeKey = null;
            switch (adType) {
                case 1: {
                    interval = result.a.a;
                    timeKey = "last_banner_time";
                    break;
                }
                case 3: {
                    interval = result.a.b;
                    timeKey = "last_interstitial_time";
                    break;
                }
                case 4: {
                    interval = result.a.c;
                    timeKey = "last_splash_time";
                    break;
                }
                case 7: {
                    interval = result.a.d;
                    timeKey = "last_mini_interstitial_time";
                    break;
                }
                case 8: {
                    interval = result.a.e;
                    timeKey = "last_transition_time";
                    break;
                }
                default:
                    break;
            }
            if (interval >= 0) {
                // Named keys are prefixed to the base name, so key "home" reads
                // "homelast_banner_time", the same key recordShowTime writes. With nothing stored,
                // lastTime is 0, so the interval counts as elapsed. Example: stored 1000, now 1100
                // and interval 60 give 100 > 60, so elapsed is true. An interval of 100 would give
                // false, because the test is strictly greater.
                int lastTime = LocalStore.getInt(context, key == null ? timeKey : (key + timeKey), 0);
                elapsed = (int) (System.currentTimeMillis() / 1000) - lastTime > interval;
            }
        }
        return elapsed;
    }

    /**
     * Null entries are skipped and a null str is never found. The comparison is exact and
     * case-sensitive.
     */
    private static boolean containsString(List<String> list, String str) {
        boolean result = false;
        if (list != null) {
            for (String item : list) {
                if (item != null && item.equals(str)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Sums field c over every item that isItemAvailable accepts. A null or empty array sums to 0,
     * which pickItem treats as nothing to choose.
     */
    private static int sumWeights(int adType, ApiSitesResult.TCApiSitesResultVendorConfigItem[] items, List<String> blacklist, int mask) {
        int sum = 0;
        if (items != null && items.length > 0) {
            for (ApiSitesResult.TCApiSitesResultVendorConfigItem item : items) {
                if (isItemAvailable(adType, blacklist, mask, item)) {
                    sum += item.c;
                }
            }
        }
        return sum;
    }

    /*package*/
    static AdFactory getHandlerByType(int indexInVendorNames) {
        // A bad index maps to a null name, and registerHandler never stores a null key. Such an
        // index therefore falls back to AdQxun's factory, just like an unregistered vendor.
        AdFactory factory = vendorHandlers.get(vendorName(indexInVendorNames));
        return factory != null ? factory : AdQxun.getFactory();
    }

    static AdFactory getHandlerForItem(ApiSitesResult.TCApiSitesResultVendorConfigItem item) {
        AdFactory factory = null;
        if (item != null) {
            // Looks the factory up by the item's b string. Null items and unregistered vendors
            // fall back to AdQxun's factory.
            factory = vendorHandlers.get(item.b);
        }
        return factory != null ? factory : AdQxun.getFactory();
    }

    public static ApiSitesResult getSitesResult(String key) {
        // A null key returns the default result. A named key returns null until putSitesResult has
        // stored a result under it.
        return key == null ? sitesResult :
                sitesResultsByKey == null ? null : sitesResultsByKey.get(key);
    }

    private static void initItems(int adType, ApiSitesResult.TCApiSitesResultVendorConfigItem[] items) {
        if (items != null) {
            for (ApiSitesResult.TCApiSitesResultVendorConfigItem item : items) {
                // Preloads every item in the list, not one weighted pick, passing the shared
                // appContext.
                AdFactory factory = getHandlerForItem(item);
                if (factory != null) {
                    factory.preload(appContext, adType, item.a);
                }
            }
        }
    }

    /**
     * 记录业务广告源最近一次展示的时间
     *
     * @param key 业务key, null为默认值
     */
    public static void recordShowTime(Context context, String key, int adType) {
        // Uses the same per-type key names as isIntervalElapsed. Type 5 and unlisted types store
        // nothing.
        String timeKey = null;
        switch (adType) {
            case 1: {
                timeKey = "last_banner_time";
                break;
            }
            case 3: {
                timeKey = "last_interstitial_time";
                break;
            }
            case 4: {
                timeKey = "last_splash_time";
                break;
            }
            case 7: {
                timeKey = "last_mini_interstitial_time";
                break;
            }
            case 8: {
                timeKey = "last_transition_time";
                break;
            }

            default:
                break;
        }
        if (timeKey != null) {
            // Stores the current epoch time in seconds, cast to int, under the same possibly
            // prefixed key that isIntervalElapsed reads.
            LocalStore.putInt(context, key == null ? timeKey : (key + timeKey), (int) (System.currentTimeMillis() / 1000));
        }
    }

    /**
     * Lets the vendor of the next ad of this type warm up, for example when an ad screen closes.
     */
    public static void prepareAd(Context context, String key, int adType) {
        // Draws with no blacklist and mask 0, so any available vendor may be warmed up. A later
        // pickItemFor call draws again and may choose a different vendor.
        ApiSitesResult.TCApiSitesResultVendorConfigItem item = pickItemFor(key, adType, null, 0);
        if (item != null) {
            getHandlerForItem(item).preload(context, adType, item.a);
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    private static Class loadClass(String key) {
        Class clazz = null;
        try {
            // Class.forName also initializes the class, so its static initializer runs here. Only
            // a missing class is caught, and it becomes null.
            clazz = Class.forName(key);
        } catch (ClassNotFoundException ignored) {
        }
        return clazz;
    }

    static {
        // Runs once, when AdManager is first used.
        AdManager.enabled = false;

        //初始化扫描VendorMarker
        int n = vendorClassNames.length;
        vendorAnnotated = new boolean[n];
        // Each vendor class is looked up by name; a class that is absent or lacks VendorMarker
        // gets false.
        for (int i = 0; i < n; ++i) {
            Class clazz = loadClass(vendorClassNames[i]);
            vendorAnnotated[i] = clazz != null && clazz.isAnnotationPresent(VendorMarker.class);
        }
    }

    /**
     * vendor类带有VendorMarker标记时返回true, vast/ima前贴片也视为已标记
     */
    private static boolean isAnnotatedItem(ApiSitesResult.TCApiSitesResultVendorConfigItem item) {
        String key = item.b;
        // No entry in vendorNames has these suffixes, so they are treated as marked here. This
        // lets mask 16 in PreCinemaAdView select them.
        if (key.endsWith("-vast-pre") || key.endsWith("-ima-pre")) {
            return true;
        }
        int n = indexOfVendor(item.b);
        // Unknown vendors, with index -1, count as unmarked.
        return n >= 0 && vendorAnnotated[n];
    }
}
