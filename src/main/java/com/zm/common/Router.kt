package com.zm.common

import androidx.fragment.app.Fragment

/**
 * Opens the fragment of a route path over the fragment that asks, with a back-stack entry, so
 * back() shows the asking fragment again with its views and listeners as they were.
 */
class Router(private val fragment: Fragment) {
    companion object {
        /**
         * Route path to a new fragment. The start fills it, as @Route is kept in class files only.
         */
        val routes = HashMap<String, () -> Fragment>()
    }

    fun push(path: String) {
        val target = routes[path]?.invoke() ?: return
        fragment.parentFragmentManager.beginTransaction()
            .hide(fragment)
            .add(fragment.id, target)
            .addToBackStack(path)
            .commit()
    }

    fun back() {
        fragment.parentFragmentManager.popBackStack()
    }
}
