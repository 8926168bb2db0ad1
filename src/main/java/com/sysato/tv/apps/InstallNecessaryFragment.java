/*
 * Fetches a list of recommended apps, drops those already installed at the listed version, and
 * lays the rest out as a two-column grid of item views that a remote's arrow keys move through.
 * onCreateView builds the layout, records the screen width and starts the request; resultListener
 * then filters the apps, sets appCount and calls showApps. selectedIndex, focusedView and
 * itemViews are shared by the grid builder, the four move methods and the click listener, and must
 * stay in step. A failed response or non-success status shows an error view whose click sends the
 * request again.
 */
package com.sysato.tv.apps;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sysato.tv.util.ActionRouter;
import com.sysato.tv.helper.AppListRequest;
import com.sysato.tv.models.api.InstallNecessaryResult;
import com.sysato.tv.util.PackageUtils;
import com.sysato.tv.view.item.InstallNecessaryItemView;
import com.sysato.tv.view.layout.InstallContentLayout;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class InstallNecessaryFragment extends BaseFragment {
    private ResponseCallback resultListener;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener retryClickListener;
    private RelativeLayout appGrid;
    private View focusedView;
    private int screenWidth;
    private InstallNecessaryItemView[] itemViews;

    /**
     * STATE_FAILED has the same value as STATE_EMPTY, so a failed load is handled exactly like an
     * empty one: getItemCount reports one item and setFocused falls back to the error view.
     */
    private final int STATE_IDLE = 0;
    private final int STATE_LOADING = 1;
    private final int STATE_EMPTY = 2;
    private final int STATE_FAILED = STATE_EMPTY;
    private final String DETAIL_URI_PREFIX = "truecolor-apk://detail/";
    private int viewState = STATE_LOADING;

    /**
     * Replaced by the filtered list when a response succeeds; before that it is null, which
     * getItemCount and setFocused check for.
     */
    private List<InstallNecessaryResult.AppInfo> appList;
    private InstallContentLayout contentLayout;
    /**
     * Position in appList and itemViews: even indices sit in the left column and odd ones in the
     * right, so index / 2 is the row.
     */
    private int selectedIndex = 0;
    /**
     * Set from the filtered list before showApps runs, because showApps reads it to size the last
     * row and the move methods use it as their upper bound.
     */
    private int appCount = 0;
    private int rowCount;

    /**
     * Joins the id and the package name under the detail prefix with slashes, for example id 42
     * and package com.example.game give the prefix followed by 42/com.example.game.
     */
    private String buildDetailUri(String appId, String packageName) {
        return "truecolor-apk://detail/" + appId + "/" + packageName;
    }
    
    private void setViewState(int state) {
        this.viewState = state;
    }
    
    /**
     * Clears the grid and rebuilds one view per app, placing each by absolute margins inside a
     * RelativeLayout rather than by relative rules. It depends on screenWidth and on contentLayout
     * already being created in onCreateView.
     */
    private void showApps(List<InstallNecessaryResult.AppInfo> infos) {
        this.appList = infos;
        appGrid.removeAllViews();
        int count = infos.size();
        if (appList != null) {
            // two items per row, sizes scaled from a 1920px-wide layout
            rowCount = count / 2 + (count % 2 > 0 ? 1 : 0);
            itemViews = new InstallNecessaryItemView[appList.size()];
            int colCount;
            for (int row = 0; row < rowCount; row++) {
                // Only a last row with an odd total holds a single item; with five apps there are
                // three rows and the third gets 5 % 2 = 1 column.
                if (row == rowCount - 1 && appCount % 2 != 0) {
                    colCount = appCount % 2;
                } else {
                    colCount = 2;
                }
                for (int col = 0; col < colCount; col++) {
                    // Item size is 561 by 162 at a 1920 px width; on a 1280 px screen integer
                    // division gives 374 by 108.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            screenWidth * 561 / 1920,
                            screenWidth * 162 / 1920);
        
                    int index = row * 2 + col;
                    // The width left after two items is split into three equal gaps, one on each
                    // side and one between. With a 1000 px scroll view on a 1280 px screen: 1000 -
                    // 748 = 252, so each gap is 84.
                    int contentWidth =
                            contentLayout.contentScroll.getWidth()
                                    - screenWidth * 561 / 1920 * 2;
                    int itemMargin = contentWidth / 3;
            
                    itemViews[index] = new InstallNecessaryItemView(getActivity());
                    itemViews[index].setTag(index);
                    itemViews[index].setViewDate(appList.get(index));
                    itemViews[index].setOnClickListener(itemClickListener);
                    // Each row sits one 20-unit gap plus one item height below the last. On a 1280
                    // px screen the gap is 13, so row 2 starts at 13 + 2 * (108 + 13) = 255.
                    int top = 0;
                    if (row == 0) {
                        top = screenWidth * 20 / 1920;
                    } else {
                        top = (screenWidth * 20 / 1920)
                                + row
                                * (screenWidth * 162 / 1920 + screenWidth * 20 / 1920);
                    }
                    // Only the last row gets a bottom margin, so the scroll view can show space
                    // below the final items.
                    int bottom = row == rowCount - 1 ? screenWidth * 40 / 1920
                            : 0;
                    // The left margin puts column 0 at one gap (84 in the example) and column 1 at
                    // gap + item width + gap (84 + 374 + 84 = 542).
                    lp.setMargins(
                            (itemMargin + screenWidth * 561 / 1920) * col
                                    + itemMargin, top, 0, bottom);
                    appGrid.addView(itemViews[index], lp);
                    // Restores the highlight on the item at the remembered index after a rebuild.
                    if (index == selectedIndex) {
                        focusedView = itemViews[selectedIndex];
                        if (focused) {
                            focusedView.setSelected(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the order of the response and only the apps for which PackageUtils.hasVersion reports
     * false for that package and version; an empty input gives an empty list.
     */
    private List<InstallNecessaryResult.AppInfo> filterInstalled(List<InstallNecessaryResult.AppInfo> infos) {
        int n = infos.size();
        List<InstallNecessaryResult.AppInfo> tobeInstall = new ArrayList<InstallNecessaryResult.AppInfo>();
        for (int i = 0; i < n; ++i) {
            InstallNecessaryResult.AppInfo app = infos.get(i);
            if (!PackageUtils.hasVersion(getActivity(), app.packageName, app.version)) {
                tobeInstall.add(app);
            }
        }
        return tobeInstall;
    }

    /**
     * In the empty or failed state the error view counts as the one item, so callers still see
     * something to focus.
     */
    public int getItemCount() {
        if (viewState == STATE_EMPTY) {
            return 1;
        }

        return (appList == null) ? 0 : appList.size();
    }

    @Override
    public void setFocused(boolean setFocused) {
        super.setFocused(setFocused);
        if (focusedView == null) {
            if (appList != null && appList.size() > 0) {
                focusedView = appGrid.getChildAt(selectedIndex);
            } else if (viewState == STATE_EMPTY) {
                focusedView = contentLayout.errorView;
            }
        }
        if (focusedView != null) {
            focusedView.setSelected(setFocused);
        }
    }

    @Override
    public boolean moveLeft() {
        boolean moveLeft = false;
        if (selectedIndex > 0) {
            if (selectedIndex % 2 != 0) {
                moveLeft = true;
                focusedView.setSelected(false);
                selectedIndex--;
                focusedView = itemViews[selectedIndex];
                focusedView.setSelected(true);
            }
        }
        return moveLeft;
    }

    @Override
    public boolean moveRight() {
        boolean moveRight = false;
        if (selectedIndex < appCount) {
            if (selectedIndex % 2 != 1) {
                moveRight = true;
                if (selectedIndex + 1 < appCount && itemViews[selectedIndex + 1] != null) {
                    focusedView.setSelected(false);
                    selectedIndex++;
                    focusedView = itemViews[selectedIndex];
                    focusedView.setSelected(true);
                }
            }
        }
        return moveRight;
    }

    @Override
    public boolean moveUp() {
        if (selectedIndex - 2 >= 0) {
            focusedView.setSelected(false);
            selectedIndex -= 2;
            if (selectedIndex >= 0) {
                contentLayout.contentScroll.smoothScrollTo(0, selectedIndex / 2 * focusedView.getHeight());
            }
            focusedView = itemViews[selectedIndex];
            if (focusedView != null) {
                focusedView.setSelected(true);
            }
        }
        return true;
    }

    @Override
    public boolean moveDown() {
        if (selectedIndex + 2 < appCount) {
            if (itemViews[selectedIndex + 2] != null) {
                focusedView.setSelected(false);
                selectedIndex += 2;
                if (selectedIndex >= 0) {
                    contentLayout.contentScroll.smoothScrollTo(0, selectedIndex / 2 * focusedView.getHeight());
                }
                focusedView = itemViews[selectedIndex];
                focusedView.setSelected(true);
            }
        }
        return true;
    }


    @Override
    public View getFocusedView() {
        return focusedView;
    }

    {
        // Runs when the app-list request answers. Missing data, data of another type and any
        // status other than "success" all lead to the failed state and the error view.
        resultListener = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.data == null || !(response.data instanceof InstallNecessaryResult)) {
                    setViewState(STATE_FAILED);
                    setFocused(false);
                    contentLayout.showError();
                    return;
                }

                InstallNecessaryResult result = (InstallNecessaryResult) response.data;
                // Any other status switches to the failed state, like unexpected data.
                if (result.status.equals("success")) {
                    setViewState(STATE_IDLE);
                    // Cleared so that showApps and setFocused choose the focused view again from
                    // the rebuilt grid.
                    focusedView = null;
                    appList = filterInstalled(result.apps);
                    appCount = appList.size();
                    showApps(appList);
                    contentLayout.showContent();
                } else {
                    setViewState(STATE_FAILED);
                    setFocused(false);
                    contentLayout.showError();
                }
            }
        };
        // Syncs the selection with the clicked item (its tag is its index), gives the fragment
        // focus and routes to that app's detail URI.
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    int index = (Integer) v.getTag();

                    if (index != selectedIndex) {
                        focusedView.setSelected(false);
                        selectedIndex = index;
                    }
                    focusedView = v;
                    if (!v.isSelected()) {
                        focusedView.setSelected(true);
                    }
                    setFocused(true);

                    InstallNecessaryResult.AppInfo app = appList.get(selectedIndex);
                    String uri = buildDetailUri(String.valueOf(app.id),
                            app.packageName);
                    ActionRouter.route(getActivity(), uri, null);
                }
            }
        };
        // Attached to the error view. It shows the loading view, drops focus and sends the same
        // request again with the same callback.
        retryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewState(STATE_LOADING);
                contentLayout.showLoading();
                setFocused(false);
                AppListRequest.fetchAppList(resultListener);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The grid lives inside the layout's scroll view at full width with wrapped height, so
        // rows beyond the screen can be scrolled to.
        contentLayout = new InstallContentLayout(getActivity());
        appGrid = new RelativeLayout(getActivity());
        contentLayout.contentScroll.addView(appGrid, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        contentLayout.errorView.setOnClickListener(retryClickListener);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Read before the request starts, because showApps scales every size and margin from this
        // width when the response arrives.
        screenWidth = metrics.widthPixels;
        AppListRequest.fetchAppList(resultListener);
        return contentLayout;
    }
}
