/*
 * Holds one slideshow page: the drawable and string resource ids to show, and the analytics event
 * sent when the page is displayed. It also holds the settings-menu key, which SlideFragment uses
 * as the extra name when opening DialtactsActivity.
 */
package com.orange.phone.news.didyouknow;

import com.orange.phone.analytics.Tag;

class Slide {
    private int imageRes;
    private int titleRes;
    private int summaryRes;
    private String settingsMenu;
    private Tag.Event event;

    Slide(int imageRes, int titleRes, int summaryRes, String settingsMenu, Tag.Event event) {
        this.imageRes = imageRes;
        this.titleRes = titleRes;
        this.summaryRes = summaryRes;
        this.settingsMenu = settingsMenu;
        this.event = event;
    }

    Tag.Event getEvent() {
        return event;
    }

    int getImageRes() {
        return imageRes;
    }

    String getSettingsMenu() {
        return settingsMenu;
    }

    int getSummaryRes() {
        return summaryRes;
    }

    int getTitleRes() {
        return titleRes;
    }
}
