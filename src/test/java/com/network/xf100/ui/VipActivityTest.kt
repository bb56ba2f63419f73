/*
 * Opens VipActivity by tapping the member centre's level button, or builds it directly, against
 * the stub API's three plans. It then draws each plan row through the adapter. The checks cover
 * the texts in each row (prices, savings, the action label and the promotion note) and how the
 * label depends on the stored user level. They also cover the price colours, including a grey one
 * for a promotion that is no longer on sale. A last test edits the adapter's list without a
 * network.
 */
package com.network.xf100.ui

import android.graphics.Color
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VipActivityTest {
    /** Taps the level button of the member centre and opens the screen that it starts. */
    private fun openPlans(member: UserActivity, button: String): List<List<String>> {
        textView(member.window.decorView, button).performClick()
        // The started intent is read without running it, then built into a real VipActivity below.
        val intent = shadowOf(member).nextStartedActivity
        assertEquals(VipActivity::class.java.name, intent.component!!.className)
        val plans = Robolectric.buildActivity(VipActivity::class.java, intent).setup().get()
        // Waits until the three plans from vip/list have been handed to the adapter on the main
        // thread.
        waitFor { plans.vipAdapter.count == 3 }
        return (0 until 3).map { texts(plans.vipAdapter.getView(it, null, FrameLayout(plans))) }
    }

    @Test
    fun levelButtonOpensThePlansWithPricesAndLabels() {
        val rows = openPlans(openFetched("1001"), "黄金会员")
        // The saving is old price minus sale price: 30 - 18 = 12 here and 360 - 168 = 192 in the
        // next row.
        assertTrue(rows[0].containsAll(listOf("月度黄金会员", "¥18", "续费", "¥30", "立省¥12", "自动续费可取消", "赠3天")))
        assertTrue(rows[1].containsAll(listOf("年度钻石会员", "¥168", "升级", "¥360", "立省¥192", "限时特惠 今日截止")))
        assertTrue(rows[2].containsAll(listOf("季度钻石会员", "升级", "特惠已结束")))
    }

    @Test
    fun labelFollowsTheUsersLevel() {
        StubServer.start()
        // The code is stored without a token, so the user stays a guest and InfoTask fetches
        // nothing.
        CommUrlApi.setLocalKV(RuntimeEnvironment.getApplication(), "code", "1002")
        val label = { row: List<String> -> row.single { it in listOf("开通", "续费", "升级") } }
        // As a guest, every plan gets the first label.
        assertEquals(listOf("开通", "开通", "开通"), openPlans(launch(), "升级会员").map(label))
        // After user 1002 is fetched, the label for each plan changes with the stored level.
        assertEquals(listOf("开通", "续费", "续费"), openPlans(openFetched("1002"), "钻石会员").map(label))
    }

    @Test
    fun promotionRowsAreGreyedWhenNotOnSale() {
        StubServer.start()
        // Built with no intent, because VipActivity reads no extras.
        val plans = Robolectric.buildActivity(VipActivity::class.java).setup().get()
        waitFor { plans.vipAdapter.count == 3 }
        // Finds each row's price text by its sale price, which the adapter draws as "¥" plus the
        // whole number.
        val price = { row: Int -> textView(plans.vipAdapter.getView(row, null, FrameLayout(plans)), "¥" + plans.vipAdapter.mList[row].sale_price) }
        assertEquals(Color.parseColor("#FF720B"), price(0).currentTextColor)
        assertEquals(Color.parseColor("#FE5674"), price(1).currentTextColor)
        // The third plan's price is grey, because that plan's promotion is no longer on sale.
        assertEquals(Color.parseColor("#999999"), price(2).currentTextColor)
        // The row view keeps its ViewHolder in its tag, and mTextView holds the promotion note.
        val promo = plans.vipAdapter.getView(1, null, FrameLayout(plans)).tag as VipAdapter.ViewHolder
        assertEquals("限时特惠 今日截止", promo.mTextView.text.toString())
    }

    @Test
    fun adapterEditsTheList() {
        val adapter = VipAdapter(RuntimeEnvironment.getApplication())
        val first = VipItem()
        val second = VipItem()
        adapter.setList(arrayListOf(first))
        adapter.addData(0, second)
        assertEquals(listOf(second, first), adapter.mList)
        // Here delData(0) removes the item at position 0.
        adapter.delData(0)
        assertEquals(listOf(first), adapter.mList)
        adapter.deleteAll()
        assertEquals(0, adapter.count)
    }
}
