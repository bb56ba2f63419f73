/*
 * Builds a member-center screen in code. It has a header with a back icon, title, avatar, nickname
 * and upgrade button, an optional expiry banner, and a clickable list of links below. Every value
 * comes from locally stored key-value entries read through CommUrlApi: login state, code,
 * nickname, level, level name, expiry seconds and a JSON array of links. Every size is a fraction
 * of the screen width or height in dp, converted back to pixels with TypedValue. onCreate runs
 * head_layout, then list_layout, then starts CommUrlApi.InfoTask on the thread pool and calls
 * getUpdateInterval.
 */
package com.network.xf100.ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.content.Intent
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import com.network.xf100.R

import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONArray
import org.json.JSONObject

class UserActivity : BaseActivity() {
    /**
     * Rows for the list, in order: the links from user_links, then the logout row, then the
     * version row.
     */
    lateinit var lines: ArrayList<ListItem>
    lateinit var listAdapter: ListAdapter
    /**
     * Header container; the back icon, title, avatar, nickname and level button are positioned
     * inside it by margins.
     */
    private lateinit var head_bg: FrameLayout
    private var loading_node_bg: FrameLayout? = null
    private var segWidth: Float = 0f
    private var segHeight: Float = 0f
    private lateinit var linkList: ListView
    private var indicator: TextView? = null
    private var lineTip: TextView? = null

    // Back key is disabled on this screen
    override fun onBackPressed() {

    }

    /**
     * This must run after head_layout, which creates listAdapter; the lateinit property would
     * otherwise throw on access.
     */
    fun list_layout() {
        val dm = resources.displayMetrics
        // Screen size in dp: a 1080-pixel-wide screen at density 3 gives 360, and each DIP
        // conversion below multiplies back by the density.
        val w_screen = (dm.widthPixels / dm.density).toDouble()
        val h_screen = (dm.heightPixels / dm.density).toDouble()
        linkList = ListView(this)
        //设置是否显示列表分隔符
        linkList.setFooterDividersEnabled(true)

        val fparams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        var endtime: String = CommUrlApi.getLocalKV(this, "user_endtime")
        // This is the same test head_layout uses for the expiry banner. The banner spans 0.575w to
        // 0.675w, so the list starts at 0.7w; otherwise it starts at 0.6w, just below the 0.55w
        // header. Because && short-circuits, parseInt only sees a non-empty user_endtime, which
        // must still be an integer string.
        if (CommUrlApi.isLogin(this) && endtime != "" && Integer.parseInt(endtime) > 0) {
            fparams.topMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                (0.7 * w_screen).toFloat(), dm
            ).toInt()
        } else {
            fparams.topMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                (0.6 * w_screen).toFloat(), dm
            ).toInt()
        }
        fparams.gravity = Gravity.LEFT
        fparams.width =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w_screen.toFloat(), dm).toInt()
        // The list fills the rest of the screen: at 360x640 dp and density 3, a 252 dp margin is
        // 756 px, leaving 1920 - 756 = 1164 px.
        fparams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            h_screen.toFloat(),
            dm
        ).toInt() - fparams.topMargin
        linkList.adapter = listAdapter
        addContentView(linkList, fparams)
        //注册列表项点击监听器
        linkList.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val item: ListItem = linkList.getItemAtPosition(position) as ListItem

                // A row with a non-empty action opens it: inapp 0 goes to openUrl and any other
                // value goes to openCustomUrl.
                if (item.action != "") {
                    if(item.inapp.toInt()==0){
                        CommUrlApi.openUrl(this@UserActivity, item.action)
                    }else{
                        CommUrlApi.openCustomUrl(this@UserActivity, item.action)
                    }
                }
                // The second-to-last row is the logout row that head_layout appends just before
                // the version row. It is found by position, so that order must hold; logout then
                // shows a toast and closes this screen.
                if (position == linkList.adapter.count - 2) {
                    CommUrlApi.logout(this@UserActivity)
                    Toast.makeText(this@UserActivity, "账号已登出", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
    }

    /**
     * Builds the header views and fills lines, and creates listAdapter, which list_layout depends
     * on.
     */
    fun head_layout() {
        //获取屏幕信息
        val dm = resources.displayMetrics
        val w_screen = (dm.widthPixels / dm.density).toDouble()//宽度
        val h_screen = (dm.heightPixels / dm.density).toDouble()//高度
        segWidth = (w_screen * 0.23).toFloat()
        segHeight = (h_screen * 0.05).toFloat()
        this.window.decorView.setBackgroundColor(Color.parseColor("#F3F8FA"))
        //头部背景
        head_bg = FrameLayout(this)
        head_bg.setBackgroundResource(R.drawable.share_bg)
        val drawable = GradientDrawable()//创建drawable
        // Example: with w_screen 360, 10.8 dp becomes 32 px at density 3, plus 2 gives a radius of
        // 34.
        val radius =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (0.03 * w_screen).toFloat(), dm)
                .toInt() + 2
        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the bottom corners are rounded.
        drawable.setCornerRadii(
            floatArrayOf(
                0f,
                0f,
                0f,
                0f,
                radius.toFloat(),
                radius.toFloat(),
                radius.toFloat(),
                radius.toFloat()
            )
        )
        drawable.setColor(Color.parseColor("#19B2E1"))
        head_bg.background = drawable
        var fparams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        fparams.gravity = Gravity.LEFT
        fparams.width =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w_screen.toFloat(), dm).toInt()
        // The header is 0.55 of the screen width tall, and the child margins below are also
        // fractions of the width, so the children stay inside it.
        fparams.height =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                (w_screen * 0.55).toFloat(),
                dm
            ).toInt()
        addContentView(head_bg, fparams)
        //返回键
        var back = ImageView(this)
        back.setImageResource(R.drawable.back)
        // Tapping this icon closes the screen, while the system back key does nothing here.
        back.setOnClickListener {
            finish()
        }
        fparams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        fparams.gravity = Gravity.LEFT
        // The icon is a square sized from the screen height, and the title uses the same height,
        // so both share one top row.
        fparams.width =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                (h_screen * 0.07).toFloat(),
                dm
            ).toInt()
        fparams.height =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                (h_screen * 0.07).toFloat(),
                dm
            ).toInt()
        head_bg.addView(back, fparams)
        //头部标题
        var title = TextView(this)
        title.text = "会员中心"
        title.gravity = Gravity.CENTER
        // textSize is in sp: a screen 640 dp high gives 16.
        title.textSize = (h_screen * 0.025).toFloat()
        title.setTextColor(Color.parseColor("#FFFFFF"))
        fparams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        fparams.gravity = Gravity.LEFT
        fparams.width =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w_screen.toFloat(), dm).toInt()
        fparams.height =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                (h_screen * 0.07).toFloat(),
                dm
            ).toInt()
        head_bg.addView(title, fparams)
        //头像
        var avatar = ImageView(this)
        avatar.setImageResource(R.drawable.avatar)
        fparams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // A 0.425w left margin plus half of the 0.15w width puts the avatar's centre at 0.5w. The
        // nickname (0.2 + 0.3), level button (0.375 + 0.125) and banner (0.05 + 0.45) are centred
        // the same way.
        fparams.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.425 * w_screen).toFloat(), dm
        ).toInt()
        // Vertical stack inside the header: avatar from 0.15w to 0.3w, nickname from 0.3w to 0.4w,
        // level button from 0.42w to 0.5w, all above the 0.55w bottom edge.
        fparams.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.15 * w_screen).toFloat(), dm
        ).toInt()
        fparams.gravity = Gravity.LEFT
        fparams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.15 * w_screen).toFloat(), dm
        ).toInt()
        fparams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.15 * w_screen).toFloat(), dm
        ).toInt()
        head_bg.addView(avatar, fparams)
        //昵称
        val code: String = CommUrlApi.getLocalKV(this@UserActivity, "code")
        var nick = TextView(this)
        // By default the stored code is shown after a fixed prefix; a non-empty user_nick replaces
        // that text.
        nick.text = "游客" + code
        nick.setTextColor(Color.parseColor("#FFFFFF"))
        nick.gravity = Gravity.CENTER
        nick.textSize = (w_screen * 0.035).toFloat()
        val user_nick: String = CommUrlApi.getLocalKV(this@UserActivity, "user_nick")
        if (user_nick != "") {
            nick.text = user_nick
        }
        fparams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        fparams.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.2 * w_screen).toFloat(), dm
        ).toInt()
        fparams.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.3 * w_screen).toFloat(), dm
        ).toInt()
        fparams.gravity = Gravity.LEFT
        fparams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.6 * w_screen).toFloat(), dm
        ).toInt()
        fparams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.1 * w_screen).toFloat(), dm
        ).toInt()
        head_bg.addView(nick, fparams)
        //会员升级按钮
        var level = TextView(this)
        level.text = "升级会员"
        level.setTextColor(Color.parseColor("#FFFFFF"))
        level.gravity = Gravity.CENTER
        level.textSize = (w_screen * 0.035).toFloat()
        fparams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        fparams.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.375 * w_screen).toFloat(), dm
        ).toInt()
        fparams.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.42 * w_screen).toFloat(), dm
        ).toInt()
        fparams.gravity = Gravity.LEFT
        fparams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.25 * w_screen).toFloat(), dm
        ).toInt()
        fparams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.08 * w_screen).toFloat(), dm
        ).toInt()
        val levelBg = GradientDrawable()//创建drawable
        val levelRadius =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (0.04 * w_screen).toFloat(), dm)
                .toInt()
        // Levels 2 and 3 each get their own solid fill. Any other value, or an empty one, gets a 1
        // px outline and matching text colour. A non-empty user_level must parse as an integer.
        val user_level: String = CommUrlApi.getLocalKV(this@UserActivity, "user_level")
        if (user_level != "") {
            if (user_level.toInt() == 2) {
                levelBg.setColor(Color.parseColor("#FF720B"))
            } else if (user_level.toInt() == 3) {
                levelBg.setColor(Color.parseColor("#CE0BFF"))
            } else {
                levelBg.setStroke(1, Color.parseColor("#FFFF00"))
                level.setTextColor(Color.parseColor("#FFFF00"))
            }
        } else {
            levelBg.setStroke(1, Color.parseColor("#FFFF00"))
            level.setTextColor(Color.parseColor("#FFFF00"))
        }
        var endtime: String = CommUrlApi.getLocalKV(this, "user_endtime")
        Log.e("TAG", "endtime:" + endtime)

        // The banner and level name appear only for a logged-in user with a positive expiry; in
        // that case user_level must also parse as an integer.
        if (CommUrlApi.isLogin(this) && endtime != "" && Integer.parseInt(endtime) > 0) {
            if (Integer.parseInt(user_level) >= 2) {
                // At level 2 or higher, the stored level_name replaces the default button text.
                level.text = CommUrlApi.getLocalKV(this, "level_name")
            }
            val expire_time = TextView(this)
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            // user_endtime is in seconds. Multiplying by 1000L gives Long milliseconds for Date
            // without Int overflow. The text is formatted in the device's default time zone.
            expire_time.text = "会员到期时间: " + dateFormat.format(Date(endtime.toInt() * 1000L))
            expire_time.setTextColor(Color.parseColor("#FF6C00"))
            expire_time.gravity = Gravity.CENTER
            expire_time.textSize = (w_screen * 0.035).toFloat()
            val expireParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            expireParams.leftMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                (0.05 * w_screen).toFloat(), dm
            ).toInt()
            expireParams.topMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                (0.575 * w_screen).toFloat(), dm
            ).toInt()
            expireParams.gravity = Gravity.LEFT
            expireParams.width = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                (0.9 * w_screen).toFloat(), dm
            ).toInt()
            expireParams.height = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                (0.1 * w_screen).toFloat(), dm
            ).toInt()
            val expireBg = GradientDrawable()//创建drawable
            val expireRadius =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (0.05 * w_screen).toFloat(),
                    dm
                )
                    .toInt()
            expireBg.setColor(Color.parseColor("#FFFFFF"))
            expireBg.cornerRadius = expireRadius.toFloat()
            expire_time.background = expireBg
            // The banner is added straight to the content view rather than to head_bg, so it sits
            // below the 0.55w header at 0.575w.
            addContentView(expire_time, expireParams)
        }
        levelBg.cornerRadius = levelRadius.toFloat()
        level.background = levelBg
        level.setOnClickListener(View.OnClickListener {
            val intent = Intent(this@UserActivity, VipActivity::class.java)
            startActivity(intent)
        })
        head_bg.addView(level, fparams)
        //列表
        lines = arrayListOf<ListItem>()
        listAdapter = ListAdapter(this)
        // user_links holds a JSON array of objects: key becomes the row name, value the action,
        // and inapp an integer flag. A missing key leaves that ListItem field at its default, and
        // an empty string skips parsing entirely.
        var data: String = CommUrlApi.getLocalKV(this@UserActivity, "user_links")
        if (data != "") {
            val json = JSONArray(data)
            if (json.length() > 0) {
                // The range 0..length-1 is inclusive and covers each element once. Each element is
                // turned into a string and reparsed as a JSONObject.
                for (i in 0..json.length() - 1) {
                    val obj = JSONObject(json.get(i).toString())
                    var line = ListItem()
                    if (obj.has("key")) {
                        line.name = obj.get("key").toString()
                    }
                    if (obj.has("value")) {
                        line.action = obj.get("value").toString()
                    }
                    if (obj.has("inapp")) {
                        line.inapp = obj.get("inapp").toString().toInt()
                    }
                    lines.add(line)
                }
            }
        }
        // These two rows are always appended last, which places logout at count - 2, where
        // list_layout's click handler looks for it.
        var line = ListItem()
        line.name = "账号登出"
        lines.add(line)
        var tip = ListItem()
        tip.name = "版本号:v" + CommUrlApi.getVersionName(this)
        lines.add(tip)

        listAdapter.setList(lines)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The views built below are layered over this layout through addContentView; later
        // additions draw on top.
        setContentView(R.layout.layout_line)
        head_layout()
        list_layout()
        // InfoTask runs on the shared thread pool with this activity as its argument, only after
        // both layouts exist.
        var info_task = CommUrlApi.InfoTask()
        info_task.executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR,
            this@UserActivity
        )
        CommUrlApi.getUpdateInterval(this)
    }
}
