/*
 * Function object that maps an id to its nested JSON object, giving null when the id is absent or
 * its value is not an object.
 */
package com.ixsalor.automator

import org.json.JSONObject

internal class VideoUploadEntryLookup(private val data: JSONObject) : (String) -> JSONObject? {
    override fun invoke(id: String): JSONObject? = data.optJSONObject(id)
}
