package com.sysato.tv.view.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.sysato.tv.models.api.HomePagerBaseResult;
import com.sysato.tv.view.LauncherTopItem;
import com.sysato.tv.view.RecyclingPagerAdapter;
import com.sysato.tv.view.layout.LauncherLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import testsupport.Backend;

/**
 * The launcher's eight-tile home grid, in the launcher layout as the launcher screen builds it:
 * D-pad keys move the focus across the tiles, and up from the top row leaves the grid for the
 * title strip and then the top bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.bravovio.AppContext.class) // until OsApplication is in the build
public class HomeGridKeysTest {

    /** Hosts the layout the way the launcher screen does: the context is its ViewControlListener. */
    public static class Host extends Activity implements LauncherLayout.ViewControlListener {
        int available;

        @Override
        public void onNetworkUnavailable() {
        }

        @Override
        public void onNetworkAvailable() {
            available++;
        }
    }

    private LauncherLayout layout;
    private HomePagerEightGrid grid;

    @Before
    public void setUp() {
        Backend.start();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        layout = new LauncherLayout(host);
        host.setContentView(layout);
        layout.topView.setViewControlListener(host, layout);
        grid = new HomePagerEightGrid(host);
        grid.setLauncherLayout(layout);
        HomePagerBaseResult page = new HomePagerBaseResult();
        page.data = new HomePagerBaseResult.Data[8];
        for (int i = 0; i < 8; i++) {
            page.data[i] = new HomePagerBaseResult.Data();
            page.data[i].title = "tile" + i;
        }
        grid.setPageData(page, null);
        layout.pager.setAdapter(new RecyclingPagerAdapter() {
            @Override
            public View createView(int position, View scrapView, ViewGroup parent) {
                return grid;
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
        ShadowLooper.idleMainLooper();
        layout.setSelected(true);
        layout.setCurPos(1);
    }

    private String focusedTile() {
        View v = layout.getCurrentView();
        assertTrue(v.isSelected());
        return ((HomePagerBaseResult.Data) v.getTag()).title;
    }

    @Test
    public void keysMoveAcrossTilesAndUpIntoTheTopBar() {
        assertEquals("tile0", focusedTile());
        layout.KeyRight();
        assertEquals("tile1", focusedTile());
        layout.KeyBottom();
        assertEquals("tile5", focusedTile());
        layout.KeyLeft();
        assertEquals("tile4", focusedTile());
        // Left from the grid's left edge goes nowhere (one page only).
        layout.KeyLeft();
        assertEquals("tile4", focusedTile());
        layout.KeyTop();
        assertEquals("tile0", focusedTile());

        // Up from the top row: the title strip, then the top bar's first item.
        layout.KeyTop();
        assertEquals(0, layout.getCurPos());
        layout.KeyTop();
        assertEquals(2, layout.getCurPos());
        View top = layout.getCurrentView();
        assertTrue(top instanceof LauncherTopItem);
        assertTrue(top.isSelected());
        assertSame(top, layout.topView.getCurrentView());
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).getTag() instanceof HomePagerBaseResult.Data) {
                assertFalse(grid.getChildAt(i).isSelected());
            }
        }

        // Down twice comes back to the grid, on its first tile.
        layout.KeyBottom();
        layout.KeyBottom();
        assertEquals(1, layout.getCurPos());
        assertEquals("tile0", focusedTile());
    }
}
