/*
 * Plays a live HLS video stream from one camera of a tracker and tears it down again. The tracker
 * id comes from the launching intent, the camera list from the tracker's model, and the connection
 * flag from the loaded source states. Picking a camera in the toolbar spinner sends a
 * LiveStartRequest, and a matching stream link is handed to startPlayback, which builds or reuses
 * a single ExoPlayer. Pausing releases the player, and resuming requests the playlist again for
 * the stored camera. Leaving while a stream has started first sends a LiveStopRequest, then
 * finishes the back navigation.
 */
package com.elralix.android.client.app.ui.streaming

import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.Toast
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.MimeTypes
import com.elralix.android.client.app.api.ApiError
import com.elralix.android.client.app.api.response.SuccessResponse
import com.elralix.android.client.app.api.tracker.video.LiveStartRequest
import com.elralix.android.client.app.api.tracker.video.LiveStopRequest
import com.elralix.android.client.app.api.tracker.video.PlaylistListResponse
import com.elralix.android.client.app.ui.BaseTrackerListActivity
import com.elralix.xgps.client.app.R
import app.core.ApiCallback
import app.core.CameraSpinnerAdapter
import core.LiveStreamingBinding

class LiveStreamingActivity : BaseTrackerListActivity() {

    private var trackerId: Int = -1
    private var trackerLabel: String = ""

    /**
     * Created on first access and touched only from Activity callbacks, so no thread-safe lazy is
     * used.
     */
    private val binding: LiveStreamingBinding by lazy(LazyThreadSafetyMode.NONE) {
        LiveStreamingBinding.inflate(layoutInflater)
    }

    private var cameras: List<String> = emptyList()
    private var selectedCamera: String? = null
    private var streamUrl: String? = null
    /**
     * Remaining re-prepare attempts after playback errors. It is reset to 8 on each new playlist
     * and after giving up.
     */
    private var retryCount = 8

    private var player: ExoPlayer? = null
    private var windowIndex: Int = 0
    private var positionMs: Long = 0L

    /**
     * Holds three states: null until source states load, then true or false. Both onResume and the
     * spinner read it.
     */
    private var connected: Boolean? = null

    /**
     * Becomes true once playback has started, which makes the back press send a stop request
     * first.
     */
    private var playing: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        trackerId = intent.getIntExtra("trackerId", -1)
        if (trackerId == -1) {
            Toast.makeText(this, R.string.error_tracker_not_found_in_db, Toast.LENGTH_SHORT)
                    .show()
            finish()
        }

        updateTitle()

        // Fill the screen in landscape and keep the width fixed otherwise; onConfigurationChanged
        // repeats this choice on rotation.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            binding.playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
        } else {
            binding.playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
        }
    }

    private fun updateTitle() {
        trackerLabel = intent.getStringExtra("trackerLabel").toString()
        title = "${getString(R.string.action_live_streaming)}: $trackerLabel"
    }

    override fun applyPreferences() {
        super.applyPreferences()

        val tracker = appData.findTracker(trackerId)
        val models = appData.getModels()
        // A missing tracker, model or camera list leaves cameras empty, so onCreateOptionsMenu
        // shows no spinner.
        val model = models[tracker?.source?.model]
        cameras = model?.multimedia?.cameras ?: emptyList()

        // The menu may have been built before cameras were known, so it is rebuilt here with the
        // current list.
        invalidateOptionsMenu()
    }

    override fun onStatesLoaded() {
        super.onStatesLoaded()

        val state = appData.getSourceStates()[trackerId]
        // A tracker with no loaded state counts as offline, not as unknown.
        connected = state?.connectionStatus?.isConnected ?: false

        binding.loading.visibility = View.GONE

        applyConnectionState()
    }

    private fun applyConnectionState() {
        if (connected == null) return
        if (connected == true) {
            // The camera prompt is written only into an empty label, so an earlier message stays
            // visible.
            if (binding.liveInfo.text.isEmpty()) {
                binding.liveInfo.text = getString(R.string.cameraSelect)
            }
        } else {
            showInfoText(getText(R.string.deviceOffline))
            // An offline tracker cannot stream, so any running player is freed.
            releasePlayer()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Returning false shows no menu, so a tracker without cameras never offers a camera
        // choice.
        if (cameras.isEmpty()) return false
        menuInflater.inflate(R.menu.live_streaming_menu, menu)

        val spinner = menu!!.findItem(R.id.spinner).actionView as Spinner
        spinner.adapter = CameraSpinnerAdapter(cameras.toList())
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // the first entry selects no camera
                if (position == 0) return
                selectedCamera = parent?.adapter?.getItem(position) as String
                // While not connected, the choice is only stored, and onResume can request it
                // later.
                if (connected == true) requestPlaylist(selectedCamera!!)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }

        return true
    }

    private fun requestPlaylist(camera: String) {
        val request = LiveStartRequest(
                api.sessionKey,
                trackerId,
                listOf(camera)
        )
        api.execute(request, object : ApiCallback<PlaylistListResponse>(this) {
            override fun handleError(error: ApiError?): Boolean {
                if (player != null) {
                    releasePlayer()
                }
                // Clearing the link means a later startPlayback call does nothing until a new
                // playlist arrives.
                streamUrl = null
                showInfoText(ctx.getText(R.string.error_load_try_again))
                return true
            }

            override fun onSuccess(res: PlaylistListResponse?) {
                if (res == null || res.videoStreams == null) return

                // Only the first returned stream is used, and only if it belongs to the requested
                // camera. Otherwise streamUrl becomes null and startPlayback does nothing.
                res.videoStreams.firstOrNull()?.let {
                    streamUrl = if (it.camera == camera) {
                        it.link
                    } else {
                        null
                    }
                    retryCount = 8
                    startPlayback()
                }
            }

            override fun onNetworkUnavailable() {
                releasePlayer()
                showInfoText(
                        ctx.getText(
                                R.string.request_failed_network_not_available
                        )
                )
            }
        })
    }

    private fun startPlayback() {
        // Setting both the minimum and maximum live playback speed to 1.0 keeps ExoPlayer from
        // speeding up or slowing down to chase the live edge.
        streamUrl?.let { url ->
            val mediaItem = MediaItem.Builder()
                .setUri(url)
                .setMimeType(MimeTypes.APPLICATION_M3U8)
                .setLiveConfiguration(
                    MediaItem.LiveConfiguration.Builder()
                        .setMaxPlaybackSpeed(1.0f)
                        .setMinPlaybackSpeed(1.0f)
                        .build()
                )
                .build()

            // The playlist and its segments are fetched over HTTP with default settings.
            val directMediaSourceFactory = DefaultHttpDataSource.Factory()

            val mediaSource = HlsMediaSource.Factory(directMediaSourceFactory)
                .createMediaSource(mediaItem)

            // The player is reused across playlist requests, so only a newly built one gets the
            // error listener. Adding it again would make each error run the retry logic twice.
            val isNewPlayer = player == null
            if (isNewPlayer) {
                player = ExoPlayer.Builder(this).build()
            }
            player!!.setMediaSource(mediaSource)
            player!!.seekTo(windowIndex, positionMs)
            player!!.setPlayWhenReady(true)
            if (isNewPlayer) player!!.addListener(object : Player.Listener {
                override fun onPlayerError(exception: PlaybackException) {
                    // give up after the retries are used, otherwise prepare again
                    if (retryCount < 1) {
                        releasePlayer()
                        showInfoText(getText(R.string.error_bad_connect_to_playlist))
                        retryCount = 8
                    } else {
                        retryCount--
                        player!!.prepare()
                    }
                }
            })
            player!!.prepare()
            // The view is bound only after prepare, and the info label is swapped out for the
            // video surface.
            binding.playerView.player = player
            binding.liveInfo.visibility = View.GONE
            binding.playerView.visibility = View.VISIBLE
            playing = true
        }
    }

    /**
     * Nulling the field lets startPlayback build a fresh player and lets onResume see that none
     * exists.
     */
    private fun releasePlayer() {
        player?.let {
            it.playWhenReady = false
            it.release()
        }
        player = null
    }

    override fun onResume() {
        super.onResume()
        // A null connection flag (states not loaded yet) still allows the request; only a known
        // offline state blocks it.
        if (player == null && connected != false) {
            selectedCamera?.let {
                requestPlaylist(it)
            }
       }
    }

    override fun onPause() {
        super.onPause()
        // The player is released while the screen is hidden, and onResume rebuilds it through a
        // new playlist request.
        releasePlayer()
    }

    override fun onBackPressed() {
        // a started stream is stopped on the server before leaving
        if (playing) {
            requestStop()
        } else {
            super.onBackPressed()
        }
    }

    private fun requestStop() {
        val request = LiveStopRequest(
                api.sessionKey,
                trackerId
        )
        api.execute(request, object : ApiCallback<SuccessResponse>(this) {
            override fun onRequestFinish() {
                // Going through the superclass avoids re-entering this override, which would send
                // another stop request because playing is still true.
                super@LiveStreamingActivity.onBackPressed()
            }

            override fun handleError(error: ApiError): Boolean {
                // The error is treated as handled so the stop request ends quietly and the screen
                // still closes.
                return true
            }

            override fun onSuccess(res: SuccessResponse) {
            }
        })
    }

    /**
     * The body is empty, so this screen applies no orientation lock, and rotation reaches
     * onConfigurationChanged.
     */
    override fun applyOrientationLock() {
        // NOP
    }

    /**
     * Hides both the loading view and the player so only the message shows.
     */
    private fun showInfoText(textForShow: CharSequence) {
        binding.loading.visibility = View.GONE
        binding.playerView.visibility = View.GONE
        binding.liveInfo.visibility = View.VISIBLE
        binding.liveInfo.text = textForShow
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> binding.playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
            // Other orientation values leave the current resize mode unchanged.
            Configuration.ORIENTATION_PORTRAIT -> binding.playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
            else -> {}
        }
    }
}
