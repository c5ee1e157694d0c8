/*
 * Binds a fixed list of Friend objects into item_friend rows, reusing FriendAdapter's ViewHolder,
 * and passes the row's friend to onTap when the row is tapped.
 */
package com.zenrilia.faketext.fakemessage.contact

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zenrilia.faketext.fakemessage.R
import com.zenrilia.faketext.fakemessage.home.FriendAdapter
import com.zenrilia.faketext.fakemessage.messenger.model.Friend

/** A list of friends with avatar and name; a tap hands the friend to onTap. */
class FriendListAdapter(private val friends: List<Friend>, private val onTap: (Friend) -> Unit) :
    RecyclerView.Adapter<FriendAdapter.ViewHolder>() {

    override fun getItemCount() = friends.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FriendAdapter.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_friend, parent, false))

    override fun onBindViewHolder(holder: FriendAdapter.ViewHolder, position: Int) {
        val friend = friends[position]
        holder.name.text = friend.name
        // The story ring is always hidden in this list, whatever the friend's story holds.
        holder.story.visibility = View.GONE
        // Glide shows ic_avata while the image loads. The click listener is set again on every
        // bind, so a recycled row always reports the friend it currently shows.
        Glide.with(holder.avatar).load(friend.avatar).placeholder(R.drawable.ic_avata).into(holder.avatar)
        holder.itemView.setOnClickListener { onTap(friend) }
    }
}
