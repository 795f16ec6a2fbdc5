/*
 * Holds one list entry: a name shown in the row, an id that other code plays and copies as a raw
 * resource, and the selected and playing flags the adapter draws from.
 */
package com.orange.phone.settings.ringtone;

class RingtoneItem {

    private String name;
    private int id;
    private boolean playing;
    private boolean selected;

    RingtoneItem(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    int getId() {
        return id;
    }

    boolean isPlaying() {
        return playing;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }


}
