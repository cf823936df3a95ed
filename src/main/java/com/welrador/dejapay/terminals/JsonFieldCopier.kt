/*
 * Copies one string value from a JSON object into a map under a chosen key.
 */
package com.welrador.dejapay.terminals

import org.json.JSONObject

object JsonFieldCopier {
    @JvmStatic
    fun copyJsonString(
        jsonObject: JSONObject,
        jsonName: String,
        valueName: String,
        target: LinkedHashMap<String, String>,
        key: String
    ) {
        // optString returns an empty string when jsonName is missing, so the key is always
        // written, and any earlier entry under it is replaced.
        target[key] = jsonObject.optString(jsonName)
    }
}
