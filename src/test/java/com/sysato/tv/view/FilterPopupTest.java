package com.sysato.tv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.sysato.service.types.FilterList;
import com.sysato.tv.view.layout.FilterWindowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import testsupport.AppTestRunner;

/**
 * The channel screen's filter popup: a choice made with the D-pad reaches the change listener
 * (the channel screen) with the chosen values and label; the clear button resets them.
 */
@RunWith(AppTestRunner.class)
public class FilterPopupTest {
    private FilterPopup popup;
    private String hot;
    private int changes;

    private static FilterList.FilterItem[] items(String... names) {
        FilterList.FilterItem[] items = new FilterList.FilterItem[names.length];
        for (int i = 0; i < names.length; i++) {
            items[i] = new FilterList.FilterItem();
            items[i].id = i == 0 ? -1 : i;
            items[i].name = names[i];
        }
        return items;
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout anchor = new FrameLayout(activity);
        activity.setContentView(anchor);
        hot = activity.getString(com.sysato.tvboy.R.string.filter_hot);
        popup = new FilterPopup(activity, anchor);
        popup.setChangeListener(new FilterWindowLayout.FilterChangeListener() {
            @Override
            public void onFilterChanged() {
                changes++;
            }
        });
        popup.setFirstItems(items("", "Area1", "Area2"));
        popup.setSecondItems(items("", "2021", "2020"));
        popup.showAtAnchor();
        ShadowLooper.idleMainLooper();
    }

    private void press(int keyCode) {
        popup.onKey(popup.filterLayout, keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void choicesReachTheListenerAndClearResetsThem() {
        // From the clear button right skips the empty type list to the area list.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, changes);
        assertEquals("Area1", popup.filterLayout.areaItem.name);
        // The sort order (hot by default) always ends the label.
        assertEquals("Area1/" + hot, popup.getSelectedLabel());

        // On to the year list: down to its second row, "2020".
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_ENTER);
        assertEquals(2, changes);
        assertEquals("2020", popup.filterLayout.timeItem.name);
        assertEquals("Area1/2020/" + hot, popup.getSelectedLabel());

        // Back left to the clear button, which resets every choice and notifies once.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(popup.getCurrentView() == popup.filterLayout.clearTitle);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(3, changes);
        assertNull(popup.filterLayout.areaItem);
        assertNull(popup.filterLayout.timeItem);
        assertEquals(hot, popup.getSelectedLabel());
    }
}
