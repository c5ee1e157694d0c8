/*
 * Binds the friends list into a strip: each entry gets its name, its avatar loaded through Glide
 * with a default drawable, and a story ring. The screen that owns the adapter supplies two
 * listeners; a click goes to HeaderListener for position 0 and to MenuListener, with the holder
 * for anchoring, for any other.
 */
package com.zenrilia.faketext.fakemessage.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zenrilia.faketext.fakemessage.R
import com.zenrilia.faketext.fakemessage.messenger.model.Friend
import de.hdodenhof.circleimageview.CircleImageView

/**
 * The friends/story strip. Entry 0 is the "Your Story" placeholder that opens the add-story
 * panel; a tap on any other entry opens its menu. A story shows as a ring, grey once seen.
 */
class FriendAdapter(private val context: Context, private val friends: ArrayList<Friend>) :
    RecyclerView.Adapter<FriendAdapter.ViewHolder>() {

    interface MenuListener {
        fun onMenuOpened(holder: ViewHolder, context: Context, index: Int)
    }

    interface HeaderListener {
        fun showAddStoryPanel()
    }

    /**
     * Both listeners stay null until set, and a tap before then does nothing.
     */
    private var menuListener: MenuListener? = null
    private var headerListener: HeaderListener? = null

    fun setMenuListener(listener: MenuListener) {
        menuListener = listener
    }

    fun setHeaderListener(listener: HeaderListener) {
        headerListener = listener
    }

    override fun getItemCount(): Int = friends.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_friend, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val friend = friends[position]
        holder.name.text = friend.name
        Glide.with(context).load(friend.avatarPath).placeholder(R.drawable.ic_avata).into(holder.avatar)
        // Only a null story hides the ring; an empty path still shows it.
        holder.story.visibility = if (friend.storyPath != null) View.VISIBLE else View.GONE
        // seen equal to 1 picks the grey ring; every other value, 0 included, shows blue.
        holder.story.setImageResource(if (friend.seen == 1) R.drawable.custom_circle_gray else R.drawable.custom_circle_blue)
        holder.itemView.setOnClickListener {
            // Read at click time so the header check and the index stay right after items move;
            // index 0 always goes to the header.
            val index = holder.adapterPosition
            if (index == 0) headerListener?.showAddStoryPanel() else menuListener?.onMenuOpened(holder, context, index)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: CircleImageView = itemView.findViewById(R.id.mImgAvatarFriend)
        val story: ImageView = itemView.findViewById(R.id.mImgStoryFriend)
        val name: TextView = itemView.findViewById(R.id.mTxtNameFriend)

        /** The popup menu drops down below this view. */
        fun getAnchorView(): View = name
    }
}
