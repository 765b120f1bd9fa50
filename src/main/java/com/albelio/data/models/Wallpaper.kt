/*
 * Holds one wallpaper's links and metadata; ordering compares ids alone, while data-class equality
 * compares all six fields.
 */
package com.albelio.data.models

data class Wallpaper(
        val id: String,
        val thumb: String,
        val preview: String,
        val size: Long,
        val resolution: String,
        val author: String
) : Comparable<Wallpaper> {
    override fun compareTo(other: Wallpaper): Int = id.compareTo(other.id)
}
