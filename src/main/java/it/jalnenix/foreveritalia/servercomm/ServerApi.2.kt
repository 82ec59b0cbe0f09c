package it.jalnenix.foreveritalia.servercomm

import android.util.Log
import android.view.View
import android.widget.ImageView
import it.jalnenix.foreveritalia.servercomm.models.Profilo
import it.jalnenix.foreveritalia.servercomm.tasks.GetFlipChartTask
import it.jalnenix.foreveritalia.servercomm.tasks.RefreshRequiredException
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.LinkedList
import org.json.JSONException
import org.json.JSONObject

const val BASE_URL = "https://shop.store.example/"
const val usernameApi = "API_USERNAME"
const val passwordApi = "API_PASSWORD"

var loading: HashMap<String, LinkedList<ImageView>>? = null;




@Throws(IOException::class)
fun fetch(urlString: String): InputStream? {
    // Returns null when the connection's content is not an InputStream, because of the safe cast.
    return (URL(urlString).openConnection().apply { useCaches=true }.getContent() as? InputStream)
}

/**
 * Encodes all the pairs as an URL-encoded form body
 */
@Throws(UnsupportedEncodingException::class)
fun genForm(arguments: Map<String,String>?):ByteArray {
    val ret = StringBuilder()
    // A null map throws NullPointerException here. An empty map yields an empty byte array.
    for ((key, value) in arguments!!.entries) {
        ret.append(URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8") + "&")
    }
    var body = ret.toString()
    // Only the trailing separator is dropped. For example, {"a":"1","b":"x y"} becomes
    // "a=1&b=x+y", since URLEncoder turns a space into '+'.
    if (body.endsWith("&")) body = body.substring(0, body.length -1)
    return (body.toByteArray())
}

var authInfo : AuthInfo? = null


fun insertAuthHeaders(conn: HttpURLConnection) {
    val token = authInfo?.token
    // The token header is sent only for a non-null, non-empty token. Otherwise the request carries
    // the X-ApiKey header alone.
    if (!token.isNullOrEmpty()) {
        conn.setRequestProperty("X-Authorization", token)
    }
}

@Throws(IOException::class,JSONException::class, RefreshRequiredException::class)
fun sendGET(url: String?, form: Map<String,String>?): JSONObject {
    val formBody = genForm(form)
    // The form goes into the query string. With an empty form, the URL ends in a bare "?".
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
    val reader = try {
        conn.inputStream
    } catch (e: IOException) {
        val status = conn.responseCode
        // A 401 becomes RefreshRequiredException carrying the error body. Any other error status
        // has its error body read and parsed like a success body.
        if (status == 401) {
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
        // The loop stops when read returns -1 at end of stream, or 0.
        count = reader.read(buffer, 0, buffer.size)
        if (count > 0) {
            jsonResponse.append(String(buffer, 0, count))
        } else break
    }
    reader.close()

    // A body that isn't JSON gives an empty JSONObject instead of a JSONException, so callers
    // can't tell it from an empty reply.
    return try {
        JSONObject(jsonResponse.toString())
    } catch (err: org.json.JSONException) {
        Log.e("JSON", "JSON Malformato $jsonResponse")
        JSONObject()
    }


}

@Throws(RefreshRequiredException::class, JSONException::class, IOException::class)
fun sendPOST(url: String?, form: Map<String, String>?): JSONObject {
    return sendPOST(url, form, emptyMap())
}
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
    // This must come before connect(). Exactly formBody.size bytes must then be written.
    conn.setFixedLengthStreamingMode(formBody.size)
    // These headers are set after the auth headers, so an entry with the same name replaces
    // X-ApiKey or X-Authorization.
    for ((name, value) in headers) {
        conn.setRequestProperty(
            name, value
        )
    }
    conn.connect()


    val os = conn.outputStream
    os.write(formBody)

    Log.i(
        "SAPI",
        "Post${form!!.size} ${formBody.size}"
    )

    val reader = try {
        conn.inputStream
    } catch (e: IOException) {
        val status = conn.responseCode
        if (status == 401) {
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
    // No fixed length is declared and no Content-Type is set, unless the caller passes one in
    // headers.
    val jsonBytes = form.toString(0).toByteArray()
    os.write(jsonBytes)


    val reader = try {
        conn.inputStream
    } catch (e: IOException) {
        val status = conn.responseCode
        if (status == 401) {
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

    val formBody = genMultipartForm(form!!, "----WebKitFormBoundary7MA4YWxkTrZu0gW")
    conn.setFixedLengthStreamingMode(formBody.size)
    conn.setRequestProperty("Content-Type","multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
    conn.connect()

    val os = conn.outputStream
    os.write(formBody)

    Log.i("SAPI", "POSTMultipart ${form.size} ${formBody.size}")

    // Only FileNotFoundException falls back to the error body. A 401 raises no
    // RefreshRequiredException here; other IOExceptions propagate.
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

    // Unlike sendPOST, a body that isn't JSON throws JSONException here.
    return JSONObject(jsonResponse.toString())
}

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

    // The boundary passed here must match the one in the Content-Type header below, or the server
    // can't split the parts.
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
        if (status == 401) {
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

    return JSONObject(jsonResponse.toString())
}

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
        if (status == 401) {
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

    return JSONObject(jsonResponse.toString())
}

/**
 * Genera un form multipart/form-data con i dati serializzati
 */
fun genMultipartForm(form: Map<String,String>, s: String): ByteArray {
    val stringForm = StringBuffer()

    // Each pair becomes "\r\nContent-Disposition: form-data; name=\"k\"\r\n\r\nv\r\n--s--\r\n".
    // For example, {"a":"1"} with s="B" gives "\r\nContent-Disposition: form-data;
    // name=\"a\"\r\n\r\n1\r\n--B--\r\n". An empty map gives an empty array.
    for ((key, value) in form.entries) {
        stringForm.append("\r\nContent-Disposition: form-data; name=\"$key\"\r\n\r\n" +
                "$value\r\n--$s--\r\n")

    }

    val str = stringForm.toString()
    return str.toByteArray()
}




fun getFlipChart(idcategoria: String, cb: ApiCallComplete) {
    // No ServerApi instance is passed. The category id is the only form field.
    val parcel =
        AsyncTaskParcel(
            cb,
            null,
            mapOf<String, String>("idcategoria" to idcategoria)
        )
    GetFlipChartTask().execute(parcel)
}
/**
 * Same task with an empty form, so no category filter is sent.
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
    // The view starts hidden and becomes visible only once the profile is ready.
    this.visibility = View.GONE
    ServerApi(this.context).getProfilo(object: ProfiloPronto {
        override fun ready(p: Profilo) {
            // This checks the global authInfo, not p. A null authInfo yields null, which a
            // Set<String> never contains, so the view stays hidden.
            if(authInfo?.tipoutente in tipi) {
                this@visibilePerTipoUtente.visibility = View.VISIBLE
            } else {
                this@visibilePerTipoUtente.visibility = View.GONE
            }
        }
    })
}
