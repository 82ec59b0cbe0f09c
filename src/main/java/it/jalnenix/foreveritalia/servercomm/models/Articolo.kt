/*
 * Builds a product model from a server JSON object. initfromJSON fills the fields in place: it
 * adds VAT to the price and rounds it to cents, splits the images into one main image and a
 * gallery, and keeps the quantity step at one or more. fromJson wraps a fresh instance around that
 * call, and ArticoloOrdine reuses initfromJSON before reading its own keys.
 */
package it.jalnenix.foreveritalia.servercomm.models

import java.util.LinkedList

import org.json.JSONObject

open class Articolo : ServerModel() {
    var id: Int = 0
    var codice: String? = null
    var nome: String? = null
    var nomecategoria: String? = null
    var immagini: LinkedList<String> = LinkedList()
    var videourl: String? = null
    var videpreview: String? = null
    var prezzo: Double = 0.toDouble()
    var prezzoUnitario: Double = 0.toDouble()
    var immagineprincipale: String? = null
    var immagineprincipale_thumb: String? = null
    var descrizione: String? = null
    var url: String? = null
    var moltiplic_quantita = 1 //imposta l'unita minima di cui deve essere composto l'acquisto
    var punti: Double = 0.toDouble()


    /**
     * Keys read without a has() check (Nome, Nome_categoria, ID_articolo, Codice, Punti,
     * Descrizione, Url) make the getters throw JSONException if absent. Images are appended to
     * immagini, so a second call on one instance duplicates the gallery.
     */
    fun initfromJSON(jart: JSONObject) {

        nome = jart.getString("Nome")
        nomecategoria = jart.getString("Nome_categoria")
        id = jart.getInt("ID_articolo")
        codice = jart.getString("Codice")
        videourl = ""
        videpreview = ""
        punti = jart.getDouble("Punti")

        // prezzoUnitario keeps the net price, and prezzo later gets VAT added. If the key is
        // missing, prezzo keeps its current value, which is 0 on a fresh object.
        if (jart.has("Prezzo_unitario")) {
            this.prezzo = jart.getDouble("Prezzo_unitario")
            prezzoUnitario = prezzo
        }
        if (jart.has("Perc_IVA"))
            // Example: Prezzo_unitario 10.0 and Perc_IVA 22 give 10.0 * (1 + 0.22) = 12.2.
            // Dividing by 100.0 keeps the percentage fractional.
            this.prezzo = this.prezzo * (1 + jart.getInt("Perc_IVA") / 100.0)

        // Rounds to two decimals, e.g. 12.3456 becomes 1234.56, then 1235, then 12.35.
        prezzo = Math.round(prezzo * 100.0) / 100.0
        descrizione = jart.getString("Descrizione")

        url = jart.getString("Url")

        if (jart.has("Video")) {
            val jVid = jart.getJSONObject("Video")
            videpreview = jVid.getString("Preview")
            videourl = jVid.getString("Url")
        }

        immagineprincipale = ""
        if (jart.has("Immagini")) {
            val jImm = jart.getJSONArray("Immagini")
            val lim = jImm.length()

            for (k in 0 until lim) {
                val jImm1 = jImm.getJSONObject(k)

                // If several entries are flagged Principale, the last one wins. The thumbnail
                // falls back to the full URL, and non-main URLs keep their array order in
                // immagini.
                if (jImm1.getBoolean("Principale")) {
                    immagineprincipale = jImm1.getString("Url")
                    immagineprincipale_thumb = if (jImm1.has("Url_thumb")) jImm1.getString("Url_thumb") else immagineprincipale
                } else
                    immagini.add(jImm1.getString("Url"))
            }
        }

        if (jart.has("Moltiplicatore_quantita"))
            moltiplic_quantita = jart.getInt("Moltiplicatore_quantita")
        // A zero multiplier from the server becomes 1, so the minimum purchase unit is never zero.
        if (moltiplic_quantita == 0)
            moltiplic_quantita = 1
    }

    companion object {

        fun fromJson(jart: JSONObject): Articolo {
            val articolo = Articolo()
            articolo.initfromJSON(jart)
            return articolo
        }
    }
}
