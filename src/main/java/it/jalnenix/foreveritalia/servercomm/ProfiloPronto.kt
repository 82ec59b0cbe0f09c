/*
 * Listener that receives a Profilo once it is ready.
 */
package it.jalnenix.foreveritalia.servercomm

import it.jalnenix.foreveritalia.servercomm.models.Profilo

interface ProfiloPronto {
    fun ready(p: Profilo)
}
