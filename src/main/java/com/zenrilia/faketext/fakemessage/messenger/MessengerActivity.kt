/*
 * Shows and stores the messages of one conversation, whose id comes from preferences at create
 * time. onCreate wires the buttons and an inner adapter that reads the activity's messages and
 * members fields directly; onResume refreshes the header and reloads messages from the store every
 * time the screen returns. send inserts a message and appends it to the in-memory list.
 * showHeader, senderId and callIntent are open so the group subclass can choose members, the
 * friend-side sender and the call screen differently.
 */
package com.zenrilia.faketext.fakemessage.messenger

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zenrilia.faketext.fakemessage.R
import com.zenrilia.faketext.fakemessage.callgroup.CallGroupActivity
import com.zenrilia.faketext.fakemessage.database.ConversationStore
import com.zenrilia.faketext.fakemessage.messenger.model.Friend
import com.zenrilia.faketext.fakemessage.messenger.model.MessageItem
import com.zenrilia.faketext.fakemessage.utils.AppPrefs
import de.hdodenhof.circleimageview.CircleImageView
import java.text.SimpleDateFormat
import java.util.Date

/**
 * One-to-one chat of the conversation under KEY_CONVERSATION_ID with the member that is not the
 * user's own side (ConversationStore.getLocalId). Messages are sent as me (type 2) or as the
 * friend (type 1).
 */
open class MessengerActivity : AppCompatActivity() {
    protected lateinit var database: ConversationStore
    /**
     * Stays -1 only until onCreate reads KEY_CONVERSATION_ID, which itself gives -1 when never
     * written.
     */
    protected var conversationId = -1
    protected var messages = ArrayList<MessageItem>()
    /** Sender names by id, shown above a friend's message when the chat has several. */
    protected var members = ArrayList<Friend>()
    private val timeFormat = SimpleDateFormat("HH:mm")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_messenger)
        database = ConversationStore(this)
        conversationId = AppPrefs.getInt(AppPrefs.KEY_CONVERSATION_ID, this)
        findViewById<View>(R.id.mImgBack).setOnClickListener { finish() }
        findViewById<View>(R.id.mImgCall).setOnClickListener { startActivity(callIntent()) }
        findViewById<View>(R.id.mTvSendMe).setOnClickListener {
            // Me-side messages carry the user's own id as sender, read fresh on each tap.
            send(2, AppPrefs.getInt(AppPrefs.USER_ID_KEY, this))
        }
        findViewById<View>(R.id.mTvSendFriend).setOnClickListener { send(1, senderId()) }
        findViewById<RecyclerView>(R.id.mRcvMessage).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.mRcvMessage).adapter = MessageAdapter()
    }

    override fun onResume() {
        super.onResume()
        // The header runs before the reload because it refills members, which the adapter uses for
        // sender names.
        showHeader()
        // Replacing the list works because MessageAdapter reads the messages property on every
        // call instead of holding the old list.
        messages = database.getMessages(conversationId)
        findViewById<RecyclerView>(R.id.mRcvMessage).adapter!!.notifyDataSetChanged()
    }

    protected open fun showHeader() {
        val me = database.getLocalId(conversationId)
        // With no member other than the own side the header is left as it was and members keeps
        // its old value, which starts empty so senderId gives -1.
        val friend = database.getMembers(conversationId).firstOrNull { it.id != me } ?: return
        members = arrayListOf(friend)
        findViewById<TextView>(R.id.mTxtName).text = friend.name
        Glide.with(this).load(friend.avatar).placeholder(R.drawable.ic_avata).into(findViewById<CircleImageView>(R.id.mImgAvatar))
    }

    protected open fun senderId(): Int = members.firstOrNull()?.id ?: -1

    protected open fun callIntent() = Intent(this, CallGroupActivity::class.java)

    /** Stores the typed text as a message of the given type and sender; empty text sends nothing. */
    private fun send(type: Int, senderId: Int) {
        val input = findViewById<EditText>(R.id.mEdMessage)
        val text = input.text.toString().trim()
        // Blank or whitespace-only input sends nothing and leaves the field as typed.
        if (text.isEmpty()) return
        val message = MessageItem()
        message.idCon = conversationId
        message.type = type
        message.senderId = senderId
        message.content = text
        message.timeMillis = System.currentTimeMillis()
        // The id insertMessage returns is kept on the in-memory copy, which is appended instead of
        // reloading the whole list.
        message.id = database.insertMessage(message)
        messages.add(message)
        input.setText("")
        val list = findViewById<RecyclerView>(R.id.mRcvMessage)
        list.adapter!!.notifyItemInserted(messages.size - 1)
        list.scrollToPosition(messages.size - 1)
    }

    private inner class MessageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = messages.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val message = messages[position]
            val mine = message.type == 2
            (holder.itemView as LinearLayout).gravity = if (mine) Gravity.END else Gravity.START
            val sender = holder.itemView.findViewById<TextView>(R.id.mTxtSender)
            sender.text = members.firstOrNull { it.id == message.senderId }?.name
            // The name shows only for others' messages when members has more than one entry, so
            // the one-to-one screen, which keeps a single member, never shows it.
            sender.visibility = if (!mine && members.size > 1) View.VISIBLE else View.GONE
            val content = holder.itemView.findViewById<TextView>(R.id.mTxtContent)
            content.text = message.content
            content.setBackgroundResource(if (mine) R.color.colorSetMessSave else R.color.colorGrayLight)
            holder.itemView.findViewById<TextView>(R.id.mTxtTime).text = timeFormat.format(Date(message.timeMillis))
        }
    }
}
