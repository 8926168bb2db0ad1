package com.sysato.tv.apps;

import android.app.Fragment;
import android.view.View;

/**
 * A page of the app manager that moves its own selection with the D-pad. The page returns false
 * from a move it can't make, so the host can move focus out of it.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The host of the pages (AppManagerView).
     */
    public interface KeyHandler {
        boolean KeyTop();

        boolean KeyBottom();

        boolean KeyLeft();

        boolean KeyRight();

        /** A page takes (true) or gives up (false) the focus. */
        void requestPageFocus(boolean focused);

        boolean canRefresh();

        View getCurrentView();
    }

    protected boolean focused;
    protected KeyHandler keyHandler;

    public void setKeyHandler(KeyHandler keyHandler) {
        this.keyHandler = keyHandler;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /**
     * Tells the host that this page took (or gave up) the focus, e.g. after a click on an item.
     */
    public void onFocusChanged(boolean focused) {
        if (keyHandler != null) {
            keyHandler.requestPageFocus(focused);
        }
    }

    public boolean moveLeft() {
        return false;
    }

    public boolean moveRight() {
        return false;
    }

    public boolean moveUp() {
        return false;
    }

    public boolean moveDown() {
        return false;
    }

    public boolean onKeyLeft() {
        return moveLeft();
    }

    public boolean onKeyRight() {
        return moveRight();
    }

    public boolean onKeyTop() {
        return moveUp();
    }

    public boolean onKeyBottom() {
        return moveDown();
    }

    public View getSelectedView() {
        return null;
    }

    public View getFocusedView() {
        return getSelectedView();
    }

    public View getContentView() {
        return getFocusedView();
    }

    /**
     * The selected item, which ENTER clicks.
     */
    public View getCurrentView() {
        return getContentView();
    }

    public boolean canRefresh() {
        return focused;
    }

    /**
     * MENU key: the page's menu for the selected item; false when the page has none.
     */
    public boolean showMenu() {
        return showAppMenu();
    }

    public boolean showAppMenu() {
        return false;
    }
}
