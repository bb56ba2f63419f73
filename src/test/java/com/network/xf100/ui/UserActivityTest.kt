/*
 * Runs UserActivity against the stub API and checks what it shows and does when the user is a
 * guest, a fetched member or a logged-out user. Most tests use openFetched, so the stored user
 * comes from a real InfoTask round trip. The list rows are checked by the name of each ListItem,
 * taken from the activity's listAdapter. Clicks go through the ListView or the found views, and
 * the started intents are read from Robolectric's shadow activity.
 */
package com.network.xf100.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.AsyncTask
import android.view.KeyEvent
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ListView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UserActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Reads the row names from the adapter and not from the drawn rows, so rows off the screen
     * count too.
     */
    private fun rows(activity: UserActivity) =
        (0 until activity.listAdapter.count).map { (activity.listAdapter.getItem(it) as ListItem).name }

    private fun listView(activity: UserActivity) =
        views(activity.window.decorView).filterIsInstance<ListView>().single()

    private fun levelButton(activity: UserActivity, text: String) = textView(activity.window.decorView, text)

    private fun fillColor(view: android.view.View) = (view.background as GradientDrawable).color!!.defaultColor

    @Test
    fun guestSeesCodeUpgradeButtonAndTheFixedRows() {
        // Only the code is stored, without a token, so isLogin is false and the screen shows the
        // guest.
        CommUrlApi.setLocalKV(app, "code", "1001")
        val activity = launch()
        val shown = screenTexts(activity)
        assertTrue(shown.containsAll(listOf("会员中心", "游客1001", "升级会员")))
        assertFalse(shown.any { it.startsWith("会员到期时间") })
        // A guest sees only the two fixed rows. The version row uses the versionName that
        // getVersionName reads.
        assertEquals(listOf("账号登出", "版本号:v1.0"), rows(activity))
        assertEquals(Color.parseColor("#FFFF00"), levelButton(activity, "升级会员").currentTextColor)
    }

    @Test
    fun infoFetchedOnOneOpenShowsOnTheNext() {
        val activity = openFetched("1001")
        val shown = screenTexts(activity)
        // The expected expiry is formatted from epoch seconds times 1000, in the test JVM's
        // default time zone.
        val expiry = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(1893427200 * 1000L))
        assertTrue(shown.containsAll(listOf("小飞", "黄金会员", "会员到期时间: " + expiry)))
        // The three rows before the fixed two come from the stored user_links of user 1001.
        assertEquals(listOf("帮助中心", "官方网站", "客服QQ", "账号登出", "版本号:v1.0"), rows(activity))
        assertEquals(Color.parseColor("#FF720B"), fillColor(levelButton(activity, "黄金会员")))
    }

    @Test
    fun levelThreeGetsPurpleButton() {
        val activity = openFetched("1002")
        // User 1002 adds no link rows, and the level button gets a different fill.
        assertEquals(listOf("账号登出", "版本号:v1.0"), rows(activity))
        assertEquals(Color.parseColor("#CE0BFF"), fillColor(levelButton(activity, "钻石会员")))
    }

    @Test
    fun failedRequestKeepsStoredValues() {
        val activity = openFetched("1001")
        // The stub is expected to answer this code with a non-200 response, so request returns
        // null.
        CommUrlApi.setLocalKV(app, "code", "no-such-code")
        // get() waits for doInBackground, but onPostExecute is only posted to the main looper. The
        // waitFor next runs it.
        CommUrlApi.InfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity).get(15, TimeUnit.SECONDS)
        waitFor { true }
        assertEquals("小飞", CommUrlApi.getLocalKV(app, "user_nick"))
        // The level was stored as text by InfoTask's toString, so it reads back as "2".
        assertEquals("2", CommUrlApi.getLocalKV(app, "user_level"))
    }

    @Test
    fun backArrowClosesAndBackKeyIsIgnored() {
        val activity = launch()
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        // The back key leaves the activity open. Only the back arrow image finishes it.
        assertFalse(activity.isFinishing)
        views(activity.window.decorView).filterIsInstance<ImageView>()
            .first { shadowOf(it.drawable).createdFromResId == com.network.xf100.R.drawable.back }.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun linkRowsOpenByTheirInappValue() {
        val activity = openFetched("1001")
        val list = listView(activity)
        // Row 0 opens in the app, so its intent names WebActivity. Building that activity checks
        // the URL it loads.
        list.performItemClick(null, 0, 0)
        val inApp = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, inApp.component!!.className)
        val page = Robolectric.buildActivity(WebActivity::class.java, inApp).setup().get()
        val web = views(page.window.decorView).filterIsInstance<WebView>().single()
        assertEquals("http://127.0.0.1:8900/help", shadowOf(web).lastLoadedUrl)

        // Row 1 goes out as a plain ACTION_VIEW intent with the link as its data.
        list.performItemClick(null, 1, 1)
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("http://127.0.0.1:8900/site", browser.dataString)

        list.performItemClick(null, 2, 2)
        // Row 2 starts nothing and does not close the screen.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun logoutClearsTheUserAndTheNextOpenIsAGuest() {
        val activity = openFetched("1001")
        val list = listView(activity)
        // Row 3 is the logout row once the three link rows come before the fixed ones.
        list.performItemClick(null, 3, 3)
        assertEquals("账号已登出", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        assertFalse(CommUrlApi.isLogin(app))
        val shown = screenTexts(launch())
        // logout keeps the code, so the next screen is the guest with the same code.
        assertTrue(shown.containsAll(listOf("游客1001", "升级会员")))
        assertFalse(shown.any { it.startsWith("会员到期时间") })
    }

    @Test
    fun updateIntervalIsStored() {
        StubServer.start()
        CommUrlApi.getUpdateInterval(app)
        // The stub's interval is stored as the text "3600". waitFor fails after 15 s if it never
        // appears.
        waitFor { CommUrlApi.getLocalKV(app, "update_interval") == "3600" }
    }
}
