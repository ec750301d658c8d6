package app.core

/**
 * A host that shows the progress of a running request: BaseActivity and LoginActivity; the login
 * fragments report through it.
 */
interface LoadingView {
    fun showLoading(indeterminate: Boolean)

    fun hideProgress()
}
