/*
 * Maps one history file entry from JSON, with each property bound to a snake_case key.
 */
package com.elralix.android.client.app.entity.history

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Defaults of empty strings and zero let the class be built with no arguments; only the download
 * URL and MIME type also accept null.
 */
data class HistoryFile(

        @JsonProperty("created")
        var dateCreated: String = "",

        @JsonProperty("download_url")
        var fileUrlDownload: String? = "",

        @JsonProperty("file_source_key")
        var fileSourceName: String = "",

        @JsonProperty("size")
        var fileSize: Int = 0,

        @JsonProperty("type")
        var fileType: String = "",

        @JsonProperty("mime_type")
        var fileMimeType: String? = ""
)
