/*
 * Shows one labelled text entry with an optional icon and optional automatic linking of web
 * addresses, phone numbers and email addresses. bind fills the view, hiding the icon when there is
 * no icon id and hiding the label when it is empty. equals and hashCode combine the base class's
 * result with the text, icon id and link flag.
 */
package app.core

import android.text.util.Linkify
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elralix.xgps.client.app.R

class IconTextFieldComponent(
        fieldId: String,
        label: String,
        private val text: String,
        private val iconId: Int?,
        private val linkify: Boolean
) : FieldEntryComponent(fieldId, label) {

    override val viewType: Int
        get() = R.layout.field_icon_text_field

    override fun bind(view: View) {

        view.findViewById<ImageView>(ViewIds2.fieldIcon).visibility =
                if (iconId != null) View.VISIBLE else View.GONE
        iconId?.let { view.findViewById<ImageView>(ViewIds2.fieldIcon).setImageResource(it) }
        view.findViewById<TextView>(ViewIds2.fieldLabel).visibility =
                if (getLabel().isNotEmpty()) View.VISIBLE else View.GONE
        view.findViewById<TextView>(ViewIds2.fieldLabel).text = getLabel()

        view.findViewById<TextView>(ViewIds2.fieldText).apply {
            // The mask is set before the text because TextView applies auto-linking when text is
            // assigned. A mask of 0 turns linking off, so a reused view that was linkified loses
            // its links.
            autoLinkMask =
                    if (linkify) Linkify.WEB_URLS or Linkify.PHONE_NUMBERS or Linkify.EMAIL_ADDRESSES
                    else 0b0
            text = this@IconTextFieldComponent.text
        }

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as IconTextFieldComponent

        if (text != other.text) return false
        if (iconId != other.iconId) return false
        return linkify == other.linkify
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + text.hashCode()
        // A missing icon hashes as 0.
        result = 31 * result + (iconId ?: 0)
        result = 31 * result + linkify.hashCode()
        return result
    }

    override fun toString(): String =
            "IconTextFieldComponent(text='$text', iconId=$iconId, linkify=$linkify) ${super.toString()}"

}
