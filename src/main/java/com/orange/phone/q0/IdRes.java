/*
 * Re-exports R.id values under public names for view lookups such as findViewById. Most fields
 * share their resource's name, but a few point at differently named ids. All are plain ints, so
 * nothing stops one being used in a layout that lacks it.
 */
package com.orange.phone.q0;

import com.orange.labs.dialler.R;

/**
 * Ids of the views that the app's own layouts hold.
 */
public final class IdRes {
    /**
     * The banner ids come as a stub, the banner itself, its title and its summary; each lookup
     * must use the id the inflated layout actually declares.
     */
    public static final int banner = R.id.banner;
    public static final int banner_stub = R.id.banner_stub;
    public static final int banner_summary = R.id.banner_summary;
    public static final int banner_title = R.id.banner_title;
    public static final int bodyText = R.id.bodyText;
    public static final int bubbleClose = R.id.bubbleClose;
    public static final int bubbleContainer = R.id.bubbleContainer;
    public static final int bubbleTail = R.id.bubbleTail;
    public static final int bubbleText = R.id.bubbleText;
    public static final int editText = R.id.editText;
    public static final int firstCircleImage = R.id.firstCircleImage;
    public static final int fragment_container = R.id.fragment_container;
    public static final int header_text = R.id.header_text;
    public static final int helperText = R.id.helperText;
    public static final int iconContainer = R.id.iconContainer;
    public static final int inputField = R.id.inputField;
    public static final int itemCheckbox = R.id.itemCheckbox;
    /**
     * itemTitle and item_title, like itemIcon and item_icon, are two different ids; a lookup with
     * the one the layout doesn't declare makes findViewById return null.
     */
    public static final int itemDetail = R.id.itemDetail;
    public static final int itemIcon = R.id.itemIcon;
    public static final int itemImage = R.id.itemImage;
    public static final int itemPosition = R.id.itemPosition;
    public static final int itemRadio = R.id.itemRadio;
    public static final int itemRow = R.id.itemRow;
    public static final int itemSubtitle = R.id.itemSubtitle;
    public static final int itemTitle = R.id.itemTitle;
    public static final int item_icon = R.id.item_icon;
    public static final int item_summary = R.id.item_summary;
    public static final int item_switch = R.id.item_switch;
    public static final int item_title = R.id.item_title;
    public static final int item_title_alt = R.id.item_title_alt;
    public static final int item_trailing_icon = R.id.item_trailing_icon;
    public static final int label = R.id.label;
    public static final int listView = R.id.listView;
    public static final int messageText = R.id.messageText;
    /**
     * negativeButton, popupContent and positiveButton don't share their resources' names: they
     * point at popup_negative, popup_content and popup_positive, which are the names to search for
     * in layout XML.
     */
    public static final int negativeButton = R.id.popup_negative;
    public static final int popupBackground = R.id.popupBackground;
    public static final int popupContent = R.id.popup_content;
    public static final int popupIcon = R.id.popupIcon;
    public static final int popupTitle = R.id.popupTitle;
    public static final int positiveButton = R.id.popup_positive;
    public static final int recycler_view = R.id.recycler_view;
    public static final int rememberCheckBox = R.id.rememberCheckBox;
    public static final int secondCircleImage = R.id.secondCircleImage;
    public static final int section_title = R.id.section_title;
    public static final int titleText = R.id.titleText;
    public static final int toolbar = R.id.toolbar;
    public static final int toolbarBackButton = R.id.toolbarBackButton;
    public static final int toolbarSubtitle = R.id.toolbarSubtitle;
    public static final int toolbarTitle = R.id.toolbarTitle;
}
