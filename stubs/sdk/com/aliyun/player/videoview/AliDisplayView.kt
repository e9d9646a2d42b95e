/*
 * Stand-in for the Aliyun video player SDK (see AliPlayer.kt): the view that frames are drawn into.
 */
package com.aliyun.player.videoview

import android.content.Context
import android.view.View

class AliDisplayView(context: Context) : View(context)
