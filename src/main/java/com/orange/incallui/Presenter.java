/*
 * Holds a reference to its view from onUiReady until onUiDestroy, and getUi returns null outside
 * that window.
 */
package com.orange.incallui;

import android.os.Bundle;

/**
 * Base of the presenters of the call screen: it holds its view while the view is ready.
 */
public abstract class Presenter<U extends Ui> {

    private U ui;

    /**
     * The view is ready: from now on the presenter can drive it.
     */
    public void onUiReady(U ui) {
        // Replaces any earlier view without calling onUiUnready for it.
        this.ui = ui;
    }

    /**
     * The view is going away; subclasses can still use getUi() here.
     */
    public void onUiUnready(U ui) {
    }

    final void onUiDestroy(U ui) {
        // Subclasses override onUiUnready, not this final method. The reference is cleared only
        // after it returns.
        onUiUnready(ui);
        this.ui = null;
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public U getUi() {
        return ui;
    }
}
