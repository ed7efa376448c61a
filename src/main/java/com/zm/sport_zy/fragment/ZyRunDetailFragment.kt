/*
 * Shows the day count and date of the record that ZyRunFragment stores under PREFS_KEY. The record
 * is read once, when the page first shows, and a tap on ll_back pops back to the page that pushed
 * it.
 */
package com.zm.sport_zy.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.utils.StringUtils
import com.zm.jtx.R
import configs.getSp
import org.json.JSONObject

/**
 * This path is the one ZyRunFragment pushes from tv_detail. It shows the every_home_dk record.
 */
@Route(path = "/hw_run/zy_run_detail")
class ZyRunDetailFragment : BaseFragment() {
    private var llBack: LinearLayout? = null
    private var tvDay: AppCompatTextView? = null
    private var tvDate: AppCompatTextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.hw_run_detail_fragment, container, false)
    }

    /**
     * Views are looked up here rather than in onCreateView because the view already exists by now;
     * BaseFragment calls this only once per instance.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        llBack = view?.findViewById(R.id.ll_back)
        tvDay = view?.findViewById(R.id.tv_day)
        tvDate = view?.findViewById(R.id.tv_date)
        val sp = Kue.kue.getSp().getString(ZyRunFragment.PREFS_KEY, "")
        // A missing or empty record leaves both texts as the layout sets them.
        if (!StringUtils.isEmpty(sp)) {
            val record = JSONObject(sp)
            // For example, sport_day 1 reads as 第1天.
            tvDay?.text = "第" + record.getString("sport_day") + "天"
            tvDate?.text = "最近记录：" + record.getString("date")
        }
        llBack?.setOnClickListener {
            router.back()
        }
    }
}
