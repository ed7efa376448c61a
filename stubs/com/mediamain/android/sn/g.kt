// Stand-in for a class of an outside ad SDK that no registry serves. It holds only what the app
// calls: g.d() and g.b.d(), today's date as yyyy-MM-dd, computed from the clock.
package com.mediamain.android.sn

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class g {
    companion object b {
        fun d(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    }
}
