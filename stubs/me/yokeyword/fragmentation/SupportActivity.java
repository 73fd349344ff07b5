/*
 * Stand-in for Fragmentation's SupportActivity (me.yokeyword.fragmentation), which no Maven
 * registry serves. Written from the app's callers: loadRootFragment, findFragment,
 * onBackPressedSupport, onCreateFragmentAnimator, get/setFragmentAnimator, on AppCompat with
 * androidx fragment transactions.
 */
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivity extends AppCompatActivity implements ISupportActivity {
    private FragmentAnimator fragmentAnimator;

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        Pages.loadRoot(getSupportFragmentManager(), containerId, toFragment);
    }

    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return Pages.find(getSupportFragmentManager(), fragmentClass);
    }

    /** The back key goes to the page on top first; onBackPressedSupport runs if none takes it. */
    @Override
    public void onBackPressed() {
        if (!Pages.dispatchBack(getSupportFragmentManager())) {
            onBackPressedSupport();
        }
    }

    /** Pops the top page while more than the root is stacked, else closes the activity. */
    @Override
    public void onBackPressedSupport() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        // Without an override, pages change with no animation here, whereas Fragmentation's
        // SupportActivity defaults to DefaultVerticalAnimator.
        return new DefaultNoAnimator();
    }

    @Override
    public FragmentAnimator getFragmentAnimator() {
        if (fragmentAnimator == null) {
            fragmentAnimator = onCreateFragmentAnimator();
        }
        return fragmentAnimator;
    }

    @Override
    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
        this.fragmentAnimator = fragmentAnimator;
    }
}
