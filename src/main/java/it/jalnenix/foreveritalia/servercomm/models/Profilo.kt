/*
 * Holds a profile's name, surname, image, city, qualification code and links.
 */
package it.jalnenix.foreveritalia.servercomm.models

class Profilo(
    var nome: String,
    var cognome: String,
    var immagine: String,
    var citta: String,
    var codicequalifica: String,
    var links: List<LinkSponsor>
)
