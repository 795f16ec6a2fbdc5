/*
 * Layout attributes are read as resource ids and resolved again through the view's context, so
 * each colour comes from that context's resources rather than from the value fixed at inflation; a
 * missing attribute leaves the view as it was inflated. The tint helpers take either a colour
 * resource id, resolved with getColor, or a ready colour int. Avatar lookups read the sphere's
 * theme id from ThemePreferences and that theme's extras through
 * com.orange.phone.themes.ThemeUtils, which shares this class's simple name and so is always
 * written fully qualified. Every restartMainActivity overload ends in the four-argument one.
 */
package com.orange.phone.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.orange.phone.RestartReceiver;
import com.orange.phone.q0.DrawableRes;
import com.orange.phone.themes.activity.ThemePreferences;
import com.orange.phone.themes.activity.ThemesManager;

import java.lang.reflect.Field;

/**
 * Applies the current theme's colours to views, gives the themed avatars of a sphere and restarts
 * the main screen once a theme has changed. Colours are read through the view's context, whose
 * resources give the theme's colour for a resource when the theme has one.
 */
public class ThemeUtils {

    /**
     * getAttributeResourceValue matches the namespace as well as the name, so only android:
     * attributes are read; an app: attribute with the same name is ignored.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /** Extras of a theme (extras_orange.xml) that describe its avatars. */
    private static final String EXTRA_AVATAR_COUNT = "avatar_count";
    /**
     * An avatar_type value other than the two below, or none, makes both isPhotoAvatar and
     * isFullscreenAvatar return false.
     */
    private static final String EXTRA_AVATAR_TYPE = "avatar_type";
    private static final String AVATAR_TYPE_PHOTO = "photo";
    private static final String AVATAR_TYPE_FULLSCREEN = "fullscreen";

    /** Re-reads a colour or drawable background given in the layout through the themed resources. */
    public static void applyBackground(View view, AttributeSet attrs) {
        // Returns -1 when attrs is null or when the attribute is not a resource reference, so a
        // literal such as "#FF0000" or a "?attr" value is left as inflated.
        int resId = getResourceAttribute(attrs, "background");
        // A value of 0, as given by @null, is skipped along with -1.
        if (resId <= 0) {
            return;
        }
        Context context = view.getContext();
        // A res/color state list also has the "color" type, and getColor reduces it to its default
        // colour, so its per-state colours are lost here.
        if ("color".equals(context.getResources().getResourceTypeName(resId))) {
            view.setBackgroundColor(context.getColor(resId));
        } else {
            // Any other type, such as a drawable or mipmap, is loaded as a drawable.
            view.setBackground(context.getDrawable(resId));
        }
    }

    public static void applyTextColor(TextView view, AttributeSet attrs) {
        int resId = getResourceAttribute(attrs, "textColor");
        // A text colour given as anything but a color resource is left unchanged.
        if (resId > 0 && isColor(view.getContext(), resId)) {
            view.setTextColor(view.getContext().getColor(resId));
        }
    }

    public static void applyHintColor(TextView view, AttributeSet attrs) {
        int resId = getResourceAttribute(attrs, "textColorHint");
        if (resId > 0 && isColor(view.getContext(), resId)) {
            view.setHintTextColor(view.getContext().getColor(resId));
        }
    }

    private static int getResourceAttribute(AttributeSet attrs, String name) {
        return attrs == null ? -1 : attrs.getAttributeResourceValue(ANDROID_NS, name, -1);
    }

    private static boolean isColor(Context context, int resId) {
        return "color".equals(context.getResources().getResourceTypeName(resId));
    }

    /**
     * Gives one colour for every state.
     */
    public static ColorStateList createColorStateList(Context context, int colorId) {
        return ColorStateList.valueOf(context.getColor(colorId));
    }

    public static ColorStateList createCheckedColorStateList(Context context, int colorId, int checkedColorId) {
        // ColorStateList takes the first state set that matches, and the empty set matches every
        // state, so it has to come last; otherwise checked views would get colorId as well.
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{context.getColor(checkedColorId), context.getColor(colorId)});
    }

    /** The colour at 40% opacity, as used behind selected text. */
    public static int getTranslucentColor(Context context, int colorId) {
        int color = context.getColor(colorId);
        // 0x66 is 102 of 255, about 40%. Example: 0xFF336699 becomes 0x66336699, keeping red,
        // green and blue and replacing alpha.
        return Color.argb(0x66, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static void tintEditTextHandles(EditText editText, int color) {
        Drawable[] handles = {editText.getTextSelectHandleLeft(), editText.getTextSelectHandleRight(),
                editText.getTextSelectHandle()};
        for (Drawable handle : handles) {
            if (handle != null) {
                // mutate gives this view its own drawable state, so the tint does not spread to
                // other views that load the same handle resource.
                handle.mutate().setTint(color);
            }
        }
        // The tinted drawables are handed back to the view in the same order they were read.
        editText.setTextSelectHandleLeft(handles[0]);
        editText.setTextSelectHandleRight(handles[1]);
        editText.setTextSelectHandle(handles[2]);
    }

    public static void tintListEdgeEffect(AbsListView listView, int colorId) {
        listView.setEdgeEffectColor(listView.getContext().getColor(colorId));
    }

    public static void tintRecyclerEdgeEffect(RecyclerView recyclerView, int colorId) {
        // RecyclerView builds its edge effects through this factory whenever it needs them, so the
        // colour also covers effects made after this call.
        recyclerView.setEdgeEffectFactory(new ColoredEdgeEffectFactory(recyclerView, colorId));
    }

    /** The pager keeps its two edge effects in private fields; both take the colour. */
    public static void tintPagerEdgeEffect(ViewPager viewPager, int colorId) {
        int color = viewPager.getContext().getColor(colorId);
        for (String name : new String[]{"mLeftEdge", "mRightEdge"}) {
            try {
                // getDeclaredField looks only at fields declared in ViewPager itself, whatever
                // subclass viewPager belongs to.
                Field field = ViewPager.class.getDeclaredField(name);
                field.setAccessible(true);
                ((EdgeEffect) field.get(viewPager)).setColor(color);
            } catch (ReflectiveOperationException | RuntimeException e) {
                // The pager then keeps the platform's glow colour.
            }
        }
    }

    public static void setBaseDrawable(SeekBar seekBar, LayerDrawable drawable) {
        seekBar.setProgressDrawable(drawable);
    }

    public static boolean isHighDensity(Context context) {
        // DENSITY_XHIGH is 320 dpi, so 480 gives true and 240 gives false.
        return context.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH;
    }

    public static Bitmap renderDrawableToBitmap(Context context, int drawableId) {
        Drawable drawable = context.getDrawable(drawableId);
        // For a bitmap drawable, the bitmap it already holds is returned and no new one is drawn.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Vector and shape drawables without a set size report -1 here; Math.max raises that to 1,
        // because createBitmap rejects a width or height of 0 or below.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap getResourceImage(Context context, int resourceId) {
        return renderDrawableToBitmap(context, resourceId);
    }

    /** The number of avatar images that the theme of the sphere brings; 0 when it has none. */
    public static int getAvatarCount(String sphereId) {
        String count = com.orange.phone.themes.ThemeUtils.getThemeExtra(getSphereTheme(sphereId), EXTRA_AVATAR_COUNT);
        try {
            // The extra is trimmed before parsing, so " 8 " gives 8; "eight" and a missing extra
            // both give 0. A negative number is returned as it is.
            return count == null ? 0 : Integer.parseInt(count.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getAvatarResource(String sphereId) {
        return getAvatarCount(sphereId);
    }

    public static boolean isPhotoAvatar(String sphereId) {
        return AVATAR_TYPE_PHOTO.equals(getAvatarType(sphereId));
    }

    public static boolean isFullscreenAvatar(String sphereId) {
        return AVATAR_TYPE_FULLSCREEN.equals(getAvatarType(sphereId));
    }

    private static String getAvatarType(String sphereId) {
        return com.orange.phone.themes.ThemeUtils.getThemeExtra(getSphereTheme(sphereId), EXTRA_AVATAR_TYPE);
    }

    private static int getSphereTheme(String sphereId) {
        ThemePreferences preferences = ThemePreferences.getInstance();
        // With no ThemePreferences instance, theme id 0 is used.
        return preferences == null ? 0 : preferences.getSphereTheme(sphereId);
    }

    /** The avatar that a contact always gets among the theme's avatarCount images. */
    public static int getViewIdForKey(String key, int avatarCount) {
        // Java's % keeps the sign of the hash, so abs is needed to stay in 0 to avatarCount - 1.
        // Example: a hash of -7 with 3 avatars gives -7 % 3 = -1, then 1. A count of 0 or below,
        // or a null key, gives index 0.
        return avatarCount <= 0 || key == null ? 0 : Math.abs(key.hashCode() % avatarCount);
    }

    public static Drawable getAvatarDrawable(Context context, int themeId, String key, int avatarCount) {
        // Example: index 2 loads the drawable named "avatar_2" from the theme's avatarPerson
        // drawables.
        String name = "avatar_" + getViewIdForKey(key, avatarCount);
        return com.orange.phone.themes.ThemeUtils.loadDrawable(context, themeId, DrawableRes.avatarPerson, name);
    }

    /** New themes wait to be seen on the themes screen. */
    public static boolean shouldShowAvatarFullscreen() {
        ThemePreferences preferences = ThemePreferences.getInstance();
        // False when there is no ThemePreferences instance.
        return preferences != null && preferences.shouldMakeThemesMoreVisible()
                && !preferences.isThemesChoiceScreenAlreadyDisplayed();
    }

    public static boolean hasMenuBadge() {
        return shouldShowAvatarFullscreen() || ThemesManager.hasUnavailableThemes();
    }

    public static void restartMainActivity(Context context) {
        restartMainActivity(context, null, null);
    }

    public static void restartMainActivity(Context context, Activity activityToFinish) {
        restartMainActivity(context, null, activityToFinish);
    }

    public static void restartMainActivity(Context context, Bundle extras) {
        restartMainActivity(context, extras, null);
    }

    /**
     * Asks RestartReceiver to start the main screen again, so that it is drawn with the new theme;
     * the activity finished here is then opened again over it.
     */
    public static void restartMainActivity(Context context, Bundle extras, Activity activityToFinish) {
        Intent intent = new Intent("com.orange.phone.ACTION_RESTART_MAIN_ACTIVITY");
        // setClass makes the broadcast explicit, so only RestartReceiver gets it; the action
        // string travels with it.
        intent.setClass(context, RestartReceiver.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (activityToFinish != null) {
            // A Class object is Serializable, so it can be stored as an extra.
            intent.putExtra("EXTRA_CLASS_TO_RESTART", activityToFinish.getClass());
            // Only the app can make this token, so the main screen knows the request is its own.
            intent.putExtra("EXTRA_RESTART_TOKEN", PendingIntent.getBroadcast(context, 0,
                    new Intent(context, RestartReceiver.class), PendingIntent.FLAG_IMMUTABLE));
            // The activity finishes before the broadcast is sent; the extras that let it be opened
            // again are already on the intent.
            activityToFinish.finish();
        }
        // sendBroadcast returns at once, and the receiver runs later on its own.
        context.sendBroadcast(intent);
    }
}
