package com.orange.phone.themes.activity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Themes order by sort order, then by name; equality and hash use only the id, so two themes with
 * the same id but different names are equal yet compare as different.
 */
public class Theme implements Serializable, Comparable {
    private int mId;
    private String mName;
    private int mSortOrder;
    private ThemeType mType = ThemeType.OTHER;
    private String mEndDate;
    private String mMdpiThumbnailUrl;
    private String mXxxhdpiThumbnailUrl;
    private int mRelease;
    private boolean mIsDefaultTheme;
    private boolean mIsPresentOnPhone;
    private boolean mIsDownloading;
    private boolean mIsPreviewDisplayed;
    private boolean mIsNew;
    private String mMdpiDownloadUrl;
    private String mXxxhdpiDownloadUrl;
    private ArrayList mMdpiPreviewPicturesUrlList;
    private ArrayList mXxxhdpiPreviewPicturesUrlList;
    private int mSizeMdpi;
    private int mSizeXxxhdpi;

    public enum ThemeType {
        EVENT,
        COUNTRY,
        SEASONAL,
        OTHER;
    }

    /**
     * Copies every field of the given theme except the preview flag, which starts false, and
     * replaces the on-phone flag with the given value.
     */
    public Theme(Theme theme, boolean isPresentOnPhone) {
        this.mId = theme.getId();
        this.mName = theme.getName();
        this.mSizeMdpi = theme.getSizeMdpi();
        this.mSizeXxxhdpi = theme.getSizeXxxhdpi();
        this.mRelease = theme.getRelease();
        this.mSortOrder = theme.getSortOrder();
        // Goes through the enum name so that the copy follows the same fallback rule as the other
        // constructors.
        setType(theme.getType().toString());
        this.mEndDate = theme.getEndDate();
        this.mMdpiThumbnailUrl = theme.getMdpiThumbnailUrl();
        this.mXxxhdpiThumbnailUrl = theme.getXxxhdpiThumbnailUrl();
        this.mIsDefaultTheme = theme.isDefaultTheme();
        this.mIsPresentOnPhone = isPresentOnPhone;
        this.mIsDownloading = theme.isDownloading();
        this.mIsNew = theme.isNew();
        this.mMdpiDownloadUrl = theme.getMdpiDownloadUrl();
        this.mXxxhdpiDownloadUrl = theme.getXxxhdpiDownloadUrl();
        // The preview URL lists are shared with the source theme, not copied, so changing one list
        // changes it in both.
        this.mMdpiPreviewPicturesUrlList = theme.getMdpiPreviewPicturesUrlList();
        this.mXxxhdpiPreviewPicturesUrlList = theme.getXxxhdpiPreviewPicturesUrlList();
    }

    /**
     * Theme for the theme choice screen.
     *
     * @param id                        theme id
     * @param name                      theme name
     * @param sortOrder                 sort order
     * @param type                      name of a {@link ThemeType}, OTHER if not recognized
     * @param endDate                   end date
     * @param release                   theme release
     * @param mdpiThumbnailUrl          thumbnail URL for mdpi screens
     * @param xxxhdpiThumbnailUrl       thumbnail URL for xxxhdpi screens
     * @param mdpiDownloadUrl           download URL for mdpi screens
     * @param xxhdpiDownloadUrl         download URL for xxxhdpi screens
     * @param mdpiPreviewPicturesUrlList list(of Strings) of preview picture urls
     * @param xxxhdpiPreviewPicturesUrlList list(of Strings) of preview picture urls for xxxhdpi screens
     * @param sizeXxxhdpi theme size for xxxhdpi screens
     * @param sizeMdpi theme size for mdpi screens
     */
    public Theme(int id, String name, int sortOrder, String type, String endDate, int release,
                 String mdpiThumbnailUrl, String xxxhdpiThumbnailUrl, String mdpiDownloadUrl, String xxhdpiDownloadUrl,
                 ArrayList mdpiPreviewPicturesUrlList, ArrayList xxxhdpiPreviewPicturesUrlList, int sizeXxxhdpi, int sizeMdpi) {
        this.mId = id;
        this.mSortOrder = sortOrder;
        // An unknown type name becomes OTHER instead of failing the construction.
        setType(type);
        this.mEndDate = endDate;
        this.mRelease = release;
        this.mName = name;
        this.mSizeXxxhdpi = sizeXxxhdpi;
        this.mSizeMdpi = sizeMdpi;
        this.mMdpiThumbnailUrl = mdpiThumbnailUrl;
        this.mXxxhdpiThumbnailUrl = xxxhdpiThumbnailUrl;
        this.mMdpiDownloadUrl = mdpiDownloadUrl;
        // Despite the parameter name, this is the xxxhdpi download URL.
        this.mXxxhdpiDownloadUrl = xxhdpiDownloadUrl;
        this.mMdpiPreviewPicturesUrlList = mdpiPreviewPicturesUrlList;
        this.mXxxhdpiPreviewPicturesUrlList = xxxhdpiPreviewPicturesUrlList;
    }

    /**
     * Theme for theme choice screen, with default sort order 0, so that themes are ordered by name.
     *
     * @param id                        theme id
     * @param name                      theme name
     * @param release                   theme release
     * @param type                      name of a {@link ThemeType}, OTHER if not recognized
     * @param mdpiThumbnailUrl          thumbnail URL for mdpi screens
     * @param xxxhdpiThumbnailUrl       thumbnail URL for xxxhdpi screens
     * @param mdpiDownloadUrl           download URL for mdpi screens
     * @param xxxhdpiDownloadUrl        download URL for xxxhdpi screens
     * @param mdpiPreviewPicturesUrlList list(of Strings) of preview picture urls
     * @param xxxhdpiPreviewPicturesUrlList list(of Strings) of preview picture urls for xxxhdpi screens
     * @param sizeXxxhdpi theme size for xxxhdpi screens
     * @param sizeMdpi theme size for mdpi screens
     */
    public Theme(int id, String name, int release, String type,
                 String mdpiThumbnailUrl, String xxxhdpiThumbnailUrl, String mdpiDownloadUrl, String xxxhdpiDownloadUrl,
                 ArrayList mdpiPreviewPicturesUrlList, ArrayList xxxhdpiPreviewPicturesUrlList, int sizeXxxhdpi, int sizeMdpi) {
        this.mId = id;
        this.mRelease = release;
        this.mName = name;
        // A sort order of 0 for every theme built this way leaves the name as the only ordering
        // key among them.
        this.mSortOrder = 0;
        setType(type);
        this.mSizeXxxhdpi = sizeXxxhdpi;
        this.mSizeMdpi = sizeMdpi;
        this.mMdpiThumbnailUrl = mdpiThumbnailUrl;
        this.mXxxhdpiThumbnailUrl = xxxhdpiThumbnailUrl;
        this.mMdpiDownloadUrl = mdpiDownloadUrl;
        this.mXxxhdpiDownloadUrl = xxxhdpiDownloadUrl;
        this.mMdpiPreviewPicturesUrlList = mdpiPreviewPicturesUrlList;
        this.mXxxhdpiPreviewPicturesUrlList = xxxhdpiPreviewPicturesUrlList;
    }

    /**
     * Enum.valueOf is case-sensitive, so "event" maps to OTHER. A null name throws
     * NullPointerException, which is not caught here.
     */
    private void setType(String typeStr) {
        try {
            mType = ThemeType.valueOf(typeStr);
        } catch (IllegalArgumentException e) {
            mType = ThemeType.OTHER;
        }
    }

    public boolean isNew() {
        return mIsNew;
    }

    public boolean isPresentOnPhone() {
        return mIsPresentOnPhone;
    }

    public boolean isPreviewDisplayed() {
        return mIsPreviewDisplayed;
    }

    public void setDownloading(boolean state) {
        mIsDownloading = state;
    }

    public void setPresentOnPhone(boolean state) {
        mIsPresentOnPhone = state;
    }

    public void setNew(boolean isNew) {
        this.mIsNew = isNew;
    }

    // used for default theme only
    public Theme(String name) {
        this.mId = 0;
        this.mName = name;
        this.mIsDefaultTheme = true;
        this.mIsPresentOnPhone = true;
    }

    // used for default theme only
    public Theme(String name, int id) {
        // Runs the single-argument constructor first, then overwrites its id of 0.
        this(name);
        this.mId = id;
    }

    /**
     * Integer subtraction keeps the sign only while the sort orders are close together. A huge
     * positive minus a huge negative overflows and flips the result. With equal sort orders a null
     * name throws.
     */
    public int compareWith(Theme o) {
        int comparison = mSortOrder - o.getSortOrder();
        if (comparison == 0) {
            comparison = mName.compareTo(o.getName());
        }
        return comparison;
    }

    @Override
    public int compareTo(Object o) {
        // A non-Theme argument throws ClassCastException.
        return compareWith((Theme) o);
    }

    public String getMdpiDownloadUrl() {
        return mMdpiDownloadUrl;
    }

    public ArrayList getMdpiPreviewPicturesUrlList() {
        return mMdpiPreviewPicturesUrlList;
    }

    /**
     * Only the id counts, so list contains and remove find a theme by id even when it is a
     * different object with other state.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Theme && mId == ((Theme) o).getId();
    }

    public String getMdpiThumbnailUrl() {
        return mMdpiThumbnailUrl;
    }

    @Override
    public int hashCode() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getRelease() {
        return mRelease;
    }

    public int getSizeMdpi() {
        return mSizeMdpi;
    }

    public int getSizeXxxhdpi() {
        return mSizeXxxhdpi;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public ThemeType getType() {
        return mType;
    }

    public String getXxxhdpiDownloadUrl() {
        return mXxxhdpiDownloadUrl;
    }

    public ArrayList getXxxhdpiPreviewPicturesUrlList() {
        return mXxxhdpiPreviewPicturesUrlList;
    }

    public String getXxxhdpiThumbnailUrl() {
        return mXxxhdpiThumbnailUrl;
    }

    public boolean isDefaultTheme() {
        return mIsDefaultTheme;
    }

    public boolean isDownloading() {
        return mIsDownloading;
    }

    public int getId() {
        return mId;
    }

    public void setPreviewDisplayed(boolean previewDisplayed) {
        this.mIsPreviewDisplayed = previewDisplayed;
    }

    public String getEndDate() {
        return mEndDate;
    }
}
