/*
 * Plain holder for one stored message; getUserId reads the same senderId field, and the chat shows
 * timeMillis as HH:mm.
 */
package com.zenrilia.faketext.fakemessage.messenger.model;

/**
 * One row of tblMessage. type 1 comes from a friend (senderId, also read as userId), type 2 is
 * the user's own; timeMillis is epoch milliseconds.
 */
public class MessageItem {
    public int id;
    public int idCon;
    public int type;
    public int senderId;
    public String content;
    public int imageRes;
    public long timeMillis;

    public int getUserId() { return senderId; }
}
