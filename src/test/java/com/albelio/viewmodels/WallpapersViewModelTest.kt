/*
 * Drives WallpapersViewModel against catalogue files in a temporary folder that the https stub
 * reads in place of the network. Each file path is host plus path and query, so writing or
 * deleting a file makes that host succeed or fail. The tests pin parsing, host order, rejected
 * catalogues and the preference backup.
 */
package com.albelio.viewmodels

import com.albelio.data.models.Wallpaper
import com.albelio.helpers.utils.PrefsHelper
import com.albelio.viewmodels.WallpapersViewModel.Companion.BACKUP_JSON_PREF

import java.io.File

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WallpapersViewModelTest {

    @get:Rule
    val hosts = TemporaryFolder()
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun serveHosts() {
        // Points the https stub at this test's folder; cleared afterwards so other tests fall back
        // to the default.
        System.setProperty("stubs.hosts", hosts.root.path)
    }

    @After
    fun stopServing() {
        System.clearProperty("stubs.hosts")
    }

    private fun serve(source: String, json: String?) {
        val file = File(hosts.root, source)
        // Null deletes the file, so that host fails; otherwise parent folders are created first
        // because the paths contain slashes.
        if (json == null) file.delete() else file.apply { parentFile.mkdirs() }.writeText(json)
    }

    /**
     * One-image catalogue whose only wallpaper id is the image name without its extension.
     */
    private fun catalogue(image: String, ad: String = "\"banner\"") =
            """{"images":[{"u":"$image","s":1,"w":2,"h":3,"a":0}],"authors":{"0":"Ann"},"ad":[$ad]}"""

    /**
     * A fresh view model each call, so no in-memory data carries over.
     */
    private fun load() = WallpapersViewModel().apply { loadData(context) }.data!!

    @Test
    fun parsesWallpapersAlbumsAndAds() {
        serve(DRIVE, """{"images":[
            {"u":"def.png","s":2048,"w":720,"h":1280,"a":2,"c":[7,9]},
            null,
            {"u":"abc.jpg","s":1024,"w":1080,"h":1920,"a":1,"c":[7]},
            {"s":5}],
            "authors":{"1":"Ann","2":"Bob"},
            "collections":[{"id":7,"n":"City","u":"def.png"},{"id":9,"n":"Sea","u":"abc.jpg"}],
            "ad":["banner","interstitial"]}""")
        // Expected: null entries and entries without u are dropped, ids strip the extension,
        // previews add l before it, and wallpapers sort by id.
        val (wallpapers, albums, ads) = load()
        val abc = Wallpaper("abc", "http://i.imgur.com/abc.jpg", "http://i.imgur.com/abcl.jpg", 1024, "1080 x 1920 px", "Ann")
        val def = Wallpaper("def", "http://i.imgur.com/def.png", "http://i.imgur.com/defl.png", 2048, "720 x 1280 px", "Bob")
        assertEquals(listOf(abc, def), wallpapers)
        assertEquals(listOf("City", "Sea"), albums.map { it.name })
        // Album wallpapers keep catalogue order; Sea gets only def, the one image whose c holds 9.
        assertEquals(listOf(def, abc), albums[0].wallpapers)
        assertEquals(def, albums[0].cover)
        assertEquals(listOf(def), albums[1].wallpapers)
        // Sea's cover abc.jpg is not among its wallpapers, so the cover stays null.
        assertEquals(null, albums[1].cover)
        assertEquals(listOf("banner", "interstitial"), ads)
    }

    @Test
    fun triesDriveThenDropboxThenJsonbinAndGivesEmptyWhenAllFail() {
        serve(DRIVE, catalogue("drive.jpg"))
        serve(DROPBOX, catalogue("dropbox.jpg"))
        serve(JSONBIN, catalogue("jsonbin.jpg"))
        assertEquals("drive", load().first.single().id)
        serve(DRIVE, null)
        assertEquals("dropbox", load().first.single().id)
        serve(DROPBOX, null)
        assertEquals("jsonbin", load().first.single().id)
        serve(JSONBIN, null)
        // With every host failing, all three lists come back empty rather than an exception.
        assertEquals(Triple(emptyList<Any>(), emptyList<Any>(), emptyList<Any>()), load())
    }

    @Test
    fun skipsSourcesThatFailToParseOrHoldNoWallpaperAndNeedsAContext() {
        // A number in ad gets drive's catalogue rejected, and dropbox holds no usable wallpaper,
        // so jsonbin wins.
        serve(DRIVE, catalogue("drive.jpg", ad = "1"))
        serve(DROPBOX, """{"images":[null,{"s":1}]}""")
        serve(JSONBIN, catalogue("jsonbin.jpg"))
        assertEquals("jsonbin", load().first.single().id)
        assertThrows(NullPointerException::class.java) { WallpapersViewModel().loadData(null) }
    }

    @Test
    fun backsUpTheCatalogueAndKeepsOldDataWhileItIsUnchanged() {
        serve(DRIVE, catalogue("a.jpg"))
        val viewModel = WallpapersViewModel()
        viewModel.loadData(context)
        val old = viewModel.data!!
        val backup = { PrefsHelper(context).prefs.getString(BACKUP_JSON_PREF, null) }
        assertEquals(JSONObject(catalogue("a.jpg")).toString(), backup())
        viewModel.loadData(context)
        // An unchanged catalogue leaves the very same data instance.
        assertSame(old, viewModel.data)
        assertEquals(old, load())
        serve(DRIVE, catalogue("b.jpg"))
        viewModel.loadData(context)
        assertEquals("b", viewModel.data!!.first.single().id)
        serve(DRIVE, """{"images":[]}""")
        load()
        // A catalogue with no wallpapers does not overwrite the stored backup.
        assertEquals(JSONObject(catalogue("b.jpg")).toString(), backup())
    }

    companion object {
        /**
         * Each name mirrors the https URL requested for that host.
         */
        const val DRIVE = "drive.google.com/uc?export=download&id=walls"
        const val DROPBOX = "www.dropbox.com/s/dl/walls.json"
        const val JSONBIN = "api.jsonbin.io/b/walls/latest"
    }
}
