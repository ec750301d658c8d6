/*
 * Runs the login screen. It reads the typed credentials, resolves which API host to use, sends an
 * auth request and turns the answer into either an MFA sheet or a stored session hash reported to
 * the host activity. Unless an API URL is already stored, a login first asks the user gateway for
 * the account's API URL, and any gateway error still falls through to authentication. Separately,
 * the dealer UI config decides which buttons, hints and demo credentials are shown. The host
 * activity must implement both listener interfaces, and the loading overrides keep inputs disabled
 * during requests.
 */
package app.core

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.karumi.dexter.Dexter
import com.elralix.android.client.app.api.ApiError
import com.elralix.android.client.app.api.dealer.GetUiConfigRequest
import com.elralix.android.client.app.api.dealer.GetUiConfigResponse
import com.elralix.android.client.app.api.user.AuthResponse
import com.elralix.android.client.app.api.user.UserAuthRequest
import com.elralix.android.client.app.api.user_gateway.DemoCredentialsRequest
import com.elralix.android.client.app.api.user_gateway.DemoCredentialsResponse
import com.elralix.android.client.app.api.user_gateway.LoginInfoRequest
import com.elralix.android.client.app.api.user_gateway.LoginInfoResponse
import app.core.LoginFragmentBinding
import com.elralix.android.client.app.ui.other.SettingsActivity
import com.elralix.xgps.client.app.R
import app.core.setOnSingleClickListener as setOnClick

/**
 * The login fragment displays a login form: login and password inputs and *Sign In*
 * button. This fragment sends typed credentials to the server to obtain a session hash.
 */
class LoginFragment : LoadingFragment(), TextView.OnEditorActionListener {

  /**
   * Host-activity callbacks; onAttach throws if the activity does not implement this.
   */
  interface LoginFragmentListener {
    fun onSignupRequested(username: String, password: String)
    fun onRestoreRequested()
  }

  private val binding by viewBinding(LoginFragmentBinding::bind)
  private var listener: LoginFragmentListener? = null

  private var successListener: OnLoginSuccessListener? = null

  /**
   * Demo credentials used by the demo button. updateViews swaps in the dealer's demo account when
   * a dealer is set, and an empty login or password hides the button.
   */
  private var defaultLogin: String = LoginDefaults.defaultLogin()
  private var defaultPassword: String = LoginDefaults.defaultPassword()

  override fun onStart() {
    super.onStart()
    // Loading begins with inputs disabled; AuthCallback is registered for AuthResponse, the same
    // handler requestAuth uses.
    loadingStart(true)
    presenter?.registerAuthType(AuthResponse::class.java, AuthCallback())
    helper?.onStart()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    helper?.bindView(binding.progressLayout?.progressView)
    binding.loginForm?.passwordInput?.setOnEditorActionListener(this)

    // Views are refreshed from stored dealer state first; loadUiConfig refreshes them again once
    // its answer or error arrives.
    updateViews()
    loadUiConfig()
    setupClickListeners()

    // Load saved username from preferences
    preferences?.userLogin?.let { savedUsername ->
      if(savedUsername.isNotBlank()) {
        // A blank saved login leaves the input untouched.
        binding.loginForm.loginInput.setText(savedUsername)
      }
    }
    // Show message if settings were changed
    if (arguments?.getBoolean("SETTINGS_CHANGED") == true) {
      // SETTINGS_CHANGED also reloads the UI config, while SETTINGS_APPLIED only shows the notice.
      showSettingsChanged()
    }
    if (arguments?.getBoolean("SETTINGS_APPLIED") == true) {
      showSettingsApplied()
    }
  }

  private fun setupClickListeners() {
    setupCameraButton()
    binding.loginForm?.signInButton?.setOnClick { submitLogin() }
    binding.loginForm?.dismissButton?.setOnClick { listener!!.onRestoreRequested() }
    binding.loginForm?.demoButton?.setOnClick { loginDemoGateway() }
    binding.settingsButton.setOnClick {
      val intent =  Intent(activity, SettingsActivity::class.java)
      // Request code 111 is matched in onActivityResult, which resets dealer data when this screen
      // returns result code 100.
      startActivityForResult(intent, 111)
    }
    binding.loginForm?.registerButton?.setOnClick {
      val username = binding.loginForm?.loginInput?.text.toString()
      val password = binding.loginForm?.passwordInput?.text.toString()
      listener!!.onSignupRequested(username, password)
    }
  }

  private fun setupCameraButton() {
    binding.qrCodeButton.setOnClickListener {
      onCameraClick()
    }
  }

  private fun onCameraClick() {
    // CameraPermissionListener opens the QR scanner on grant and finishes this activity.
    Dexter.withActivity(activity)
      .withPermission(Manifest.permission.CAMERA)
      .withListener(CameraPermissionListener(this))
      .check()
  }

  /**
   * Call login response callback
   */
  private fun notifyLoginSuccess() {
    successListener!!.onLoginSuccess()
  }

  /**
   * Show the message that the settings were applied
   */
  private fun showSettingsApplied() {
    binding.loginForm?.settingsAppliedText?.visibility = View.VISIBLE
  }

  /**
   * Update visibility of dealer-dependent views and demo credentials
   */
  private fun updateViews() {
    preferences?.sessionManager?.let { sessionManager ->
      if (sessionManager.dealerId > 0) {
        binding.loginForm?.registerButton?.visibility =
          if (sessionManager.isAllowRegister) View.VISIBLE else View.GONE
        binding.loginForm?.noDealerHint?.visibility = View.GONE
        defaultLogin = sessionManager.demoLogin
        defaultPassword = sessionManager.demoPass
        binding.loginForm?.elralixLabel?.visibility =
          if (sessionManager.isElralixLabel) View.VISIBLE else View.GONE
      } else {
        binding.loginForm?.registerButton?.visibility = View.GONE
        binding.loginForm?.noDealerHint?.visibility = View.VISIBLE
        // Defaults are restored only while attached to a context.
        if (context != null) {
          defaultLogin = LoginDefaults.defaultLogin()
          defaultPassword = LoginDefaults.defaultPassword()
        }
        binding.loginForm?.elralixLabel?.visibility = View.GONE
      }
    }
    // Runs even when preferences or the session manager is null, using whatever demo credentials
    // are current.
    binding.loginForm?.demoButton?.visibility =
      if (defaultLogin.isEmpty() || defaultPassword.isEmpty()) View.GONE else View.VISIBLE
  }

  /**
   * Validate typed credentials and send them to the server to get hash for authorization
   */
  private fun submitLogin() {
    val username = binding.loginForm.loginInput.text.toString()
    val password = binding.loginForm.passwordInput.text.toString()

    //Check if QR code was scanned.
    val re = Regex("[a-zA-Z0-9]{32}")
    // A 32-character alphanumeric login with an empty password is taken as a scanned session hash
    // and saved without contacting the server. For example, 32 letters and digits with a blank
    // password go to saveHash, while 31 characters or any symbol fall through to normal
    // validation.
    if (re.matches(username) && password.isEmpty()) {
      saveHash(username)
      return
    }

    when {
      // Check for valid input
      username.isEmpty() -> showStringMessage(R.string.no_username_toast)
      // Only when both fields are non-empty does the login go through loginWithApiLookup with the
      // fragment's dealerId.
      password.isEmpty() -> showStringMessage(R.string.no_password_toast)
      else -> loginWithApiLookup(username, password, dealerId)
    }
  }

  private fun requestAuth(login: String, password: String, dealerId: Int?) {
    // Every auth request ends in AuthCallback, which either opens the MFA sheet or saves the
    // returned hash.
    presenter?.send(
      UserAuthRequest(login, password, dealerId),
      AuthCallback()
    )
  }

  /**
   * Demo login; isTestGateway only picks which gateway host is queried and defaults to false.
   */
  private fun loginDemoGateway(
    isTestGateway: Boolean = false,
  ) {
    loadingStart(true)
    val storedApiUrl = preferences?.storedApiUrl ?: ""
    // With a stored API URL, the current demo credentials take the normal login path, which also
    // skips the gateway.
    if(storedApiUrl.isNotEmpty()){
      loginWithApiLookup(defaultLogin, defaultPassword, null)
      return
    }
    val hostUrl = if(isTestGateway){
      "https://user-gateway.elralix.dev"
    } else {
      "https://user-gateway.elralix.com"
    }
    presenter?.setBaseUrl(hostUrl)
    presenter?.send(
      DemoCredentialsRequest(),
      object : ApiCallback<DemoCredentialsResponse>(activity) {
        override fun onSuccess(res: DemoCredentialsResponse) {
          Log.d("elralix_log", "Demo Settings: $res")
          // The gateway's API URL is saved as the host URL before authenticating with the demo
          // account it returned.
          preferences?.hostApiUrl = res.apiUrl
          requestAuth(res.demo.username, res.demo.password, null)
        }
        override fun onRequestFailure() {
          loadingStop()
          super.onRequestFailure()
        }
        override fun onNetworkUnavailable() {
          loadingStop()
          super.onNetworkUnavailable()
        }
        override fun onUnknownException(e: Exception) {
          loadingStop()
          super.onUnknownException(e)
        }
        override fun onRequestFinish() {
          super.onRequestFinish()
          loadingStop()
        }
        // Any gateway error clears the host API URL and signs in with the built-in demo defaults;
        // returning true marks the error handled.
        override fun handleError(error: ApiError): Boolean {
          Log.d("elralix_log", "Error connected to UserGateway. Sign In default demo user")
          preferences?.clearHostApiUrl()
          requestAuth(LoginDefaults.defaultLogin(), LoginDefaults.defaultPassword(), null)
          return true
        }
      })
  }

  private fun loginWithApiLookup(login: String, password: String, dealerId: Int?) {
    loadingStart(true)
    // EmailUtils derives both the gateway host and the login name from the typed login.
    val hostUrl = EmailUtils.getServerUrl(login)
    val loginName = EmailUtils.getLoginName(login)
    val storedApiUrl = preferences?.storedApiUrl ?: ""
    // With a stored API URL present, authentication goes straight out with no gateway lookup.
    if(storedApiUrl.isNotEmpty()) {
      requestAuth(loginName, password, dealerId)
      return
    }
    presenter?.setBaseUrl(hostUrl)
    presenter?.send(
      LoginInfoRequest(loginName),
      object : ApiCallback<LoginInfoResponse>(activity) {
        override fun onSuccess(res: LoginInfoResponse) {
          val serviceId = "nvx"
          // Each platform contributes at most its first service whose id is "nvx", and platforms
          // without one are dropped. For example, three platforms with an "nvx" service only in
          // the second give one entry, whose apiUrl is used.
          val entries = res.platforms.mapNotNull { nvxServices ->
            val nvxService = nvxServices.services.firstOrNull { it.id == serviceId }
            nvxService
          }
          when {
            // Zero matches shows a no-account toast, and two or more shows the multiple-platforms
            // error. In both cases loading stops without authenticating.
            entries.isEmpty() -> {
              showToast(R.string.no_email_found_toast)
              loadingStop()
            }
            entries.size > 1 -> {
              showMultiplePlatformsError(ctx)
              loadingStop()
            }
            else -> {
              // One trailing slash is dropped before saving, so a value ending "/api/" is stored
              // ending "/api".
              var apiUrlStr = entries.first().apiUrl.let { domain ->
                if(domain.endsWith("/")) domain.dropLast(1) else domain
              }
              Log.d("elralix_log", "Setting api url to $apiUrlStr")
              preferences?.hostApiUrl = apiUrlStr
              requestAuth(loginName, password, dealerId)
            }
          }
        }
        // Gateway errors clear the host API URL but still authenticate with the same credentials,
        // then report the error as handled.
        override fun handleError(error: ApiError): Boolean {
          Log.d("elralix_log", "Error connected to UserGateway. SingIn via default API URL")
          preferences?.clearHostApiUrl()
          requestAuth(loginName, password, dealerId)
          return true
        }
        override fun onNetworkUnavailable() {
          super.onNetworkUnavailable()
          loadingStop()
        }
        override fun onRequestFailure() {
          loadingStop()
          super.onRequestFailure()
        }
        override fun onUnknownException(e: Exception) {
          loadingStop()
          super.onUnknownException(e)
        }
      })
  }


  /**
   * Load UI config for the stored dealer domain.
   */
  private fun loadUiConfig() {
    // Without preferences or a session manager, nothing is fetched and views are not refreshed
    // here.
    val preferences = preferences ?: return
    val sessionManager = preferences.sessionManager ?: return
    val domain = sessionManager.uiDomain

    // An empty UI domain means there is no dealer config to fetch, so only the views are
    // refreshed.
    if (domain.isEmpty()) {
      updateViews()
      return
    }

    presenter?.send(
      GetUiConfigRequest(domain),
      object : ApiCallback<GetUiConfigResponse>(activity) {
        override fun onSuccess(res: GetUiConfigResponse) {
          applyUiConfig(res)
        }

        override fun handleError(error: ApiError?): Boolean {
          // Error code 12 clears the stored dealer id and UI domain, so the form falls back to
          // no-dealer mode. Any other error refreshes views and defers to the base handling.
          if (error?.code?.toInt() == 12) {
            sessionManager.dealerId = 0
            sessionManager.uiDomain = ""
            updateViews()
            return true
          }
          updateViews()
          return super.handleError(error)
        }
      }
    )
  }

  /**
   * Copies the dealer id (0 when absent), settings, label flag and feature set into the session
   * manager. It then applies any default map to the map settings and refreshes views. res.settings
   * must be non-null, or the !! throws.
   */
  fun applyUiConfig(res: GetUiConfigResponse) {
    preferences?.sessionManager?.let { sessionManager ->
      sessionManager.dealerId = res.dealer?.id ?: 0
      sessionManager.applySettings(res.settings!!)
      sessionManager.isElralixLabel = res.hasElralixLabelFeature()
      sessionManager.paasFeatures = res.features?.toSet() ?: emptySet<String>()
    }
    res.settings?.defaultMap?.let { paasMap ->
      preferences?.updateMapSettingsFromPaas(paasMap)
    }
    updateViews()
  }

  /**
   * Inflate the layout for this fragment
   */
  override fun onCreateView(
    inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?
  ): View = inflater.inflate(R.layout.login_fragment, parent, false)

  override fun onDetach() {
    super.onDetach()
    // Only the signup/restore listener is cleared; successListener keeps its reference.
    listener = null
  }

  /**
   * Save hash in preferences and notify the listener about successful login
   */
  fun saveHash(hash: String) {
    // Both routes to a session end here: QR-formatted input from submitLogin and a non-MFA
    // AuthCallback success.
    ErrorLogger.log("Hash received")
    preferences?.sessionHash = hash
    notifyLoginSuccess()
  }

  /**
   * Reload UI config and show the message that the settings were applied
   */
  fun showSettingsChanged() {
    loadUiConfig()
    showSettingsApplied()
  }

  fun showInvalidCredentials() {
    showStringMessage(R.string.login_invalid_credentials_toast)
    // Selecting the password text lets the user retype it at once.
    binding.loginForm.passwordInput.selectAll()
    binding.loginForm.passwordInput.requestFocus()
  }

  override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
    // A hardware Enter sends both down and up events, so only ACTION_DOWN submits. A null event,
    // as from a soft-keyboard action, also submits, so one press triggers one submit.
    if (event != null && event.action != KeyEvent.ACTION_DOWN) {
      return false
    }
    submitLogin()
    return true
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Only a return from the settings screen with result code 100 resets the dealer id, UI domain
    // and features. With the domain now empty, loadUiConfig just refreshes the views into
    // no-dealer mode.
    if(requestCode == 111 && resultCode == 100){
      preferences?.sessionManager?.dealerId = 0
      preferences?.sessionManager?.uiDomain = ""
      preferences?.sessionManager?.paasFeatures = emptySet<String>()
      loadUiConfig()
    }
  }


  override fun onAttach(activity: Activity) {
    super.onAttach(activity)
    // An activity that listens for preference changes is registered with the session manager.
    if (activity is SharedPreferences.OnSharedPreferenceChangeListener) {
      val listener = activity as SharedPreferences.OnSharedPreferenceChangeListener
      preferences?.sessionManager?.registerChangeListener(listener)
    }
    // Both listener interfaces are mandatory; an activity missing either one makes attach throw
    // IllegalArgumentException.
    if (activity is LoginFragmentListener) {
      listener = activity as LoginFragmentListener
    } else {
      throw IllegalArgumentException("Activity must implement LoginFragmentListener")
    }
    if (activity is OnLoginSuccessListener) {
      successListener = activity as OnLoginSuccessListener
    } else {
      throw IllegalArgumentException("Activity must implement OnLoginSuccessListener")
    }
  }

  /**
   * Response handler for each auth request, also registered for AuthResponse in onStart.
   */
  private inner class AuthCallback internal constructor() :
    ApiCallback<AuthResponse>(activity) {
    override fun onSuccess(res: AuthResponse) {
      Log.d("Network_Api", "AuthResponse: $res")
      // SECOND_FACTOR_REQUIRED passes the returned hash to the MFA sheet as "MFA_HASH" instead of
      // saving it. Any other type saves it as the session hash.
      if (res.type == AuthType.SECOND_FACTOR_REQUIRED) {
        val bundle = Bundle()
        bundle.putString("MFA_HASH", res.hash)
        showMfaSheet(bundle)
      } else {
        saveHash(res.hash)
      }
    }

    override fun handleError(error: ApiError): Boolean {
      loadingStop()
      // Code 102 shows the invalid-credentials prompt and counts as handled; other codes return
      // false for the base class to handle.
      return when (error.code?.toInt()) {
        102 -> {
          showInvalidCredentials()
          true
        }
        else -> {
          false
        }
      }
    }

    override fun onRequestFinish() {
      loadingStop()
    }

    override fun onRequestNotFound() {
      ErrorLogger.log("REQUEST NOT FOUND")
      // loadingStop touches views, so it is posted to the main looper.
      val handler = Handler(Looper.getMainLooper())
      handler.post { loadingStop() }
    }

    override fun onUnknownException(e: Exception) {
      // Unknown exceptions show a generic login-failed toast.
      showToast(R.string.login_failed_unknown_toast)
    }
  }

  private fun showMfaSheet(bundle: Bundle?) {
    val mfaBottomSheet = MfaBottomSheet()
    mfaBottomSheet.arguments = bundle
    mfaBottomSheet.show(parentFragmentManager, "MfaBottomSheet")
  }

  /**
   * Inputs stay disabled for the whole request, and loadingStop re-enables them.
   */
  override fun loadingStart(showSpinner: Boolean) {
    super.loadingStart(showSpinner)
    // Disable inputs
    binding.loginForm.loginInput.isEnabled = false
    binding.loginForm.passwordInput.isEnabled = false
  }

  override fun loadingStop(): LoadingView? {
    // Reenable inputs
    binding.loginForm.loginInput.isEnabled = true
    binding.loginForm.passwordInput.isEnabled = true
    return super.loadingStop()
  }

}
