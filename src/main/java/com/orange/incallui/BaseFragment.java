/*
 * Abstract fragment that binds a Presenter to a Ui across the fragment lifecycle. onCreate builds
 * the presenter and restores its state, and onActivityCreated hands it getUi(). onDestroyView
 * takes the Ui back, and onSaveInstanceState saves the presenter's state along with whether the
 * fragment was hidden.
 */
package com.orange.incallui;

import android.app.Fragment;
import android.os.Bundle;

/**
 * A fragment of the call screen with its {@link Presenter}: the presenter is created with the
 * fragment, told when the view is ready and when it goes away.
 */
public abstract class BaseFragment extends Fragment {

    private static final String KEY_FRAGMENT_HIDDEN = "key_fragment_hidden";

    private Presenter presenter;

    public abstract Presenter createPresenter();

    public abstract Ui getUi();

    /**
     * Null until onCreate() has run.
     */
    public Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // On recreation the presenter is created first so it can restore its state. A fragment
        // saved while hidden is hidden again through a transaction, which commit() schedules
        // rather than runs at once.
        if (savedInstanceState != null) {
            presenter.onRestoreInstanceState(savedInstanceState);
            if (savedInstanceState.getBoolean(KEY_FRAGMENT_HIDDEN)) {
                getFragmentManager().beginTransaction().hide(this).commit();
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The raw Presenter receives getUi() unchecked, hence the suppression; subclasses must
        // return the Ui their presenter expects.
        presenter.onUiReady(getUi());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onDestroyView() {
        super.onDestroyView();
        presenter.onUiDestroy(getUi());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.onSaveInstanceState(outState);
        outState.putBoolean(KEY_FRAGMENT_HIDDEN, isHidden());
    }
}
