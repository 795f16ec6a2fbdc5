/*
 * Named theme made directly from a name and an id.
 */
package com.orange.phone.themes.activity;

import java.io.Serializable;

public class DefaultTheme extends Theme implements Serializable {
    public DefaultTheme(String name, int id) {
        super(name, id);
    }
}
