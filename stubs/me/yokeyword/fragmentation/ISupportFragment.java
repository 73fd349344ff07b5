/*
 * Stand-in for Fragmentation's ISupportFragment (me.yokeyword.fragmentation), which no Maven
 * registry serves. Written from the app's callers only.
 */
package me.yokeyword.fragmentation;

/** A page that SupportActivity/SupportFragment can load, start and hand the back press to. */
public interface ISupportFragment {

    /** Returns true when the page consumed the back press. */
    boolean onBackPressedSupport();
}
