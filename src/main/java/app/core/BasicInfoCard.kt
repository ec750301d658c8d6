/*
 * Shows a tracker's basic details (label, model, identifier, group, connection status and tariff)
 * as a card on the details screen, and offers a header menu for deleting, configuring, renaming
 * and changing the tariff. Every read of the tracker goes through the trackerInfo getter, which
 * looks the tracker up again in appData and finishes the activity if it is gone. updateState fills
 * the views and stores currentTariff, and the tariff change flow needs that value:
 * scheduleTariffChange, then loadTariffs, then openTariffDialog. TrackerMenuCallback trims the
 * menu each time it is prepared, using the card's own permission checks.
 */
package app.core

import androidx.core.content.ContextCompat as ContextColors
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.api.tariff.TrackerTariffListRequest
import com.elralix.android.client.app.api.tariff.TrackerTariffListResponse
import com.elralix.android.client.app.entity.billing.TariffEntity
import com.elralix.android.client.app.entity.tracker.SourceState
import com.elralix.android.client.app.entity.tracker.TrackerInfo
import com.elralix.android.client.app.storage.PreferenceStorage
import com.elralix.android.client.app.ui.other.NewDetailsActivity
import com.elralix.xgps.client.app.R
import org.joda.time.format.DateTimeFormat

class BasicInfoCard(
    ctx: NewDetailsActivity,
    trackerId: Int,
    appData: TrackerStore,
    private val editable: Boolean,
) : Card(ctx, null, R.layout.card_basic_info, trackerId, appData), OnMenuItemClickListener {
    private val activity: NewDetailsActivity = ctx
    private var binding: BasicInfoCardBinding? = null
    private var currentTariff: TariffEntity? = null
    /**
     * Copied from the tracker source in updateState; the rename menu action checks it and shows a
     * toast instead of the dialog while it is set.
     */
    private var blocked = false

    init {
        val header = TextContent(activity)
        header.setTitle(label)
        val info = this.trackerInfo
        // The menu is attached only if the tracker exists when the card is built; otherwise the
        // getter has already asked the activity to finish.
        if (info != null) {
            header.setMenu(R.menu.tracker_info_card, this)
            header.setMenuPreparer(TrackerMenuCallback(info, appData, this))
        }
        setHeader(header)
    }

    private val label: String
        get() {
            val info = trackerInfo
            return info?.label ?: " \u2014 "
        }
    private val trackerInfo: TrackerInfo?
        get() {
            val info = appData.findTracker(trackerId)
            if (info != null) return info
            activity.finishWithResult()
            return null
        }

    private fun canChangeTariff(): Boolean {
        val info = trackerInfo
        // Demo users and cloned trackers cannot change tariffs; a missing tracker also yields
        // false.
        return !appData.userInfo.demo && info != null && !info.clone
    }

    private fun canConfigure(trackerInfo: TrackerInfo): Boolean {
        val storage = PreferenceStorage(activity)
        // Without a master user the privileges are not checked; with one, either the update or the
        // configure privilege is enough.
        val hasPrivileges =
            appData.masterUser == null || appData.privileges.isAllowTrackerUpdate || appData.privileges.isAllowTrackerConfigure
        // Configuring needs either the stored API URL to equal one fixed value or a non-empty
        // service config, plus an unblocked tracker and the privileges above.
        return (storage.apiUrl == "http://api.example/api-v2" || storage.serviceConfig.isNotEmpty())
                && !trackerInfo.source.blocked
                && hasPrivileges
    }

    override fun getViewType(): Int = 1

    override fun bindViews(view: View) {
        binding = BasicInfoCardBinding.bind(view)
    }

    override fun onMenuItemClick(item: MenuItem) {
        when (item.itemId) {
            R.id.action_delete -> activity.showDeleteDialog()
            R.id.action_settings -> activity.openSettings()
            R.id.action_rename -> if (blocked) {
                Toast.makeText(activity, R.string.error_tracker_blocked, Toast.LENGTH_SHORT).show()
            } else {
                val bundle = Bundle()
                bundle.putString("trackerLabel", label)
                showDialog(activity, RenameTrackerDialogFragment().apply {
                    arguments = bundle
                }, "rename_tracker_dialog")
            }
            R.id.action_manage_tariff -> scheduleTariffChange()
        }
    }


    /**
     * Needs bindViews to have run first, because every binding access here uses !!.
     */
    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // The tariff text becomes an underlined link into the tariff change flow only when a
        // change is allowed; otherwise it is greyed and has no click handler.
        if (canChangeTariff()) {
            binding!!.tariffText.paintFlags = binding!!.tariffText.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            binding!!.tariffText.click {
                scheduleTariffChange()
            }
        } else {
            binding!!.tariffText.setTextColor(ContextColors.getColor(activity, R.color.darker_grey))
        }
    }

    private fun scheduleTariffChange() {
        activity.showLoading(true)

        // Handler() is bound to the looper of the calling thread, so the request starts about 500
        // ms after the loading indicator appears, on that same thread.
        Handler().postDelayed({ loadTariffs() }, 500)
    }

    private fun loadTariffs() {
        val request = TrackerTariffListRequest(
            null,
            trackerId
        )

        activity.api.send(request, object : ApiCallback<Any?>(activity) {
            override fun onSuccess(o: Any?) {
                onTariffListLoaded(o as TrackerTariffListResponse?)
            }

            override fun onRequestFinish() {
                // The progress is hidden on every finish, whether or not the request succeeded.
                super.onRequestFinish()
                (ctx as LoadingView).hideProgress()
            }

            private fun onTariffListLoaded(response: TrackerTariffListResponse?) {
                // A dialog opens only if the response has a list, currentTariff was set by
                // showTariff, the list is not empty and daysToNextChange is present; every other
                // case ends in the "not available" toast.
                if (response?.list != null && currentTariff != null) {
                    val list = response.list!!
                    val daysToChange = response.daysToNextChange

                    if (!list.isEmpty() && daysToChange != null) {
                        openTariffDialog(daysToChange.toInt(), list)
                        return
                    }
                }

                Toast.makeText(ctx, R.string.changing_not_available, Toast.LENGTH_LONG).show()
            }
        })


    }

    override fun updateState(state: SourceState?) {
        val info = trackerInfo ?: return
        // The blocked flag is set before showStatus and the status icon read it.
        blocked = info.source.blocked
        showModel(info)
        showTariff(info)
        showIdentifier(info)
        showGroup(info)
        showStatus(state)
        TrackerListAdapter.setStatusIcon(
            binding!!.trackerStateIcon,
            state,
            blocked
        )
    }

    private fun showModel(info: TrackerInfo) {
        val model = appData.models[info.source.model]
        val modelTitle = model?.name ?: " \u2014 "
        binding!!.modelText.text = getString(R.string.tracker_model) + ": " + modelTitle
    }

    private fun showTariff(info: TrackerInfo) {
        // The tariff is stored even when the block is hidden, because the tariff change flow reads
        // currentTariff.
        currentTariff = appData.tariffs[info.source.tariffId]
        if (editable) {
            binding!!.tariffLayout.visibility = View.GONE
            return
        }
        binding!!.tariffLayout.visibility = View.VISIBLE
        val t = currentTariff
        val tariffLabel = t?.name ?: " \u2014 "
        binding!!.tariffText.visibility = View.VISIBLE
        binding!!.tariffText.text = activity.getString(R.string.tariff) + ": " + tariffLabel

        // A null tariff, or a price of 999990.0 or more, hides both the price and the next payment
        // rows.
        if (t != null && t.price < 999990.0) {
            binding!!.priceText.visibility = View.VISIBLE
            binding!!.priceText.text = MoneyFormatter.formatCost(t.price, appData.currency, t.type, activity)
            val dateTime = info.source.tariffEndDate
            if (dateTime != null) {
                val formattedEndDate = dateTime.toString(DateTimeFormat.mediumDate())
                binding!!.nextPaymentText.text =
                    activity.getString(R.string.next_payment, formattedEndDate)
                binding!!.nextPaymentText.visibility = View.VISIBLE
            } else {
                binding!!.nextPaymentText.visibility = View.GONE
            }
        } else {
            binding!!.priceText.visibility = View.GONE
            binding!!.nextPaymentText.visibility = View.GONE
        }
    }

    private fun showIdentifier(info: TrackerInfo) {
        // show tracker identifier
        binding!!.identifierText.text =
            getString(R.string.tracker_identifier) + ": " + DisplayFormatter.INSTANCE.formatDeviceId(info.source.deviceId)
        // show model
        val model = appData.models[info.source.model]
        val modelTitle = model?.name ?: " \u2014 "
        binding!!.modelText.text = getString(R.string.tracker_model) + ": " + modelTitle
    }

    private fun showGroup(info: TrackerInfo) {
        val groupTitle = appData.groups[info.groupId]?.title ?: " \u2014 "
        binding!!.groupText.text = getString(R.string.tracker_show_type_group) + ": " + groupTitle
    }

    private fun showStatus(state: SourceState?) {
        var statusStr: CharSequence? = null
        val status = state?.connectionStatus
        // Blocked comes before the connection status; with no state and no block the text falls
        // back to a dash.
        if (blocked) {
            statusStr = getString(R.string.status_blocked)
        } else status?.let { status ->
            statusStr = getString(status.stringId)
        }

        binding!!.statusText.text = statusStr ?: " \u2014 "
    }

    private fun openTariffDialog(daysToNextChange: Int, tariffs: List<TariffEntity>) {
        // Example: 0 days left, or an earlyChangePrice of exactly 0.0, gives the simple change
        // dialog. With 5 days left and an earlyChangePrice of 12.5, the confirm dialog is used
        // instead.
        val simpleDialog =
            daysToNextChange == 0 || currentTariff!!.earlyChangePrice != null && currentTariff!!.earlyChangePrice == 0.0

        val dialog: DialogFragment =
            if (simpleDialog) TariffChangeDialogFragment() else TariffConfirmDialogFragment()
        val bundle = Bundle()

        // The confirm dialog gets the currency, tariff and list only when an early change price
        // exists. With 5 days left and a null price, it receives just KEY_DAYS.
        if (simpleDialog || currentTariff!!.earlyChangePrice != null) {
            bundle.putString("KEY_CURRENCY", appData.currency)
            bundle.putParcelable("KEY_CURRENT_TARIFF", currentTariff)
            bundle.putParcelableArrayList(
                "KEY_TARIFF_LIST",
                tariffs as ArrayList<out Parcelable?>?
            )
        }
        if (!simpleDialog) {
            bundle.putInt("KEY_DAYS", daysToNextChange)
        }

        dialog.arguments = bundle
        showDialog(activity, dialog, "tariff_dialog")
    }

    /**
     * Changes only the header title shown on the card and leaves the stored tracker untouched;
     * without a header it does nothing.
     */
    fun renameTracker(newLabel: String) {
        val cardHeader = header
        if (cardHeader != null) {
            cardHeader.setTitle(newLabel)
            bindHeader()
        }
    }

    private class TrackerMenuCallback(
        private val info: TrackerInfo,
        private val appData: TrackerStore,
        private val card: BasicInfoCard,
    ) : PopupMenuCallback {
        override fun onPrepareMenu(popupMenu: PopupMenu): Boolean {
            // Delete is offered only for cloned trackers, to non-demo users, without a master
            // user.
            val showDeleteItem: Boolean = info.clone && !appData.userInfo.demo && appData.masterUser == null
            if (!showDeleteItem) {
                popupMenu.menu.removeItem(R.id.action_delete)
            }
            val showEditTariffItem: Boolean = card.canChangeTariff() && !card.editable
            if (!showEditTariffItem) {
                popupMenu.menu.removeItem(R.id.action_manage_tariff)
            }
            val showEditSettingsItem: Boolean = card.canConfigure(info)
            if (!showEditSettingsItem) {
                popupMenu.menu.removeItem(R.id.action_settings)
            }
            if (appData.masterUser != null) {
                popupMenu.menu.removeItem(R.id.action_delete)
            }

            val canUpdateTracker =
                appData.masterUser == null || appData.privileges.isAllowTrackerUpdate
            val showRenameItem =
                !info.source.blocked && canUpdateTracker && card.activity.preferenceStorage.sessionManager.appType != AppType.FSM
            if (!showRenameItem) {
                popupMenu.menu.removeItem(R.id.action_rename)
            }
            // Reports whether at least one of the four actions (tariff, settings, rename or
            // delete) stays in the menu.
            return showEditTariffItem || showEditSettingsItem || showRenameItem || showDeleteItem
        }
    }
}
