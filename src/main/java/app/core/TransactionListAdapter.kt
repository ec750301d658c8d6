package app.core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.elralix.android.client.app.entity.billing.TransactionEntity
import com.elralix.xgps.client.app.R
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter

/**
 * Rows of the account's transaction list, grouped under a sticky header per day: the description,
 * the time, the amount and the balance after the transaction, in the account's currency.
 * The list is the caller's; it refills it and calls notifyDataSetChanged.
 */
class TransactionListAdapter(
    private val inflater: LayoutInflater,
    private val transactions: List<TransactionEntity>,
    private val appData: TrackerStore,
    private val ctx: Context
) : BaseAdapter(), StickyListHeadersAdapter {

    override fun getCount(): Int = transactions.size

    override fun getItem(position: Int): TransactionEntity = transactions[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: inflater.inflate(R.layout.item_transaction, parent, false)
        val transaction = getItem(position)
        view.findViewById<TextView>(R.id.transactionDescription).text = transaction.description ?: ""
        view.findViewById<TextView>(R.id.transactionTime).text =
            transaction.timestamp?.let { DisplayFormatter.formatTime(it, ctx) } ?: ""
        val amount = transaction.amount
        view.findViewById<TextView>(R.id.transactionAmount).text =
            if (amount == null) "" else UnitFormatter.formatCurrency(amount, appData.currency, ctx)
        val newBalance = transaction.newBalance
        view.findViewById<TextView>(R.id.transactionBalance).text =
            if (newBalance == null) ""
            else ctx.getString(R.string.balance_details, UnitFormatter.formatCurrency(newBalance, appData.currency, ctx))
        return view
    }

    /** The day of the transaction, e.g. "5 March". */
    override fun getHeaderView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: inflater.inflate(R.layout.item_transaction_header, parent, false)
        val timestamp = getItem(position).timestamp
        (view as TextView).text =
            if (timestamp == null) "" else DisplayFormatter.INSTANCE.formatMonthDay(timestamp, ctx)
        return view
    }

    /** Transactions of the same day share one header. */
    override fun getHeaderId(position: Int): Long =
        getItem(position).timestamp?.withTimeAtStartOfDay()?.millis ?: 0L
}
