/*
 * Connects the home screen view to HomeTitleModel. It checks connectivity before asking the model
 * to load and turns the model's callbacks into view calls. A null or empty result makes the view
 * show an error instead.
 */
package com.sysato.tv.homepage;

import android.app.Activity;

import com.sysato.tv.util.NetworkUtil;

public class HomePresenter implements HomeContract.HomeCallback, HomeContract.HomePresenter {
    private static String tag = HomePresenter.class.getCanonicalName();

    HomeContract.HomeView view;
    HomeContract.HomeModel model;

    /**
     * Registers itself with the view first, then creates its own HomeTitleModel; the model has no
     * callback until start() runs.
     */
    public HomePresenter(HomeContract.HomeView view) {
        view.setPresenter(this);
        this.view = view;
        this.model = new HomeTitleModel();
    }

    /**
     * Must run before start(Activity) or loadPages, because the model calls the callback it holds
     * as soon as loading begins.
     */
    @Override
    public void start() {
        model.setCallback(this);
    }

    @Override
    public void start(Activity activity) {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            view.showError();
        } else {
            model.loadData(activity);
        }
    }

    @Override
    public void onTitlesLoaded(String[] titles) {
        if (titles == null || titles.length == 0)
            view.showError();
        else
            view.showTitles(titles);
    }

    /**
     * Only classNames is checked; pageIds is passed through to the view unchecked.
     */
    @Override
    public void onPagesLoaded(String[] classNames, String[] pageIds) {
        if (classNames == null || classNames.length == 0)
            view.showError();
        else
            view.showPages(classNames, pageIds);
    }

    @Override
    public void onLoadStarted() {
        view.showLoadingView();
    }

    @Override
    public void loadPages(Activity activity) {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            view.showError();
        } else {
            model.loadPages(activity);
        }
    }

    @Override
    public void onLoadFinished() {
        view.showPagerView();
    }
}
