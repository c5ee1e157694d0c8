/*
 * Lists the friends from ConversationStore, leaving out the user's own entry, and on a tap opens
 * MessengerActivity for the chat with that friend. The chat is found with getChatOf; when that
 * returns -1, a new chat is created with the friend as its single member. Before starting the
 * messenger, the tap writes the conversation id and the local user id to AppPrefs and clears
 * KEY_CLEARED_ON_OPEN, all ahead of startActivity.
 */
package com.zenrilia.faketext.fakemessage.contact

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenrilia.faketext.fakemessage.R
import com.zenrilia.faketext.fakemessage.database.ConversationStore
import com.zenrilia.faketext.fakemessage.messenger.MessengerActivity
import com.zenrilia.faketext.fakemessage.messenger.model.Conversation
import com.zenrilia.faketext.fakemessage.utils.AppPrefs

/**
 * The friends with avatar and name. A tap opens the one-to-one chat with that friend, as the
 * chat list does, starting a new one when the old one was deleted.
 */
class ContactActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)
        findViewById<View>(R.id.mImgBack).setOnClickListener { finish() }
        val database = ConversationStore(this)
        // The list is read once, so friends added while this screen is open only appear after it
        // is recreated.
        val friends = database.getFriends(AppPrefs.getInt(AppPrefs.USER_ID_KEY, this))
        val list = findViewById<RecyclerView>(R.id.mRcvContact)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = FriendListAdapter(friends) { friend ->
            var idCon = database.getChatOf(friend.id)
            // -1 means that no one-to-one conversation links this friend, for instance after it
            // was deleted, so a new one named after the friend is made.
            if (idCon == -1) {
                val chat = Conversation()
                chat.name = friend.name
                chat.avatar = friend.avatar
                idCon = database.insertConversation(chat, arrayListOf(friend))
            }
            AppPrefs.putString(this@ContactActivity, AppPrefs.KEY_CLEARED_ON_OPEN, null)
            // getLocalId reads USER_ID_KEY and does not use idCon, so this copies the own entry's
            // id into KEY_USER_ID.
            AppPrefs.putInt(AppPrefs.KEY_USER_ID, database.getLocalId(idCon), this@ContactActivity)
            AppPrefs.putInt(AppPrefs.KEY_CONVERSATION_ID, idCon, this@ContactActivity)
            startActivity(Intent(this@ContactActivity, MessengerActivity::class.java))
        }
    }
}
