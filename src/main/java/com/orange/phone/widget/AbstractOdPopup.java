/*
 * Base activity for popups whose content comes entirely from intent extras. The static factories
 * build intents carrying color, icon, title, content, button labels and action. onCreate sets the
 * shared popup layout, and onResume reads the resource-id extras and the title text to fill it. A
 * missing integer extra reads as -1, which hides the icon container or a button and leaves the
 * title or content as the layout has them. Back presses are ignored unless the cancelable extra is
 * true.
 */
package com.orange.phone.widget;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.orange.phone.ODActivity;
import com.orange.phone.q0.IdRes;
import com.orange.phone.q0.LayoutIds2;

/**
 * Base class to manage popups
 */
public abstract class AbstractOdPopup extends ODActivity {


    /**
     * Extra keys shared by the factory methods and onResume; the keys ending in CharSequence carry
     * text directly, most of the others carry resource ids.
     */
    static final String EXTRA_CANCELABLE = "ExtraCancelable";
    static final String EXTRA_COLOR = "ExtraColor";
    static final String EXTRA_TITLE = "ExtraTitle";
    private static final String EXTRA_TITLE_CS = "ExtraTitleCharSequence";
    static final String EXTRA_CONTENT = "ExtraContent";
    private static final String EXTRA_CONTENT_CS = "ExtraContentCharSequence";
    private final static String EXTRA_CONTENT_LINK = "ExtraContentLink";
    private final static String EXTRA_SECOND_CONTENT_CS = "ExtraSecondContentCharSequence";
    private static final String EXTRA_POSITIVE = "ExtraPositive";
    public static final String EXTRA_NEGATIVE = "ExtraNegative";
    public static final String EXTRA_ICON = "ExtraIcon";
    public final static String EXTRA_ACTION = "ExtraAction";

    /**
     * Common method to create a popup intent.
     */
    static Intent createPopupIntent(@ColorRes int color, @DrawableRes int icon, CharSequence title, CharSequence descriptionText, CharSequence secondDescriptionText, String link, @StringRes int positive, int action) {
        // No component or action is set here, so the intent needs a target before it can start an
        // activity; FLAG_ACTIVITY_NEW_TASK allows starting it from a non-activity context.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Intents from this factory are not cancelable, so onBackPressed swallows the back key.
        intent.putExtra(EXTRA_CANCELABLE, false);
        intent.putExtra(EXTRA_COLOR, color);
        intent.putExtra(EXTRA_ICON, icon);
        intent.putExtra(EXTRA_TITLE_CS, title);
        intent.putExtra(EXTRA_CONTENT_CS, descriptionText);
        intent.putExtra(EXTRA_CONTENT_LINK, link);
        intent.putExtra(EXTRA_POSITIVE, positive);
        intent.putExtra(EXTRA_ACTION, action);
        intent.putExtra(EXTRA_CANCELABLE, false);
        intent.putExtra(EXTRA_SECOND_CONTENT_CS, secondDescriptionText);
        return intent;
    }

    @Override
    public void onBackPressed() {
        final Intent startIntent = getIntent();
        // A missing intent or missing extra counts as not cancelable.
        final boolean isCancelable = (startIntent != null) && startIntent.getBooleanExtra(EXTRA_CANCELABLE, false);
        if (isCancelable) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.popupLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();

        // -1 marks an absent extra; each id read here is compared against it below.
        @ColorRes int color = intent.getIntExtra(EXTRA_COLOR, -1);
        @DrawableRes int icon = intent.getIntExtra(EXTRA_ICON, -1);
        @StringRes int titleId = intent.getIntExtra(EXTRA_TITLE, -1);
        @StringRes int contentId = intent.getIntExtra(EXTRA_CONTENT, -1);
        String titleCharSequence = intent.getStringExtra(EXTRA_TITLE_CS);
        @StringRes int positiveId = intent.getIntExtra(EXTRA_POSITIVE, -1);
        @StringRes int negativeId = intent.getIntExtra(EXTRA_NEGATIVE, -1);

        // Without a color the layout's own background is kept.
        if (color != -1) {
            View backgroundView = findViewById(IdRes.popupBackground);
            backgroundView.setBackgroundColor(getColor(color));
        }
        // Without an icon the whole icon container is hidden, not just the image.
        if (icon != -1) {
            ((ImageView) findViewById(IdRes.popupIcon)).setImageResource(icon);
        } else {
            findViewById(IdRes.iconContainer).setVisibility(View.GONE);
        }

        // A title resource id takes priority over title text; with neither, the layout's title is
        // left unchanged.
        if (titleId != -1) {
            ((TextView) findViewById(IdRes.popupTitle)).setText(titleId);
        } else if (!TextUtils.isEmpty(titleCharSequence)) {
            ((TextView) findViewById(IdRes.popupTitle)).setText(titleCharSequence);
        }

        // Content is set here only from a resource id.
        if (contentId != -1) {
            ((LinkifiedTextView) findViewById(IdRes.popupContent)).setText(contentId);
        }

        // A button without a label id is hidden; one with a label is set visible explicitly, so
        // its shown state follows the current intent.
        if (positiveId == -1) {
            findViewById(IdRes.positiveButton).setVisibility(View.GONE);
        } else {
            TextView positiveButton = (TextView) findViewById(IdRes.positiveButton);
            positiveButton.setText(positiveId);
            positiveButton.setVisibility(View.VISIBLE);
        }

        if (negativeId == -1) {
            findViewById(IdRes.negativeButton).setVisibility(View.GONE);
        } else {
            TextView negativeButton = (TextView) findViewById(IdRes.negativeButton);
            negativeButton.setText(negativeId);
            negativeButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Starts from createCancelableIntent, so back can close it and it has color, title and
     * positive label, then adds icon, description, negative label and action; onResume then shows
     * both buttons.
     */
    static Intent createPopupIntentWithNegative(@ColorRes int color, @DrawableRes int icon, @StringRes int title, @StringRes int description, @StringRes int positive, @StringRes int negative, int action) {
        Intent intent = createCancelableIntent(color, title, positive);
        intent.putExtra(EXTRA_CANCELABLE, true);
        intent.putExtra(EXTRA_ICON, icon);
        intent.putExtra(EXTRA_CONTENT, description);
        intent.putExtra(EXTRA_NEGATIVE, negative);
        intent.putExtra(EXTRA_ACTION, action);
        return intent;
    }

    /**
     * Carries only color, title and positive label, so onResume hides the icon container and the
     * negative button because their extras read as -1.
     */
    public static Intent createCancelableIntent(@ColorRes int color, @StringRes int title, @StringRes int positive) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_CANCELABLE, true);
        intent.putExtra(EXTRA_COLOR, color);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_POSITIVE, positive);
        return intent;
    }
}
