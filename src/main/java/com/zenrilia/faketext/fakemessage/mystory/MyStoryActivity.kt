/*
 * Edits the user's own story picture. Tapping the picture opens the gallery with TYPE 18, which
 * writes the chosen path into the same preference that onResume reads, so the pick shows on
 * return; Save copies that path onto the user's own row or creates one.
 */
package com.zenrilia.faketext.fakemessage.mystory

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.zenrilia.faketext.fakemessage.R
import com.zenrilia.faketext.fakemessage.database.ConversationStore
import com.zenrilia.faketext.fakemessage.gallery.GalleryActivity
import com.zenrilia.faketext.fakemessage.messenger.model.Friend
import com.zenrilia.faketext.fakemessage.utils.AppPrefs

/**
 * The user's own story. Home hands in the current one under STORY_PATH_KEY (or null); a tap on
 * the picture picks another in the gallery, and saving stores it on the own entry (USER_ID_KEY),
 * which is created when there is none.
 */
class MyStoryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_story)
        findViewById<ImageView>(R.id.mImgBack).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.mImgStory).setOnClickListener {
            startActivity(Intent(this, GalleryActivity::class.java).putExtra("TYPE", 18))
        }
        findViewById<android.view.View>(R.id.mTvSave).setOnClickListener { saveStory() }
    }

    override fun onResume() {
        super.onResume()
        // Nothing is loaded while the key is unset, leaving the layout's picture.
        AppPrefs.getString(AppPrefs.STORY_PATH_KEY, this)?.let {
            Glide.with(this).load(it).into(findViewById<ImageView>(R.id.mImgStory))
        }
    }

    private fun saveStory() {
        val database = ConversationStore(this)
        val story = AppPrefs.getString(AppPrefs.STORY_PATH_KEY, this)
        // The user id reads -1 when never written; if no own entry is found, a new one named Me is
        // inserted and the id insertFriend returns is stored under USER_ID_KEY for later lookups.
        val me = database.findFriends(AppPrefs.getInt(AppPrefs.USER_ID_KEY, this)).firstOrNull()
        if (me != null) {
            me.story = story
            database.save(me)
        } else {
            val friend = Friend()
            friend.name = "Me"
            friend.story = story
            AppPrefs.setInt(AppPrefs.USER_ID_KEY, database.insertFriend(friend), this)
        }
        finish()
    }
}
