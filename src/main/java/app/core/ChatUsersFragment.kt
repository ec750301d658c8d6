package app.core

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.d
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elralix.android.client.app.entity.tracker.TrackerInfo
import com.elralix.android.client.app.ui.chat.ChatActivity
import com.elralix.xgps.client.app.R

class ChatUsersFragment : d(), SwipeRefreshLayout.OnRefreshListener {

    private var chatHost: AppData? = null
    private val binding by viewProperty(ChatUsersFragmentBinding::bind)
    private var adapter: ChatUsersAdapter? = null
    private var childClickListener: TrackerSelectionListener? = null
    var users: MutableMap<Any, Any> = mutableMapOf()

    private fun expandAllGroups() {
        repeat(adapter!!.getGroupCount()) {
            binding.usersList.expandGroup(it)
        }
    }

    private fun setupListView() {
        binding.usersList.setDivider(null)
        binding.usersList.setChildDivider(null)
        binding.usersList.setDividerHeight(0)
        // When the host is not ready yet, the list keeps the loading view as its empty view.
        if (chatHost!!.isReady()) {
            showUsers()
        }
        binding.usersList.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
            val child = adapter!!.getChild(groupPosition, childPosition)
            childClickListener!!.onTrackerSelected(child, v)
            // Returning false leaves the click unconsumed, so the list still runs its own
            // child-click handling after the listener is told.
            false
        }
    }

    private fun selectTracker(selectedTracker: TrackerInfo) {
        adapter?.let {
            repeat(it.groupCount) { group ->
                repeat(it.getChildrenCount(group)) { child ->
                    val tracker = it.getChild(group, child)
                    if (tracker != null && tracker.id == selectedTracker.id) {
                        binding.usersList.setSelectedChild(group, child, true)
                        // This return leaves selectTracker itself, not just the lambda, so only
                        // the first child with a matching id is selected.
                        return
                    }
                }
            }
        }
    }

    override fun A0(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.chat_menu, menu)
    }

    override fun B0(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return k()?.getLayoutInflater()?.inflate(R.layout.chat_users_fragment, container, false)
    }

    override fun E0() {
        super.E0()
        // Only this fragment's own users map is cleared. The adapter's users stay as they are.
        clearUsers()
    }

    override fun S0() {
        super.S0()
        x1().setTitle(W(R.string.messages_title))
    }

    override fun W0(view: View, savedInstanceState: Bundle?) {
        super.W0(view, savedInstanceState)
        N1(true)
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

    fun showUsers() {
        binding.usersList.setAdapter(adapter)
        // From now on an empty list shows the empty view instead of the loading view set up when
        // the view was created.
        binding.usersList.setEmptyView(binding.emptyView)
        binding.loadingView.setVisibility(View.GONE)
        // The group count comes from the adapter, so this must follow setAdapter.
        expandAllGroups()
        val chatActivity = k() as ChatActivity?
        if (chatActivity != null) {
            val selectedTracker = chatActivity.getSelectedTracker()
            if (selectedTracker != null) {
                selectTracker(selectedTracker)
            }
        }
    }

    fun setUsers(map: Map<Any, Any>?) {
        // The adapter's contents are replaced, not merged. The map must not be null.
        adapter!!.users.clear()
        adapter!!.users.putAll(map!!)
        adapter!!.notifyDataSetChanged()
    }

    override fun u0(context: Context) {
        super.u0(context)
        val host = k() as ChatActivity?
        chatHost = host?.getAppData()
        // setupListView and setUsers use these with !!, so they must be set before either runs.
        adapter = ChatUsersAdapter(chatHost, k() as ChatActivity?)
        childClickListener = k() as ChatActivity?
    }

    override fun onRefresh() {
        // A null host skips the refresh. A host that is not a RefreshListener makes this cast
        // throw.
        val listener = k() as RefreshListener?
        listener?.refresh(binding.swipeRefresh)
    }
}
