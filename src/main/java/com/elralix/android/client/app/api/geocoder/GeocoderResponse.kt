/*
 * GeocoderRequest's answer: a value response whose value is a String.
 */
package com.elralix.android.client.app.api.geocoder

import com.elralix.android.client.app.api.response.ValueResponse

class GeocoderResponse : ValueResponse<String>()
