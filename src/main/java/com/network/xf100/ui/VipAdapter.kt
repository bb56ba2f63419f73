/*
 * Supplies a list widget with one card per VipItem, built entirely in code: a name, sale price and
 * action label; a struck-through old price with the saving and two text notes; and, for promoted
 * items, a top strip with a clock icon. The item list is handed in through setList and then
 * changed in place by the add and delete helpers, and getCount, getItem and getView all read that
 * same list, so setList must run before the adapter is used. Every size is a fraction of the
 * screen width or height in dp, converted back to pixels, so cards scale with the screen. Promoted
 * rows expose their strip text through a ViewHolder stored as the row's tag.
 */
package com.network.xf100.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.network.xf100.R

import java.util.ArrayList

/**
 * context supplies the display metrics, the drawable resource and the stored user level for every
 * row built in getView.
 */
class VipAdapter(val context: Context) : BaseAdapter(){

    /**
     * Not set at construction, so getCount, getItem or any mutator called before setList throws
     * UninitializedPropertyAccessException. It holds the caller's list object itself, so changes
     * made by the caller and by the helpers below are both what getCount and getView read.
     */
    lateinit var mList:ArrayList<VipItem>

    fun setList(list:ArrayList<VipItem>){
        mList = list
    }
    /**
     * Inserts at index and shifts later items down by one; index must lie in 0..size or ArrayList
     * throws IndexOutOfBoundsException. This method and the two below only change the list;
     * nothing here notifies the adapter's observers.
     */
    fun addData(index: Int, item: VipItem) {
        mList.add(index, item)
    }

    fun deleteAll() {
        mList.clear()
    }
    /**
     * Removes the item at index and shifts later ones up; an index outside 0 until size throws
     * IndexOutOfBoundsException.
     */
    fun delData(index: Int) {
        mList.removeAt(index)
    }
    override fun getCount(): Int {
        return mList.size
    }

    override fun getItem(position: Int): Any? {
        return mList.get(position)
    }

    /**
     * The id is the position, so an item's id changes whenever items are inserted or removed
     * before it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Builds a fresh view tree on every call and does not reuse convertView. The card is a
     * FrameLayout, layout, inside an outer totalLayout. It holds up to three bars stacked purely
     * by top margins: an optional promo strip, the price bar and the description bar.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View{
        val vipItem = getItem(position) as VipItem

        // Screen size in dp is pixels divided by density. Every size below takes a fraction of
        // this and converts it back with applyDimension: widthPixels 1080 at density 3 gives 360
        // dp, and 0.9 of that is 324 dp, which becomes 972 px.
        val dpiwidth = context.resources.displayMetrics.widthPixels / context.resources.displayMetrics.density
        val dpiheight = context.resources.displayMetrics.heightPixels / context.resources.displayMetrics.density

        var priceTextView: TextView

        //总布局
        val totalLayout = FrameLayout(context)
        // Its size is set later in the isprom branch. It is always the full screen width and 2% of
        // screen height taller than the card, which leaves room for the card's top margin.
        val totalLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // 创建LayoutParams对象
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        layoutParams.gravity = android.view.Gravity.LEFT
        // Offsets the card 2% of screen height down and 5% of width right. With the card at 90% of
        // width, this leaves 5% on each side.
        layoutParams.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(dpiheight*0.02).toFloat(),context.resources.displayMetrics).toInt()
        layoutParams.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(dpiwidth*0.05).toFloat(),context.resources.displayMetrics).toInt()

        //创建布局
        val layout = FrameLayout(context)
        val promoBarView = FrameLayout(context)
        val priceBar = FrameLayout(context)
        val descBar = FrameLayout(context)

        val     promoBarLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val priceBarLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The price bar is inset 1 px on the left and made 2 px narrower than the card, so a 1 px
        // strip shows on each side, where shape draws its 1 px stroke.
        priceBarLayoutParams.leftMargin = 1
        priceBarLayoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiwidth *0.9).toFloat(), context.resources.displayMetrics).toInt() - 2
        priceBarLayoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiheight*0.1).toFloat(), context.resources.displayMetrics).toInt()

        val descBarLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)


        // shape becomes the card background, with rounded bottom corners and a 1 px stroke; shape2
        // becomes the description bar background. Their colours are chosen in the isprom branch.
        val shape = GradientDrawable()
        val shape2 = GradientDrawable()


        val nameLayout = TextView(context)
        nameLayout.text = vipItem.name
        nameLayout.gravity = Gravity.CENTER_VERTICAL
        // Text sizes are in sp and are a fraction of the screen height in dp: a screen 780 dp tall
        // gives 19.5 sp here.
        nameLayout.textSize = (dpiheight*0.025).toFloat()
        nameLayout.setTextColor(Color.parseColor("#000000"))
        val nameLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        nameLayoutParams.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(dpiwidth*0.05).toFloat(),context.resources.displayMetrics).toInt()
        nameLayoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiwidth *0.6).toFloat(), context.resources.displayMetrics).toInt() - 2
        nameLayoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiheight*0.1).toFloat(), context.resources.displayMetrics).toInt()
        // The price bar's three views are placed only by left margin: the name at 5% of width, the
        // price at 45% and the action label at 65%.
        priceBar.addView(nameLayout,nameLayoutParams)

        priceTextView = TextView(context)
        priceTextView.text = "¥" + vipItem.sale_price
        priceTextView.gravity = Gravity.CENTER
        priceTextView.textSize = (dpiheight*0.03).toFloat()
        val priceTextParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        priceTextParams.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.45*dpiwidth).toFloat(),context.resources.displayMetrics).toInt()
        priceTextParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (0.2*dpiwidth).toFloat(), context.resources.displayMetrics).toInt() - 2
        priceTextParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiheight*0.1).toFloat(), context.resources.displayMetrics).toInt()
        priceBar.addView(priceTextView,priceTextParams)

        var vipTextView = TextView(context)
        // getLocalKV gives the stored level as text. An empty value, or any number below 1, counts
        // as level 0, and a non-numeric value makes toInt throw NumberFormatException.
        var v =  CommUrlApi.getLocalKV(context,"user_level")
        var vipLevel = if (v!="" && v.toInt()>=1 ) v.toInt() else 0
        vipTextView.text = "开通"
        Log.e("TAG","VIP:"+v+", l:"+vipItem.level)
        // Levels 0 and 1 always keep the default label 开通. From level 2 up, the user level is
        // compared with the item level: equal gives 续费, lower gives 升级, and higher keeps the
        // default. For example, user level 2 on a level 3 item shows 升级.
        if(vipLevel >=2){
            if (vipLevel==vipItem.level) vipTextView.text = "续费"
            else if(vipLevel<vipItem.level) vipTextView.text = "升级"
        }
        vipTextView.gravity = Gravity.CENTER
        vipTextView.textSize = (dpiheight*0.018).toFloat()
        vipTextView.setTextColor(Color.parseColor("#FFFFFF"))
        val vipTextParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        vipTextParams.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.65*dpiwidth).toFloat(),context.resources.displayMetrics).toInt()
        // The label is centred vertically in the price bar; it is 4.8% of screen height tall,
        // against the bar's 10%.
        vipTextParams.gravity = Gravity.CENTER_VERTICAL
        vipTextParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (0.2*dpiwidth).toFloat(), context.resources.displayMetrics).toInt() - 2
        vipTextParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiheight*0.048).toFloat(), context.resources.displayMetrics).toInt()
        val vip = GradientDrawable()  //创建drawable
        // Base colour by typeindex: 0 gives orange and any other value purple, applied to both the
        // label pill and the price text. For promoted items the isprom branch below sets both
        // colours again, overriding this choice.
        if(vipItem.typeindex == 0){
            vip.setColor(Color.parseColor("#FF720B"))
            priceTextView.setTextColor(Color.parseColor("#FF720B"))
        }else{
            vip.setColor(Color.parseColor("#CE0BFF"))
            priceTextView.setTextColor(Color.parseColor("#CE0BFF"))
        }

        // The radius is half the label height plus 2 px, so the label's ends are fully round. On a
        // screen 780 dp tall at density 3, the height is 37.44 dp, or 112 px, and the radius is
        // 18.72 dp, or 56 px, plus 2, giving 58 px.
        vip.cornerRadius = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiheight*0.024).toFloat(), context.resources.displayMetrics).toInt() + 2).toFloat()
        vipTextView.background = vip

        priceBar.addView(vipTextView,vipTextParams)


        //原价
        val oldPriceView = TextView(context)
        oldPriceView.text = "¥" + vipItem.old_price
        oldPriceView.gravity = Gravity.CENTER_VERTICAL
        oldPriceView.textSize = (dpiheight*0.015).toFloat()
        oldPriceView.setTextColor(Color.parseColor("#CCCCCC"))
        val oldPriceViewLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        oldPriceViewLayoutParams.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(dpiwidth*0.05).toFloat(),context.resources.displayMetrics).toInt()
        oldPriceViewLayoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (0.2*dpiwidth).toFloat(), context.resources.displayMetrics).toInt() - 2
        oldPriceViewLayoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiheight*0.04).toFloat(), context.resources.displayMetrics).toInt()
        // ORs the strike-through flag into the existing paint flags, so any other flags already on
        // the paint stay set.
        oldPriceView.paint.flags = oldPriceView.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        descBar.addView(oldPriceView,oldPriceViewLayoutParams )

        //立省
        val saveView = TextView(context)
        // The saving is computed here from the two prices rather than read from the item:
        // old_price 30 and sale_price 18 show a saving of 12 after the ¥ sign.
        saveView.text = "立省"+"¥"+(vipItem.old_price - vipItem.sale_price).toString()
        saveView.gravity = Gravity.CENTER_VERTICAL
        saveView.textSize = (dpiheight*0.018).toFloat()
        saveView.setTextColor(Color.parseColor("#00D569"))
        val saveViewLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        saveViewLayoutParams.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.15*dpiwidth).toFloat(),context.resources.displayMetrics).toInt()
        saveViewLayoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (0.2*dpiwidth).toFloat(), context.resources.displayMetrics).toInt() - 2
        saveViewLayoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiheight*0.04).toFloat(), context.resources.displayMetrics).toInt()
        descBar.addView(saveView,saveViewLayoutParams )

        //中间文案
        val midDescView = TextView(context)
        midDescView.text = vipItem.mid_desc
        midDescView.gravity = Gravity.CENTER
        midDescView.textSize = (dpiheight*0.015).toFloat()
        midDescView.setTextColor(Color.parseColor("#FF6C00"))
        val midDescViewLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        midDescViewLayoutParams.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.3*dpiwidth).toFloat(),context.resources.displayMetrics).toInt()
        midDescViewLayoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (0.35*dpiwidth).toFloat(), context.resources.displayMetrics).toInt() - 2
        midDescViewLayoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiheight*0.04).toFloat(), context.resources.displayMetrics).toInt()
        descBar.addView(midDescView,midDescViewLayoutParams)

        //右侧文案
        val rightDescView = TextView(context)
        rightDescView.text = vipItem.right_desc
        rightDescView.gravity = Gravity.CENTER
        rightDescView.textSize = (dpiheight*0.015).toFloat()
        rightDescView.setTextColor(Color.parseColor("#00D569"))
        val rightDescViewLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        rightDescViewLayoutParams.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.65*dpiwidth).toFloat(),context.resources.displayMetrics).toInt()
        rightDescViewLayoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (0.2*dpiwidth).toFloat(), context.resources.displayMetrics).toInt() - 2
        rightDescViewLayoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiheight*0.04).toFloat(), context.resources.displayMetrics).toInt()
        descBar.addView(rightDescView,rightDescViewLayoutParams)

        // 价格栏的上边距（dp）
        val positionLayout: Float
        // Only isprom 1 gets the promo strip and the taller card; every other value takes the
        // plain branch. Within a promo, insale 1 colours the label, price, card border and price
        // bar in pink, and any other value greys them out.
        if(vipItem.isprom == 1){
            if(vipItem.insale == 1){
                vip.setColor(Color.parseColor("#FE5674"))
                priceTextView.setTextColor(Color.parseColor("#FE5674"))

                shape.setColor(Color.parseColor("#FE5674"))
                shape.setStroke(1,Color.parseColor("#FE5674"))
                priceBar.setBackgroundColor(Color.parseColor("#FFF4F6"))

            }else{
                vip.setColor(Color.parseColor("#999999"))
                priceTextView.setTextColor(Color.parseColor("#999999"))

                shape.setColor(Color.parseColor("#999999"))
                shape.setStroke(1,Color.parseColor("#999999"))
                priceBar.setBackgroundColor(Color.parseColor("#CCCCCC"))

            }

            // The icon sits 15% of width from the left and is a square whose side is 2.5% of
            // screen height. Its 1.25% top margin centres it in the 5% strip: (5 − 2.5) / 2 =
            // 1.25.
            val promoIcon = ImageView(context)
            promoIcon.setImageResource(R.drawable.clock)
            val promoIconParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            promoIconParams.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(dpiheight*0.0125).toFloat(),context.resources.displayMetrics).toInt()
            promoIconParams.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.15*dpiwidth).toFloat(),context.resources.displayMetrics).toInt()
            promoIconParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiheight*0.025).toFloat(), context.resources.displayMetrics).toInt() - 2
            promoIconParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiheight*0.025).toFloat(), context.resources.displayMetrics).toInt()
            promoBarView.addView(promoIcon,promoIconParams)


            // The strip text starts at 22% of width, to the right of the clock icon.
            val promoBar = TextView(context)
            promoBar.text =  vipItem.insale_desc
            promoBar.gravity = Gravity.CENTER_VERTICAL
            promoBar.setTextColor(Color.parseColor("#FFFFFF"))

            val promoBarSubLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            promoBarSubLayoutParams.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.22*dpiwidth).toFloat(),context.resources.displayMetrics).toInt()
            promoBarSubLayoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiwidth*0.6).toFloat(), context.resources.displayMetrics).toInt() - 2
            promoBarSubLayoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiheight*0.05).toFloat(), context.resources.displayMetrics).toInt()
            promoBarView.addView(promoBar,promoBarSubLayoutParams)

            // The promo text view is stored as the row's tag so code holding the row can reach it.
            // Plain rows never get a tag, so theirs stays null.
            val holder = ViewHolder()
            holder.mTextView = promoBar
            totalLayout.tag = holder


            // Promoted card height is strip 5% + price bar 10% + description bar 4% = 19% of
            // screen height, and the outer frame adds the 2% top margin for 21%.
            totalLayoutParams.width =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiwidth).toFloat(), context.resources.displayMetrics).toInt()
            totalLayoutParams.height =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiheight*0.21).toFloat(), context.resources.displayMetrics).toInt()

            layout.setBackgroundColor(Color.parseColor("#FF0000"))
            layoutParams.width =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiwidth *0.9).toFloat(), context.resources.displayMetrics).toInt()
            layoutParams.height =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiheight*0.19).toFloat(), context.resources.displayMetrics).toInt()

            // positionLayout, in dp, is both the strip height and the price bar's top margin, so
            // the price bar starts right under the strip.
            positionLayout = (dpiheight*0.05).toFloat()
            promoBarLayoutParams.width =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiwidth *0.9).toFloat(), context.resources.displayMetrics).toInt()
            promoBarLayoutParams.height =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, positionLayout, context.resources.displayMetrics).toInt()
            shape2.setColor(Color.parseColor("#FFFFFF"))


            layout.addView(promoBarView, promoBarLayoutParams)
            // The description bar starts below the strip and the price bar, at 15% of screen
            // height, less 1 px.
            descBarLayoutParams.topMargin =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiheight*0.1).toFloat() + positionLayout, context.resources.displayMetrics).toInt() - 1
        }else{
            // Plain rows get a grey border, a white price bar with rounded top corners and a light
            // description bar. The card is 14% of screen height and the outer frame 16%, again
            // allowing for the 2% top margin.
            shape.setColor(Color.parseColor("#CCCCCC"))
            shape.setStroke(1,Color.parseColor("#CCCCCC"))

            layout.setBackgroundColor(Color.parseColor("#00FF00"))
            layoutParams.width =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiwidth *0.9).toFloat(), context.resources.displayMetrics).toInt()
            layoutParams.height =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiheight*0.14).toFloat(), context.resources.displayMetrics).toInt()

            totalLayoutParams.width =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiwidth).toFloat(), context.resources.displayMetrics).toInt()
            totalLayoutParams.height =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiheight*0.16).toFloat(), context.resources.displayMetrics).toInt()

            priceBar.setBackgroundColor(Color.parseColor("#FFFFFF"))
            shape2.setColor(Color.parseColor("#F3F8FA"))
            descBarLayoutParams.topMargin =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiheight*0.1).toFloat(), context.resources.displayMetrics).toInt() - 1
            // A 1 dp top margin for the price bar leaves the card's 1 px top stroke visible above
            // it.
            positionLayout = 1f

            var cornerRadius2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiheight*0.01).toFloat(), context.resources.displayMetrics).toInt() + 2

            var vipShape :GradientDrawable =  GradientDrawable()  //创建drawable
            vipShape.setColor(Color.parseColor("#FFFFFF"))
            // cornerRadii takes x and y radii for top-left, top-right, bottom-right and
            // bottom-left, in that order, so only the top two corners are rounded here.
            var radius:FloatArray = floatArrayOf(cornerRadius2.toFloat(),cornerRadius2.toFloat(),cornerRadius2.toFloat(),cornerRadius2.toFloat(),0f,0f,0f,0f)
            vipShape.cornerRadii = radius
            priceBar.background = vipShape

        }

        // Runs for both branches once positionLayout is known; each path assigns that val exactly
        // once.
        priceBarLayoutParams.topMargin =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, positionLayout, context.resources.displayMetrics).toInt()
        totalLayout.layoutParams = totalLayoutParams
        //圆角处理
        var cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiheight*0.01).toFloat(), context.resources.displayMetrics).toInt()
        // The reverse of the plain price bar's array: the top corners stay square and the bottom
        // ones are rounded by 1% of screen height.
        var radius:FloatArray = floatArrayOf(0f,0f,0f,0f,cornerRadius.toFloat(),cornerRadius.toFloat(),cornerRadius.toFloat(),cornerRadius.toFloat())
        shape.cornerRadii = radius
        layout.background = shape

        // On API 21 and up the card is also clipped to a rounded rectangle whose radius,
        // dpiheight*0.02, is used as a pixel value, so children cannot draw past its corners. The
        // outline is recomputed from the view's current size whenever the system asks for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layout.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View?, outline: Outline?) {
                    if (outline != null) {
                        val width: Int = view!!.width
                        val height: Int = view.height

                        outline.setRoundRect(0,0, width, height, (dpiheight*0.02).toFloat())
                    }
                }
            }
            layout.clipToOutline = true


        }
        // The promo strip was already added inside the isprom branch, so the card's children go in
        // drawing order: strip, price bar, then description bar.
        totalLayout.addView(layout, layoutParams) //全局容器


        //价格栏
        layout.addView(priceBar, priceBarLayoutParams)

        // Same radius as the plain branch's price bar, so the description bar's bottom corners
        // match that bar's top corners.
        var cornerRadius2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiheight*0.01).toFloat(), context.resources.displayMetrics).toInt() + 2

        descBarLayoutParams.leftMargin = 1
        descBarLayoutParams.width =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiwidth *0.9).toFloat(), context.resources.displayMetrics).toInt() - 2
        // The height is 4% of screen height plus 1 px, which makes up for the 1 px subtracted from
        // its top margin.
        descBarLayoutParams.height =   TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpiheight*0.04).toFloat(), context.resources.displayMetrics).toInt() + 1

        var radius2:FloatArray = floatArrayOf(0f,0f,0f,0f,cornerRadius2.toFloat(),cornerRadius2.toFloat(),cornerRadius2.toFloat(),cornerRadius2.toFloat())
        shape2.cornerRadii = radius2
        descBar.background = shape2
        layout.addView(descBar, descBarLayoutParams)

        return totalLayout

    }

    /**
     * Holds the promo strip's text view; it is created and filled only in getView's promoted
     * branch and is then reached through the row's tag.
     */
    class ViewHolder{
        lateinit var mTextView:TextView
    }
}
