/*
 * Stand-in for the kotlinx.android.synthetic properties of layout fragment_detail: the Kotlin
 * Android Extensions compiler plugin that generated them is gone (it works only with Kotlin
 * 1.7). Each property finds the view by id in the fragment's view, as the plugin's did, for
 * HomeFragment, ImportHomeFragment and HandleWriteListFragment.
 */
package kotlinx.android.synthetic.main.fragment_detail

import android.view.View
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenviria.workshop.R
import com.zenviria.workshop.ui.view.FABToolbarLayout
import com.zenviria.workshop.utils.RecyclerViewEmptySupport

/**
 * requireView() throws once the fragment has no view, unlike the plugin's properties, which gave
 * null; each read also searches afresh, where the plugin cached views.
 */
val Fragment.toDoRecyclerView: RecyclerViewEmptySupport
    get() = requireView().findViewById(R.id.toDoRecyclerView)

val Fragment.toDoEmptyView: View
    get() = requireView().findViewById(R.id.toDoEmptyView)

val Fragment.mSwipeRefreshLayout: SwipeRefreshLayout
    get() = requireView().findViewById(R.id.mSwipeRefreshLayout)

val Fragment.mFloatingActionButtonLayout: View
    get() = requireView().findViewById(R.id.mFloatingActionButtonLayout)

val Fragment.mFloatingActionButtonText: View
    get() = requireView().findViewById(R.id.mFloatingActionButtonText)

val Fragment.mFloatingActionButtonHandleWrite: View
    get() = requireView().findViewById(R.id.mFloatingActionButtonHandleWrite)

/** The next three may be missing from a layout: null then, as the callers expect. */
val Fragment.fabtoolbar: FABToolbarLayout?
    get() = view?.findViewById(R.id.fabtoolbar)

val Fragment.fabtoolbar_fab: View?
    get() = view?.findViewById(R.id.fabtoolbar_fab)

val Fragment.hideToolbarButton: View?
    get() = view?.findViewById(R.id.hideToolbarButton)
