package it.jalnenix.foreveritalia.notifiche.dummy

/**
 * Helper class for providing sample content for user interfaces created by
 * Android template wizards.
 *
 *
 * TODO: Replace all uses of this class before publishing your app.
 */
object DummyContent {
    /**
     * An array of sample (dummy) items.
     */
    private val itemList: MutableList<DummyItem> = ArrayList()
    /**
     * Returns the backing list itself, typed as a read-only List; no copy is made.
     */
    val ITEMS: List<DummyItem>
        get() = itemList
    /**
     * A map of sample (dummy) items, by ID.
     */
    private val itemMap = HashMap<String, DummyItem>()
    val ITEM_MAP: Map<String, DummyItem>
        get() = itemMap
    private const val COUNT = 25

    init {
        // Add some sample itemList.
        for (i in 1..COUNT) {
            addItem(createDummyItem(i))
        }
    }

    private fun addItem(item: DummyItem) {
        itemList.add(item)
        // A repeated id would replace the map entry but appear twice in the list; the ids 1..25
        // created here are unique.
        itemMap[item.id] = item
    }

    private fun createDummyItem(position: Int): DummyItem {
        return DummyItem(position.toString(), "Item $position", makeDetails(position))
    }

    private fun makeDetails(position: Int): String {
        val builder = StringBuilder()
        builder.append("Details about Item: ").append(position)
        // Item n gets n extra lines, so item 3 has the header plus three "More details" lines.
        for (i in 0 until position) {
            builder.append("\nMore details information here.")
        }
        return builder.toString()
    }

    /**
     * A dummy item representing a piece of content.
     */
    data class DummyItem(val id: String, val content: String, val details: String) {
        override fun toString(): String {
            return content
        }
    }
}
