/*
 * Stand-in for the AdMob mediation adapter of Google Mobile Ads (an ad service that is not rebuilt):
 * only the class, which the project names as the key of its network extras.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
