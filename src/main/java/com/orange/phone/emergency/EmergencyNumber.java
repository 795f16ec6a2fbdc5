/*
 * Holds one emergency entry (display name, number text, icon resource, callable flag) and orders
 * entries by a private priority, so a list sorted with Collections.sort puts lower priorities
 * first. Equality and hashing look only at the shown fields and leave priority out.
 */
package com.orange.phone.emergency;

import java.util.Objects;

/**
 * Emergency number data
 */
public class EmergencyNumber implements Comparable {

    // Emergency number display name, ex : "Ambulance"
    public final String name;
    // Emergency number (ex : 112)
    public final String number;

    /**
     * Drawable resource id; the adapter decodes it to draw the row icon.
     */
    public final int imageResId;
    // Whether the number can be dialed directly
    public final boolean callable;

    // Sort key: numbers with a lower value are listed first.
    private final int priority;

    public EmergencyNumber(String name, String number, int iconId, boolean callable, int priority) {
        this.name = name;
        this.number = number;
        this.imageResId = iconId;
        this.callable = callable;
        this.priority = priority;
    }

    @Override
    public int compareTo(Object number) {
        return this.comparePriority((EmergencyNumber) number);
    }

    public int comparePriority(EmergencyNumber number) {
        // Integer.compare avoids overflow: priority 1 against Integer.MAX_VALUE gives -1, where
        // subtraction would wrap.
        return Integer.compare(this.priority, number.priority);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EmergencyNumber)) return false;
        EmergencyNumber that = (EmergencyNumber) o;
        return Objects.equals(name, that.name) &&
                Objects.equals(number, that.number) &&
                Objects.equals(imageResId, that.imageResId) &&
                Objects.equals(callable, that.callable);
    }

    @Override
    public int hashCode() {
        // name and number must be non-null, since hashCode is called on both.
        int result = name.hashCode();
        result += number.hashCode();
        result += imageResId;
        return result;
    }

}
