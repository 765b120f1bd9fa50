/*
 * Loads the wallpaper catalogue by trying three remote JSON sources in turn and turning the first
 * usable response into wallpapers, albums and a list of ad strings. internalLoad hands the Context
 * to fetchWallpapers, which downloads each source and compares the parsed JSON with the copy saved
 * in preferences. It then either reuses the loaded data or calls parseWallpapers, which builds the
 * objects from the short JSON keys in the companion object and saves the JSON text when any
 * wallpaper results. A source that throws is skipped; if none yields wallpapers, empty results
 * come back.
 */
package com.albelio.viewmodels

import android.content.Context
import android.util.Base64

import com.RainbowSixSiegeWallpaper.tom.clancys.R
import com.albelio.data.models.Album
import com.albelio.data.models.Wallpaper
import com.albelio.helpers.utils.PrefsHelper

import jahirfiquitiva.libs.archhelpers.viewmodels.ItemViewModel
import jahirfiquitiva.libs.kext.extensions.array
import jahirfiquitiva.libs.kext.extensions.hasContent
import jahirfiquitiva.libs.kext.extensions.int
import jahirfiquitiva.libs.kext.extensions.long
import jahirfiquitiva.libs.kext.extensions.obj
import jahirfiquitiva.libs.kext.extensions.string

import java.net.URL

import org.json.JSONArray
import org.json.JSONObject

class WallpapersViewModel : ItemViewModel<Context, Triple<ArrayList<Wallpaper>, ArrayList<Album>, List<String>>>() {

    /**
     * Old data counts as valid only when it holds at least one wallpaper; null data is treated as
     * empty and gives false.
     */
    override val isOldDataValid: Boolean
        get() {
            val data = data ?: Triple(arrayListOf(), arrayListOf(), emptyList())
            return data.first.isNotEmpty()
        }

    /**
     * Requires a non-null Context, since the cast fails on null.
     */
    override fun internalLoad(param: Context?): Triple<ArrayList<Wallpaper>, ArrayList<Album>, List<String>>? {
        return fetchWallpapers(param as Context)
    }

    private fun fetchWallpapers(context: Context): Triple<ArrayList<Wallpaper>, ArrayList<Album>, List<String>> {
        // Sources are tried in this order: the Drive download, the Dropbox direct link, then the
        // jsonbin latest version. Each is a base address followed by a string resource.
        val apis = arrayOf(
                "${DRIVE_URL}${context.getString(R.string.drive_id)}",
                "${DROPBOX_URL}${context.getString(R.string.dropbox_url)}",
                "${JSONBIN_URL}${context.getString(R.string.jsonbin_id)}$JSONBIN_EXTENSION")
        apis.forEach {
            try {
                val response: String
                // Only the jsonbin address needs a request header, so only it is opened as a
                // connection; the others are read in one call.
                if (it.contains("jsonbin")) {
                    // The constant is decoded from Base64 on each attempt and sent in the
                    // secret-key header.
                    val secret = String(Base64.decode(JSONBIN_SECRET_ENCODED, Base64.DEFAULT), Charsets.UTF_8)
                    val connection = URL(it).openConnection()
                    connection.setRequestProperty("secret-key", secret)
                    // use closes the input stream once all bytes are read.
                    response = String(connection.getInputStream().use { it.readBytes() }, Charsets.UTF_8)
                } else {
                    response = String(URL(it).readBytes(), Charsets.UTF_8)
                }
                if (response.hasContent()) {
                    // The saved copy is the JSON text stored by parseWallpapers on an earlier load
                    // that produced wallpapers.
                    val backup = PrefsHelper(context).prefs.getString(BACKUP_JSON_PREF, BACKUP_FALLBACK)
                    // A saved copy counts only if it has content and is not the empty object text.
                    val hasBackup = backup.hasContent() && backup != EMPTY_JSON
                    
                    val data: Triple<ArrayList<Wallpaper>, ArrayList<Album>, List<String>>
                    if (response.hasContent()) {
                        val json = parseJson(response)
                        val currentData = json.toString()
                        // If the new JSON text equals the saved copy and the current data already
                        // has wallpapers, that data is reused without parsing again. For example,
                        // an unchanged file on a second load skips rebuilding every object.
                        data = if (hasBackup && currentData == backup && isOldDataValid) {
                            this@WallpapersViewModel.data ?: Triple(arrayListOf(), arrayListOf(), emptyList())
                        } else parseWallpapers(context, json)
                    } else {
                        data = if (hasBackup) parseWallpapers(context, parseJson(backup)) else
                            Triple(arrayListOf(), arrayListOf(), emptyList())
                    }
                    // A source that yields no wallpapers falls through to the next one, just as
                    // one that throws does.
                    if (data.first.isNotEmpty()) {
                        return data
                    }
                }
            } catch (e: Exception) {
                // Try the next source
            }
        }
        return Triple(arrayListOf(), arrayListOf(), emptyList())

    }

    private fun parseJson(response: String): JSONObject {
        // Blank text gives an empty object instead of a parse error.
        if (!response.hasContent()) return JSONObject(EMPTY_JSON)
        return JSONObject(response)
    }

    private fun parseWallpapers(context: Context, json: JSONObject): Triple<ArrayList<Wallpaper>, ArrayList<Album>, List<String>> {
        val wallsList: ArrayList<Wallpaper> = arrayListOf()
        
        // A missing images array is read as empty, so no wallpapers result.
        val images = json.array(KEY_IMAGES) ?: JSONArray()
        
        // Maps each collection id to its album and the image value named as its cover.
        val collsMap = mutableMapOf<Int, Pair<Album, String>>()
        val authors = json.obj(KEY_AUTHORS)
        val collections = json.array(KEY_COLLECTIONS)
        collections?.let {
            (0 until it.length()).forEach { i ->
                val current = it.getJSONObject(i)
                val currentId = current.int(KEY_COLL_ID)
                val currentName = current.string(KEY_COLL_NAME)
                // A repeated id replaces the earlier entry.
                collsMap[currentId] = Album(currentName) to current.string(KEY_COLL_IMG)
            }
        }
        
        (0 until images.length()).forEach { i ->
            if (!images.isNull(i)) {
                val item = images.getJSONObject(i)
                
                val imgUrl = item.string(KEY_IMG_URL)
                // For abc.jpg the id is abc; a value without a dot is kept whole.
                val imgId = imgUrl.substringBeforeLast('.', imgUrl)
                val thumb = "$IMGUR_URL$imgUrl"
                // abc.jpg gives abcl.jpg after the base address; a value without a dot, such as
                // abc, gives abcl.abc, since substringAfterLast then returns the whole value.
                val preview = "$IMGUR_URL$imgId$IMGUR_LARGE_SIZE." +
                        imgUrl.substringAfterLast('.', imgUrl)
                val size = item.long(KEY_IMG_BYTES)
                val resolution = "${item.int(KEY_IMG_WIDTH)} x ${item.int(KEY_IMG_HEIGHT)} px"
                // The author number is looked up as a string key in the authors object; without
                // that object the author is empty.
                val author = authors?.string(item.int(KEY_IMG_AUTHOR).toString()) ?: ""
                
                if (imgId.hasContent() && thumb.hasContent()) {
                    val wallpaper = Wallpaper(imgId, thumb, preview, size, resolution, author)
                    wallsList.add(wallpaper)
                    
                    // Collection lookup
                    val collsArray = item.array(KEY_IMG_COLL)
                    collsArray?.let {
                        (0 until it.length()).forEach { j ->
                            val id = collsArray.int(j)
                            // Collection ids missing from the map are ignored, and an album's
                            // cover is the wallpaper whose value matches that collection's cover
                            // value.
                            collsMap[id]?.let { collection ->
                                val (currentAlbum, coverImg) = collection
                                currentAlbum.wallpapers.add(wallpaper)
                                if (coverImg == imgUrl) {
                                    currentAlbum.cover = wallpaper
                                }
                            }
                        }
                    }
                }
            }
        }
        
        val collectionsList = arrayListOf<Album>()
        // mutableMapOf is a LinkedHashMap, so albums keep the order in which collections first
        // appeared.
        collsMap.values.forEach { (album, _) -> collectionsList.add(album) }
        
        // Sorting relies on Wallpaper being Comparable.
        wallsList.sort()
        if (wallsList.isNotEmpty()) {
            // Saving only results that contain wallpapers keeps the stored copy usable as the
            // comparison base in fetchWallpapers.
            PrefsHelper(context).prefsEditor.putString(BACKUP_JSON_PREF, json.toString()).apply()
        }
        
        val adConfig = json.array(KEY_AD_CONFIG)
        // Each ad entry is cast to String, so a non-string element throws and the caller moves on
        // to the next source.
        val adArray = (if (adConfig == null) arrayListOf() else (0 until adConfig.length()).map {
            adConfig[it] as String
        }).toList()
        
        return Triple(wallsList, collectionsList, adArray)
    }

    /**
     * Base addresses, fallback texts and the short JSON keys read by parseWallpapers.
     */
    companion object {
        const val DRIVE_URL = "https://drive.google.com/uc?export=download&id="
        const val DROPBOX_URL = "https://www.dropbox.com/s/dl/"
        const val JSONBIN_URL = "https://api.jsonbin.io/b/"
        const val JSONBIN_SECRET_ENCODED = "JDJhDOCoBGjilh54CXlJdQSAKXGvGVhlmMLBArH7As00DdQVy6CDVfTmpU1bx7vHBksvGw3DXy8kvxlo"
        const val JSONBIN_EXTENSION = "/latest"
        const val IMGUR_URL = "http://i.imgur.com/"
        const val IMGUR_LARGE_SIZE = "l"
        const val BACKUP_JSON_PREF = "backup_json"
        const val BACKUP_FALLBACK = "[]"
        const val EMPTY_JSON = "{}"
        const val KEY_IMAGES = "images"
        const val KEY_AUTHORS = "authors"
        const val KEY_COLLECTIONS = "collections"
        const val KEY_COLL_ID = "id"
        const val KEY_COLL_NAME = "n"
        const val KEY_COLL_IMG = "u"
        const val KEY_IMG_URL = "u"
        const val KEY_IMG_BYTES = "s"
        const val KEY_IMG_WIDTH = "w"
        const val KEY_IMG_HEIGHT = "h"
        const val KEY_IMG_AUTHOR = "a"
        const val KEY_IMG_COLL = "c"
        const val KEY_AD_CONFIG = "ad"
    }
}
