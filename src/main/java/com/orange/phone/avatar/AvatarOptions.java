/*
 * Carries whether avatars are shown and the requested avatar size.
 */
package com.orange.phone.avatar;

public class AvatarOptions {
    boolean enabled = true;

    int size;

    public AvatarOptions(boolean enabled, int size) {
        this.enabled = enabled;
        this.size = size;
    }
}
