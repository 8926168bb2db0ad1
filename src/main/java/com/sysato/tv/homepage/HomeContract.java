/*
 * Declares the home screen's MVP contract: a presenter that starts loading and loads pages, a
 * model that reports through a settable callback, a view that switches between loading, title,
 * page, pager and error states, and that callback for titles, pages and load start and finish.
 */
package com.sysato.tv.homepage;

import android.app.Activity;

import com.sysato.tv.activity.base.BasePresenter;
import com.sysato.tv.activity.base.BaseView;

/*
* 首页的MVP契约
* */
public interface HomeContract {

    public interface HomePresenter extends BasePresenter{
         void start(Activity activity);

         void loadPages(Activity activity);

    }


    public interface HomeModel{
         void loadData(Activity activity);

         void setCallback(HomeCallback callback);

         void loadPages(Activity activity);
    }

    public interface HomeView extends BaseView<HomePresenter>{
        void showLoadingView();

         void showTitles(String[] titles);

         /**
          * LauncherActivity reads class names and ids as parallel arrays, one entry per page.
          */
         void showPages(String[] clsName, String[] ids);

         void showPagerView();

         void showError();

    }
    public interface HomeCallback {
         void onTitlesLoaded(String[] titles);

         void onPagesLoaded(String[] names, String[] pages);

         void onLoadStarted();

         void onLoadFinished();
    }
}
