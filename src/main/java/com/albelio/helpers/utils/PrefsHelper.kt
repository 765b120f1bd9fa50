/*
 * Opens the private preferences file prefs; every prefsEditor read returns a new editor, so apply
 * changes through one.
 */
package com.albelio.helpers.utils

import android.content.Context
import android.content.SharedPreferences

class PrefsHelper(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
    val prefsEditor: SharedPreferences.Editor
        get() = prefs.edit()
}
