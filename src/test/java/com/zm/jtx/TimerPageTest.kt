/*
 * Robolectric tests of the countdown page that rl_two and then tv_jump open. Numeric tokens let
 * that many seconds pass on the main looper. The tests check start and pause, the end of a
 * countdown, switching lengths, reset, the two count pickers shown in a dialog, and the daily
 * targets stored under WEEK_RECORD_KEY.
 */
package com.zm.jtx

import com.zm.sport_zy.fragment.ZyRunFragment
import com.zm.sport_zy.fragment.ZyRunSportFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TimerPageTest {
    /**
     * The default argument lets a test prepare the Launch, for example with a stored record,
     * before opening the page.
     */
    private fun open(launch: Launch = Launch().start()) = launch.play("rl_two,tv_jump")

    @Test
    fun startPausesAndAtZeroShowsTheFullLengthReadyToStartAgain() {
        val launch = open().play("tv_start_sport,3")
        assertEquals("暂停训练", launch.text("tv_start_sport"))
        // Three seconds off 30:00 leave 29:57.
        assertEquals("29:57", launch.text("tv_min"))
        launch.play("tv_start_sport,2")
        assertEquals("开始训练", launch.text("tv_start_sport"))
        assertEquals("29:57", launch.text("tv_min"))
        // After resuming, 1792 more seconds leave 1800 − 3 − 1792 = 5 seconds, shown as 00:05.
        assertEquals("00:05", launch.play("tv_start_sport,1792").text("tv_min"))
        launch.play("5")
        // After those last 5 seconds the count stops and shows the full 30:00 again.
        assertEquals("30:00", launch.text("tv_min"))
        assertEquals("开始训练", launch.text("tv_start_sport"))
        assertEquals("29:59", launch.play("tv_start_sport,1").text("tv_min"))
        // The view is kept before leaving the page, so 3 seconds after going back its text shows
        // that the countdown stopped at 29:59.
        val left = launch.activity.findViewById<android.widget.TextView>(launch.id("tv_min"))
        assertEquals(ZyRunFragment::class.java, launch.play("ll_back,3").page())
        assertEquals("29:59", left.text.toString())
    }

    @Test
    fun lengthsSwitchAndRestartARunningCountdown() {
        val launch = open().play("ll_time_two,1")
        assertEquals("60:00", launch.text("tv_min"))
        // Switching length while running restarts the count at 60:00 and keeps it running, so one
        // second later it shows 59:59.
        assertEquals("59:59", launch.play("tv_start_sport,2,ll_time_two,1").text("tv_min"))
        // Switching back to the 30-minute length restarts it the same way: 29:59.
        assertEquals("29:59", launch.play("ll_time_one,1").text("tv_min"))
    }

    @Test
    fun resetStopsAndOneTapStartsAgain() {
        val launch = open().play("tv_start_sport,5,tv_reset,2")
        assertEquals("30:00", launch.text("tv_min"))
        assertEquals("开始训练", launch.text("tv_start_sport"))
        launch.play("tv_start_sport,1")
        assertEquals("暂停训练", launch.text("tv_start_sport"))
        assertEquals("29:59", launch.text("tv_min"))
    }

    @Test
    fun theFirstCountNeverExceedsTheSecondAndDismissingKeepsBoth() {
        val launch = open().play("rl_count_two")
        // The second picker offers five choices, tv_end1 to tv_end5.
        assertEquals(5, launch.texts().keys.count { it.startsWith("tv_end") })
        launch.play("tv_end2")
        // Choosing 2 for the second count leaves the first at 2, not above it.
        assertEquals("2", launch.text("tv_count_time_two"))
        assertEquals("2", launch.text("tv_count_time_one"))
        launch.play("rl_count_one")
        // With the second count at 2, the first picker offers only 1 and 2.
        assertEquals(listOf("tv_end1", "tv_end2"), launch.texts().keys.filter { it.startsWith("tv_end") })
        // tv_min is not in the dialog, so the tap lands outside it, dismisses it and changes
        // neither count.
        launch.play("tv_min")
        assertNull(launch.dialog())
        assertEquals("2", launch.text("tv_count_time_one"))
        assertEquals("2", launch.text("tv_count_time_two"))
    }

    @Test
    fun targetsStayDoneTheSameDay() {
        val launch = open().play("ll_dk_one")
        assertTrue(launch.shown("iv_one_select"))
        assertFalse(launch.shown("iv_one_un_select"))
        assertFalse(launch.shown("iv_two_select"))
        // Going back and reopening reads the same-day record, so the target stays selected.
        assertEquals(ZyRunSportFragment::class.java, launch.play("ll_back,tv_jump").page())
        assertTrue(launch.shown("iv_one_select"))
    }

    @Test
    fun targetsOfAnEarlierDayOpenUnselected() {
        // A record dated 2000-01-01 has all three targets done on an earlier day.
        val launch = open(Launch().stored(
            ZyRunSportFragment.WEEK_RECORD_KEY,
            """{"is_target_one":true,"is_target_two":true,"is_target_three":true,"date":"2000-01-01"}"""
        ).start())
        listOf("one", "two", "three").forEach {
            assertFalse(launch.shown("iv_${it}_select"))
            assertTrue(launch.shown("iv_${it}_un_select"))
        }
    }
}
