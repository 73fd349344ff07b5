/*
 * Collapsible section: a header with a coloured oval, a title and an arrow, above a four-column
 * grid of UnitDataBean items. Callers fill the content with initData and set the starting open or
 * closed state with initShow. Tapping the header rotates the arrow and animates the grid's height
 * between 0 and a height measured before a draw. When the rotation ends, the state flips and is
 * saved as a boolean under the spName key. setShowSwitch can also show a switch bound to a
 * separate saved boolean.
 */
package com.zenviria.workshop.newui.home.unit;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.base.LogUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.UnitDataBean;
import com.zenviria.workshop.newui.laboratory.UnitItemAdapter;
import com.zenviria.workshop.utils.SPUtils;
import com.zenviria.workshop.utils.ScreenUtils;

import java.util.List;

public class UnitDataView extends FrameLayout implements View.OnClickListener {
    /**
     * Duration in milliseconds shared by the arrow rotation and both height animations.
     */
    private int time = 400;
    private Context context;
    private View itemView;
    private View item_unit_data_layout_container;
    private View item_unit_data_layout_container_left_bg;
    private TextView item_unit_data_layout_container_tv_title;
    private ImageView item_unit_data_layout_container_iv_right;
    private RecyclerView item_unit_data_layout_container_RecyclerView;
    private SwitchCompat mSwitchCompat;
    private View mSwitchCompatLayout;
    private ObjectAnimator rotationAnimator;
    /**
     * Grid height recorded by initOriginalHeight. It stays 0 until a pre-draw pass reports a
     * non-zero measured height, and onClick treats 0 as unknown.
     */
    private int originalHeight;
    private String spName;
    /**
     * True while the grid is open. It flips only when the arrow rotation ends, not at the click,
     * so onClick sees the state from before the tap.
     */
    private boolean show;

    public UnitDataView(Context context) {
        this(context, null);
    }

    public UnitDataView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnitDataView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this view as parent and attaches the result, so itemView is this
        // FrameLayout itself and the lookups below search its new children.
        itemView = inflater.inflate(R.layout.item_unit_two_data_layout, this);
        item_unit_data_layout_container = itemView.findViewById(R.id.item_unit_data_layout_container);
        item_unit_data_layout_container_left_bg = itemView.findViewById(R.id.item_unit_data_layout_container_left_bg);
        item_unit_data_layout_container_tv_title = itemView.findViewById(R.id.item_unit_data_layout_container_tv_title);
        item_unit_data_layout_container_iv_right = itemView.findViewById(R.id.item_unit_data_layout_container_iv_right);
        item_unit_data_layout_container_RecyclerView = itemView.findViewById(R.id.item_unit_data_layout_container_RecyclerView);
        mSwitchCompat = itemView.findViewById(R.id.mSwitchCompat);
        mSwitchCompatLayout = itemView.findViewById(R.id.mSwitchCompatLayout);
        item_unit_data_layout_container.setOnClickListener(this);
        // Registered here so the grid's height is read after the first layout and before the first
        // draw.
        initOriginalHeight();
        // The switch and its row stay hidden unless setShowSwitch is called.
        mSwitchCompat.setVisibility(View.GONE);
        mSwitchCompatLayout.setVisibility(View.GONE);

    }

    public void setShowSwitch() {
        mSwitchCompat.setVisibility(View.VISIBLE);
        mSwitchCompatLayout.setVisibility(View.VISIBLE);
        // Reads the saved flag, default false, from the same preferences file that holds the
        // section state. This happens before the listener is attached, so setChecked does not
        // write the value straight back.
        boolean is_nan = SPUtils.getBoolean("sp_file_name", SPUtils.is_nan, false);
        mSwitchCompat.setChecked(is_nan);

        mSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.saveValue("sp_file_name", SPUtils.is_nan, isChecked);
            }
        });
    }

    private void initOriginalHeight() {
        // 需要在视图布局完成后获取原始高度
        item_unit_data_layout_container_RecyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so only the first pre-draw after registration
                // records a height. Returning true lets that draw go ahead.
                item_unit_data_layout_container_RecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                originalHeight = item_unit_data_layout_container_RecyclerView.getMeasuredHeight();
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_unit_data_layout_container) {
            // The header stays unclickable until the rotation ends, so a second tap cannot start
            // overlapping animations or flip show twice.
            item_unit_data_layout_container.setClickable(false);
            // An open section turns the arrow from 0 to 180 degrees and a closed one from 180 to
            // 360. This matches the 180 set by initShow for a closed start.
            if (show) {
                rotationAnimator = ObjectAnimator.ofFloat(item_unit_data_layout_container_iv_right, "rotation", 0f, 180f);
            } else {
                rotationAnimator = ObjectAnimator.ofFloat(item_unit_data_layout_container_iv_right, "rotation", 180f, 360f);
            }
            rotationAnimator.setDuration(time);
            rotationAnimator.setInterpolator(new LinearInterpolator());
            rotationAnimator.start();
            rotationAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    show = !show;
                    // Saves the new state under spName in sp_file_name, so a later initShow can be
                    // given it back.
                    SPUtils.saveValue("sp_file_name", spName, show);
                    item_unit_data_layout_container.setClickable(true);
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {

                }
            });

            LogUtils.Sming(" originalHeight " + originalHeight);


            if (show) {
                collapseView(item_unit_data_layout_container_RecyclerView);
            } else {
                // With no known height, the grid is only made visible, without animation. A new
                // pre-draw listener then records its height for the next expand.
                if (originalHeight == 0) {
                    item_unit_data_layout_container_RecyclerView.setVisibility(VISIBLE);
                    initOriginalHeight();
                } else {
                    expandView(item_unit_data_layout_container_RecyclerView);
                }
            }
        }
    }

    private void expandView(final View view) {
        view.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The height field is changed in place and starts at 0, and the first update's
        // requestLayout applies it. Afterwards the grid keeps a fixed height of originalHeight
        // pixels, so later content changes do not resize it.
        params.height = 0;

        ValueAnimator animator = ValueAnimator.ofInt(0, originalHeight);
        animator.setDuration(time);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int height = (int) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = height;
                view.requestLayout();
            }
        });

        animator.start();
    }

    private void collapseView(final View view) {
        // Shrinks the grid from the recorded height to 0. The view is set GONE only at the end, so
        // it stays in layout while shrinking. The params are left at height 0, which is also where
        // expandView starts.
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 0);
        animator.setDuration(time);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int height = (int) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = height;
                view.requestLayout();
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }
        });
        animator.start();
    }


    /**
     * quan_color fills an oval drawable with 140 dp square bounds, used as the left background.
     * isXiangXia picks which arrow drawable to show. Each call builds a new grid adapter from the
     * given list and listener, which replaces any earlier adapter.
     */
    public void initData(int quan_color, String tv_title, boolean isXiangXia, List<UnitDataBean> unitDataBeans, UnitItemAdapter.OnAdapterClickListener onAdapterClickListener) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setBounds(0, 0, ScreenUtils.dp2px(getContext(), 140),
                ScreenUtils.dp2px(getContext(), 140));
        drawable.setColor(quan_color);
        item_unit_data_layout_container_left_bg.setBackground(drawable);
        item_unit_data_layout_container_tv_title.setText(tv_title);


        item_unit_data_layout_container_iv_right.setImageResource(isXiangXia ? R.drawable.xiangxia : R.drawable.xiangshang);

        LayoutAnimationController lac = AnimationUtils.loadLayoutAnimation(context, R.anim.lib_res_anim_list_fall_down);
        item_unit_data_layout_container_RecyclerView.setLayoutAnimation(lac);
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(context, 4, RecyclerView.VERTICAL, false);
        item_unit_data_layout_container_RecyclerView.setLayoutManager(mGridLayoutManager);
        item_unit_data_layout_container_RecyclerView.setAdapter(new UnitItemAdapter(context, unitDataBeans, onAdapterClickListener));
    }

    /**
     * Sets the state without animating or saving. An open section gets the xiangxia arrow, which
     * replaces the one chosen in initData if initShow is called after it. A closed section hides
     * the grid and turns the arrow to 180 degrees, where the rotation in onClick begins.
     */
    public void initShow(boolean show, String spName) {
        this.spName = spName;
        this.show = show;
        if (show) {
            item_unit_data_layout_container_iv_right.setImageResource(R.drawable.xiangxia);
            item_unit_data_layout_container_RecyclerView.setVisibility(View.VISIBLE);
        } else {
            item_unit_data_layout_container_RecyclerView.setVisibility(View.GONE);
            item_unit_data_layout_container_iv_right.setRotation(180);
        }
    }
}
