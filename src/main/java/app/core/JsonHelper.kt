package app.core

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.datatype.joda.JodaModule
import com.fasterxml.jackson.module.kotlin.KotlinModule

/**
 * The JSON mappers: mapper/objectMapper for the API, storageMapper for preferences, messageMapper
 * for push payloads. Unknown keys are skipped; dates travel as ISO-8601 text.
 */
object JsonHelper {
    @JvmField
    val mapper: ObjectMapper = create()

    @JvmField
    val objectMapper: ObjectMapper = mapper

    @JvmField
    val storageMapper: ObjectMapper = create()

    @JvmField
    val messageMapper: ObjectMapper = create()

    private fun create(): ObjectMapper = ObjectMapper()
        .registerModule(JodaModule())
        .registerModule(KotlinModule.Builder().build())
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false)
}
