/*
 * Keeps cookies per origin URI in a map that AliasCookieStore fills once when the singleton is
 * built. After that, reads come from memory, while additions and clears are written back. Every
 * access goes through synchronized methods, so the map is only touched under the instance lock.
 */
package com.orange.phone.business.alias.api;

import android.content.Context;

import com.orange.phone.business.alias.prefs.AliasCookieStore;

import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Session cookies of the alias web service. They are held in memory by origin and written through
 * to AliasCookieStore, so a session outlives the process.
 */
public class CookieStore {

    /**
     * Cookies added without an origin are kept under this one.
     */
    private static final URI NO_ORIGIN = URI.create("alias");

    private static CookieStore instance;

    private final AliasCookieStore persistence;
    private final Map<URI, List<HttpCookie>> cookies = new HashMap<>();

    private CookieStore(Context context) {
        persistence = AliasCookieStore.getInstance(context);
        // Each persisted domain string becomes a map key through URI.create; missing name lists
        // and missing cookies are skipped.
        String[] domains = persistence.getDomains();
        if (domains == null) {
            return;
        }
        for (String domain : domains) {
            String[] names = persistence.getDomainCookieNames(domain);
            if (names == null) {
                continue;
            }
            List<HttpCookie> domainCookies = new ArrayList<>();
            for (String name : names) {
                HttpCookie cookie = persistence.getCookie(domain, name);
                if (cookie != null) {
                    domainCookies.add(cookie);
                }
            }
            cookies.put(URI.create(domain), domainCookies);
        }
    }

    public static synchronized CookieStore getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the process-wide singleton holds no activity.
            instance = new CookieStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A cookie replaces the one of the same name stored for the same origin.
     */
    public synchronized void add(URI uri, HttpCookie cookie) {
        URI origin = uri == null ? NO_ORIGIN : uri;
        List<HttpCookie> originCookies = cookies.get(origin);
        if (originCookies == null) {
            originCookies = new ArrayList<>();
            cookies.put(origin, originCookies);
        }
        // HttpCookie.equals compares name, domain and path, so the removed cookie is one that
        // matches all three, not the name alone. The whole map is then handed to persistence
        // together with the origin that changed.
        originCookies.remove(cookie);
        originCookies.add(cookie);
        persistence.saveCookies(origin, cookies);
    }

    /**
     * Every stored cookie that has not expired; expired ones are dropped on the way.
     */
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> result = new ArrayList<>();
        for (List<HttpCookie> originCookies : cookies.values()) {
            Iterator<HttpCookie> it = originCookies.iterator();
            while (it.hasNext()) {
                HttpCookie cookie = it.next();
                // Expired cookies are dropped from memory only; the persisted copy is not
                // rewritten here.
                if (cookie.hasExpired()) {
                    it.remove();
                } else {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    public synchronized void removeAll() {
        cookies.clear();
        persistence.clearCookies();
    }
}
