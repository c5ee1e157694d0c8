/*
 * Single-method callback that hands a picked image's path string to its implementer.
 */
package com.zenrilia.faketext.fakemessage.gallery.listener;

public interface ImagePathListener {
    void onImagePicked(String path);
}
