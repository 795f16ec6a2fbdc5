/*
 * Holds how a campaign message is laid out and animated: size, position as Gravity flags, padding,
 * overlay colour, corners, timeout, close-button behaviour and the entry and exit effects.
 * fromJson reads these values from the "sdk_options" object, starting from the field defaults and
 * overwriting only the keys that are present, and fromJsonOrDefault falls back to an instance with
 * all defaults. Views read the values through the getters, and the *Px getters convert them with
 * Configuration.toPixels. getEntryAnimation and getExitAnimation turn the effect names into
 * Animations through DisplayOptionAnimations. The object is Parcelable, and writeToParcel and the
 * Parcel constructor share one fixed field order.
 */
package com.dorbevex.android.internal.object.campaigns.option;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.animation.Animation;

import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.support.ValueConverter;

import org.json.JSONObject;

public class DisplayOption implements Parcelable {

    /**
     * Zero means no explicit size; computeSize fills these values, and the clear methods reset
     * them to 0.
     */
    private double sizeHorizontal = 0;
    private double sizeVertical = 0;
    /**
     * This is read from the window's "ratio" only when both JSON sizes are above 0.1.
     */
    private double ratio = 1;
    /**
     * Holds Android Gravity flags built by parsePosition.
     */
    private int position = Gravity.CENTER;
    /**
     * Delays are in seconds; the animation getters treat 0 as no animation and cap any delay at 5
     * seconds.
     */
    private double entryDelay = 0;
    private String entryEffect = "fadein";
    private double exitDelay = 0;
    private String exitEffect = "fadeout";
    private Type type = Type.POPUP;
    /**
     * 1 stands for normal corners and 0 for rounded corners, as the JSON asks.
     */
    private int cornerType = 1;
    private int cornerRadius = 0;
    private String category = null;
    /**
     * Holds the colour returned by OverlayColorParser, and stays 0 when there is no overlay
     * object.
     */
    private int color = 0;
    private int paddingTop = 0;
    private int paddingBottom = 0;
    private int paddingLeft = 0;
    private int paddingRight = 0;
    /**
     * Milliseconds, where 0 means no timeout.
     */
    private long timeout = 0;
    private boolean hasCloseButton = true;
    /**
     * Milliseconds before the close button appears; it stays 0 when the value is missing or not
     * positive.
     */
    private double closeButtonAppearTime = 0;
    private float closeButtonSize = 20;

    private DisplayOption(JSONObject displayOptionJson) {
        // Without a "window" object every field keeps its default, including type and animation
        // even though those keys sit outside window.
        JSONObject windowJson = displayOptionJson.optJSONObject("window");
        if (windowJson == null)
            return;
        JSONObject overlayJson = windowJson.optJSONObject("overlay");
        if (overlayJson != null) {
            color = OverlayColorParser.withOpacity(overlayJson.optString("opacity", "00"), overlayJson.optString("color", "transparent"));
        }
        JSONObject paddingJson = windowJson.optJSONObject("padding");
        if (paddingJson != null) {
            paddingBottom = paddingJson.optInt("bottom", 0);
            paddingTop = paddingJson.optInt("top", 0);
            paddingLeft = paddingJson.optInt("left", 0);
            paddingRight = paddingJson.optInt("right", 0);
        }
        type = parseType(displayOptionJson.optString("type"));
        String timeoutString = windowJson.optString("timeout");
        // The JSON value is in seconds: "none" or a missing key gives 0, and 5 gives 5000 ms; a
        // non-numeric string also gives 0 through the default of optInt.
        if (timeoutString != null && !timeoutString.equalsIgnoreCase("none")) {
            timeout = windowJson.optInt("timeout", 0) * 1000L;
        } else {
            timeout = 0;
        }
        position = parsePosition(windowJson.optString("position", "center"));
        JSONObject sizeJson = windowJson.optJSONObject("size");
        if (sizeJson != null) {
            // Sizes are read as integers, so a fractional value such as 300.7 becomes 300 before
            // scaling.
            double sizeH = sizeJson.optInt("horizontal", 0);
            double sizeV = sizeJson.optInt("vertical", 0);
            // Both sizes must be positive, otherwise the sizes stay 0 and ratio stays 1.
            if (sizeH > 0.1 && sizeV > 0.1) {
                ratio = windowJson.optDouble("ratio", 1);
                computeSize(sizeH, sizeV, ratio);
            }
        }
        category = windowJson.optString("category");
        JSONObject closeButtonJson = windowJson.optJSONObject("close_button");
        if (closeButtonJson != null) {
            // A numeric value shows the close button after that many seconds, e.g. 2.5 gives 2500
            // ms. Zero, a negative value or a failed conversion shows it at once. The string
            // "never" hides it, and anything else leaves the defaults.
            Object appearTimeout = closeButtonJson.opt("appear_timeout");
            if (appearTimeout instanceof Integer || appearTimeout instanceof Double) {
                double temp = 0;
                try {
                    temp = ValueConverter.toDouble(appearTimeout);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                if (temp <= 0) {
                    hasCloseButton = true;
                } else if (temp > 0) {
                    closeButtonAppearTime = temp * 1000;
                    hasCloseButton = true;
                }
            } else {
                if (appearTimeout instanceof String) {
                    String temp = ((String) appearTimeout).trim().toLowerCase();
                    if ("never".equals(temp)) {
                        hasCloseButton = false;
                    }
                }
            }
        }
        JSONObject cornerJson = windowJson.optJSONObject("corner");
        // Only "rounded", in any case, changes the corner; any other type keeps cornerType 1 and
        // radius 0.
        if (cornerJson != null && cornerJson.optString("type", "normal").equalsIgnoreCase("rounded")) {
            cornerType = 0;
            cornerRadius = cornerJson.optInt("radius", 0);
        }
        JSONObject animation = displayOptionJson.optJSONObject("animation");
        if (animation != null) {
            JSONObject entry = animation.optJSONObject("entry");
            if (entry != null) {
                // The delay stays in seconds here, and the animation getters convert it.
                entryDelay = entry.optDouble("delay", 0);
                entryEffect = entry.optString("effect", "fadein");
            }
            JSONObject exit = animation.optJSONObject("exit");
            if (exit != null) {
                exitDelay = exit.optDouble("delay", 0);
                exitEffect = exit.optString("effect", "fadeout");
            }
        }
    }

    /**
     * @param displayOptionJson json holding an optional "sdk_options" object
     * @return data object built from "sdk_options", or null when it is absent.
     */
    public static DisplayOption fromJson(JSONObject displayOptionJson) {
        return displayOptionJson != null && displayOptionJson.has("sdk_options") ? new DisplayOption(displayOptionJson.optJSONObject("sdk_options")) : null;
    }

    public static DisplayOption fromJsonOrDefault(JSONObject displayJson) {
        // Null input or JSON without "sdk_options" gives a default-constructed instance, so
        // callers never receive null.
        DisplayOption result = DisplayOption.fromJson(displayJson);
        if (result == null) {
            result = new DisplayOption();
        }
        return result;
    }

    private int sizeHorizontalAsInt() {
        // intValue truncates toward zero, e.g. 540.9 gives 540.
        return (Double.valueOf(sizeHorizontal)).intValue();
    }

    private int sizeVerticalAsInt() {
        return (Double.valueOf(sizeVertical)).intValue();
    }

    public int getColor() {
        return color;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getCornerType() {
        return cornerType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact class is compared, so an instance of a subclass never equals a DisplayOption.
        if (o == null || DisplayOption.class != o.getClass()) {
            return false;
        }
        DisplayOption that = (DisplayOption) o;
        // Doubles are compared with Double.compare, which treats NaN as equal to itself and 0.0 as
        // different from -0.0.
        int compare = Double.compare(that.sizeHorizontal, this.sizeHorizontal);
        if (compare != 0) {
            return false;
        }
        compare = Double.compare(that.sizeVertical, this.sizeVertical);
        if (compare != 0) {
            return false;
        }
        compare = Double.compare(that.ratio, this.ratio);
        if (compare != 0) {
            return false;
        }
        if (this.position != that.position) {
            return false;
        }
        compare = Double.compare(that.entryDelay, this.entryDelay);
        if (compare != 0) {
            return false;
        }
        compare = Double.compare(that.exitDelay, this.exitDelay);
        if (compare != 0) {
            return false;
        }
        if (this.cornerType != that.cornerType) {
            return false;
        }
        if (this.cornerRadius != that.cornerRadius) {
            return false;
        }
        if (this.color != that.color) {
            return false;
        }
        if (this.paddingTop != that.paddingTop) {
            return false;
        }
        if (this.paddingBottom != that.paddingBottom) {
            return false;
        }
        if (this.paddingLeft != that.paddingLeft) {
            return false;
        }
        if (this.paddingRight != that.paddingRight) {
            return false;
        }
        if (this.timeout != that.timeout) {
            return false;
        }
        if (this.hasCloseButton != that.hasCloseButton) {
            return false;
        }
        if (this.closeButtonAppearTime != that.closeButtonAppearTime) {
            return false;
        }
        if (this.entryEffect != null ? !this.entryEffect.equals(that.entryEffect) : that.entryEffect != null) {
            return false;
        }
        if (this.exitEffect != null ? !this.exitEffect.equals(that.exitEffect) : that.exitEffect != null) {
            return false;
        }
        if (this.type != that.type) {
            return false;
        }
        return this.category != null ? this.category.equals(that.category) : that.category == null;
    }

    public int getSizeVertical() {
        return sizeVerticalAsInt();
    }

    public int getSizeVerticalPx() {
        // The size is first truncated to a whole number and then converted with
        // Configuration.toPixels.
        return Configuration.toPixels(sizeVerticalAsInt());
    }

    public int getPaddingBottomPx() {
        return Configuration.toPixels(paddingBottom);
    }

    public int getPaddingLeftPx() {
        return Configuration.toPixels(paddingLeft);
    }

    public int getPaddingRightPx() {
        return Configuration.toPixels(paddingRight);
    }

    public int getPaddingTopPx() {
        return Configuration.toPixels(paddingTop);
    }

    public int getPosition() {
        return position;
    }

    public long getTimeout() {
        return timeout;
    }

    public Type getType() {
        return type;
    }

    public int getSizeHorizontal() {
        return sizeHorizontalAsInt();
    }

    public int getSizeHorizontalPx() {
        return Configuration.toPixels(sizeHorizontalAsInt());
    }

    public boolean hasCloseButtonEnabled() {
        return hasCloseButton;
    }

    public void setCloseButtonAppearTimeDefault() {
        this.closeButtonAppearTime = 1;
    }

    public void showCloseButton() {
        hasCloseButton = true;
    }

    public void clearSizeHorizontal() {
        sizeHorizontal = 0;
    }

    @Override
    public String toString() {
        return "DisplayOption{" + "category='" + category + '\'' + ", sizeHorizontal=" + sizeHorizontal + ", sizeVertical=" + sizeVertical + ", ratio=" + ratio
                + ", position=" + position + ", entryDelay=" + entryDelay + ", entryEffect='" + entryEffect + '\'' + ", exitDelay=" + exitDelay + ", exitEffect='"
                + exitEffect + '\'' + ", type=" + type + ", cornerType=" + cornerType + ", cornerRadius=" + cornerRadius + ", color=" + color + ", paddingTop="
                + paddingTop + ", paddingBottom=" + paddingBottom + ", paddingLeft=" + paddingLeft + ", paddingRight=" + paddingRight + ", timeout=" + timeout
                + ", hasCloseButton=" + hasCloseButton + ", closeButtonAppearTime=" + closeButtonAppearTime + '}';
    }

    public void clearSizeVertical() {
        sizeVertical = 0;
    }

    public enum Type {
        BANNER,
        EMBEDDED,
        FULLSCREEN,
        POPUP
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor exactly. Type is written as its ordinal, or
        // -1 for null, so reordering the Type constants changes how stored values are read back.
        dest.writeDouble(this.sizeHorizontal);
        dest.writeDouble(this.sizeVertical);
        dest.writeDouble(this.ratio);
        dest.writeInt(this.position);
        dest.writeDouble(this.entryDelay);
        dest.writeString(this.entryEffect);
        dest.writeDouble(this.exitDelay);
        dest.writeString(this.exitEffect);
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeInt(this.cornerType);
        dest.writeInt(this.cornerRadius);
        dest.writeString(this.category);
        dest.writeInt(this.color);
        dest.writeInt(this.paddingTop);
        dest.writeInt(this.paddingBottom);
        dest.writeInt(this.paddingLeft);
        dest.writeInt(this.paddingRight);
        dest.writeLong(this.timeout);
        dest.writeByte(this.hasCloseButton ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.closeButtonAppearTime);
        dest.writeFloat(this.closeButtonSize);
    }

    protected DisplayOption(Parcel in) {
        this.sizeHorizontal = in.readDouble();
        this.sizeVertical = in.readDouble();
        this.ratio = in.readDouble();
        this.position = in.readInt();
        this.entryDelay = in.readDouble();
        this.entryEffect = in.readString();
        this.exitDelay = in.readDouble();
        this.exitEffect = in.readString();
        int tmpType = in.readInt();
        // -1 restores a null type, and any other value indexes Type.values().
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
        this.cornerType = in.readInt();
        this.cornerRadius = in.readInt();
        this.category = in.readString();
        this.color = in.readInt();
        this.paddingTop = in.readInt();
        this.paddingBottom = in.readInt();
        this.paddingLeft = in.readInt();
        this.paddingRight = in.readInt();
        this.timeout = in.readLong();
        this.hasCloseButton = in.readByte() != 0;
        this.closeButtonAppearTime = in.readDouble();
        this.closeButtonSize = in.readFloat();
    }

    public static final Creator<DisplayOption> CREATOR = new DisplayOptionCreator();

    private Type parseType(String typeString) {
        // Matching ignores case, and any other string, including an empty one, gives POPUP.
        if (Type.BANNER.name().equalsIgnoreCase(typeString)) {
            return Type.BANNER;
        }
        if (Type.FULLSCREEN.name().equalsIgnoreCase(typeString)) {
            return Type.FULLSCREEN;
        }
        if (Type.EMBEDDED.name().equalsIgnoreCase(typeString)) {
            return Type.EMBEDDED;
        }
        return Type.POPUP;
    }

    public Animation getExitAnimation(Context context) {
        // A zero delay means no animation and returns null. Otherwise the delay in seconds is
        // capped at 5 and converted to milliseconds, e.g. 0.3 gives 300 ms and 8 gives 5000 ms.
        if (exitDelay == 0) {
            return null;
        }
        Animation animation = DisplayOptionAnimations.createAnimation(exitEffect, context, "exit");
        animation.setDuration(Double.valueOf(Math.min(exitDelay, 5.0) * 1000).longValue());
        return animation;
    }

    private int parsePosition(String positionName) {
        int result = Gravity.CENTER;
        // Null, blank or "center" give CENTER, and any name not listed below falls back to CENTER
        // as well; matching ignores case.
        if (positionName == null || positionName.trim().length() == 0 || positionName.equalsIgnoreCase("center")) {
            return result;
        }
        if (positionName.equalsIgnoreCase("centerTop")) {
            // "centerTop" maps to CENTER_HORIZONTAL alone, with no vertical flag.
            return Gravity.CENTER_HORIZONTAL;
        }
        if (positionName.equalsIgnoreCase("centerBottom")) {
            return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        if (positionName.equalsIgnoreCase("topLeft")) {
            // Left-side positions use START, while right-side positions use RIGHT.
            return Gravity.TOP | Gravity.START;
        }
        if (positionName.equalsIgnoreCase("topRight")) {
            return Gravity.TOP | Gravity.RIGHT;
        }
        if (positionName.equalsIgnoreCase("bottomLeft")) {
            return Gravity.BOTTOM | Gravity.START;
        }
        if (positionName.equalsIgnoreCase("bottomRight")) {
            return Gravity.BOTTOM | Gravity.RIGHT;
        }
        if (positionName.equalsIgnoreCase("centerLeft")) {
            return Gravity.CENTER_VERTICAL | Gravity.START;
        }
        if (positionName.equalsIgnoreCase("centerRight")) {
            return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        }
        return result;
    }

    public Animation getEntryAnimation(Context context) {
        // Same rule as getExitAnimation, applied to the entry delay and the entry effect.
        if (entryDelay == 0) {
            return null;
        }
        Animation animation = DisplayOptionAnimations.createAnimation(entryEffect, context, "entry");
        animation.setDuration(Double.valueOf(Math.min(entryDelay, 5.0) * 1000).longValue());
        return animation;
    }

    public float getCloseButtonSize() {
        return closeButtonSize;
    }

    private void computeSize(double sizeH, double sizeV, double ratio) {
        // The screen size is read as {width, height}.
        int[] screenSize = Configuration.getScreenSize();
        int width = screenSize[0];
        int height = screenSize[1];
        // Fitting keeps the requested aspect. On a 1080x1920 screen, 1200x600 is too wide, so the
        // width becomes 1080 and the height 600*1080/1200 = 540. 1000x2400 is too tall, so the
        // height becomes 1920 and the width 1000*1920/2400 = 800.
        double differenceHeight = sizeV - height;
        double differenceWidth = sizeH - width;
        // Clearing both values to 0 leaves the option with the same sizes as when the JSON gives
        // none.
        if (differenceHeight >= 0d && differenceWidth >= 0d) {
            // Both sizes are at least as large as the screen
            clearSizeHorizontal();
            clearSizeVertical();
            return;
        }
        // Past the check above, at most one dimension can be too large, so the order of these
        // branches does not change the result.
        if (differenceHeight > 0d) {
            // Height greater than screen height
            sizeVertical = height;
            sizeHorizontal = sizeH * height / sizeV;
        } else if (differenceWidth > 0d) {
            // Width greater than screen width
            sizeHorizontal = width;
            sizeVertical = sizeV * width / sizeH;
        } else {
            // Both sizes fit the screen
            sizeHorizontal = sizeH;
            sizeVertical = sizeV;
        }
    }

    public double getCloseButtonAppearTime() {
        return this.closeButtonAppearTime;
    }

    public DisplayOption() {
    }
}
