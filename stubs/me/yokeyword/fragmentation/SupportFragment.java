/*
 * Stand-in for Fragmentation's SupportFragment (me.yokeyword.fragmentation), which no Maven
 * registry serves. Written from the app's callers: _mActivity, start, pop, popChild,
 * findFragment, loadRootFragment, loadMultipleRootFragment, showHideFragment,
 * onBackPressedSupport, as androidx fragment transactions.
 */
package me.yokeyword.fragmentation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class SupportFragment extends Fragment implements ISupportFragment {
    /** The host activity, set in onAttach. */
    protected SupportActivity _mActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        _mActivity = (SupportActivity) context;
    }

    /** Shows {@code toFragment} over this page, in this page's container, with the host's animator. */
    public void start(ISupportFragment toFragment) {
        // Always takes the host's animator, whereas Fragmentation's SupportFragment can have its
        // own, from its onCreateFragmentAnimator or setFragmentAnimator.
        Pages.start(this, toFragment, _mActivity.getFragmentAnimator());
    }

    /** Goes back to the page below this one. */
    public void pop() {
        getParentFragmentManager().popBackStack();
    }

    /** Goes back one page among this page's children. */
    public void popChild() {
        getChildFragmentManager().popBackStack();
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        Pages.loadRoot(getChildFragmentManager(), containerId, toFragment);
    }

    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        Pages.loadMultipleRoot(getChildFragmentManager(), containerId, showPosition, toFragments);
    }

    /** Shows {@code showFragment} and hides {@code hideFragment}, both children of this page. */
    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        Pages.showHide(getChildFragmentManager(), showFragment, hideFragment);
    }

    /** Finds a page by class among this page's children. */
    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return Pages.find(getChildFragmentManager(), fragmentClass);
    }

    /** Returns true to consume the back press; by default the host handles it. */
    @Override
    public boolean onBackPressedSupport() {
        return false;
    }
}
