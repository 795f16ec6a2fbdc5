/*
 * One entry of the sphere menu: the title it shows and what happens when it is tapped.
 */
package com.orange.phone.actionbar;

/**
 * An action offered next to the spheres (the user's lines) in the action bar's sphere menu.
 */
public interface SphereActionListener {
    void onSphereClick();

    String getSphereTitle();
}
