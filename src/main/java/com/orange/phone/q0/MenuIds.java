/*
 * Holds a single fixed integer constant named mainMenu.
 */
package com.orange.phone.q0;

public final class MenuIds {
    public static final int mainMenu = 2131623943;
}
