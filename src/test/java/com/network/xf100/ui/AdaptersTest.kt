/*
 * Tests the adapters by calling getView on a fresh FrameLayout parent and walking the row it
 * returns. The checks cover the drawable resources and text views in each row, and the fill colour
 * of its rounded backgrounds. For LineAdapter the checks show how an item's fields pick the icon,
 * the arrow, the button and the text size, and how the list is edited. For ListAdapter they show
 * the cycle of badge colours and the arrow drawn only for rows that have an action.
 */
package com.network.xf100.ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.network.xf100.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdaptersTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Lists the resource id each ImageView's drawable was made from, in depth-first order through
     * the row.
     */
    private fun images(row: View) = views(row).filterIsInstance<ImageView>().map { shadowOf(it.drawable).createdFromResId }

    /**
     * Assumes the view's background is a GradientDrawable with a colour list, and returns its
     * default colour.
     */
    private fun fillColor(view: View) = (view.background as GradientDrawable).color!!.defaultColor

    /**
     * childs gets that many empty LineItems, so only its size matters here.
     */
    private fun line(name: String, cid: Int, region: Int, childs: Int = 0): LineItem {
        val item = LineItem()
        item.name = name
        item.cid = cid
        item.region = region
        item.childs = ArrayList((0 until childs).map { LineItem() })
        return item
    }

    @Test
    fun lineRowsDrawIconButtonAndArrowByTheirFields() {
        // A group row with region -1 and two children should draw icon c1 and the arrow, and no
        // button.
        val group = line("亚洲", 1, -1, childs = 2)
        val server = line("东京", 99, 5)
        // cid 99 with open 2 should give icon c0, no arrow, and a switch button.
        server.open = 2
        val opened = line("大阪", 1, 5, childs = 1)
        // A child row with state 1 should draw arrow1 and smaller text than the other rows.
        opened.state = 1
        val adapter = LineAdapter(app)
        adapter.setList(arrayListOf(group, server, opened))
        val row = { i: Int -> adapter.getView(i, null, FrameLayout(app)) }

        assertEquals(listOf(R.drawable.c1, R.drawable.arrow), images(row(0)))
        assertFalse(texts(row(0)).contains("切换"))
        assertEquals(listOf(R.drawable.c0), images(row(1)))
        assertEquals(listOf(R.drawable.c1, R.drawable.arrow1), images(row(2)))
        assertEquals(textView(row(0), "亚洲").textSize, textView(row(1), "东京").textSize)
        assertTrue(textView(row(2), "大阪").textSize < textView(row(1), "东京").textSize)

        assertEquals(Color.parseColor("#FE7A56"), fillColor(textView(row(1), "切换")))
        adapter.typeIndex = 1
        // The same row drawn again after changing typeIndex gets the button's other fill colour.
        assertEquals(Color.parseColor("#FE5674"), fillColor(textView(row(1), "切换")))
    }

    @Test
    fun lineAdapterEditsTheList() {
        val adapter = LineAdapter(app)
        val list = arrayListOf(line("a", 0, 5), line("b", 0, 6))
        adapter.setList(list)
        adapter.addData(line("c", 0, 5))
        adapter.addData(0, line("d", 0, 7))
        // The changes show in the same list that was passed in, so the adapter holds that list and
        // does not copy it.
        assertEquals(listOf("d", "a", "b", "c"), list.map { it.name })
        // delData(5) drops both rows with region 5 ("a" and "c"), so it removes by region and not
        // by position.
        adapter.delData(5)
        assertEquals(listOf("d", "b"), list.map { it.name })
        adapter.deleteAll()
        assertEquals(0, adapter.count)
    }

    @Test
    fun linkRowsCycleBadgeColoursAndShowArrowOnlyWithAnAction() {
        val items = (0 until 8).map { ListItem().apply { name = "row$it" } }
        items[1].action = "http://127.0.0.1:8900/help"
        val adapter = ListAdapter(app)
        adapter.setList(ArrayList(items))
        // Index [1] is the first child of the row's root in depth-first order, which is the badge.
        val badge = { i: Int -> fillColor(views(adapter.getView(i, null, FrameLayout(app)))[1]) }
        assertEquals(Color.parseColor("#E74C3C"), badge(0))
        // Rows 0 and 6 share a colour and row 7 does not, so the badge colours repeat every six
        // rows.
        assertEquals(Color.parseColor("#E74C3C"), badge(6))
        assertEquals(Color.parseColor("#8E44AD"), badge(7))
        // Only row 1 has an action, and only that row draws the arrow_close image.
        assertEquals(listOf(R.drawable.arrow_close), images(adapter.getView(1, null, FrameLayout(app))))
        assertEquals(emptyList<Int>(), images(adapter.getView(0, null, FrameLayout(app))))

        val inserted = ListItem()
        adapter.addData(1, inserted)
        assertEquals(inserted, adapter.getItem(1))
        // addData(1, item) puts the item at position 1, and the count goes from 8 to 9.
        assertEquals(9, adapter.count)
    }
}
