/*
 * Builds each list row entirely in code: one FrameLayout per LineItem, with every child sized as a
 * share of the screen width in dp. setList must be called before any other method because mList is
 * lateinit. The add, delete and clear methods then edit that same list in place and do not call
 * notifyDataSetChanged, so the caller must. getView reads the item's cid, region, open, state and
 * childs to choose the icon, one of two layouts, an optional button and an expand arrow. typeIndex
 * is only read while drawing, so a change to it shows after the list is redrawn.
 */
package com.network.xf100.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.network.xf100.R

class LineAdapter(val context: Context) : BaseAdapter() {
    /**
     * Holds the caller's list by reference, not a copy, so changes the caller makes to that list
     * show on the next redraw.
     */
    private lateinit var mList: ArrayList<LineItem>
    /**
     * Picks the fill colour of the right-hand button: 0 gives one shade and any other value gives
     * the other.
     */
    var typeIndex = 0
    fun setList(list: ArrayList<LineItem>) {
        mList = list;
    }

    fun addData(item: LineItem) {
        mList.add(item)
    }

    /**
     * index must lie in 0..size, or ArrayList throws IndexOutOfBoundsException.
     */
    fun addData(index: Int, item: LineItem) {
        mList.add(index, item)
    }

    fun deleteAll() {
        mList.clear()
    }

    /**
     * Removes every item whose region, not cid, equals the argument. The explicit iterator lets
     * items be removed during the walk without a ConcurrentModificationException.
     */
    fun delData(cid: Int) {
        val it = mList.iterator()
        while (it.hasNext()) {
            if (it.next().region == cid) {
                it.remove()
            }
        }
    }

    override fun getItem(position: Int): Any? {
        return mList.get(position)
    }

    /**
     * Ids are just positions, so they shift whenever items are inserted or deleted.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return mList.size
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val item = getItem(position) as LineItem

        // Screen width in dp: for example, 1080 px at density 3 gives ww = 360, and every size
        // below is a fraction of it.
        val ww = context.resources.displayMetrics.widthPixels / context.resources.displayMetrics.density

        val layout = FrameLayout(context)

        val icon = ImageView(context)
        val iconParam = FrameLayout.LayoutParams(-2, -2)

        val sleft = TextView(context)
        sleft.text = item.name
        sleft.isSingleLine = true
        sleft.ellipsize = TextUtils.TruncateAt.END
        sleft.setTextColor(Color.parseColor("#000000"))
        sleft.gravity = Gravity.CENTER_VERTICAL
        val sleftParam = FrameLayout.LayoutParams(-2, -2)

        // The icon is looked up by the resource name "c" + cid, so cid 5 looks for drawable c5.
        // getIdentifier returns 0 when no such drawable exists, and that case falls back to c0, as
        // does cid <= 0.
        var nm = "c"
        if (item.cid > 0) {
            nm += item.cid.toString();
            if (context.resources.getIdentifier(nm, "drawable", context.packageName) > 0) {
                icon.setImageResource(context.resources.getIdentifier(nm, "drawable", context.packageName))
            } else {
                icon.setImageResource(R.drawable.c0)
            }
        } else {
            icon.setImageResource(R.drawable.c0)
        }

        // Rows with a negative region get the larger layout and no button: a 10% icon and text
        // starting 20% from the left. At ww = 360 the icon is 36 dp, which applyDimension turns
        // into 108 px at density 3.
        if (item.region < 0) {
            layout.setBackgroundColor(Color.parseColor("#85C1E9"))
            //icon
            iconParam.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.04).toFloat(), context.resources.displayMetrics).toInt()
            iconParam.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.05).toFloat(), context.resources.displayMetrics).toInt()
            iconParam.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.10).toFloat(), context.resources.displayMetrics).toInt()
            iconParam.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.10).toFloat(), context.resources.displayMetrics).toInt()
            //sleft

            sleftParam.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.20).toFloat(), context.resources.displayMetrics).toInt()
            sleftParam.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.40).toFloat(), context.resources.displayMetrics).toInt()
            sleftParam.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.18).toFloat(), context.resources.displayMetrics).toInt()

            // textSize is in sp, so ww = 360 gives 16.2 sp here and 12.6 sp in the other branch.
            sleft.textSize = (ww * 0.045).toFloat()

        } else {
            layout.setBackgroundColor(Color.parseColor("#85C1E9"))
            //icon
            iconParam.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.05).toFloat(), context.resources.displayMetrics).toInt()
            iconParam.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.1).toFloat(), context.resources.displayMetrics).toInt()
            iconParam.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.08).toFloat(), context.resources.displayMetrics).toInt()
            iconParam.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.08).toFloat(), context.resources.displayMetrics).toInt()

            //sleft
            sleftParam.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.25).toFloat(), context.resources.displayMetrics).toInt()
            sleftParam.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.50).toFloat(), context.resources.displayMetrics).toInt()
            sleftParam.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.18).toFloat(), context.resources.displayMetrics).toInt()

            sleft.textSize = (ww * 0.035).toFloat()

            // "switch" button on the right
            val right = TextView(context)
            // The button spans 75% to 90% of the width and starts 5% down, level with the small
            // icon.
            right.text = "切换"
            right.gravity = Gravity.CENTER
            right.textSize = (ww * 0.035).toFloat()
            right.setTextColor(Color.parseColor("#FFFFFF"))
            val rightParam = FrameLayout.LayoutParams(-2, -2)

            rightParam.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.05).toFloat(), context.resources.displayMetrics).toInt()
            rightParam.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.75).toFloat(), context.resources.displayMetrics).toInt()
            rightParam.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.15).toFloat(), context.resources.displayMetrics).toInt()
            rightParam.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.08).toFloat(), context.resources.displayMetrics).toInt()

            val rightGd = GradientDrawable()
            // The corner radius is half the button height (4% against 8%), so the short ends are
            // fully rounded.
            val curve = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.04).toFloat(), context.resources.displayMetrics).toInt()
            if (typeIndex == 0) rightGd.setColor(Color.parseColor("#FE7A56"))
            else rightGd.setColor(Color.parseColor("#FE5674"))
            rightGd.cornerRadius = curve.toFloat()
            right.background = rightGd
            layout.addView(right, rightParam)
            // open == 2 puts the icon and text back to the larger sizes of the negative-region
            // layout, but keeps the button and the 50% text width.
            if (item.open == 2) {
                iconParam.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.04).toFloat(), context.resources.displayMetrics).toInt()
                iconParam.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.05).toFloat(), context.resources.displayMetrics).toInt()
                iconParam.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.10).toFloat(), context.resources.displayMetrics).toInt()
                iconParam.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.10).toFloat(), context.resources.displayMetrics).toInt()
                //sleft
                sleftParam.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.20).toFloat(), context.resources.displayMetrics).toInt()
                sleftParam.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.50).toFloat(), context.resources.displayMetrics).toInt()
                sleftParam.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.18).toFloat(), context.resources.displayMetrics).toInt()
                sleft.textSize = (ww * 0.045).toFloat()
            }


        }

        //icon
        layout.addView(icon, iconParam)
        // The 1 dp divider's top sits 1 dp above ww * 0.18, the text height, so the line fills the
        // last dp of the row. At ww = 360 the row is 64.8 dp tall.
        var tv = TextView(context)
        tv.setBackgroundColor(Color.parseColor("#30000000"))
        val tvParam = FrameLayout.LayoutParams(-2, -2)
        tvParam.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.18 - 1).toFloat(), context.resources.displayMetrics).toInt()
        tvParam.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ww.toFloat(), context.resources.displayMetrics).toInt()
        tvParam.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context.resources.displayMetrics).toInt()
        layout.addView(tv, tvParam)
        //sleft
        layout.addView(sleft, sleftParam)


        // childs is lateinit, so an item whose childs was never assigned throws here. The arrow is
        // drawn only when there are children; state 0 picks arrow and any other value picks
        // arrow1.
        if (!item.childs.isEmpty()) {
            val iright = ImageView(context)
            if (item.state == 0) iright.setImageResource(R.drawable.arrow) else iright.setImageResource(R.drawable.arrow1)
            val irightParam = FrameLayout.LayoutParams(-2, -2)
            irightParam.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.05).toFloat(), context.resources.displayMetrics).toInt()
            irightParam.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.88).toFloat(), context.resources.displayMetrics).toInt()
            irightParam.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.08).toFloat(), context.resources.displayMetrics).toInt()
            irightParam.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.08).toFloat(), context.resources.displayMetrics).toInt()
            layout.addView(iright, irightParam)
        }
        // A new row is built on every call; the passed-in view is never reused.
        return layout

    }
}
