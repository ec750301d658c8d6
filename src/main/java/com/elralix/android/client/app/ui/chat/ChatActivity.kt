/*
 * Runs the chat screen: ChatUsersFragment lists the devices, and picking one opens a
 * ChatMessageFragment for it, beside the list when the layout has a message pane, otherwise in
 * place of the list with a back-stack entry. A source_id extra from onCreate or onNewIntent waits
 * in pendingSourceId until appData is ready, and applyPreferences then opens that device's chat
 * once and clears it. While the screen is resumed, a local RECEIVED_MESSAGE_INTENT broadcast makes
 * each attached message fragment load its newest messages.
 */
package com.elralix.android.client.app.ui.chat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.ChatMessageFragment
import app.core.ChatUsersFragment
import app.core.RefreshListener
import app.core.TrackerSelectionListener
import com.elralix.android.client.app.entity.tracker.TrackerInfo
import com.elralix.android.client.app.ui.BaseTrackerListActivity
import com.elralix.xgps.client.app.R

/**
 * The chat screen: the devices with a chat (ChatUsersFragment) and the messages of one device
 * (ChatMessageFragment). Started with the device's "source_id" (details screen, chat push), it
 * opens that device's messages once the trackers are loaded.
 */
class ChatActivity : BaseTrackerListActivity(), TrackerSelectionListener, RefreshListener {
    private var selectedTracker: TrackerInfo? = null
    /**
     * -1 means nothing is pending; openPendingChat ignores any negative id.
     */
    private var pendingSourceId = -1

    /** A chat push (GcmIntentService) carries no message: the open chat loads its newest ones. */
    private val messageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            supportFragmentManager.fragments.filterIsInstance<ChatMessageFragment>().forEach { it.loadLatestMessages() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        pendingSourceId = intent.getIntExtra("source_id", -1)
        // Only on first creation: after recreation the FragmentManager restores the users
        // fragment, and adding it again would stack a second one under the same tag.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.chatUsersContainer, ChatUsersFragment(), USERS_TAG)
                .commit()
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered only between onResume and onPause, so pushes that arrive while the screen is
        // hidden trigger no reload.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, IntentFilter("RECEIVED_MESSAGE_INTENT"))
    }

    override fun onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver)
        super.onPause()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An intent without source_id yields -1, which clears any chat still pending.
        pendingSourceId = intent.getIntExtra("source_id", -1)
        openPendingChat()
    }

    fun getSelectedTracker(): TrackerInfo? = selectedTracker

    /** Both lists side by side (the layout has a messages pane). */
    fun isTwoPane(): Boolean = findViewById<View?>(R.id.chatMessageContainer) != null

    override fun applyPreferences() {
        super.applyPreferences()
        (supportFragmentManager.findFragmentByTag(USERS_TAG) as ChatUsersFragment?)?.let {
            // Skipped while the fragment has no view, as when the message fragment has replaced it
            // in one-pane mode.
            if (it.view != null) {
                it.showUsers()
            }
        }
        openPendingChat()
    }

    private fun openPendingChat() {
        // Waits until the trackers are loaded; applyPreferences calls this again then.
        if (pendingSourceId < 0 || !appData.isReady) {
            return
        }
        val tracker = appData.trackers.firstOrNull { it.source.id == pendingSourceId }
        // Cleared even when no tracker matches, so an unknown id is dropped rather than tried
        // again on each reload.
        pendingSourceId = -1
        if (tracker != null) {
            openMessages(tracker)
        }
    }

    override fun onTrackerSelected(tracker: TrackerInfo?, view: View) {
        if (tracker != null) {
            openMessages(tracker)
        }
    }

    private fun openMessages(tracker: TrackerInfo) {
        selectedTracker = tracker
        val fragment = ChatMessageFragment()
        val args = Bundle()
        args.putInt("TRACKER_ID", tracker.id)
        args.putString("TRACKER_LABEL", tracker.label)
        fragment.arguments = args
        val transaction = supportFragmentManager.beginTransaction()
        // With two panes the message pane is swapped without a back-stack entry; with one pane the
        // messages replace the users list and Back returns to it.
        if (isTwoPane()) {
            transaction.replace(R.id.chatMessageContainer, fragment)
        } else {
            transaction.replace(R.id.chatUsersContainer, fragment).addToBackStack(null)
        }
        transaction.commit()
    }

    override fun refresh(swipeRefresh: SwipeRefreshLayout) {
        loadTrackers()
        // The spinner is turned off as soon as loadTrackers returns.
        swipeRefresh.isRefreshing = false
    }

    companion object {
        private const val USERS_TAG = "chat_users"
    }
}
