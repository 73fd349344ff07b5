/*
 * Part of the Fragmentation stand-in (me.yokeyword.fragmentation, not served by any Maven
 * registry): the fragment transactions SupportActivity and SupportFragment share.
 */
package me.yokeyword.fragmentation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

final class Pages {
    private Pages() {
    }

    private static String tag(ISupportFragment page) {
        return page.getClass().getName();
    }

    /** Adds the root page to the container; it is the first back-stack entry. */
    static void loadRoot(FragmentManager fm, int containerId, ISupportFragment root) {
        fm.beginTransaction()
                .add(containerId, (Fragment) root, tag(root))
                .addToBackStack(tag(root))
                .commitAllowingStateLoss();
    }

    /** Adds all pages to the container as one back-stack entry; only the one at showPosition shows. */
    static void loadMultipleRoot(FragmentManager fm, int containerId, int showPosition, ISupportFragment... pages) {
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            Fragment f = (Fragment) pages[i];
            ft.add(containerId, f, tag(pages[i]));
            if (i != showPosition) {
                ft.hide(f);
            }
        }
        ft.addToBackStack(tag(pages[showPosition])).commitAllowingStateLoss();
    }

    /** Puts {@code to} over {@code from} in from's container, hiding from; pop() brings from back. */
    static void start(Fragment from, ISupportFragment to, FragmentAnimator animator) {
        FragmentTransaction ft = from.getParentFragmentManager().beginTransaction();
        if (animator != null) {
            ft.setCustomAnimations(animator.getEnter(), animator.getExit(),
                    animator.getPopEnter(), animator.getPopExit());
        }
        ft.add(from.getId(), (Fragment) to, tag(to))
                .hide(from)
                .addToBackStack(tag(to))
                .commitAllowingStateLoss();
    }

    static void showHide(FragmentManager fm, ISupportFragment show, ISupportFragment hide) {
        FragmentTransaction ft = fm.beginTransaction().show((Fragment) show);
        // A null hide hides nothing here, whereas Fragmentation's showHideFragment then hides
        // every other fragment of the manager.
        if (hide != null && hide != show) {
            ft.hide((Fragment) hide);
        }
        ft.commitAllowingStateLoss();
    }

    @SuppressWarnings("unchecked")
    static <T extends ISupportFragment> T find(FragmentManager fm, Class<T> cls) {
        Fragment f = fm.findFragmentByTag(cls.getName());
        return cls.isInstance(f) ? (T) f : null;
    }

    /**
     * Hands the back press to the page on top (the last added one that shows), its own top child
     * first. Returns true when a page consumed it.
     */
    static boolean dispatchBack(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof ISupportFragment && f.isAdded() && !f.isHidden()) {
                return dispatchBack(f.getChildFragmentManager())
                        || ((ISupportFragment) f).onBackPressedSupport();
            }
        }
        return false;
    }
}
