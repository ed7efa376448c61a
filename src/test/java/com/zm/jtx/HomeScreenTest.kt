/*
 * Robolectric tests of the home page and its detail page. Each test drives a fresh Launch by
 * tapping view ids, then reads the shown texts and the record that ZyRunFragment keeps under
 * PREFS_KEY. They cover a fresh install, check-in once per day, water cups, a record from an
 * earlier date, the card that decides where tv_jump goes, and step counts.
 */
package com.zm.jtx

import com.zm.sport_zy.fragment.ZyRunDetailFragment
import com.zm.sport_zy.fragment.ZyRunFragment
import com.zm.sport_zy.fragment.ZyRunSportFragment
import com.zm.sport_zy.fragment.ZyRunSzFragment
import configs.getSp
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    /**
     * Parses the stored record; JSONObject throws on the empty default if nothing was stored.
     */
    private fun record(launch: Launch) =
        JSONObject(getSp(launch.app).getString(ZyRunFragment.PREFS_KEY, "")!!)

    @Test
    fun freshInstallShowsAndStoresTheInitialRecord() {
        val launch = Launch().start()
        assertEquals("第0天", launch.text("tv_one"))
        assertEquals("0", launch.text("tv_two"))
        assertEquals("0杯水", launch.text("tv_three"))
        assertEquals(0, record(launch).getInt("sport_day"))
    }

    @Test
    fun checkInCountsOncePerDay() {
        val launch = Launch().start().play("ll_one")
        assertEquals("第1天", launch.text("tv_one"))
        // A second check-in on the same day leaves the count at 1 and only shows the toast.
        launch.play("ll_one")
        assertEquals("第1天", launch.text("tv_one"))
        assertEquals("今日已打过卡", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cupsAddUpOnEveryTap() {
        assertEquals("2杯水", Launch().start().play("ll_three,ll_three").text("tv_three"))
    }

    @Test
    fun anEarlierDayKeepsTheDaysAndStartsTheCupsFromZero() {
        // The stored date 2000-01-01 is before today, so days carry over while cups restart, and a
        // check-in is allowed again: 3 becomes 4.
        val launch = Launch().stored(
            ZyRunFragment.PREFS_KEY,
            """{"sport_day":3,"drink_sum":5,"is_current_dk":true,"date":"2000-01-01"}"""
        ).start()
        assertEquals("第3天", launch.text("tv_one"))
        assertEquals("0杯水", launch.text("tv_three"))
        launch.play("ll_one,ll_three")
        assertEquals("第4天", launch.text("tv_one"))
        assertEquals("1杯水", launch.text("tv_three"))
    }

    @Test
    fun cardsChooseThePageThatTvJumpOpensAndBackReturnsHome() {
        // With no card chosen, tv_jump leaves the home page showing.
        val launch = Launch().start().play("tv_jump")
        assertEquals(ZyRunFragment::class.java, launch.page())
        // rl_one selects iv_one and sends tv_jump to ZyRunSzFragment; rl_two later sends it to
        // ZyRunSportFragment.
        launch.play("rl_one")
        assertTrue(launch.shown("iv_one"))
        assertFalse(launch.shown("iv_two"))
        assertEquals("点此进入运动", launch.text("tv_jump"))
        assertEquals(ZyRunSzFragment::class.java, launch.play("tv_jump").page())
        launch.play("ll_back,rl_two")
        assertFalse(launch.shown("iv_one"))
        assertTrue(launch.shown("iv_two"))
        assertEquals(ZyRunSportFragment::class.java, launch.play("tv_jump").page())
        assertEquals(ZyRunFragment::class.java, launch.play("ll_back").page())
        // The cup tap after coming back shows that the home page's listeners still work on its
        // kept view.
        assertEquals("1杯水", launch.play("ll_three").text("tv_three"))
    }

    @Test
    fun detailsShowTheDaysAndTheDateOfTheLastEntry() {
        val launch = Launch().start().play("ll_one,tv_detail")
        assertEquals(ZyRunDetailFragment::class.java, launch.page())
        assertEquals("第1天", launch.text("tv_day"))
        // The expected date comes from the stored record rather than the clock.
        assertEquals("最近记录：" + record(launch).getString("date"), launch.text("tv_date"))
        assertEquals(ZyRunFragment::class.java, launch.play("ll_back").page())
    }

    @Test
    fun stepsCountFromTheFirstReadingOfTheDayAndSurviveARestart() {
        // The first reading of 1000 becomes the base, so 0; a reading of 1250 gives 250. A new
        // Launch then reads the stored base and last value and still shows 250.
        val launch = Launch().start().play("steps=1000")
        assertEquals("0", launch.text("tv_two"))
        assertEquals("250", launch.play("steps=1250").text("tv_two"))
        assertEquals("250", Launch().start().text("tv_two"))
    }
}
