/*
 * Edits the members of one group conversation, whose id and title arrive as intent extras. The
 * members are loaded once into a list that is shared with FriendGroupAdapter. Each edit goes to
 * the adapter by position and then writes members[selected] with updateMember, so the stored
 * values are whatever that Friend holds after the adapter call. selected tracks the open member,
 * and -1 hides the edit panel. onPause publishes the current ids and names to AppPrefs as
 * comma-joined strings.
 */
package com.zenrilia.faketext.fakemessage.editgroup

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenrilia.faketext.fakemessage.R
import com.zenrilia.faketext.fakemessage.database.ConversationStore
import com.zenrilia.faketext.fakemessage.infogroup.FriendGroupAdapter
import com.zenrilia.faketext.fakemessage.listener.MessageActionListener
import com.zenrilia.faketext.fakemessage.listener.MessageSelectListener
import com.zenrilia.faketext.fakemessage.messenger.model.Friend
import com.zenrilia.faketext.fakemessage.utils.AppPrefs

/**
 * The members of group "ID_CON". A tapped member can be renamed, given a nickname, switched
 * active or removed, each saved at once; Done collapses it. On leaving, the member ids and names
 * are left under KEY_MEMBER_IDS and KEY_MEMBER_NAMES.
 */
class EditMemberActivity : AppCompatActivity(), MessageSelectListener, MessageActionListener {
    private lateinit var database: ConversationStore
    private lateinit var members: ArrayList<Friend>
    private lateinit var adapter: FriendGroupAdapter
    /**
     * Stays -1 when ID_CON is missing, and getMembers then finds no rows.
     */
    private var conversationId = -1
    /**
     * Position in members of the member being edited, or -1 when none; it is changed only through
     * showMember.
     */
    private var selected = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_member)
        database = ConversationStore(this)
        conversationId = intent.getIntExtra("ID_CON", -1)
        findViewById<TextView>(R.id.mTvTitle).text = intent.getStringExtra("NAME_CON")
        members = database.getMembers(conversationId)
        adapter = FriendGroupAdapter(this, members, this, this)
        val strip = findViewById<RecyclerView>(R.id.mRcvGroup)
        // Members scroll in a horizontal strip.
        strip.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        strip.adapter = adapter
        findViewById<View>(R.id.mImgBack).setOnClickListener { finish() }
        findViewById<View>(R.id.mTvRename).setOnClickListener {
            // The name is trimmed before it reaches the adapter, so " Alex " is saved as "Alex".
            adapter.renameFriendAt(selected, findViewById<EditText>(R.id.mEditName).text.toString().trim())
            database.updateMember(members[selected])
        }
        findViewById<View>(R.id.mTvNickname).setOnClickListener {
            adapter.setFriendNickname(selected, findViewById<EditText>(R.id.mEditNickname).text.toString().trim())
            database.updateMember(members[selected])
        }
        // A click listener rather than a checked-change listener, so setting isChecked in
        // showMember does not trigger a save.
        findViewById<Switch>(R.id.mSwitchActive).setOnClickListener {
            // Checked maps to status 1 and unchecked to 0, the same mapping that showMember uses
            // to set the switch.
            adapter.updateFriendStatus(selected, if ((it as Switch).isChecked) 1 else 0)
            database.updateMember(members[selected])
        }
        findViewById<View>(R.id.mTvDone).setOnClickListener {
            adapter.collapseExpanded()
            showMember(-1)
        }
        // Starts with no member open, so the panel stays hidden until one is tapped.
        showMember(-1)
    }

    private fun showMember(position: Int) {
        selected = position
        findViewById<View>(R.id.mLnMemberEdit).visibility = if (position == -1) View.GONE else View.VISIBLE
        if (position == -1) return
        findViewById<EditText>(R.id.mEditName).setText(members[position].name)
        findViewById<EditText>(R.id.mEditNickname).setText(members[position].nickname)
        // The switch follows status, not active.
        findViewById<Switch>(R.id.mSwitchActive).isChecked = members[position].status == 1
    }

    override fun onMessageSelected(position: Int, friend: Friend) = showMember(position)

    /**
     * The membership row is deleted first; then the same position is removed from members and from
     * the adapter so their indexes stay aligned. The friend's own tblUser row stays.
     */
    override fun onMessageAction(position: Int, friend: Friend) {
        database.removeMember(conversationId, friend.id)
        members.removeAt(position)
        adapter.removeItem(position)
        showMember(-1)
    }

    override fun onPause() {
        super.onPause()
        // Written on every pause, so the values include removals made here; for example, members 4
        // and 9 named Ann and Bo give "4,9" and "Ann,Bo". A comma inside a name is not escaped.
        AppPrefs.putString(this, AppPrefs.KEY_MEMBER_IDS, members.joinToString(",") { it.id.toString() })
        AppPrefs.putString(this, AppPrefs.KEY_MEMBER_NAMES, members.joinToString(",") { it.name })
    }
}
