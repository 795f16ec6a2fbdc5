/*
 * createElementView() inflates one trust badge row and fills it from a TrustBadgeElement. It wires
 * the header tap to a TrustBadgeClickListener, given this helper and the row's views, and wires
 * the switch to TrustBadgeManager.onToggle(). A description's open or closed state comes from
 * TrustBadgeManager.isExpanded(), so a rebuilt row shows it as the user left it. expand() and
 * collapse() animate a description's height over 300 ms, each feeding values to a
 * HeightAnimatorListener and resetting the height to WRAP_CONTENT at the end.
 */
package com.orange.essentials.otb.ui.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.orange.essentials.otb.Drawables;
import com.orange.essentials.otb.manager.TrustBadgeManager;
import com.orange.essentials.otb.model.TrustBadgeElement;
import com.orange.essentials.otb.model.type.UserPermissionStatus;
import com.orange.labs.dialler.R;

/**
 * Builds the rows of the trust badge and opens or closes their descriptions.
 */
public class ViewHelper {

    private static final int ANIMATION_DURATION = 300;

    /**
     * A row with the element's title and status; a tap on the title opens or closes the
     * description, and a toggleable element gets a switch.
     */
    public View createElementView(final AppCompatActivity activity, ViewGroup parent,
                                  final TrustBadgeElement element) {
        // Inflated with attachToRoot false: parent supplies the layout params, and the caller adds
        // the row.
        View row = LayoutInflater.from(activity).inflate(R.layout.otb_element_item, parent, false);
        TextView title = row.findViewById(R.id.otb_element_title);
        TextView status = row.findViewById(R.id.otb_element_status);
        TextView description = row.findViewById(R.id.otb_element_description);
        ImageView icon = row.findViewById(R.id.otb_element_expand);
        SwitchCompat toggle = row.findViewById(R.id.otb_element_switch);

        // The granted status drives both the status text and the switch position.
        boolean granted = element.getUserPermissionStatus() == UserPermissionStatus.GRANTED;
        title.setText(element.g());
        status.setText(activity.getString(granted ? R.string.otb_status_granted : R.string.otb_status_not_granted));
        description.setText(element.getDescription());
        // The text and icon start in the state the manager holds for this title, with no
        // animation.
        boolean expanded = TrustBadgeManager.INSTANCE.isExpanded(element);
        description.setVisibility(expanded ? View.VISIBLE : View.GONE);
        icon.setImageResource(expanded ? Drawables.collapse_icon : Drawables.expand_icon);
        // The tag records which icon is shown: "less" when open and "more" when closed.
        icon.setTag(expanded ? "less" : "more");
        row.findViewById(R.id.otb_element_header).setOnClickListener(
                new TrustBadgeClickListener(this, element, icon, activity, description, row, title));

        // Non-toggleable elements keep the switch hidden, though its checked state is still set.
        toggle.setVisibility(element.j() ? View.VISIBLE : View.GONE);
        // Checked before the listener is attached, so filling the row does not call onToggle() and
        // write a preference.
        toggle.setChecked(granted);
        toggle.setOnCheckedChangeListener((button, isChecked) ->
                TrustBadgeManager.INSTANCE.onToggle(element, isChecked, activity));
        return row;
    }

    /**
     * Opens the text to the height it takes at the width of the given view.
     */
    void expand(TextView textView, View widthView) {
        // Width available for text. For example, a view 720 px wide with 16 px padding on each
        // side gives 688. Before layout the width is 0, and Math.max keeps the measure spec from
        // going negative.
        int width = widthView.getWidth() - widthView.getPaddingLeft() - widthView.getPaddingRight();
        // An AT_MOST width with an unspecified height makes the text wrap at that width and report
        // the full height it needs.
        textView.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int targetHeight = textView.getMeasuredHeight();
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        // Height 0 and VISIBLE together let the text appear closed and grow from nothing, instead
        // of flashing at full size first.
        params.height = 0;
        textView.setLayoutParams(params);
        textView.setVisibility(View.VISIBLE);
        // Runs from 0 to the measured height over ANIMATION_DURATION, handing each value to
        // HeightAnimatorListener.
        ValueAnimator animator = ValueAnimator.ofInt(0, targetHeight);
        animator.addUpdateListener(new HeightAnimatorListener(this, textView));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Back to its own height, so the text still fits after a rotation.
                ViewGroup.LayoutParams endParams = textView.getLayoutParams();
                endParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                textView.setLayoutParams(endParams);
            }
        });
        animator.setDuration(ANIMATION_DURATION);
        animator.start();
    }

    void collapse(TextView textView) {
        // Starts from the currently laid-out height, so a description that is still opening closes
        // from where it is.
        ValueAnimator animator = ValueAnimator.ofInt(textView.getHeight(), 0);
        animator.addUpdateListener(new HeightAnimatorListener(this, textView));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden only at the end, so the shrinking stays visible; the height then goes
                // back to WRAP_CONTENT so a later display is not stuck at zero height.
                textView.setVisibility(View.GONE);
                ViewGroup.LayoutParams endParams = textView.getLayoutParams();
                endParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                textView.setLayoutParams(endParams);
            }
        });
        animator.setDuration(ANIMATION_DURATION);
        animator.start();
    }
}
