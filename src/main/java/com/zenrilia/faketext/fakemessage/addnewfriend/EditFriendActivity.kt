/*
 * Shows an editor for one stored friend, whose record is loaded by the "id_user" intent extra, and
 * writes the edited name, avatar, active flag and story back through ConversationStore. Images are
 * picked in GalleryActivity. Their paths come back through AppPrefs, which onResume reads into
 * avatarPath and storyPath. The switches, the name watcher and onResume each recompute whether the
 * save button is enabled. On save, a fresh Friend is filled from the widgets and the record that
 * was loaded, given userId, and saved before the activity finishes.
 */
package com.zenrilia.faketext.fakemessage.addnewfriend

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.zenrilia.faketext.fakemessage.R
import com.zenrilia.faketext.fakemessage.database.ConversationStore
import com.zenrilia.faketext.fakemessage.gallery.GalleryActivity
import com.zenrilia.faketext.fakemessage.messenger.model.Friend
import com.zenrilia.faketext.fakemessage.utils.AppPrefs
import com.zenrilia.faketext.fakemessage.utils.MessageToaster
import kotlinx.android.synthetic.main.activity_edit_friend.*

class EditFriendActivity : AppCompatActivity(), View.OnClickListener {
    // Created in onCreate; saveFriend relies on it for the final save.
    private var database: ConversationStore? = null
    // A new Friend that saveFriend fills in; fields it never assigns keep the values a fresh
    // Friend() has.
    private var editingUser: Friend? = null

    // Holds the result of findFriends(userId). Only element 0 is read, so the code needs at least
    // one match for the id.
    private var listUser: ArrayList<Friend>? = null

    // Image paths read from AppPrefs; null means no new image is picked.
    private var avatarPath: String? = null
    private var storyPath: String? = null
    // Stays -1 when the intent has no "id_user" extra, and is copied onto editingUser before
    // saving.
    private var userId: Int = 0
    private var userName: String? = null

    private var toaster: MessageToaster? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_friend)
        mTvTitle.setText(R.string.title_editFriend)

        database = ConversationStore(this@EditFriendActivity)
        toaster = MessageToaster.create(this@EditFriendActivity)

        editingUser = Friend()

        // get data
        val mIntent = intent
        if (mIntent != null) {
            userId = mIntent.getIntExtra("id_user", -1)
            Log.e("EDITAVATARRR//", userId.toString() + "????")
            // Every later read of the stored record uses listUser[0].
            listUser = database!!.findFriends(userId)
            userName = mIntent.getStringExtra("NAME_USER")
            mEditName.setText(userName)
            if (listUser!![0].avatar != null) {
                Glide.with(this)
                    .load(listUser!![0].avatar)
                    .into(mImgAvatarEdit)
            } else {
                mImgAvatarEdit.setImageResource(R.drawable.ic_avata)
            }
        }


        // The active switch and status knob start from the stored flag: 1 gives the blue knob, and
        // any other value gives the white one.
        if (listUser!![0].active == 1) {
            mSwitchActiveEdit.isChecked = true
            mImgStatusEdit.setImageResource(R.drawable.ic_knob_blue)
        } else {
            mSwitchActiveEdit.isChecked = false
            mImgStatusEdit.setImageResource(R.drawable.ic_knob_white)
        }

        // A stored story turns the story switch on and makes the upload area visible.
        if (listUser!![0].story != null) {
            mImgStoryEdit.setImageResource(R.drawable.ic_knob_white_1)
            mLnUploadImg.visibility = View.VISIBLE
            mSwitchStoryEdit.isChecked = true
        } else {
            mImgStoryEdit.setImageResource(R.drawable.ic_knob_white)
            mLnUploadImg.visibility = View.INVISIBLE
            mSwitchStoryEdit.isChecked = false
        }

        // With a stored story, its image is shown in the edit panel and the empty upload panel is
        // hidden.
        if (listUser!![0].story != null) {
            Glide.with(this)
                .load(listUser!![0].story)
                .into(mImgChangeStory)
            mLnViewUpload.visibility = View.GONE
            mLnEdit.visibility = View.VISIBLE
        } else {
            mLnEdit.visibility = View.GONE

        }

        // on Checked Change Listeners
        mSwitchActiveEdit.setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked) {
                mImgStatusEdit.setImageResource(R.drawable.ic_knob_blue)
            } else {
                mImgStatusEdit.setImageResource(R.drawable.ic_knob_white)
            }
            updateSaveButton()
        }

        // Each toggle, on or off, clears the picked story in AppPrefs and resets the panels to the
        // empty upload view. Because of this, a story picked earlier is dropped from the next
        // onResume.
        mSwitchStoryEdit.setOnCheckedChangeListener { compoundButton, isChecked ->
            AppPrefs.putString(this, AppPrefs.KEY_STORY, null)
            mLnViewUpload.visibility = View.VISIBLE
            mLnEdit.visibility = View.GONE
            mImgChangeStory.visibility = View.GONE



            // onResume disables the upload area once a story is picked, so it is enabled again
            // here.
            mLnUploadImg.isEnabled = true
            mLnViewUpload.isEnabled = true
            if (isChecked) {
                mImgStoryEdit.setImageResource(R.drawable.ic_knob_white_1)
                mLnUploadImg.visibility = View.VISIBLE
            } else {
                mImgStoryEdit.setImageResource(R.drawable.ic_knob_white)
                mLnUploadImg.visibility = View.INVISIBLE
            }

            // The avatar path is re-read so the save state reflects a picked avatar.
            avatarPath = AppPrefs.get(AppPrefs.KEY_AVATAR, this)

            updateSaveButton()
        }

        // These three views open the gallery with TYPE 18 and do not store KEY_TYPE, unlike the
        // avatar row.
        bindGalleryClick(mLnUploadImg)
        bindGalleryClick(imgUploadImage)
        bindGalleryClick(mLnEdit)

        bindClickListeners()
        bindNameWatcher()

        // Only the initial colour; onResume runs after onCreate and resets both the colour and the
        // enabled state.
        mTvSave.setTextColor(ContextCompat.getColor(this@EditFriendActivity, R.color.colorTabLayout))
    }

    // click listener
    private fun bindGalleryClick(view: View?) {
        view?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@EditFriendActivity, GalleryActivity::class.java)
                Log.e("ttt", "")
                intent.putExtra("TYPE", 18)
                startActivity(intent)
            }
        })
    }

      // Save is enabled when the trimmed name is non-blank and any image source is present: a
      // picked story or avatar, the story switch on, or a stored avatar. For example, with no
      // picks, a stored avatar and the name "Ann", save is enabled. The name length is not checked
      // here.
      private fun updateSaveButton() {
        val hasRequiredImage =
            (storyPath != null || avatarPath != null) && mEditName!!.text.toString().trim() != ""

        val hasName = (mSwitchStoryEdit.isChecked || listUser!![0].avatar != null) && mEditName!!.text.toString().trim() != ""

        val canSave = hasRequiredImage || hasName
       mTvSave.isEnabled = canSave

        if (canSave) {
           mTvSave.setTextColor(
                ContextCompat.getColor(
                    this@EditFriendActivity,
                    R.color.colorTabLayout
                )
            )
        } else {
           mTvSave.setTextColor(ContextCompat.getColor(this@EditFriendActivity, R.color.colorGray))
        }
    }

    // Watches the name field on each keystroke.
    private fun bindNameWatcher() {
        mEditName!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (p0.toString().trim() != "") {
                    // A trimmed length outside 3..30 shows the toast on every change and leaves
                    // the save button as it was. Typing "Al" toasts twice, once for each letter.
                    if (p0.toString().trim().length < 3 || p0.toString().trim().length > 30) {
                        toaster!!.show(getString(R.string.noti_text))
                    } else {
                        updateSaveButton()
                    }
                } else {
                    // A blank name always disables save, whatever images are present.
                    mTvSave.isEnabled = false
                    mTvSave.setTextColor(
                        ContextCompat.getColor(
                            this@EditFriendActivity,
                            R.color.colorGray
                        )
                    )
                }
            }

            override fun afterTextChanged(p0: Editable?) {

            }
        })
    }

    private fun bindClickListeners() {
        mRlAvatarEdit.setOnClickListener(this)
        mTvSave.setOnClickListener(this)
        mImgBack.setOnClickListener(this)
        mRlAddFriendEdit.setOnClickListener(this)
    }

    // Runs after onCreate and again on return from GalleryActivity, picking up any paths it left
    // in AppPrefs.
    override fun onResume() {
        super.onResume()

        storyPath = AppPrefs.get(AppPrefs.KEY_STORY, this@EditFriendActivity)
        if (storyPath != null) {
            mImgChangeStory.visibility = View.VISIBLE
            Glide.with(this)
                .load(storyPath)
                .into(mImgChangeStory)
            mLnViewUpload.visibility = View.GONE
            mLnEdit.visibility = View.VISIBLE
            // Once a story is picked, the upload area stops responding until the story switch is
            // toggled.
            mLnUploadImg.isEnabled = false

            mTvSave.isEnabled = true
            mTvSave.setTextColor(ContextCompat.getColor(this@EditFriendActivity, R.color.colorTabLayout))
        }

        avatarPath = AppPrefs.get(AppPrefs.KEY_AVATAR, this@EditFriendActivity)
        if (avatarPath != null) {
            Glide.with(this)
                .load(avatarPath)
                .into(mImgAvatarEdit)
        }
        // This rule is narrower than updateSaveButton: only picked paths count. So on the first
        // resume with nothing picked, save starts disabled even when the stored avatar is set.
        if ((storyPath != null || avatarPath != null) && mEditName!!.text.toString().trim() != "") {
            mTvSave.isEnabled = true
            mTvSave.setTextColor(ContextCompat.getColor(this@EditFriendActivity, R.color.colorTabLayout))
        } else {
            mTvSave.isEnabled = false
            mTvSave.setTextColor(ContextCompat.getColor(this@EditFriendActivity, R.color.colorGray))
        }
    }

    // Does nothing when the trimmed name is blank. onClick has already rejected names outside
    // 3..30 characters.
    private fun saveFriend() {

        if (mEditName!!.text.toString().trim() != "") {
            if (editingUser != null) {
                editingUser!!.name = listUser!![0].name
            }
            // The avatar is assigned only when a new one is picked; it is not copied from
            // listUser[0].
            if (avatarPath != null) {
                if (editingUser != null) {
                    editingUser!!.avatar = avatarPath
                }
            }
            if (editingUser != null) {
                editingUser!!.name = mEditName.text.toString().trim()
            }
            if (mSwitchActiveEdit!!.isChecked) {
                if (editingUser != null) {
                    editingUser!!.active = 1
                }
            } else {
                if (editingUser != null) {
                    editingUser!!.active = 0
                }
            }
            // With the switch on, a newly picked story wins, otherwise the stored story is kept.
            // With the switch off, the story is cleared.
            if (mSwitchStoryEdit!!.isChecked) {
                if (storyPath != null) {
                    if (editingUser != null) {
                        editingUser!!.story = storyPath
                    }
                } else {
                    if (editingUser != null) {
                        editingUser!!.story = listUser!![0].story
                    }
                }
            } else {
                if (editingUser != null) {
                    editingUser!!.story = null
                }
            }
            // The id is set last so the save targets the record loaded in onCreate.
            editingUser!!.id = userId
            database?.save(editingUser)
            finish()
        }
    }

    override fun onClick(p0: View?) {
        if (p0 != null && p0.id == R.id.mRlAvatarEdit) {
            val intent = Intent(this, GalleryActivity::class.java)
            // The avatar row passes TYPE 1 and also stores it under KEY_TYPE before opening the
            // gallery.
            intent.putExtra("TYPE", 1)
            AppPrefs.put(AppPrefs.KEY_TYPE, 1, this)
            startActivity(intent)

        } else if (p0 != null && p0.id == R.id.mTvSave) {
            // The same 3..30 trimmed-length rule as the name watcher; only a valid name reaches
            // saveFriend.
            if (mEditName.text.toString().trim().length < 3 || mEditName.text.toString().trim().length > 30) {
                toaster?.show(getString(R.string.noti_text))
            } else {
                saveFriend()
            }

        } else if (p0 != null && p0.id == R.id.mImgBack) {
            onBackPressed()
        } else if (p0 != null && p0.id == R.id.mRlAddFriendEdit) {
            // A tap on the root layout hides the soft keyboard.
            hideKeyboard(mRlAddFriendEdit)
        }
    }

    private fun hideKeyboard(view: View) {
        val inputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the tapped view's window token to dismiss the keyboard for that window.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
