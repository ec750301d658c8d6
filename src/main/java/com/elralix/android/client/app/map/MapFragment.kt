/*
 * Inflates the map frame layout and picks a map controller based on whether the device is a
 * tablet, giving it the activity and the legal-notice text view.
 */
package com.elralix.android.client.app.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.core.DeviceUtils
import app.core.LegacyMapHelper
import app.core.MapController
import app.core.MapHelper
import com.elralix.xgps.client.app.R

class MapFragment : Fragment() {

  private lateinit var mapDelegate: MapController

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {

    val view = inflater.inflate(R.layout.map_frame, container, false)
    val legalNotice: TextView = view.findViewById(R.id.mapLegalNotice)

    // Tablets get MapHelper and other devices get LegacyMapHelper, both with null as the second
    // argument. A new controller is built each time the view is created and replaces any earlier
    // one.
    mapDelegate = if (DeviceUtils.isTablet(requireContext())) MapHelper(requireActivity(), null, legalNotice)
    else LegacyMapHelper(requireActivity(), null, legalNotice)

    return view
  }
}
