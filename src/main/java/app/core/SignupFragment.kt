/*
 * Shows a signup form, checks its fields in a fixed order and sends a registration request through
 * the presenter, with a loading state around it. onCreateView inflates the binding, fills email
 * and password from the arguments that newInstance sets, and wires the signup button, the terms
 * checkbox and the login field's keyboard action so that each can trigger attemptSignup.
 * RegisterCallback stops the loading state when a request ends. On success it shows a message and
 * pops the back stack. The binding exists only between onCreateView and onDestroyView.
 */
package app.core

import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elralix.android.client.app.api.user.UserRegisterRequest
import com.elralix.android.client.app.api.user.UserRegisterResponse
import com.elralix.xgps.client.app.R
import app.core.setOnSingleClickListener as setDebouncedClickListener
import java.util.Locale
import java.util.TimeZone

/**
 *  Fragment which displays signup form.
 */
class SignupFragment : LoadingFragment(), TextView.OnEditorActionListener {

    /**
     * Non-null only while the view exists, from onCreateView until onDestroyView.
     */
    private var _binding: FragmentSignupBinding? = null

    /**
     * Throws if read while the view does not exist, for example after onDestroyView.
     */
    private val binding: FragmentSignupBinding
        get() = _binding!!

    /**
     * The checks run in the order of the when, so only the first failing check shows a message.
     * For example, password "abc" with an empty confirmation reports "too short", not the missing
     * confirmation. The username is never checked.
     */
    private fun attemptSignup() {
        val password = binding.form?.password?.text.toString()
        val controlPassword = binding.form?.confirmPassword?.text.toString()
        val email = binding.form?.email?.text.toString()
        val username = binding.form?.login?.text.toString()

        when {
            password.isEmpty() -> {
                // Check for a password.
                showStringMessage(R.string.no_password_toast)
            }
            // Six is both the plural quantity and the format argument of the message.
            password.length < 6 -> {
                // Check for a valid password.
                showToast(
                    resources.getQuantityString(
                        R.plurals.password_too_short_toast,
                        6,
                        6
                    )
                )
            }
            controlPassword.isEmpty() -> {
                showStringMessage(R.string.reenter_password_toast)
            }
            password != controlPassword -> {
                // Check for mismatch passwords.
                showStringMessage(R.string.mismatch_confirm_password_toast)
                // Selecting the confirmation text and focusing it lets the user retype it at once.
                binding.form?.confirmPassword?.selectAll()
                binding.form?.confirmPassword?.requestFocus()
            }
            email.isEmpty() -> {
                // Check for an email.
                showStringMessage(R.string.no_email_toast)
            }
            else -> {
                // The loading state is stopped by RegisterCallback's onRequestFinish or
                // onRequestNotFound.
                loadingStart(true)
                // The resource default applies unless the session holds a positive dealer id. A
                // session value of 0 or -1 keeps the resource value.
                var dealerId = resources.getInteger(R.integer.userRegisterDealerId)
                preferences?.sessionManager?.dealerId?.let {
                    if (it > 0) {
                        dealerId = it
                    }
                }

                // A dealer id of 0 is sent as null. Locale and time zone come from the device
                // defaults.
                val request = UserRegisterRequest(
                    email, password, username,
                    Locale.getDefault(), TimeZone.getDefault().id,
                    if (dealerId != 0) dealerId else null
                )
                val callback = RegisterCallback()
                presenter?.sendRequest(request, callback)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val args = arguments
        // These keys must match the ones newInstance writes; a missing argument becomes an empty
        // string.
        val username = args?.getString("SignupFragment.USERNAME") ?: ""
        val password = args?.getString("SignupFragment.PASSWORD") ?: ""

        _binding = FragmentSignupBinding.inflate(inflater, container, false)
        helper?.bindView(binding.captcha?.logo)

        binding.form?.apply {
            // Only the login field's keyboard action can trigger signup.
            login?.setOnEditorActionListener(this@SignupFragment)
            // The username argument fills the email field, not the login field.
            email?.setText(username)
            this.password?.setText(password)
            signupButton?.setDebouncedClickListener { attemptSignup() }
            // The signup button is only enabled while the terms are accepted.
            terms?.setOnCheckedChangeListener { _, isChecked ->
                binding.form?.signupButton?.isEnabled = isChecked
            }
        }

        binding.form?.footer?.also { footer ->
            footer.tutorialButton?.setDebouncedClickListener {
                openTutorialFromHost()
            }
        }

        val agreement = getString(R.string.privacyPolicyAgreement)
        val agreeText = String.format(agreement, "https://www.tracking.example/legal/privacy/")
        binding.form?.privacyPolicy?.apply {
            text = HtmlUtils.fromHtml(agreeText, 0)
            movementMethod = LinkMovementMethod.getInstance()
        }

        // The tutorial button is hidden when no tutorial URL is configured.
        if (TextUtils.isEmpty(resources.getString(R.string.tutorial_url))) {
            binding.form?.footer?.tutorialButton?.visibility = View.GONE
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        loadingStart(true)
        // Each resume registers a new RegisterCallback for UserRegisterResponse and starts the
        // loading state.
        presenter?.registerAuthType(
            UserRegisterResponse::class.java, RegisterCallback()
        )
        helper?.onStart()
    }

    /**
     * An activated account shows signup_success, otherwise signup_success_email. Popping the back
     * stack then leaves this screen.
     */
    fun onSignupSucceeded(res: UserRegisterResponse) {
        showStringMessage(
            if (res.activated)
                R.string.signup_success
            else
                R.string.signup_success_email
        )
        parentFragmentManager.popBackStack()
    }

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Key events other than key-down are ignored, so a hardware Enter does not trigger twice.
        // A null event, as from a soft keyboard action, passes through.
        if (event != null && event.action != KeyEvent.ACTION_DOWN) {
            return false
        }
        // Like the button, the keyboard action only signs up while the terms are checked.
        if (binding.form?.terms?.isChecked == true) {
            attemptSignup()
            return true
        }
        return false
    }

    companion object {
        fun newInstance(username: String, password: String): SignupFragment {
            val fragment = SignupFragment()
            val args = Bundle()
            args.putString("SignupFragment.USERNAME", username)
            args.putString("SignupFragment.PASSWORD", password)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * It is an inner class so it can reach the fragment's loadingStop and onSignupSucceeded.
     */
    private inner class RegisterCallback : ApiCallback<UserRegisterResponse>(activity) {
        override fun onSuccess(data: UserRegisterResponse?) {
            // The cast throws if data is null.
            val response = data as UserRegisterResponse
            handleResponse(response)
        }

        override fun onRequestFinish() { loadingStop() }
        override fun onRequestNotFound() { loadingStop() }
        override fun handleResponse(res: UserRegisterResponse) = onSignupSucceeded(res)
    }
}
