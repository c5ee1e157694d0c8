/*
 * Binds a list of Friend entries to avatar rows in which at most one row, tracked by
 * expandedPosition, is shown expanded with a border, a faded avatar and a visible delete button.
 * Tapping an avatar at any position but the first expands it through the static bridge methods and
 * reports the friend to the MessageSelectListener. Tapping the delete button reports the friend to
 * the MessageActionListener. The adapter keeps the caller's list by reference and its update
 * methods only mutate entries and notify, so adding or removing friends in the list is left to the
 * caller.
 */
package com.zenrilia.faketext.fakemessage.infogroup;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrilia.faketext.fakemessage.R;
import com.zenrilia.faketext.fakemessage.listener.MessageActionListener;
import com.zenrilia.faketext.fakemessage.listener.MessageSelectListener;
import com.zenrilia.faketext.fakemessage.messenger.model.Friend;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public final class FriendGroupAdapter extends RecyclerView.Adapter {
    private final Context context;
    private ArrayList<Friend> listFriend;
    private MessageSelectListener listener;
    private MessageActionListener deleteListener;
    /**
     * Adapter position of the expanded friend, or -1 when none is expanded.
     */
    private int expandedPosition;
    private boolean expansionRequested;

    public FriendGroupAdapter(Context context, ArrayList<Friend> arrayList, MessageSelectListener messageSelectListener, MessageActionListener messageActionListener) {
        this.context = context;
        this.listFriend = arrayList;
        this.listener = messageSelectListener;
        this.deleteListener = messageActionListener;
        this.expandedPosition = -1;
    }

    // Collapses the previously expanded friend (if any) and expands the one at the given position.
    private final void expandItem(int i) {
        this.expansionRequested = true;
        int nextPosition = i;
        int i3 = this.expandedPosition;
        // Tapping the already expanded friend changes nothing; expansion is not toggled off here.
        if (i3 != nextPosition) {
            // The stored position is range-checked because the list may have shrunk since it was
            // saved.
            if (i3 >= 0 && i3 < this.listFriend.size()) {
                ((Friend) this.listFriend.get(this.expandedPosition)).setExpanded(false);
            }
            this.expandedPosition = nextPosition;
            ((Friend) this.listFriend.get(this.expandedPosition)).setExpanded(true);
            // A full refresh rebinds both the old and the new row, since bindFriend styles each
            // row by comparing its position with expandedPosition.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return this.listFriend.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createFriendHolder(viewGroup, i);
    }

    public final void updateFriendStatus(int i, int i2) {
        int nextPosition = i;
        // A position of -1 is ignored; any other value must be a valid list index or get throws.
        if (nextPosition != -1) {
            ((Friend) this.listFriend.get(nextPosition)).setStatus(i2);
            notifyItemChanged(nextPosition);
        }
    }

    /**
     * Edits the Friend object inside the caller's list, so the caller sees the new name as well.
     */
    public final void renameFriendAt(int i, String str) {
        ((Friend) this.listFriend.get(i)).setName(str);
        notifyItemChanged(i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        FriendViewHolder viewHolder = (FriendViewHolder) holder;
        bindFriend(viewHolder, i);
    }

    public void bindFriend(FriendViewHolder friendViewHolder, int i) {
        final Friend friend = (Friend) this.listFriend.get(i);
        final FriendViewHolder holder = friendViewHolder;
        // Both branches set every styled property because holders are recycled and would otherwise
        // keep a previous row's look.
        if (i == this.expandedPosition) {
            holder.getDeleteView().setVisibility(View.VISIBLE);
            holder.getAvatarView().setBorderWidth(8);
            holder.getAvatarView().setBorderColor(Color.parseColor("#3370ff"));
            holder.getAvatarView().setAlpha(0.65f);
            View view = holder.itemView;
            view.setActivated(true);
        } else {
            holder.getDeleteView().setVisibility(View.GONE);
            holder.getAvatarView().setBorderWidth(0);
            holder.getAvatarView().setBorderColor(0);
            holder.getAvatarView().setAlpha(1.0f);
            View view2 = holder.itemView;
            view2.setActivated(false);
        }
        // Glide shows the placeholder until the avatar URL loads and replaces any earlier request
        // made on this recycled view.
        Glide.with(this.context).load(friend.getAvatarUrl()).placeholder(R.drawable.ic_avata).into(holder.getAvatarView());
        // The first item cannot be expanded or deleted.
        if (i != 0) {
            holder.getAvatarView().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The position is read at click time rather than captured from the bind, since
                    // items may have moved. Position 0 is rejected again here as well, and so is
                    // -1, the position of an item that is being removed.
                    int position = holder.getAdapterPosition();
                    if (position > 0) {
                        FriendGroupAdapter.requestExpand(FriendGroupAdapter.this, position);
                        FriendGroupAdapter.getListener(FriendGroupAdapter.this).onMessageSelected(position, friend);
                    }
                }
            });
            // The delete button only reports the tap, and the adapter itself changes nothing here,
            // so any removal must come from the listener side.
            holder.getDeleteView().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    int position = holder.getAdapterPosition();
                    if (position != -1) {
                        FriendGroupAdapter.getDeleteListener(FriendGroupAdapter.this).onMessageAction(position, friend);
                    }
                }
            });
        }
    }

    public final void setFriendNickname(int i, String str) {
        ((Friend) this.listFriend.get(i)).setNickname(str);
        notifyItemChanged(i);
    }

    public FriendViewHolder createFriendHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_friend_group, viewGroup, false);
        return new FriendViewHolder(inflate);
    }

    /**
     * Clears the expanded flag and rebinds just that row; with no valid stored position nothing
     * happens.
     */
    public final void collapseExpanded() {
        int i = this.expandedPosition;
        if (i >= 0 && i < this.listFriend.size()) {
            ((Friend) this.listFriend.get(this.expandedPosition)).setExpanded(false);
            notifyItemChanged(this.expandedPosition);
            this.expandedPosition = -1;
        }
    }

    /**
     * Only resets the expansion and notifies, so the item must already be gone from the list: with
     * five friends, the caller removes index 3 so getItemCount returns 4, then calls
     * removeItem(3).
     */
    public final void removeItem(int i) {
        this.expandedPosition = -1;
        notifyItemRemoved(i);
    }

    public final class FriendViewHolder extends RecyclerView.ViewHolder {
        private final CircleImageView avatarView;
        private final CircleImageView deleteView;

        /**
         * A layout lacking either view id fails here with a NullPointerException instead of later
         * at bind time.
         */
        public FriendViewHolder(View view) {
            super(view);
            View view2 = view;
            CircleImageView circleImageView = view2.findViewById(R.id.mImgFriendGroup);
            if (circleImageView != null) {
                this.avatarView = circleImageView;
                CircleImageView circleImageView2 = view2.findViewById(R.id.mImgDelete);
                if (circleImageView2 != null) {
                    this.deleteView = circleImageView2;
                } else {
                    throw new NullPointerException();
                }
            } else {
                throw new NullPointerException();
            }
        }

        public final CircleImageView getAvatarView() {
            return this.avatarView;
        }

        public final CircleImageView getDeleteView() {
            return this.deleteView;
        }
    }

    /**
     * These static accessors let the anonymous click listeners in bindFriend reach the private
     * listeners and expandItem.
     */
    public static final MessageSelectListener getListener(FriendGroupAdapter friendGroupAdapter) {
        MessageSelectListener listener = friendGroupAdapter.listener;
        return listener;
    }

    public static final void requestExpand(FriendGroupAdapter friendGroupAdapter, int i) {
        friendGroupAdapter.expandItem(i);
    }

    public static final MessageActionListener getDeleteListener(FriendGroupAdapter friendGroupAdapter) {
        MessageActionListener messageActionListener = friendGroupAdapter.deleteListener;
        return messageActionListener;
    }
}
