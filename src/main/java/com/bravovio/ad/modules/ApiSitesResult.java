package com.bravovio.ad.modules;

/**
 * The ad vendor config of the ad server, in its short field names: a holds the least seconds
 * between two ads of a type, b the vendor list of each ad type.
 */
public class ApiSitesResult {

    public TCApiSitesResultIntervals a;
    public TCApiSitesResultVendors b;

    /**
     * Seconds: a banner, b interstitial, c splash, d mini interstitial, e transition.
     */
    public static class TCApiSitesResultIntervals {
        public int a;
        public int b;
        public int c;
        public int d;
        public int e;
    }

    /**
     * Vendor lists: a banner (type 1), b interstitial (3), c splash (4), d mini interstitial (7),
     * e native (5), f transition (8).
     */
    public static class TCApiSitesResultVendors {
        public TCApiSitesResultVendorConfigItem[] a;
        public TCApiSitesResultVendorConfigItem[] b;
        public TCApiSitesResultVendorConfigItem[] c;
        public TCApiSitesResultVendorConfigItem[] d;
        public TCApiSitesResultVendorConfigItem[] e;
        public TCApiSitesResultVendorConfigItem[] f;
    }

    /**
     * a: the vendor's key (unit id or parameters), b: the vendor name, c: the weight, d and e: flags
     * a pick may require, f: timeout in seconds.
     */
    public static class TCApiSitesResultVendorConfigItem {
        public String a;
        public String b;
        public int c;
        public boolean d;
        public boolean e;
        public int f;
    }
}
