/*
 * Plain holder for a name, description and action, each empty by default.
 */
package com.network.xf100.ui

class Vip{
    var name: String = ""
    var desc: String = ""
    var action: String = ""
}
