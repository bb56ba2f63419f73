/*
 * Draws each ListItem as a fixed row built in code: a coloured circle with a small white dot
 * centred inside it, the item name, a bottom divider and, for items with an action, a trailing
 * arrow. Every size is a share of the screen width in dp, and the row height comes from the
 * 18%-tall name text. setList must run before any other call because mList is lateinit. The list
 * is held by reference and addData edits it in place.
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

class ListAdapter(val context: Context) : BaseAdapter() {
    /**
     * Shares the caller's list by reference; no copy is made.
     */
    private lateinit var mList: ArrayList<ListItem>

    fun setList(list: ArrayList<ListItem>) {
        mList = list
    }

    /**
     * index must lie in 0..size. Nothing here calls notifyDataSetChanged, so the caller must.
     */
    fun addData(index: Int, item: ListItem) {
        mList.add(index, item)
    }

    override fun getItem(position: Int): Any? {
        return mList.get(position)
    }

    /**
     * Ids are positions, so they change after an insertion.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return mList.size
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val item = getItem(position) as ListItem

        // Screen width in dp: for example, 1080 px at density 3 gives 360.
        val ww = context.resources.displayMetrics.widthPixels / context.resources.displayMetrics.density

        val layout = FrameLayout(context)

        // The six colours cycle by position % 6, so position 7 takes index 1 and the pattern
        // repeats every six rows.
        var bcolors = arrayOf("#E74C3C", "#8E44AD", "#16A085", "#E67E22", "#2C3E50", "#3498DB")
        val bv = TextView(context)
        val bvParam = FrameLayout.LayoutParams(-2, -2)
        // The outer marker is a 4% square placed 10% across and 7% down. Its corner radius of 2%,
        // half its side, makes it a circle.
        bvParam.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.10).toFloat(), context.resources.displayMetrics).toInt()
        bvParam.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.07).toFloat(), context.resources.displayMetrics).toInt()
        bvParam.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.04).toFloat(), context.resources.displayMetrics).toInt()
        bvParam.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.04).toFloat(), context.resources.displayMetrics).toInt()
        val bgd = GradientDrawable()
        val bgr = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.02).toFloat(), context.resources.displayMetrics).toInt()
        bgd.cornerRadius = bgr.toFloat()

        bgd.setColor(Color.parseColor(bcolors.get(position % (bcolors.size))))
        bv.background = bgd
        layout.addView(bv, bvParam)

        //icon
        val icon = TextView(context)
        val iconParam = FrameLayout.LayoutParams(-2, -2)
        // The inner dot is 2% wide at 11% across and 8% down, offset by (4% - 2%) / 2 = 1% on each
        // side, so it sits centred in the outer circle. Its 1% radius makes it round.
        iconParam.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.11).toFloat(), context.resources.displayMetrics).toInt()
        iconParam.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.08).toFloat(), context.resources.displayMetrics).toInt()
        iconParam.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.02).toFloat(), context.resources.displayMetrics).toInt()
        iconParam.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.02).toFloat(), context.resources.displayMetrics).toInt()
        val gd = GradientDrawable()
        val irr = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.01).toFloat(), context.resources.displayMetrics).toInt()
        gd.cornerRadius = irr.toFloat()
        gd.setColor(Color.parseColor("#FFFFFF"))
        icon.background = gd
        layout.addView(icon, iconParam)

        //sleft
        val sleft = TextView(context)
        sleft.text = item.name
        sleft.isSingleLine = true
        sleft.ellipsize = TextUtils.TruncateAt.END
        sleft.setTextColor(Color.parseColor("#000000"))
        sleft.gravity = Gravity.CENTER_VERTICAL
        val sleftParam = FrameLayout.LayoutParams(-2, -2)

        layout.setBackgroundColor(Color.parseColor("#FFFFFF"))
        //sleft
        sleftParam.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.25).toFloat(), context.resources.displayMetrics).toInt()
        sleftParam.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.40).toFloat(), context.resources.displayMetrics).toInt()
        sleftParam.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.18).toFloat(), context.resources.displayMetrics).toInt()
        // textSize is in sp: at ww = 360 this is 16.2 sp.
        sleft.textSize = (ww * 0.045).toFloat()


        layout.addView(sleft, sleftParam)

        var tv = TextView(context)
        tv.setBackgroundColor(Color.parseColor("#10000000"))
        val tvParam = FrameLayout.LayoutParams(-2, -2)
        // The divider's top is 1 dp above ww * 0.18, so the 1 dp line ends at the bottom of the
        // 18%-tall text. The row is therefore ww * 0.18 dp tall.
        tvParam.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.18 - 1).toFloat(), context.resources.displayMetrics).toInt()
        tvParam.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ww.toFloat(), context.resources.displayMetrics).toInt()
        tvParam.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context.resources.displayMetrics).toInt()
        layout.addView(tv, tvParam)

        // The arrow is shown only for items with a non-empty action; inapp is not read here.
        if (item.action != "") {
            val iright = ImageView(context)
            iright.setImageResource(R.drawable.arrow_close)
            val irightParam = FrameLayout.LayoutParams(-2, -2)
            // The arrow is a 4% square placed 88% across and 7% down, level with the colour
            // circle.
            irightParam.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.07).toFloat(), context.resources.displayMetrics).toInt()
            irightParam.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.88).toFloat(), context.resources.displayMetrics).toInt()
            irightParam.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.04).toFloat(), context.resources.displayMetrics).toInt()
            irightParam.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ww * 0.04).toFloat(), context.resources.displayMetrics).toInt()
            layout.addView(iright, irightParam)
        }
        // A new view is built on every call; the recycled view argument is ignored.
        return layout
    }

}
