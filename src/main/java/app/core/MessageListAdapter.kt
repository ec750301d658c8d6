/*
 * Feeds a RecyclerView from a list of chat messages in which a null entry marks the loading row.
 * getItemViewType picks the row kind for each position, and onCreateViewHolder inflates the
 * matching layout. onBindViewHolder fills message rows with text, time and side. The adapter keeps
 * the list it was given and has no method to change it, so whoever changes that list has to notify
 * the adapter.
 */
package app.core

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elralix.android.client.app.entity.ChatMessage
import com.elralix.xgps.client.app.R

/**
 * Rows of the chat message list, newest first: incoming messages on the left, outgoing on the
 * right, each with its submit time. A null entry is the placeholder shown while older messages
 * load.
 */
class MessageListAdapter(
    private val messages: List<ChatMessage?>,
    private val context: Context?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class MessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! turns a layout lacking one of these IDs into a NullPointerException when the
         * holder is created.
         */
        val bubble: LinearLayout = view.findViewById<LinearLayout>(R.id.messageBubble)!!
        val text: TextView = view.findViewById<TextView>(R.id.messageText)!!
        val time: TextView = view.findViewById<TextView>(R.id.messageTime)!!
    }

    class LoadingHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = messages.size

    override fun getItemViewType(position: Int): Int =
        if (messages[position] == null) TYPE_LOADING else TYPE_MESSAGE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_LOADING) {
            LoadingHolder(inflater.inflate(R.layout.chat_loading_item, parent, false))
        } else {
            MessageHolder(inflater.inflate(R.layout.chat_message_item, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A loading row has nothing to fill, so a null entry returns before the cast to
        // MessageHolder.
        val message = messages[position] ?: return
        holder as MessageHolder
        holder.text.text = message.text
        // Without a context the time is left blank rather than formatted.
        holder.time.text = context?.let { DisplayFormatter.formatDateWithTime(message.submitTime, it) } ?: ""
        holder.bubble.gravity =
            if (message.type == ChatMessage.Type.OUTGOING) Gravity.END else Gravity.START
    }

    companion object {
        private const val TYPE_MESSAGE = 0
        private const val TYPE_LOADING = 1
    }
}
