/*
 * Collects a new friend's name, avatar, story image and active flag on the shared edit-friend
 * layout. On save it writes the friend first and then a conversation that has that friend as its
 * only member. Images are picked in GalleryActivity, opened with a type code. onResume reloads
 * both images from AppPrefs every time the screen returns, so a pick shows as soon as the gallery
 * closes. saveFriend needs the id from insertFriend before insertConversation, because the
 * membership row is keyed by it.
 */
package com.zenrilia.faketext.fakemessage.addnewfriend

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.zenrilia.faketext.fakemessage.R
import com.zenrilia.faketext.fakemessage.database.ConversationStore
import com.zenrilia.faketext.fakemessage.gallery.GalleryActivity
import com.zenrilia.faketext.fakemessage.messenger.model.Conversation
import com.zenrilia.faketext.fakemessage.messenger.model.Friend
import com.zenrilia.faketext.fakemessage.utils.AppPrefs
import com.zenrilia.faketext.fakemessage.utils.MessageToaster
import kotlinx.android.synthetic.main.activity_edit_friend.*

/**
 * The friend form of EditFriendActivity for a new friend: saving stores the friend and its
 * one-to-one conversation. Picked images come back through AppPrefs (KEY_AVATAR, KEY_STORY).
 */
class AddFriendActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var database: ConversationStore
    private lateinit var toaster: MessageToaster

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_friend)
        database = ConversationStore(this)
        toaster = MessageToaster.create(this)
        // The edit-story strip starts hidden, and the upload area stays invisible until the story
        // switch is turned on; onResume reveals the strip once a story image exists.
        mLnEdit.visibility = View.GONE
        mLnUploadImg.visibility = View.INVISIBLE
        mSwitchActiveEdit.setOnCheckedChangeListener { _, isChecked ->
            mImgStatusEdit.setImageResource(if (isChecked) R.drawable.ic_knob_blue else R.drawable.ic_knob_white)
        }
        mSwitchStoryEdit.setOnCheckedChangeListener { _, isChecked ->
            mImgStoryEdit.setImageResource(if (isChecked) R.drawable.ic_knob_white_1 else R.drawable.ic_knob_white)
            mLnUploadImg.visibility = if (isChecked) View.VISIBLE else View.INVISIBLE
        }
        // All six views share onClick below, which routes by view id.
        for (view in listOf(mRlAvatarEdit, mLnUploadImg, imgUploadImage, mLnEdit, mTvSave, mImgBack)) {
            view.setOnClickListener(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every return to the screen, so the avatar chosen in the gallery appears
        // without any callback from it.
        AppPrefs.getString(AppPrefs.KEY_AVATAR, this)?.let { Glide.with(this).load(it).into(mImgAvatarEdit) }
        AppPrefs.getString(AppPrefs.KEY_STORY, this)?.let {
            mImgChangeStory.visibility = View.VISIBLE
            Glide.with(this).load(it).into(mImgChangeStory)
            mLnViewUpload.visibility = View.GONE
            mLnEdit.visibility = View.VISIBLE
        }
    }

    private fun openGallery(type: Int) {
        startActivity(Intent(this, GalleryActivity::class.java).putExtra("TYPE", type))
    }

    private fun saveFriend() {
        val name = mEditName.text.toString().trim()
        // The trimmed name must be 3 to 30 characters long: "Al" (2) is refused with a toast and
        // nothing is saved, while "Alice" (5) passes.
        if (name.length < 3 || name.length > 30) {
            toaster.show(getString(R.string.noti_text))
            return
        }
        val friend = Friend()
        friend.name = name
        friend.avatar = AppPrefs.getString(AppPrefs.KEY_AVATAR, this)
        friend.active = if (mSwitchActiveEdit.isChecked) 1 else 0
        // With the story switch off, story is stored as null even when an image was picked, and
        // loadConversations reads null as no story.
        friend.story = if (mSwitchStoryEdit.isChecked) AppPrefs.getString(AppPrefs.KEY_STORY, this) else null
        // The new row id is kept on the friend because insertConversation uses friend.id for the
        // membership row.
        friend.id = database.insertFriend(friend)
        val chat = Conversation()
        chat.name = name
        chat.avatar = friend.avatar
        database.insertConversation(chat, arrayListOf(friend))
        finish()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.mRlAvatarEdit -> openGallery(1)
            R.id.mLnUploadImg, R.id.imgUploadImage, R.id.mLnEdit -> openGallery(18)
            R.id.mTvSave -> saveFriend()
            R.id.mImgBack -> onBackPressed()
        }
    }
}
