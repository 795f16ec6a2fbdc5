/*
 * Builds the table from character to key that DialpadMatcher uses to turn names into keypad
 * digits.
 */
package com.orange.phone.dialpad;

import java.util.HashMap;
import java.util.Map;

/**
 * Keypad helpers of the dialpad search.
 */
public final class DialpadUtils {

    /**
     * The letters of keys 0 to 9, by index; keys 0 and 1 carry no letters, so only their digits
     * are mapped.
     */
    private static final String[] KEY_LETTERS = {
            "", "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"
    };

    private DialpadUtils() {
    }

    /**
     * Maps each digit to itself and each Latin letter, in either case, to the key that carries it
     * ('a' and 'C' to '2', 's' to '7'...).
     */
    public static Map<Character, Character> createCharMap() {
        Map<Character, Character> charMap = new HashMap<>();
        for (int key = 0; key < KEY_LETTERS.length; key++) {
            char digit = (char) ('0' + key);
            // Digits map to themselves, so digits written inside a name are matched as typed.
            charMap.put(digit, digit);
            for (char letter : KEY_LETTERS[key].toCharArray()) {
                charMap.put(letter, digit);
                charMap.put(Character.toUpperCase(letter), digit);
            }
        }
        return charMap;
    }
}
