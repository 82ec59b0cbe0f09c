/*
 * Shows one video in a fragment, with up to three related videos from the server below it.
 * onViewCreated chooses how to play it from the "videourl" argument: page links go into a WebView,
 * and URLs ending in a media extension go to an ExoPlayer PlayerView, using HLS for .m3u8 and a
 * progressive source otherwise. The player is kept in a field so that onStop can stop it and
 * onDestroyView can release it. Tapping a related item opens this same destination with a new
 * argument Bundle, so each instance reads "videourl", "titolo", "categoria" and "id" from its
 * arguments.
 */
package it.jalnenix.foreveritalia.video

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util

import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.RelatedVideosAdapter
import it.jalnenix.foreveritalia.homeActivity
import it.jalnenix.foreveritalia.home.HomeActivity
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.Video

import java.util.Random
import java.util.regex.Pattern

import org.json.JSONException
import org.json.JSONObject

class VideoSingoloVisualizza : Fragment() {

    /**
     * Set only on the ExoPlayer branch of onViewCreated and cleared in onDestroyView. It stays
     * null on the WebView path, so onStop and onDestroyView use safe calls.
     */
    private var player: SimpleExoPlayer? = null

    private var menu: Menu? = null
    private var sapi: ServerApi?= null

    private fun isWeb(x: String): Boolean {
        return  !x.toLowerCase().endsWith(".m3u8") &&
                !x.toLowerCase().endsWith(".mkv") &&
                !x.toLowerCase().endsWith(".webm") &&
                !x.toLowerCase().endsWith(".mp4") &&
                !x.toLowerCase().endsWith(".avi")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.content_video_singolo_visualizza, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The "videourl" argument is required here; if it is missing, this throws before any view
        // is added.
        if (isWeb(requireArguments().getString("videourl")!!)) {
            val webView = WebView(requireContext())
            val webSettings: WebSettings = webView.settings
            webSettings.javaScriptEnabled = true
            webView.webChromeClient = WebChromeClient()

            // Loading the URL in the same view and returning true keeps link navigation inside
            // this WebView.
            webView.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    view.loadUrl(url)
                    return true
                }
            }

            var stringa = requireArguments().getString("videourl")!!.replace("vimeo.com", "player.vimeo.com/video")
                homeActivity(this)?.setShareMode("Share video", stringa)

            if (stringa.contains("watch?v=")) {
                // Captures the id up to the next '&', so "watch?v=abc&t=5" yields "abc" and the
                // embed URL drops t. With no match, the URL and the settings stay unchanged.
                val pattern = Pattern.compile("watch\\?v=([^&]*)")
                val matcher = pattern.matcher(stringa)
                if (matcher.find()) {
                    stringa = "https://www.youtube.com/embed/" + matcher.group(1) + "?rel=0&showinfo=0"
                    webView.settings.userAgentString = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0"
                    webView.settings.useWideViewPort = true
                    webView.settings.loadWithOverviewMode = true
                }
            }

            webView.loadUrl(stringa)
            // requireView works here because onViewCreated runs after onCreateView has returned
            // the inflated layout.
            requireView().findViewById<FrameLayout>(R.id.videoFrame).addView(webView)
        }
        else {
            val videoV = PlayerView(requireContext())

            val bandwidthMeter = DefaultBandwidthMeter()
            val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()

            val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
            player = SimpleExoPlayer.Builder(requireContext()).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build()

            videoV.player = player
            videoV.setBackgroundColor(Color.BLACK)

            val dataSourceFactory = DefaultHttpDataSourceFactory(
                Util.getUserAgent(
                    requireContext(),
                    "Foreverandroid"
                ), null
            )

            // Repeats the first test in isWeb, so only .m3u8 goes to HLS; .mkv, .webm, .mp4 and
            // .avi use the progressive source.
            val videoSource: MediaSource = if (requireArguments().getString("videourl")!!.toLowerCase().endsWith(".m3u8")) {
                HlsMediaSource.Factory(dataSourceFactory).createMediaSource(
                    MediaItem.fromUri(Uri.parse(requireArguments().getString("videourl")))
                )
            } else {
                ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(
                    MediaItem.fromUri(
                        requireArguments().getString("videourl"))
                )
            }
            player!!.prepare(videoSource)

            requireView().findViewById<FrameLayout>(R.id.videoFrame).addView(videoV)
        }

        // getArguments()?. passes null when the key or the Bundle is missing, which leaves the
        // TextView empty.
        requireView().findViewById<TextView>(R.id.txtTitoloVideo).text = this.getArguments()?.getString("titolo")
        requireView().findViewById<TextView>(R.id.txtCategoriaVideo).text = this.getArguments()?.getString("categoria")

        sapi = ServerApi(requireContext())

        // Each tap pushes another instance of this fragment. The id is turned into a String so
        // that the new screen's related-list filter can compare it as text.
        requireView().findViewById<ListView>(R.id.relatedList).setOnItemClickListener { parent, view, position, id ->
            val video: Video = parent.getItemAtPosition(position) as Video
            val args = Bundle()
            args.putString("videourl", video.url)
            args.putString("titolo", video.titolo)
            args.putString("immagine", video.preview)
            args.putString("categoria", video.tipologia_display)
            args.putString("id", "" + video.id)

            findNavController().navigate(R.id.action_videoSingoloVisualizza_self, args)
        }
        // Fetches the whole video list. The callback can arrive after the view is gone, so both
        // handlers first check view for null.
        sapi!!.getVideos(object: ApiCallComplete {
            override fun onSuccess(rispostaJson: JSONObject) {
                if (this@VideoSingoloVisualizza.view == null) return
                val correlati = mutableListOf<Video>()
                val rnd = Random()
                try {
                    val arrayJson = rispostaJson.getJSONArray("Data")
                    correlati.clear()
                    // A JSONException from any entry ends the whole parse; the catch only prints
                    // it, so the adapter is not set and the spinner stays visible.
                    for (i in 0 until arrayJson.length()) {
                        val o = arrayJson.getJSONObject(i)
                        correlati.add(Video.fromJson(o))
                    }
                    // Remove the video currently shown from the related list
                    for ((i, x) in correlati.withIndex()) {
                        // Ids are compared as strings; "id" is put as a String. Only the first
                        // match is removed.
                        if ("" + x.id == "" + getArguments()?.getString("id")) {
                            correlati.removeAt(i)
                            break
                        }
                    }
                    // Keep at most three random related videos
                    while (correlati.size > 3) {
                        // Removes random indexes until three remain. For example, 10 items take
                        // seven removals and the three left keep their original order; lists of
                        // three or fewer are not changed.
                        correlati.removeAt(rnd.nextInt(correlati.size))
                    }
                    requireView().findViewById<ListView>(R.id.relatedList).adapter = RelatedVideosAdapter(requireContext(), correlati)
                    // The spinner is hidden on a successful parse or a failure.
                    requireView().findViewById<ProgressBar>(R.id.spinnerCorrelati).visibility = View.GONE


                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            // The server's error text is shown to the user as it is, in a long Toast.
            override fun onFailure(error: String) {
                if (this@VideoSingoloVisualizza.view == null) return
                requireView().findViewById<ProgressBar>(R.id.spinnerCorrelati).visibility = View.GONE
                Toast.makeText(requireContext(), error, Toast.LENGTH_LONG).show()
            }

        })

    }

    /**
     * Only the ExoPlayer path is stopped here; a WebView page is not touched.
     */
    override fun onStop() {
        player?.stop()
        super.onStop()
    }

    override fun onDestroyView() {
        // The player was built with this view in onViewCreated, and goes with it.
        player?.release()
        player = null
        super.onDestroyView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs on attach, before onCreateView, so the home menu style is set before this screen's
        // views exist.
        homeActivity(this)?.displayHomeMenuLight()
    }

}
