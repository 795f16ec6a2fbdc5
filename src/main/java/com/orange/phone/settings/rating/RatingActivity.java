/*
 * Shows the rating prompt with three choices: yes opens the store listing, no opens a support
 * contact intent, and a do-not-show-again link. Each choice logs an analytics event and then
 * closes the activity together with its task. Opening the screen marks the dialog as seen in
 * RatingPreferences, which keeps shouldRate false until onAppUpdated clears the flag.
 */
package com.orange.phone.settings.rating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.ODActivity;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.util.AppHelper;
import com.orange.phone.util.ColorUtil;
import com.orange.phone.util.IntentUtil$SUPPORT_REASON;
import com.orange.phone.util.StringUtils;

public class RatingActivity extends ODActivity {

    TextView yesDescription;
    TextView noDescription;
    int counter = 0;

    private View.OnClickListener yesClickListener = v -> {
        Context context = getApplicationContext();
		Analytics.getInstance().trackEvent(context, CoreTag.Event.RATING_YES);
		AppHelper.openStoreListing(context);
		// Removes the task as well as finishing, since start launches this screen in a new task.
		finishAndRemoveTask();
    };

    private View.OnClickListener noClickListener = v -> {
        Context context = getApplicationContext();
		Analytics.getInstance().trackEvent(context, CoreTag.Event.RATING_NO);
		ActivityHelper.startActivitySafe(context,
				StringUtils.buildSupportIntent(context, R.string.helpAndFeedback_contact_us_title, IntentUtil$SUPPORT_REASON.RATING_NOT_HAPPY));
		finishAndRemoveTask();
    };

    private View.OnClickListener doNotShowClickListener = v -> {
		Analytics.getInstance().trackEvent(RatingActivity.this, CoreTag.Event.RATING_DO_NOT_SHOW_AGAIN);
		finishAndRemoveTask();
    };

	@Override
	protected Tag.Activity getTrackingTag() {
		return CoreTag.Activity.RATING;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishAndRemoveTask();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.od_rating_activity);

		findViewById(R.id.rating_yes_layout).setOnClickListener(yesClickListener);
		findViewById(R.id.rating_no_layout).setOnClickListener(noClickListener);

		((TextView) findViewById(R.id.rating_title)).setText(
				getString(R.string.rating_summary, getString(R.string.app_alternative_name)));

		TextView doNotShow = (TextView) findViewById(R.id.rating_do_not_show_again_btn);
		doNotShow.setTextColor(ColorUtil.createTextColorList(this, R.color.cfont_05));
		doNotShow.setOnClickListener(doNotShowClickListener);

		yesDescription = (TextView) findViewById(R.id.rating_yes_description);
		noDescription = (TextView) findViewById(R.id.rating_no_description);

		yesDescription.addOnLayoutChangeListener(new DescriptionLayoutChangeListener(this));
		noDescription.addOnLayoutChangeListener(new DescriptionLayoutChangeListener(this));

		// The dialog counts as seen as soon as it is created, whatever the user then picks or even
		// if they pick nothing.
		RatingPreferences.getInstance(this).setHasSeenDialog(true);
    }

	public static void start(Context context) {
		Intent intent = new Intent(context, RatingActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
