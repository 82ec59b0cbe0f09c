/*
 * Holds one city's name and province, both empty until filled.
 */
package it.jalnenix.foreveritalia.registrazione

class CittaResult {
    var nomecitta: String
    var provincia: String

    init {
        nomecitta = ""
        provincia = ""
    }
}
