/*
 * Binds a list of conversations to swipeable chat rows, each showing a name, a single or two-image
 * avatar, presence and unread marks, and a one-line preview with the time of the latest stored
 * message. Every bind queries ConversationStore for the conversation's messages, and for groups
 * also its members, on the main thread. Tapping a row writes the conversation id and, for groups,
 * its name and avatar into AppPrefs before starting the one-to-one or group screen. Bound holders
 * are tracked in a shared list so that opening one swipe row closes the others, and recycled
 * holders leave that list. The delete icon opens OptionDialog, which gets the row's position at
 * click time together with the IndexListener.
 */
package com.zenrilia.faketext.fakemessage.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.daimajia.swipe.SimpleSwipeListener
import com.daimajia.swipe.SwipeLayout
import com.zenrilia.faketext.fakemessage.R
import com.zenrilia.faketext.fakemessage.database.ConversationStore
import com.zenrilia.faketext.fakemessage.dialog.OptionDialog
import com.zenrilia.faketext.fakemessage.listener.IndexListener
import com.zenrilia.faketext.fakemessage.messenger.MessengerActivity
import com.zenrilia.faketext.fakemessage.messenger.MessengerGroupActivity
import com.zenrilia.faketext.fakemessage.messenger.model.Conversation
import com.zenrilia.faketext.fakemessage.messenger.model.Friend
import com.zenrilia.faketext.fakemessage.messenger.model.MessageItem
import com.zenrilia.faketext.fakemessage.utils.AppPrefs
import de.hdodenhof.circleimageview.CircleImageView
import java.text.SimpleDateFormat
import java.util.Date

/**
 * listChat is kept by reference, not copied, so the caller's list and this adapter share the same
 * Conversation objects, and updateChatStatus writes into them.
 */
class ChatAdapter(context: Context, listChat: ArrayList<Conversation>, iDeleteMess: IndexListener) : RecyclerView.Adapter<ChatAdapter.ChatViewHolder>() {
    private var chatList = ArrayList<Conversation>()
    private var saveMessManager: ConversationStore
    /**
     * Reassigned on every bind, so it only ever holds the messages of the most recently bound
     * conversation.
     */
    private var messageList = ArrayList<MessageItem>()
    private var userList = ArrayList<Friend>()
    /**
     * Overwritten by each group bind with the members of that conversation.
     */
    private var friendList = ArrayList<Friend>()
    private var context: Context
    private var deleteListener: IndexListener

    @SuppressLint("SimpleDateFormat")
    private var timeFormat: SimpleDateFormat
    /**
     * Scratch value holding the active flag of the last bound one-to-one conversation.
     */
    private var currentStatus: Int? = -1
    private val youLabel: String = "You:"
    /**
     * Holders that have been bound and not yet recycled. Bind adds a holder each time it runs, so
     * a holder rebound without being recycled appears more than once, and onViewRecycled removes
     * one entry per call.
     */
    private val holders = ArrayList<ChatViewHolder>()

    override fun getItemCount(): Int {
        return chatList.size
    }

    /**
     * Dropping the holder here stops the swipe listener of another row from closing this view
     * after it has been reused.
     */
    override fun onViewRecycled(holder: ChatViewHolder) {
        holders.remove(holder)
        super.onViewRecycled(holder)
    }

    /**
     * Local id of the last tapped conversation, looked up through getLocalId and then saved as
     * KEY_USER_ID.
     */
    private var selectedId: Int? = -1

    init {
        chatList = listChat
        this.context = context
        saveMessManager = ConversationStore(this.context)
        deleteListener = iDeleteMess
        // 24-hour hours and minutes in the default time zone, so a message at quarter past two in
        // the afternoon shows as 14:15.
        timeFormat = SimpleDateFormat("HH:mm")
    }

    /**
     * Marks the conversation online if any member has status 1, otherwise offline. With statuses
     * [0, 1, 0] the loop sets 0, then sets 1 and returns at once. With no members at all, online
     * keeps whatever value it had.
     */
    private fun updateChatStatus(idCon: Int, position: Int) {
        // idCon is joined into the query as a quoted literal, and the three-table join returns one
        // row per member of that conversation.
        val queryUser = "Select *  from tblUser,tblConversation,tblUser_Conversation where tblUser.id_User= tblUser_Conversation.id_User AND tblUser_Conversation.id_Con=tblConversation.id_Con AND tblConversation.id_Con='" +
                idCon + "'"
        friendList = saveMessManager.queryFriends(queryUser)

        if (friendList.size > 0) {
            for (i in 0..friendList.size - 1) {
                if (friendList.get(i).status == 1) {
                    chatList.get(position).online = 1
                    return
                } else {
                    chatList.get(position).online = 0
                }
            }
        }
    }

    override fun onBindViewHolder(holder: ChatViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val conversationObj: Conversation = chatList.get(position)
        // A null name leaves nameText untouched, so the row keeps the text from whatever it showed
        // before. A blank name clears it.
        if (conversationObj.nameCon != null) {
            val nameConversation: String = conversationObj.nameCon
            if (nameConversation.trim() != "") {
                if (nameConversation.contains("Your Story")) holder.nameText.text = nameConversation else holder.nameText.text = nameConversation
            } else holder.nameText.text = ""
        }
        // This runs for both kinds. For a group whose avatar string holds two images, the single
        // image is hidden further down and the pair is shown in its place.
        Glide.with(holder.avatarImage!!).load(conversationObj.avatarCon).placeholder(R.drawable.ic_avata).into(holder.avatarImage!!)
        if (conversationObj.type == 0) {
            holder.avatarLayout.visibility = View.VISIBLE
            holder.groupAvatarLayout.visibility = View.GONE
            // Only an active flag of exactly 1 shows the presence dot, and a null flag hides it.
            currentStatus = conversationObj.active
            if (currentStatus != 1) holder.activeImage!!.visibility = View.GONE else holder.activeImage!!.visibility = View.VISIBLE
            if (conversationObj.unread == 1) {
                // Kind 0 shows the blue circle. Any other kind switches it to the gray circle.
                if (conversationObj.unreadKind == 0) {
                    holder.storyImage!!.visibility = View.VISIBLE
                    holder.storyImage!!.setImageResource(R.drawable.custom_circle_blue)
                } else {
                    holder.storyImage!!.visibility = View.VISIBLE
                    holder.storyImage!!.setImageResource(R.drawable.custom_circle_gray)
                }
            } else {
                holder.storyImage!!.visibility = View.GONE
            }
        } else {

            // The member statuses are refreshed before the group row is drawn. The presence dot
            // below still follows the conversation's active flag.
            updateChatStatus(conversationObj.idCon, position)
            if (conversationObj.active == 1) {
                // An active group with a paired avatar uses the group dot. Any other active group
                // uses the single-avatar dot.
                if (conversationObj.avatarCon.contains("()")) holder.activeGroupImage!!.visibility = View.VISIBLE
                else holder.activeImage!!.visibility = View.VISIBLE
            } else {
                holder.activeImage!!.visibility = View.GONE
                holder.activeGroupImage!!.visibility = View.GONE
            }
            if (conversationObj.avatarCon != null) {
                if (conversationObj.avatarCon.contains("()")) {
                    holder.avatarLayout.visibility = View.GONE
                    holder.groupAvatarLayout.visibility = View.VISIBLE
                    // The avatar string is split on the "()" marker: "a.png()b.png" gives "a.png"
                    // for the left image and "b.png" for the right. A string ending in the marker
                    // gives an empty right part.
                    val leftAvatar: String = conversationObj.avatarCon.split("()").get(0)
                    val rightAvatar: String = conversationObj.avatarCon.split("()").get(1)
                    Glide.with(holder.leftImage!!).load(leftAvatar).into(holder.leftImage!!)
                    Glide.with(holder.rightImage!!).load(rightAvatar).into(holder.rightImage!!)
                } else {
                    holder.avatarLayout.visibility = View.VISIBLE
                    holder.groupAvatarLayout.visibility = View.GONE
                }
            }
        }
        // The last element of this list is treated as the newest message, so the store's order
        // decides which preview is shown.
        messageList = saveMessManager.getMessages(conversationObj.idCon)
        // A preview is built only when there are at least two messages. Zero or one message hides
        // the time and clears the preview text.
        if (messageList.size > 1) {
            val lastMessObj: MessageItem = messageList.get(messageList.size - 1)
            val date: Date = Date()
            // Types 1 and 2 show text, 3 and 4 the image label, 5 and 6 the video label, and 7 and
            // 8 a label with an image resource. Type 10 hides the time. Other types leave the
            // preview as it was.
            when (lastMessObj.type) {
                1, 2 -> {
                    holder.lastMessText.visibility = View.VISIBLE
                    if (lastMessObj.type == 1) {
                        // KEY_USER_ID is also overwritten by the row click below, so the id
                        // compared here is whatever the last tap stored.
                        if (lastMessObj.senderId != AppPrefs.getInt(AppPrefs.KEY_USER_ID, context)) {
                            if (conversationObj.type == 0) holder.lastMessText.text = lastMessObj.content
                            else {
                                // For groups, only the first user returned for the sender is used
                                // for the name. If there is none, the preview text is left
                                // unchanged.
                                val userList = saveMessManager.getUsersOf(lastMessObj.userId)
                                if (userList.size > 0) {
                                    var senderName: String = userList.get(0).name
                                    // Only the first word of the name is kept: "Anna Lee" and
                                    // "Anna" both produce "Anna: hi".
                                    if (senderName.split(" ").size > 1) {
                                        senderName = senderName.split(" ").get(0)
                                        holder.lastMessText.text = senderName + ": " + lastMessObj.content
                                    } else holder.lastMessText.text = ("$senderName: ${lastMessObj.content}")
                                }
                            }
                        } else holder.lastMessText.text = ("Bạn: ${lastMessObj.content}")
                    } else holder.lastMessText.text = (youLabel + " " + lastMessObj.content)
                }
                3 -> {
                    holder.lastMessText.visibility = View.VISIBLE
                    holder.lastMessText.text = context.getString(R.string.string_image)
                }
                4 -> {
                    holder.lastMessText.visibility = View.VISIBLE
                    holder.lastMessText.text = context.getString(R.string.string_image)
                }
                7, 8 -> {
                    val userList = saveMessManager.getUsersOf(lastMessObj.userId)
                    // Type 7 shows only youLabel. Type 8 shows the sender's first word with a
                    // colon and no space, for example "Anna:".
                    if (lastMessObj.type == 7) holder.lastMessText.text = youLabel
                    else if (userList.size > 0) {
                        var senderName: String = userList.get(0).name
                        if (senderName.split(" ").size > 1) {
                            senderName = senderName.split(" ").get(0)
                            holder!!.lastMessText.text = "$senderName:"
                        } else holder.lastMessText.text = (userList.get(0).name + ":")
                    }
                    holder.lastMessText.visibility = View.VISIBLE
                    holder.lastImage!!.visibility = View.VISIBLE
                    // imageRes is used directly as a drawable resource id, so it must hold a valid
                    // one.
                    holder.lastImage!!.setImageResource(lastMessObj.imageRes)
                }
                5, 6 -> {
                    holder.lastMessText.visibility = View.VISIBLE
                    val userList = saveMessManager.getUsersOf(lastMessObj.userId)
                    // Type 5 puts a space after youLabel. Type 6 joins the name and the video
                    // label with no space, for example "Anna:" followed by the label.
                    if (lastMessObj.type == 5) holder.lastMessText.text = youLabel + " " + context.getString(R.string.string_video)
                    else if (userList.size > 0) {
                        var senderName: String = userList.get(0).name
                        if (senderName.split(" ").size > 1) {
                            senderName = senderName.split(" ").get(0)
                            holder.lastMessText.text = "$senderName:" + context.getString(R.string.string_video)
                        } else {
                            holder.lastMessText.text = userList.get(0).name + ":" + context.getString(R.string.string_video)

                        }
                    }
                }
                10 -> {
                    holder.lastMessText.visibility = View.VISIBLE
                    holder.timeText.visibility = View.GONE
                }
            }
            // Type 10 and unknown types leave the time text untouched
            if (lastMessObj.type in 1..8) {
                date.setTime(lastMessObj.timeMillis)
                holder.timeText.text = timeFormat.format(date)
                holder.timeText.visibility = View.VISIBLE
            }
        } else {
            // Zero or one message leaves an empty but visible preview line.
            holder.lastMessText.visibility = View.VISIBLE
            holder.lastMessText.text = ""
            holder.timeText.visibility = View.GONE
        }
        holder.mainLayout.setOnClickListener({
            // The position is read at tap time rather than captured at bind time, so a row that
            // has moved since binding still opens its current conversation.
            val adapterPosition = holder.adapterPosition
            selectedId = saveMessManager.getLocalId(chatList.get(adapterPosition).idCon)
            val intent: Intent
            if (chatList.get(adapterPosition).type == 0) {
                intent = Intent(context, MessengerActivity::class.java)
                // KEY_CLEARED_ON_OPEN is reset for both kinds. Everything the opened screen needs
                // is passed through AppPrefs rather than intent extras.
                AppPrefs.putString(context, AppPrefs.KEY_CLEARED_ON_OPEN, null)
                AppPrefs.putInt(AppPrefs.KEY_USER_ID, selectedId!!, context)
                AppPrefs.putInt(AppPrefs.KEY_CONVERSATION_ID, chatList.get(adapterPosition).idCon, context)
                val chat = chatList[adapterPosition]
            } else {
                intent = Intent(context, MessengerGroupActivity::class.java)
                // Groups also save their avatar string, which may be a "()" pair, and their name.
                AppPrefs.putString(context, AppPrefs.KEY_GROUP_AVATAR, chatList.get(adapterPosition).avatarCon)
                AppPrefs.putString(context, AppPrefs.KEY_GROUP_NAME, chatList.get(adapterPosition).nameCon)
                AppPrefs.putString(context, AppPrefs.KEY_CLEARED_ON_OPEN, null)
                AppPrefs.putInt(AppPrefs.KEY_CONVERSATION_ID, chatList.get(adapterPosition).idCon, context)
            }
            // The activity is started from the Context passed to the constructor.
            context.startActivity(intent)
        })
        // The listener of an earlier bind is taken off, so each row keeps one.
        holder.swipeListener?.let { holder.swipeLayout?.removeSwipeListener(it) }
        // A new listener object is made on every bind, and it captures this holder so that it can
        // skip itself when closing rows.
        holder.swipeListener = object : SimpleSwipeListener() {


            override fun onOpen(layout: SwipeLayout) {
                super.onOpen(layout)
                // Close every other open row
                for (obj in holders) {
                    if (obj != holder) {
                        if (obj.swipeLayout!!.openStatus == SwipeLayout.Status.Open) {
                            obj.swipeLayout!!.close(true)
                        }
                    }
                }


            }

        }
        // The listener is stored on the holder so the next bind can remove it before adding a new
        // one.
        holder.swipeLayout?.addSwipeListener(holder.swipeListener)

        // The dialog receives the position at click time, like the row's own click.
        holder.deleteImage?.setOnClickListener({ OptionDialog(context, R.style.DialogCustomTheme, deleteListener, holder.adapterPosition).show() })
        // The holder is added after its listeners are set, so the close loop can reach any row
        // that has been bound.
        holders.add(holder)
    }

    override
    fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ChatViewHolder {
        // The row is inflated with the parent for layout params but not attached, as RecyclerView
        // attaches it itself.
        return ChatViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_contact, viewGroup, false))
    }


    /**
     * The lookups marked with !! must exist in the layout. deleteImage and swipeLayout are
     * nullable, and bind registers their listeners with safe calls.
     */
    class ChatViewHolder : RecyclerView.ViewHolder {
        val avatarImage: CircleImageView
        val avatarLayout: RelativeLayout
        val storyImage: ImageView
        val groupAvatarLayout: ConstraintLayout
        val nameText: TextView
        val leftImage: CircleImageView
        val rightImage: CircleImageView
        val lastMessText: TextView
        val lastImage: AppCompatImageView
        val timeText: TextView
        val activeImage: AppCompatImageView
        val activeGroupImage: ImageView
        val deleteImage: AppCompatImageView?
        val mainLayout: LinearLayout
        val swipeLayout: SwipeLayout?
        var swipeListener: SwipeLayout.SwipeListener? = null

        constructor(itemView: View) : super(itemView) {
            avatarImage = itemView.findViewById<CircleImageView>(R.id.mImgAvatar)!!
            avatarLayout = itemView.findViewById<RelativeLayout>(R.id.mRlAvatar)!!
            nameText = itemView.findViewById<TextView>(R.id.mTxtNameCon)!!
            groupAvatarLayout = itemView.findViewById<ConstraintLayout>(R.id.mLnGroupAvatar)!!
            leftImage = itemView.findViewById<CircleImageView>(R.id.imgLeft)!!
            rightImage = itemView.findViewById<CircleImageView>(R.id.imgRight)!!
            activeImage = itemView.findViewById<AppCompatImageView>(R.id.mImgActive)!!
            activeGroupImage = itemView.findViewById<ImageView>(R.id.mImgActiveGroup)!!
            storyImage = itemView.findViewById<ImageView>(R.id.mImgStory)!!
            lastMessText = itemView.findViewById<TextView>(R.id.mTxtLastMess)!!
            // The views from here on are looked up without !!, and the nullable deleteImage and
            // swipeLayout stay null if their ids are missing.
            lastImage = itemView.findViewById(R.id.mLastImg)
            timeText = itemView.findViewById(R.id.mTxtTimeMess)
            deleteImage = itemView.findViewById(R.id.ivDeleteChat)
            swipeLayout = itemView.findViewById(R.id.swipeLayout)
            mainLayout = itemView.findViewById(R.id.mainLayout)
        }

    }
}
