/*
 * Builds a new group conversation. onCreate seeds the member list with the user's own entry from
 * findFriends, shows it in a horizontal strip, and lists all friends below; tapping a friend
 * appends it to members and tells the strip's adapter. The delete callback removes a member by
 * position, and Save hands the name, avatar and member list to insertConversation.
 */
package com.zenrilia.faketext.fakemessage.infogroup

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenrilia.faketext.fakemessage.R
import com.zenrilia.faketext.fakemessage.contact.FriendListAdapter
import com.zenrilia.faketext.fakemessage.database.ConversationStore
import com.zenrilia.faketext.fakemessage.listener.MessageActionListener
import com.zenrilia.faketext.fakemessage.listener.MessageSelectListener
import com.zenrilia.faketext.fakemessage.messenger.model.Conversation
import com.zenrilia.faketext.fakemessage.messenger.model.Friend
import com.zenrilia.faketext.fakemessage.utils.AppPrefs

/**
 * New group: a tap on a friend adds it to the member strip, whose first entry is the user's own;
 * a tapped member is highlighted and its delete button takes it out. Creating stores the group
 * with its members, its avatar the first two friends' avatars joined by "()".
 */
class InfoGroupActivity1 : AppCompatActivity(), MessageSelectListener, MessageActionListener {
    private lateinit var database: ConversationStore
    private val members = ArrayList<Friend>()
    private lateinit var memberAdapter: FriendGroupAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_group)
        database = ConversationStore(this)
        val myId = AppPrefs.getInt(AppPrefs.USER_ID_KEY, this)
        members.addAll(database.findFriends(myId))
        memberAdapter = FriendGroupAdapter(this, members, this, this)
        val strip = findViewById<RecyclerView>(R.id.mRcvGroup)
        strip.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        strip.adapter = memberAdapter
        val friends = database.getFriends(myId)
        val list = findViewById<RecyclerView>(R.id.mRcvFriend)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = FriendListAdapter(friends) { friend ->
            if (members.none { it.id == friend.id }) {
                members.add(friend)
                memberAdapter.notifyItemInserted(members.size - 1)
            }
        }
        findViewById<View>(R.id.mImgBack).setOnClickListener { finish() }
        findViewById<View>(R.id.mTvSave).setOnClickListener { createGroup() }
    }

    /** The adapter itself highlights the tapped member and shows its delete button. */
    override fun onMessageSelected(position: Int, friend: Friend) {}

    override fun onMessageAction(position: Int, friend: Friend) {
        members.removeAt(position)
        memberAdapter.removeItem(position)
    }

    private fun createGroup() {
        val myId = AppPrefs.getInt(AppPrefs.USER_ID_KEY, this)
        // The own entry is left out for naming and the avatar but still passed to
        // insertConversation with members; with no other member nothing is created and the screen
        // stays open.
        val friends = members.filter { it.id != myId }
        if (friends.isEmpty()) return
        val group = Conversation()
        // type 1 marks the conversation as a group.
        group.type = 1
        group.name = findViewById<EditText>(R.id.mEdNameGroup).text.toString().trim()
            .ifEmpty { friends.joinToString(", ") { it.name } }
        // Two friends with a.jpg and b.jpg give "a.jpg()b.jpg"; one friend gives just its path,
        // and a null avatar adds an empty part.
        group.avatar = friends.take(2).joinToString("()") { it.avatar ?: "" }
        database.insertConversation(group, members)
        finish()
    }
}
