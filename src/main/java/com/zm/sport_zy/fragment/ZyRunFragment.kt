/*
 * Shows a daily check-in panel with a day counter, a cup counter and a live step count, and opens
 * other screens. The counters live as one JSON string under PREFS_KEY in the preferences from
 * Kue.kue.getSp(). recordEntry reads that string, updates it and writes it back, then calls
 * refreshDisplay, which reads it again to set tvOne and tvThree. Views are looked up and listeners
 * attached in onFragmentFirstVisible, so no tap reaches recordEntry before that has run. The rlOne
 * and rlTwo choices set type, and type decides which route tvJump opens.
 */
package com.zm.sport_zy.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.mediamain.android.sn.g
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.utils.LogUtils
import com.zm.common.utils.StringUtils
import com.zm.common.utils.ToastUtils
import com.zm.jtx.R
import com.zm.sport_zy.util.StepManager
import configs.getSp
import org.json.JSONObject

class ZyRunFragment : BaseFragment() {

    companion object {
        const val TAG = "ZyRunFragment"
        /**
         * Preference key for the JSON record with the keys sport_day, drink_sum, is_current_dk and
         * date.
         */
        const val PREFS_KEY = "every_home_dk"
    }

    private var rlOne: RelativeLayout? = null
    private var rlTwo: RelativeLayout? = null
    private var imgOne: AppCompatImageView? = null
    private var imgTwo: AppCompatImageView? = null
    private var tvDetail: AppCompatTextView? = null
    private var tvJump: AppCompatTextView? = null

    private var llOne: LinearLayout? = null
    private var llTwo: LinearLayout? = null
    private var llThree: LinearLayout? = null
    private var tvOne: AppCompatTextView? = null
    private var tvTwo: AppCompatTextView? = null
    private var tvThree: AppCompatTextView? = null


    /**
     * Set to 0 or 1 by the rlOne and rlTwo taps; while it is still -1, tapping tvJump pushes
     * nothing.
     */
    private var type = -1

    /**
     * Applies one tap: type 0 adds a day at most once per g.b.d() value, and type 1 adds a cup.
     * Example: the stored record is {sport_day 3, drink_sum 2, is_current_dk true, date X} and
     * g.b.d() gives Y. The date mismatch clears the flag and the cups, so type 0 stores sport_day
     * 4, drink_sum 0, is_current_dk true and date Y.
     */
    private fun recordEntry(type: Int) {
        val mSp = Kue.kue.getSp()

        val everyHomeDkStr = mSp.getString(PREFS_KEY, "")
        val editor = mSp.edit()
        val record = if (!StringUtils.isEmpty(everyHomeDkStr)) {
            JSONObject(everyHomeDkStr)
        } else JSONObject()
        LogUtils.debug(TAG, "本地保存的数据" + everyHomeDkStr)
        var isCurrentDk: Boolean
        var drinkSum: Int
        var sportDay: Int
        // A non-empty string must hold all four keys, because org.json getInt, getBoolean and
        // getString throw JSONException when a key is missing.
        if (!StringUtils.isEmpty(everyHomeDkStr)) {
            sportDay = record.getInt("sport_day")
            drinkSum = record.getInt("drink_sum")
            isCurrentDk = record.getBoolean("is_current_dk")
            val saveDate = record.getString("date")
            val currentDate = g.b.d()
            // Only the flag and the cup count reset on a date change; sport_day carries over.
            if (saveDate != currentDate) {
                isCurrentDk = false
                drinkSum=0
                record.put("is_current_dk", false)
                record.put("drink_sum", 0)
            }
        } else {
            isCurrentDk = false
            drinkSum = 0
            sportDay = 0
        }
        if (type == 0) {
            if (!isCurrentDk) {
                record.put("sport_day", sportDay + 1)
                record.put("is_current_dk", true)
            } else {
                ToastUtils.toast("今日已打过卡")
            }
        }
        if (type == 1) {
            record.put("drink_sum", drinkSum + 1)
        }
        // The date is written on every call, so the next call compares against this value.
        record.put("date", g.b.d())

        //执行保存
        editor.putString(PREFS_KEY, record.toString())
        editor.apply()


        // apply() updates the in-memory preferences at once, so the reread here sees the record
        // just written.
        refreshDisplay()
    }

    private fun refreshDisplay() {
        val mSp = Kue.kue.getSp()
        val sp = mSp.getString(PREFS_KEY, "")

        if (!StringUtils.isEmpty(sp)) {
            val record = JSONObject(sp)
            val sportDay = record.getString("sport_day")
            var drinkSum = record.getInt("drink_sum")
            val saveDate = record.getString("date")
            val currentDate = g.b.d()
            // Shows zero cups for a record saved under another date but does not write that reset
            // back; recordEntry does the write.
            if (saveDate != currentDate) {
                drinkSum = 0
            }
            tvOne?.text = "第" + sportDay + "天"
            tvThree?.text = drinkSum.toString() + "杯水"
        } else {
            // On first use this stores a zeroed record with an empty date and leaves the texts as
            // inflated.
            val initRecord = JSONObject()
            initRecord.put("sport_day", 0)
            initRecord.put("drink_sum", 0)
            initRecord.put("is_current_dk", false)
            initRecord.put("date", "")

            val editor = mSp.edit()
            editor.putString(PREFS_KEY, initRecord.toString())
            editor.apply()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.hw_run_fragment, container, false)
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        rlOne = view?.findViewById(R.id.rl_one)
        rlTwo = view?.findViewById(R.id.rl_two)
        imgOne = view?.findViewById(R.id.iv_one)
        imgTwo = view?.findViewById(R.id.iv_two)
        tvDetail = view?.findViewById(R.id.tv_detail)
        tvJump = view?.findViewById(R.id.tv_jump)
        llOne = view?.findViewById(R.id.ll_one)
        llTwo = view?.findViewById(R.id.ll_two)
        llThree = view?.findViewById(R.id.ll_three)
        tvOne = view?.findViewById(com.zm.sport_zy.R.id.tv_one)
        tvTwo = view?.findViewById(R.id.tv_two)
        tvThree = view?.findViewById(R.id.tv_three)
        // Fills the counters before any listener exists, and creates the initial record if none is
        // stored.
        refreshDisplay()
        rlOne?.setOnClickListener {
            imgOne?.visibility = View.VISIBLE
            imgTwo?.visibility = View.GONE
            tvJump?.text = "点此进入运动"
            type = 0
        }
        rlTwo?.setOnClickListener {
            imgOne?.visibility = View.GONE
            imgTwo?.visibility = View.VISIBLE
            tvJump?.text = "点此进入运动"
            type = 1
        }
        // llOne adds a day and llThree adds a cup; llTwo gets no listener.
        llOne?.setOnClickListener {
            recordEntry(0)
        }
        llThree?.setOnClickListener {
            recordEntry(1)
        }
        tvDetail?.setOnClickListener {
            router.push("/hw_run/zy_run_detail")
        }
        tvJump?.setOnClickListener {
            if (type == 0) {
                router.push("/hw_run/zy_sz")
            } else if (type == 1) {
                router.push("/hw_run/zy_sport")
            }
        }

        // 初始化步数管理器
        val stepManager = StepManager.instance
        // requireActivity throws if the fragment is not attached, so this runs only while it has a
        // host activity.
        stepManager.initialize(requireActivity())

        // 观察步数变化
        tvTwo?.text = stepManager.currentSteps().toString()
        // The text is first set from currentSteps, and then each value passed to this callback
        // replaces it.
        stepManager.observeSteps { steps ->
            tvTwo?.text = steps.toString()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
