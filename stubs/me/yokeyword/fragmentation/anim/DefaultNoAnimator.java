/*
 * Stand-in for Fragmentation's DefaultNoAnimator (me.yokeyword.fragmentation.anim), which no
 * Maven registry serves.
 */
package me.yokeyword.fragmentation.anim;

/** Pages appear and leave without animation (all four ids 0). */
public class DefaultNoAnimator extends FragmentAnimator {
}
