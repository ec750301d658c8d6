/*
 * Shows the account's balance header and a list of transactions for a chosen period, and runs
 * in-app purchases that top up the balance. The period spinner calls loadTransactions, which
 * fetches that date range from the API and shows it newest first. Payment setup runs in order:
 * loadPaymentSystems, then PaymentSystemsCallback fills skuPrices, then connectBilling, then
 * querySkuDetails fills purchases and refreshes the pay button. A completed purchase goes from
 * onPurchasesUpdated to consumePurchase and then to sendPurchaseToServer. The order id stays in
 * preferenceStorage until the server accepts it, so restorePendingPurchases can offer a retry
 * after a failure or a restart.
 */
package com.elralix.android.client.app.activity

import common.AlertDialog
import common.DialogButton
import common.MoneyFormatter
import common.PurchaseDialog
import common.SupportDialog
import common.TransactionAdapter

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.SpinnerAdapter
import android.widget.TextView
import android.widget.Toast

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.elralix.android.client.app.entity.billing.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.elralix.android.client.app.BaseActivity
import com.elralix.android.client.app.ViewIds
import com.elralix.android.client.app.api.ApiCallback
import com.elralix.android.client.app.api.ApiError
import com.elralix.android.client.app.api.billing.AndroidInappPayRequest
import com.elralix.android.client.app.api.billing.PaymentSystemRequest
import com.elralix.android.client.app.api.billing.TransactionListRequest
import com.elralix.android.client.app.api.billing.TransactionListResponse
import com.elralix.android.client.app.api.response.SuccessResponse
import com.elralix.android.client.app.entity.billing.TransactionEntity
import com.elralix.android.commons.util.ErrorLogger
import com.elralix.android.commons.util.IdEncoder
import com.elralix.xgps.client.app.R

import java.util.LinkedList

import org.joda.time.DateTime

import se.emilsjolander.stickylistheaders.StickyListHeadersListView

/**
 * The activity is also the billing client's purchase listener, because connectBilling passes this
 * to the builder, so purchase results come back to onPurchasesUpdated.
 */
class BalanceActivity : BaseActivity(), PurchasesUpdatedListener {

	/**
	 * The spinner position is what loadTransactions receives, so the order of periodLabels must
	 * match its when branches.
	 */
	private inner class PeriodSpinnerAdapter : BaseAdapter(), SpinnerAdapter {
		override fun getCount(): Int {
			return periodLabels.size
		}

		override fun getItem(position: Int): Any {
			return periodLabels[position]
		}

		override fun getItemId(position: Int): Long {
			return 0
		}

		@SuppressLint("InflateParams")
		override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
			var view = convertView
			// A recycled row is reused and only a missing one is inflated; the layout's root must
			// be a TextView for the cast below to work.
			if (convertView == null) {
				view = layoutInflater.inflate(R.layout.view_period_spinner_item, null)
			}
			(view as TextView).setText(periodLabels[position])
			return view
		}
	}

	private val periodSelectedListener: AdapterView.OnItemSelectedListener = object : AdapterView.OnItemSelectedListener {
		// Each selection reloads transactions for the period at that position.
		override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
			loadTransactions(position)
		}

		override fun onNothingSelected(parent: AdapterView<*>) {
		}
	}

	@SuppressLint("WrongConstant")
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_balance)
		supportActionBar!!.t(true)
		supportActionBar!!.s(true)

		// On API 26 and later, the list and all its children are excluded from autofill.
		if (Build.VERSION.SDK_INT >= 26) {
			val listView: StickyListHeadersListView = findViewById(ViewIds.transactionListView)
			listView.importantForAutofill =
				View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
		}

		// The adapter shares the transactions list, so showTransactions only has to change that
		// list and notify the adapter.
		transactionAdapter = TransactionAdapter(layoutInflater, transactions, appData, this)

		setupHeaderView()
		val listView: StickyListHeadersListView = findViewById(ViewIds.transactionListView)
		listView.setAdapter(transactionAdapter)

		// A purchase dialog restored after recreation is closed, because purchases starts empty in
		// a new instance.
		findPurchaseDialog()?.dismiss()
	}

	override fun onDestroy() {
		super.onDestroy()
		// billingClient is lateinit and is built only in connectBilling, so it must be checked for
		// initialization before isReady is read.
		if (::billingClient.isInitialized && billingClient.isReady) {
			billingClient.endConnection()
		}
	}

	override fun loadContent() {
		bindHeader()
		headerView!!.findViewById<View>(R.id.lastTransactionTitle).visibility =
			if (canCreatePayments()) View.VISIBLE else View.GONE
		// The listener is attached only when the user may pay and nothing is loaded yet, so
		// transactions start loading only from this point.
		if (canCreatePayments() && transactions.isEmpty()) {
			periodSpinner!!.onItemSelectedListener = periodSelectedListener
		}
		loadPaymentSystems()
	}

	override fun onNoContent() {}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			android.R.id.home -> onBackPressed()
			else -> return super.onOptionsItemSelected(item)
		}
		return true
	}

	private fun hideLoadingState() {
		findViewById<ProgressBar>(ViewIds.loading).visibility = View.GONE
		// The spinner is disabled while a request is running, so the period can't change in the
		// middle of a load.
		periodSpinner!!.isEnabled = true
	}

	private fun showLoadingState() {
		findViewById<ProgressBar>(ViewIds.loading).visibility = View.VISIBLE
		periodSpinner!!.isEnabled = false
	}

	internal fun refreshPaymentButton() {
		// purchases is filled only by querySkuDetails, so the button appears only once at least
		// one product has a server price.
		val showButton = purchases.isNotEmpty()
		makePaymentButton!!.visibility = if (showButton) View.VISIBLE else View.GONE

		val dialog = findPurchaseDialog()
		// The positive button of an open purchase dialog is enabled by the same rule as the pay
		// button.
		if (dialog != null && dialog.view != null) {
			val view = dialog.view!!
			view.findViewWithTag<View>(DialogButton.POSITIVE)?.isEnabled = purchases.isNotEmpty()
		}

		// Each refresh also checks for unfinished orders while billing is connected; the boolean
		// result is ignored here.
		if (::billingClient.isInitialized && billingClient.isReady) {
			restorePendingPurchases()
		}
	}

	private fun showToast(message: String) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show()
	}

	private fun findPurchaseDialog(): PurchaseDialog? {
		return supportFragmentManager.findFragmentByTag("purchase_dialog") as PurchaseDialog?
	}

	private fun querySkuDetails() {
		// There is nothing to query before the client connects, or when the server listed no
		// prices.
		if (!billingClient.isReady || skuPrices.isEmpty()) {
			return
		}
		val paramsBuilder = SkuDetailsParams.newBuilder()
		paramsBuilder.setSkusList(LinkedList(skuPrices.keys))
		paramsBuilder.setType("inapp")
		billingClient.querySkuDetailsAsync(
			paramsBuilder.build(),
			object : SkuDetailsResponseListener {
				override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetails: MutableList<SkuDetails>?) {
					// Response code 0 is the billing library's OK; on any other result, purchases
					// keeps its previous contents.
					if (billingResult.responseCode == 0 && skuDetails != null) {
						// Sorting happens before filtering, so purchases and the dialog list
						// products in PriceComparator order.
						skuDetails.sortWith(PriceComparator)
						purchases.clear()
						for (skuDetail in skuDetails) {
							// Only details whose d() value is a key of skuPrices are kept, each
							// paired with that key's value.
							if (skuPrices.containsKey(skuDetail.d())) {
								purchases.add(
									com.elralix.android.client.app.entity.billing.Purchase(skuDetail, skuPrices[skuDetail.d()])
								)
							}
						}
						refreshPaymentButton()
					}
				}
			})
	}

	internal fun connectBilling() {
		// The client is built once per activity instance; later calls reuse it and reconnect only
		// when it is not ready.
		if (!::billingClient.isInitialized) {
			val builder = BillingClient.newBuilder(this)
			builder.setListener(this)
			builder.enablePendingPurchases()
			billingClient = builder.build()
		}
		if (!billingClient.isReady) {
			billingClient.startConnection(
				object : BillingClientStateListener {
					override fun onBillingSetupFinished(billingResult: BillingResult) {
						// On setup failure the error is shown and the pay button is hidden; no
						// retry is made here.
						if (billingResult.responseCode == 0) {
							querySkuDetails()
						} else {
							showToast("Problem setting up in-app billing: ${billingResult.debugMessage}")
							makePaymentButton!!.visibility = View.GONE
						}
					}

					// A disconnect is not handled here; later isReady checks in
					// refreshPaymentButton and restorePurchases will see false.
					override fun onBillingServiceDisconnected() {
					}
				})
		} else {
			querySkuDetails()
		}
	}

	private fun setupHeaderView() {
		@SuppressLint("InflateParams") val headerView =
			layoutInflater.inflate(R.layout.view_balance_header, null)
		periodSpinner = headerView.findViewById<View>(R.id.period_spinner) as Spinner
		periodSpinner!!.setSelection(0, false)
		periodSpinner!!.adapter = PeriodSpinnerAdapter()
		this.headerView = headerView

		makePaymentButton = headerView.findViewById<View>(R.id.makePayment) as Button
		makePaymentButton!!.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				// Tapping pay first checks for an unfinished order, and opens the purchase dialog
				// only when no retry is needed.
				restorePurchases()
			}
		})

		val listView: StickyListHeadersListView = findViewById(ViewIds.transactionListView)
		listView.n(headerView)
	}

	fun launchBillingFlow(purchase: com.elralix.android.client.app.entity.billing.Purchase) {
		val account = appData.subAccount
		// The selected sub-account's id is used when one is set, and the main user's id otherwise;
		// IdEncoder turns it into the string given to the flow builder.
		val accountId = account?.id ?: appData.userInfo.id

		val flowParamsBuilder = BillingFlowParams.newBuilder()
		flowParamsBuilder.setSkuDetails(purchase.skuDetails)
		flowParamsBuilder.b(IdEncoder.encode(accountId.toString()))
		billingClient.launchBillingFlow(this, flowParamsBuilder.build())
	}

	private fun showPurchaseDialog() {
		val dialog = PurchaseDialog()
		val args = Bundle()
		// The dialog gets the current products, balance and currency as arguments.
		args.putParcelableArrayList("KEY_PURCHASE_LIST", purchases)
		val balance = appData.userInfo.balance
		args.putDouble("KEY_CURRENT_BALANCE", balance)
		args.putString("KEY_CURRENCY", appData.currency)
		dialog.arguments = args
		val transaction = supportFragmentManager.beginTransaction()
		// The tag is the same one findPurchaseDialog looks up.
		transaction.c(dialog, "purchase_dialog")
		transaction.g()
	}

	private fun showTransactions(transactions: List<TransactionEntity>) {
		this.transactions.clear()
		// The empty-state view is set from the incoming list before that list replaces the shared
		// one.
		findViewById<TextView>(ViewIds.emptyListView).visibility =
			if (transactions.isEmpty()) View.VISIBLE else View.GONE
		this.transactions.addAll(transactions)
		transactionAdapter!!.notifyDataSetChanged()
	}

	private fun consumePurchase(purchase: Purchase) {
		showProgress(true, R.string.payment_processing)
		// The pending order is stored before consuming, so an interruption at any later step
		// leaves a record that restorePendingPurchases can offer a retry for.
		preferenceStorage.setPendingOrderId(purchase.b())

		val consumePurchaseParams = ConsumeParams.newBuilder()
		consumePurchaseParams.setPurchaseToken(purchase.purchaseToken)
		billingClient.consumeAsync(consumePurchaseParams.build(),
			object : ConsumeResponseListener {
				override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
					// Only a successful consume leads to server verification; any other code is
					// logged and shown, and for code 8 the purchase is still sent to the server.
					if (billingResult.responseCode == 0) {
						sendPurchaseToServer(purchase)
					} else {
						ErrorLogger.log(
							Throwable(
								"Error consume: responseId = ${billingResult.responseCode}, message = ${billingResult.debugMessage}, orderId = ${purchase.orderId}, userId = ${appData.userInfo.id}"
							)
						)
						showToast(
							"Error while consume: $purchase responseId = ${billingResult.responseCode}, message = ${billingResult.debugMessage}"
						)
						hideProgress()
						if (billingResult.responseCode == 8) {
							sendPurchaseToServer(purchase)
						}
					}
				}
			})
	}

	private fun sendPurchaseToServer(purchase: Purchase) {
		val request = AndroidInappPayRequest(
			purchase.orderId,
			applicationContext.packageName,
			purchase.g(),
			purchase.purchaseToken,
			apiClient.sessionKey
		)
		apiClient.send(request, object : ApiCallback<SuccessResponse>(this) {
			override fun onSuccess(res: SuccessResponse) {
				// Once the server accepts, the pending record is cleared so no retry is offered
				// again.
				clearPendingOrder()
				finishRequest()
			}

			override fun handleError(error: ApiError): Boolean {
				// The failure is logged only while a pending order is still stored; the order id
				// in the log is read through a Purchase built from that stored value.
				if (!TextUtils.isEmpty(preferenceStorage.pendingOrderId)) {
					ErrorLogger.log(
						Throwable(
							"Error checking on server: errorCode = , orderId = ${
								Purchase(preferenceStorage.pendingOrderId, "").orderId
							}, userId = ${this@BalanceActivity.appData.userInfo.id}"
						)
					)
				}
				// Error 13 shows the support dialog and drops the pending record, so no retry
				// follows; error 215 shows the dialog but keeps the record, so the next
				// restorePendingPurchases offers a retry. All other errors go to the base handler.
				if (error.code == 13) {
					showPaymentErrorDialog(purchase.orderId)
					clearPendingOrder()
					return true
				} else if (error.code == 215) {
					showPaymentErrorDialog(purchase.orderId)
					return true
				}
				return super.handleError(error)
			}

			override fun onRequestFinish() {
				// This closes the progress that consumePurchase opened.
				hideProgress()
			}
		})
	}

	private fun bindHeader() {
		val imageView: View = headerView!!.findViewById(R.id.drawerUserImage)
		imageView.visibility = View.VISIBLE
		(headerView!!.findViewById<View>(R.id.accountTitle) as TextView).text =
			appData.userInfo.title
		(headerView!!.findViewById<View>(R.id.accountId) as TextView).text = getString(
			R.string.account_id, appData.userInfo.id
		)
		// Balance and bonus are shown only for the main account; for a sub-account both are
		// hidden.
		if (isMainAccount) {
			val balance: String =
				MoneyFormatter.format(appData.userInfo.balance, appData.currency, this)
			(headerView!!.findViewById<View>(R.id.accountBalance) as TextView).text =
				getString(R.string.balance, balance)
			val bonus: String =
				MoneyFormatter.format(appData.userInfo.bonus, appData.currency, this)
			(headerView!!.findViewById<View>(R.id.accountBonus) as TextView).text =
				getString(R.string.bonus, bonus)
		} else {
			headerView!!.findViewById<View>(R.id.accountBalance).visibility = View.GONE
			headerView!!.findViewById<View>(R.id.accountBonus).visibility = View.GONE
		}
		headerView!!.findViewById<View>(R.id.transactionHeader).visibility =
			if (canCreatePayments()) View.VISIBLE else View.GONE
	}

	private fun canCreatePayments(): Boolean {
		// The main account can always pay; a sub-account needs isAllowPaymentCreate.
		return if (isMainAccount) true else appData.userPrivileges.isAllowPaymentCreate
	}

	private val isMainAccount: Boolean
		get() = appData.subAccount == null

	private fun loadTransactions(period: Int) {
		showLoadingState()
		// finish is this time tomorrow, so today's transactions fall inside the range. Example on
		// day D: position 0 starts at D minus 7 days, position 1 at D minus one month, position 2
		// at D minus three months. Any other position counts as one week.
		val finish = DateTime().plusDays(1)
		var start: DateTime
		when (period) {
			1 -> {
				start = finish.minusDays(1).minusMonths(1)
			}

			2 -> {
				start = finish.minusDays(1).minusMonths(3)
			}

			else -> {
				start = finish.minusDays(8)
			}
		}
		val request = TransactionListRequest(apiClient.sessionKey, start, finish, null)
		apiClient
			.send(request, object : ApiCallback<TransactionListResponse>(this) {
				override fun onSuccess(res: TransactionListResponse) {
					// selectedPeriod is recorded only on success, so it holds the period whose
					// data is on screen.
					this@BalanceActivity.selectedPeriod = periodSpinner!!.selectedItemPosition
					// Newest entries come first; see TimestampComparator.
					res.list.sortWith(TimestampComparator)
					showTransactions(res.list)
				}

				override fun onRequestFailure() {
					// On failure the spinner goes back to the last successful period. The listener
					// is detached for the setSelection call and attached again in a posted
					// runnable, so the revert does not start another load. Before any success,
					// selectedPeriod is null and the spinner is left as it is.
					if (this@BalanceActivity.selectedPeriod != null) {
						periodSpinner!!.onItemSelectedListener = null
						periodSpinner!!.setSelection(this@BalanceActivity.selectedPeriod!!)
						periodSpinner!!.post(object : Runnable {
							override fun run() {
								periodSpinner!!.onItemSelectedListener =
									periodSelectedListener
							}
						})
					}
					super.onRequestFailure()
				}

				override fun onRequestFinish() {
					hideLoadingState()
				}
			})
	}

	private fun loadPaymentSystems() {
		val isDemo = appData.userInfo.demo
		// Demo users, and calls made after prices are already known, skip the server request and
		// only refresh the button; for a demo user purchases stays empty, so the button stays
		// hidden.
		if (!isDemo && skuPrices.isEmpty()) {
			apiClient.send(
				PaymentSystemRequest(apiClient.sessionKey),
				PaymentSystemsCallback(this, this)
			)
		} else {
			refreshPaymentButton()
		}
	}

	private fun restorePurchases() {
		// Without a connected client, tapping pay only shows a toast; no reconnect is attempted.
		if (!::billingClient.isInitialized || !billingClient.isReady) {
			showToast("Failed to use billing")
			return
		} else {
			if (restorePendingPurchases()) {
				showPurchaseDialog()
			}
		}
	}

	private fun restorePendingPurchases(): Boolean {
		// A stored pending order takes priority: a retry dialog is built from it, and neither the
		// purchase query nor the purchase dialog follows.
		if (!TextUtils.isEmpty(preferenceStorage.pendingOrderId)) {
			showRetryPaymentDialog(Purchase(preferenceStorage.pendingOrderId, ""))
			return false
		}
		// This is a synchronous query for the in-app items the billing client reports as owned.
		val query = billingClient.queryPurchases("inapp")

		// check for transaction consuming errors...
		var hasPendingTransactions = false
		if (!query.purchasesList.isNullOrEmpty()) {
			for (p in query.purchasesList!!) {
				// Items in state 1 each get a retry dialog and block the purchase dialog. Items in
				// state 0 are logged and reported with a generic error but do not block it. Other
				// states are ignored.
				if (p.purchaseState == 1) {
					hasPendingTransactions = true
					showRetryPaymentDialog(p)
				} else if (p.purchaseState == 0) {
					ErrorLogger.log(
						Throwable(
							"Error checking purchase: orderId = ${p.orderId}, token = ${p.purchaseToken}, time = ${p.purchaseTime}, userId = ${appData.userInfo.id}"
						)
					)
					val errorMsg = getString(R.string.error_unexpected_error)
					Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show()
				}
			}
		}
		// true means the purchase dialog may open.
		return !hasPendingTransactions
	}

	private fun showRetryPaymentDialog(purchase: Purchase) {
		val dialogBuilder = AlertDialog.Builder(this)
		dialogBuilder.j(getString(R.string.retry_payment))
		dialogBuilder.x(R.string.retry_button)
		dialogBuilder.q(android.R.string.cancel)
		dialogBuilder.B(getString(R.string.refill_unavailable))
		dialogBuilder.a(false)
		// The listener passed to w() consumes the purchase, which restarts the consume-and-verify
		// sequence; DismissClickListener, passed to u(), only closes the dialog.
		dialogBuilder.w(object : AlertDialog.OnButtonClickListener {
			override fun onClick(dialog: AlertDialog, which: DialogButton) {
				consumePurchase(purchase)
				dialog.dismiss()
			}
		})
		dialogBuilder.u(DismissClickListener)
		dialogBuilder.c().show()
	}

	private fun clearPendingOrder() {
		// The empty string counts as no pending order, because every check uses TextUtils.isEmpty.
		preferenceStorage.setPendingOrderId("")
	}

	/**
	 * Shows the payment error dialog with an option to contact support.
	 *
	 * @param transactionId order id of the purchase that the server couldn't process
	 */
	private fun showPaymentErrorDialog(transactionId: String?) {
		// The id is formatted into the resource string before HTML parsing, so a null id shows as
		// the text "null".
		val message: Spanned = Html.fromHtml(getString(R.string.unable_process_payment, transactionId))
		val dialogBuilder = AlertDialog.Builder(this)
		dialogBuilder.j(message)
		dialogBuilder.B(getString(R.string.error))
		dialogBuilder.x(android.R.string.ok)
		dialogBuilder.s(R.string.support_button)
		dialogBuilder.v(object : AlertDialog.OnButtonClickListener {
			override fun onClick(dialog: AlertDialog, which: DialogButton) {
				// The support dialog gets the same order id.
				showSupportDialog(transactionId)
			}
		})
		dialogBuilder.z()
	}

	private fun showSupportDialog(transactionId: String?) {
		val dialog = SupportDialog()
		val args = Bundle()
		args.putString("SUPPORT_CONTENT", getString(R.string.payment_incomplete, transactionId))
		dialog.setArguments(args)
		val transaction = supportFragmentManager.beginTransaction()
		transaction.c(dialog, "support_dialog")
		transaction.g()
	}

	override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
		if (billingResult.responseCode != 0) {
			// The log uses the first purchase's order id, or the text "null" when there is no
			// purchase.
			val orderId = if (purchases != null && purchases.isNotEmpty()) purchases[0].orderId else "null"
			ErrorLogger.log(
				Throwable(
					"Error purchasing: responseId = ${billingResult.responseCode}, message = ${billingResult.debugMessage}, orderId = $orderId, userId = ${appData.userInfo.id}"
				)
			)

			// Code 1 shows a cancelled message; code 7 runs the pending-purchase check again.
			if (billingResult.responseCode == 1) {
				showToast(getString(R.string.purchase_cancelled))
			} else if (billingResult.responseCode == 7) {
				restorePendingPurchases()
			}
		}
		if (billingResult.responseCode == 0 && purchases != null) {
			for (purchase in purchases) {
				// On code 0, each purchase in state 1 is consumed, which then leads to server
				// verification.
				if (purchase.purchaseState == 1) {
					consumePurchase(purchase)
				}
			}
		}
	}

	/**
	 * Set in setupHeaderView during onCreate; every !! use here relies on that having happened
	 * first.
	 */
	private var headerView: View? = null

	private var transactionAdapter: TransactionAdapter? = null
	/**
	 * Spinner position of the last successful load; null until a load succeeds.
	 */
	private var selectedPeriod: Int? = null
	private var periodSpinner: Spinner? = null
	private var makePaymentButton: Button? = null

	/**
	 * Built only in connectBilling; code that may run earlier checks isInitialized first.
	 */
	private lateinit var billingClient: BillingClient

	/**
	 * Index order matches the cases in loadTransactions: 0 is one week, 1 is one month, 2 is three
	 * months.
	 */
	private val periodLabels = intArrayOf(R.string.one_week, R.string.one_month, R.string.three_months)
	private val transactions: MutableList<TransactionEntity> = ArrayList()
	/**
	 * Rebuilt only by querySkuDetails and sorted by price; when it is empty, the pay button is
	 * hidden.
	 */
	private val purchases: ArrayList<com.elralix.android.client.app.entity.billing.Purchase> = ArrayList()
	/**
	 * Set by PaymentSystemsCallback from the server list; its keys filter the SKU details and its
	 * values go into each Purchase.
	 */
	internal var skuPrices: Map<String, Int> = HashMap()
}
