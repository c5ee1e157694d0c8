/*
 * Runs the home screen, which shows a horizontal strip of friends and a vertical list of
 * conversations, both read from ConversationStore and rebuilt with new adapters on every onResume.
 * onCreate seeds a "Me" friend once, starts the billing client, and schedules daily reminder
 * alarms. The billing callbacks save a payment status string, and refreshAlarms reads that string,
 * so the alarms use whatever status is stored when they are scheduled. FriendAdapter and
 * ChatAdapter call back here with positions that index the shared friends and chats lists. The
 * popup menu edits, deletes or re-marks the friend at that position. Back presses close the popups
 * first, then the add-story panel, and only then leave the screen.
 */
package com.zenrilia.faketext.fakemessage.home

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.zenrilia.faketext.fakemessage.R
import com.zenrilia.faketext.fakemessage.database.ConversationStore
import com.zenrilia.faketext.fakemessage.addnewfriend.AddFriendActivity
import com.zenrilia.faketext.fakemessage.addnewfriend.EditFriendActivity
import com.zenrilia.faketext.fakemessage.ads.AlarmRelaxReceiver
import com.zenrilia.faketext.fakemessage.ads.RemoteConfigs
import com.zenrilia.faketext.fakemessage.ads.helper.BillingClient
import com.zenrilia.faketext.fakemessage.ads.helper.PreferenceHelper
import com.zenrilia.faketext.fakemessage.ads.billing.BillingResult
import com.zenrilia.faketext.fakemessage.ads.billing.PurchaseInfo
import com.zenrilia.faketext.fakemessage.ads.screen.SubscriptionActivity
import com.zenrilia.faketext.fakemessage.dialogs.DeleteFriendDialog
import com.zenrilia.faketext.fakemessage.common.callstate.CallStateListener
import com.zenrilia.faketext.fakemessage.listener.IndexListener
import com.zenrilia.faketext.fakemessage.contact.ContactActivity
import com.zenrilia.faketext.fakemessage.gallery.GalleryActivity
import com.zenrilia.faketext.fakemessage.info.InforActivity
import com.zenrilia.faketext.fakemessage.infogroup.InfoGroupActivity1
import com.zenrilia.faketext.fakemessage.messenger.model.Conversation
import com.zenrilia.faketext.fakemessage.messenger.model.Friend
import com.zenrilia.faketext.fakemessage.mystory.MyStoryActivity
import com.zenrilia.faketext.fakemessage.utils.AppPrefs
import com.zenrilia.faketext.fakemessage.utils.ImageClickAnimView
import com.zenrilia.faketext.fakemessage.utils.MessageToaster

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Calendar

/**
 * Implements the click, index, menu and header listener interfaces so the views and both adapters
 * can call straight into this activity.
 */
class HomeActivity : AppCompatActivity(), View.OnClickListener, IndexListener,
    FriendAdapter.MenuListener, FriendAdapter.HeaderListener {


    /**
     * Created at the start of onCreate, before the seeding, loading and deleting that all go
     * through it.
     */
    private lateinit var messageManager: ConversationStore
    /**
     * Stays null until loadFriends runs. After that, position 0 holds the "Your Story"
     * placeholder, and menu indexes from FriendAdapter refer to positions in this list.
     */
    private var friends: ArrayList<Friend>? = null
    /**
     * Positions passed to onPositionChanged index this list, so it must match what ChatAdapter is
     * showing.
     */
    private var chats: ArrayList<Conversation>? = null
    private var friendAdapter: FriendAdapter? = null
    private var chatAdapter: ChatAdapter? = null
    private var menuState = -1
    /**
     * Full-screen layer shown behind the friend menu. onBackPressed checks both popups and sets
     * both to null after dismissing them.
     */
    var dimPopup: PopupWindow? = null
        private set
    var menuPopup: PopupWindow? = null
        private set
    private var toaster: MessageToaster? = null
    /**
     * Built in onCreate and also given the first chance at results in onActivityResult.
     */
    private var adManager: BillingClient? = null

    /**
     * Schedules daily repeating RTC broadcasts to AlarmRelaxReceiver, using request codes to tell
     * them apart. A "NO_PAYMENT" status, or no stored status, gets request code 0 at 19:00 with
     * type "notiSub" and cancels code 1. Any other status gets code 1 at 18:00 with "notiSuccess"
     * and cancels code 0. Request code 2 at 9:00 with "notiFirst" is always scheduled.
     */
    private fun refreshAlarms() {
        val alarmIntent = Intent(this, AlarmRelaxReceiver::class.java)
        val pay =  PreferenceHelper.getString(PreferenceHelper.payStatus,this)

        pay?.let {
            // The comparison ignores case, so "no_payment" also takes the subscription-reminder
            // path.
            if (it.equals("NO_PAYMENT", ignoreCase = true)) {
                val calendarSetSend = Calendar.getInstance()
                val calendarSetNow = Calendar.getInstance()
                alarmIntent.putExtra("count",4)
                alarmIntent.putExtra("type","notiSub")
                var pendingIntent =
                    PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                var alarmManager =
                    (getSystemService(Context.ALARM_SERVICE)) as AlarmManager
                // The alarm repeats every day after its first firing.
                var defaultInterval: Long = AlarmManager.INTERVAL_DAY
                calendarSetSend[Calendar.HOUR_OF_DAY] = 19
                calendarSetSend[Calendar.MINUTE] = 0
                calendarSetSend[Calendar.SECOND] = 0
                var calendarTimeSet: Long = calendarSetSend.timeInMillis
                val calendarTimeNow = calendarSetNow.timeInMillis
                // Moves the first firing to tomorrow if 19:00 has already passed today. For
                // example, at 20:30 the first alarm fires at 19:00 the next day, and at 10:00 it
                // fires at 19:00 today.
                calendarTimeSet =
                    if (calendarTimeSet < calendarTimeNow) calendarSetSend.run {
                        add(
                            Calendar.DATE,
                            1
                        )
                        timeInMillis
                    } else calendarTimeSet
                alarmManager!!.setRepeating(
                    AlarmManager.RTC,
                    calendarTimeSet,
                    defaultInterval,
                    pendingIntent!!
                )

                // Cancels the alarm from the other branch. PendingIntent matching compares the
                // request code and the intent's target, not its extras, so this plain intent with
                // code 1 matches the alarm scheduled with code 1.
                pendingIntent = PendingIntent.getBroadcast(this, 1, Intent(this, AlarmRelaxReceiver::class.java), 0)
                alarmManager = (getSystemService(Context.ALARM_SERVICE)) as AlarmManager
                alarmManager.cancel(pendingIntent)
            }else{
                // Mirror of the unpaid branch for trial or paid users, using request code 1 and an
                // 18:00 start.
                val calendarSetSend = Calendar.getInstance()
                val calendarSetNow = Calendar.getInstance()
                alarmIntent.putExtra("count",4)
                alarmIntent.putExtra("type","notiSuccess")
                var pendingIntent =
                    PendingIntent.getBroadcast(this, 1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                var alarmManager =
                    (getSystemService(Context.ALARM_SERVICE)) as AlarmManager
                var defaultInterval: Long = AlarmManager.INTERVAL_DAY
                calendarSetSend[Calendar.HOUR_OF_DAY] = 18
                calendarSetSend[Calendar.MINUTE] = 0
                calendarSetSend[Calendar.SECOND] = 0
                var calendarTimeSet: Long = calendarSetSend.timeInMillis
                val calendarTimeNow = calendarSetNow.timeInMillis
                // Same roll-over rule as above: if 18:00 has already passed today, the first alarm
                // fires at 18:00 tomorrow.
                calendarTimeSet =
                    if (calendarTimeSet < calendarTimeNow) calendarSetSend.run {
                        add(
                            Calendar.DATE,
                            1
                        )
                        timeInMillis
                    } else calendarTimeSet
                alarmManager!!.setRepeating(
                    AlarmManager.RTC,
                    calendarTimeSet,
                    defaultInterval,
                    pendingIntent!!
                )

                // Removes any pending code-0 subscription reminder left from when the status was
                // unpaid.
                pendingIntent = PendingIntent.getBroadcast(this, 0, Intent(this, AlarmRelaxReceiver::class.java), 0)
                alarmManager = (getSystemService(Context.ALARM_SERVICE)) as AlarmManager
                alarmManager.cancel(pendingIntent)
            }
        } ?:kotlin.run {
            // With no stored status yet, which can happen on a first launch before billing
            // answers, this schedules the same code-0 19:00 reminder as the unpaid branch.
            val calendarSetSend = Calendar.getInstance()
            val calendarSetNow = Calendar.getInstance()
            alarmIntent.putExtra("count",4)
            alarmIntent.putExtra("type","notiSub")
            var pendingIntent =
                PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            var alarmManager =
                (getSystemService(Context.ALARM_SERVICE)) as AlarmManager
            var defaultInterval: Long = AlarmManager.INTERVAL_DAY
            calendarSetSend[Calendar.HOUR_OF_DAY] = 19
            calendarSetSend[Calendar.MINUTE] = 0
            calendarSetSend[Calendar.SECOND] = 0
            var calendarTimeSet: Long = calendarSetSend.timeInMillis
            val calendarTimeNow = calendarSetNow.timeInMillis
            calendarTimeSet =
                if (calendarTimeSet < calendarTimeNow) calendarSetSend.run {
                    add(
                        Calendar.DATE,
                        1
                    )
                    timeInMillis
                } else calendarTimeSet
            alarmManager!!.setRepeating(
                AlarmManager.RTC,
                calendarTimeSet,
                defaultInterval,
                pendingIntent!!
            )

            pendingIntent = PendingIntent.getBroadcast(this, 1, Intent(this, AlarmRelaxReceiver::class.java), 0)
            alarmManager = (getSystemService(Context.ALARM_SERVICE)) as AlarmManager
            alarmManager.cancel(pendingIntent)
        }

        // Runs on every path, after the status-dependent alarm.
        val calendarSetSend = Calendar.getInstance()
        val calendarSetNow = Calendar.getInstance()
        // Overwrites the count and type extras on the shared alarmIntent before the code-2 call,
        // so the 9:00 alarm carries count 3 and "notiFirst".
        alarmIntent.putExtra("count",3)
        alarmIntent.putExtra("type","notiFirst")
        var pendingIntent =
            PendingIntent.getBroadcast(this, 2, alarmIntent, 0)
        var alarmManager =
            (getSystemService(Context.ALARM_SERVICE)) as AlarmManager
        var defaultInterval: Long = AlarmManager.INTERVAL_DAY
        calendarSetSend[Calendar.HOUR_OF_DAY] = 9
        calendarSetSend[Calendar.MINUTE] = 0
        calendarSetSend[Calendar.SECOND] = 0
        var calendarTimeSet: Long = calendarSetSend.timeInMillis
        val calendarTimeNow = calendarSetNow.timeInMillis
        // If 9:00 has already passed today, the first alarm fires at 9:00 tomorrow.
        calendarTimeSet =
            if (calendarTimeSet < calendarTimeNow) calendarSetSend.run {
                add(
                    Calendar.DATE,
                    1
                )
                timeInMillis
            } else calendarTimeSet
        alarmManager!!.setRepeating(
            AlarmManager.RTC,
            calendarTimeSet,
            defaultInterval,
            pendingIntent!!
        )
    }

    // ---------- Lifecycle ----------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        messageManager = ConversationStore(this)
        // ME_ID_KEY holds -1 until the first launch stores the id returned by insertFriend, so the
        // "Me" row is inserted only once.
        if(AppPrefs.getInt(AppPrefs.ME_ID_KEY,this) == -1){
            val friend = Friend()
            friend.name = "Me"
            friend.avatarPath = ""
            friend.id = 2
            friend.storyPath = null
            friend.type = 0
            friend.seen = 1
            val idFriend = messageManager.insertFriend(friend)
            // Saves the id returned by the store, not the id 2 set on the object, as the key's
            // value.
            AppPrefs.setInt(AppPrefs.ME_ID_KEY,idFriend,this)
        }
        toaster = MessageToaster.create(this)
        // The friends strip scrolls horizontally and the chat list scrolls vertically.
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.mRcvFriend).setLayoutManager(layoutManager)
        val layoutManager1 = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.mRcvChat).setLayoutManager(layoutManager1)
        bindClickListeners()
        // Consumes clicks on the AddStory overlay background
        findViewById<LinearLayout>(R.id.mLnAddStory).setOnClickListener { }
        // The billing client is created before start is called inside the try block below.
        adManager = BillingClient(
            this,
            "YOUR_LICENSE_PUBLIC_KEY"
        )
        try {
            // When start succeeds, purchases are queried and each one is checked against
            // remote-config product values. A failed start goes straight to the unpaid handling.
            adManager?.run {
                start(object : BillingClient.InitListener {
                    override fun onResult(result: BillingResult) {
                        if(result.isSuccess){
                            adManager?.run {
                                queryPurchases(object : BillingClient.PurchaseListener {
                                    override fun onPurchase(
                                        billingResult: BillingResult?,
                                        purchase: PurchaseInfo
                                    ) {
                                        // The "sub_free" check comes before "sub_fee_pay", so a
                                        // purchase matching both is saved as TRIAL_PAYMENT.
                                        if(purchase.check(RemoteConfigs.getInstance().values().get("sub_free"))){
                                            PreferenceHelper.setString(this@HomeActivity,PreferenceHelper.payStatus,"TRIAL_PAYMENT")
                                        }else if(purchase.check(RemoteConfigs.getInstance().values().get("sub_fee_pay"))){
                                            PreferenceHelper.setString(this@HomeActivity,PreferenceHelper.payStatus,"ALREADY_PAYMENT")
                                        }else{
                                            PreferenceHelper.setString(this@HomeActivity,PreferenceHelper.payStatus,"NO_PAYMENT")
                                            // The subscription screen opens only while the
                                            // reminderCheck preference is false.
                                            if(!PreferenceHelper.getBoolean(PreferenceHelper.reminderCheck,this@HomeActivity)){
                                                startActivity(Intent(this@HomeActivity, SubscriptionActivity::class.java))
                                            }
                                        }
                                    }
                                })
                            }
                        }else {
                            // If billing setup fails, the status is saved as unpaid, with the same
                            // conditional subscription prompt as an unmatched purchase.
                            PreferenceHelper.setString(this@HomeActivity,PreferenceHelper.payStatus,"NO_PAYMENT")
                            if(!PreferenceHelper.getBoolean(PreferenceHelper.reminderCheck,this@HomeActivity)){
                                startActivity(Intent(this@HomeActivity, SubscriptionActivity::class.java))
                            }

                        }
                    }

                })
            }
        } catch (ex: BillingClient.BillingException) {
            // A BillingException is only logged. onCreate goes on to schedule alarms using the
            // status stored earlier.
            ex.printStackTrace()
        }
        // Uses the stored status at this moment. The billing callbacks above may update it
        // afterwards.
        refreshAlarms()
    }

    override fun onResume() {
        super.onResume()
        // A null avatar path leaves the add-avatar placeholder showing. Otherwise Glide loads the
        // saved path into the round avatar view.
        val avatar = AppPrefs.getString(AppPrefs.AVATAR_KEY, this)
        if (avatar != null) {
            findViewById<ImageView>(R.id.mImgAddAvatar).visibility = View.GONE
            findViewById<CircleImageView>(R.id.mYourAvatar).visibility =
                View.VISIBLE
            Glide.with(this).load(avatar)
                .into(findViewById<CircleImageView>(R.id.mYourAvatar))
        }
        // Hides the add-story panel every time the screen returns to the foreground.
        findViewById<LinearLayout>(R.id.mLnAddStory).visibility = View.GONE
        // Reloads both lists so changes made in other screens appear here.
        loadFriends()
        loadChats()
    }

    /**
     * Sends all these views to onClick, which dispatches on view id.
     */
    private fun bindClickListeners() {
        findViewById<RelativeLayout>(R.id.mRlAvatar).setOnClickListener(this)
        findViewById<ImageClickAnimView>(R.id.mImgInfo).setOnClickListener(this)
        findViewById<ImageClickAnimView>(R.id.mImgGroup).setOnClickListener(this)
        findViewById<ImageClickAnimView>(R.id.mImgContact).setOnClickListener(this)//contact activity
        findViewById<LinearLayout>(R.id.mLnAdd).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.mLnCancel).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.mLnMyStory).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.mLnAddFriend).setOnClickListener(this)
        findViewById<ImageClickAnimView>(R.id.mImgCamera).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.mLnSearch).setOnClickListener(this)
        findViewById<ImageClickAnimView>(R.id.mImgGroup1).setOnClickListener(this)
    }

    // ---------- Data loading ----------

    private fun loadFriends() {
        // USER_ID_KEY, not ME_ID_KEY, decides which row is treated as the user's own. A value of
        // -1 means no own row.
        val myId: Int = AppPrefs.getInt(AppPrefs.USER_ID_KEY, this@HomeActivity)
        // Selects friends with type_friend 0 other than the user's own row, newest id first.
        val query =
            "Select *  from tblUser where type_friend = 0  AND id_User !=" + myId + "  ORDER BY id_User DESC"
        // Placeholder entry with id 0, always inserted at position 0 when a list is shown.
        val myStory = Friend()
        friends = messageManager.queryFriends(query)
        val lnAdd = findViewById<LinearLayout>(R.id.mLnAdd)
        // The resulting order is the placeholder, then the user's own row, then the others. For
        // example, with myId 5 and friend ids 9, 7 and 5 stored, the list becomes [Your Story, 5,
        // 9, 7].
        if (myId != -1) {
            val query1 =
                "Select *  from tblUser where type_friend = 0  AND id_User =" + myId + "  ORDER BY id_User DESC"
            val friendsM = messageManager.queryFriends(query1)
            if (friends != null) {
                myStory.name = "Your Story"
                myStory.id = 0
                myStory.avatarPath = null
                friends!!.add(0, myStory)
                if(friendsM != null){
                    // Puts the user's own row at position 1, right after the placeholder.
                    friends!!.add(1,friendsM[0])
                }
                lnAdd.visibility = View.GONE
            } else {
                lnAdd.visibility = View.VISIBLE
                // If there are no other friends and no own row, the method returns with mLnAdd
                // visible and leaves the previous adapter in place.
                if (friendsM == null) return
                friends = friendsM
                myStory.name = "Your Story"
                myStory.id = 0
                myStory.avatarPath = null
                friends!!.add(0, myStory)
                lnAdd.visibility = View.GONE
            }
        } else {
            // With no own user and no friends, the method returns without changing mLnAdd or the
            // adapter.
            if (friends == null) return
            myStory.name = "Your Story"
            myStory.id = 0
            myStory.avatarPath = null
            friends!!.add(0, myStory)
            lnAdd.visibility = View.GONE
        }
        // A new adapter is built on every load and wired back to this activity for menu and header
        // events.
        val adapter = FriendAdapter(this, friends!!)
        friendAdapter = adapter
        adapter.setMenuListener(this)
        adapter.setHeaderListener(this)
        findViewById<RecyclerView>(R.id.mRcvFriend).adapter = adapter
    }

    private fun loadChats() {
        // A null result leaves the existing chat adapter and list unchanged.
        chats = messageManager.loadConversations()
        chats?.let {
            chatAdapter = ChatAdapter(this, it, this)
            findViewById<RecyclerView>(R.id.mRcvChat).adapter = chatAdapter
        }
    }

    // ---------- MenuListener ----------

    override fun onMenuOpened(holder: FriendAdapter.ViewHolder, context: Context, index: Int) {
        // The menu index is a position in friends as the adapter last received it.
        showFriendMenu(holder, context, index)
    }

    /**
     * index is a position in friends, including the placeholder at 0. The dim popup is shown first
     * so the menu sits above it.
     */
    private fun showFriendMenu(holder: FriendAdapter.ViewHolder, context: Context, index: Int) {
        menuState = 1
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Both popup layouts are inflated without a parent because they live in their own
        // PopupWindows.
        val dimView = inflater.inflate(R.layout.popup_menu_opacity, null)
        dimPopup = PopupWindow(dimView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dimPopup!!.showAtLocation(holder.itemView, Gravity.CENTER, 0, 0)
        val popupView = inflater.inflate(R.layout.popup_menu_home, null)
        val popup = PopupWindow(this)
        menuPopup = popup
        popup.contentView = popupView
        popup.width = ViewGroup.LayoutParams.MATCH_PARENT
        popup.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The menu drops down from the anchor view of the row that was tapped.
        popup.showAsDropDown(holder.getAnchorView(), 0, 0)

        // Set names
        val name = friends!![index].name
        (popupView.findViewById<View>(R.id.txtEditName) as TextView).text = String.format(getString(R.string.edit_person), name)
        (popupView.findViewById<View>(R.id.txtDeleteName) as TextView).text = String.format(getString(R.string.delete_person), name)

        // Seen option only for friends with a story
        val friend = friends!![index]
        val seenLayout = popupView.findViewById<LinearLayout>(R.id.mLayoutSeen)
        // The seen row appears only for friends whose storyPath is not null.
        seenLayout.visibility = if (friend.storyPath != null) View.VISIBLE else View.GONE
        val seenIcon = popupView.findViewById<ImageView>(R.id.mImgSeen)
        seenIcon.setImageResource(
            if (friend.seen == 1) R.drawable.ic_popupmenu_seen else R.drawable.ic_not_seen
        )

        // A tap on the menu background or on the dim layer closes both popups together.
        popupView.setOnClickListener {
            menuPopup!!.dismiss()
            dimPopup!!.dismiss()
        }
        dimView.setOnClickListener {
            menuPopup!!.dismiss()
            dimPopup!!.dismiss()
        }
        popupView.findViewById<LinearLayout>(R.id.mLayoutEdit).setOnClickListener {
            val friend = friends!![index]
            // The user's own row opens MyStoryActivity with its story path saved under both story
            // keys. Any other friend opens EditFriendActivity with id and name extras, the avatar
            // path in EDIT_NAME_KEY, and EDIT_FRIEND_KEY cleared.
            if (friend.id == AppPrefs.getInt(AppPrefs.USER_ID_KEY, this@HomeActivity)) {
                val intent = Intent(this@HomeActivity, MyStoryActivity::class.java)
                intent.putExtra("id_user", friend.id)
                AppPrefs.setString(this@HomeActivity, AppPrefs.STORY_ID_KEY, friend.storyPath)
                AppPrefs.setString(this@HomeActivity, AppPrefs.STORY_PATH_KEY, friend.storyPath)
                startActivity(intent)
            } else {
                val intent = Intent(this@HomeActivity, EditFriendActivity::class.java)
                intent.putExtra("id_user", friend.id)
                intent.putExtra("NAME_USER", friend.name)
                AppPrefs.setString(this@HomeActivity, AppPrefs.EDIT_NAME_KEY, friend.avatarPath)
                AppPrefs.setString(this@HomeActivity, AppPrefs.EDIT_FRIEND_KEY, null)
                startActivity(intent)
            }
            menuPopup!!.dismiss()
            dimPopup!!.dismiss()
        }
        popupView.findViewById<LinearLayout>(R.id.mLayoutDelete).setOnClickListener {
            val friend = friends!![index]
            // The delete happens only when the dialog calls onCallStart. onCallEnd does nothing.
            DeleteFriendDialog(this@HomeActivity, friend.id).setListener(object : CallStateListener {
                override fun onCallStart() {
                    // Reads the friend at the same index again when the callback runs, then
                    // removes it from the store and from the shown list.
                    val selected = friends!![index]
                    messageManager.deleteFriend(selected.id)
                    removeFriend(selected)
                    // Deleting the user's own row resets USER_ID_KEY to -1, so loadFriends then
                    // takes the path with no own user.
                    if (selected.id == AppPrefs.getInt(AppPrefs.USER_ID_KEY, this@HomeActivity)) {
                        AppPrefs.setInt(AppPrefs.USER_ID_KEY, -1, this@HomeActivity)
                    }
                }

                override fun onCallEnd() {}
            }).show()
            // The popups close as soon as the dialog is shown, and the dialog stays open on its
            // own.
            menuPopup!!.dismiss()
            dimPopup!!.dismiss()
        }
        popupView.findViewById<LinearLayout>(R.id.mLayoutSeen).setOnClickListener {
            val f = friends!![index]
            val seen: Int
            // A seen value of 0 becomes 1, and any other value becomes 0. The new value is saved
            // through updateSeen and the strip is redrawn.
            if (f.seen == 0) {
                (popupView.findViewById<View>(R.id.mImgSeen) as ImageView).setImageResource(R.drawable.ic_not_seen)
                seen = 1
            } else {
                (popupView.findViewById<View>(R.id.mImgSeen) as ImageView).setImageResource(R.drawable.ic_popupmenu_seen)
                seen = 0
            }
            f.seen = seen
            messageManager.updateSeen(seen, f.id)
            friendAdapter?.notifyDataSetChanged()
            menuPopup!!.dismiss()
            dimPopup!!.dismiss()
        }
    }

    /**
     * Removes the first element equal to friend and redraws the whole strip.
     */
    fun removeFriend(friend: Friend) {
        friends!!.remove(friend)
        friendAdapter!!.notifyDataSetChanged()
    }

    // ---------- IndexListener ----------

    override fun onPositionChanged(position: Int) {
        // The position must be a valid index into chats. The conversation is deleted from the
        // store first, then from the list, and the whole list is redrawn.
        val chatList = chats!!
        messageManager.deleteConversation(chatList[position].id)
        chatList.remove(chatList[position])
        chatAdapter!!.notifyDataSetChanged()
    }

    // ---------- HeaderListener ----------

    override fun showAddStoryPanel() {
        // Called by FriendAdapter to open the same panel that mLnAdd opens.
        findViewById<LinearLayout>(R.id.mLnAddStory).visibility = View.VISIBLE
    }

    // ---------- Activity callbacks ----------

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        adManager?.let {
            // When handleActivityResult returns true, the billing client has taken the result and
            // nothing else processes it.
            if (it.handleActivityResult(requestCode, resultCode, data)) {
                return
            }
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Back closes things in this order: any open popup, then the add-story panel, and only then
     * the default back action.
     */
    override fun onBackPressed() {
        // If any popup is showing, dismiss it instead of going back
        if ((menuPopup != null && menuPopup!!.isShowing) || (dimPopup != null && dimPopup!!.isShowing)) {
            menuPopup?.dismiss()
            dimPopup?.dismiss()
            // Clearing both references makes the next back press skip the popup check.
            dimPopup = null
            menuPopup = null
            return
        }

        // If AddStory panel is visible, hide it
        val lnAddStory = findViewById<LinearLayout>(R.id.mLnAddStory)
        if (lnAddStory.visibility == View.VISIBLE) {
            lnAddStory.visibility = View.GONE
            return
        }
        super.onBackPressed()
    }

    // ---------- Click handling ----------

    override fun onClick(view: View) {
        when (view.id) {
            // These three ids only show the "no function" toast.
            R.id.mImgCamera, R.id.mImgGroup1, R.id.mLnSearch -> toaster?.show(getString(R.string.no_function))
            R.id.mImgContact -> {
                // CONTACT_CLICK is cleared before ContactActivity opens.
                AppPrefs.setString(this, AppPrefs.CONTACT_CLICK, null)
                startActivity(Intent(this, ContactActivity::class.java))
            }
            R.id.mImgGroup -> {
                // Clears the group preferences and passes EDIT_GROUP 0 to InfoGroupActivity1.
                val groupIntent = Intent(this@HomeActivity, InfoGroupActivity1::class.java)
                AppPrefs.setString(this@HomeActivity, AppPrefs.GROUP_CLICK, null)
                AppPrefs.setString(this@HomeActivity, AppPrefs.GROUP_OPEN, null)
                groupIntent.putExtra("EDIT_GROUP", 0)
                startActivity(groupIntent)
            }
            R.id.mImgInfo -> startActivity(Intent(this, InforActivity::class.java))
            // Only opens the add-story panel. The panel's own buttons, add friend, cancel and my
            // story, hide it again.
            R.id.mLnAdd -> findViewById<LinearLayout>(R.id.mLnAddStory).visibility = View.VISIBLE
            R.id.mLnAddFriend -> {
                findViewById<LinearLayout>(R.id.mLnAddStory).visibility = View.GONE
                AppPrefs.setString(this, AppPrefs.ADD_FRIEND_CLICK, null)
                AppPrefs.setString(this, AppPrefs.ADD_FRIEND_OPEN, null)
                val addIntent = Intent(this@HomeActivity, AddFriendActivity::class.java)
                startActivity(addIntent)
            }
            R.id.mLnCancel -> findViewById<LinearLayout>(R.id.mLnAddStory).visibility = View.GONE
            // Clearing both story keys opens MyStoryActivity with no story chosen. The edit menu
            // path fills these keys instead.
            R.id.mLnMyStory -> {
                findViewById<LinearLayout>(R.id.mLnAddStory).visibility = View.GONE
                val storyIntent = Intent(this, MyStoryActivity::class.java)
                AppPrefs.setString(this, AppPrefs.STORY_ID_KEY, null)
                AppPrefs.setString(this, AppPrefs.STORY_PATH_KEY, null)
                startActivity(storyIntent)
            }
            // Tapping the avatar area opens GalleryActivity.
            R.id.mRlAvatar -> startActivity(Intent(this@HomeActivity, GalleryActivity::class.java))
        }
    }
}
