/*
 * Computes the SHA-1 digest of a string's UTF-8 bytes as lowercase hex. SHA1 hashes, then
 * convertToHex writes two characters for each of the 20 digest bytes, so the result is 40
 * characters long.
 */
package it.jalnenix.foreveritalia.servercomm

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object AeSimpleSHA1 {

    @Throws(UnsupportedEncodingException::class, NoSuchAlgorithmException::class)
    fun SHA1(text: String): String {
        val md = MessageDigest.getInstance("SHA-1")
        val textBytes = text.toByteArray(charset("utf-8"))
        md.update(textBytes, 0, textBytes.size)
        val sha1hash = md.digest()
        return convertToHex(sha1hash)
    }

    private fun convertToHex(data: ByteArray): String {
        val buf = StringBuilder()

        for (aData in data) {
            // The Int is sign-extended, so ushr alone leaves high bits set for negative bytes; the
            // mask keeps the value in 0..15. For example, byte 0xAB (-85) gives 10, which is
            // written as 'a'.
            var halfbyte = (aData.toInt() ushr 4) and 0x0F
            // The test two_halfs++ < 1 is true only after the first pass, so the body runs twice
            // per byte: high nibble, then low.
            var two_halfs = 0
            // high nibble first, then low nibble
            do {
                buf
                        .append(if (halfbyte in 0..9)
                            ('0'.toInt() + halfbyte).toChar()
                        else
                            ('a'.toInt() + (halfbyte - 10)).toChar())
                halfbyte = aData.toInt() and 0x0F
            } while (two_halfs++ < 1)
        }
        return buf.toString()
    }

}
