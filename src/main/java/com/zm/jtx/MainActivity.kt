/*
 * Sets the shared context and fills the route table before super.onCreate, then adds the home
 * fragment over the content view only on a fresh start.
 */
package com.zm.jtx

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.zm.common.Kue
import com.zm.common.Router
import com.zm.sport_zy.fragment.ZyRunDetailFragment
import com.zm.sport_zy.fragment.ZyRunFragment
import com.zm.sport_zy.fragment.ZyRunSportFragment
import com.zm.sport_zy.fragment.ZyRunSzFragment

class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        Kue.kue = applicationContext
        // The route table of the @Route paths.
        Router.routes["/hw_run/zy_sz"] = { ZyRunSzFragment() }
        Router.routes["/hw_run/zy_sport"] = { ZyRunSportFragment() }
        Router.routes["/hw_run/zy_run_detail"] = { ZyRunDetailFragment() }
        super.onCreate(savedInstanceState)
        // A restored state already holds its fragments, so adding another here would stack a
        // second home page.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, ZyRunFragment())
                .commit()
        }
    }
}
