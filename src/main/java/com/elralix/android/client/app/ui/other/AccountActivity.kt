/*
 * Shows the signed-in account's header, with title, id, email, balance and bonus, above a list of
 * billing transactions. A spinner picks a period of one week, one month or three months. onCreate
 * builds the list adapter over the transactions list and inflates the header. applyPreferences
 * fills the header and, when the user may see payments and nothing is loaded yet, attaches the
 * spinner listener. Choosing a period sends a transaction request through api. A success sorts the
 * results newest first and replaces the list contents, while a failure puts the spinner back on
 * the last period that loaded. The options menu offers logout with confirmation, settings and Up
 * navigation.
 */
package com.elralix.android.client.app.ui.other

class AccountActivity :
    com.elralix.android.client.app.ui.BaseTrackerListActivity() {
    /**
     * Built over transactions; showTransactions notifies it after refilling that list.
     */
    private var listAdapter: app.core.TransactionListAdapter? = null
    /**
     * Spinner position of the last period whose transactions loaded successfully. It stays null
     * until the first success, and while it is null a failed load leaves the spinner where it is.
     */
    private var selectedPeriod: Int? = null
    private var periodSpinner: android.widget.Spinner? = null
    private var headerView: android.view.View? = null
    override fun loadTrackerStates() {}
    override fun applyPreferences() {
        refreshHeader()
        // The listener is attached only when the user may see payments and the list is still
        // empty, so a repeat call after data has loaded does not reassign it. Without this
        // listener, choosing a period loads nothing.
        if (canCreatePayment() && transactions.isEmpty()) {
            periodSpinner!!.onItemSelectedListener = periodSelectedListener
        }
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.elralix.xgps.client.app.R.layout.activity_account)
        val toolbar = supportActionBar
        // Asserts that the activity supplies an action bar; otherwise this line throws.
        toolbar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setDisplayShowHomeEnabled(true)
        // Excludes the list and all its descendants from autofill.
        findViewById<se.emilsjolander.stickylistheaders.StickyListHeadersListView>(app.core.ViewIds2.transactionList).importantForAutofill =
            android.view.View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        listAdapter = app.core.TransactionListAdapter(
            layoutInflater,
            transactions,
            appData,
            this
        )
        // Must run before applyPreferences or loadTransactions, because both dereference
        // headerView and periodSpinner with !!.
        initHeader()
        findViewById<se.emilsjolander.stickylistheaders.StickyListHeadersListView>(app.core.ViewIds2.transactionList)
            .adapter = listAdapter
    }

    override fun onCreateOptionsMenu(menu: android.view.Menu?): Boolean {
        menuInflater.inflate(com.elralix.xgps.client.app.R.menu.account_menu, menu)
        // Account items are inflated first, then the superclass adds its own items; returning true
        // shows the menu.
        super.onCreateOptionsMenu(menu)
        return true
    }

    override fun onOptionsItemSelected(item: android.view.MenuItem): Boolean {
        return when (item.itemId) {
            com.elralix.xgps.client.app.R.id.exitButtonAccount -> {
                confirmLogout()
                true
            }
            com.elralix.xgps.client.app.R.id.settingsButtonAccount -> {
                openSettings()
                true
            }
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun openSettings() {
        startActivity(
            android.content.Intent(this, SettingsActivity::class.java)
        )
    }

    private fun confirmLogout() {
        com.afollestad.materialdialogs.MaterialDialog.Builder(this)
            .content(getString(com.elralix.xgps.client.app.R.string.accountLogoutDialogText))
            .positiveText(com.elralix.xgps.client.app.R.string.accountLogoutDialogPositiveButton)
            .negativeText(android.R.string.cancel)
            .onPositive { dialog: com.afollestad.materialdialogs.MaterialDialog, _: com.afollestad.materialdialogs.DialogAction ->
                logout()
                dialog.dismiss()
            }
            .onNegative { dialog: com.afollestad.materialdialogs.MaterialDialog, _: com.afollestad.materialdialogs.DialogAction ->
                dialog.dismiss()
            }
            .build()
            .show()
    }

    private fun initHeader() {
        headerView =
            layoutInflater.inflate(com.elralix.xgps.client.app.R.layout.view_balance_header, null)
        val spinner = headerView!!.findViewById<android.view.View>(com.elralix.xgps.client.app.R.id.period_spinner) as android.widget.Spinner
        periodSpinner = spinner
        spinner.setSelection(0, false)
        // The adapter supplies the three period labels, and positions 0, 1 and 2 match the cases
        // in loadTransactions.
        spinner.adapter = PeriodSpinnerAdapter()
        findViewById<se.emilsjolander.stickylistheaders.StickyListHeadersListView>(app.core.ViewIds2.transactionList).addHeaderView(
            headerView
        )
    }

    private val periodSelectedListener: android.widget.AdapterView.OnItemSelectedListener =
        object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: android.widget.AdapterView<*>,
                view: android.view.View?,
                i: Int,
                l: Long
            ) {
                // The chosen position is turned into a date range inside loadTransactions.
                loadTransactions(i)
            }

            override fun onNothingSelected(parent: android.widget.AdapterView<*>) {}
        }

    private fun refreshHeader() {
        bindUserInfo()
        bindEmail()
        bindBalance()
        // The transaction header and the last-transaction title follow canCreatePayment, the same
        // test applyPreferences uses to decide whether to attach the spinner listener.
        updateTransactionVisibility()
    }

    /**
     * Balance and bonus are shown only when appData.masterUser is null. Otherwise both views are
     * hidden.
     */
    private fun bindBalance() {
        if (hasBalance()) {
            headerView!!.findViewById<android.widget.TextView>(com.elralix.xgps.client.app.R.id.accountBalance).text =
                getString(
                    com.elralix.xgps.client.app.R.string.balance, app.core.UnitFormatter.formatCurrency(
                        appData.userInfo.balance,
                        appData.currency, this
                    )
                )
            headerView!!.findViewById<android.widget.TextView>(com.elralix.xgps.client.app.R.id.accountBonus).text =
                getString(
                    com.elralix.xgps.client.app.R.string.bonus, app.core.UnitFormatter.formatCurrency(
                        appData.userInfo.bonus,
                        appData.currency, this
                    )
                )
        } else {
            headerView!!.findViewById<android.view.View>(com.elralix.xgps.client.app.R.id.accountBalance).visibility =
                android.view.View.GONE
            headerView!!.findViewById<android.view.View>(com.elralix.xgps.client.app.R.id.accountBonus).visibility =
                android.view.View.GONE
        }
    }

    private fun bindEmail() {
        // Demo accounts have the email line hidden. For other accounts, a null login shows as an
        // empty string in the formatted text.
        if (appData.userInfo.demo) {
            headerView!!.findViewById<android.view.View>(com.elralix.xgps.client.app.R.id.accountEmail).visibility =
                android.view.View.GONE
        } else {
            val email = appData.userInfo.login ?: ""
            headerView!!.findViewById<android.view.View>(com.elralix.xgps.client.app.R.id.accountEmail).visibility =
                android.view.View.VISIBLE
            headerView!!.findViewById<android.widget.TextView>(com.elralix.xgps.client.app.R.id.accountEmail).text =
                getString(com.elralix.xgps.client.app.R.string.account_email, email)
        }
    }

    private fun bindUserInfo() {
        headerView!!.findViewById<android.view.View>(com.elralix.xgps.client.app.R.id.drawerUserImage).visibility =
            android.view.View.VISIBLE
        headerView!!.findViewById<android.widget.TextView>(com.elralix.xgps.client.app.R.id.accountTitle).text =
            appData.userInfo.title
        headerView!!.findViewById<android.widget.TextView>(com.elralix.xgps.client.app.R.id.accountId).text =
            getString(com.elralix.xgps.client.app.R.string.account_id, appData.userInfo.id)
    }

    private val transactions: java.util.ArrayList<com.elralix.android.client.app.entity.billing.TransactionEntity> =
        java.util.ArrayList()

    private fun showTransactions(itemList: List<com.elralix.android.client.app.entity.billing.TransactionEntity>) {
        // Refills the list handed to the adapter in onCreate, and the adapter picks up the new
        // rows once notified below.
        transactions.clear()
        val noDataStub: android.widget.TextView = findViewById(app.core.ViewIds2.emptyText)
        // The empty-text view appears only when the response has no items.
        noDataStub.visibility =
            if (itemList.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
        transactions.addAll(itemList)
        listAdapter!!.notifyDataSetChanged()
    }

    private fun updateTransactionVisibility() {
        val visibility: Int =
            if (canCreatePayment()) android.view.View.VISIBLE else android.view.View.GONE
        headerView!!.findViewById<android.view.View>(com.elralix.xgps.client.app.R.id.transactionHeader).visibility =
            visibility
        headerView!!.findViewById<android.view.View>(com.elralix.xgps.client.app.R.id.lastTransactionTitle).visibility =
            visibility
    }

    private fun loadTransactions(spinnerPosition: Int) {
        // Disables the spinner until onRequestFinish, so no other period can be picked while a
        // request is running.
        showLoading()
        val now = org.joda.time.DateTime()
        val tomorrow = now.plusDays(1)
        val toDate = tomorrow
        // toDate is always tomorrow at the current time. Example on the 10th: position 0 gives the
        // 3rd (the 11th minus 8 days), position 1 gives the 10th of the previous month, and
        // position 2 gives the 10th three months back. Any other position falls back to the
        // one-week range.
        val fromDate: org.joda.time.DateTime = when (spinnerPosition) {
            1 -> tomorrow.minusDays(1).minusMonths(1)
            2 -> tomorrow.minusDays(1).minusMonths(3)
            else -> tomorrow.minusDays(8)
        }
        api.execute(
            com.elralix.android.client.app.api.billing.TransactionListRequest(
                api.sessionId,
                fromDate,
                toDate,
                null
            ),
            object :
                app.core.ApiCallback<com.elralix.android.client.app.api.billing.TransactionListResponse>(
                    this@AccountActivity
                ) {
                override fun onSuccess(res: com.elralix.android.client.app.api.billing.TransactionListResponse?) {
                    handleResponse(res as com.elralix.android.client.app.api.billing.TransactionListResponse)
                }

                override fun onRequestFailure() {
                    if (selectedPeriod != null) {
                        // restore the previous period without triggering a reload
                        periodSpinner!!.onItemSelectedListener = null
                        periodSpinner!!.setSelection(selectedPeriod!!)
                        // Re-attached in a posted runnable, so the listener returns on a later
                        // turn of the main thread rather than right after setSelection.
                        periodSpinner!!.post {
                            periodSpinner!!.onItemSelectedListener = periodSelectedListener
                        }
                    }
                    super.onRequestFailure()
                }

                override fun onRequestFinish() {
                    // Runs for both success and failure, and re-enables the spinner disabled in
                    // showLoading.
                    hideLoading()
                }

                override fun handleResponse(res: com.elralix.android.client.app.api.billing.TransactionListResponse) {
                    // Recorded only on success, which gives onRequestFailure a position to roll
                    // back to.
                    selectedPeriod = periodSpinner!!.selectedItemPosition
                    // Sorts in place by comparing rhs with lhs, so the newest timestamp comes
                    // first.
                    java.util.Collections.sort(res.list!!,
                        { lhs: com.elralix.android.client.app.entity.billing.TransactionEntity, rhs: com.elralix.android.client.app.entity.billing.TransactionEntity ->
                            org.joda.time.DateTimeComparator.getInstance()
                                .compare(rhs.timestamp, lhs.timestamp)
                        }
                    )
                    showTransactions(res.list!!)
                }
            }
        )
    }

    private fun hasBalance(): Boolean {
        // A null masterUser marks a main account, and only main accounts have their balance shown.
        return appData.masterUser == null
    }

    private fun canCreatePayment(): Boolean {
        // True for a main account, or when the sub-account has the payment-create privilege.
        return appData.masterUser == null || appData.privileges.isAllowPaymentCreate
    }

    private fun hideLoading() {
        findViewById<android.widget.ProgressBar>(app.core.ViewIds2.progressBar).visibility = android.view.View.GONE
        periodSpinner!!.isEnabled = true
    }

    private fun showLoading() {
        findViewById<android.widget.ProgressBar>(app.core.ViewIds2.progressBar).visibility = android.view.View.VISIBLE
        periodSpinner!!.isEnabled = false
    }

    private val periodLabels = intArrayOf(
        com.elralix.xgps.client.app.R.string.one_week,
        com.elralix.xgps.client.app.R.string.one_month,
        com.elralix.xgps.client.app.R.string.three_months
    )

    /**
     * BaseAdapter's getDropDownView defaults to getView, so the dropdown rows use this same view.
     * getView reuses convertView but casts it to TextView, so the item layout's root must be a
     * TextView. Every item id is 0.
     */
    private inner class PeriodSpinnerAdapter : android.widget.BaseAdapter(), android.widget.SpinnerAdapter {
        override fun getCount(): Int {
            return periodLabels.size
        }

        override fun getItem(i: Int): Any {
            return periodLabels[i]
        }

        override fun getItemId(i: Int): Long {
            return 0
        }

        override fun getView(i: Int, convertView: android.view.View?, parent: android.view.ViewGroup): android.view.View {
            var view: android.view.View? = convertView
            if (view == null) {
                view = layoutInflater.inflate(
                    com.elralix.xgps.client.app.R.layout.view_period_spinner_item,
                    null
                )
            }
            (view as android.widget.TextView).setText(periodLabels[i])
            return view
        }
    }
}
