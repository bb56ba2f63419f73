/*
 * Shows a list of VIP plans in a full-screen ListView backed by a VipAdapter. The adapter starts
 * with an empty list, so the screen draws with no rows at first. A pool thread then fetches
 * vip/list, turns the JSON array into VipItem objects and hands them back to the main thread,
 * which replaces the adapter's list and refreshes the view. If the request fails, the list stays
 * empty.
 */
package com.network.xf100.ui

import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.widget.ListView

import org.json.JSONArray

/**
 * VIP plans screen, opened by the level button of UserActivity. The plans come from the API in
 * the background and show when the answer arrives.
 */
class VipActivity : BaseActivity() {
    /**
     * Not private, so tests can read the adapter's count and rows once the plans arrive.
     */
    lateinit var vipAdapter: VipAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window.decorView.setBackgroundColor(Color.parseColor("#F3F8FA"))
        vipAdapter = VipAdapter(this)
        // The adapter gets a list before the ListView asks it for rows, which gives a count of 0
        // until the answer comes.
        vipAdapter.setList(arrayListOf())
        val vipList = ListView(this)
        vipList.adapter = vipAdapter
        setContentView(vipList)
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            // The request runs on a pool thread because it blocks on the network.
            val data = CommUrlApi.request(this, "vip/list")
            if (data != null) {
                val plans = parsePlans(data)
                // The adapter's list is replaced only on the main thread, where the ListView reads
                // it.
                runOnUiThread {
                    vipAdapter.setList(plans)
                    vipAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Builds one VipItem for each element of the JSON array, in the array's order. optString and
     * optInt give "" and 0 for missing fields, so a plan with missing fields still shows. A body
     * that is not a JSON array throws JSONException.
     */
    private fun parsePlans(data: String): ArrayList<VipItem> {
        val plans = arrayListOf<VipItem>()
        val json = JSONArray(data)
        // If the array is empty, this range is 0..-1 and the loop does not run.
        for (i in 0..json.length() - 1) {
            val obj = json.getJSONObject(i)
            val item = VipItem()
            item.name = obj.optString("name")
            item.sale_price = obj.optInt("sale_price")
            item.old_price = obj.optInt("old_price")
            item.level = obj.optInt("level")
            item.typeindex = obj.optInt("typeindex")
            item.isprom = obj.optInt("isprom")
            item.insale = obj.optInt("insale")
            item.insale_desc = obj.optString("insale_desc")
            item.mid_desc = obj.optString("mid_desc")
            item.right_desc = obj.optString("right_desc")
            plans.add(item)
        }
        return plans
    }
}
