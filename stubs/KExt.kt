// Stand-in for the KExt library (jahirfiquitiva.libs.kext), which no registry here serves: only
// the extensions that the app calls.
@file:OptIn(ExperimentalContracts::class)

package jahirfiquitiva.libs.kext.extensions

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract
import org.json.JSONArray
import org.json.JSONObject

fun String?.hasContent(): Boolean {
    contract { returns(true) implies (this@hasContent != null) }
    return !isNullOrBlank()
}

fun JSONObject.string(key: String): String = optString(key)
fun JSONObject.int(key: String): Int = optInt(key)
fun JSONObject.long(key: String): Long = optLong(key)
fun JSONObject.array(key: String): JSONArray? = optJSONArray(key)
fun JSONObject.obj(key: String): JSONObject? = optJSONObject(key)
fun JSONArray.int(index: Int): Int = optInt(index)
