/*
 * The home page inflates its layout, keeps the status view and calls that view's onDestroy when
 * the fragment's view goes away, so work started by the status view ends with it.
 */
package com.zenviria.transmission;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The first page: the Wi-Fi status, the address to open in a browser and the start/stop button.
 */
public class FlashSendHomeFragment extends FlashSendBaseFragment {

    private StatusView mStatusView;

    @Override
    protected int getLayoutId() {
        return R.layout.flash_send_home_fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so that onDestroyView can reach the status view.
        mStatusView = view.findViewById(R.id.statusView);
    }

    @Override
    public void onDestroyView() {
        // ends StatusView's bus subscription
        mStatusView.onDestroy();
        super.onDestroyView();
    }
}
