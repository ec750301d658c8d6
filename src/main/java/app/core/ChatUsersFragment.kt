package app.core

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elralix.android.client.app.entity.tracker.TrackerInfo
import com.elralix.android.client.app.ui.chat.ChatActivity
import com.elralix.xgps.client.app.R

/**
 * Lists chat users grouped in an expandable list, with pull-to-refresh, and keeps the host
 * activity's selected tracker highlighted; its host, adapter and click listener all come from the
 * ChatActivity it is attached to.
 */
class ChatUsersFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onAttach from the activity's getAppData; setupListView expects it non-null.
     */
    private var chatHost: TrackerStore? = null
    private val binding by viewBinding(ChatUsersFragmentBinding::bind)
    private var adapter: ChatUsersAdapter? = null
    private var childClickListener: TrackerSelectionListener? = null
    val users: MutableMap<Any, Any> = mutableMapOf()

    /**
     * Expands groups 0 to getGroupCount() - 1, so every group starts open; needs the adapter
     * already set on the list.
     */
    private fun expandAllGroups() {
        repeat(adapter!!.getGroupCount()) {
            binding.usersList.expandGroup(it)
        }
    }

    private fun setupListView() {
        binding.usersList.setDivider(null)
        binding.usersList.setChildDivider(null)
        binding.usersList.setDividerHeight(0)
        // If the host is not ready yet, the loading view stays as the empty view until showUsers
        // is called later.
        if (chatHost!!.isReady()) {
            showUsers()
        }
        binding.usersList.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
            val child = adapter!!.getChild(groupPosition, childPosition)
            childClickListener!!.onTrackerSelected(child, v)
            // Returning false reports the click as not handled.
            false
        }
    }

    /**
     * Scans the groups in order and selects only the first child whose id matches; for example, a
     * match at group 1, child 2 calls setSelectedChild(1, 2, true), which also expands that group.
     */
    private fun selectTracker(selectedTracker: TrackerInfo) {
        adapter?.let {
            repeat(it.groupCount) { group ->
                repeat(it.getChildrenCount(group)) { child ->
                    val tracker = it.getChild(group, child)
                    if (tracker != null && tracker.id == selectedTracker.id) {
                        binding.usersList.setSelectedChild(group, child, true)
                        return
                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.chat_menu, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // Inflated without attaching to the container, as the fragment framework adds the view
        // itself.
        return activity?.getLayoutInflater()?.inflate(R.layout.chat_users_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearUsers()
    }

    override fun onResume() {
        super.onResume()
        requireActivity().setTitle(getString(R.string.messages_title))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // The loading view serves as the empty view until showUsers replaces it with emptyView.
        binding.usersList.setEmptyView(binding.loadingView)
        setupListView()
        binding.swipeRefresh.setOnRefreshListener(this)
        binding.swipeRefresh.setColorSchemeResources(R.color.primary_color, R.color.accent_color)
    }

    fun clearUsers() {
        users.clear()
    }

    fun getAdapter(): ChatUsersAdapter? {
        return adapter
    }

    /**
     * The adapter must be set before expandAllGroups and selectTracker, since both read group and
     * child positions through it.
     */
    fun showUsers() {
        binding.usersList.setAdapter(adapter)
        binding.usersList.setEmptyView(binding.emptyView)
        binding.loadingView.setVisibility(View.GONE)
        expandAllGroups()
        val chatActivity = activity as ChatActivity?
        if (chatActivity != null) {
            val selectedTracker = chatActivity.getSelectedTracker()
            if (selectedTracker != null) {
                selectTracker(selectedTracker)
            }
        }
    }

    /**
     * Replaces the adapter's users wholesale rather than merging; map must be non-null and the
     * fragment attached.
     */
    fun setUsers(map: Map<Any, Any>?) {
        adapter!!.users.clear()
        adapter!!.users.putAll(map!!)
        adapter!!.notifyDataSetChanged()
    }

    /**
     * onAttach runs before onViewCreated, so chatHost, adapter and childClickListener exist by the
     * time setupListView reads them.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val host = activity as ChatActivity?
        chatHost = host?.getAppData()
        adapter = ChatUsersAdapter(chatHost, activity as ChatActivity?)
        childClickListener = activity as ChatActivity?
    }

    override fun onRefresh() {
        // Nothing happens when the activity is null; the swipe layout is passed along to the
        // listener.
        val listener = activity as RefreshListener?
        listener?.refresh(binding.swipeRefresh)
    }
}
