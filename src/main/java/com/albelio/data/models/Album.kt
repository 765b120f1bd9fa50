/*
 * Named group of wallpapers whose list starts empty and whose cover may stay null.
 */
package com.albelio.data.models

class Album(val name: String) {
    val wallpapers: ArrayList<Wallpaper> = arrayListOf()
    var cover: Wallpaper? = null
}
