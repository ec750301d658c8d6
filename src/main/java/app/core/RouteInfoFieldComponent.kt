/*
 * Shows a route's length and driving time in a details field, with the route icon and label. The
 * text is built once, at construction. equals and hashCode add that text to the parent's rule, so
 * two components the parent counts as equal still differ when their route text differs.
 */
package app.core

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elralix.android.client.app.api.task.RouteGetResponse
import com.elralix.xgps.client.app.R

/**
 * The length and driving time of a route as the routing service computed them (distance in
 * metres, time in seconds), in the user's measurement system.
 */
class RouteInfoFieldComponent(
    context: Context,
    private val route: RouteGetResponse?,
    measurementSystem: MeasurementSystem?,
    fieldId: String
) : FieldViewComponent(fieldId) {

    /**
     * A null route leaves the field blank. Distance is passed in kilometres, so 12345 m becomes
     * 12.345. For time, 5400 s is 90 minutes, written as the hour part and then the remaining 30
     * minutes. Below 60 minutes, only the minutes part appears.
     */
    private val text: String = if (route == null) "" else {
        val minutes = route.time / 60
        UnitFormatter.formatDistanceKm(context, route.distance / 1000.0, measurementSystem, 1) + ", " +
            (if (minutes >= 60) "${minutes / 60} ${context.getString(R.string.hours_short)} " else "") +
            "${minutes % 60} ${context.getString(R.string.minutes_short)}"
    }

    override val viewType: Int
        get() = R.layout.field_icon_text_field

    override fun bind(view: View) {
        view.findViewById<ImageView>(ViewIds2.fieldIcon).visibility = View.VISIBLE
        view.findViewById<ImageView>(ViewIds2.fieldIcon).setImageResource(R.drawable.ic_route)
        view.findViewById<TextView>(ViewIds2.fieldLabel).visibility = View.VISIBLE
        view.findViewById<TextView>(ViewIds2.fieldLabel).setText(R.string.fieldRouteInfoLabel)
        view.findViewById<TextView>(ViewIds2.fieldText).text = text
    }

    override fun equals(other: Any?): Boolean =
        super.equals(other) && text == (other as RouteInfoFieldComponent).text

    override fun hashCode(): Int = 31 * super.hashCode() + text.hashCode()
}
