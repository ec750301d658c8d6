/*
 * Matches plugins whose uiModule is exactly Online.appPlugins.MainWidgetWithoutTariff; loadPlugins
 * uses it to set the supervisor flag.
 */
package com.elralix.android.client.app.activity

import org.apache.commons.collections4.Predicate as Filter

import com.elralix.android.client.app.entity.PluginData

internal object TariffPluginFilter : Filter<PluginData> {
    override fun evaluate(source: PluginData) = source.uiModule == "Online.appPlugins.MainWidgetWithoutTariff"
}
