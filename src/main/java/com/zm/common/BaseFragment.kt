package com.zm.common

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {
    private var firstVisible = true

    val router by lazy { Router(this) }

    /**
     * Called once, the first time the fragment is shown with its view made. Subclasses bind their
     * views here.
     */
    open fun onFragmentFirstVisible() {
    }

    override fun onResume() {
        super.onResume()
        if (firstVisible && !isHidden) {
            firstVisible = false
            onFragmentFirstVisible()
        }
    }
}
