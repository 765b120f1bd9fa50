/*
 * Shows an empty text view, loads the catalogue on a worker thread, then posts the wallpaper and
 * album counts back to that view.
 */
package com.albelio

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

import com.RainbowSixSiegeWallpaper.tom.clancys.R
import com.albelio.viewmodels.WallpapersViewModel

import kotlin.concurrent.thread

class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this)
        setContentView(text)
        val viewModel = WallpapersViewModel()
        thread {
            viewModel.loadData(this)
            val (wallpapers, albums, _) = viewModel.data!!
            // View updates must run on the main thread, hence the post from the worker.
            runOnUiThread { text.text = getString(R.string.loaded, wallpapers.size, albums.size) }
        }
    }
}
