/*
 * Hides the soft keyboard as soon as the user starts dragging a list, so it does not cover the
 * rows being scrolled. Scroll positions are ignored.
 */
package com.orange.phone.list.search;

import android.widget.AbsListView;

import com.orange.phone.actionbar.ActionBarSearchModeLayout;

class HistoryScrollListener implements AbsListView.OnScrollListener {

  HistoryScrollListener(GlobalSearchFragment globalSearchFragment) {

  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    if (scrollState == 1) { // SCROLL_STATE_TOUCH_SCROLL
      ActionBarSearchModeLayout.hideKeyboard(view);
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {

  }
}
