package app.core

/** The host of LoginFragment, told once a session hash has been saved. */
interface OnLoginSuccessListener {
    fun onLoginSuccess()
}
