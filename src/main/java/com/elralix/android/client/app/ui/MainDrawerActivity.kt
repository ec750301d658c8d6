package com.elralix.android.client.app.ui

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ExpandableListView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import app.core.TrackerListAdapter
import app.core.ViewIds2
import com.elralix.android.client.app.ui.other.AccountActivity
import com.elralix.android.client.app.ui.register.TrackerRegisterActivity
import com.elralix.android.client.app.ui.task.TaskListActivity
import com.elralix.android.client.app.view.DrawerMenuItemHelper
import com.elralix.xgps.client.app.R

/**
 * Base of the map screen: the start drawer with the tracker list (grouped, filtered, searched)
 * and the menu rows that open the account, the task list and the tracker registration; the
 * toolbar toggle that opens it. Picking a tracker in the list selects it (onTrackerSelected).
 */
abstract class MainDrawerActivity : BaseTrackerListActivity() {

    lateinit var trackerListAdapter: TrackerListAdapter
        private set

    private var drawerToggle: ActionBarDrawerToggle? = null

    /** True while the start drawer (the tracker list) is open. */
    val isDrawerOpened: Boolean
        get() = findViewById<DrawerLayout>(ViewIds2.drawerLayout)?.isDrawerOpen(Gravity.START) == true

    /** A tracker was picked in the list; previousTrackerId is the one selected before. */
    abstract fun onTrackerSelected(trackerId: Int, previousTrackerId: Int?)

    /** A blocked tracker was picked in the list. */
    open fun onTrackerBlocked(trackerId: Int) {
    }

    /** The start drawer has begun to close. */
    open fun onDrawerClosing() {
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        setupTrackerList()
    }

    private fun setupTrackerList() {
        val list = findViewById<ExpandableListView>(ViewIds2.trackerList) ?: return
        trackerListAdapter = TrackerListAdapter(appData, this)
        list.addHeaderView(DrawerMenuItemHelper(this, list).bind(android.R.drawable.ic_menu_myplaces, R.string.drawer_account) {
            closeDrawer()
            startActivity(Intent(this, AccountActivity::class.java))
        })
        list.addHeaderView(DrawerMenuItemHelper(this, list).bind(android.R.drawable.ic_menu_agenda, R.string.drawer_tasks) {
            closeDrawer()
            startActivity(Intent(this, TaskListActivity::class.java))
        })
        list.addHeaderView(DrawerMenuItemHelper(this, list).bind(android.R.drawable.ic_menu_add, R.string.drawer_register_tracker) {
            closeDrawer()
            startActivity(Intent(this, TrackerRegisterActivity::class.java))
        })
        list.setEmptyView(findViewById(R.id.trackersLoadingSpinner))
        list.setAdapter(trackerListAdapter)
        list.setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
            val tracker = trackerListAdapter.getChild(groupPosition, childPosition)
            if (tracker != null) onTrackerClicked(tracker.id, tracker.source.blocked)
            true
        }
    }

    private fun onTrackerClicked(trackerId: Int, blocked: Boolean) {
        closeDrawer()
        if (blocked) {
            onTrackerBlocked(trackerId)
            return
        }
        val previousTrackerId = appData.selectedTrackerId
        appData.setSelectedTrackerId(trackerId)
        onTrackerSelected(trackerId, previousTrackerId)
    }

    /** The loaded data is applied: the tracker list shows it. */
    override fun applyPreferences() {
        super.applyPreferences()
        trackerListAdapter.notifyDataSetChanged()
    }

    /** Expands every group of the tracker list. */
    fun expandAllGroups() {
        val list = findViewById<ExpandableListView>(ViewIds2.trackerList) ?: return
        for (i in 0 until trackerListAdapter.groupCount) {
            list.expandGroup(i)
        }
    }

    /** Closes the start drawer. */
    fun closeDrawer() {
        findViewById<DrawerLayout>(ViewIds2.drawerLayout)?.closeDrawer(Gravity.START)
    }

    /** Connects the toolbar's home button to the start drawer. */
    protected fun setupDrawerToggle() {
        val drawerLayout = findViewById<DrawerLayout>(ViewIds2.drawerLayout) ?: return
        val toggle = object : ActionBarDrawerToggle(
            this, drawerLayout, R.string.drawer_open, R.string.drawer_close
        ) {
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                invalidateOptionsMenu()
            }

            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                invalidateOptionsMenu()
            }

            override fun onDrawerStateChanged(newState: Int) {
                super.onDrawerStateChanged(newState)
                if (newState == DrawerLayout.STATE_SETTLING && isDrawerOpened) {
                    onDrawerClosing()
                }
            }
        }
        drawerLayout.addDrawerListener(toggle)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        drawerToggle = toggle
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        drawerToggle?.syncState()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        drawerToggle?.onConfigurationChanged(newConfig)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button opens and closes the drawer instead of going back.
        if (drawerToggle?.onOptionsItemSelected(item) == true) return true
        return super.onOptionsItemSelected(item)
    }
}
