/*
 * Checks the formatting helpers, each of which is called both as an extension and as a plain
 * function. moneyFormat puts the euro sign first and uses Italian separators, for both Double and
 * Float. ISODateToDate keeps only the date part. toDataItaliana prints day, short month and year.
 */
package it.jalnenix.foreveritalia.util

import it.jalnenix.foreveritalia.ISODateToDate
import it.jalnenix.foreveritalia.moneyFormat
import it.jalnenix.foreveritalia.toDataItaliana
import java.text.ParseException
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test

class UtilTest {
    @Test
    fun moneyFormatPutsTheEuroSignFirstWithItalianSeparators() {
        assertEquals("€ 12,50", 12.5.moneyFormat())
        assertEquals("€ 1.234,50", moneyFormat(1234.5))
        assertEquals("€ 0,10", 0.1f.moneyFormat())
    }

    @Test
    fun isoDatesParseToTheDayAndPrintInItalian() {
        val d = ISODateToDate("2020-03-05 18:30:00")
        val c = GregorianCalendar().apply { time = d }
        // The "18:30:00" part is dropped: the hour reads 0, and the same date written without a
        // time parses to an equal Date.
        assertEquals(listOf(2020, Calendar.MARCH, 5, 0), listOf(c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH], c[Calendar.HOUR_OF_DAY]))
        assertEquals(d, "2020-03-05".ISODateToDate())

        val saved = Locale.getDefault()
        // The month abbreviation depends on the default locale, so it is set to Italy here and
        // restored in finally for other tests.
        Locale.setDefault(Locale.ITALY)
        try {
            assertEquals("5 mar 2020", toDataItaliana(d))
            assertEquals("31 dic 1999", "1999-12-31".ISODateToDate().toDataItaliana())
        } finally {
            Locale.setDefault(saved)
        }
    }

    /**
     * A day/month/year string is not accepted and raises ParseException.
     */
    @Test(expected = ParseException::class)
    fun aMalformedDateThrows() {
        "05/03/2020".ISODateToDate()
    }
}
