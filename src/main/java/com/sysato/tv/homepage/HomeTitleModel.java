/*
 * Loads the home menu through TvApi.menuList, keeping each entry's name, showType and itemId in
 * three parallel arrays, and reports the titles to the callback. A later loadPages call maps the
 * stored showTypes to pager class names via PagerTitles and reports them with the stored page ids,
 * so it depends on an earlier successful loadData. setCallback must be called before either load
 * method.
 */
package com.sysato.tv.homepage;

import android.app.Activity;

import com.sysato.tv.api.TvApi;
import com.sysato.tv.launcher2.PagerTitles;
import com.sysato.tv.models.api.ViewPagerTitle;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.ApiResponse;

public class HomeTitleModel implements HomeContract.HomeModel {
    private static String tag = HomeTitleModel.class.getCanonicalName();
    private HomeContract.HomeCallback callback;
    /**
     * Replaced by each menu response that has data; while null or empty, loadPages returns without
     * calling back.
     */
    private Integer[] showTypes;

    private String[] titles;
    private String[] pageIds;

    @Override
    public void loadData(Activity context) {
        callback.onLoadStarted();
        TvApi.menuList(new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                // Called before the result is inspected, so the loading state ends even when
                // titles then turn out to be missing.
                callback.onLoadFinished();
                if (response != null && response.data != null) {
                    ViewPagerTitle.Data[] items = ((ViewPagerTitle) response.data).dataItems;
                    int size = items.length;
                    titles = new String[size];
                    showTypes = new Integer[size];
                    pageIds = new String[size];
                    // An empty menu still replaces the stored arrays with empty ones and falls
                    // through to onTitlesLoaded(null), which the presenter shows as an error.
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            titles[i] = items[i].name;
                            showTypes[i] = items[i].showType;
                            pageIds[i] = items[i].itemId;
                        }
                        callback.onTitlesLoaded(titles);
                        return;
                    }
                }
                // Reached for a null response or null data as well as for an empty list; in the
                // null cases the arrays from any earlier load stay as they were.
                callback.onTitlesLoaded(null);
            }
        });
    }

    @Override
    public void setCallback(HomeContract.HomeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void loadPages(Activity activity) {
        if (showTypes == null || showTypes.length == 0)
            return;
        // Index i of pages and pageIds describes the same menu entry; e.g. entry 2's showType
        // becomes pages[2], sent alongside pageIds[2].
        int size = showTypes.length;
        String[] pages = new String[size];
        for (int i = 0; i < size; i++) {
            pages[i] = PagerTitles.getPagerClassName(showTypes[i]);
        }
        callback.onPagesLoaded(pages, pageIds);
    }
}
