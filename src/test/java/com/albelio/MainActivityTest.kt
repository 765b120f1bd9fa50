/*
 * Starts MainActivity under Robolectric and polls for the text posted by its background load, then
 * checks the counts from the sample catalogue.
 */
package com.albelio

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun showsTheSampleCatalogueCounts() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val text = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView
        // Up to 200 passes of 50 ms give the worker about ten seconds.
        for (i in 0 until 200) {
            if (text.text.isNotEmpty()) break
            Thread.sleep(50)
            // Runs tasks queued on the main looper, such as the runOnUiThread update, which
            // otherwise wait until the looper is idled.
            shadowOf(Looper.getMainLooper()).idle()
        }
        println("The screen shows: ${text.text}")
        assertEquals("3 wallpapers, 2 albums", text.text.toString())
    }
}
