/*
 * Wraps the app's HTTP API for Android. A ServerApi instance turns each call into a parameter map,
 * wraps it in an AsyncTaskParcel and executes a task class, while the top-level send* helpers open
 * HttpURLConnection requests carrying the X-ApiKey header and, when present, the session token,
 * then parse the reply as a JSONObject. Session state lives in the file-level authInfo, shared by
 * every instance; the first construction seeds it from SharedPreferences and starts a token
 * refresh followed by a profile load. Most calls go through submitTaskRunnable, which parks them
 * in authInfo.pendingCalls while auth is pending or expired, and getProfilo callers wait in
 * pendingProfilo until AuthCompleteProfile fills the profile.
 */
package it.jalnenix.foreveritalia.servercomm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import it.jalnenix.foreveritalia.auth.LoginActivity
import it.jalnenix.foreveritalia.notifiche.FCMService
import it.jalnenix.foreveritalia.servercomm.models.Articolo
import it.jalnenix.foreveritalia.servercomm.models.BRTPudo
import it.jalnenix.foreveritalia.servercomm.models.CarrelloPudo
import it.jalnenix.foreveritalia.servercomm.models.Diretto
import it.jalnenix.foreveritalia.servercomm.models.IndirizzoSpedizione
import it.jalnenix.foreveritalia.servercomm.models.LinkSponsor
import it.jalnenix.foreveritalia.servercomm.models.Notifica
import it.jalnenix.foreveritalia.servercomm.models.Profilo
import it.jalnenix.foreveritalia.servercomm.models.SignupDataCliente
import it.jalnenix.foreveritalia.servercomm.models.SignupDataUtente
import it.jalnenix.foreveritalia.servercomm.models.VersioneModel
import it.jalnenix.foreveritalia.servercomm.tasks.AddCarrelloTask
import it.jalnenix.foreveritalia.servercomm.tasks.AddPudoCarrelloTask
import it.jalnenix.foreveritalia.servercomm.tasks.ChangePasswordTask
import it.jalnenix.foreveritalia.servercomm.tasks.ChangeProfilePicTask
import it.jalnenix.foreveritalia.servercomm.tasks.ConfermaOrdineStep1Task
import it.jalnenix.foreveritalia.servercomm.tasks.ConfermaOrdineStep2Task
import it.jalnenix.foreveritalia.servercomm.tasks.DeleteIndirizzoSpedizioneTask
import it.jalnenix.foreveritalia.servercomm.tasks.GetArticoloTask
import it.jalnenix.foreveritalia.servercomm.tasks.GetCalendarioTask
import it.jalnenix.foreveritalia.servercomm.tasks.GetCarrelloTask
import it.jalnenix.foreveritalia.servercomm.tasks.GetCategorieTask
import it.jalnenix.foreveritalia.servercomm.tasks.GetDirettiTask
import it.jalnenix.foreveritalia.servercomm.tasks.GetEsitoOrdineTask
import it.jalnenix.foreveritalia.servercomm.tasks.GetEvidenzaTask
import it.jalnenix.foreveritalia.servercomm.tasks.GetFlipChartTask
import it.jalnenix.foreveritalia.servercomm.tasks.GetIndirizziSpedizioneTask
import it.jalnenix.foreveritalia.servercomm.tasks.GetIndirizzoSpedizioneTask
import it.jalnenix.foreveritalia.servercomm.tasks.GetModPagamentoTask
import it.jalnenix.foreveritalia.servercomm.tasks.GetModSpedizioneTask
import it.jalnenix.foreveritalia.servercomm.tasks.GetNotificheBadgeTask
import it.jalnenix.foreveritalia.servercomm.tasks.GetNotificheTask
import it.jalnenix.foreveritalia.servercomm.tasks.GetOrdineTask
import it.jalnenix.foreveritalia.servercomm.tasks.GetOrdiniTask
import it.jalnenix.foreveritalia.servercomm.tasks.GetProdottiNonDisponibiliTask
import it.jalnenix.foreveritalia.servercomm.tasks.GetProductsTask
import it.jalnenix.foreveritalia.servercomm.tasks.GetVersioneTask
import it.jalnenix.foreveritalia.servercomm.tasks.GetVideosTask
import it.jalnenix.foreveritalia.servercomm.tasks.GetVoucherTask
import it.jalnenix.foreveritalia.servercomm.tasks.ImageDocumentTask
import it.jalnenix.foreveritalia.servercomm.tasks.LoginTask
import it.jalnenix.foreveritalia.servercomm.tasks.NewsTask
import it.jalnenix.foreveritalia.servercomm.tasks.NotificheMarkReadTask
import it.jalnenix.foreveritalia.servercomm.tasks.ProfiloTask
import it.jalnenix.foreveritalia.servercomm.tasks.QualificaTask
import it.jalnenix.foreveritalia.servercomm.tasks.RefreshRequiredException
import it.jalnenix.foreveritalia.servercomm.tasks.RefreshTokenTask
import it.jalnenix.foreveritalia.servercomm.tasks.RemoveCarrelloTask
import it.jalnenix.foreveritalia.servercomm.tasks.ResetPasswordFinalizeTask
import it.jalnenix.foreveritalia.servercomm.tasks.ResetPasswordTask
import it.jalnenix.foreveritalia.servercomm.tasks.RicercaCittaTask
import it.jalnenix.foreveritalia.servercomm.tasks.RicercaNazioneTask
import it.jalnenix.foreveritalia.servercomm.tasks.RicercaPudoTask
import it.jalnenix.foreveritalia.servercomm.tasks.RicercaSponsorTask
import it.jalnenix.foreveritalia.servercomm.tasks.SalvaIndirizzoSpedizioneTask
import it.jalnenix.foreveritalia.servercomm.tasks.SignupClienteTask
import it.jalnenix.foreveritalia.servercomm.tasks.SignupUtenteTask
import it.jalnenix.foreveritalia.servercomm.tasks.UpdateCarrelloTask

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.NoSuchAlgorithmException
import java.util.LinkedList
import java.util.Locale
import java.util.concurrent.ExecutionException

import kotlinx.serialization.json.Json

import org.jetbrains.anko.doAsync
import org.json.JSONException
import org.json.JSONObject

/**
 * The class holds only the context, so many short-lived instances, such as one per view in
 * visibilePerTipoUtente, share one session through authInfo. ctx is nullable, but most members
 * dereference it with !!, so a non-null context is needed before preferences, the cache directory
 * or auth completion are touched.
 */
class ServerApi( val ctx: Context?) {

    /**
     * Snapshot of the values kept in the "API" preferences; the ids default to 0 and the refresh
     * token to an empty string until set.
     */
    class Credentials(token : String){
        var token = ""
        var refreshToken = ""
        var idcliente = 0
        var idutente = 0

        init {
            this.token = token
        }

        /**
         * Only the token is checked, so after logout stores an empty token this reads false even
         * though the ids are still read as 0.
         */
        val isValid : Boolean get() {
            return token.length > 0
        }
    }

    @JvmOverloads
    fun asyncLoadImage(img : ImageView?, url : String?, width : Int = -1, height : Int = -1){
        // A null or empty URL leaves the view as it is; past this point img must be non-null or !!
        // throws.
        if(url == null || url.length == 0)
            return
        // The view is tagged with the URL it was last asked to show.
        img!!.tag = url
        val folder = ctx!!.getCacheDir().getAbsolutePath()
        var filename = ""
        val ext : String
        // The hash becomes the cache file name; when hashing fails the stack trace is logged and
        // nothing is loaded.
        try {
            filename = AeSimpleSHA1.SHA1(url)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            return
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            return
        }

        // The extension is whatever follows the last dot of the whole URL, lowercased with the
        // device locale, for example ".../photo.JPG" gives "jpg"; a URL with no dot gets "xxx".
        if(url.contains(".")){
            val url_spl = url.split(".").toList()
            ext = url_spl[url_spl.size-1].toLowerCase(Locale.getDefault())
        } else {
            ext = "xxx"
        }

        // Cache path is <cacheDir>/<hash>.<ext>, so the same URL always maps to the same file
        // across calls and restarts.
        val file = File("$folder/$filename.$ext")

        // Se l'immagine è già in download, la view viene accodata
        if(loading!!.containsKey(url)){
            loading!![url]!!.add(img)
            return
        }
        // A cache hit is decoded on the calling thread; BitmapFactory.decodeFile returns null for
        // an unreadable file, which leaves the view showing no bitmap.
        if(file.exists()){
            val bitmap = BitmapFactory.decodeFile(file.absolutePath)
            img.setImageBitmap(bitmap)
            Log.i("CACHE", "Caricata $url dalla cache")
            return
        }

        // Registering the URL before the task starts makes a second call for the same URL,
        // arriving while it downloads, take the queueing branch above instead of starting another
        // download.
        loading!![url] = LinkedList()
        loading!![url]!!.add(img)
        if(loading!![url]!!.size > 1)
            return
        // The task receives the target file and extension in its constructor and the first view
        // plus the URL as execute arguments.
        GetImageTask(url, file, ext).execute(img, url)

    }

    /**
     * Only the first instance in the process creates the shared maps and starts authentication;
     * later instances find authInfo already set and skip this block.
     */
    init {

        // loading is created once per process and is not reset anywhere in this file.
        if (loading == null) {
            loading = HashMap()
        }

        if (authInfo == null) {

            authInfo = AuthInfo()
            authInfo!!.token = getStoredCredentials().token
            authInfo!!.refreshToken = getStoredCredentials().refreshToken

            doAuth()
        }
    }

    /**
     * True only once SSID is set to a non-empty string; a token alone does not count.
     */
    val isAuthComplete: Boolean get() {
        return authInfo != null && authInfo!!.SSID != null && authInfo!!.SSID!!.length > 0
    }

    /**
     * Runs immediately rather than through submitTaskRunnable, so the version check works before
     * any session exists; the V2 parcel carries a typed callback.
     */
    fun getVersion(cb : ApiCallCompleteV2<VersioneModel>) {
        GetVersioneTask().execute(AsyncTaskParcelV2(cb, this, mapOf()))
    }

    /**
     * Videos filtered by category; offset is sent as a decimal string and defaults to 0, so
     * getVideos("3", cb) asks for tipologia=3 and offset=0.
     */
    fun getVideos(category_id: String, cb: ApiCallComplete, offset : Int = 0) {
        submitTaskRunnable(Runnable {
            GetVideosTask().execute(
                AsyncTaskParcel(cb, this, mapOf(
                    "tipologia" to category_id,
                    "offset" to offset.toString()
                ))
            )
        })
    }


    /**
     * Not queued: the ids are read from authInfo at call time, and !! throws if authentication has
     * not stored them yet.
     */
    fun getVoucher(cb: ApiCallComplete) {
        GetVoucherTask().execute(AsyncTaskParcel(cb, this, mapOf(
            "ID_cliente" to authInfo!!.idcliente!!,
            "ID_utente" to authInfo!!.idutente!!
        )))
    }

    /**
     * Like getVoucher, executes at once and needs idcliente and idutente already set in authInfo.
     */
    fun getCalendario(cb: ApiCallComplete) {
        GetCalendarioTask().execute(AsyncTaskParcel(cb, this, mapOf(
            "ID_cliente" to authInfo!!.idcliente!!,
            "ID_utente" to authInfo!!.idutente!!
        )))
    }

    /**
     * A subscriber registered before the profile exists waits in pendingProfilo and is called by
     * AuthCompleteProfile. When the profile is already loaded it is also added to the list and
     * called at once, so it is called again on every later profile completion. With authInfo null
     * nothing happens.
     */
    fun getProfilo(sub : ProfiloPronto) {
        if(authInfo != null && authInfo!!.profilo == null) {
            authInfo!!.pendingProfilo.add(sub)
            return
        }
        if(authInfo != null && authInfo!!.profilo != null){
            authInfo!!.pendingProfilo.add(sub)
            sub.ready(authInfo!!.profilo!!)
        }
    }

    /**
     * Reads the whole file into memory and sends it as a JPEG data URL whatever its real format;
     * Base64.DEFAULT output contains line breaks. On success the returned "Data" string replaces
     * the cached profile image, and failures are ignored. FileInputStream throws before any
     * request if the file is missing.
     */
    @Throws(FileNotFoundException::class)
    fun updateProfilePic(profpic : File) {

        // The stream is closed by use right after readBytes, before the task starts.
        val f = FileInputStream(profpic)

        val cb = object : ApiCallComplete {
            override fun onSuccess(data: JSONObject) {
                authInfo!!.profilo!!.immagine = data.getString("Data")
            }

            override fun onFailure(message: String) {

            }
        }

        ChangeProfilePicTask().execute(AsyncTaskParcel(cb, this, mapOf(
            "immagine" to "data:image/jpeg;base64,"+ Base64.encode(f.use { it.readBytes() }, Base64.DEFAULT).toString(Charsets.UTF_8),
            "filename" to profpic.name
        )))
    }

    // Rinnova il token e, a rinnovo avvenuto, carica il profilo
    private fun doAuth() {
        // A fresh AuthInfo drops fields from any earlier session; ids are stored as strings, so a
        // device with nothing saved gets "0" for both.
        authInfo = AuthInfo()
        authInfo?.idutente = getStoredCredentials().idutente.toString()
        authInfo?.idcliente = getStoredCredentials().idcliente.toString()
        authInfo?.token = getStoredCredentials().token
        authInfo?.refreshToken = getStoredCredentials().refreshToken

        // The profile parcel is built up front and only executed from the refresh callback, so the
        // profile request always follows a completed refresh.
        val profiloParcel = AsyncTaskParcel(
            AuthCompleteProfile(ctx!!, this),
            this,
            mapOf()
        )

        // A refresh failure goes to AuthCompleteProfile.onFailure, which clears the stored
        // credentials and opens LoginActivity.
        RefreshTokenTask().execute(AsyncTaskParcel(
            object : ApiCallComplete {
                override fun onSuccess(data: JSONObject) {
                    ProfiloTask().execute(profiloParcel)
                }

                override fun onFailure(message: String) {
                    AuthCompleteProfile(ctx, this@ServerApi).onFailure(message)
                }
            },
            this,
            mapOf()
        ))
    }

    /**
     * Writes all four keys read back by getStoredCredentials; commit writes synchronously, so a
     * read right after sees the new values.
     */
    fun storeCredentials(token: String, refreshtoken: String, idutente: Int, idcliente: Int) {
        val sp = ctx!!.getSharedPreferences("API", Context.MODE_PRIVATE)
        var edit : SharedPreferences.Editor?
        edit = sp.edit()
        if(edit != null){
            edit.putString("authtoken", token)
            edit.putInt("idutente", idutente)
            edit.putInt("idcliente", idcliente)
            edit.putString("refreshtoken", refreshtoken)
            edit.commit()
        }
    }

    // Also read as a property (storedCredentials) by callers
    val storedCredentials: Credentials
        /**
         * The explicit JVM name keeps this getter from clashing with the getStoredCredentials()
         * function below, which would have the same JVM signature.
         */
        @JvmName("storedCredentials") get() = getStoredCredentials()

    /**
     * Builds a new Credentials from preferences on each call; missing keys yield an empty token
     * and refresh token and ids of 0.
     */
    fun getStoredCredentials() : Credentials {
        val sp = ctx!!.getSharedPreferences("API", Context.MODE_PRIVATE)
        val token = sp.getString("authtoken", "") ?: ""
        val cred = Credentials(token)
        cred.idcliente = sp.getInt("idcliente", 0)
        cred.idutente = sp.getInt("idutente", 0)
        cred.refreshToken = sp.getString("refreshtoken", "") ?: ""
        return cred
    }

    /**
     * Returns true when SSID is non-empty or when authInfo is not pending; the second test
     * dereferences authInfo with !!, so authInfo must be set whenever SSID is absent.
     */
    fun isAuthPendingOrComplete(): Boolean {
        return (authInfo != null && authInfo!!.SSID != null && authInfo!!.SSID!!.length > 0) || !(authInfo!!.pending)
    }

    /**
     * Login starts from a fresh AuthInfo, so no old token is attached to the login request.
     */
    fun doLogin(username: String, password: String, cb: ApiCallComplete) {
        authInfo = AuthInfo()
        LoginTask().execute(
            AsyncTaskParcel(object : ApiCallComplete {
                override fun onSuccess(data: JSONObject) {
                    ProfiloTask().execute(
                        AsyncTaskParcel(
                            AuthCompleteProfile(ctx!!, this@ServerApi),
                            this@ServerApi,
                            mapOf()
                        )
                    )
                    // The caller is told of success as soon as the login task succeeds, while the
                    // profile request is still running; code needing the profile should go through
                    // getProfilo, which waits for it.
                    cb.onSuccess(data)
                }

                override fun onFailure(message: String) {
                    cb.onFailure(message);
                }

            }, this, mapOf("username" to username, "password" to password))
        )
    }


    /**
     * Clears the stored token, refresh token and ids (to 0) and replaces the shared session with
     * an empty AuthInfo.
     */
    fun logout() {
        getStoredCredentials()
        storeCredentials("", "", 0, 0)
        authInfo = AuthInfo()
    }

    // Accoda la chiamata finché l'autenticazione è in corso o il token è scaduto
    private fun submitTaskRunnable(r: Runnable) {
        // Pending is tested before expiry; a call runs at once on the caller's thread only when
        // auth is neither pending nor expired, otherwise it is appended to pendingCalls in arrival
        // order.
        if (authInfo!!.pending) {
            authInfo!!.pendingCalls.add(r)
        } else {
            if (authInfo!!.isExpired) {
                authInfo!!.pendingCalls.add(r)
            } else {
                r.run()
            }
        }
    }

    /**
     * Password reset, signups and unregistered lookups each replace authInfo first, discarding the
     * current session state, and bypass the queue since no login is expected.
     */
    fun initiateReset(username : String, type : String, cb : ApiCallComplete) {
        authInfo = AuthInfo()
        ResetPasswordTask().execute(AsyncTaskParcel(
            cb, this, mapOf(
                "username" to username,
                "type" to type
            )
        ))
    }

    fun SignupClienteUnregistered(sd: SignupDataCliente, cb: ApiCallComplete) {
        authInfo = AuthInfo()
        SignupClienteTask().execute(SignupClienteAsyncTaskParcel(sd, this, cb, mapOf()))
    }

    fun SignupUtenteUnregistered(sd: SignupDataUtente, cb: ApiCallComplete) {
        authInfo = AuthInfo()
        SignupUtenteTask().execute(SignupUtenteAsyncTaskParcel(sd, this, cb, mapOf()))
    }

    /**
     * get() waits for the task and returns its result, so the caller gets the JSON both as the
     * return value and through cb; Residenza is sent as "si" or "no".
     */
    @Throws(ExecutionException::class, InterruptedException::class)
    fun ricercaCitta(ricerca: String, residenza: Boolean, cb: ApiCallComplete): JSONObject? {
        return RicercaCittaTask().execute(
            AsyncTaskParcel(
                cb, this, mapOf(
                    "q" to ricerca,
                    "Residenza" to if (residenza) "si" else "no"
                )
            )
        ).get()
    }

    /**
     * The callback does nothing; the result is only the returned JSON, and !! throws if the task
     * yields null.
     */
    @Throws(ExecutionException::class, InterruptedException::class)
    fun ricercaSponsorUnregistered(ricerca: String): JSONObject {
        authInfo = AuthInfo()
        val p = object : ApiCallComplete {
            override fun onSuccess(data: JSONObject) {
            }

            override fun onFailure(message: String) {
            }
        }
        return RicercaSponsorTask().execute(AsyncTaskParcel(p, this,
            mapOf("q" to ricerca)
        )).get()!!
    }

    /**
     * Same pattern as ricercaSponsorUnregistered: empty callback, waits on get(), and a null
     * result throws.
     */
    @Throws(ExecutionException::class, InterruptedException::class)
    fun ricercaNazioneUnregistered(ricerca: String): JSONObject {
        authInfo = AuthInfo()
        val p = object : ApiCallComplete {
            override fun onSuccess(data: JSONObject) {
            }

            override fun onFailure(message: String) {
            }
        }
        return RicercaNazioneTask().execute(AsyncTaskParcel(p, this,
            mapOf("q" to ricerca)
        )).get()!!
    }

    /**
     * Sends username, the received code and the new password together.
     */
    fun finalizeReset(username : String, codice : String, password : String, cb : ApiCallComplete) {
        authInfo = AuthInfo()
        ResetPasswordFinalizeTask().execute(
            AsyncTaskParcel(cb, this, mapOf(
                "username" to username,
                "codice" to codice,
                "password" to password
            ))
        )

    }



    /**
     * Three overloads share the queue and differ in argument order and optional filters; a null
     * filter is left out of the map rather than sent empty.
     */
    fun getProducts(offset: Int, cb: ApiCallComplete) {

        submitTaskRunnable(Runnable {
            GetProductsTask().execute(AsyncTaskParcel(cb, this, mapOf(
                "offset" to ""+offset
            )))
        })

    }

    /**
     * For example getProducts(20, cb, null, "5") sends offset=20 and category_id=5 with no search
     * key.
     */
    fun getProducts(offset: Int, cb: ApiCallComplete, search : String?, category_id : String?) {

        submitTaskRunnable(Runnable {
            val args = HashMap<String, String>()
            args["offset"] = offset.toString()
            if(search != null)
                args["search"] = search
            if(category_id != null)
                args["category_id"] = category_id
            GetProductsTask().execute(AsyncTaskParcel(cb, this, args))
        })

    }

    /**
     * Category-only variant; the offset is always sent, the category only when non-null.
     */
    fun getProducts(offset: Int, category_id : String?, cb: ApiCallComplete) {

        submitTaskRunnable(Runnable {
            val args = HashMap<String, String>()
            args["offset"] = offset.toString()
            if(category_id != null)
                args["category_id"] = category_id
            GetProductsTask().execute(AsyncTaskParcel(cb, this, args))
        })

    }

    /**
     * Highlighted items, queued behind authentication with no parameters.
     */
    fun getEvidenza(cb: ApiCallComplete) {

        submitTaskRunnable(Runnable {
            GetEvidenzaTask().execute(AsyncTaskParcel(cb, this, mapOf()))
        })

    }

    /**
     * state is passed through as the "state" form value.
     */
    fun getCategories(cb: ApiCallComplete, state : String) {

        submitTaskRunnable(Runnable {
            GetCategorieTask().execute(AsyncTaskParcel(cb, this, mapOf("state" to ""+state)))
        })

    }

    /**
     * Distinguished from the category variant by its first parameter type; omits tipologia
     * entirely.
     */
    fun getVideos(cb: ApiCallComplete, offset : Int = 0) {

        submitTaskRunnable(Runnable {
            GetVideosTask().execute(AsyncTaskParcel(cb, this, mapOf(
                "offset" to offset.toString()
            )))
        })

    }

    /**
     * Not queued, so it runs even before authentication completes; the parcel carries this
     * instance, unlike the top-level getFlipChart.
     */
    fun getFlipChart(cb: ApiCallComplete) {
        GetFlipChartTask().execute(AsyncTaskParcel(cb, this, mapOf(
        )))
    }

    /**
     * Same as above with a category id added.
     */
    fun getFlipChart(idcategoria: String, cb: ApiCallComplete) {
        GetFlipChartTask().execute(AsyncTaskParcel(cb, this, mapOf(
                "idcategoria" to idcategoria
        )))
    }

    /**
     * The order calls below share the same queueing through submitTaskRunnable.
     */
    fun getOrdini(cb: ApiCallComplete) {

        submitTaskRunnable(Runnable {
            GetOrdiniTask().execute(AsyncTaskParcel(cb, this, mapOf()))
        })

    }

    /**
     * idordine is sent unchanged as a string.
     */
    fun getOrdine(idordine : String, cb: ApiCallComplete) {

        submitTaskRunnable(Runnable {
            GetOrdineTask().execute(AsyncTaskParcel(cb, this, mapOf(
                "idordine" to idordine
            )))
        })

    }

    /**
     * Outcome of the last order, with no parameters.
     */
    fun getEsitoOrdine(cb: ApiCallComplete) {

        submitTaskRunnable(Runnable {
            GetEsitoOrdineTask().execute(AsyncTaskParcel(cb, this, mapOf()))
        })

    }

    /**
     * Old and new passwords are sent as separate fields of one request.
     */
    fun changePassword(oldpassword : String, password: String, cb: ApiCallComplete) {

        submitTaskRunnable(Runnable {
            ChangePasswordTask().execute(AsyncTaskParcel(cb, this, mapOf("oldpassword" to oldpassword, "password" to password)))
        })

    }

    /**
     * News list, queued with no parameters.
     */
    fun getNews(cb: ApiCallComplete) {

        submitTaskRunnable(Runnable {
            NewsTask().execute(AsyncTaskParcel(cb, this, mapOf()))
        })

    }

    /**
     * Cart and address calls below all wait for a valid session via submitTaskRunnable.
     */
    fun getCarrello(cb: ApiCallComplete) {

        submitTaskRunnable(Runnable {
            GetCarrelloTask().execute(AsyncTaskParcel(cb, this, mapOf()))
        })

    }

    /**
     * The caller's map is passed through unchanged, so its keys must already be the server field
     * names.
     */
    fun updateCarrello(cb: ApiCallComplete, variables: Map<String, String>) {

        submitTaskRunnable(Runnable {
            UpdateCarrelloTask().execute(AsyncTaskParcel(cb, this, variables))
        })

    }

    /**
     * Address list with no parameters.
     */
    fun getIndirizziSpedizione(cb: ApiCallComplete) {

        submitTaskRunnable(Runnable {
            GetIndirizziSpedizioneTask().execute(AsyncTaskParcel(cb, this, mapOf()))
        })

    }

    fun getIndirizzoSpedizione(cb: ApiCallComplete, id : String) {

        submitTaskRunnable(Runnable {
            GetIndirizzoSpedizioneTask().execute(AsyncTaskParcel(cb, this, mapOf("id" to id)))
        })

    }

    /**
     * Deletes the address whose id is given, sent as "id".
     */
    fun deleteIndirizzoSpedizione(cb: ApiCallComplete, id : String) {

        submitTaskRunnable(Runnable {
            DeleteIndirizzoSpedizioneTask().execute(AsyncTaskParcel(cb, this, mapOf("id" to id)))
        })

    }

    /**
     * Ids and quantities are converted to decimal strings, e.g. id 42 and qta 3 become itemid=42
     * and quantita=3.
     */
    fun addCarrello(cb: ApiCallComplete, id: Int, qta: Int) {

        submitTaskRunnable(Runnable {
            AddCarrelloTask().execute(AsyncTaskParcel(cb, this, mapOf(
                "itemid" to id.toString(),
                "quantita" to qta.toString()
            )))
        })

    }

    /**
     * Only the item id is sent; no quantity.
     */
    fun removeCarrello(cb: ApiCallComplete, id: Int) {

        submitTaskRunnable(Runnable {
            RemoveCarrelloTask().execute(AsyncTaskParcel(cb, this, mapOf(
                "itemid" to id.toString()
            )))
        })

    }

    /**
     * Each address field maps to a server field; ID_nazione and ID are converted with toString.
     */
    fun salvaIndirizzoSpe(cb: ApiCallComplete, ind: IndirizzoSpedizione) {

        submitTaskRunnable(Runnable {
            SalvaIndirizzoSpedizioneTask().execute(AsyncTaskParcel(cb, this, mapOf(
                "Predefinito" to "true",
                "Destinatario" to ind.destinatario,
                "Ragione_sociale" to ind.ragione_sociale,
                "Nome" to ind.nome,
                "Cognome" to ind.cognome,
                "Indirizzo" to ind.indirizzo,
                "Numero_civico" to ind.numero_civico,
                "CAP" to ind.CAP,
                "Comune" to ind.comune,
                "Provincia" to ind.provincia,
                "ID_Nazione" to ind.ID_nazione.toString(),
                "Telefono" to ind.telefono,
                "Cellulare" to ind.cellulare,
                "Email" to ind.email,
                "ID" to ind.ID.toString(),
                "Predefinito" to (if (!ind.predefinito) "false" else "true")
            )))
        })

    }

    /**
     * The token here is a form field passed by the caller and is independent of the session token
     * sent in the header.
     */
    fun getNotifiche(cb: ApiCallComplete, token: String) {

        submitTaskRunnable(Runnable {
            GetNotificheTask().execute(AsyncTaskParcel(cb, this, mapOf("token" to token)))
        })

    }

    /**
     * Same parameters as getNotifiche, for the badge count request.
     */
    fun getNotificheBadge(cb: ApiCallComplete, token: String) {

        submitTaskRunnable(Runnable {
            GetNotificheBadgeTask().execute(AsyncTaskParcel(cb, this, mapOf("token" to token)))
        })

    }

    /**
     * Marks one notification as read, sending its id and a fixed letta value of "1".
     */
    fun NotifyNotificaLetta(cb: ApiCallComplete, token: String, n: Notifica) {

        submitTaskRunnable(Runnable {
            NotificheMarkReadTask().execute(AsyncTaskParcel(cb, this, mapOf("token" to token, "id" to n.id.toString(), "letta" to "1")))
        })

    }

    /**
     * The order values map is passed through unchanged.
     */
    fun confermaOrdineStep1(cb: ApiCallComplete, values: Map<String, String> ) {

        submitTaskRunnable(Runnable {

            ConfermaOrdineStep1Task().execute(AsyncTaskParcel(cb, this, values))
        })

    }

    /**
     * The map is built before queueing and captured by the runnable, so it holds the values given
     * at call time. Tipologia_pagamento is fixed to "ANDROID", and the two payer fields are added
     * only when non-null; with payerName null and paymentDetailsName set, six keys are sent.
     */
    fun confermaOrdineStep2(cb: ApiCallComplete, idCarrello: Int, Shop_token: String, idOrdine: Int, id_transazione: String, payerName: String?, paymentDetailsName: String?) {

        val vars = mutableMapOf(
            "ID_carrello" to idCarrello.toString(),
            "Shop_token" to Shop_token,
            "ID_ordine" to idOrdine.toString(),
            "Tipologia_pagamento" to "ANDROID",
            "Transaction_id" to id_transazione
        )
        if(payerName != null)
            vars["Payer_name"] = payerName
        if(paymentDetailsName != null)
            vars["Payment_details_name"] = paymentDetailsName

        // Payment confirmation waits for a valid session like the other queued calls.
        submitTaskRunnable(Runnable {

            ConfermaOrdineStep2Task().execute(AsyncTaskParcel(
                cb, this, vars))
        })

    }

    /**
     * Single article lookup by id_articolo.
     */
    fun getProduct(idArticolo: String, cb: ApiCallComplete) {

        submitTaskRunnable(Runnable {

            GetArticoloTask().execute(AsyncTaskParcel(cb, this, mapOf(
                "id_articolo" to idArticolo
            )))
        })

    }

    /**
     * Shipping and payment method lists, both queued with no parameters.
     */
    fun getModSpedizione(callback: ApiCallComplete) {

        submitTaskRunnable(Runnable {

            GetModSpedizioneTask().execute(AsyncTaskParcel(callback, this, mapOf()))
        })

    }

    fun getModPagamento(callback: ApiCallComplete) {

        submitTaskRunnable(Runnable {

            GetModPagamentoTask().execute(AsyncTaskParcel(callback, this, mapOf()))
        })

    }

    /**
     * phrase is omitted when null, so the request then carries no filter; the typed callback
     * receives the decoded array.
     */
    fun getDiretti(cb : ApiCallCompleteV2<Array<Diretto>>, phrase: String?) {
        val query = mutableMapOf<String, String>()
        if(phrase != null)
            query["phrase"] = phrase

        submitTaskRunnable(Runnable {

            GetDirettiTask().execute(AsyncTaskParcelV2(cb, this, query))
        })
    }

    //Ritorna un array di punti vicini a Lat Lng
    fun getPudo(lat: String, lng: String, cb : ApiCallCompleteV2<Array<BRTPudo>>) {

        // Coordinates are sent exactly as the caller formatted them.
        submitTaskRunnable(Runnable {
            RicercaPudoTask().execute(AsyncTaskParcelV2(cb, this, mapOf(
                "Lat" to lat,
                "Lng" to lng
            )))
        })

    }

    /**
     * Encodes the image like updateProfilePic, but sends it under "File", is not queued and leaves
     * handling of the result to cb.
     */
    @Throws(FileNotFoundException::class)
    fun postImageDocument(cb: ApiCallComplete, profpic: File) {

        val f = FileInputStream(profpic)

        ImageDocumentTask().execute(AsyncTaskParcel(cb, this, mapOf(
            "File" to "data:image/jpeg;base64,"+ Base64.encode(f.use { it.readBytes() }, Base64.DEFAULT).toString(Charsets.UTF_8)
        )))
    }

    /**
     * Sends the qualification code as "Codice".
     */
    fun getQualifica(codice_qualifica: String, cb: ApiCallComplete) {

        submitTaskRunnable(Runnable {
            QualificaTask().execute(AsyncTaskParcel(cb, this, mapOf(
                "Codice" to codice_qualifica
            )))
        })

    }

    /**
     * The map is built inside the runnable, so for a queued call the CarrelloPudo fields are read
     * when the call finally runs, not when it was submitted.
     */
    fun carrelloPudo(carrelloPudo: CarrelloPudo, cb: ApiCallComplete) {

        submitTaskRunnable(Runnable {

            val vars = mapOf(
                "ID_carrello" to carrelloPudo.ID_carrello,
                "PudoId" to carrelloPudo.pudoId,
                "ID_utente" to carrelloPudo.ID_utente,
                "ID_cliente" to carrelloPudo.ID_cliente
            )
            AddPudoCarrelloTask().execute(AsyncTaskParcel(cb, this, vars))
        })

    }

    /**
     * The empty map is created once outside the runnable and sent with the typed V2 parcel.
     */
    fun getProdottiNonDisponibili(cb : ApiCallCompleteV2<Array<Articolo>>) {

        val empty = mapOf<String, String>()
        submitTaskRunnable(Runnable {

            GetProdottiNonDisponibiliTask().execute(AsyncTaskParcelV2(cb, this, empty))
        })

    }

    /**
     * Reads versionName of the app's own package; getPackageInfo can throw NameNotFoundException,
     * which is not caught here.
     */
    fun getVersionString(context: Context): String {
        val manager = context.packageManager
        val info = manager.getPackageInfo(context.packageName, 0)
        return info.versionName
    }

    /**
     * Builds a description such as " ANDROID - 1.2.3 - 30 (11)" from versionName, SDK_INT and the
     * release string, and returns an empty string if the package lookup fails.
     */
    fun getAppInfo(context: Context): String {
        try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val version: String = pInfo.versionName
            val release: String = Build.VERSION.RELEASE
            return " ANDROID - " + version + " - " + Build.VERSION.SDK_INT + " (" + release + ")"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * Callback used after a profile request: onSuccess fills the shared profile, completes auth
     * and notifies waiting subscribers; onFailure wipes the session and sends the user to
     * LoginActivity.
     */
    internal class AuthCompleteProfile(val ctx : Context, val serverApi: ServerApi) :  ApiCallComplete {
        override
        fun onSuccess(data: JSONObject) {
            // A placeholder profile is set first, so subscribers still get an object if parsing
            // stops early; fields are filled in order and a JSONException stops at the first
            // missing key, leaving later fields at these defaults.
            authInfo!!.profilo = Profilo("Non", "Valido", "", "Non specificata", "0", ArrayList())

            // Read outside the try, so a reply without "Data" throws out of onSuccess.
            val data_js = data.getJSONObject("Data")
            try {
                authInfo!!.profilo?.nome = data_js.getString("Nome")
                authInfo!!.profilo?.cognome = data_js.getString("Cognome")
                authInfo!!.profilo?.citta = data_js.getString("Residenza_Comune")
                authInfo!!.profilo?.codicequalifica = data_js.getString("Codice_qualifica")
                // Each link object is turned back into a string and decoded with the LinkSponsor
                // serializer.
                val links = data_js.getJSONArray("Link_sponsorizzazione")
                val linksl = ArrayList<LinkSponsor>()
                val size = links.length()
                for(i in (0 until size)){
                    linksl.add(Json.decodeFromString(LinkSponsor.serializer(), links.getJSONObject(i).toString()))
                }
                authInfo!!.profilo?.links = linksl
                // optString yields an empty string when Fototessera is absent.
                authInfo!!.fototessera = data_js.optString("Fototessera")
                if(data_js.has("Immagine")){
                    if(authInfo!!.profilo != null){
                        authInfo!!.profilo!!.immagine = data_js.getString("Immagine")
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            if(authInfo != null)
                // codicequalifica goes through toInt, so the placeholder "0" gives 0 and a
                // non-numeric code throws NumberFormatException; Tipo_utente is read outside the
                // try, so a missing key throws here.
                authInfo?.authComplete(authInfo?.SSID, authInfo?.token, authInfo?.idcliente, authInfo?.idutente, authInfo?.token!!, authInfo?.profilo!!.codicequalifica.toInt(), data_js.getString("Tipo_utente"), authInfo!!.fototessera)

            // pendingProfilo is not cleared in this method, so every subscriber ever added is
            // called again on each completion.
            for(pronto in authInfo!!.pendingProfilo){
                pronto.ready(authInfo!!.profilo!!)
            }

            // The push token is read here and handed to AuthCompleteProfileOnSuccess, which
            // doAsync runs in the background with no exception handler.
            val token = FCMService.getToken(ctx)
            doAsync(null, AuthCompleteProfileOnSuccess(token))
        }

        /**
         * Shows the server message, clears the in-memory tokens and stored credentials, then opens
         * LoginActivity.
         */
        override fun onFailure(message: String) {
            Toast.makeText(ctx, message, Toast.LENGTH_LONG).show()


            authInfo?.token = ""
            authInfo?.refreshToken = ""
            // Ids are stored as -1 here, whereas logout stores 0.
            serverApi.storeCredentials("", "", -1, -1)

            // When ctx is an Activity it is finished after the login screen starts, so back does
            // not return to it.
            val intento = Intent(ctx, LoginActivity::class.java)
            ctx.startActivity(intento)

            if(ctx is Activity){
                ctx.finish()
            }
        }
    }
}

/**
 * Process-wide session shared by every ServerApi instance and read by insertAuthHeaders; null
 * until the first instance is constructed.
 */
var authInfo: AuthInfo? = null
/**
 * Maps each URL being downloaded to the views waiting for it.
 */
var loading: HashMap<String, LinkedList<ImageView>>? = null

const val BASE_URL = "https://shop.store.example/"
/**
 * These two values are joined with a colon into the X-ApiKey header set by every send* helper.
 */
const val usernameApi = "API_USERNAME"
const val passwordApi = "API_PASSWORD"





/**
 * getContent's result is returned only when it is an InputStream; any other content type yields
 * null, and the caller owns closing the stream.
 */
@Throws(IOException::class)
fun fetch(urlString: String): InputStream? {
    return (URL(urlString).openConnection().apply { useCaches=true }.getContent() as? InputStream)
}

/**
 * Encodes all the pairs as an URL-encoded form body
 */
@Throws(UnsupportedEncodingException::class)
fun genForm(arguments: Map<String,String>?):ByteArray {
    val ret = StringBuilder()
    // A null map throws via !!; pairs follow the map's iteration order, so mapOf keeps insertion
    // order while HashMap does not. For example {"q":"a b","x":"1"} gives "q=a+b&x=1", and an
    // empty map gives an empty array.
    for ((key, value) in arguments!!.entries) {
        ret.append(URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8") + "&")
    }
    var body = ret.toString()
    if (body.endsWith("&")) body = body.substring(0, body.length -1)
    return (body.toByteArray())
}



/**
 * Without authInfo or with an empty token the header is omitted, so the request carries only the
 * API key.
 */
fun insertAuthHeaders(conn: HttpURLConnection) {
    val token = authInfo?.token
    if (!token.isNullOrEmpty()) {
        conn.setRequestProperty("X-Authorization", token)
    }
}

/**
 * Puts the encoded form in the query string; an empty form leaves the URL ending in "?". A 401
 * becomes RefreshRequiredException with the error body, other error statuses are read as a normal
 * reply, and unparseable text returns an empty JSONObject.
 */
@Throws(IOException::class,JSONException::class, RefreshRequiredException::class)
fun sendGET(url: String?, form: Map<String,String>?): JSONObject {
    val formBody = genForm(form)
    val urlComplete = "$url?${String(formBody)}"
    val requestUrl = URL(urlComplete)
    Log.i("SAPI", "GET $url")
    var conn = requestUrl.openConnection() as HttpURLConnection
    conn.requestMethod = "GET"
    conn.doOutput = false
    conn.setRequestProperty(
        "X-ApiKey",
        "$usernameApi:$passwordApi"
    )
    insertAuthHeaders(conn)
    conn.connect()
    // Reading inputStream throws for error statuses, so the status decides between throwing and
    // reading the server's error body.
    val reader = try {
        conn.inputStream
    } catch (e: IOException) {
        val status = conn.responseCode
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw RefreshRequiredException(String(conn.errorStream.readBytes()))
        } else {
            conn.errorStream
        }
    }

    //Read the response
    val jsonResponse = StringBuilder()
    val buffer = ByteArray(1024)
    var count: Int
    // Reads in 1024-byte chunks until read returns -1; a count of zero also ends the loop.
    while (true) {
        count = reader.read(buffer, 0, buffer.size)
        if (count > 0) {
            jsonResponse.append(String(buffer, 0, count))
        } else break
    }
    reader.close()

    // Malformed JSON is logged and replaced by an empty object, so callers see missing keys rather
    // than an exception.
    return try {
        JSONObject(jsonResponse.toString())
    } catch (err: org.json.JSONException) {
        Log.e("JSON", "JSON Malformato $jsonResponse")
        JSONObject()
    }


}

/**
 * Delegates to the header variant with no extra headers.
 */
@Throws(RefreshRequiredException::class, JSONException::class, IOException::class)
fun sendPOST(url: String?, form: Map<String, String>?): JSONObject {
    return sendPOST(url, form, emptyMap())
}
/**
 * Sends the URL-encoded form as the body; extra headers are set after the auth headers, so a
 * header with the same name replaces them.
 */
@Throws(RefreshRequiredException::class, JSONException::class, IOException::class)
fun sendPOST(url: String?, form: Map<String, String>?, headers: Map<String, String>): JSONObject {
    var conn = URL(url).openConnection() as HttpURLConnection
    conn.requestMethod = "POST"
    conn.doOutput = true // Triggers POST.
    conn.doInput = true
    conn.setRequestProperty(
        "X-ApiKey",
        "$usernameApi:$passwordApi"
    )
    insertAuthHeaders(conn)


    Log.i("SAPI", "POST $url")

    val formBody = genForm(form)
    // Fixed-length mode must be set before connect, and exactly formBody.size bytes must then be
    // written.
    conn.setFixedLengthStreamingMode(formBody.size)
    for ((name, value) in headers) {
        conn.setRequestProperty(
            name, value
        )
    }
    conn.connect()


    val os = conn.outputStream
    os.write(formBody)

    // form is non-null here because genForm already dereferenced it.
    Log.i(
        "SAPI",
        "Post${form!!.size} ${formBody.size}"
    )

    val reader = try {
        conn.inputStream
    } catch (e: IOException) {
        val status = conn.responseCode
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // In fixed-length streaming mode the JVM's HttpURLConnection drops a 401's body (no error stream).
            throw RefreshRequiredException(String(conn.errorStream?.readBytes() ?: ByteArray(0)))
        } else {
            conn.errorStream
        }
    }

    //Read the response
    val jsonResponse = StringBuilder()
    val buffer = ByteArray(1024)
    var count: Int
    while (true) {
        count = reader.read(buffer, 0, buffer.size)
        if (count > 0) {
            jsonResponse.append(String(buffer, 0, count))
        } else break
    }
    reader.close()
    os.close()



    return try {
        JSONObject(jsonResponse.toString())
    } catch (e: org.json.JSONException) {
        Log.e("REST", "Impossibile interpretare $jsonResponse come JSON")
        JSONObject()
    }
}
/**
 * Sends the JSONObject's text as the body with no fixed length; any Content-Type must come from
 * headers. 401 and malformed replies are handled as in the form variant.
 */
@Throws(RefreshRequiredException::class, JSONException::class, IOException::class)
fun sendPOST(url: String?, form: JSONObject, headers: Map<String, String>): JSONObject {
    var conn = URL(url).openConnection() as HttpURLConnection
    conn.requestMethod = "POST"
    conn.doOutput = true // Triggers POST.
    conn.doInput = true
    conn.setRequestProperty(
        "X-ApiKey",
        "$usernameApi:$passwordApi"
    )
    insertAuthHeaders(conn)


    Log.i("SAPI", "POST $url")

    for ((name, value) in headers) {
        conn.setRequestProperty(
                name, value
        )
    }
    conn.connect()

    val os = conn.outputStream
    val jsonBytes = form.toString(0).toByteArray()
    os.write(jsonBytes)


    val reader = try {
        conn.inputStream
    } catch (e: IOException) {
        val status = conn.responseCode
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw RefreshRequiredException(String(conn.errorStream.readBytes()))
        } else {
            conn.errorStream
        }
    }
    //Read the response
    val jsonResponse = StringBuilder()
    val buffer = ByteArray(1024)
    var count: Int
    while (true) {
        count = reader.read(buffer, 0, buffer.size)
        if (count > 0) {
            jsonResponse.append(String(buffer, 0, count))
        } else break
    }
    reader.close()
    os.close()



    return try {
        JSONObject(jsonResponse.toString())
    } catch (e: org.json.JSONException) {
        Log.e("REST", "Impossibile interpretare $jsonResponse come JSON")
        JSONObject()
    }
}

/**
 * Unlike the other senders, only FileNotFoundException falls back to the error body, other
 * IOExceptions propagate, a 401 is not turned into RefreshRequiredException, and an unparseable
 * reply throws JSONException.
 */
@Throws(IOException::class, JSONException::class)
fun sendPOSTMultipart(url: String?, form: Map<String,String>?): JSONObject {
    var conn = URL(url).openConnection() as HttpURLConnection
    conn.requestMethod = "POST"
    conn.doOutput = true // Triggers POST.
    conn.doInput = true
    conn.setRequestProperty("X-ApiKey",
            "$usernameApi:$passwordApi"
    )
    insertAuthHeaders(conn)


    Log.i("SAPI", "Postmultipart $url")

    // The boundary passed here must match the one in the Content-Type header below; change both
    // together.
    val formBody = genMultipartForm(form!!, "----WebKitFormBoundary7MA4YWxkTrZu0gW")
    conn.setFixedLengthStreamingMode(formBody.size)
    conn.setRequestProperty("Content-Type","multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
    conn.connect()

    val os = conn.outputStream
    os.write(formBody)

    Log.i("SAPI", "POSTMultipart ${form.size} ${formBody.size}")

    val reader = try {conn.inputStream } catch (err: FileNotFoundException) {conn.errorStream}

    //Read the response
    val jsonResponse = StringBuilder()
    val buffer = ByteArray(1024)
    var count: Int
    while (true) {
        count = reader.read(buffer, 0, buffer.size)
        if (count > 0) {
            jsonResponse.append(String(buffer, 0, count))
        } else break
    }
    reader.close()
    os.close()

    return JSONObject(jsonResponse.toString())
}

/**
 * PUT with the same multipart body as sendPOSTMultipart, with 401 mapped to
 * RefreshRequiredException; an unparseable reply throws JSONException.
 */
@Throws(RefreshRequiredException::class, JSONException::class, IOException::class)
fun sendPUT(url: String?, form: Map<String,String>?): JSONObject {
    var conn = URL(url).openConnection() as HttpURLConnection
    conn.requestMethod = "PUT"
    conn.doOutput = true
    conn.doInput = true
    conn.setRequestProperty("X-ApiKey",
            "$usernameApi:$passwordApi"
    )
    insertAuthHeaders(conn)


    Log.i("SAPI", "PUT $url")

    val formBody = genMultipartForm(form!!, "----WebKitFormBoundary7MA4YWxkTrZu0gW")

    conn.setFixedLengthStreamingMode(formBody.size)
    conn.setRequestProperty("Content-Type","multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
    conn.connect()

    val os = conn.outputStream
    os.write(formBody)

    Log.i("SAPI", "PUT ${form.size} ${formBody.size}")

    val reader = try {
        conn.inputStream
    } catch (e: IOException) {
        val status = conn.responseCode
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw RefreshRequiredException(String(conn.errorStream?.readBytes() ?: ByteArray(0)))
        } else {
            conn.errorStream
        }
    }
    //Read the response
    val jsonResponse = StringBuilder()
    val buffer = ByteArray(1024)
    var count: Int
    while (true) {
        count = reader.read(buffer, 0, buffer.size)
        if (count > 0) {
            jsonResponse.append(String(buffer, 0, count))
        } else break
    }
    reader.close()
    os.close()

    return JSONObject(jsonResponse.toString())
}

/**
 * DELETE with a multipart body. FileNotFoundException is a subclass of IOException, so it must be
 * caught first; that branch reads the error body without the 401 check.
 */
@Throws(RefreshRequiredException::class, JSONException::class, IOException::class)
fun sendDELETE(url: String?, form: Map<String,String>?): JSONObject {
    val conn = URL(url).openConnection() as HttpURLConnection
    conn.requestMethod = "DELETE"
    conn.doOutput = true
    conn.doInput = true
    conn.setRequestProperty("X-ApiKey",
            "$usernameApi:$passwordApi"
    )
    insertAuthHeaders(conn)


    Log.i("SAPI", "DELETE $url")

    val formBody = genMultipartForm(form!!, "----WebKitFormBoundary7MA4YWxkTrZu0gW")

    conn.setFixedLengthStreamingMode(formBody.size)
    conn.setRequestProperty("Content-Type","multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
    conn.connect()

    val os = conn.outputStream
    os.write(formBody)

    Log.i("SAPI", "Delete${form.size} ${formBody.size}")

    val reader = try {
        conn.inputStream
    } catch (e: FileNotFoundException) {
        conn.errorStream
    } catch (e: IOException) {
        val status = conn.responseCode
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw RefreshRequiredException(String(conn.errorStream?.readBytes() ?: ByteArray(0)))
        } else {
            conn.errorStream
        }
    }
    //Read the response
    val jsonResponse = StringBuilder()
    val buffer = ByteArray(1024)
    var count: Int
    while (true) {
        count = reader.read(buffer, 0, buffer.size)
        if (count > 0) {
            jsonResponse.append(String(buffer, 0, count))
        } else break
    }
    reader.close()
    os.close()

    return JSONObject(jsonResponse.toString())
}

/**
 * Genera un form multipart/form-data con i dati serializzati
 */
fun genMultipartForm(form: Map<String,String>, boundary: String): ByteArray {
    // Builds the multipart text as described below.
    val stringForm = StringBuffer()

    // Each pair becomes "\r\nContent-Disposition: form-data; name=\"k\"\r\n\r\nv\r\n--boundary--\r\n".
    // For example, {"a":"1"} with boundary "B" gives "\r\nContent-Disposition: form-data;
    // name=\"a\"\r\n\r\n1\r\n--B--\r\n". An empty map gives an empty array.
    for ((key, value) in form.entries) {
        stringForm.append("\r\nContent-Disposition: form-data; name=\"$key\"\r\n\r\n" +
                "$value\r\n--$boundary--\r\n")

    }

    // Encoded as UTF-8, and callers use this array's size as the fixed length, so a multibyte
    // character counts as several bytes.
    return stringForm.toString().toByteArray()
}




/**
 * File-level variant with a null ServerApi in the parcel; it is not queued and runs whatever the
 * session state.
 */
fun getFlipChart(idcategoria: String, cb: ApiCallComplete) {
    val parcel =
        AsyncTaskParcel(
            cb,
            null,
            mapOf<String, String>("idcategoria" to idcategoria)
        )
    GetFlipChartTask().execute(parcel)
}
/**
 * Same as above without a category.
 */
fun getFlipChart(cb: ApiCallComplete) {
    val parcel =
        AsyncTaskParcel(
            cb,
            null,
            mapOf<String, String>()
        )
    GetFlipChartTask().execute(parcel)
}



// Estensione che prende una lista di tipi e controlla se il tipo dell'utente autenticato rientra in questa

fun View.visibilePerTipoUtente(tipi: Set<String>) {
    // Hidden first, so the view stays hidden until the profile is ready and stays hidden if auth
    // never completes; building a ServerApi here starts authentication if no instance existed yet.
    this.visibility = View.GONE
    // Because getProfilo keeps subscribers in pendingProfilo, the visibility is evaluated again on
    // each later profile completion.
    ServerApi(this.context).getProfilo(object: ProfiloPronto {
        override fun ready(p: Profilo) {
            // Checks authInfo.tipoutente rather than the profile passed in; with tipi setOf("A",
            // "B") a user of type "B" sees the view, and a null type keeps it hidden.
            if(authInfo?.tipoutente in tipi) {
                this@visibilePerTipoUtente.visibility = View.VISIBLE
            } else {
                this@visibilePerTipoUtente.visibility = View.GONE
            }
        }
    })
}

// HomeActivity calls it as a plain function taking the view first
@JvmName("visibilePerTipoUtenteOf") fun visibilePerTipoUtente(v: View, tipi: Set<String>) = v.visibilePerTipoUtente(tipi)
