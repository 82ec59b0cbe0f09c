/*
 * Changes the account password by posting the old and new passwords, then reports the reply to the
 * parcel's response callback. doInBackground stores the parcel in p, which onPostExecute reads
 * afterwards. Network and JSON errors are replaced with an empty object, and onPostExecute reports
 * that empty object as a connection failure.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.util.Log
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.sendPOST
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.MalformedURLException
import java.util.HashMap

class ChangePasswordTask : TurboAsyncTask<AsyncTaskParcel, Any, JSONObject>() {

    private var p: AsyncTaskParcel? = null

    override fun doInBackground(vararg asyncTaskParcels: AsyncTaskParcel): JSONObject {
        p = asyncTaskParcels[0]
        try{
            val map = HashMap<String, String>()
            // A missing parameter throws NullPointerException from !!, which none of the catches
            // below handles.
            val oldpassword = p!!.params["oldpassword"]!!
            val password = p!!.params["password"]!!

            map["Password_vecchia"] = oldpassword
            map["Password"] = password

            val jObj = sendPOST("https://shop.example/api-rest2-password-cambia", map)
            Log.i("Profilo", jObj.toString())
            // This call only checks the reply: a missing or non-boolean Result throws
            // JSONException, so such replies become the empty object.
            jObj.getBoolean("Result")
            return jObj

        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // With an empty object, getBoolean in onPostExecute throws JSONException, reported as a
        // connection failure.
        return JSONObject()
    }

    override fun onPostExecute(res: JSONObject?) {
        try {
            if (res!!.getBoolean("Result"))
                p!!.response.onSuccess(res)
            else
                p!!.response.onFailure(res.getString("Message"))
        } catch (e: JSONException) {
            e.printStackTrace()
            p!!.response.onFailure("Errore connessione internet")
        } catch (e: NullPointerException) {
            e.printStackTrace()
            p!!.response.onFailure("Errore durante il cambio password")
        }
    }
}
