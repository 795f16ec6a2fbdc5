/*
 * Stand-in for the platform contacts library's ViewPagerTabs (outside code that no registry
 * serves): a strip of icon tabs bound to a ViewPager, with an unread count on each tab.
 */
package com.android.contacts.common.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Builds one tab per adapter page, each an icon with a red count badge, and marks and scrolls to
 * the selected page; unlike the library class, positions are never mirrored for right-to-left
 * layouts and a long press shows no title.
 */
public class ViewPagerTabs extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final LinearLayout tabStrip;
    private ViewPager pager;
    private int[] tabIcons = new int[0];
    private int[] unreadCounts = new int[0];
    private int nextFocusId = View.NO_ID;
    private int selectedPosition;

    public ViewPagerTabs(Context context) {
        this(context, null);
    }

    public ViewPagerTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTabIcons(int[] iconResIds) {
        tabIcons = iconResIds == null ? new int[0] : iconResIds;
    }

    /** Binds the tabs to the pager; the view of nextFocusId takes the focus after the tabs. */
    public void setViewPager(ViewPager viewPager, int nextFocusId) {
        pager = viewPager;
        this.nextFocusId = nextFocusId;
        addTabs();
    }

    private void addTabs() {
        tabStrip.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        int[] counts = new int[count];
        System.arraycopy(unreadCounts, 0, counts, 0, Math.min(count, unreadCounts.length));
        unreadCounts = counts;
        for (int i = 0; i < count; i++) {
            tabStrip.addView(createTab(i, adapter.getPageTitle(i)),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            updateUnreadCount(i);
        }
        selectedPosition = pager.getCurrentItem();
        updateSelection();
    }

    private View createTab(final int position, CharSequence description) {
        Context context = getContext();
        FrameLayout tab = new FrameLayout(context);
        tab.setContentDescription(description);
        tab.setFocusable(true);
        tab.setNextFocusDownId(nextFocusId);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        ImageView icon = new ImageView(context);
        // A page with no icon gets an empty tab here, while the library shows the page title as
        // text.
        if (position < tabIcons.length && tabIcons[position] != 0) {
            icon.setImageResource(tabIcons[position]);
        }
        tab.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView badge = new TextView(context);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(10);
        badge.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.RED);
        badge.setBackground(background);
        tab.addView(badge, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return tab;
    }

    /** Shows count on the tab at position; a count of 0 hides the badge. */
    public void setUnreadCount(int count, int position) {
        if (position < 0 || position >= unreadCounts.length) {
            return;
        }
        unreadCounts[position] = count;
        updateUnreadCount(position);
    }

    private void updateUnreadCount(int position) {
        FrameLayout tab = (FrameLayout) tabStrip.getChildAt(position);
        if (tab == null) {
            return;
        }
        TextView badge = (TextView) tab.getChildAt(1);
        int count = unreadCounts[position];
        badge.setText(count > 0 ? String.valueOf(count) : "");
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void setTabsEnabled(boolean enabled) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setEnabled(enabled);
        }
    }

    private void updateSelection() {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            tab.setSelected(i == selectedPosition);
            tab.setAlpha(i == selectedPosition ? 1f : 0.6f);
        }
        View selected = tabStrip.getChildAt(selectedPosition);
        if (selected != null) {
            smoothScrollTo(selected.getLeft(), 0);
        }
    }

    /**
     * Empty here, while the library moves its selected-tab underline as the page scrolls; here the
     * selection changes only in onPageSelected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectedPosition = position;
        updateSelection();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
