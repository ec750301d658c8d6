/*
 * Builds the "user/password/restore" request from an optional email, captcha id, captcha text and
 * dealer id, and expects a RestoreSuccessResponse. Equality, hashing and the text form are written
 * out by hand over these four fields. As a result, two requests with the same values compare equal
 * and hash alike.
 */
package com.elralix.android.client.app.api.user.password

import com.elralix.android.client.app.api.ApiRequest

class UserPasswordRestoreRequest(
  val email: String?,
  val captchaId: String?,
  val captchaText: String?,
  val dealerId: Int?
) : ApiRequest<RestoreSuccessResponse>("user/password/restore", RestoreSuccessResponse::class.java) {
  override fun equals(other: Any?): Boolean {
    if (this === other)
      return true
    // Null, or any object whose runtime class is not exactly this class, is unequal.
    if (other == null || UserPasswordRestoreRequest::class.java != other.javaClass)
      return false
    val request = other as UserPasswordRestoreRequest
    if (email != request.email)
      return false
    if (captchaId != request.captchaId)
      return false
    if (captchaText != request.captchaText)
      return false
    if (dealerId != null) {
      if (dealerId != request.dealerId)
        return false
    } else if (request.dealerId != null) {
      return false
    }
    return true
  }
  override fun hashCode(): Int {
    // Combines the field hashes with the factor 31, and a null field counts as 0.
    var result = if (email != null) email.hashCode() else 0
    result = 31 * result + if (captchaId != null) captchaId.hashCode() else 0
    result = 31 * result + if (captchaText != null) captchaText.hashCode() else 0
    result = 31 * result + if (dealerId != null) dealerId.hashCode() else 0
    return result
  }
  override fun toString(): String {
    return "UserPasswordRestoreRequest{" +
        "email=" + email +
        ", captchaId=" + captchaId +
        ", captchaText=" + captchaText +
        ", dealerId=" + dealerId +
        '}'.toString()
  }
}
