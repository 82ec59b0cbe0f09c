/*
 * Settings screen: it inflates the settings layout, shows the version text and opens the password,
 * shipping-list and card activities from their buttons. Tapping the profile image or the "carica"
 * text asks for camera and storage permissions and only then opens the photo chooser. The profile
 * is fetched asynchronously and fills in name, city and picture when it arrives, and its
 * qualification code is then used for a second request. The picked image comes back through
 * onActivityResult, where it is shrunk, written to a temporary JPEG, uploaded and removed.
 */
package it.jalnenix.foreveritalia

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.livinglifetechway.quickpermissions_kotlin.runWithPermissions

import de.hdodenhof.circleimageview.CircleImageView

import it.jalnenix.foreveritalia.auth.ChangePasswordActivity
import it.jalnenix.foreveritalia.listaindirizzi.ListaSpedizioniActivity
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ProfiloPronto
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.Profilo
import it.jalnenix.foreveritalia.tesserino.TesserinoActivity

import org.jetbrains.anko.sdk25.coroutines.onClick

import org.json.JSONException
import org.json.JSONObject

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

class FragmentImpostazioni : Fragment() {
    private var outputFileUri: Uri? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        /*
         * Viene creata la vista
         */
        val theView = layoutInflater.inflate(R.layout.content_impostazioni, container, false)

        // Viene creato l'oggetto della classe che fornisce l'interfaccia di chiamata alle API del server e
        // viene scaricato il profilo
        val bv : Button = theView.findViewById(R.id.btCambiaPassword)
        val txView  : TextView = theView.findViewById(R.id.textImpostazioni)

        // One ServerApi per created view; context!! on the next line assumes the fragment is
        // attached when the view is built.
        val sapi = ServerApi(context)
        txView.text = "Versione: " + sapi.getVersionString(context!!)
        bv.setOnClickListener {
            startActivity(Intent(context,ChangePasswordActivity::class.java))
        }
        theView.findViewById<Button>(R.id.btIndirizzi).onClick {
            startActivity(Intent(context,ListaSpedizioniActivity::class.java))
        }
        theView.findViewById<Button>(R.id.btTesserino).onClick {
            startActivity(Intent(context,TesserinoActivity::class.java))
        }


        // Both the image and the text below run the same chooser, so a change to one should be
        // made to the other.
        theView.findViewById<CircleImageView>(R.id.circleImageView2).onClick{
            // The block runs only after both permissions are granted; passing this fragment makes
            // the picked result arrive in this fragment's onActivityResult.
            runWithPermissions(android.Manifest.permission.CAMERA,android.Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                EasyImage.openChooserWithGallery(this@FragmentImpostazioni, "Scegli immagine profilo", 0)
            }
        }

        theView.findViewById<TextView>(R.id.carica).onClick{
            runWithPermissions(android.Manifest.permission.CAMERA,android.Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                    EasyImage.openChooserWithGallery(this@FragmentImpostazioni, "Scegli immagine profilo", 0)

            }
        }


        // ready runs later, so the views are found again from theView instead of being captured
        // before the call.
        sapi.getProfilo(object : ProfiloPronto {
            override fun ready(profile: Profilo) {
                val profile_circleImageView2 = theView.findViewById<CircleImageView>(R.id.circleImageView2)
                val profile_txtNomeCognome : TextView = theView.findViewById<TextView>(R.id.txtNomeCognome)
                val profile_txtCittaProfilo : TextView = theView.findViewById<TextView>(R.id.txtCittaProfilo)



                profile_txtCittaProfilo.text = profile.citta
                profile_txtNomeCognome.text = profile.nome + " " + profile.cognome

                // L'immagine arriva come data URI: la parte dopo la virgola è in Base64
                if (profile.immagine != null && profile.immagine!!.length > 0 && profile.immagine!!.indexOf(",")!=-1) {
                    val parts: Array<String> = profile.immagine!!.split(",").toTypedArray()

                    val data64: String = parts[1]
                    // Flag 0 is Base64.DEFAULT.
                    val imageBytes: ByteArray = Base64.decode(data64, 0)
                    val imageInputStream : InputStream = imageBytes.inputStream()
                    val opts = BitmapFactory.Options()

                    // decodeStream returns null for bytes that are not an image, and
                    // setImageBitmap(null) then leaves the view without a picture.
                    val bi = BitmapFactory.decodeStream(imageInputStream, null, opts)
                    profile_circleImageView2.setImageBitmap(bi)


                }
                // This request is nested because it needs codicequalifica from the loaded profile.
                sapi.getQualifica(profile.codicequalifica,object : ApiCallComplete {
                    override fun onSuccess(data: JSONObject) {
                        try {
                            data.getBoolean("Consenti_registrazione_cliente")
                            data.getBoolean("Consenti_registrazione_utente")
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFailure(message: String) {

                    }
                })
            }
        })
        return theView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handle the image

        val sapi = ServerApi(context)
        // handleActivityResult decides whether this result comes from the EasyImage chooser and
        // calls back only in that case.
        EasyImage.handleActivityResult(requestCode, resultCode, data, requireActivity(), object : DefaultCallback() {

            override fun onImagesPicked(imageFiles: List<File>, source: EasyImage.ImageSource, type: Int) {
                // Only the first picked file is used.
                if(imageFiles.size>0) {
                    // A file that is not an image decodes to null, and then nothing is sent.
                    val bitmap = BitmapFactory.decodeFile(imageFiles[0].toString()) ?: return

                    // Width and height are both forced to 512, so a 4000x3000 photo becomes
                    // 512x512 with its proportions changed.
                    val scaledBitmap = Bitmap.createScaledBitmap(bitmap, 512, 512, true)

                    // The copy sits beside the original, e.g. "/p/IMG.jpg" gives
                    // "/p/IMG.jpg_small.jpg".
                    val file2 = File(imageFiles[0].absolutePath + "_small.jpg")
                    val outputStream = FileOutputStream(file2)
                    // JPEG at quality 80 (0 to 100) keeps the upload small.
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80,outputStream)
                    outputStream.close()
                    sapi.updateProfilePic(file2)
                    // The small copy is deleted as soon as updateProfilePic returns.
                    file2.delete()
                }

            }

            override fun onImagePickerError(e: Exception, source: EasyImage.ImageSource, type: Int) {
                //Some error handling
                e.printStackTrace()
            }

            // A cancelled camera shot can still leave a file behind, so it is removed here.
            override fun onCanceled(source: EasyImage.ImageSource, type: Int) {
                if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                    val photoFile = EasyImage.lastlyTakenButCanceledPhoto(this@FragmentImpostazioni.requireContext())
                    photoFile?.delete()
                }
            }
        })



        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ?. skips the call when homeActivity returns null.
        homeActivity(this)?.displayHomeMenuLight(false)
    }
}
