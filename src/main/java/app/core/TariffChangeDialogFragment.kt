/*
 * Shows a dialog with the current tariff and a selectable list of tariffs, then asks the host
 * activity to switch to the chosen one. The arguments supply the list, the currency and the
 * current tariff. onCreateDialog reads them into fields that the inner adapter and the button
 * handlers share. A tap stores selectedIndex and redraws the list so that only that row's checkbox
 * is ticked. Pressing OK without a choice shows a toast, and a choice with a positive early-change
 * price first goes through a confirmation dialog.
 */
package app.core

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.elralix.android.client.app.entity.billing.TariffEntity
import com.elralix.android.client.app.ui.other.NewDetailsActivity
import com.elralix.xgps.client.app.R

class TariffChangeDialogFragment : DialogFragment() {
    /**
     * Filled from the arguments in onCreateDialog; the adapter and openSelectedTariff assume it is
     * non-null.
     */
    private var tariffList: List<TariffEntity>? = null
    private var adapter = TariffListAdapter()
    /**
     * Null until a row is tapped; the stored position indexes tariffList directly.
     */
    private var selectedIndex: Int? = null
    private var currency: String? = null

    /**
     * Requires the host activity to be NewDetailsActivity and a selection to exist; it passes the
     * chosen tariff's id.
     */
    private fun openSelectedTariff() {
        (activity as NewDetailsActivity).changeTariff(tariffList!![selectedIndex!!].id)
    }

    private fun showEarlyChangeWarning(tariffDialog: MaterialDialog) {
        // Not cancelable, so only OK or Cancel closes it; Cancel closes just this warning and
        // leaves the tariff dialog open for another choice.
        MaterialDialog.Builder(requireActivity())
            .cancelable(false)
            .content(R.string.next_free_tariff_changing)
            .title(R.string.next_free_tariff_changing_title)
            .positiveText(android.R.string.ok)
            .negativeText(android.R.string.cancel)
            .onPositive { materialDialog, _ ->
                materialDialog.dismiss()
                // Both dialogs are closed here because the tariff dialog uses autoDismiss(false)
                // and would otherwise stay up.
                tariffDialog.dismiss()
                openSelectedTariff()
            }.onNegative { materialDialog, _ ->
                materialDialog.dismiss()
            }.build()
            .show()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        tariffList = requireArguments().getParcelableArrayList("KEY_TARIFF_LIST")
        currency = requireArguments().getString("KEY_CURRENCY")
        // If the current tariff argument is missing, the !! on the next line throws.
        val currentTariff = requireArguments().getParcelable<TariffEntity>("KEY_CURRENT_TARIFF")
        val content = requireActivity().layoutInflater
            .inflate(R.layout.dialog_new_tariff, null)
        content.findViewById<TextView>(R.id.tariffName)!!.text = currentTariff!!.name
        // Prices at or above 999990.0 hide the price text instead of formatting it; a price of
        // 500.0, for example, is formatted with the currency and the tariff type.
        if (currentTariff.price.toDouble() < 999990.0) {
            val priceString = MoneyFormatter.formatCost(
                currentTariff.price,
                currency,
                currentTariff.type,
                activity
            )
            content.findViewById<TextView>(R.id.currentTariffPrice)!!.text = priceString
        } else {
            content.findViewById<TextView>(R.id.currentTariffPrice)!!.visibility = View.GONE
        }
        // A fresh adapter replaces the one made at construction, so the list and the click handler
        // share this instance.
        adapter = TariffListAdapter()
        content.findViewById<ListView>(R.id.listView)!!.adapter = adapter
        content.findViewById<ListView>(R.id.listView)!!
            .setOnItemClickListener { _, _, position, _ ->
                selectedIndex = position
                // The redraw is needed so getView re-evaluates each checkbox against the new
                // index.
                adapter.notifyDataSetChanged()
            }

        return MaterialDialog.Builder(requireActivity())
            .customView(content, false)
            .cancelable(true)
            .positiveText(android.R.string.ok)
            .negativeText(android.R.string.cancel)
            .autoDismiss(false)
            .onPositive { materialDialog, _ ->
                if (selectedIndex == null) {
                    Toast.makeText(activity, R.string.error_choose_plan, Toast.LENGTH_LONG).show()
                    return@onPositive
                }
                val earlyChangePrice = tariffList!![selectedIndex!!].earlyChangePrice
                // A null or zero early-change price skips the warning: 0 goes straight to the
                // change, while 10 opens the confirmation.
                if (earlyChangePrice != null && earlyChangePrice.toDouble() > 0) {
                    showEarlyChangeWarning(materialDialog)
                    return@onPositive
                }
                materialDialog.dismiss()
                openSelectedTariff()
            }
            .onNegative { materialDialog, _ -> materialDialog.dismiss() }
            .build()
    }

    /**
     * Reads tariffList, currency and selectedIndex from the fragment, so it can only be queried
     * after onCreateDialog has set tariffList.
     */
    private inner class TariffListAdapter : BaseAdapter() {
        override fun getItem(position: Int): TariffEntity {
            return tariffList!![position]
        }

        override fun getCount(): Int {
            return tariffList!!.size
        }

        /**
         * Item ids are just the positions.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var content = convertView
            if (content == null) {
                content = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_tariff_item, parent, false)
            }
            val entity = getItem(position)
            content!!.findViewById<TextView>(R.id.tariffItemName)!!.text = entity.name
            // Here the hide test is strictly above 999990.0. Visibility is set in both branches
            // because a recycled row may have been hidden before.
            if (entity.price.toDouble() > 999990.0) {
                content.findViewById<TextView>(R.id.tariffItemPrice)!!.visibility = View.GONE
            } else {
                content.findViewById<TextView>(R.id.tariffItemPrice)!!.visibility = View.VISIBLE
                content.findViewById<TextView>(R.id.tariffItemPrice)!!.text = MoneyFormatter.formatCost(
                    entity.price, currency, entity.type, activity
                )
            }
            // Only the selected row is checked; with no selection, none is.
            content.findViewById<CheckBox>(R.id.tariffItemCheckBox)!!
                .isChecked = selectedIndex != null && position == selectedIndex
            return content
        }
    }
}
