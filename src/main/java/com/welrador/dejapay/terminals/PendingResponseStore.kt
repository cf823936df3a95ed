/*
 * Keeps at most one pending response string in private shared preferences under a single key.
 * Saving replaces any earlier response, and taking one returns it and removes it, so each saved
 * response is handed out once.
 */
package com.welrador.dejapay.terminals

import android.content.Context

object PendingResponseStore{

    private const val PREFS_NAME = "dejapay_pending_response"
    private const val KEY_RESPONSE = "response"

    @JvmStatic
    fun savePendingResponse(context: Context, response: String) {
        // An empty string is ignored, so any response saved earlier stays in place.
        if (response.isEmpty()) return

        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_RESPONSE, response)
            .apply()
    }

    // Returns the stored response once and clears it.
    @JvmStatic
    fun takePendingResponse(context: Context): String? {
        val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val response = preferences.getString(KEY_RESPONSE, null)
        if (response != null) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a second take made right after this one returns null.
            preferences.edit().remove(KEY_RESPONSE).apply()
        }
        return response
    }
}
