/*
 * Handles a message-list response for ChatMessageFragment. A page shorter than the requested limit
 * removes the paging scroll listener, because no older messages remain. Load-more pages are
 * appended after the existing entries, while other responses are merged through addMessages.
 */
package app.core

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.elralix.android.client.app.api.chat.MessageListResponse

class MessageListCallback(
    private val fromLoadMore: Boolean,
    private val chat: ChatMessageFragment,
    private val limit: Int,
    activity: FragmentActivity?
) : ApiCallback<MessageListResponse>(activity) {


    override fun handleResponse(res: MessageListResponse) {
        val messages = res.list!!
        val size = messages.size
        if (size < limit) {
            chat.binding.messageList.removeOnScrollListener(chat.scrollListener!!)
        }
        if (fromLoadMore) {
            chat.messages.addAll(res.list!!)
            chat.adapter!!.notifyDataSetChanged()
        } else {
            chat.addMessages(res.list!!)
        }
    }

    /**
     * For load-more requests, removes the list's last entry and clears loadingMore so scrolling
     * can request another page. Every finished request hides the progress view.
     */
    override fun onRequestFinish() {
        if (fromLoadMore) {
            chat.messages.removeAt(chat.messages.size - 1)
            chat.adapter!!.notifyItemRemoved(chat.messages.size)
            chat.messages.trimToSize()
            chat.loadingMore = false
        }

        chat.binding.progress.visibility = View.GONE
        chat.showProgress = false
    }

}
