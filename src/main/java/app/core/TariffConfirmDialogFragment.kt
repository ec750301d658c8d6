package app.core

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.elralix.android.client.app.entity.billing.TariffEntity
import com.elralix.xgps.client.app.R

/**
 * Shown when the tariff may not be changed free of charge yet: tells in how many days it may
 * (KEY_DAYS). When an early change is offered (the tariff arguments are present), it can go on
 * to the tariff choice, where the early-change fee is confirmed.
 */
class TariffConfirmDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val days = args.getInt("KEY_DAYS")
        val currentTariff = args.getParcelable<TariffEntity>("KEY_CURRENT_TARIFF")
        val builder = MaterialDialog.Builder(requireActivity())
            .title(R.string.action_manage_tariff)
            .content(DisplayFormatter.formatResource(requireActivity(), R.string.tariff_next_free_change, days))
        if (currentTariff?.earlyChangePrice == null) {
            return builder.positiveText(android.R.string.ok).build()
        }
        val fee = MoneyFormatter.formatCurrency(currentTariff.earlyChangePrice, args.getString("KEY_CURRENCY"), requireActivity())
        return builder
            .content(
                DisplayFormatter.formatResource(requireActivity(), R.string.tariff_next_free_change, days) + "\n" +
                    DisplayFormatter.formatResource(requireActivity(), R.string.tariff_early_change_fee, fee),
            )
            .positiveText(R.string.tariff_change_now)
            .negativeText(android.R.string.cancel)
            .onPositive { _, _ ->
                val dialog = TariffChangeDialogFragment()
                dialog.arguments = args
                dialog.show(parentFragmentManager, "tariff_dialog")
            }
            .build()
    }
}
