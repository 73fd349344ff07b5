/*
 * Stand-in for Fragmentation's ISupportActivity (me.yokeyword.fragmentation), which no Maven
 * registry serves. Written from the app's callers only.
 */
package me.yokeyword.fragmentation;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/** The host of Fragmentation pages: keeps the animations that start() uses, takes the back press. */
public interface ISupportActivity {

    /**
     * The library's interface also declares getSupportDelegate and extraTransaction.
     */
    FragmentAnimator getFragmentAnimator();

    void setFragmentAnimator(FragmentAnimator fragmentAnimator);

    FragmentAnimator onCreateFragmentAnimator();

    void onBackPressedSupport();
}
