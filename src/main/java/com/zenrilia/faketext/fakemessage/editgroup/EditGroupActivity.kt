/*
 * Lets the user edit a stored group conversation's name, colour, emoji, avatar and time text.
 * onCreate wires the click handlers and creates the ConversationStore. onResume reads the
 * conversation id from the "ID_CON" extra, loads the row and shows its avatar, and on the first
 * load only fills in the name, colour and emoji. Colour and emoji picks come back through
 * onColorSelected and onEmojiSelected and are held in colorCode and emojiId. An avatar picked in
 * the gallery is read from AppPrefs under KEY_CURRENT_CONVERSATION on each resume. Save checks the
 * name length, then saveGroup writes everything through the store and finishes.
 */
package com.zenrilia.faketext.fakemessage.editgroup

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.bumptech.glide.Glide
import com.zenrilia.faketext.fakemessage.R
import com.zenrilia.faketext.fakemessage.database.ConversationStore
import com.zenrilia.faketext.fakemessage.dialog.ConversationTimeDialog
import com.zenrilia.faketext.fakemessage.listener.TextListener
import com.zenrilia.faketext.fakemessage.gallery.GalleryActivity
import com.zenrilia.faketext.fakemessage.messenger.model.Conversation
import com.zenrilia.faketext.fakemessage.settingmess.EmojiPickListener
import com.zenrilia.faketext.fakemessage.utils.AppPrefs
import com.zenrilia.faketext.fakemessage.utils.ColorHelper
import com.zenrilia.faketext.fakemessage.utils.ImageClickAnimView
import com.zenrilia.faketext.fakemessage.utils.MessageToaster
import com.zenrilia.faketext.fakemessage.view.ColorObject
import com.zenrilia.faketext.fakemessage.view.ColorPickerDialog

import de.hdodenhof.circleimageview.CircleImageView

class EditGroupActivity : AppCompatActivity(), View.OnClickListener, TextListener, EmojiPickListener {


    private lateinit var conversationStore: ConversationStore
    /**
     * Stays null until the first successful onResume load, and onResume uses that null to spot its
     * first load. Element 0 is the only row read anywhere, so an empty result makes the get(0) and
     * !! calls throw.
     */
    private var conversationList: ArrayList<Conversation>? = null
    /**
     * Holds the pending colour. It is copied from the stored row on the first load and overwritten
     * by onColorSelected. saveGroup falls back to the stored colour only while it is null.
     */
    private var colorCode: String? = null
    private var groupNote: String? = null
    /**
     * Filled by loadColorArray from colorCode. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var colorArray: IntArray
    private var avatarPath: String? = null
    /**
     * Holds the last picker shown, so that the selection callbacks can dismiss it.
     */
    private var dialog: ColorPickerDialog? = null
    private var toast: MessageToaster? = null
    /**
     * Re-read from prefs on every resume. A non-empty value is a newly picked avatar, and it takes
     * precedence over the stored one for display and saving.
     */
    private var savedAvatar: String? = null
    /**
     * -1 means no emoji chosen. saveGroup and applyEmojiIfSet treat it as the sentinel.
     */
    private var emojiId: Int? = -1
    /**
     * Stays -1 when the intent lacks "ID_CON", and then onResume loads nothing.
     */
    private var conversationId: Int = -1
    /**
     * A fresh object that saveGroup fills field by field. Anything not set there, or by onText,
     * keeps the Conversation() defaults.
     */
    private var conversation: Conversation = Conversation()


    // --region [functions]
    private fun getTintedDrawable(resId: Int, color: Int): Drawable {
        // The !! throws if the id resolves to no drawable.
        val drawable = ContextCompat.getDrawable(this@EditGroupActivity, resId)!!
        DrawableCompat.setTint(drawable, color)
        return drawable
    }

    private fun applyColorTint(view: ImageView, resId: Int) {
        // Tints with the first colour of colorArray. loadColorArray must have run first, and an
        // empty array makes first() throw NoSuchElementException.
        view.setImageDrawable(getTintedDrawable(resId, colorArray.first()))
    }

    private fun applyGroupColor(code: String) {
        val imgColor = findViewById<ImageView>(R.id.mImgColorGroup)
        ColorHelper.applyColor(imgColor, code)
    }


    private fun applyEmojiIfSet(id: Int) {
        // The -1 sentinel leaves whatever image the layout already shows.
        if (id != -1) {
            setEmojiImage(id)
        }
    }

    private fun setEmojiImage(id: Int) {
        findViewById<ImageView>(R.id.mImgEmojiGroup).setImageResource(id)
    }


    private fun loadColorArray() {
        colorArray = ColorObject.getColorArray(colorCode)
    }

    private fun openGallery() {
        // Nothing comes back as an activity result. When the user returns, onResume re-reads the
        // prefs for a chosen avatar.
        val intent = Intent(this@EditGroupActivity, GalleryActivity::class.java)
        intent.putExtra("TYPE", 20)
        startActivity(intent)
    }

    private fun loadAvatar() {
        // A null list or a null avatar field leaves both avatar views untouched.
        avatarPath = conversationList?.get(0)?.avatar
        if (avatarPath != null) {
            val imgAvatar: AppCompatImageView
            imgAvatar = findViewById(R.id.mImgBigAvatar)
            val targetView: ImageView

            // a group avatar holds two image paths joined by "()"
            if (avatarPath!!.contains("()") && TextUtils.isEmpty(savedAvatar)) {
                imgAvatar.visibility = View.GONE
                val imgGroup = findViewById<ConstraintLayout>(R.id.mImgGroup)
                imgGroup.visibility = View.VISIBLE
                val paths = avatarPath!!.split("()")

                Glide.with(this@EditGroupActivity)
                    .load(paths[0])
                    .into(findViewById<CircleImageView>(R.id.imgBigLeft))

                targetView = findViewById<CircleImageView>(R.id.imgBigRight)
                Glide.with(this@EditGroupActivity)
                    .load(paths[1])
                    .into(targetView)
            } else {
                imgAvatar.visibility = View.VISIBLE
                val imgGroup = findViewById<ConstraintLayout>(R.id.mImgGroup)
                imgGroup.visibility = View.GONE

                // A pending gallery pick wins over the stored path.
                val requestBuilder = if (TextUtils.isEmpty(savedAvatar)) {
                    Glide.with(this@EditGroupActivity)
                        .load(avatarPath)
                } else {
                    Glide.with(this@EditGroupActivity)
                        .load(savedAvatar)
                }
                requestBuilder.circleCrop().into(imgAvatar)

            }
        }
    }

    // --endregion


    // --region [action view]
    private fun setupBackClicks() {
        findViewById<ImageClickAnimView>(R.id.mImgBack)
            .setOnClickListener(this@EditGroupActivity)
        findViewById<AppCompatTextView>(R.id.mTvSave)
            .setOnClickListener(this@EditGroupActivity)
    }

    private fun setupColorEmojiClicks() {
        findViewById<LinearLayout>(R.id.mLnEditColor)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The third argument is 1 here and 2 for the emoji row. The activity passes
                    // itself as the listener, and its onColorSelected and onEmojiSelected dismiss
                    // this dialog through the field.
                    dialog = ColorPickerDialog(
                        this@EditGroupActivity,
                        this@EditGroupActivity,
                        1,
                        conversationId
                    )
                    dialog?.show()
                }
            })
        findViewById<LinearLayout>(R.id.mLnEditEmoji)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    dialog = ColorPickerDialog(
                        this@EditGroupActivity,
                        this@EditGroupActivity,
                        2,
                        conversationId
                    )
                    dialog?.show()
                }
            })
    }

    private fun setupMemberClick() {
        findViewById<LinearLayout>(R.id.mLnEditMember)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val intent =
                        Intent(this@EditGroupActivity, EditMemberActivity::class.java)
                    intent.putExtra("ID_CON", conversationId)
                    intent.putExtra("NAME_CON", conversationList?.get(0)?.name)
                    intent.putExtra("AVATAR_CON", conversationList?.get(0)?.avatar)
                    // Stored member ids and names are reset to null before the member editor
                    // opens.
                    AppPrefs.putString(this@EditGroupActivity, AppPrefs.KEY_MEMBER_IDS, null)
                    AppPrefs.putString(this@EditGroupActivity, AppPrefs.KEY_MEMBER_NAMES, null)
                    startActivity(intent)
                }
            })
    }

    private fun setupConversationClick() {
        findViewById<LinearLayout>(R.id.mLnCoversationGroup)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    // Falls back to the default label when the row has no timeText. The !! throws
                    // if the row never loaded, that is, when conversationId is -1.
                    var time = getString(R.string.string_setmessDialogConversationTime)
                    if (conversationList!![0].timeText != null) {
                        time = conversationList!![0].timeText
                    }
                    val conversationDialog = ConversationTimeDialog(
                        this@EditGroupActivity,
                        R.style.DialogCustomTheme,
                        this@EditGroupActivity,
                        time
                    )
                    conversationDialog.show()
                }
            })
    }

    private fun saveGroup() {
        // Each save builds the row from scratch on this object, with stored values as the fallback
        // for every field that was not picked.
        conversation.id = conversationId
        if (colorCode != null) {
            conversation.colorCode = colorCode
        } else {
            conversation.colorCode = conversationList!![0].colorCode
        }
        if (emojiId != -1) {
            // After the first load, emojiId already holds the stored value, so this branch also
            // covers an unchanged emoji.
            conversation.emojiId = emojiId!!
        } else {
            conversation.emojiId = conversationList!![0].emojiId
        }
        groupNote = conversationList!![0].note
        // The note is carried over only when the stored row has one.
        if (groupNote != null) {
            conversation.note = groupNote
        }
        // onClick has already rejected trimmed names shorter than 3, so the "Mess" plus current
        // epoch millis fallback is not reached through the save button.
        val name = findViewById<AppCompatEditText>(R.id.mEdNameGroup).text?.trim().toString()
        if (name.trim() != "") {
            conversation.name =
            findViewById<AppCompatEditText>(R.id.mEdNameGroup).text?.trim().toString()
        } else {
            conversation.name = "Mess" + System.currentTimeMillis()
        }
        // The time text is cleared to empty on every save, whatever the time dialog showed.
        conversation.timeText = ""
        // These three store calls run in this order. The key passed to updateKey is whatever
        // conversation.key holds, and this method does not set it.
        conversationStore.save(conversation)
        conversationStore.updateKey(conversation.key, conversationId)
        conversationStore.update(conversation)
        // The avatar is written in a separate call, and mirrored to KEY_AVATAR, only when a new
        // one is pending.
        if (!TextUtils.isEmpty(savedAvatar)) {
            conversation.avatar = savedAvatar
            conversationStore.updateAvatar(conversation)
            AppPrefs.putString(this@EditGroupActivity, AppPrefs.KEY_AVATAR, savedAvatar)
        }
        // The pref gets the raw, untrimmed field text, while conversation.name was trimmed.
        AppPrefs.putString(this@EditGroupActivity, AppPrefs.KEY_GROUP_NAME, findViewById<AppCompatEditText>(R.id.mEdNameGroup).text.toString())
        finish()

    }

    // --endregion
    private fun setupNameWatcher() {
        findViewById<AppCompatEditText>(R.id.mEdNameGroup)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // The save button is highlighted only for non-empty text that differs from the
                    // stored name. Setting the stored name on the first load therefore changes
                    // nothing, and reverting the text does not grey the button again.
                    if (s.toString() != "" && (s.toString() != conversationList?.get(0)?.name)) {
                        findViewById<AppCompatTextView>(R.id.mTvSave)
                            .setTextColor(
                                ContextCompat.getColor(
                                    this@EditGroupActivity,
                                    R.color.colorSetMessSave
                                )
                            )
                        findViewById<AppCompatTextView>(R.id.mTvSave).setEnabled(true)
                    }
                }
            })
    }

    /**
     * Stores the pick as the pending colour and previews it. The !! throws if the picker passes a
     * null code.
     */
    override fun onColorSelected(colorId: Int, colorCode: String?) {
        this.colorCode = colorCode
        applyGroupColor(colorCode!!)

        // The like emoji is drawn in the group colour, so it is re-tinted from the new colorCode.
        if (emojiId == R.drawable.ic_emoji_like) {
            loadColorArray()
            val imgEmoji = findViewById<ImageView>( R.id.mImgEmojiGroup)
            applyColorTint(imgEmoji, R.drawable.ic_emoji_like)
        }

        findViewById<AppCompatTextView>(R.id.mTvSave)
            .setTextColor(
                ContextCompat.getColor(
                    this@EditGroupActivity,
                    R.color.colorSetMessSave
                )
            )
        findViewById<AppCompatTextView>(R.id.mTvSave).setEnabled(true)
        dialog?.dismiss()
    }

    /**
     * Stores the sticker on the object that saveGroup writes, with stickerId reset to 0.
     */
    override fun onText(sticker: String?) {
        conversation.sticker = sticker
        conversation.stickerId = 0
        findViewById<AppCompatTextView>(R.id.mTvSave)
            .setTextColor(
                ContextCompat.getColor(
                    this@EditGroupActivity,
                    R.color.colorSetMessSave
                )
            )
        findViewById<AppCompatTextView>(R.id.mTvSave).setEnabled(true)
    }


    override fun onEmojiSelected(resId: Int) {
        emojiId = resId
        // Shows the emoji, then re-tints it when it is the like icon, so it matches the current
        // colour.
        applyEmojiIfSet(resId)
        if (emojiId == R.drawable.ic_emoji_like) {
            loadColorArray()
            val imgEmoji = findViewById<ImageView>( R.id.mImgEmojiGroup)
            applyColorTint(imgEmoji, resId)
        }

        findViewById<AppCompatTextView>(R.id.mTvSave)
            .setTextColor(
                ContextCompat.getColor(
                    this@EditGroupActivity,
                    R.color.colorSetMessSave
                )
            )
        findViewById<AppCompatTextView>(R.id.mTvSave).setEnabled(true)
        dialog?.dismiss()
    }

    override fun onBackPressed() {
        // Finishes without saving, so any pending picks are dropped.
        finish()
    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.mImgBack -> {
                    onBackPressed()
                }

                R.id.mTvSave -> {
                    // Both checks use the trimmed name. For example, "  ab " trims to "ab", length
                    // 2, and is rejected. Names up to 30 characters are saved, and 31 are
                    // rejected. Every rejection shows the same noti_text message.
                    val name = findViewById<AppCompatEditText>(R.id.mEdNameGroup).text.toString().trim()
                    if (TextUtils.isEmpty(name)) {
                        toast!!.show(getString(R.string.noti_text))
                    } else if (name.length < 3 || name.length > 30) {
                        toast!!.show(getString(R.string.noti_text))
                    } else {
                        saveGroup()
                    }
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clears the pending-avatar pref on each create, so the first onResume read is empty
        // unless a later gallery visit writes it.
        AppPrefs.putString(this@EditGroupActivity, AppPrefs.KEY_CURRENT_CONVERSATION, "")
        setContentView(R.layout.activity_edit_group)
        toast = MessageToaster.from(this@EditGroupActivity)
        findViewById<AppCompatTextView>(R.id.mTvTitle).text =
            getString(R.string.edit_group)
        // After these two lines the button is enabled. Only its colour marks it idle, and
        // onClick's validation guards the save.
        findViewById<AppCompatTextView>(R.id.mTvSave).setEnabled(false)
        findViewById<AppCompatTextView>(R.id.mTvSave).setEnabled(true)
        findViewById<AppCompatTextView>(R.id.mTvSave)
            .setTextColor(
                ContextCompat.getColor(
                    this@EditGroupActivity,
                    R.color.colorTabLayout
                )
            )
        // Must be created here because onResume, which runs after onCreate, reads from it.
        conversationStore = ConversationStore(this@EditGroupActivity)

        setupColorEmojiClicks()
        setupMemberClick()
        setupConversationClick()
        setupBackClicks()
        setupNameWatcher()

        findViewById<AppCompatImageView>(R.id.mImgBigAvatar).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openGallery()
            }
        })
        findViewById<ConstraintLayout>(R.id.mImgGroup).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openGallery()
            }
        })

    }

    /**
     * Runs again after returning from the gallery. The row is reloaded from the store each time;
     * colorCode and emojiId take the stored values on the first load only.
     */
    override fun onResume() {
        super.onResume()
        val intent = intent
        // Any avatar chosen in the gallery is picked up here on each return.
        savedAvatar = AppPrefs.getString(AppPrefs.KEY_CURRENT_CONVERSATION, this@EditGroupActivity)
        if (intent != null) {
            conversationId = intent.getIntExtra("ID_CON", -1)
            if (conversationId != -1) {
                // A pending avatar counts as a change and highlights save.
                if (!TextUtils.isEmpty(savedAvatar)) {
                    findViewById<AppCompatTextView>(R.id.mTvSave)
                        .setTextColor(
                            ContextCompat.getColor(
                                this@EditGroupActivity,
                                R.color.colorSetMessSave
                            )
                        )
                    findViewById<AppCompatTextView>(R.id.mTvSave).setEnabled(true)
                }
                // Captured before the reload replaces the list, because the reload makes it
                // non-null.
                val firstLoad = conversationList == null
                conversationList =
                    conversationStore.loadById(conversationId)

                loadAvatar()
                // Only the first load fills the name, colour and emoji, so picks made before a
                // gallery visit stay pending.
                if (firstLoad) {
                    findViewById<AppCompatEditText>(R.id.mEdNameGroup)
                        .text = Editable.Factory.getInstance().newEditable(conversationList?.get(0)?.name)
                    emojiId = conversationList!![0].emojiId
                    colorCode = conversationList!![0].colorCode
                }
                // After the first load this holds the stored or picked code. The !! throws if the
                // stored colour is null.
                applyGroupColor(colorCode!!)
                applyEmojiIfSet(emojiId!!)
                // Rebuilt on each resume, so the like tint below follows the current colorCode.
                loadColorArray()
                if (emojiId == R.drawable.ic_emoji_like) {
                    val imgEmoji = findViewById<ImageView>(R.id.mImgEmojiGroup)
                    applyColorTint(imgEmoji, emojiId!!)
                }
            }
        }
        // Draws the pending avatar into the big view again. This runs even when no conversation id
        // was given.
        if (savedAvatar != null && savedAvatar != "") {
            Glide.with(this@EditGroupActivity)
                .load(savedAvatar)
                .circleCrop().into(findViewById<AppCompatImageView>(R.id.mImgBigAvatar))
        }
    }
}
