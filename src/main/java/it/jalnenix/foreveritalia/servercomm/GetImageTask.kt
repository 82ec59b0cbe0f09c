package it.jalnenix.foreveritalia.servercomm

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import it.jalnenix.foreveritalia.servercomm.tasks.TurboAsyncTask
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.MalformedURLException

/**
 * Downloads url, saves a scaled copy to cf in finalExt format, and returns the bitmap decoded from
 * cf.
 */
class GetImageTask(val url: String, val cf: File, val finalExt: String) : TurboAsyncTask<Any, Int, Bitmap>() {

    override fun doInBackground(vararg params: Any): Bitmap? {

        Log.i("CACHE", "Download di $url...")

        try {
            val stream = fetch(url)
            // Content that isn't an image (an error page) leaves cf untouched, like a failed fetch
            var bm = BitmapFactory.decodeStream(stream) ?: throw IOException("Not an image: $url")
            val output = FileOutputStream(cf)
            // scale down so the longest side is at most 512 px
            if (bm.width > 512 || bm.height > 512) {
                var scaleh = 0
                var scalew = 0
                if (bm.width >= bm.height) {
                    scalew = 512
                    // 1024x768 becomes 512x384; the ratio is kept and the short side truncated.
                    scaleh = (bm.height * (512.0 / bm.width.toDouble())).toInt()
                } else {
                    scaleh = 512
                    scalew = (bm.width * (512.0 / bm.height.toDouble())).toInt()
                }
                bm = Bitmap.createScaledBitmap(bm, scalew, scaleh, true)
            }

            // Only png, jpg and jpeg are written; PNG ignores the quality value.
            if (finalExt == "png")
                bm.compress(Bitmap.CompressFormat.PNG, 100, output)
            if (finalExt == "jpg" || finalExt == "jpeg")
                bm.compress(Bitmap.CompressFormat.JPEG, 90, output)
            output.close()
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // When fetch or decoding fails, cf is left untouched and whatever it already holds is
        // decoded.
        return BitmapFactory.decodeFile(cf.absolutePath)
    }

    override fun onPostExecute(b: Bitmap?) {
        val l = loading!!.get(url)
        for (iv in l!!) {
            // Views whose tag no longer equals url were rebound and are skipped.
            if (iv.tag == url)
                iv.setImageBitmap(b)
        }
        loading!!.remove(url)
    }
}
