package app.core

import android.content.Context
import com.elralix.android.client.app.entity.custom.CustomizableEntityType

/**
 * Builds the form of an entry: one component for each built-in field that the entity type
 * allows, in that order; fields the type can't show for this entry are left out.
 */
object FormBuilder {

    fun build(record: Any, type: CustomizableEntityType, params: FormRenderParams, ctx: Context): List<FieldViewComponent> =
        type.allowedBuiltinFields.mapNotNull { type.createBuiltinComponent(record, it, params, ctx) }
}
