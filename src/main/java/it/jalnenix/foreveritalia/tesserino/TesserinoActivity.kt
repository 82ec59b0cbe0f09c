/*
 * Shows the digital membership card screen. It loads the card record in the background, shows a
 * preview button for each file URL the record holds, and hides the upload section when the
 * signed-in user already has a photo. The user can take or pick a photo, which is shrunk to a
 * 512x512 JPEG, uploaded and shown. The tesserino field links the load callback to the preview
 * buttons and stays null until a record arrives. onActivityResult only acts on picker results
 * started by buttonAdd.
 */
package it.jalnenix.foreveritalia.tesserino

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group

import com.livinglifetechway.quickpermissions_kotlin.runWithPermissions

import it.jalnenix.foreveritalia.ForeverToolBar
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.authInfo
import it.jalnenix.foreveritalia.servercomm.models.TesserinoDigitale
import it.jalnenix.foreveritalia.servercomm.tasks.GetTesserinoTask

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

import org.json.JSONObject

import org.jetbrains.anko.sdk25.coroutines.onClick

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

class TesserinoActivity : AppCompatActivity() {
    lateinit var imageView: ImageView
    /**
     * Set only by the load callback. Until then both preview buttons show a toast instead of
     * opening anything.
     */
    var tesserino: TesserinoDigitale? = null
    /**
     * Kept as a field because the upload callbacks in onActivityResult update it long after
     * onCreate returns.
     */
    lateinit var textInfo: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tesserino_activity)

        findViewById<ForeverToolBar>(R.id.toolbar).setTitle("Tesserino digitale")
        findViewById<ForeverToolBar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }

        val textMessage = findViewById<TextView>(R.id.textViewMessage)

        val buttonAdd = findViewById<Button>(R.id.buttonAdd)
        val buttonPreview = findViewById<Button>(R.id.buttonPreview)
        val buttonPreviewConiuge = findViewById<Button>(R.id.buttonPreviewConiuge)
        val group = findViewById<Group>(R.id.group_yea)

        textInfo = findViewById<TextView>(R.id.textViewInfoImage)
        imageView = findViewById(R.id.imageUser)
        val getTesserinoTask = GetTesserinoTask()
        // The callback is registered before execute is called, so the response always has a
        // receiver. It updates the message text on every response, even when no record comes back.
        getTesserinoTask.setCallback(object : GetTesserinoTask.CallBackTesserino{
            override fun onResponse(res: TesserinoDigitale?, message: String) {
                textMessage.text = message
                if (res != null) {
                    tesserino = res
                    // A blank URL hides its button, so a record with file "" and a non-blank
                    // file_coniuge shows only the spouse preview.
                    buttonPreview.visibility = if (res.file.isBlank()) View.GONE else View.VISIBLE
                    buttonPreviewConiuge.visibility = if (res.file_coniuge.isBlank()) View.GONE else View.VISIBLE
                } else {
                    buttonPreview.visibility = View.GONE
                    buttonPreviewConiuge.visibility = View.GONE
                }
                // Hide the upload section once a photo is already on file
                if(authInfo!!.fototessera.length > 0){
                    group.visibility = View.GONE
                }
            }

        })
        getTesserinoTask.execute()


        buttonAdd.onClick {
            // The chooser opens only after both camera and storage permissions are granted.
            runWithPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                // The 0 passed here comes back as the type argument in the DefaultCallback methods
                // below.
                EasyImage.openChooserWithGallery(this@TesserinoActivity, "Scegli immagine profilo", 0)
            }

        }

        buttonPreview.onClick {
            if (tesserino != null) {
                // The stored string is parsed as a URI and sent with ACTION_VIEW, so whichever app
                // handles that scheme displays the card.
                val uri = Uri.parse(this@TesserinoActivity.tesserino!!.file)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            } else {
                Toast.makeText(this@TesserinoActivity, "Il tesserino non è ancora disponibile", Toast.LENGTH_SHORT).show()
            }

        }

        buttonPreviewConiuge.onClick {
            if (tesserino != null) {
                val uri = Uri.parse(this@TesserinoActivity.tesserino!!.file_coniuge)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            } else {
                Toast.makeText(this@TesserinoActivity, "Il tesserino non è ancora disponibile", Toast.LENGTH_SHORT).show()
            }
        }



    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val serverApi = ServerApi(this@TesserinoActivity)

        // EasyImage calls exactly one of the three callbacks below for the result.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, object : DefaultCallback() {
            override fun onImagesPicked(imageFiles: List<File>, source: EasyImage.ImageSource, type: Int) {

                // When several files are picked, only the first is used.
                if (imageFiles.size > 0) {
                    // Downscale and recompress the picked image before upload
                    val profileimage_bit = BitmapFactory.decodeFile(imageFiles[0].toString())
                    // Always produces 512x512 whatever the source proportions, so a 4000x3000
                    // photo is scaled unevenly to a square.
                    val profileimage_bit_small = Bitmap.createScaledBitmap(profileimage_bit, 512, 512, true)
                    // The name is derived from the source path, e.g. /dir/img.jpg becomes
                    // /dir/img.jpg_small.jpg, next to the original.
                    val fileTemp = File(imageFiles[0].absolutePath + "_small.jpg")
                    val fos = FileOutputStream(fileTemp)
                    profileimage_bit_small.compress(Bitmap.CompressFormat.JPEG, 80, fos)

                    // Closed before the upload so the server receives the complete compressed
                    // JPEG.
                    fos.close()

                    // The upload runs asynchronously, so textInfo changes only when the server
                    // answers, after the preview below is already shown.
                    serverApi.postImageDocument(object : ApiCallComplete {
                        override fun onSuccess(data: JSONObject) {
                            Toast.makeText(this@TesserinoActivity, "Foto caricata correttamente", Toast.LENGTH_SHORT).show()
                            textInfo.text = "Foto caricata"


                        }
                        override fun onFailure(message: String) {
                            Toast.makeText(this@TesserinoActivity, message, Toast.LENGTH_SHORT).show()
                            textInfo.text = "Carica la tua foto"
                        }
                    }, fileTemp)
                    // Decodes the compressed copy, so the preview matches what was uploaded rather
                    // than the original.
                    val bitmap=BitmapFactory.decodeStream(FileInputStream(fileTemp))
                    imageView.setImageBitmap(bitmap)

                }
            }

            override fun onImagePickerError(e: Exception, source: EasyImage.ImageSource, type: Int) {
                e.printStackTrace()
            }

            override fun onCanceled(source: EasyImage.ImageSource, type: Int) {
                if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                    // A cancelled camera capture can leave a file behind, and this deletes it when
                    // there is one.
                    val lastPhoto = EasyImage.lastlyTakenButCanceledPhoto(this@TesserinoActivity)
                    lastPhoto?.delete()
                }
            }
        })
        // Called after EasyImage handles the result, so results with other request codes still
        // reach the base class.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
