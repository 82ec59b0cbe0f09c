// Stand-in for the EasyImage library (not served here): openChooserWithGallery opens a chooser between the
// gallery and the camera (the photo is written to a cache file shared through a FileProvider);
// handleActivityResult turns the result into a local file handed to the callback, or reports a cancel or an
// error. Only the members the app calls.
package pl.aprilapps.easyphotopicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import java.io.File

object EasyImage {
    enum class ImageSource { GALLERY, CAMERA_IMAGE }

    interface Callbacks {
        fun onImagePickerError(e: Exception, source: ImageSource, type: Int)
        fun onImagesPicked(imageFiles: List<File>, source: ImageSource, type: Int)
        fun onCanceled(source: ImageSource, type: Int)
    }

    const val REQUEST_CHOOSER = 0x3a10
    private const val PREFS = "easyimage"

    @JvmStatic
    fun openChooserWithGallery(fragment: Fragment, chooserTitle: String, type: Int) =
        fragment.startActivityForResult(chooser(fragment.requireContext(), chooserTitle, type), REQUEST_CHOOSER)

    @JvmStatic
    fun openChooserWithGallery(activity: Activity, chooserTitle: String, type: Int) =
        activity.startActivityForResult(chooser(activity, chooserTitle, type), REQUEST_CHOOSER)

    private fun chooser(ctx: Context, title: String, type: Int): Intent {
        val photo = File(File(ctx.cacheDir, "EasyImage").apply { mkdirs() }, "foto_${System.currentTimeMillis()}.jpg")
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString("photo", photo.absolutePath).putInt("type", type).apply()
        val photoUri = FileProvider.getUriForFile(ctx, ctx.packageName + ".easyphotopicker.fileprovider", photo)
        val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val gallery = Intent(Intent.ACTION_PICK).setType("image/*")
        return Intent.createChooser(gallery, title).putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(camera))
    }

    /** The photo file prepared for the last camera shot, if it is still there. */
    @JvmStatic
    fun lastlyTakenButCanceledPhoto(context: Context): File? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("photo", null)?.let { File(it) }?.takeIf { it.exists() }

    @JvmStatic
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, activity: Activity, callbacks: Callbacks) {
        if (requestCode != REQUEST_CHOOSER) return
        val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val type = prefs.getInt("type", 0)
        val photo = prefs.getString("photo", null)?.let { File(it) }
        val picked: Uri? = data?.data
        val source = if (picked != null) ImageSource.GALLERY else ImageSource.CAMERA_IMAGE
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(if (photo != null && photo.exists()) ImageSource.CAMERA_IMAGE else ImageSource.GALLERY, type)
            return
        }
        try {
            val file = if (picked != null) {
                File(File(activity.cacheDir, "EasyImage").apply { mkdirs() }, "galleria_${System.currentTimeMillis()}.jpg").also { f ->
                    activity.contentResolver.openInputStream(picked)!!.use { input -> f.outputStream().use { input.copyTo(it) } }
                }
            } else {
                photo?.takeIf { it.length() > 0 } ?: throw IllegalStateException("Nessuna foto scattata")
            }
            prefs.edit().remove("photo").apply()
            callbacks.onImagesPicked(listOf(file), source, type)
        } catch (e: Exception) {
            callbacks.onImagePickerError(e, source, type)
        }
    }
}
