/*
 * Checks the two body encoders on fixed inputs. genForm URL-encodes each pair in map order, with
 * spaces as "+" and non-ASCII as UTF-8 percent escapes. genMultipartForm writes each field as a
 * part closed by the given boundary.
 */
package it.jalnenix.foreveritalia.servercomm

import org.junit.Assert.assertEquals
import org.junit.Test

class FormEncodingTest {
    @Test
    fun genFormUrlEncodesPairsJoinedByAmpersand() {
        assertEquals("a=1&b=x+y", String(genForm(linkedMapOf("a" to "1", "b" to "x y"))))
        assertEquals("Nome=Ren%C3%A9&q=a%26b%3Dc%3F", String(genForm(linkedMapOf("Nome" to "René", "q" to "a&b=c?"))))
        assertEquals("", String(genForm(emptyMap())))
    }

    @Test
    fun genMultipartFormWritesEachFieldFollowedByTheClosingDelimiter() {
        val body = String(genMultipartForm(linkedMapOf("a" to "1", "Nome" to "x y"), "B"))
        assertEquals(
            "\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\n1\r\n--B--\r\n" +
                "\r\nContent-Disposition: form-data; name=\"Nome\"\r\n\r\nx y\r\n--B--\r\n",
            body
        )
        // An empty map gives an empty body, with no closing delimiter at all.
        assertEquals(0, genMultipartForm(emptyMap(), "B").size)
    }
}
