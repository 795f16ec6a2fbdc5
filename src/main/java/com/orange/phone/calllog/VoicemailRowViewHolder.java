/*
 * Binds one voicemail row and moves it between a collapsed look, showing the primary action
 * container, and an expanded look with dividers, full transcription, playback views and action
 * buttons. expandActions and collapseActions fade one part out and let the animation listeners
 * finish the swap, while bindVoicemail sets the remaining views and the expanded flag at once.
 * Expanding also opens a media session whose callback feeds key presses into handleMediaKey.
 * Playback goes through the VoicemailPlaybackPresenter returned by getInstance for this activity
 * and row, and its reset callback swaps the transcription for an error message.
 */
package com.orange.phone.calllog;

import android.app.Activity;
import android.content.Context;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.util.ColorUtil;
import com.orange.phone.util.SimOperatorUtils;
import com.orange.phone.voicemail.PlaybackCallback;
import com.orange.phone.voicemail.VoicemailPlaybackLayout;
import com.orange.phone.voicemail.VoicemailPlaybackPresenter;
import com.orange.phone.widget.LinkifiedTextView;

public class VoicemailRowViewHolder extends VoicemailRowBase implements PlaybackCallback {
    static final String TAG = "H0";

    private Activity activity;

    /*
    Layout elements
     */
    private View topDivider;
    private View bottomDivider;
    /* Layout containing the primary action only or other action buttons */
    FrameLayout primaryActionContainer;
    /* Layout containing the call information (number, transcription if expanded) */
    private LinearLayout extraInfoContainer;
    /* Layout containing the actions buttons which appear under the transcription */
    LinearLayout expandedActionButtons;
    /* Menu button used to display the more menu */
    LinearLayout moreMenuButton;
    /* Callback button to a contact */
    LinearLayout callbackButton;
    /* Textview with transcribed text */
    private TextView transcriptionView;
    /* Textview used to display errors */
    private LinkifiedTextView errorView;
    /* Layout containing the playback views (progress bar, buttons, ...) */
    private RelativeLayout playbackViews;


    /**
     * Built once per row in the constructor with its menu inflated; bindVoicemail toggles its sms
     * and show items.
     */
    PopupMenu optionsMenu;

    /**
     * Shared with the animation listeners, which start it on whichever part becomes visible at the
     * end of a swap.
     */
    Animation fadeInAnimation;
    /**
     * One instance serves both directions: expandActions and collapseActions each replace its
     * listener before starting it, so only the latest listener runs when it ends.
     */
    private Animation fadeOutAnimation;

    /**
     * Written only by bindVoicemail, so it turns false as soon as a collapse starts, before the
     * fade-out finishes.
     */
    private boolean expanded;

    private MediaSession mediaSession;

    VoicemailRowViewHolder(Activity activity, View view) {
        super(activity, view);
        this.activity = activity;

        topDivider = view.findViewById(R.id.call_log_row_top_divider);
        bottomDivider = view.findViewById(R.id.call_log_row_bottom_divider);

        primaryActionContainer = (FrameLayout) view.findViewById(R.id.primary_action_container);
        extraInfoContainer = (LinearLayout) view.findViewById(R.id.voicemail_extra_info_container);
        expandedActionButtons = (LinearLayout) view.findViewById(R.id.voicemail_expanded_action_buttons);
        moreMenuButton = (LinearLayout) view.findViewById(R.id.voicemail_more_menu_picture);
        callbackButton = (LinearLayout) view.findViewById(R.id.voicemail_callback_picture);

        transcriptionView = (TextView) view.findViewById(R.id.voicemail_transcription);
        errorView = (LinkifiedTextView) view.findViewById(R.id.voicemail_error);

        playbackViews = (RelativeLayout) view.findViewById(R.id.playback_views);

        // The popup menu takes its style from a themed context wrapping the activity and anchors
        // to the more menu button.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, R.style.CallSheetPopupMenu);
        optionsMenu = new PopupMenu(wrapper, moreMenuButton);

        optionsMenu.inflate(R.menu.voicemail_options);

        // Both fades are loaded once per row and reused for every expand and collapse.
        fadeInAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.fade_out);
    }

    private void startMediaSession() {
        // A new session is created on every expand. The previous one, if any, is released first.
        if (mediaSession != null) {
            mediaSession.release();
        }
        mediaSession = new MediaSession(activity, "VoicemailMediaSession");

        // The callback holds this row, so key presses on this session reach its handleMediaKey.
        mediaSession.setCallback(new MediaButtonCallback(this));
        mediaSession.setPlaybackState(new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE)
                .build());
        mediaSession.setActive(true);
    }

    /**
     * Pauses playback and stops the presenter from observing; releasePlayer adds a full reset on
     * top of this.
     */
    private void resetPlayer() {
        VoicemailPlaybackPresenter presenter = VoicemailPlaybackPresenter.getInstance(activity, this);
        presenter.pause();
        presenter.stopObserving();
    }

    @Override
    public void updateCallbackButton() {
        // Turns the inherited call button into a play button, with a matching image and
        // accessibility description, and makes its layout visible.
        callButton.setImageResource(R.drawable.ic_voicemail_smallplay);
        primaryLayoutActionButton.setVisibility(View.VISIBLE);
        callButton.setContentDescription(callButton.getResources().getString(R.string.voicemailPlay_contentDescription));
    }

    boolean isExpanded() {
        return expanded;
    }

    void collapseActions() {
        // The listener finishes the collapse when the fade-out of the expanded buttons ends.
        fadeOutAnimation.setAnimationListener(new CollapseActionsAnimationListener(this));

        // Blocked during the fade so the disappearing buttons cannot be tapped; the expand
        // listener later re-enables the more menu and, for callable entries, the callback button.
        moreMenuButton.setClickable(false);
        callbackButton.setClickable(false);

        // Kept hidden until the collapse listener shows it and fades it in.
        primaryActionContainer.setVisibility(View.GONE);
        expandedActionButtons.clearAnimation();
        expandedActionButtons.startAnimation(fadeOutAnimation);
        topDivider.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.GONE);

        // Applies the collapsed views now and clears the expanded flag without waiting for the
        // animation.
        bindVoicemail(false, false);
    }

    void releasePlayer() {
        VoicemailPlaybackPresenter presenter = VoicemailPlaybackPresenter.getInstance(activity, this);
        resetPlayer();
        presenter.reset();
    }

    /**
     * Sets the final visibility of both containers at once, without the fades that expandActions
     * and collapseActions use.
     */
    void setExpandedState(boolean isExpanded) {
        if (isExpanded) {
            expandedActionButtons.setVisibility(View.VISIBLE);
            primaryActionContainer.setVisibility(View.GONE);
        } else {
            expandedActionButtons.setVisibility(View.GONE);
            primaryActionContainer.setVisibility(View.VISIBLE);
        }
    }

    void expandActions(boolean shouldAutoPlay) {
        fadeOutAnimation.setAnimationListener(new ExpandActionsAnimationListener(this));

        // Hidden now so it stays out of view while the primary container fades; the expand
        // listener shows it afterward.
        expandedActionButtons.setVisibility(View.GONE);
        primaryActionContainer.startAnimation(fadeOutAnimation);
        // Stays unclickable until a later collapse listener restores it.
        primaryActionContainer.setClickable(false);

        topDivider.setVisibility(View.VISIBLE);
        bottomDivider.setVisibility(View.VISIBLE);

        startMediaSession();

        bindVoicemail(true, shouldAutoPlay);
    }

    void bindVoicemail(boolean isExpanded, boolean shouldAutoPlay) {
        // Any error shown by an earlier playback reset is hidden on every bind.
        errorView.setVisibility(View.GONE);
        if (isExpanded) {
            VoicemailPlaybackPresenter presenter = VoicemailPlaybackPresenter.getInstance(activity, this);

            topDivider.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);

            extraInfoContainer.setVisibility(View.VISIBLE);
            transcriptionView.setSingleLine(false);
            transcriptionView.setEllipsize(null);

            playbackViews.setVisibility(View.VISIBLE);

            // Non-callable entries hide the callback button and the show menu item; the sms item
            // also needs the sphere manager to be enabled.
            boolean callbackNeeded = getEntry().isCallable();
            optionsMenu.getMenu().findItem(R.id.voicemail_options_sms).setVisible(SphereManager.getInstance().isEnabled() && callbackNeeded);
            optionsMenu.getMenu().findItem(R.id.voicemail_options_show).setVisible(callbackNeeded);
            if (!callbackNeeded) {
                callbackButton.setVisibility(View.GONE);
            } else {
                callbackButton.setVisibility(View.VISIBLE);
            }

            // Wraps the playback views in a new layout on each expanded bind and hands the
            // presenter the entry's voicemail URI along with shouldAutoPlay.
            presenter.setVoicemail(new VoicemailPlaybackLayout(playbackViews), Uri.parse(getEntry().voicemailUri), shouldAutoPlay);

        } else {
            topDivider.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);

            extraInfoContainer.setVisibility(View.GONE);
            // Collapsed rows show at most one line of transcription, cut with an ellipsis at the
            // end.
            transcriptionView.setSingleLine(true);
            transcriptionView.setEllipsize(TextUtils.TruncateAt.END);
            if (!TextUtils.isEmpty(getEntry().transcription)) {
                transcriptionView.setVisibility(View.VISIBLE);
            }

            playbackViews.setVisibility(View.GONE);
        }

        // Runs for both states and decides the final visibility: a null or empty transcription
        // hides the view, any other text shows it.
        transcriptionView.setVisibility(TextUtils.isEmpty(getEntry().transcription) ? View.GONE : View.VISIBLE);

        this.expanded = isExpanded;
    }

    /**
     * Returns true when the key was handled, false so MediaButtonCallback falls back to the
     * default media session behaviour.
     */
    boolean handleMediaKey(int keyCode) {
        VoicemailPlaybackPresenter presenter = VoicemailPlaybackPresenter.getInstance(activity, this);

        switch (keyCode) {

            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // Toggle keys follow isPlayRequested: a press while play is requested pauses,
                // otherwise it plays.
                if (presenter.isPlayRequested()) {
                    presenter.pause();
                } else {
                    presenter.play();
                }
                return true;

            case KeyEvent.KEYCODE_MEDIA_PLAY:
                presenter.play();
                return true;

            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                presenter.pause();
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onPlaybackStateReset() {
        // Shows a load error in place of the transcription when the presenter reports a reset.
        if (errorView != null) {
            Context c = errorView.getContext();
            errorView.setVisibility(View.VISIBLE);
            // Multi-service operators get an HTML message built from three string resources, with
            // colored links made clickable by LinkMovementMethod; others get a two-line text with
            // an underlined link.
            if (SimOperatorUtils.isMultiServiceOperator(c)) {
                errorView.setText(Html.fromHtml(c.getString(
                        R.string.voicemails_can_not_load_error_install_vvm,
                        c.getString(R.string.voicemails_can_not_load_error),
                        c.getString(R.string.voicemail_installs_vvm),
                        c.getString(R.string.voicemail_error_faq_fr_install_vvm))));

                errorView.setLinkTextColor(ColorUtil.createSolidColorList(c, R.color.cfont_06));
                errorView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                errorView.setTwoLinesTextWithLinkAndUnderlines(
                        c.getString(R.string.voicemails_can_not_load_error),
                        c.getString(R.string.voicemails_can_not_load_error_read_FAQ),
                        c.getString(R.string.voicemail_error_faq),
                        R.color.cfont_06);

            }

            Analytics.getInstance().trackEvent(c, CoreTag.Event.VVM_RED_ERROR_MESSAGE_DISPLAYED);
            transcriptionView.setVisibility(View.GONE);
            errorView.requestFocus();
        }
    }

}
