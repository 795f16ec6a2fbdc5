/*
 * Renders one slideshow page from the arguments SlideAdapter puts in its Bundle: an image, a
 * title, an HTML summary with the app's alternative name filled in, and a close button that
 * finishes the hosting activity. When a settings-menu key is present, the summary's links are
 * colored and made clickable. A tap on the summary then opens DialtactsActivity with that key set
 * as a true boolean extra and closes the slideshow.
 */
package com.orange.phone.news.didyouknow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.util.ColorUtil;

public class SlideFragment extends Fragment {

    /**
     * These Bundle keys are shared with SlideAdapter; the three int keys hold resource ids.
     */
    static final String ARG_IMAGE = "SLIDE_SHOW_IMAGE_ARG";
    static final String ARG_TEXT_TITLE = "SLIDE_SHOW_TEXT_TITLE_ARG";
    static final String ARG_TEXT_SUMMARY = "SLIDE_SHOW_TEXT_SUMMARY_ARG";
    static final String ARG_SETTINGS_MENU = "SLIDE_SHOW_SETTINGS_MENU_ARG";

    private void closeActivity() {
        // getActivity returns null once the fragment is detached, so a late click does nothing.
        Activity activity = getActivity();
        if(activity != null) {
            activity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.did_you_know_slideshow_page, container, false);
        Bundle args = getArguments();
        // With no arguments the inflated layout is returned as is, with no content and no close
        // listener.
        if (args != null) {

            View closeImage = rootView.findViewById(R.id.slideshow_close_image);
            closeImage.setOnClickListener(v -> closeActivity());

            // The value is unboxed from Object, so the key must be present; SlideAdapter always
            // sets it.
            int imageRes = (int)args.get(ARG_IMAGE);
            ImageView slideImage = (ImageView) rootView.findViewById(R.id.slideshow_image);
            slideImage.setImageResource(imageRes);

            TextView title = (TextView) rootView.findViewById(R.id.slideshow_title);
            int titleRes = (int)args.get(ARG_TEXT_TITLE);
            title.setText(titleRes);

            int summaryRes = (int)args.get(ARG_TEXT_SUMMARY);
            TextView summary = (TextView) rootView.findViewById(R.id.slideshow_summary);
            // The summary string is a format whose argument is the app name, and the result is
            // parsed as HTML so it can carry links.
            String summaryText = getString(summaryRes, getString(R.string.app_alternative_name));
            summary.setText(Html.fromHtml(summaryText));
            final String menu = args.getString(ARG_SETTINGS_MENU);
            if(menu != null) {
                Context context = getContext();
                if(context!= null) {
                    summary.setLinkTextColor(ColorUtil.createSolidColorList(
                            context, R.color.cfont_08));
                }
                // LinkMovementMethod makes the HTML links respond to touches; the click listener
                // below handles taps on the summary itself.
                summary.setMovementMethod(LinkMovementMethod.getInstance());
                summary.setOnClickListener(v -> openSettingsMenu(menu));
            }

            View pictureBottomSpace = rootView.findViewById(R.id.did_you_know_picture_bottom_space);

            // The spacer below the picture is shown only in portrait and is removed from the
            // layout otherwise.
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                pictureBottomSpace.setVisibility(View.VISIBLE);
            } else {
                pictureBottomSpace.setVisibility(View.GONE);
            }

        }
        return rootView;
    }

    private void openSettingsMenu(String menu) {
        Intent intent = new Intent(getContext(), DialtactsActivity.class);
        // The menu key itself becomes the extra name with the value true, for example
        // floating_call_btn for the floating call button slide.
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra(menu, true);
        startActivity(intent);
        // Finishing after starting the intent means that going back from the settings screen skips
        // the slideshow.
        closeActivity();
    }
}
