/*
 * Base for the flash send pages. It inflates the layout each page names, so subclasses only supply
 * a layout id and their own view setup in onViewCreated.
 */
package com.zenviria.transmission;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenviria.workshop.newui.WorkShopBaseFragment;

/**
 * A page of FlashSendActivity; it shows the layout getLayoutId names.
 */
public abstract class FlashSendBaseFragment extends WorkShopBaseFragment {

    protected abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached here; the fragment manager adds it to container.
        return inflater.inflate(getLayoutId(), container, false);
    }
}
