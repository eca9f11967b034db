/*
 * Keeps attributes in one process-wide list of immutable entries. Adding appends, lookups filter
 * by key, and removal or clearing changes the list in place.
 */
package io.oblatec.internal.attributes

import java.util.AbstractMap

/** Custom attributes in the order added; a key may hold several values. */
internal object CustomAttributeStore {

    private val attributes = ArrayList<Map.Entry<String, String>>()

    fun add(key: String, value: String) {
        attributes.add(AbstractMap.SimpleImmutableEntry(key, value))
    }

    /**
     * Returns a copy, so later adds or removals do not change a list a caller already holds.
     */
    fun getAllAttributes(): List<Map.Entry<String, String>> = attributes.toList()

    fun getAllByKey(key: String): List<Map.Entry<String, String>> = attributes.filter { it.key == key }

    fun removeByKey(key: String) {
        attributes.removeAll { it.key == key }
    }

    fun clear() {
        attributes.clear()
    }
}
