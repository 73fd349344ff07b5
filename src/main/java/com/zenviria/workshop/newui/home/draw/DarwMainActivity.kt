/*
 * Activity hosting one container that loads DrawHomeFragment as root, with no presenter and no
 * fragment transition animation.
 */
package com.zenviria.workshop.newui.home.draw

import androidx.lifecycle.LifecycleObserver

import com.zenviria.base.BaseOldActivity
import com.zenviria.workshop.R

import me.yokeyword.fragmentation.anim.DefaultNoAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

class DarwMainActivity : BaseOldActivity() {
    override fun initData() {
    }

    override fun initListener() {
        // Loading only when findFragment finds none keeps a restored activity from stacking a
        // second root fragment.
        if (findFragment(DrawHomeFragment::class.java) == null) {
            loadRootFragment(R.id.fl_container,DrawHomeFragment.newInstance())
        }
    }

    override fun layoutId(): Int =R.layout.activity_frame_layout

    override fun getPresenter(): LifecycleObserver? {
        return null
    }

    override fun onBackPressedSupport() {
        super.onBackPressedSupport()
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultNoAnimator()
    }
}
