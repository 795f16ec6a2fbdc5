package com.orange.phone.actionbar;

/**
 * Callbacks a search widget exposes to the action bar; destroy ends its use, while reset and clear
 * leave it usable.
 */
public interface ActionBarSearchCallback {
    void setSubtitle(String subtitle);
    void setHint(String hint);
    void expand();
    void collapse();
    void setEnabled(boolean enabled);
    void reset();
    void show();
    void hide();
    void destroy();
    void clear();
}
