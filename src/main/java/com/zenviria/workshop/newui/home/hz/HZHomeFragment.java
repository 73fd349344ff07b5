/*
 * Builds a screen of swipeable pages under a tab strip, with a back button that closes the host
 * activity and two icons that open dialogs. onViewCreated creates the page adapter and sets it on
 * the pager, registers the inherited page-change callback, and then binds the tabs through a
 * mediator whose tab views come from the inherited makeTabView. Returning 0 from getFragmentType
 * sends those inherited pieces down their tab-icon branch. The title view is kept in a field so
 * that setText can change it later.
 */
package com.zenviria.workshop.newui.home.hz;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.zenviria.base.BaseDialog;
import com.zenviria.workshop.R;
import com.zenviria.transmission.ToastNativeLayoutUtils;

public class HZHomeFragment extends MainBaseFragment {
    private TextView title;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View main = inflater.inflate(R.layout.hz_home_main, null, false);
        return main;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager2 pager = view.findViewById(R.id.view_pager);
        TabLayout tabs = view.findViewById(R.id.tabs);
        View tip = view.findViewById(R.id.tip);
        View back = view.findViewById(R.id.back);
        View tixing_icon_download = view.findViewById(R.id.tixing_icon_download);

        title = view.findViewById(R.id.title);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity returns null once the fragment is detached, so a late click does
                // nothing instead of throwing.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        tixing_icon_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTipGotoDownloadDialog();
            }
        });
        // The adapter goes into the inherited field because the page-change callback calls
        // judgeNeedStop on it for each selected page.
        sectionsPagerAdapter = new SectionsPagerAdapter(getActivity(), 0);
        pager.setAdapter(sectionsPagerAdapter);
        // -1 is ViewPager2's default limit, which leaves offscreen pages to the RecyclerView's own
        // caching rather than to a fixed count.
        pager.setOffscreenPageLimit(-1);
        pager.registerOnPageChangeCallback(changeCallback);
        // attach must follow setAdapter, because the mediator throws if the pager has no adapter.
        // On attach it builds one tab per page and calls makeTabView with each position.
        mediator = new TabLayoutMediator(tabs, pager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                tab.setCustomView(makeTabView(position));
            }
        });

        mediator.attach();
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTipDialog();
            }
        });
    }

    /**
     * The dialog can be dismissed by the close icon, the back key or a touch outside, and its card
     * opens the store page.
     */
    private void showTipGotoDownloadDialog() {
        BaseDialog baseDialog = new BaseDialog(getActivity()).setCustomerContent(R.layout.show_detail_layout);
        baseDialog.setCanceledOnTouchOutside(true);
        baseDialog.setCancelable(true);
        TextView textView = baseDialog.getContainerView().findViewById(R.id.show_detail_layout_et_show_msg);
        ImageView close_dialog_btn = baseDialog.getContainerView().findViewById(R.id.mIvCloseDialog);
        CardView card_msg_one = baseDialog.getContainerView().findViewById(R.id.mSureCardView);
        TextView title = baseDialog.getContainerView().findViewById(R.id.mTitle);
        TextView goto_download_app = baseDialog.getContainerView().findViewById(R.id.goto_download_app);
        textView.setText(getString(R.string.goto_download_hz_app));
        title.setText(getString(R.string.tebietixing));
        goto_download_app.setText(getString(R.string.quxiazaishishi));
        close_dialog_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseDialog.dismiss();
            }
        });
        card_msg_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no app can handle the market scheme, startActivity throws and the catch shows
                // a toast instead.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zenviria.hzsound"));
                    startActivity(intent);
                } catch (Exception e) {
                    ToastNativeLayoutUtils.toast(getActivity(), getString(R.string.bunengdakai));
                }
            }
        });
        baseDialog.show();
    }

    private void showTipDialog() {
         // The dialog is shown at once with an animated image, and the close icon and both text
         // buttons only dismiss it. Setting the listeners after show works, since they are only
         // read on click.
         final BaseDialog dialog = new BaseDialog(getActivity()).setCustomerContent(R.layout.choic_tip_layout);
        View close_dialog_btn = dialog.getContainerView().findViewById(R.id.mIvCloseDialog);
        TextView tv_goto_door = dialog.getContainerView().findViewById(R.id.tv_goto_door);
        View tv_finish_exit = dialog.getContainerView().findViewById(R.id.tv_finish_exit);

        ImageView gif = (ImageView) dialog.getContainerView().findViewById(R.id.gif);//动态GIF图片
        // Glide.with(this) ties the load to this fragment's lifecycle, so the request is dropped
        // when the fragment is destroyed.
        Glide.with(this).load(R.mipmap.wave_frequency).into(gif);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        dialog.show();
        close_dialog_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tv_finish_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tv_goto_door.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
    }




    @Override
    protected int getFragmentType() {
        // 0 selects the branch in the inherited callback and makeTabView that uses
        // PageSettingUtils for tab icons and selection.
        return 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * title is only assigned in onViewCreated, so calling this before the view exists throws.
     */
    public void setText(int resId) {
        title.setText(resId);
    }
}
