/*
 * Runs a timed training screen with three parts: a 30 or 60 minute countdown that a Handler ticks
 * once a second, two numeric counters chosen from a bottom dialog, and three daily check-in
 * targets stored as JSON in shared preferences. Views are looked up and listeners wired only in
 * onFragmentFirstVisible, so every view field stays null until then and each use goes through a
 * safe call. The start button, the reset button, the duration toggles and TimerCallback share the
 * timer state, and a pending MSG_TICK message means the countdown is running. initRecord reads the
 * check-in record and markTargetDone updates it, and both end by calling refreshRecordViews to
 * redraw the three icons.
 */
package com.zm.sport_zy.fragment

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.mediamain.android.sn.g
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.utils.LogUtils
import com.zm.common.utils.StringUtils
import com.zm.jtx.R
import com.zm.module.walk.core.SportStepJsonUtils

import configs.getSp

import org.json.JSONObject

@Route(path = "/hw_run/zy_sport")
class ZyRunSportFragment : BaseFragment() {
    private var tvMin: AppCompatTextView? = null
    private var tvResetView: AppCompatImageView? = null
    private var llBackLayout: LinearLayout? = null
    private var tvCountTimeOne: AppCompatTextView? = null
    private var tvCountTimeTwo: AppCompatTextView? = null
    private var rlCountOne: RelativeLayout? = null
    private var rlCountTwo: RelativeLayout? = null
    private var llTimeOne: LinearLayout? = null
    private var llTimeTwo: LinearLayout? = null
    private var tvStartSport: AppCompatTextView? = null
    /**
     * True while the countdown runs. The start button flips it, and reset and TimerCallback clear
     * it when the count reaches zero, which keeps the button label in step with it.
     */
    private var state = false
    private var ivOneSelect: AppCompatImageView? = null
    private var ivOneUnSelect: AppCompatImageView? = null
    private var ivTwoSelect: AppCompatImageView? = null
    private var ivTwoUnSelect: AppCompatImageView? = null
    private var ivThreeSelect: AppCompatImageView? = null
    private var ivThreeUnSelect: AppCompatImageView? = null
    private var llDkOne: LinearLayout? = null
    private var llDkTwo: LinearLayout? = null
    private var llDkThree: LinearLayout? = null
    /**
     * Built with the looper of the thread that constructs the fragment. TimerCallback receives
     * each MSG_TICK on that looper and writes to the views directly.
     */
    private var mHandler = Handler(TimerCallback())
    /**
     * Remaining seconds of the countdown. TimerCallback lowers it by one per tick, and
     * applyDuration restores it to the full length.
     */
    private var countDown:Long = HALF_HOUR_SECONDS
    /**
     * Selects the 30 minute duration when true and the 60 minute one when false. Only
     * applyDuration reads it.
     */
    private var isHalfHour = true
    /**
     * Resets both the displayed time and countDown to the full length of the chosen duration and
     * leaves any pending tick alone. Callers decide whether the timer keeps running.
     */
    private fun applyDuration() {
        if (isHalfHour) {
            tvMin?.text = "30:00"
            countDown = HALF_HOUR_SECONDS
        } else {
            tvMin?.text = "60:00"
            countDown = HOUR_SECONDS
        }
    }

    /**
     * Prepares the stored check-in record before the icons are drawn. With no record it writes one
     * with all three targets false and an empty date. With a record whose date differs from g.d()
     * it clears the three flags but leaves the stored date as it was. Any JSON or storage failure
     * is printed and skipped, and refreshRecordViews still runs afterwards.
     */
    private fun initRecord() {

        val item = getSp(Kue.kue).getString(WEEK_RECORD_KEY, "")
        try {
            if (!StringUtils.isEmpty(item)) {
                val json = JSONObject(item)
                val oldDate = json.getString("date")
                // A different stored date resets all three targets
                if(oldDate != g.d()){
                    json.put("is_target_one", false)
                    json.put("is_target_two", false)
                    json.put("is_target_three",false)
                    val edit = getSp(Kue.kue).edit()
                    edit.putString(WEEK_RECORD_KEY, json.toString())
                    edit.apply()

                }

            } else {
                val json = JSONObject()
                json.put("is_target_one", false)
                json.put("is_target_two", false)
                json.put("is_target_three",false)
                json.put("date","")
                val edit = getSp(Kue.kue).edit()
                edit.putString(WEEK_RECORD_KEY, json.toString())
                edit.apply()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        refreshRecordViews()
    }

    /**
     * Sets the flag for target 0, 1 or 2 and stamps the record with g.d(), so initRecord keeps the
     * flags on a later visit while g.d() returns the same value. Any other index only rewrites the
     * date. A missing record starts from an empty object.
     */
    private fun markTargetDone(index: Int) {

        val item = getSp(Kue.kue).getString(WEEK_RECORD_KEY, "")
        val json: JSONObject = if (!StringUtils.isEmpty(item)) {
            JSONObject(item)
        } else {
            JSONObject()
        }
        if (index == 0) {
            json.put("is_target_one",true)
        }
        if (index == 1) {
            json.put("is_target_two",true)
        }
        if (index == 2) {
            json.put("is_target_three",true)
        }
        json.put("date",g.d())
        val edit = getSp(Kue.kue).edit()
        edit.putString(WEEK_RECORD_KEY, json.toString())
        edit.apply()
        // apply updates the in-memory preferences at once, so refreshRecordViews reads the new
        // flag even before the disk write finishes.
        refreshRecordViews()
    }

    /**
     * Shows a full-width dialog pinned to the bottom with five options, tv_end1 to tv_end5.
     * Tapping an option passes its text to bridge and then dismisses the dialog. Tapping outside
     * the dialog or pressing back closes it without calling bridge.
     */
    private fun showOptionDialog(tag : Int = 0, bridge: (value: String) -> Unit) {
        val dialog =
            Dialog(requireActivity(), com.zm.sport_zy.R.style.DialogCommon)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        val inflate = View.inflate(context, R.layout.ynt_dialog_end, null)
        dialog.setContentView(inflate)
        val dialogWindow = dialog.window
        val layoutParams = dialogWindow?.attributes
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams?.gravity = Gravity.BOTTOM
        dialog.window?.attributes = layoutParams

        // With tag 1, the options above the second counter's current value are hidden so the first
        // counter cannot be set higher. For example, a value of 3 hides tv_end4 and tv_end5 and
        // leaves tv_end1 to tv_end3. Values of 5 or more hide nothing.
        if(tag == 1) {
            val countTime = tvCountTimeTwo?.text?:0
            // The label text must parse as an integer. The fallback 0 applies only when the view
            // is null, and it matches no branch, so nothing is hidden.
            val oldCount = countTime.toString().toInt()
            when {
                oldCount == 1 -> {
                    val tvEnd5 = inflate.findViewById<TextView>(R.id.tv_end5)
                    val tvEnd4 = inflate.findViewById<TextView>(R.id.tv_end4)
                    val tvEnd3 = inflate.findViewById<TextView>(R.id.tv_end3)
                    val tvEnd2 = inflate.findViewById<TextView>(R.id.tv_end2)
                    tvEnd5.visibility = View.GONE
                    tvEnd4.visibility = View.GONE
                    tvEnd3.visibility = View.GONE
                    tvEnd2.visibility = View.GONE
                }
                oldCount == 2 -> {
                    val tvEnd5 = inflate.findViewById<TextView>(R.id.tv_end5)
                    val tvEnd4 = inflate.findViewById<TextView>(R.id.tv_end4)
                    val tvEnd3 = inflate.findViewById<TextView>(R.id.tv_end3)
                    tvEnd5.visibility = View.GONE
                    tvEnd4.visibility = View.GONE
                    tvEnd3.visibility = View.GONE
                }
                oldCount == 3 -> {
                    val tvEnd5 = inflate.findViewById<TextView>(R.id.tv_end5)
                    val tvEnd4 = inflate.findViewById<TextView>(R.id.tv_end4)
                    tvEnd5.visibility = View.GONE
                    tvEnd4.visibility = View.GONE
                }
                oldCount == 4 -> {
                    val tvEnd5 = inflate.findViewById<TextView>(R.id.tv_end5)
                    tvEnd5.visibility = View.GONE
                }
            }
        }
        val tvEnd1: TextView = inflate.findViewById(R.id.tv_end1)
        tvEnd1.setOnClickListener {
            bridge.invoke(tvEnd1.text.toString())
            dialog.dismiss()
        }

        val tvEnd2: TextView = inflate.findViewById(R.id.tv_end2)
        tvEnd2.setOnClickListener {
            bridge.invoke(tvEnd2.text.toString())
            dialog.dismiss()
        }

        val tvEnd3: TextView = inflate.findViewById(R.id.tv_end3)
        tvEnd3.setOnClickListener {
            bridge.invoke(tvEnd3.text.toString())
            dialog.dismiss()
        }

        val tvEnd4: TextView = inflate.findViewById(R.id.tv_end4)
        tvEnd4.setOnClickListener {
            bridge.invoke(tvEnd4.text.toString())
            dialog.dismiss()
        }

        val tvEnd5: TextView = inflate.findViewById(R.id.tv_end5)
        tvEnd5.setOnClickListener {
            bridge.invoke(tvEnd5.text.toString())
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Only switches icons to their selected state. A false flag leaves both icons of that target
     * unchanged. Each call also logs the raw stored string.
     */
    private fun refreshRecordViews() {
        val item = getSp(Kue.kue).getString(WEEK_RECORD_KEY, "")
        LogUtils.debug(TAG, "当前保存的打卡数据" +item)
        if (!StringUtils.isEmpty(item)) {
            val json = JSONObject(item)
            val finishOne = json.getBoolean("is_target_one")
            val finishTwo = json.getBoolean("is_target_two")
            val finishThree = json.getBoolean("is_target_three")
            if (finishOne) {
                ivOneSelect?.visibility = View.VISIBLE
                ivOneUnSelect?.visibility = View.GONE
            }
            if (finishTwo) {
                ivTwoSelect?.visibility = View.VISIBLE
                ivTwoUnSelect?.visibility = View.GONE
            }
            if (finishThree) {
                ivThreeSelect?.visibility = View.VISIBLE
                ivThreeUnSelect?.visibility = View.GONE
            }

        }

    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates the layout. The view fields are filled later, in onFragmentFirstVisible.
        return inflater.inflate(R.layout.hw_run_sport_fragment, container, false)
    }


    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()

        llBackLayout = view?.findViewById(R.id.ll_back)
        tvResetView = view?.findViewById(R.id.tv_reset)
        tvMin = view?.findViewById(R.id.tv_min)
        tvCountTimeOne = view?.findViewById(R.id.tv_count_time_one)
        tvCountTimeTwo = view?.findViewById(R.id.tv_count_time_two)
        rlCountOne = view?.findViewById(R.id.rl_count_one)
        rlCountTwo = view?.findViewById(R.id.rl_count_two)
        llTimeOne = view?.findViewById(R.id.ll_time_one)
        llTimeTwo = view?.findViewById(R.id.ll_time_two)
        tvStartSport = view?.findViewById(R.id.tv_start_sport)
        ivOneSelect = view?.findViewById(R.id.iv_one_select)
        ivOneUnSelect = view?.findViewById(R.id.iv_one_un_select)
        ivTwoSelect = view?.findViewById(R.id.iv_two_select)
        ivTwoUnSelect = view?.findViewById(R.id.iv_two_un_select)
        ivThreeSelect = view?.findViewById(R.id.iv_three_select)
        ivThreeUnSelect = view?.findViewById(R.id.iv_three_un_select)
        llDkOne = view?.findViewById(R.id.ll_dk_one)
        llDkTwo = view?.findViewById(R.id.ll_dk_two)
        llDkThree = view?.findViewById(R.id.ll_dk_three)


        // Runs after the icon views are bound, because it ends by redrawing them.
        initRecord()

        llBackLayout?.setOnClickListener {
            router.back()
        }

        // Reset removes any pending tick, restores the full duration and returns the button to its
        // stopped label. It leaves isHalfHour as chosen.
        tvResetView?.setOnClickListener {
            mHandler.removeMessages(MSG_TICK)
            applyDuration()
            state = false
            tvStartSport?.text = "开始训练"
        }

        // The first counter's dialog passes tag 1, so it offers only values up to the second
        // counter.
        rlCountOne?.setOnClickListener {
            showOptionDialog(1){
                tvCountTimeOne?.text = it
            }
        }

        llTimeOne?.setOnClickListener {
            isHalfHour = true
            applyDuration()
            // A pending tick means the timer is running, so the tick is rescheduled and the first
            // tick of the new duration comes a full second later. When the timer is paused, only
            // the display and countDown change, and the timer stays stopped.
            if (mHandler.hasMessages(MSG_TICK)) {
                mHandler.removeMessages(MSG_TICK)
                mHandler.sendEmptyMessageDelayed(MSG_TICK, TICK_MILLIS)
            }
        }

        llTimeTwo?.setOnClickListener {
            isHalfHour = false
            applyDuration()
            if (mHandler.hasMessages(MSG_TICK)) {
                mHandler.removeMessages(MSG_TICK)
                mHandler.sendEmptyMessageDelayed(MSG_TICK, TICK_MILLIS)
            }
        }

        // The second counter's dialog has no limit. When the new value is below the first counter,
        // it pulls the first counter down too. For example, first 4 and a new second value of 2
        // leave both at 2, which keeps the first no greater than the second. Option texts must
        // parse as integers.
        rlCountTwo?.setOnClickListener {
            showOptionDialog{
                val countTime = tvCountTimeOne?.text?:0
                val oldCount = countTime.toString().toInt()
                val newCount = it.toInt()
                if(oldCount > newCount) {
                    tvCountTimeOne?.text = it
                }
                tvCountTimeTwo?.text = it
            }
        }

        // Each tap toggles state. Starting schedules one tick a second ahead, and TimerCallback
        // keeps the chain going. Pausing removes the pending tick and leaves countDown where it
        // was, so the next start resumes from that value.
        tvStartSport?.setOnClickListener {
            state = !state
            if (state) {
                tvStartSport?.text = "暂停训练"
                mHandler.sendEmptyMessageDelayed(MSG_TICK, TICK_MILLIS)
            } else {
                mHandler.removeMessages(MSG_TICK)
                tvStartSport?.text = "开始训练"
            }

        }

        llDkOne?.setOnClickListener {
            markTargetDone(0)
        }
        llDkTwo?.setOnClickListener {
            markTargetDone(1)
        }
        llDkThree?.setOnClickListener {
            markTargetDone(2)
        }
    }


    /**
     * Handles MSG_TICK once per second: it lowers countDown, shows the new value through
     * SportStepJsonUtils.getTimeByMinStep and schedules the next tick. When the count reaches 0,
     * as after 1800 ticks on the 30 minute setting, it stops, sets the stopped label and restores
     * the full duration. Returning false lets the Handler run its own handleMessage as well.
     */
    inner class TimerCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            if (msg.what == MSG_TICK) {
                countDown--
                val timeStr = SportStepJsonUtils.getTimeByMinStep(countDown)
                tvMin?.text = timeStr
                if (countDown <= 0) {
                    mHandler.removeMessages(MSG_TICK)
                    state = false
                    tvStartSport?.text = "开始训练"
                    applyDuration()
                } else {
                    mHandler.sendEmptyMessageDelayed(MSG_TICK, TICK_MILLIS)
                }
            }
            return false
        }
    }


    companion object {
        const val HALF_HOUR_SECONDS = 1800L
        const val HOUR_SECONDS = 3600L
        private const val TICK_MILLIS = 1000L
        /**
         * The what code of the countdown message. The duration toggles check hasMessages on it to
         * tell whether the timer is running.
         */
        private const val MSG_TICK = 3
        /**
         * Shared-preferences key holding the check-in record as JSON with the fields
         * is_target_one, is_target_two, is_target_three and date.
         */
        const val WEEK_RECORD_KEY = "week_dk_record"
        const val TAG = "ZyRunSportFragment"
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the pending tick ends the self-rescheduling chain, which would otherwise keep
        // updating the view fields after the view is destroyed.
        mHandler.removeMessages(MSG_TICK)
    }

}
