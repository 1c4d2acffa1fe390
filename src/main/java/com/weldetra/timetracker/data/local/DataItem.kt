/*
 * Id and name pair whose text form is the name alone, or empty when null.
 */
package com.weldetra.timetracker.data.local

data class DataItem(
    var id: Int,
    var name: String? = null
) {
    override fun toString(): String {
        return name ?: ""
    }
}
