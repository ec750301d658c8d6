/*
 * Joins six single-digit fields into a code and sends it, or a resend request, through an
 * ApiClient created with the view. While a request runs, setLoading shows the progress layout and
 * disables both buttons; the request's finish hook turns them back on. On a verified code the
 * returned hash is handed on or saved, and the sheet closes.
 */
package app.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elralix.android.client.app.api.ApiError
import com.elralix.android.client.app.api.response.SuccessResponse
import com.elralix.android.client.app.api.user.mfa.UserAuthCodeResendRequest
import com.elralix.android.client.app.api.user.mfa.UserAuthCodeVerifyRequest
import com.elralix.android.client.app.api.user.mfa.UserAuthCodeVerifyRequestResponse
import com.elralix.android.client.app.storage.PreferenceStorage
import com.elralix.xgps.client.app.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The second login step (auth type SECOND_FACTOR_REQUIRED): the user types the 6-digit code sent
 * to them; it is verified with the pending hash ("MFA_HASH") and the session hash returned is saved
 * as LoginFragment.saveHash does. The code can be sent again.
 */
class MfaBottomSheet : BottomSheetDialogFragment() {

    /**
     * Set in onViewCreated and cleared in onDestroyView; the methods that touch views read it
     * first, so a callback arriving after the views are gone changes nothing.
     */
    private var binding: MfaVerificationBinding? = null
    private var api: ApiClient? = null

    private val mfaHash: String
        get() = arguments?.getString("MFA_HASH") ?: ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.mfa_verification, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = MfaVerificationBinding.bind(view)
        this.binding = binding
        api = ApiClientImpl(requireActivity())
        binding.loginButton.setOnClickListener { verifyCode() }
        binding.resendButton.setOnClickListener { resendCode() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pending requests are cancelled when the views go, since their callbacks update those
        // views.
        api?.cancelRequests()
        binding = null
    }

    /**
     * Joins the digit of each field in order, number1 first; verifyCode accepts the result only
     * when it is exactly 6 characters long.
     */
    private fun typedCode(binding: MfaVerificationBinding): String =
        listOf(binding.number1, binding.number2, binding.number3, binding.number4, binding.number5, binding.number6)
            .joinToString("") { it.digit }

    private fun verifyCode() {
        val binding = binding ?: return
        val code = typedCode(binding)
        // A code of any other length is refused before any request and shows the prompt text as
        // the error.
        if (code.length != 6) {
            showError(R.string.mfa_text)
            return
        }
        setLoading(true)
        api?.send(UserAuthCodeVerifyRequest(mfaHash, code),
            object : ApiCallback<UserAuthCodeVerifyRequestResponse>(activity) {
                override fun onSuccess(res: UserAuthCodeVerifyRequestResponse) {
                    saveHash(res.hash)
                }

                // Every API error is shown as an invalid code, whatever its cause.
                override fun handleError(error: ApiError?): Boolean {
                    showError(R.string.mfa_code_invalid)
                    return true
                }

                override fun onRequestFinish() {
                    setLoading(false)
                }
            })
    }

    private fun resendCode() {
        setLoading(true)
        api?.send(UserAuthCodeResendRequest(mfaHash), object : ApiCallback<SuccessResponse>(activity) {
            override fun onSuccess(res: SuccessResponse) {
                showToast(R.string.mfa_code_sent)
            }

            override fun onRequestFinish() {
                setLoading(false)
            }
        })
    }

    /** Through the login fragment when it is there, so its host is told of the login. */
    private fun saveHash(hash: String) {
        val loginFragment = parentFragmentManager.findFragmentByTag("login") as? LoginFragment
        if (loginFragment != null) {
            loginFragment.saveHash(hash)
        } else {
            ErrorLogger.log("Hash received")
            // This branch runs when no login fragment is found: the hash is stored here and the
            // activity, if it listens, is told directly.
            PreferenceStorage(requireContext()).sessionHash = hash
            (activity as? OnLoginSuccessListener)?.onLoginSuccess()
        }
        // dismissAllowingStateLoss lets the sheet close even when the response arrives after the
        // activity has saved its state.
        dismissAllowingStateLoss()
    }

    private fun showError(messageId: Int) {
        binding?.errorText?.apply {
            setText(messageId)
            visibility = View.VISIBLE
        }
    }

    private fun setLoading(loading: Boolean) {
        val binding = binding ?: return
        binding.loadingLayout.visibility = if (loading) View.VISIBLE else View.GONE
        binding.loginButton.isEnabled = !loading
        binding.resendButton.isEnabled = !loading
        // Only starting a request hides the error, so an error shown by a failed request stays
        // after loading ends.
        if (loading) binding.errorText.visibility = View.GONE
    }
}
