/*
 * Screen registered under the route /hw_run/zy_sz, which ZyRunFragment pushes when its type is 0.
 * It inflates hw_run_sz_fragment, and its only behaviour is a back button.
 */
package com.zm.sport_zy.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseFragment
import com.zm.jtx.R

@Route(path = "/hw_run/zy_sz")
class ZyRunSzFragment : BaseFragment() {
    private var llBack: LinearLayout? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.hw_run_sz_fragment, container, false)
    }

    /**
     * The back view is looked up on first visibility, once the view exists; tapping it calls
     * router.back().
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        llBack = view?.findViewById(R.id.ll_back)
        llBack?.setOnClickListener {
            router.back()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
