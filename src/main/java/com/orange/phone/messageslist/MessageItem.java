/*
 * Holds one message's text and its rank; the click listener creates new items ranked by the list
 * size at that moment.
 */
package com.orange.phone.messageslist;

public class MessageItem {

    private int rank;
    private String text;

    public MessageItem(int rank, String text) {
        this.rank = rank;
        this.text = text;
    }

    public int getRank() {
        return rank;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
