/*
 * Keeps one attached Marker view. detachView calls the onDetach hook before clearing the view, and
 * the remaining methods are empty hooks for subclasses.
 */
package com.orange.incallui;

import android.os.Bundle;

/**
 * Base class for presenters attached to a view.
 */
public abstract class PresenterBase {
  private Marker view;
  public void onDetach(Marker view){

  }

  final void detachView(Marker marker) {
    onDetach(marker);
    view = null;
  }

  public void attachView(Marker marker){
    this.view = marker;
  }

  public void saveState(Bundle outState) {

  }

  public void restoreState(Bundle savedState){

  }

  protected Marker getView() {
    return view;
  }
}
