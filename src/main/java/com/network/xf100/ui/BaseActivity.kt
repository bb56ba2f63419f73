package com.network.xf100.ui

import android.app.Activity

/**
 * Base of the app's screens. Each screen builds its own views and title bar.
 */
open class BaseActivity : Activity()
