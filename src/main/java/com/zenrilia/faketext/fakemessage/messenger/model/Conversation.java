/*
 * Plain holder for one conversation's row and chat settings, read and written by the store and
 * screens; the three getters are other names for id, name and avatar.
 */
package com.zenrilia.faketext.fakemessage.messenger.model;

/**
 * One row of tblConversation with its settings. type 0 is a one-to-one chat, any other a group.
 * idCon, nameCon and avatarCon name the id, name and avatar columns.
 */
public class Conversation {
    public int id;
    public String name;
    public String avatar;
    public int type;
    public int active;
    public int unread;
    public int unreadKind;
    public int online;
    public String timeText;
    public int key;
    /**
     * Defaults to the first colour in ColorObject.CODES.
     */
    public String colorCode = "#0084ff";
    public int emojiId = -1;
    public String note;
    public String sticker;
    public int stickerId;

    public int getIdCon() { return id; }
    public String getNameCon() { return name; }
    public String getAvatarCon() { return avatar; }
}
