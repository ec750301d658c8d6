/*
 * Runs the password-restore screen as a form that moves forward one step per press of a single
 * submit button. The first valid submit looks up the email's platform through a gateway, unless an
 * API URL is already stored. It saves that platform's API URL and loads a captcha. A later submit
 * sends the restore request with the captcha id and the typed answer. Once that succeeds,
 * emailSent flips, and the next submit hands control to the host's success listener. The submit
 * button is disabled during the lookup and the captcha fetch, and their outcome handlers turn it
 * back on. emailSent is kept across recreation through the saved-state bundle.
 */
package app.core

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.bumptech.glide.Glide
import com.elralix.android.client.app.api.ApiError
import com.elralix.android.client.app.api.captcha.CaptchaCreateRequest
import com.elralix.android.client.app.api.captcha.CaptchaCreateResponse
import com.elralix.android.client.app.api.user.password.RestoreSuccessResponse
import com.elralix.android.client.app.api.user.password.UserPasswordRestoreRequest
import com.elralix.android.client.app.api.user_gateway.LoginInfoRequest
import com.elralix.android.client.app.api.user_gateway.LoginInfoResponse
import com.elralix.xgps.client.app.R
import app.core.setOnSingleClickListener as clickable

class LoginHelpFragment : LoadingFragment() {

    private val binding by viewBinding(LoginHelpFragmentBinding::bind)
    /**
     * Null until a captcha has been created; the restore request sends whatever value the last
     * loadCaptchaImage call stored.
     */
    private var captchaId: String? = null
    /**
     * Set only by a successful restore; it turns the submit button into a call to the success
     * listener instead of another request.
     */
    private var emailSent: Boolean = false
    private lateinit var onLoginHelpSuccessListener: OnLoginHelpSuccessListener

    /**
     * Always returns true, so every editor action on the email field is consumed; the Enter key or
     * Done only hides the keyboard.
     */
    private val onEmailEditorAction = TextView.OnEditorActionListener { _, actionId, event ->
        if ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) ||
            actionId == EditorInfo.IME_ACTION_DONE
        ) {
            hideKeyboard()
        }
        true
    }

    private val onCaptchaEditorAction = TextView.OnEditorActionListener { _, actionId, event ->
        if (event != null && actionId == EditorInfo.TYPE_NULL) {
            false
        } else {
            if ((event != null && actionId == KeyEvent.KEYCODE_ENTER) ||
                actionId == EditorInfo.IME_ACTION_DONE
            ) {
                hideKeyboard()
            }
            true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Restored before the view exists, so onViewCreated can redraw the sent state after
        // recreation.
        savedInstanceState?.let {
            emailSent = it.getBoolean("KEY_EMAIL_SENT", false)
        }
        return inflater.inflate(R.layout.login_help_fragment, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable("KEY_EMAIL_SENT", emailSent)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()

        loadingStart(true)
        presenter?.apply {
            subscribe(RestoreSuccessResponse::class.java, RestoreCallback())
        }
        helper?.apply {
            onStart()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (emailSent) {
            showEmailSentState()
        }

        helper?.bindView(binding.includeHeader?.logoImageView)
        binding.includeLoginHelpForm.emailEditText.setOnEditorActionListener(onEmailEditorAction)
        binding.includeLoginHelpForm.captchaEditText.setOnEditorActionListener(onCaptchaEditorAction)
        // Tapping the captcha reruns the whole lookup, which ends in a new captcha and a new
        // captchaId.
        binding.includeLoginHelpForm.captchaImageView.clickable {
            requestLoginInfo()
        }
        binding.includeLoginHelpForm.loginHelpSubmit.clickable {
            submitForm()
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the space of the hidden fields in the layout.
     */
    fun showEmailSentState() {
        binding.includeLoginHelpForm.loginHelpMessage.setText(R.string.login_help_email_sent)
        binding.includeLoginHelpForm.emailLayout.visibility = View.INVISIBLE
        binding.includeLoginHelpForm.captchaImageView.visibility = View.INVISIBLE
        binding.includeLoginHelpForm.captchaLayout.visibility = View.INVISIBLE
        binding.includeLoginHelpForm.loginHelpSubmit.setText(R.string.help_login_again_button_label)
    }

    /**
     * Each call moves the form one step: after success it notifies the host, without a visible
     * captcha it starts the lookup, and otherwise it sends the restore request.
     */
    private fun submitForm() {
        if (emailSent) {
            onLoginHelpSuccessListener.onLoginHelpSuccess()
            return
        }

        val emailText = binding.includeLoginHelpForm.emailEditText.text?.toString().orEmpty()

        // Empty input gets its own message before normalization and format validation are tried.
        if (emailText.isEmpty()) {
            showStringMessage(R.string.no_email_toast)
            return
        }
        val email = EmailUtils.normalize(emailText)
        if (!EmailUtils.isValid(email)) {
            showStringMessage(R.string.tracker_register_application_field_email_error)
            return
        }

        // The captcha is not shown yet: resolve the API host and load a captcha first
        if (binding.includeLoginHelpForm.captchaImageView.visibility == View.GONE) {
            requestLoginInfo()
            return
        }

        val captchaText = binding.includeLoginHelpForm.captchaEditText.text?.toString().orEmpty()

        if (captchaText.isEmpty()) {
            showStringMessage(R.string.no_captcha_toast)
            return
        }

        // This loadingStart is paired with loadingStop in the finish and not-found handlers of
        // RestoreCallback.
        hideKeyboard()
        loadingStart()

        presenter?.apply {
            execute(
                UserPasswordRestoreRequest(
                    email,
                    captchaId,
                    captchaText,
                    dealerId
                ),
                RestoreCallback()
            )
        }
    }

    private fun requestLoginInfo() {
        // Called from both submitForm and the captcha tap, so the email is validated again here.
        val emailText = binding.includeLoginHelpForm.emailEditText.text.toString()
        val email = EmailUtils.normalize(emailText)
        // The gateway host goes to the presenter, while the normalized form is validated and sent
        // in the lookup.
        val gatewayUrl = EmailUtils.getServerUrl(emailText)

        if (!EmailUtils.isValid(email)) {
            showStringMessage(R.string.tracker_register_application_field_email_error)
            return
        }

        // Stays disabled until the lookup or captcha fetch ends; the outcome handlers below and
        // loadCaptchaImage turn it back on.
        binding.includeLoginHelpForm.loginHelpSubmit.isEnabled = false

        // A non-empty stored API URL skips the gateway lookup; null preferences or an empty URL
        // count as none, so the lookup runs.
        val hasCustomApiUrl = (preferences?.getStoredApiUrl() ?: "").isNotEmpty()
        val needToRunLoginInfo = !hasCustomApiUrl

        if (!needToRunLoginInfo) {
            requestCaptcha()
            return
        }

        presenter?.setBaseUrl(gatewayUrl)

        presenter?.execute(LoginInfoRequest(email), object : ApiCallback<LoginInfoResponse>(activity) {
            // Takes the first service with id nvx from each platform and drops platforms without
            // one; the return inside ifEmpty leaves onSuccess with submit re-enabled.
            override fun onSuccess(res: LoginInfoResponse) {
                // Only platforms offering the "nvx" service are usable here
                val defaultService = res.platforms
                    .mapNotNull { it -> it.services.find { it.id == "nvx" } }
                    .toList()
                    .ifEmpty {
                        showToast(R.string.no_email_found_toast)
                        binding.includeLoginHelpForm.loginHelpSubmit.isEnabled = true
                        return
                    }

                // For example, two platforms that each offer nvx give a size of 2, which is
                // refused because no single API URL can be picked.
                if (defaultService.size > 1) {
                    showMultiplePlatformsError(ctx)
                    binding.includeLoginHelpForm.loginHelpSubmit.isEnabled = true
                    return
                }

                var apiUrl = defaultService.first().apiUrl

                // Strips one leading slash, so /api becomes api.
                if (apiUrl.startsWith("/")) {
                    apiUrl = apiUrl.drop(1)
                }

                preferences?.setHostApiUrl(apiUrl)

                Log.d("elralix_log", "Setting api url to $apiUrl")
                // The captcha is then fetched, and its image is loaded from the API URL held in
                // preferences.
                requestCaptcha()
            }

            override fun onNetworkUnavailable() {
                super.onNetworkUnavailable()
                binding.includeLoginHelpForm.loginHelpSubmit.isEnabled = true
            }

            override fun onRequestFailure() {
                super.onRequestFailure()
                binding.includeLoginHelpForm.loginHelpSubmit.isEnabled = true
            }

            override fun handleError(error: ApiError): Boolean {
                Log.d("elralix_log", "Error connected to UserGateway. UserPassword Restore via default API URL")

                // Any gateway error drops the stored host URL and still continues to the captcha,
                // so the restore goes on against the default API URL, as the log line says.
                preferences?.clearHostApiUrl()
                requestCaptcha()
                // Returning true matches the value RestoreCallback returns for an error it has
                // handled itself.
                return true
            }
        })
    }

    private fun requestCaptcha() {
        presenter?.apply {
            execute(CaptchaCreateRequest(), object : ApiCallback<CaptchaCreateResponse>(activity) {
                override fun onSuccess(res: CaptchaCreateResponse) {
                    // Making the image visible is what later lets submitForm past its GONE check
                    // and on to the restore request.
                    binding.includeLoginHelpForm.captchaImageView.visibility = View.VISIBLE
                    binding.includeLoginHelpForm.captchaEditText.visibility = View.VISIBLE
                    loadCaptchaImage(res)
                }

                override fun handleError(error: ApiError): Boolean {
                    // Each failure path here shows the sync icon in place of the captcha and
                    // re-enables submit, so the user can retry, for example by tapping the icon.
                    binding.includeLoginHelpForm.captchaImageView.setImageResource(android.R.drawable.stat_notify_sync)
                    binding.includeLoginHelpForm.loginHelpSubmit.isEnabled = true
                    return super.handleError(error)
                }

                override fun onNetworkUnavailable() {
                    binding.includeLoginHelpForm.captchaImageView.setImageResource(android.R.drawable.stat_notify_sync)
                    binding.includeLoginHelpForm.loginHelpSubmit.isEnabled = true
                    super.onNetworkUnavailable()
                }

                override fun onUnknownException(e: Exception) {
                    binding.includeLoginHelpForm.captchaImageView.setImageResource(android.R.drawable.stat_notify_sync)
                    binding.includeLoginHelpForm.loginHelpSubmit.isEnabled = true
                    super.onUnknownException(e)
                }
            })
        }
    }

    private fun hideKeyboard() {
        val activity = activity ?: return
        val view = activity.currentFocus ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun loadCaptchaImage(res: CaptchaCreateResponse) {
        // This id goes into the next UserPasswordRestoreRequest; the image URL is the stored API
        // URL plus /captcha/read?id= plus the id, so a base of base and an id of 7 give
        // base/captcha/read?id=7.
        captchaId = res.id
        ErrorLogger.log("Requesting CAPTCHA for id=$captchaId, imageview is${binding.includeLoginHelpForm.captchaImageView}")
        val imageView = binding.includeLoginHelpForm.captchaImageView
        // The current drawable stays as a placeholder while the new image loads, and a failed load
        // shows the same sync icon as a failed captcha request.
        Glide.with(this)
            .load(preferences?.apiUrl + "/captcha/read?id=" + captchaId)
            .placeholder(imageView.drawable)
            .error(android.R.drawable.stat_notify_sync)
            .dontAnimate()
            .into(imageView)

        // Submit is re-enabled as soon as the image load starts, not when the image arrives.
        binding.includeLoginHelpForm.loginHelpSubmit.isEnabled = true
    }

    /**
     * Handles the outcome of the restore request; its finish and not-found handlers end the
     * loading state begun in submitForm.
     */
    private inner class RestoreCallback : ApiCallback<RestoreSuccessResponse>(activity) {
        override fun onSuccess(res: RestoreSuccessResponse) {
            emailSent = true
            showEmailSentState()
        }

        override fun handleError(error: ApiError): Boolean {
            when (error.code) {
                // Code 207 clears the typed answer and reruns the lookup for a new captcha, then
                // falls through to return false.
                207 -> {
                    binding.includeLoginHelpForm.captchaEditText.text?.clear()
                    requestLoginInfo()
                }
                // Code 201 shows the no-email toast and returns true; every other code returns
                // false.
                201 -> {
                    showToast(R.string.no_email_found_toast)
                    return true
                }
            }
            return false
        }

        override fun onRequestFinish() {
            loadingStop()
        }

        override fun onRequestNotFound() {
            loadingStop()
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // require throws IllegalArgumentException when the host lacks either interface, so a
        // misconfigured host fails at attach time rather than at first use.
        require(context is LoadingView) {
            "Activity must implement OnLoadingListener"
        }
        loadingListener = context

        require(context is OnLoginHelpSuccessListener) {
            "Activity must implement OnLoginHelpSuccessListener"
        }
        // submitForm calls this listener once the email has been sent.
        onLoginHelpSuccessListener = context
    }

}
