/*
 * Exposes the R ids the account screens use as int constants, grouped by resource kind into nested
 * classes, each holding the value of the R field it copies. The view classes read them through
 * these groups, as in AccountResource.DimenRes.padding_middle, rather than naming R.
 */
package com.bravovio.account;

/**
 * The account screens' resource ids, grouped by kind.
 */
public final class AccountResource {

    /**
     * The layout of one row of app names.
     */
    public static final class LayoutRes {
        public static final int item_appnames_layout = R.layout.item_appnames_layout;
    }

    /**
     * The id of the app-name text view.
     */
    public static final class IdRes {
        public static final int tv_appname = R.id.tv_appname;
    }

    /**
     * AuthorizeView labels its authorize button with comfirm_authorize and its choose-account
     * button with more_account.
     */
    public static final class StringRes {
        public static final int another_login = R.string.another_login;
        public static final int authorization_use_qx = R.string.authorization_use_qx;
        public static final int comfirm_authorize = R.string.comfirm_authorize;
        public static final int has_authorization = R.string.has_authorization;
        public static final int more_account = R.string.more_account;
        public static final int network_error = R.string.network_error;
        public static final int no_account = R.string.no_account;
        public static final int qx_id = R.string.qx_id;
        public static final int tv_authorize = R.string.tv_authorize;
    }

    /**
     * The default avatar and the drawables of the TV authorize screen.
     */
    public static final class DrawableRes {
        public static final int avatar_default = R.drawable.avatar_default;
        public static final int tvstation_authorize_bottom_shape = R.drawable.tvstation_authorize_bottom_shape;
        public static final int tvstation_authorize_comfirm_login_selector = R.drawable.tvstation_authorize_comfirm_login_selector;
        public static final int tvstation_authorize_item_more_account_icon = R.drawable.tvstation_authorize_item_more_account_icon;
        public static final int tvstation_authorize_item_other_login_icon = R.drawable.tvstation_authorize_item_other_login_icon;
        public static final int tvstation_authorize_top_shape = R.drawable.tvstation_authorize_top_shape;
        public static final int tvstation_more_account_item_bg = R.drawable.tvstation_more_account_item_bg;
    }

    public static final class ColorRes {
        public static final int black = R.color.black;
        public static final int white = R.color.white;
    }

    /**
     * app_action_bar_height is the side of the square avatar in AccountItemView and in
     * AuthorizeView.AccountInfoItem. padding_middle pads those two, and padding_large pads
     * AuthorizeView.
     */
    public static final class DimenRes {
        public static final int app_action_bar_height = R.dimen.app_action_bar_height;
        public static final int padding_very_small = R.dimen.padding_very_small;
        public static final int padding_small = R.dimen.padding_small;
        public static final int padding_middle = R.dimen.padding_middle;
        public static final int padding_little_large = R.dimen.padding_little_large;
        public static final int padding_large = R.dimen.padding_large;
        public static final int padding_x_large = R.dimen.padding_x_large;
        public static final int padding_xx_large = R.dimen.padding_xx_large;
        public static final int padding_xxx_large = R.dimen.padding_xxx_large;
    }
}
