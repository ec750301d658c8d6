package app.core

/** The host of LoginHelpFragment, told when the user goes back to the login after a restore. */
interface OnLoginHelpSuccessListener {
    fun onLoginHelpSuccess()
}
