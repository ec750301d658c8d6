/*
 * Edits a task's location as an address with geocoded suggestions plus a radius. bind attaches
 * watchers to both inputs. Address edits are debounced on the main looper and sent as a geocoder
 * request; the callback refills the shared addresses list and refreshes the adapter. Picking a
 * suggestion or typing a radius writes into task.location and asks the details activity to redraw
 * its map. hasError sets error flags that the next bind displays, and bind must run first because
 * it creates addressListAdapter.
 */
package app.core

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat.getColor
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.elralix.android.client.app.api.ApiError
import com.elralix.android.client.app.api.geocoder.GeocoderAddressRequest
import com.elralix.android.client.app.api.geocoder.GeocoderAddressResponse
import com.elralix.android.client.app.entity.task.TaskEntry
import com.elralix.android.client.app.entity.task.TaskLocation
import com.elralix.android.client.app.entity.tracker.LocationAddress
import com.elralix.android.client.app.ui.task.TaskDetailsActivity2
import com.elralix.xgps.client.app.R
import java.util.Locale

/**
 * When enabled is false, both inputs are disabled and no watchers are attached, so nothing in the
 * view can change task.
 */
class AddressFieldComponent(fieldId: String, label: String, var task: TaskEntry,
                         private val enabled: Boolean
                         ) : FieldEntryComponent(fieldId, label), FieldComponent {

    /**
     * Tied to the main looper, so delayed lookups run on the UI thread where the views and adapter
     * are touched.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Holds the pending lookup so the next keystroke can cancel it before posting a new one.
     */
    var searchRunnable: Runnable? = null
    /**
     * The same list object is given to every adapter built in bind; the callback replaces its
     * contents in place so the current adapter sees them.
     */
    val addresses = ArrayList<LocationAddress>()
    /**
     * Assigned only in bind; a watcher, the callback or hashCode reaching it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var addressListAdapter: AddressListAdapter

    /**
     * Set by hasError, cleared by edits, and shown by bind.
     */
    private var errorField = false
    private var errorRadius = false
    /**
     * Last typed address text, put back by bind when the rebound address input ends up empty.
     */
    private var searchText = ""

    private fun createAddressWatcher(view: View): TextWatcher {

        return object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                searchText = s.toString()
                showErrorField(false, view)
                errorField = false
                // Restart the delayed lookup on every change so only the final input is geocoded
                searchRunnable?.let { handler.removeCallbacks(it) }
                // The activity is looked up when the runnable fires; if the view is not inside a
                // BaseActivity, the lookup does nothing.
                searchRunnable = Runnable {
                    val ai = ActivityUtils.findActivity(view)
                    if (ai is BaseActivity) {
                        // Three or more characters start a lookup: "ab" clears the suggestions,
                        // "abc" is geocoded.
                        if (s != null && s.length > 2) {
                            geocodeAddress(s, ai)
                        } else {
                            addresses.clear()
                            addressListAdapter.refresh()
                        }
                    }
                }
                // Typing "M", "Ma", "Mai" within two seconds cancels the first two posts, so only
                // "Mai" is geocoded, 2000 ms after the last keystroke.
                handler.postDelayed(searchRunnable!!, 2000)
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        }
    }

    private fun createRadiusWatcher(view: View): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                showErrorTooltip(false, view)
                errorRadius = false
                // A location is created here so a radius typed before any address is chosen can
                // still be stored.
                if (task!!.location == null) {
                    task!!.location = TaskLocation()
                }
                if (s != null && s.isNotEmpty()) {
                    // Text that is not an integer fitting an Int is stored as 0, like an empty field.
                    task!!.location.radius = s.toString().toIntOrNull() ?: 0
                } else {
                    // An empty field is stored as radius 0, which hasError and bind treat as
                    // missing.
                    task!!.location.radius = 0
                }
                // The map is redrawn only once an address exists to draw the radius around.
                if (!TextUtils.isEmpty(task!!.location.address) && ActivityUtils.findActivity(
                        view
                    ) is TaskDetailsActivity2) {
                    (ActivityUtils.findActivity(view) as TaskDetailsActivity2).drawOnMap()
                }            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        }
    }

    private fun geocodeAddress(
        s: Editable,
        ai: BaseActivity
    ) {
        // Sends the raw text with the device language and the session key; api and appType are
        // force-unwrapped, so a null value throws here.
        ai.api!!.execute(
            GeocoderAddressRequest(
                s.toString(),
                Locale.getDefault().language,
                null,
                ai.api!!.sessionKey, ai.appType!!
            ),
            AddressRequestCallback(ai, this)
        )
    }

    private fun showErrorField(show: Boolean, view: View) {

        // The marker icon is tinted red on error and grey otherwise; SRC_ATOP keeps its shape and
        // replaces only its colour.
        val p = VectorDrawableCompat.create(
            view.context.resources,
            R.drawable.ic_marker,
            view.context.theme
        )
        p?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            getColor(
                view.context, if (show) R.color.error_text_color else
                    R.color.default_grey_icon_color
            )            , BlendModeCompat.SRC_ATOP
        )

        with(view.findViewById<ImageView>(R.id.addressIcon)) { setImageDrawable(p) }
        view.findViewById<AutoCompleteTextView>(R.id.address).setTextColor(
            getColor(view.context, if (!show) R.color.main_black_text else R.color.error_text_color)
        )
        // INVISIBLE rather than GONE keeps the error row's space, so the layout does not jump when
        // it appears.
        view.findViewById<TextView>(R.id.errorFrame)?.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }


    private fun showErrorTooltip(show: Boolean, view: View) {
        // Same bounds as the radius check in hasError.
        view.findViewById<TextView>(R.id.radiusErrorTip)?.text =  view.context?.getString(R.string.errorValue, 50, 300000)
        // The tooltip text is set on every call, but it is shown only when show is true.
        view.findViewById<TextView>(R.id.radiusErrorTip)?.visibility = if(show) View.VISIBLE else View.INVISIBLE
    }

    private fun bindAddressInput(view:View) {
        with(view) {
            val addressWatcher = createAddressWatcher(this)
            val addressInput = findViewById<AutoCompleteTextView>(R.id.address)
            with (addressInput) {
                // Draws the clear icon at the right end; the touch listener below treats taps in
                // that padding zone as a clear.
                setCompoundDrawablesWithIntrinsicBounds(
                    0, 0,
                    R.drawable.ic_clear_text, 0
                )
                setAdapter(addressListAdapter)
                addTextChangedListener(addressWatcher)
                // The watcher is kept in the tag so the next bind can remove it; without this a
                // reused view would stack watchers and fire each edit several times.
                tag = addressWatcher

                onItemClickListener =
                    AdapterView.OnItemClickListener { parent, _, position, _ ->
                        val adr = parent.adapter.getItem(position) as LocationAddress
                        // The first pick on a task without a location defaults the radius to 150.
                        if (task!!.location == null) {
                            task!!.location = TaskLocation()
                            task!!.location.radius = 150
                        }
                        task!!.location?.let {
                            it.address = adr.address
                            it.lat = adr.lat
                            it.lng = adr.lng
                        }

                        // With the watcher attached, this setText fires it again, so a lookup for
                        // the chosen text is scheduled when it has more than two characters.
                        addressInput.setText(Editable.Factory.getInstance().newEditable(adr.address))
                        // A radius the user already typed is kept; filling an empty field fires
                        // the radius watcher, which stores the same value.
                        if (view.findViewById<EditText>(R.id.radius).text.isEmpty())
                            view.findViewById<EditText>(R.id.radius).setText(
                                Editable.Factory.getInstance().newEditable(task!!.location.radius.toString())
                            )

                        if (ActivityUtils.findActivity(view) is TaskDetailsActivity2) {
                            (ActivityUtils.findActivity(view) as TaskDetailsActivity2).drawOnMap()
                        }
                    }

                // A tap on the clear icon at the right edge resets the address and radius
                setOnTouchListener { _, event ->
                    if ((event.action == MotionEvent.ACTION_UP)
                        && (event.x >= (width - compoundPaddingRight))
                    ) {
                        // Clearing the text fires the address watcher, whose delayed run then
                        // empties the suggestions.
                        setText("")
                        view.findViewById<EditText>(R.id.radius).setText("")
                        // Nulled after the radius is cleared, so the radius watcher's write of 0
                        // lands on the discarded location instead of creating a new one.
                        task!!.location = null
                        searchText = ""
                        if (ActivityUtils.findActivity(view) is TaskDetailsActivity2) {
                            (ActivityUtils.findActivity(view) as TaskDetailsActivity2).drawOnMap()
                        }
                        // Returning true consumes the tap, so the input's own touch handling does
                        // not run for it.
                        true

                    } else false
                }
            }
        }
    }

    override fun hasError(): Boolean {
        val loc = task.location
        val isAddressMissing = TextUtils.isEmpty(loc?.address)
        // A valid radius is 50 to 300000 inclusive: 49 and 300001 are errors, 150 passes; a null
        // location makes both the address and the radius count as missing.
        val isRadiusMissing =
            task.location?.let { val radius: Int = it.radius; !(50 <= radius && radius < 300001) } ?: true
        // Stored so the next bind paints the error state even though this method touches no view.
        errorField = isAddressMissing
        errorRadius = isRadiusMissing
        return isAddressMissing || isRadiusMissing
    }

    override fun bind(view: View) {
        with(view) {
            (findViewById<AutoCompleteTextView>(R.id.address).tag as? TextWatcher)?.let {
                findViewById<AutoCompleteTextView>(R.id.address).removeTextChangedListener(it)
            }
           (findViewById<EditText>(R.id.radius).tag as? TextWatcher)?.let {
                findViewById<EditText>(R.id.radius).removeTextChangedListener(it)
            }

            // A new adapter is built over the shared addresses list on every bind.
            addressListAdapter = AddressListAdapter(addresses, context)
            if (getLabel().isEmpty()) {
                findViewById<TextView>(R.id.fieldTitle).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.fieldTitle).visibility = View.VISIBLE
                findViewById<TextView>(R.id.fieldTitle).text = getLabel()
            }

            // Clears text that a reused view may still hold from another field.
            if (task!!.location == null) {
                findViewById<AutoCompleteTextView>(R.id.address).text.clear()
                findViewById<EditText>(R.id.radius).text.clear()
            }

            task.location?.let {
                if (findViewById<AutoCompleteTextView>(R.id.address).text.toString() != it.address) {
                    if (it.address?.isNotEmpty() != false) errorField = false
                }
                if (findViewById<EditText>(R.id.radius).text.toString() != it.radius.toString()
                ) {
                    // A stored non-zero radius that differs from the shown text clears the radius
                    // error.
                    if (it.radius != 0 ) errorRadius = false
                }

                findViewById<AutoCompleteTextView>(R.id.address).setText(
                    Editable.Factory.getInstance().newEditable(it.address?:"")
                )
                findViewById<EditText>(R.id.radius).setText(
                    Editable.Factory.getInstance().newEditable(it.radius.toString())
                )
            }
            // When the task has no address, the text the user was typing is put back after a
            // rebind.
            if (searchText.isNotEmpty() && findViewById<AutoCompleteTextView>(R.id.address).text.isEmpty()) {
                findViewById<AutoCompleteTextView>(R.id.address)
                    .setText(Editable.Factory.getInstance().newEditable(searchText))
            }

            findViewById<AutoCompleteTextView>(R.id.address).isEnabled = enabled
            findViewById<EditText>(R.id.radius).isEnabled = enabled

            // Watchers are attached only for editable fields, after all programmatic setText
            // calls, so none of those calls reach them.
            if (enabled) {
                bindAddressInput(this)
                val radiusWatcher = createRadiusWatcher(this)
                findViewById<EditText>(R.id.radius).addTextChangedListener(radiusWatcher)
                findViewById<EditText>(R.id.radius).tag = radiusWatcher
                // Paints the flags set by hasError or cleared by edits since the last bind.
                showErrorField(errorField, this)
                showErrorTooltip(errorRadius, this)
            }
        }
   }

    override val viewType: Int
        get() = R.layout.field_task_address

    /**
     * Keeps the component so a response can refill its addresses list and refresh its adapter.
     */
    class AddressRequestCallback(app: BaseActivity, private val item: AddressFieldComponent) : ApiCallback<Any?>(app) {
        override fun onSuccess(response: Any?) {
            handleResponse(response as GeocoderAddressResponse?)
        }

        protected fun handleResponse(response: GeocoderAddressResponse?) {
            // A null response or a null locations list leaves the earlier suggestions on screen.
            if (response != null && response.locations != null) {
                item.addresses.clear()
                item.addresses.addAll(response.locations!!)
                item.addressListAdapter.refresh()
            }
        }

        protected override fun handleError(error: ApiError?): Boolean {
            if (error != null) {
                val code: Int? = error.code
                // An error with code 210 drops the task's location; every other error leaves it
                // unchanged.
                if (code != null && code == 210) {
                    item.task.location = null
                }
            }
            return true
        }
    }

    /**
     * The hash follows mutable fields such as the pending runnable and the error flags, so it
     * changes as the field is edited, and it reads addressListAdapter, so it must not run before
     * bind.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + task.hashCode()
        result = 31 * result + enabled.hashCode()
        result = 31 * result + handler.hashCode()
        result = 31 * result + (searchRunnable?.hashCode() ?: 0)
        result = 31 * result + addresses.hashCode()
        result = 31 * result + addressListAdapter.hashCode()
        result = 31 * result + errorField.hashCode()
        result = 31 * result + errorRadius.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AddressFieldComponent) return false
        // Compares the same fields that hashCode combines, after the base class check.
        if (!super.equals(other)) return false

        if (task != other.task) return false
        if (enabled != other.enabled) return false
        if (handler != other.handler) return false
        if (searchRunnable != other.searchRunnable) return false
        if (addresses != other.addresses) return false
        if (addressListAdapter != other.addressListAdapter) return false
        if (errorField != other.errorField) return false
        if (errorRadius != other.errorRadius) return false

        return true
    }

    override fun toString(): String {
        // Only the id, the label and the location are printed; the watcher and error state are
        // left out.
        return "AddressFieldComponent(fieldId=$fieldId label='${getLabel()}', location=${task.location})"
    }

}
