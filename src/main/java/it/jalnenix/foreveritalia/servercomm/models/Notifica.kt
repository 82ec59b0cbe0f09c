/*
 * Represents a notification that can be built from server JSON and passed between Android
 * components as a Parcelable. The CREATOR companion restores instances from a Parcel and parses
 * single objects or arrays. Each array element goes through the object parser in order.
 */
package it.jalnenix.foreveritalia.servercomm.models

import android.os.Parcel
import android.os.Parcelable
import java.sql.Date
import org.json.JSONArray
import org.json.JSONObject

class Notifica() : Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other misassigns every later value.
     */
    constructor(parcel: Parcel) : this() {
        titolo = "${parcel.readString()}"
        messaggio = "${parcel.readString()}"
        dataora = Date(parcel.readLong())
        dettagli = JSONObject(parcel.readString())
        letta = parcel.readByte() != 0.toByte()
        id = parcel.readLong()
        tipo = parcel.readInt()
    }

    var id: Long = -1
    var titolo: String = ""
    var messaggio: String = ""
    var dataora: Date = Date(0)
    var dettagli: JSONObject = JSONObject()
    var letta: Boolean = false
    var tipo: Int = 0

    override fun writeToParcel(parcel: Parcel?, flags: Int) {

        // A null parcel writes nothing.
        parcel?.let {
            parcel.writeString(titolo)
            parcel.writeString(messaggio)
            parcel.writeLong(dataora.time)
            parcel.writeString(dettagli.toString())
            parcel.writeByte(if (letta) 1 else 0)
            parcel.writeLong(id)
            parcel.writeInt(tipo)

        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Notifica> {
        override fun createFromParcel(parcel: Parcel): Notifica {
            return Notifica(parcel)
        }

        override fun newArray(size: Int): Array<Notifica?> {
            return arrayOfNulls(size)
        }

        fun fromJSON(a: JSONArray): ArrayList<Notifica> {
            val res = ArrayList<Notifica>()
            for (i in 0 until a.length()) {
                val o = a.getJSONObject(i)
                res.add(fromJSON(o))
            }
            return res
        }

        fun fromJSON(o: JSONObject): Notifica {
            val n = Notifica()
            n.titolo = o.getString("titolo")
            n.messaggio = o.getString("messaggio")
            // "dataora" is in seconds
            n.dataora = Date(o.getLong("dataora") * 1000)
            n.dettagli = o.getJSONObject("dettagli")
            // letta, id and tipo are optional and keep false, -1 and 0 when absent, whereas
            // titolo, messaggio, dataora and dettagli are required.
            if (o.has("letta"))
                n.letta = o.getBoolean("letta")
            if (o.has("id"))
                n.id = o.getLong("id")
            if (o.has("tipo"))
                // tipo is read as a Long and narrowed to Int.
                n.tipo = o.getLong("tipo").toInt()
            return n
        }
    }


}
