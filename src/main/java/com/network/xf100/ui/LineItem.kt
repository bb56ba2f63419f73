/*
 * Mutable row data for LineAdapter; childs must be assigned before drawing.
 */
package com.network.xf100.ui

class LineItem {
    var id = 0
    var name = ""
    var cid = -1
    var region = -1
    var state = 0
    var open = 0
    lateinit var childs: ArrayList<LineItem>
    var enable = 0
    var enable_desc = ""
}
