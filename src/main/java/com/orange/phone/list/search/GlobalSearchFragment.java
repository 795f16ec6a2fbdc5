package com.orange.phone.list.search;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.database.SearchHistoryDao;
import com.orange.phone.database.SearchHistoryEntry;

/**
 * Handle displaying all information needed to present the user with both regular search functionalities,
 * plus search history support
 */
public class GlobalSearchFragment extends Fragment implements SearchHistoryListener {

  /**
   * Only history rows react; the header and footer have other ids. Saving the entry again moves it
   * to the top of the history.
   */
  private AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
    if (view.getId() == R.id.global_search_history_item) {
      SearchHistoryEntry entry = (SearchHistoryEntry) view.getTag();
      // When selecting an history entry, replace search string in ActionBar
      Activity activity = getActivity();
      if (activity instanceof DialtactsActivity && !activity.isFinishing()) {
        ((DialtactsActivity) activity).getSearchBar().getSearchView().setText(entry.searchText);
      }
      // Do a search
      submitQuery(entry.searchText);
      // move item to the top of the list
      SearchHistoryDao.getInstance().saveSearch(getContext(), entry.searchText);
    }
  };

  /**
   * Clears the stored history, reloads the now-empty adapter and shows the empty view.
   */
  private View.OnClickListener footerClickListener = (v) -> {
    SearchHistoryDao.getInstance().clearSearchHistory(getContext());
    refreshHistory();
    setHistoryVisible(false);
  };

  private ODRegularSearchFragment regularSearchFragment;

  private ListView historyList;

  private View historyHeader;

  private View historyFooter;

  private View emptyView;

  private String query;

  private SearchHistoryAdapter historyAdapter;

  private void refreshHistory() {
    // refresh adapter
    historyAdapter.setItems(SearchHistoryDao.getInstance().loadHistory(getContext()));
    updateActivityState();
  }

  private void updateActivityState() {
    // True only when the query is empty and history entries exist. The search bar uses it to show
    // the history state.
    boolean isSearching = TextUtils.isEmpty(query) && historyAdapter.getCount() > 0;

    Activity activity = getActivity();
    if (activity instanceof DialtactsActivity && !activity.isFinishing()) {
      ((DialtactsActivity) activity).getSearchBar().setHistoryShown(activity, isSearching);
    }
  }

  /**
   * Header and footer are removed before the view is destroyed. The nested search fragment's view
   * is destroyed as well.
   */
  @Override
  public void onDestroy() {
    if (historyList != null) {
      historyList.removeHeaderView(historyHeader);
      historyList.removeFooterView(historyFooter);
    }
    // also destroy the view of the nested regular search fragment
    if (regularSearchFragment != null) {
      regularSearchFragment.onDestroy();
    }
    super.onDestroy();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Turns on the options menu, and the action bar elevation is set to 0.
    setHasOptionsMenu(true);

    Activity activity = getActivity();
    if (activity instanceof DialtactsActivity && !activity.isFinishing()) {
      final ActionBar actionBar = ((DialtactsActivity) activity).getSupportActionBar();
      if (actionBar != null) {
        actionBar.setElevation(0.0f);
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle on) {
    super.onSaveInstanceState(on);

    // Needs the view to exist, because it reads historyList. The key is read back when the view is
    // created.
    on.putBoolean("isHistoryDisplayedKey", historyList.getVisibility() == View.VISIBLE);
  }

  /**
   * The history list and the empty view are never visible together.
   */
  public void setHistoryVisible(boolean visible) {
    if (visible) {
      historyList.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);
    } else {
      historyList.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * regularSearchFragment must already be set, which happens when the view is created. An empty
   * query reloads the history but leaves it hidden behind the empty view. Typing hides both views.
   */
  public void onQueryChanged(String query) {
    // forward query to search fragment
    this.query = query;
    regularSearchFragment.setQuery(query);

    if (TextUtils.isEmpty(query)) {
      // need to load and display the history
      refreshHistory();
      setHistoryVisible(false);
    } else {
      // hide completely this view while the user is entering input
      historyList.setVisibility(View.GONE);
      emptyView.setVisibility(View.GONE);
    }

    updateActivityState();
  }

  /**
   * The empty view, shown before anything is typed, tells what can be searched.
   */
  public void setQueryHint(String hint) {
    if (emptyView != null) {
      ((TextView) emptyView.findViewById(R.id.global_search_hint)).setText(hint);
    }
  }

  /**
   * Hides the keyboard, for instance while the user scrolls the results.
   */
  public void setKeyboardHidden(boolean hidden) {
    View view = getView();
    if (hidden && view != null) {
      InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  /**
   * Only non-empty queries are written to history; the query is kept either way.
   */
  public void submitQuery(String query) {
    this.query = query;
    if (!TextUtils.isEmpty(query)) {
      SearchHistoryDao.getInstance().saveSearch(getContext(), query);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.global_search_fragment, container, false);

    view.setOnApplyWindowInsetsListener(InsetsListener.INSTANCE);

    // image is not added in landscape mode
    view.findViewById(R.id.global_search_picture).
        setVisibility(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
            View.VISIBLE : View.GONE);

    // The adapter is filled straight away so the first display already holds stored history.
    historyList = (ListView) view.findViewById(R.id.global_search_history);
    // display from first time
    historyAdapter = new SearchHistoryAdapter(getContext(), this,
        SearchHistoryDao.getInstance().loadHistory(getContext()));
    historyList.setAdapter(historyAdapter);
    // specific header for search history
    historyHeader = inflater.inflate(R.layout.global_search_history_header, historyList, false);
    historyList.addHeaderView(historyHeader);
    // specific footer for search history
    historyFooter = inflater.inflate(R.layout.global_search_history_footer, historyList, false);
    // The footer is disabled so the list does not treat it as a clickable row; its button still
    // gets clicks.
    historyFooter.setEnabled(false); // to avoid seen as clickable
    historyFooter.findViewById(R.id.global_search_history_footer_button).setOnClickListener(footerClickListener);
    historyList.addFooterView(historyFooter);
    historyList.setOnItemClickListener(itemClickListener);
    historyList.setOnScrollListener(new HistoryScrollListener(this));
    emptyView = view.findViewById(R.id.global_search_history_empty);
    // consume touches so they don't reach the views behind
    emptyView.setOnTouchListener((v, event) -> true);

    // The nested fragment must exist in the layout before the query is replayed below.
    regularSearchFragment = (ODRegularSearchFragment) getChildFragmentManager().findFragmentById(R.id.regular_search_fragment);

    // Re-applies a query that was kept across view recreation.
    if (!TextUtils.isEmpty(query)) {
      onQueryChanged(query);
    }

    updateActivityState();

    // Shows the history again only when the saved state said it was visible.
    if (savedInstanceState != null && !savedInstanceState.isEmpty() &&
        savedInstanceState.getBoolean("isHistoryDisplayedKey")) {
      setHistoryVisible(true);
    }

    return view;
  }

  static WindowInsets applyBottomInset(View view, WindowInsets insets) {
    // Add bottom padding matching the system window inset.
    view.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
    insets.consumeSystemWindowInsets();
    return insets;
  }

  /**
   * The adapter has already dropped the entry, so its count reflects the removal.
   */
  @Override
  public void onHistoryRemove(SearchHistoryEntry entry) {
    SearchHistoryDao.getInstance().deleteSearch(getContext(), entry.id);
    updateActivityState();
    // show the empty view once the last entry is removed
    if (historyAdapter.getCount() == 0) {
      setHistoryVisible(false);
    }
  }
}
