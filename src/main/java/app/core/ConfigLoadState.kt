package app.core

/** Whether a service-config download (ConfigDownloadTask) is running, so only one runs at a time. */
object ConfigLoadState {
    @Volatile
    private var loading = false

    @JvmStatic
    fun isLoading(): Boolean = loading

    @JvmStatic
    fun setLoading(value: Boolean) {
        loading = value
    }
}
