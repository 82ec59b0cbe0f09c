// Stand-in for the image picker library (not served here): with(activity) builds a request (crop ratio,
// size limit in KB, maximum width/height); start() opens ImagePickerActivity, which lets the user pick an
// image, crops it to the ratio, scales it down, compresses it as JPEG under the size limit and returns the
// file (data = its Uri, path in an extra). Only the members the app calls.
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Intent
import java.io.File

object ImagePicker {
    const val RESULT_ERROR = Activity.RESULT_FIRST_USER
    const val REQUEST_CODE = 2404
    internal const val EXTRA_CROP_X = "imagepicker.crop_x"
    internal const val EXTRA_CROP_Y = "imagepicker.crop_y"
    internal const val EXTRA_MAX_KB = "imagepicker.max_kb"
    internal const val EXTRA_MAX_W = "imagepicker.max_w"
    internal const val EXTRA_MAX_H = "imagepicker.max_h"
    internal const val EXTRA_FILE_PATH = "imagepicker.file_path"
    internal const val EXTRA_ERROR = "imagepicker.error"

    @JvmStatic
    fun with(activity: Activity) = Builder(activity)

    @JvmStatic
    fun getFilePath(data: Intent?): String? = data?.getStringExtra(EXTRA_FILE_PATH)

    @JvmStatic
    fun getFile(data: Intent?): File? = getFilePath(data)?.let { File(it) }

    @JvmStatic
    fun getError(data: Intent?): String = data?.getStringExtra(EXTRA_ERROR) ?: "Errore sconosciuto"

    class Builder(private val activity: Activity) {
        private val intent = Intent(activity, ImagePickerActivity::class.java)

        fun crop(x: Float, y: Float) = apply { intent.putExtra(EXTRA_CROP_X, x).putExtra(EXTRA_CROP_Y, y) }

        fun compress(maxSizeKb: Int) = apply { intent.putExtra(EXTRA_MAX_KB, maxSizeKb) }

        fun maxResultSize(width: Int, height: Int) = apply { intent.putExtra(EXTRA_MAX_W, width).putExtra(EXTRA_MAX_H, height) }

        fun start() = activity.startActivityForResult(intent, REQUEST_CODE)
    }
}
