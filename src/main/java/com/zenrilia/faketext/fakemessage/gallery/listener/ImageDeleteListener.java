/*
 * Single-method callback that hands a deleted image's path string to its implementer.
 */
package com.zenrilia.faketext.fakemessage.gallery.listener;

public interface ImageDeleteListener {
    void onImageDeleted(String path);
}
