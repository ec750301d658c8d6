/*
 * Fills an employee row layout with a label, a name, an avatar and an optional action icon. It
 * chooses among three states: unassigned when label is null, label or anonymous when employee is
 * null, and a named employee. A named employee's avatar comes from an icon id, an avatar file, or
 * a coloured oval with initials, in that order. Tapping the icon finds the host activity through
 * ActivityUtils and asks it to reassign the task. equals and hashCode cover all four constructor
 * values plus the parent's state.
 */
package app.core

import androidx.core.content.res.ResourcesCompat as DrawableLoader
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.entity.Employee
import com.elralix.android.client.app.ui.task.TaskDetailsActivity2
import com.elralix.xgps.client.app.R
import de.hdodenhof.circleimageview.CircleImageView

internal class EmployeeField(
    fieldId: String,
    private val employee: Employee?,
    private val label: String?,
    private val appType: AppType,
    private val clickable: Boolean,
) : FieldViewComponent(fieldId) {

    override val viewType: Int
        get() = R.layout.field_employee

    override fun bind(view: View) {
        // Clears the initials and the oval background first, so that a view already bound through
        // the initials branch does not keep them when this call takes another branch.
        view.findViewById<TextView>(R.id.initialsView).text = ""
        view.findViewById<CircleImageView>(R.id.avatarView).background = null
        // A null label means unassigned whatever employee holds. The crossed-out account icon is
        // loaded with the host activity's theme, or with a null theme if no activity is found.
        if (label == null) {
            view.findViewById<TextView>(R.id.labelView).visibility = View.GONE
            view.findViewById<TextView>(R.id.nameView).text =
                view.context.getString(R.string.unassigned)
            view.findViewById<CircleImageView>(R.id.avatarView).setImageDrawable(
                DrawableLoader.getDrawable(
                    view.context.resources,
                    R.drawable.ic_account_off,
                    ActivityUtils.findActivity(view)?.theme
                )
            )
        } else {
            if (appType != AppType.FSM)
                view.findViewById<TextView>(R.id.labelView).run {
                    text = label
                    visibility = View.VISIBLE
                }
            else view.findViewById<TextView>(R.id.labelView).visibility = View.GONE
            // The default avatar stays when employee is null; for a named employee the branches
            // below replace or cover it.
            view.findViewById<CircleImageView>(R.id.avatarView).setImageDrawable(
                AvatarLoader.getDefaultAvatar(view.context)
            )
            if (employee == null)
                view.findViewById<TextView>(R.id.nameView).text =
                    if (appType == AppType.FSM) label else
                        view.context.getString(R.string.anonymous)
            else {
                view.findViewById<TextView>(R.id.nameView).text =
                    employee.getEmployeeFullName()
                // An icon id wins over an avatar file name. An empty or null file name falls
                // through to the initials oval.
                if (employee.iconId != null)
                    AvatarLoader.loadIcon(
                        employee.iconId.toInt(),
                        view.findViewById<CircleImageView>(R.id.avatarView),
                        view.context
                    ) else if (!TextUtils.isEmpty(employee.avatarFileName))
                    AvatarLoader.loadAvatar(
                        employee.avatarFileName,
                        view.findViewById<CircleImageView>(R.id.avatarView),
                        view.context
                    ) else {
                    // The image is made transparent so that this oval, filled with the theme's
                    // default colour, shows behind the initials text.
                    val backgroundRect = GradientDrawable()
                    backgroundRect.shape = GradientDrawable.OVAL
                    backgroundRect.cornerRadii =
                        floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
                    backgroundRect.setColor(ThemeUtils.getDefaultColor(view.context))
                    view.findViewById<CircleImageView>(R.id.avatarView)
                        .setImageResource(android.R.color.transparent)
                    view.findViewById<CircleImageView>(R.id.avatarView)
                        .background = backgroundRect
                    view.findViewById<TextView>(R.id.initialsView)
                        .text = employee.getEmployeeInitials()
                }
            }
        }
        // The icon is shown and given a listener only when clickable is true; otherwise it is
        // hidden.
        if (clickable) {
            view.findViewById<ImageView>(R.id.iconView).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.iconView).setOnClickListener {
                onIconClicked(view, it)
            }
        } else view.findViewById<ImageView>(R.id.iconView).visibility = View.GONE
    }

    private fun onIconClicked(view: View, it: View) {
        // The click only reassigns when the host is TaskDetailsActivity2. In any other activity
        // it does nothing.
        if (ActivityUtils.findActivity(view) is TaskDetailsActivity2)
            ((ActivityUtils.findActivity(view) as TaskDetailsActivity2).reassignTask())
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        if (!super.equals(other)) return false

        other as EmployeeField

        if (employee != other.employee) return false
        if (label != other.label) return false
        if (appType != other.appType) return false
        if (clickable != other.clickable) return false

        return true
    }

    /**
     * Matches equals: each compared value is folded in with multiplier 31, and a null employee or
     * label counts as 0.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (employee?.hashCode() ?: 0)
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + appType.hashCode()
        result = 31 * result + clickable.hashCode()
        return result
    }
}
