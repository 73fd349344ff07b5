/*
 * Fragment transition animator for the Fragmentation library that swaps in four vertical animation
 * resources for enter, exit, pop-enter and pop-exit. It is Parcelable so the animator can be saved
 * and restored along with fragment state.
 */
package com.zenviria.workshop.ui.fragment.main;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenviria.workshop.R;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * 默认的竖向动画,可自定义動畫，設置時參考父類{@link FragmentAnimator}
 */
public class NewDefaultVerticalAnimator extends FragmentAnimator implements Parcelable {
    public NewDefaultVerticalAnimator() {
        super.enter = R.anim.new_v_fragment_enter;
        super.exit = R.anim.new_v_fragment_exit;
        super.popEnter = R.anim.new_v_fragment_pop_enter;
        super.popExit = R.anim.new_v_fragment_pop_exit;
    }

    /**
     * writeToParcel and this constructor both defer to FragmentAnimator, so the parcel holds only
     * the four ids the superclass stores.
     */
    protected NewDefaultVerticalAnimator(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android needs this static CREATOR to rebuild the animator from a Parcel.
     */
    public static final Creator<NewDefaultVerticalAnimator> CREATOR = new Creator<NewDefaultVerticalAnimator>() {
        @Override
        public NewDefaultVerticalAnimator createFromParcel(Parcel in) {
            return new NewDefaultVerticalAnimator(in);
        }

        @Override
        public NewDefaultVerticalAnimator[] newArray(int size) {
            return new NewDefaultVerticalAnimator[size];
        }
    };
}
