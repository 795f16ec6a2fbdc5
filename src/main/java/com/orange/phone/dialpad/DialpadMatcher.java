/*
 * Holds a query made only of digits and compares it either with a name, turned into keypad keys
 * and matched word by word, or with a number, matched on its digits alone. matches records its
 * spans in one shared list that getMatches returns, so each call to matches replaces the spans of
 * the call before it. getMatch returns a new span each time instead.
 */
package com.orange.phone.dialpad;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Map;

/**
 * Matches the digits typed on the dialpad against names, through the letters of each key ("5646"
 * finds "John", "56" finds "John Smith" by its initials), and against phone numbers, whatever
 * separators they are written with.
 */
public class DialpadMatcher {

    /**
     * Maps each character to its key digit, as built by DialpadUtils.createCharMap in
     * DialpadContactLoader; characters missing from the map count as word separators.
     */
    private final Map<Character, Character> charMap;
    private String query;
    private final ArrayList<DialpadMatch> matches = new ArrayList<>();

    public DialpadMatcher(String query, Map<Character, Character> charMap) {
        this.charMap = charMap;
        setNormalizedQuery(query);
    }

    /**
     * @param query the typed digits, separators already removed
     */
    public void setNormalizedQuery(String query) {
        // Every non-digit is dropped, so "5-64 6" becomes "5646". A null query becomes empty, and
        // an empty query matches no text.
        StringBuilder digits = new StringBuilder();
        if (query != null) {
            for (int i = 0; i < query.length(); i++) {
                char c = query.charAt(i);
                if (c >= '0' && c <= '9') {
                    digits.append(c);
                }
            }
        }
        this.query = digits.toString();
    }

    /**
     * Whether the words of the name, from the start of one of them, spell the query on the keypad;
     * the query may run over the start of the following words. The spans that matched are then
     * given by getMatches.
     */
    public boolean matches(String name) {
        matches.clear();
        if (query.isEmpty() || name == null) {
            return false;
        }
        char[] keys = toKeys(name);
        ArrayList<Integer> wordStarts = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            // A word starts at a keyed character that comes first or follows a separator; in "Jo
            // Smith" the starts are 0 and 3.
            if (keys[i] != 0 && (i == 0 || keys[i - 1] == 0)) {
                wordStarts.add(i);
            }
        }
        for (int w = 0; w < wordStarts.size(); w++) {
            if (matchFrom(keys, wordStarts, w, 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the query from position queryPos at the start of word w: a part of the word that
     * spells the rest of the query ends the match, a shorter part continues on a later word.
     */
    private boolean matchFrom(char[] keys, ArrayList<Integer> wordStarts, int w, int queryPos) {
        int start = wordStarts.get(w);
        int length = 0;
        // Walks the word while its keys equal the next query digits. Reaching the end of the query
        // records the span and returns success.
        while (start + length < keys.length && keys[start + length] != 0
                && queryPos + length < query.length()
                && keys[start + length] == query.charAt(queryPos + length)) {
            length++;
            if (queryPos + length == query.length()) {
                matches.add(new DialpadMatch(start, start + length));
                return true;
            }
        }
        // Tries the longest prefix of this word first, then shorter ones, each against every later
        // word. Example: "57" against "John Smith" gives length 1 on John (o is 6, not 7), then
        // "7" is found at the start of Smith, giving the spans 0 to 1 and 5 to 6.
        for (int taken = length; taken > 0; taken--) {
            for (int next = w + 1; next < wordStarts.size(); next++) {
                int size = matches.size();
                if (matchFrom(keys, wordStarts, next, queryPos + taken)) {
                    // This word's span goes in before the spans the recursive call added, so the
                    // list stays in the order of the name.
                    matches.add(size, new DialpadMatch(start, start + taken));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Spans of the name found by the last call to matches, in the order of the name.
     */
    public ArrayList<DialpadMatch> getMatches() {
        return matches;
    }

    /**
     * Span of the number, separators included, that holds the query digits; null when the number
     * does not hold them.
     */
    public DialpadMatch getMatch(String number) {
        if (query.isEmpty() || number == null) {
            return null;
        }
        StringBuilder digits = new StringBuilder();
        ArrayList<Integer> positions = new ArrayList<>();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
                positions.add(i);
            }
        }
        // positions maps each digit back to its index in the number. Example: in "06 12" with
        // query "61", found is 1, so the span runs from 1 to 4 and includes the space.
        int found = digits.indexOf(query);
        if (found < 0) {
            return null;
        }
        return new DialpadMatch(positions.get(found), positions.get(found + query.length() - 1) + 1);
    }

    /**
     * Key of each character of the name, 0 for the characters that separate words; accents are
     * dropped first, so "é" is on the key of "e".
     */
    private char[] toKeys(String name) {
        char[] keys = new char[name.length()];
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            Character key = charMap.get(c);
            if (key == null) {
                // NFD splits an accented letter into its base letter and combining marks, so the
                // first char is the plain letter, which is then looked up again.
                String base = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD);
                key = base.isEmpty() ? null : charMap.get(base.charAt(0));
            }
            keys[i] = key == null ? 0 : key;
        }
        return keys;
    }
}
