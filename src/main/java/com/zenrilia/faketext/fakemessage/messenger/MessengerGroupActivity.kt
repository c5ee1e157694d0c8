/*
 * Reuses the chat screen for groups by overriding its hooks: showHeader loads all members plus the
 * group's name and first avatar from preferences, senderId and the sender label follow a rotating
 * index over the members that are not the user, and callIntent chooses the call screen by member
 * count. Settings opens the group editor with the conversation id.
 */
package com.zenrilia.faketext.fakemessage.messenger

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.zenrilia.faketext.fakemessage.R
import com.zenrilia.faketext.fakemessage.callgroup.CallGroup3Activity
import com.zenrilia.faketext.fakemessage.callgroup.CallGroup4Activity
import com.zenrilia.faketext.fakemessage.editgroup.EditGroupActivity
import com.zenrilia.faketext.fakemessage.utils.AppPrefs
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Group chat of the conversation under KEY_CONVERSATION_ID, named and pictured from
 * KEY_GROUP_NAME and KEY_GROUP_AVATAR. Messages show their sender's name; a tap on the sender
 * line chooses the member that "send" speaks for.
 */
class MessengerGroupActivity : MessengerActivity() {
    private var senderIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.mImgSetting).visibility = View.VISIBLE
        findViewById<View>(R.id.mImgSetting).setOnClickListener {
            startActivity(Intent(this, EditGroupActivity::class.java).putExtra("ID_CON", conversationId))
        }
        findViewById<TextView>(R.id.mTxtMember).visibility = View.VISIBLE
        findViewById<TextView>(R.id.mTxtMember).setOnClickListener {
            // Advances the index and wraps it, e.g. with 3 others index 2 goes to 0; with none the
            // divisor is held at 1 so the index stays 0.
            senderIndex = (senderIndex + 1) % others().size.coerceAtLeast(1)
            showSender()
        }
    }

    override fun showHeader() {
        members = database.getMembers(conversationId)
        findViewById<TextView>(R.id.mTxtName).text = AppPrefs.getString(AppPrefs.KEY_GROUP_NAME, this)
        // The stored avatar may hold several paths joined by "()" as the new-group screen writes
        // them; only the first, e.g. a.jpg from "a.jpg()b.jpg", is shown.
        val avatar = AppPrefs.getString(AppPrefs.KEY_GROUP_AVATAR, this)?.split("()")?.first()
        Glide.with(this).load(avatar).placeholder(R.drawable.ic_avata).into(findViewById<CircleImageView>(R.id.mImgAvatar))
        // Refreshes the label after members are reloaded; if the list shrank below senderIndex the
        // label is empty and senderId gives -1.
        showSender()
    }

    /** The members other than the user's own entry. */
    private fun others() = members.filter { it.id != AppPrefs.getInt(AppPrefs.USER_ID_KEY, this) }

    private fun showSender() {
        findViewById<TextView>(R.id.mTxtMember).text = others().getOrNull(senderIndex)?.name
    }

    override fun senderId() = others().getOrNull(senderIndex)?.id ?: -1

    /** The 3-slot call screen while the members fit its slots, else the 4-slot one. */
    override fun callIntent() =
        Intent(this, if (members.size <= 3) CallGroup3Activity::class.java else CallGroup4Activity::class.java)
}
