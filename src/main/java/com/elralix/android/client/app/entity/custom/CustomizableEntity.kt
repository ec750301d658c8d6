/*
 * Pairs an entity type with its settings on top of an identifiable base class, and compares
 * entities by those two fields only.
 */
package com.elralix.android.client.app.entity.custom

import com.elralix.android.commons.entity.AbstractIdentifiable

class CustomizableEntity : AbstractIdentifiable {
    var type: CustomizableEntityType? = null
    var settings: EntitySettings? = null

    constructor()

    /**
     * The id is force-unwrapped, so passing null throws NullPointerException even though the
     * parameter type accepts it.
     */
    constructor(id: Int?, type: CustomizableEntityType, settings: EntitySettings) : super(id!!) {
        this.type = type
        this.settings = settings
    }

    /**
     * The base-class id is not compared, so two entities with different ids but equal type and
     * settings are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || CustomizableEntity::class.java != other.javaClass) return false

        val that = other as CustomizableEntity
        if (type != null) {
            if (type != that.type) return false
        } else if (that.type != null) {
            return false
        }
        if (settings != null) {
            return settings == that.settings
        } else if (that.settings != null) {
            return false
        }
        return true
    }

    /**
     * Combines the hashes as 31 * typeHash + settingsHash, with null counting as 0, which matches
     * equals.
     */
    override fun hashCode(): Int {
        var result = if ((type != null)) type.hashCode() else 0
        result = 31 * result + (if (settings != null) settings.hashCode() else 0)
        return result
    }

    override fun toString(): String {
        return "CustomizableEntity{type=$type, settings=$settings} ${super.toString()}"
    }
}
