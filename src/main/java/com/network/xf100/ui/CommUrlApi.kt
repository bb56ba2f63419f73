/*
 * Keeps every locally stored value in one private SharedPreferences file, and the screens and
 * background tasks read and write it by key. A user counts as logged in only while a non-empty
 * user_token is stored. InfoTask and getUpdateInterval call request on a background thread and
 * write what it returns into that same store, so a screen sees the new values only when it next
 * reads them. openUrl passes a link to another app, and openCustomUrl passes it to WebActivity in
 * the "url" extra.
 */
package com.network.xf100.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask

import com.network.xf100.R

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import org.json.JSONObject

/**
 * Locally stored values, login state, link opening and the calls to the API at the api_url
 * string resource.
 */
object CommUrlApi {
    /**
     * Every method here opens the file under this one name, so a value that any screen or task
     * writes is read back by getLocalKV everywhere.
     */
    private const val PREFS = "xf100"
    /**
     * The user fields that InfoTask stores, under the API's own names.
     */
    private val USER_KEYS = arrayOf("user_nick", "user_level", "level_name", "user_endtime", "user_links")

    /**
     * Returns "" when the key was never set.
     */
    fun getLocalKV(context: Context, key: String): String {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "") ?: ""
    }

    fun setLocalKV(context: Context, key: String, value: String) {
        // apply() changes the in-memory values at once and writes the disk later, so a getLocalKV
        // right after this already returns the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    /**
     * The login is the user_token that sign-in stores.
     */
    fun isLogin(context: Context): Boolean {
        // The token's value is never checked, and any non-empty string counts.
        return getLocalKV(context, "user_token") != ""
    }

    /**
     * Clears the login and the user fields. The device's code and the links stay.
     */
    fun logout(context: Context) {
        val editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
        for (key in arrayOf("user_token", "user_nick", "user_level", "level_name", "user_endtime")) {
            editor.remove(key)
        }
        // One apply() commits all the removals together, after the loop.
        editor.apply()
    }

    fun openUrl(activity: Activity, url: String) {
        // The app is left here, and whichever installed app handles ACTION_VIEW for the URI's
        // scheme gets the link.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun openCustomUrl(activity: Activity, url: String) {
        val intent = Intent(activity, WebActivity::class.java)
        // The key "url" must match the extra that WebActivity reads.
        intent.putExtra("url", url)
        activity.startActivity(intent)
    }

    fun getVersionName(context: Context): String {
        // A null versionName becomes "".
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    /**
     * GETs api_url + path and returns the body of a 200 answer, or null for any other answer or a
     * failed connection. Call it off the main thread.
     */
    fun request(context: Context, path: String): String? {
        try {
            // The path is appended as it is, so callers must encode their query values first, as
            // InfoTask does with the code.
            val conn = URL(context.getString(R.string.api_url) + path).openConnection() as HttpURLConnection
            // When either limit runs out, a SocketTimeoutException is thrown. It is an
            // IOException, so the call ends as null.
            conn.connectTimeout = 10000
            conn.readTimeout = 10000
            try {
                // Reading responseCode makes the connection. A non-200 answer returns before the
                // body is read, and the finally block still disconnects.
                if (conn.responseCode != HttpURLConnection.HTTP_OK) return null
                // Kotlin's bufferedReader() decodes as UTF-8.
                return conn.inputStream.bufferedReader().readText()
            } finally {
                conn.disconnect()
            }
        } catch (e: IOException) {
            // A malformed api_url also lands here, because MalformedURLException is an
            // IOException.
            return null
        }
    }

    /**
     * Fetches the logged-in user of the stored code and stores each returned field under its own
     * name, user_links as its JSON text, for the next open of UserActivity. A failed request
     * leaves the stored values as they are.
     */
    class InfoTask : AsyncTask<Activity, Void, JSONObject?>() {
        /**
         * This is set first in doInBackground and read in onPostExecute. AsyncTask runs
         * onPostExecute after doInBackground, so it is always set by then.
         */
        private lateinit var context: Context

        override fun doInBackground(vararg params: Activity): JSONObject? {
            // The application context keeps the task from holding on to the activity that started
            // it.
            context = params[0].applicationContext
            // With no stored token the result is null, and onPostExecute then stores nothing.
            if (!isLogin(context)) return null
            // The code is URL-encoded, so for example "a b" is sent as "a+b".
            val code = URLEncoder.encode(getLocalKV(context, "code"), "UTF-8")
            val data = request(context, "user/info?code=" + code) ?: return null
            return JSONObject(data)
        }

        /**
         * Runs on the main thread once doInBackground has returned.
         */
        override fun onPostExecute(result: JSONObject?) {
            if (result == null) return
            for (key in USER_KEYS) {
                // toString() stores each value as text. A level of 2 becomes "2" and the
                // user_links array becomes its JSON text. Keys missing from the answer keep their
                // old stored values.
                if (result.has(key)) setLocalKV(context, key, result.get(key).toString())
            }
        }
    }

    /**
     * Fetches the update interval in the background and stores it as update_interval.
     */
    fun getUpdateInterval(context: Context) {
        // The application context outlives the caller, which may be gone before the answer comes.
        val appContext = context.applicationContext
        // Nothing is posted back to the main thread, so the value is written from the pool thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            val data = request(appContext, "update/interval")
            if (data != null) {
                // The value is stored as text, so for example 3600 becomes "3600".
                setLocalKV(appContext, "update_interval", JSONObject(data).get("interval").toString())
            }
        }
    }
}
