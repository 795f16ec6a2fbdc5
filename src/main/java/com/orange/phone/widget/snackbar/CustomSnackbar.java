/*
 * Snackbar whose whole look comes from a caller-supplied layout. create inflates that layout for
 * the anchor and strips the base bar's padding and background, and the setters fill the
 * snackbar_text and snackbar_action views. Both click setters run the caller's listener and then
 * dismiss. The dismissable flag is only stored here, for SnackbarManager to read.
 */
package com.orange.phone.widget.snackbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.orange.labs.dialler.R;
import com.orange.phone.widget.FlatButton;

/**
 * A custom snackbar built from an inflated layout, with an optional
 * action button.
 */
class CustomSnackbar extends BaseTransientBottomBar<CustomSnackbar> {

    /**
     * Defaults to true; SnackbarManager.isShowing reports a showing snackbar only when this is
     * false.
     */
    private boolean mDismissable = true;

    private CustomSnackbar(ViewGroup parent, View content, SnackbarListenerAdapter listenerAdapter) {
        super(parent, content, listenerAdapter);
    }

    public static CustomSnackbar create(View anchorView, int layout, int duration, SnackbarListener snackbarListener) {
        final Context context = anchorView.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);

        // The anchor must be a ViewGroup or this cast throws; it becomes the parent the bar is
        // added to.
        ViewGroup snackbarRoot = (ViewGroup) anchorView;
        // With attachToRoot false, the content gets layout params from the parent but is not added
        // to it; the base bar places it.
        View snackbarContent = inflater.inflate(layout,
                snackbarRoot, false);

        SnackbarListenerAdapter listener = new SnackbarListenerAdapter(snackbarListener);

        CustomSnackbar snackbar = new CustomSnackbar(snackbarRoot, snackbarContent, listener);
        snackbar.getView().setPadding(0,0,0,0);
        snackbar.getView().setBackgroundColor(anchorView.getContext().getColor(android.R.color.transparent));
        snackbar.setDuration(duration);
        return snackbar;
    }

    boolean isDismissable() {
        return mDismissable;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public CustomSnackbar setMessage(CharSequence message) {
        ((TextView)getView().findViewById(R.id.snackbar_text)).setText(message);
        return this;
    }

    void setAction(CharSequence actionText, View.OnClickListener listener)
    {
        // The layout must contain a snackbar_action FlatButton, and it is made visible only here.
        // The wrapper dismisses after the listener returns, so dismissal callbacks run after the
        // listener's work.
        FlatButton actionView = getView().findViewById(R.id.snackbar_action);
        actionView.setText(actionText);
        actionView.setVisibility(View.VISIBLE);
        actionView.setOnClickListener((view) -> {
            listener.onClick(view);
            dismiss();
        });
    }

    void setOnTapListener(View.OnClickListener listener)
    {
        getView().setOnClickListener((view) -> {
            listener.onClick(view);
            dismiss();
        });
    }

    void setDismissable(boolean dismissable) {
        mDismissable = dismissable;
    }

    /**
     * addCallback adds rather than replaces, so SnackbarManager can attach the holder callback and
     * then the spam callback to one snackbar.
     */
    public CustomSnackbar setCallback(BaseCallback<CustomSnackbar> callback){
        super.addCallback(callback);
        return this;
    }
}
