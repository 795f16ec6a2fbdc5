/*
 * Four row kinds: a header and an item for each of the local and downloadable theme sections.
 */
package com.orange.phone.themes.activity;

public enum ThemesItemType {
    LocalThemesHeader(),
    LocalThemesItem(),
    DownloadableThemesHeader(),
    DownloadableThemesItem();
}
