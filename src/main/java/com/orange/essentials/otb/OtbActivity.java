/*
 * Screen that shows the trust badge. On every resume it clears its container and rebuilds it.
 * Elements from TrustBadgeManager's m() come first, grouped by ElementType, each group under its
 * own header. The manager's terms follow under one header. A custom term with a URL opens that
 * document when tapped. Before opening, a background thread checks whether the URL answers, and
 * the fallback URL is used if not.
 */
package com.orange.essentials.otb;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.orange.essentials.otb.manager.TrustBadgeManager;
import com.orange.essentials.otb.model.Term;
import com.orange.essentials.otb.model.TrustBadgeElement;
import com.orange.essentials.otb.model.type.ElementType;
import com.orange.essentials.otb.model.type.TermType;
import com.orange.essentials.otb.ui.utils.ViewHelper;
import com.orange.labs.dialler.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The trust badge screen: the elements the host app gave to {@link TrustBadgeManager}, listed by
 * section, then its terms. Subclasses fill the manager in onCreate; the list is built when the
 * screen shows and again on {@link #q()}.
 */
public class OtbActivity extends AppCompatActivity {

    /**
     * One title per ElementType, indexed by ordinal; this must keep the enum's order and hold at
     * least as many entries as there are types.
     */
    private static final int[] SECTION_TITLES = {
            R.string.otb_header_main_data, R.string.otb_header_usage, R.string.otb_header_other_data};

    /**
     * Set in onCreate, so q must not run before onCreate has finished.
     */
    private LinearLayout content;
    private final ViewHelper viewHelper = new ViewHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otb_activity);
        content = findViewById(R.id.otb_content);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here shows changes made in the manager while another screen was on top.
        q();
    }

    /**
     * Builds the list again from the manager, so changed statuses and descriptions show.
     */
    public void q() {
        // Clearing first keeps repeated calls from stacking duplicate rows.
        content.removeAllViews();
        List elements = TrustBadgeManager.INSTANCE.m();
        // The outer loop over types sets the section order. A type with no element gets no header.
        // For example, with elements only of the first and third types, two headers are shown.
        for (ElementType type : ElementType.values()) {
            boolean headerAdded = false;
            for (Object o : elements) {
                TrustBadgeElement element = (TrustBadgeElement) o;
                if (element.getElementType() != type) {
                    continue;
                }
                if (!headerAdded) {
                    addHeader(SECTION_TITLES[type.ordinal()]);
                    headerAdded = true;
                }
                content.addView(viewHelper.createElementView(this, content, element));
            }
        }
        List terms = TrustBadgeManager.INSTANCE.getTerms();
        // The terms header appears only when at least one term exists.
        if (!terms.isEmpty()) {
            addHeader(R.string.otb_header_terms);
        }
        for (Object o : terms) {
            final Term term = (Term) o;
            View view = LayoutInflater.from(this).inflate(R.layout.otb_term_item, content, false);
            ((TextView) view.findViewById(R.id.otb_term_title)).setText(term.getTitleRes());
            ((TextView) view.findViewById(R.id.otb_term_content)).setText(term.getContentRes());
            // Other terms stay plain text, with no click handling.
            if (term.getTermType() == TermType.CUSTOM && term.getUrl() != null) {
                view.setOnClickListener(v -> openDocument(term));
            }
            content.addView(view);
        }
    }

    private void addHeader(int titleRes) {
        TextView header = (TextView) LayoutInflater.from(this).inflate(R.layout.otb_header_item, content, false);
        header.setText(titleRes);
        content.addView(header);
    }

    /**
     * Opens the term's document, or its fallback when the document cannot be reached.
     */
    private void openDocument(final Term term) {
        // The reachability check does network I/O, which Android forbids on the main thread, so it
        // runs on a new thread.
        new Thread(() -> {
            // The primary URL is kept when it answers 200 or when there is no fallback. For
            // example, a primary that answers 404 with a fallback set opens the fallback.
            final String url = isReachable(term.getUrl()) || term.getFallbackUrl() == null
                    ? term.getUrl() : term.getFallbackUrl();
            // startActivity is called back on the UI thread.
            runOnUiThread(() -> {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // No viewer on this device: the term's text stays the only information.
                }
            });
        }).start();
    }

    private static boolean isReachable(String address) {
        HttpURLConnection connection = null;
        try {
            // A malformed address raises MalformedURLException, an IOException, so it counts as
            // unreachable.
            connection = (HttpURLConnection) new URL(address).openConnection();
            // HEAD asks only for the status, so no document body is downloaded.
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Only exactly 200 counts; other success codes such as 204 do not.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                // Closes the connection whether the check succeeded or failed.
                connection.disconnect();
            }
        }
    }
}
