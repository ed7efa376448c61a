package com.zm.jtx

import com.zm.sport_zy.fragment.ZyRunFragment
import configs.getSp
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @Test
    fun freshInstallShowsAndStoresTheInitialRecord() {
        val launch = Launch().start()
        val texts = launch.texts()
        assertEquals("第0天", texts["tv_one"])
        assertEquals("0", texts["tv_two"])
        assertEquals("0杯水", texts["tv_three"])
        val record = JSONObject(getSp(launch.app).getString(ZyRunFragment.PREFS_KEY, "")!!)
        assertEquals(0, record.getInt("sport_day"))
        assertEquals("", record.getString("date"))
    }
}
