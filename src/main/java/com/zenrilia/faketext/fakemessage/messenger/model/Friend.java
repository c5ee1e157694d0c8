/*
 * Plain holder for one person's row, used for friends, group members and the user's own entry; the
 * getters and setters are other names over the same fields, so avatarPath and avatarUrl always
 * read one value.
 */
package com.zenrilia.faketext.fakemessage.messenger.model;

/**
 * One row of tblUser: a friend, group member or the user's own entry (type_friend 0 for the
 * friends shown on Home). avatarPath and avatarUrl name the avatar column, storyPath the story.
 */
public class Friend {
    public int id;
    public String name;
    public String avatar;
    public String story;
    public String nickname;
    public int type;
    /**
     * 1 draws the story ring grey in the friends strip; any other value draws it blue.
     */
    public int seen;
    public int active;
    public int status;
    public boolean expanded;

    public String getAvatarPath() { return avatar; }
    public void setAvatarPath(String path) { avatar = path; }
    public String getAvatarUrl() { return avatar; }
    public String getStoryPath() { return story; }
    public void setStoryPath(String path) { story = path; }
    public void setName(String name) { this.name = name; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public void setStatus(int status) { this.status = status; }
    public void setExpanded(boolean expanded) { this.expanded = expanded; }
}
