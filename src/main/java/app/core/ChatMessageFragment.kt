/*
 * Shows the chat messages of one tracker in a reversed RecyclerView, newest first, and sends new
 * ones typed into the input field. Requests go through the hosting activity's api. Their results
 * come back through MessageListCallback, which either merges them into the shared `messages` list
 * through addMessages or appends an older page. Scrolling near the oldest loaded item adds a null
 * placeholder and requests the page before it. A second scroll listener tracks whether the newest
 * item is fully visible, which drives the scroll-to-first menu icon. The unsent draft is saved on
 * pause and restored on resume.
 */
package app.core

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elralix.android.client.app.api.chat.MessageListRequest
import com.elralix.android.client.app.api.chat.SendMessageRequest
import com.elralix.android.client.app.api.chat.SendMessageResponse
import com.elralix.android.client.app.entity.ChatMessage
import com.elralix.android.client.app.storage.PreferenceStorage
import com.elralix.android.client.app.ui.chat.ChatActivity
import com.elralix.xgps.client.app.R
import org.joda.time.DateTime

class ChatMessageFragment : Fragment(), TextView.OnEditorActionListener {
    internal val binding by viewBinding(ChatMessageFragmentBinding::bind)
    internal var totalItemCount = 0
    /**
     * Set when a page of older messages is requested and cleared by MessageListCallback once it
     * finishes, so the scroll listener asks for only one page at a time.
     */
    internal var loadingMore = false
    internal var scrollListener: RecyclerView.OnScrollListener? = null
    internal var adapter: MessageListAdapter? = null
    private var preferenceStorage: PreferenceStorage? = null
    private var trackerId: Int? = null
    private var layoutManager: LinearLayoutManager? = null
    private var atFirstPosition = false
    private var scrollToFirstItem: MenuItem? = null
    private var hasNewIncoming = false
    private var firstVisiblePosition = 0
    /**
     * Paging starts when at most this many items remain past the first visible position. With 30
     * items it starts once position 20 is the first visible one.
     */
    private val loadThreshold = 10
    /**
     * Cleared by MessageListCallback after the first request finishes, so only the initial load
     * shows the progress view.
     */
    internal var showProgress = true

    /**
     * Ordered by submit time, newest at index 0. A trailing null is the placeholder shown while an
     * older page loads.
     */
    internal val messages: ArrayList<ChatMessage?> = ArrayList()

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.chat_message_menu, menu)
        scrollToFirstItem = menu.findItem(R.id.scroll_to_first)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return activity?.let {
            return it.layoutInflater?.inflate(R.layout.chat_message_fragment, container, false)
        }
    }


    private fun loadMessages(trackerId: Int?, messageLimit: Int?, toTime: DateTime?, fromLoadMore: Boolean) {
        getChatController()?.let {
            if (showProgress) {
                binding.progress.visibility = View.VISIBLE
            }
            // With no limit given, 20 messages are requested. MessageListCallback compares the
            // page size with this value to detect the end of the history.
            val limit: Int = messageLimit ?: 20
            it.send(
                MessageListRequest(trackerId!!, limit, it.getSessionKey(), toTime),
                MessageListCallback(fromLoadMore, this, limit, activity)
            )
        }
    }

    private fun loadMessagesBefore(trackerId: Int?, toTime: DateTime?, fromLoadMore: Boolean) {
        loadMessages(trackerId, null, toTime, fromLoadMore)
    }

    /**
     * Loads OLDER messages
     */
    fun loadMoreMessages() {
        // Because the list is newest first, the last entry is the oldest loaded message. This
        // requires a non-empty list whose last entry is not a placeholder.
        var smallestId: DateTime = messages[messages.size - 1]!!.submitTime
        // placeholder item shown while older messages are loading
        messages.add(null)
        adapter!!.notifyItemInserted(messages.size - 1)
        // After 700 ms, requests messages up to one millisecond before the oldest loaded one, so
        // that message is not fetched again.
        Handler().postDelayed({
            loadMessagesBefore(trackerId, smallestId.minusMillis(1), true)
        }, 700)
    }

    fun loadLatestMessages() {
        loadMessagesBefore(trackerId, null, false)
    }


    /**
     * Returns the index of the first message older than the given one. For times [10:05, 10:03,
     * 10:01], a 10:04 message goes to index 1. A message older than all goes to the end, and an
     * empty list gives 0.
     */
    private fun findInsertIndex(message: ChatMessage): Int {
        return when {
            messages.isEmpty() -> 0
            else -> {
                for (i in 0 until messages.size) {
                    val prevMessage = messages[i]!!
                    if (message.submitTime.isAfter(prevMessage.submitTime)) {
                        return i
                    }
                }
                messages.size
            }
        }
    }


    private fun setupRecyclerView() {
        adapter = MessageListAdapter(messages, activity)
        layoutManager = LinearLayoutManager(activity)

        // A reversed layout draws index 0, the newest message, at the bottom, and scrolling up
        // moves toward older items.
        layoutManager!!.setReverseLayout(true)
        binding.messageList.layoutManager = layoutManager
        binding.messageList.adapter = adapter

        binding.messageList.setHasFixedSize(true)
        binding.messageList.addItemDecoration(
            DividerDecoration.Builder(requireContext())
                .colorResId(android.R.color.transparent)
                .sizeResId(R.dimen.default_padding)
                .build()
        )
        binding.messageList.itemAnimator = MessageItemAnimator()

        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                totalItemCount = layoutManager!!.itemCount
                firstVisiblePosition =
                    layoutManager!!.findFirstVisibleItemPosition()
                // The layout's item count includes the null placeholder. MessageListCallback
                // removes this listener once a page comes back shorter than its limit, which stops
                // further paging.
                if (!loadingMore && totalItemCount <= firstVisiblePosition + loadThreshold) {
                    loadMoreMessages()
                    loadingMore = true
                }
            }
        }.also {
            binding.messageList.addOnScrollListener(it)
        }
        binding.messageList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // True only when the newest message is fully visible. Reaching it also clears the
                // unread-incoming flag.
                val isFirstPosition =
                    layoutManager!!.findFirstCompletelyVisibleItemPosition() == 0
                setAtFirstPosition(isFirstPosition)
                if (isFirstPosition) {
                    hasNewIncoming = false
                }
            }
        })

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        val args: Bundle = requireArguments()
        trackerId = args.get("TRACKER_ID") as Int?
        if (trackerId == null) {
            Toast.makeText(context, R.string.error_unexpected_error, Toast.LENGTH_SHORT).show()
            activity?.finish()
            return
        }
        val chatActivity = activity as ChatActivity?
        val twoPane = chatActivity?.isTwoPane()
        // In single-pane mode the tracker label becomes the activity title. This assumes the host
        // is a ChatActivity.
        if (!twoPane!!) {
            activity?.setTitle(requireArguments().get("TRACKER_LABEL") as String?)
        }
        setupRecyclerView()
        // Skipped on recreation from saved state, so a restored fragment sends no initial request.
        if (savedInstanceState == null) {
            //load messages only on create of the fragment
            loadLatestMessages()
        }
        // onResume replaces this listener with one that reacts to IME_ACTION_SEND.
        binding.messageInput.setOnEditorActionListener(this)
        binding.buttonSend.click {
            sendInputText()
        }
    }

    private fun onEditorSend(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        return if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendInputText()
            true
        } else {
            false
        }
    }

    private fun sendInputText() {
        val inputText = binding.messageInput.text.toString()
        // The whitespace-only pattern also matches the empty string, so blank input is never sent.
        if (inputText.isEmpty() || inputText.matches("\\s*".toRegex())) {
            return
        }

        // Input stays disabled until the send request finishes, when onRequestFinish enables it
        // again.
        setInputEnabled(false)
        sendMessage(inputText)
    }


    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent): Boolean {
        // Only the key-down event sends, so the matching key-up does not send the same text a
        // second time.
        if (event.action != KeyEvent.ACTION_DOWN) {
            return false
        }
        sendInputText()
        return true
    }


    /**
     * Inserts new messages in submit time order; stops at the loading placeholder
     * or at the first message that is already in the list.
     */
    internal fun addMessages(messages: List<ChatMessage>) {
        loop@ for (message in messages) {
            for (i in 0 until this.messages.size) {
                // Reaching the placeholder ends processing of the whole batch, not just this
                // message.
                if (this.messages[i] == null) {
                    break@loop
                }
                // A known id also ends the batch. An outgoing message whose content differs
                // replaces the stored copy in place.
                if (message.id == this.messages[i]!!.id) {
                    if (message.type == ChatMessage.Type.OUTGOING && message != this.messages[i]) {
                        this.messages[i] = message
                        adapter!!.notifyItemChanged(i, message)
                    }
                    break@loop
                }
            }
            // The scan above exits whenever it meets a null entry, so findInsertIndex never
            // dereferences the placeholder.
            val index = findInsertIndex(message)
            this.messages.add(index, message)
            adapter!!.notifyItemInserted(index)
            // A new newest message scrolls into view if the user is already at the bottom.
            // Otherwise, an incoming message only marks the icon, and the user's own outgoing
            // message jumps straight to it.
            if (index == 0) {
                if (atFirstPosition) {
                    binding.messageList.smoothScrollToPosition(0)
                } else if (message.type == ChatMessage.Type.INCOMING) {
                    hasNewIncoming = true
                    updateScrollToFirstIcon()
                } else {
                    binding.messageList.scrollToPosition(0)
                }
            }
        }
    }

    /**
     * Returns null when the activity is not a BaseActivity; then no request is sent.
     */
    private fun getChatController() = activity.let { activity ->
        if (activity is BaseActivity) {
            activity.api
        } else {
            null
        }
    }


    private fun setInputEnabled(enable: Boolean) {
        // Responses can arrive after the view is destroyed, so views are touched only while one
        // exists.
        if (view == null)
            return
        binding.buttonSend.setEnabled(enable)
        binding.messageInput.setEnabled(enable)
    }

    private fun updateScrollToFirstIcon() {
        if (activity == null) return
        // Requires that the options menu has already been created.
        scrollToFirstItem!!.setEnabled(!atFirstPosition)
        val icon: Int = if (atFirstPosition) {
            R.drawable.ic_scroll_to_first_grey
        } else if (hasNewIncoming) {
            R.drawable.ic_scroll_to_first_red_point
        } else {
            R.drawable.ic_scroll_to_first
        }
        scrollToFirstItem!!.setIcon(icon)
    }

    private fun setAtFirstPosition(isFirstPosition: Boolean) {
        // The icon is refreshed only when the position state actually changes, not on every scroll
        // event.
        if (atFirstPosition != isFirstPosition) {
            atFirstPosition = isFirstPosition
            updateScrollToFirstIcon()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.scroll_to_first) {
            val layoutManager = binding.messageList.layoutManager
            if (layoutManager != null) {
                if (!atFirstPosition) {
                    binding.messageList.smoothScrollToPosition(0)
                }
            }
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        // Keeps the unsent draft across pauses. onResume puts it back and moves the cursor to its
        // end.
        preferenceStorage!!.setLastMessage(binding.messageInput.text.toString())
    }

    override fun onResume() {
        val lastMessage = preferenceStorage!!.lastMessage
        if (lastMessage.isNotEmpty()) {
            binding.messageInput.setText(lastMessage)
            binding.messageInput.setSelection(binding.messageInput.text.length)
        }
        binding.messageInput.setOnEditorActionListener { view, i, keyEvent ->
            onEditorSend(
                view, i, keyEvent
            )
        }
        super.onResume()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        preferenceStorage = PreferenceStorage(context)
    }


    private fun sendMessage(message: String) {
        getChatController()?.let {
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            it.send(
                SendMessageRequest(it.getSessionKey(), trackerId!!, message),
                object : ApiCallback<SendMessageResponse>(activity) {
                    override fun handleResponse(res: SendMessageResponse) {
                        if (view == null)
                            return
                        binding.messageInput.setText("")
                        // After a successful send, the input is cleared and the latest 5 messages
                        // are merged through addMessages. The new outgoing message appears that
                        // way, or replaces its stored copy if it differs.
                        loadMessages(trackerId, 5, null, false)
                    }

                    override fun onRequestFinish() {
                        setInputEnabled(true)
                    }
                })
        }
    }

}
