/*
 * Mutable row data for ListAdapter; inapp is not read there.
 */
package com.network.xf100.ui

class ListItem {
    var inapp = 0
    var name = ""
    var action = ""

}
