// Stand-in for the image picker library (not served here): the screen behind ImagePicker.start(). It asks
// the system for an image, then crops (centred, to the requested ratio), scales down to the maximum size
// and writes a JPEG no larger than the requested KB into the cache, returning it to the caller.
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import java.io.ByteArrayOutputStream
import java.io.File

class ImagePickerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            // This stub opens only the system content picker, with no camera option; the library
            // by default first asks whether to use the camera or the gallery.
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (resultCode != RESULT_OK || uri == null) {
            setResult(RESULT_CANCELED)
        } else {
            try {
                val file = process(uri)
                setResult(RESULT_OK, Intent().setData(Uri.fromFile(file)).putExtra(ImagePicker.EXTRA_FILE_PATH, file.absolutePath))
            } catch (e: Exception) {
                setResult(ImagePicker.RESULT_ERROR, Intent().putExtra(ImagePicker.EXTRA_ERROR, e.message ?: e.toString()))
            }
        }
        finish()
    }

    private fun process(uri: Uri): File {
        var bmp = contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
            ?: throw IllegalArgumentException("Immagine non leggibile")
        val cx = intent.getFloatExtra(ImagePicker.EXTRA_CROP_X, 0f)
        val cy = intent.getFloatExtra(ImagePicker.EXTRA_CROP_Y, 0f)
        // This stub crops the centre of the image to the ratio without showing the user anything,
        // whereas the library opens its interactive crop screen (uCrop) so the user can place the
        // crop.
        if (cx > 0f && cy > 0f) {
            var w = bmp.width
            var h = (w * cy / cx).toInt()
            if (h > bmp.height) { h = bmp.height; w = (h * cx / cy).toInt() }
            bmp = Bitmap.createBitmap(bmp, (bmp.width - w) / 2, (bmp.height - h) / 2, w, h)
        }
        val maxW = intent.getIntExtra(ImagePicker.EXTRA_MAX_W, 0)
        val maxH = intent.getIntExtra(ImagePicker.EXTRA_MAX_H, 0)
        if (maxW > 0 && maxH > 0 && (bmp.width > maxW || bmp.height > maxH)) {
            val scale = minOf(maxW.toFloat() / bmp.width, maxH.toFloat() / bmp.height)
            bmp = Bitmap.createScaledBitmap(bmp, maxOf(1, (bmp.width * scale).toInt()), maxOf(1, (bmp.height * scale).toInt()), true)
        }
        val maxBytes = intent.getIntExtra(ImagePicker.EXTRA_MAX_KB, 0) * 1024
        var quality = 95
        var out: ByteArray
        do {
            out = ByteArrayOutputStream().also { bmp.compress(Bitmap.CompressFormat.JPEG, quality, it) }.toByteArray()
            quality -= 10
        } while (maxBytes > 0 && out.size > maxBytes && quality > 0)
        val file = File(cacheDir, "imagepicker_${System.currentTimeMillis()}.jpg")
        file.writeBytes(out)
        return file
    }
}
