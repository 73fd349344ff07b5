/*
 * Stand-in for the kotlinx.android.synthetic properties of layout fragment_tab_first: the Kotlin
 * Android Extensions compiler plugin that generated them is gone (it works only with Kotlin
 * 1.7). Each property finds the view by id in the fragment's view, for MainFragment.
 */
package kotlinx.android.synthetic.main.fragment_tab_first

import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.google.android.material.navigation.NavigationView
import com.zenviria.workshop.R

/**
 * Throws without a fragment view, where the plugin gave null; nothing is cached.
 */
val Fragment.mToolBarFragment: Toolbar
    get() = requireView().findViewById(R.id.mToolBarFragment)

val Fragment.nav_view: NavigationView
    get() = requireView().findViewById(R.id.nav_view)

val Fragment.drawer_layout: DrawerLayout
    get() = requireView().findViewById(R.id.drawer_layout)
