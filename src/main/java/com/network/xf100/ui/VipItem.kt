/*
 * Holds one plan that VipActivity parses from vip/list. A field the answer leaves out stays "" or
 * 0.
 */
package com.network.xf100.ui

class VipItem {
    var name = ""
    /**
     * Prices are whole yuan.
     */
    var sale_price = 0
    var old_price = 0
    var level = 0
    var typeindex = 0
    var isprom = 0
    var insale = 0
    var insale_desc = ""
    var mid_desc = ""
    var right_desc = ""
}
