/*
 * Shows one video page from its fragment arguments: the preview image, category and title, plus
 * three controls that open the player screen. Each control builds the same bundle from those
 * arguments and navigates through the same action.
 */
package it.jalnenix.foreveritalia.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.servercomm.ServerApi

class SingleVideoFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v: View = inflater.inflate(R.layout.video_singolo, container, false)
        val imgPreview: ImageView = v.findViewById(R.id.imgPreviewVideo)
        val txtCategoria: TextView = v.findViewById(R.id.txtCategoria)
        val txtTitolo: TextView = v.findViewById(R.id.txtTitoloVideo)
        val btCorrelati: Button = v.findViewById(R.id.btCorrelati)

        // The preview address comes from the "videopreview" argument. requireArguments throws if
        // the fragment has no arguments, so this page must be created with a bundle, as
        // VideosAdapter.getItem does.
        val sa = ServerApi(context)
        sa.asyncLoadImage(imgPreview, requireArguments().getString("videopreview"))

        txtCategoria.text = requireArguments().getString("categoria")
        txtTitolo.text = requireArguments().getString("nome")

        val imgPlay: ImageView = v.findViewById(R.id.imgPlay)
        // The player screen is given "titolo" and "immagine", so the "nome" and "videopreview"
        // arguments are passed on under those keys. "position" and "total" are not forwarded.
        imgPlay.setOnClickListener {
            val b: Bundle = Bundle()
            b.putString("videourl", requireArguments().getString("videourl"))
            b.putString("titolo", requireArguments().getString("nome"))
            b.putString("immagine", requireArguments().getString("videopreview"))
            b.putString("id", requireArguments().getString("id"))
            b.putString("categoria", requireArguments().getString("categoria"))
            findNavController().navigate(R.id.action_videoFragment_to_videoSingoloVisualizza, b)
        }

        // Tapping the preview image does the same as the play icon: same bundle, same destination.
        imgPreview.setOnClickListener {
            val b: Bundle = Bundle()
            b.putString("videourl", requireArguments().getString("videourl"))
            b.putString("titolo", requireArguments().getString("nome"))
            b.putString("immagine", requireArguments().getString("videopreview"))
            b.putString("id", requireArguments().getString("id"))
            b.putString("categoria", requireArguments().getString("categoria"))
            findNavController().navigate(R.id.action_videoFragment_to_videoSingoloVisualizza, b)
        }

        // This listener builds the same bundle and uses the same navigation action as the play
        // icon and preview listeners.
        btCorrelati.setOnClickListener {
            val b: Bundle = Bundle()
            b.putString("videourl", requireArguments().getString("videourl"))
            b.putString("titolo", requireArguments().getString("nome"))
            b.putString("immagine", requireArguments().getString("videopreview"))
            b.putString("id", requireArguments().getString("id"))
            b.putString("categoria", requireArguments().getString("categoria"))
            findNavController().navigate(R.id.action_videoFragment_to_videoSingoloVisualizza, b)
        }

        return v
    }
}
