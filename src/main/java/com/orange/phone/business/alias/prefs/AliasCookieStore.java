/*
 * Persists HTTP cookies in the "AliasCookie" SharedPreferences file under three kinds of keys.
 * "domains" holds the comma-joined URIs of a cookie map, "domain_<origin>" holds the comma-joined
 * cookie names for one origin, and "cookie_<origin><name>" holds one cookie. That cookie is
 * serialized through SerializableHttpCookie and turned into text by AliasErrorReporter. A reader
 * rebuilds the map by calling getDomains, then getDomainCookieNames for each domain, then
 * getCookie for each name. One instance is created lazily per process.
 */
package com.orange.phone.business.alias.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.orange.phone.business.alias.api.SerializableHttpCookie;
import com.orange.phone.business.alias.api.util.AliasErrorReporter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpCookie;
import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Cookies for Alias Service are persistent in SharedPreferences.
 */
public class AliasCookieStore {

    private static AliasCookieStore instance;

    private final SharedPreferences prefs;

    private AliasCookieStore(Context context) {
        prefs = context.getSharedPreferences(
                "AliasCookie",
                0);
    }

    /**
     * The application context is stored so that the long-lived instance does not keep an Activity
     * alive.
     */
    public static AliasCookieStore getInstance(Context context) {
        if (instance == null) {
            instance = new AliasCookieStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A read error or an unknown class gives null, so getCookie returns null for unreadable
     * entries as well as absent ones.
     */
    private static HttpCookie deserializeCookie(String cookieString) {
        byte[] bytes = AliasErrorReporter.decodeBytes(cookieString);

        ByteArrayInputStream byteArrayInputStream =
                new ByteArrayInputStream(bytes);
        HttpCookie cookie = null;
        try {
            cookie = ((SerializableHttpCookie) new ObjectInputStream(byteArrayInputStream).readObject()).getCookie();
        } catch (IOException | ClassNotFoundException e) {
            // Nothing to do
        }

        return cookie;
    }

    public void saveCookies(URI origin, Map<URI, List<HttpCookie>> map) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("domains", TextUtils.join(",", map.keySet()));

        Set<String> cookieNames = new HashSet<>();
        List<HttpCookie> cookies = map.get(origin);
        if (cookies == null) {
            return;
        }

        for (HttpCookie c : cookies) {
            String name = c.getName();
            cookieNames.add(name);

            String ckStr = serializeCookie(new SerializableHttpCookie(c));
            editor.putString("cookie_" + origin + name, ckStr);
        }

        // The names index is written only after every cookie entry has been queued, and all of
        // them reach storage together on apply.
        editor.putString("domain_" + origin, TextUtils.join(",", cookieNames));
        editor.apply();
    }

    /**
     * clear removes every key in this file, both the cookies and their index lists.
     */
    public synchronized void clearCookies() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    public String[] getDomains() {
        String domains = prefs.getString("domains", null);
        if (domains != null) {
            // TextUtils.split returns an empty array for an empty stored string, and null is
            // returned only when the key is absent.
            return TextUtils.split(domains, ",");
        } else {
            return null;
        }
    }

    public String[] getDomainCookieNames(String domain) {
        String names = prefs.getString("domain_" + domain, null);
        if (names != null) {
            return TextUtils.split(names, ",");
        } else {
            return null;
        }
    }

    public HttpCookie getCookie(String domain, String name) {
        String cookieS = prefs.getString("cookie_" + domain + name, null);
        HttpCookie cookie = null;
        if (cookieS != null) {
            cookie = deserializeCookie(cookieS);
        }

        return cookie;
    }

    /**
     * When origin has no cookies left in map, its name index is dropped and "domains" is rewritten
     * from the remaining keys, or removed if none remain. Otherwise the origin's name index is
     * rebuilt from the current list. In both cases, the domain argument is appended as the name
     * part of a cookie key, so it selects the single stored cookie entry that is deleted.
     */
    public void updateCookies(URI origin, String domain, Map<URI, List<HttpCookie>> map) {
        SharedPreferences.Editor editor = prefs.edit();

        List<HttpCookie> cookies = map.get(origin);
        if (cookies == null) {
            editor.remove("domain_" + origin);
            Set<URI> uris = map.keySet();
            if (uris.isEmpty()) {
                editor.remove("domains");
            } else {
                editor.putString("domains", TextUtils.join(",", uris));
            }
        } else {
            Set<String> names = new HashSet<>();
            for (HttpCookie ck : cookies) {
                names.add(ck.getName());
            }
            editor.putString("domain_" + origin, TextUtils.join(",", names));
        }

        editor.remove("cookie_" + origin + domain);
        editor.apply();
    }

    /**
     * A null cookie or a stream failure yields null instead of throwing.
     */
    private static String serializeCookie(SerializableHttpCookie cookie) {
        if (cookie == null) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream)) {

            objectOutputStream.writeObject(cookie);

            byte[] bytes = byteArrayOutputStream.toByteArray();
            return AliasErrorReporter.encodeBytes(bytes);
        } catch (IOException e) {
            return null;
        }
    }
}
