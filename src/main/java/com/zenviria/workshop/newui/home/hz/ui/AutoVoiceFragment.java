/*
 * Plays a tone whose frequency sweeps linearly from a typed start value to a typed end value over
 * a typed number of seconds, optionally looping. Two dialogs let the user pick the volume and the
 * waveform, and both choices are stored in shared preferences. The play button parses and checks
 * the three fields, starts playback through the superclass, then builds a ValueAnimator whose
 * every frame rounds the current frequency and hands it to waveGenerator.init and the on-screen
 * label. A sweep stops when the button is pressed again, when a non-looping sweep ends, or when
 * stopVoice is called. The volume, waveGenerator, currentTypeWave and playing members are
 * inherited and shared with the superclass.
 */
package com.zenviria.workshop.newui.home.hz.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenviria.base.BaseDialog;
import com.zenviria.base.LogUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.home.hz.utils.SharedPreferenceConstants;
import com.zenviria.workshop.newui.home.hz.utils.SharedPreferencesUtils;
import com.zenviria.workshop.newui.home.hz.utils.ToastUtils;
import com.zenviria.workshop.widget.seekbar.IndicatorSeekBar;
import com.zenviria.workshop.widget.seekbar.OnSeekChangeListener;
import com.zenviria.workshop.widget.seekbar.SeekParams;

/**
 * Holds the sweep inputs parsed at the last play press and the animator for the sweep in progress,
 * so each start builds a fresh animator and each stop drops it.
 */
public class AutoVoiceFragment extends OtherBaseFragment {

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Toggle whose state decides whether the next sweep loops; its listener only copies the state
     * into isCycle.
     */
    private SlideButton slideButton;

    private NiceImageView niceImageViewSound;
    private NiceImageView niceImageViewWave1;
    private NiceImageView playOrStop;
    private EditText startEditText;
    private EditText endEditText;
    private EditText timeEditText;
    private TextView hzNew;
    private TextView hzTip;

    /**
     * Written only by the slide button listener and read only when handleNewLogic builds an
     * animator, so flipping the toggle during a sweep takes effect at the next start.
     */
    private boolean isCycle;

    //start frequency
    private Integer startHZ;
    //end frequency
    private Integer endHZ;

    //播放的时间（秒）
    private double timeNum;

    private int nowNewTime;
    private int round;

    /**
     * Non-null while a sweep is set up; typeWaveStopPlay cancels it and clears the reference so
     * the next start builds a new one.
     */
    private ValueAnimator animator;
    int m = 0;
    /**
     * Pending waveform index, 0 to 3, while the wave dialog is open; it reaches the preference and
     * currentTypeWave only when the confirm button is pressed.
     */
    int waveType = 0;


    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static AutoVoiceFragment newInstance(int sectionNumber) {
        // The section number is stored under the same key as ARG_SECTION_NUMBER, written here as a
        // literal.
        AutoVoiceFragment fragment = new AutoVoiceFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflating with a null parent means the layout root's own layout_ attributes are not resolved
     * against the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_auto_voice, null);
    }

    /**
     * Binds the views, restores volume and waveform from preferences, and wires the loop toggle,
     * the two dialog buttons and the play/stop button; all inputs are read from the fields at
     * press time, not here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        slideButton = view.findViewById(R.id.SlideButton);
        niceImageViewSound = view.findViewById(R.id.niceImageViewSound);
        niceImageViewWave1 = view.findViewById(R.id.niceImageViewWave1);
        playOrStop = view.findViewById(R.id.playOrStop);

        startEditText = view.findViewById(R.id.startEditText);
        endEditText = view.findViewById(R.id.endEditText);
        timeEditText = view.findViewById(R.id.time);

        hzNew = view.findViewById(R.id.hz_new);
        hzTip = view.findViewById(R.id.hz_tip);

        slideButton.setBigCircleModel(Color.parseColor("#cccccc"), Color.parseColor("#FF4040"),
                Color.parseColor("#00ffffff"), Color.parseColor("#ffffff"),
                Color.parseColor("#ffffff"));

        //OnCheckedListener: onCheckedChangeListener
        slideButton.setOnCheckedListener(new SlideButton.SlideButtonOnCheckedListener() {
            @Override
            public void onCheckedChangeListener(boolean isOpen) {
                LogUtils.Sming("onCheckedChangeListener " + isOpen);
                isCycle = isOpen;
            }
        });

        // Volume defaults to 100 when never stored; the cast expects an Integer, which is what the
        // volume dialog writes under this key.
        volume = (Integer) SharedPreferencesUtils.get(getActivity(), SharedPreferenceConstants.VOICE_PROGRESS_FORTH, 100);
        // Waveform index defaults to 0; the inherited updateCurrentTypeWave applies the restored
        // value.
        currentTypeWave = (int) SharedPreferencesUtils.get(getActivity(), SharedPreferenceConstants.WAVE_THREE, 0);
        updateCurrentTypeWave();

        niceImageViewSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChoiceVoiceDialog();
            }
        });

        niceImageViewWave1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.Sming(" showChoiceWaveDialog ");
                showChoiceWaveDialog();
            }
        });

        // Same preference read again to pick the icon: 0 to 3 map to harmonic, triangle, saw and
        // pulse, and any other value leaves the layout's default icon.
        int typeWave = (int) SharedPreferencesUtils.get(getActivity(), SharedPreferenceConstants.WAVE_THREE, 0);
        if (typeWave == 0) {
            niceImageViewWave1.setImageResource(R.drawable.ic_harmonic_wave);
        } else if (typeWave == 1) {
            niceImageViewWave1.setImageResource(R.drawable.ic_triangle_wave);
        } else if (typeWave == 2) {
            niceImageViewWave1.setImageResource(R.drawable.ic_saw_wave);
        } else if (typeWave == 3) {
            niceImageViewWave1.setImageResource(R.drawable.ic_pulse_wave);
        }

        playOrStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //startEditText endEditText timeEditText
                try {
                    String s1 = startEditText.getText().toString();
                    String s2 = endEditText.getText().toString();
                    String s3 = timeEditText.getText().toString();


                    startHZ = Integer.valueOf(s1);
                    endHZ = Integer.valueOf(s2);
                    timeNum = Double.parseDouble(s3);
                    LogUtils.Sming(" startHZ " + startHZ);
                    LogUtils.Sming(" endHZ " + endHZ);
                    LogUtils.Sming(" timeNum " + timeNum);

                    // Only upper bounds are checked: a value above 22000 in either field is
                    // rejected with its own toast, while the duration is rejected only when it is
                    // exactly zero.
                    if (startHZ > 22000) {
                        ToastUtils.show(getActivity(), R.string.error2, Toast.LENGTH_SHORT);
                        return;
                    }

                    if (endHZ > 22000) {
                        ToastUtils.show(getActivity(), R.string.error3, Toast.LENGTH_SHORT);
                        return;
                    }

                    if (timeNum == 0) {
                        ToastUtils.show(getActivity(), R.string.error4, Toast.LENGTH_SHORT);
                        return;
                    }

                    // The state before the toggle decides the action: a selected button means a
                    // sweep is running, so this press stops it; otherwise playback starts first
                    // and the sweep is built after it.
                    boolean selected = playOrStop.isSelected();
                    playOrStop.setSelected(!playOrStop.isSelected());
                    LogUtils.Sming(" selected " + selected);
                    if (selected) {
                        typeWaveStopPlay();
                    } else {

                        typeWaveStartPlay();
                        //控制递减
                        if (startHZ > endHZ) {
                            handleNewLogic(true);
                        } else {
                            handleNewLogic(false);
                        }
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                    ToastUtils.show(getActivity(), R.string.qingshuru, Toast.LENGTH_SHORT);
                }
            }
        });
    }


    /**
     * Builds and starts a linear ValueAnimator from startHZ to endHZ lasting timeNum seconds,
     * where each frame feeds the rounded frequency to waveGenerator and the label. It is called
     * right after typeWaveStartPlay, which makes hzNew visible.
     */
    private void handleNewLogic(boolean isBig) {
        LogUtils.Sming("handleNewLogic timeNum  " + timeNum);
        LogUtils.Sming("handleNewLogic  startHZ " + startHZ);
        LogUtils.Sming("handleNewLogic  endHZ " + endHZ);

        //控制递减
        animator = ValueAnimator.ofFloat(startHZ, endHZ);

        //是否循环播放
        if (isCycle) {
            animator.setRepeatCount(ValueAnimator.INFINITE);
        } else {
            animator.setRepeatCount(0);
        }
        animator.setRepeatMode(ValueAnimator.RESTART);
        //总时长  秒
        animator.setDuration((long) (timeNum * 1000));

        //匀速
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Rounds the frame value to the nearest whole hertz, e.g. 437.6 becomes 438, and
                // that integer is what both the generator and the label receive.
                float animatedValue = (Float) animation.getAnimatedValue();
                int i = Math.round(animatedValue);
                waveGenerator.init(i);
                // Label text is the number, two spaces, then the hz string resource, e.g. 438
                // followed by that unit.
                hzNew.setText(i + "  " + getActivity().getString(R.string.hz));
                LogUtils.Sming(" handleNewLogic animatedValue " + i);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Without looping, the sweep ends naturally here and playback is stopped. With
            // INFINITE repeat this is reached only through cancel, which in ValueAnimator also
            // delivers onAnimationEnd.
            @Override
            public void onAnimationEnd(Animator animation) {
                typeWaveStopPlay();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.start();
    }

    /**
     * Shows the waveform picker highlighted on the stored choice. Tapping a row only moves the
     * highlight and waveType; closing or finishing discards the pick, and confirming saves it and
     * updates the main icon.
     */
    private void showChoiceWaveDialog() {
        BaseDialog dialog = new BaseDialog(getActivity()).setCustomerContent(R.layout.choic_voice_wave_layout);
        View mIvCloseDialog = dialog.getContainerView().findViewById(R.id.mIvCloseDialog);
        TextView tv_goto_door = dialog.getContainerView().findViewById(R.id.tv_goto_door);
        View tv_finish_exit = dialog.getContainerView().findViewById(R.id.tv_finish_exit);

        LinearLayout choiceVoiceWaveLayoutZhenXuanLayout = dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutZhenXuan);
        NiceImageView choiceVoiceWaveLayoutZhenXuanNiceImageView = dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutZhenXuanNiceImageView);
        LinearLayout choiceVoiceWaveLayoutSanJiaoLayout = dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutSanJiao);
        NiceImageView choiceVoiceWaveLayoutSanJiaoNiceImageView = dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutSanJiaoNiceImageView);
        LinearLayout choiceVoiceWaveLayoutJuchiLayout = dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutJuchi);
        NiceImageView choiceVoiceWaveLayoutJuchiNiceImageView = dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutJuchiNiceImageView);
        LinearLayout choiceVoiceWaveLayoutFangboLayout = dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutFangbo);
        NiceImageView choiceVoiceWaveLayoutFangboNiceImageView = dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutFangboNiceImageView);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        dialog.show();

        // Every border starts white so that only the stored choice gets the accent border below.
        choiceVoiceWaveLayoutZhenXuanNiceImageView.setBorderColor(Color.parseColor("#ffffff"));
        choiceVoiceWaveLayoutSanJiaoNiceImageView.setBorderColor(Color.parseColor("#ffffff"));
        choiceVoiceWaveLayoutJuchiNiceImageView.setBorderColor(Color.parseColor("#ffffff"));
        choiceVoiceWaveLayoutFangboNiceImageView.setBorderColor(Color.parseColor("#ffffff"));
        // waveType is reset from the preference each time the dialog opens, so an unconfirmed pick
        // from an earlier opening does not carry over.
        int typeWave = (int) SharedPreferencesUtils.get(getActivity(), SharedPreferenceConstants.WAVE_THREE, 0);
        waveType = typeWave;
        if (typeWave == 0) {
            choiceVoiceWaveLayoutZhenXuanNiceImageView.setBorderColor(Color.parseColor("#FF03DAC5"));
        } else if (typeWave == 1) {
            choiceVoiceWaveLayoutSanJiaoNiceImageView.setBorderColor(Color.parseColor("#FF03DAC5"));
        } else if (typeWave == 2) {
            choiceVoiceWaveLayoutJuchiNiceImageView.setBorderColor(Color.parseColor("#FF03DAC5"));
        } else if (typeWave == 3) {
            choiceVoiceWaveLayoutFangboNiceImageView.setBorderColor(Color.parseColor("#FF03DAC5"));
        }

        // Each row handler whitens all four borders before marking its own, so exactly one row is
        // highlighted after any tap.
        choiceVoiceWaveLayoutZhenXuanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waveType = 0;
                choiceVoiceWaveLayoutZhenXuanNiceImageView.setBorderColor(Color.parseColor("#ffffff"));
                choiceVoiceWaveLayoutSanJiaoNiceImageView.setBorderColor(Color.parseColor("#ffffff"));
                choiceVoiceWaveLayoutJuchiNiceImageView.setBorderColor(Color.parseColor("#ffffff"));
                choiceVoiceWaveLayoutFangboNiceImageView.setBorderColor(Color.parseColor("#ffffff"));
                choiceVoiceWaveLayoutZhenXuanNiceImageView.setBorderColor(Color.parseColor("#FF03DAC5"));
            }
        });

        choiceVoiceWaveLayoutSanJiaoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waveType = 1;
                choiceVoiceWaveLayoutZhenXuanNiceImageView.setBorderColor(Color.parseColor("#ffffff"));
                choiceVoiceWaveLayoutSanJiaoNiceImageView.setBorderColor(Color.parseColor("#ffffff"));
                choiceVoiceWaveLayoutJuchiNiceImageView.setBorderColor(Color.parseColor("#ffffff"));
                choiceVoiceWaveLayoutFangboNiceImageView.setBorderColor(Color.parseColor("#ffffff"));
                choiceVoiceWaveLayoutSanJiaoNiceImageView.setBorderColor(Color.parseColor("#FF03DAC5"));
            }
        });

        choiceVoiceWaveLayoutJuchiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waveType = 2;
                choiceVoiceWaveLayoutZhenXuanNiceImageView.setBorderColor(Color.parseColor("#ffffff"));
                choiceVoiceWaveLayoutSanJiaoNiceImageView.setBorderColor(Color.parseColor("#ffffff"));
                choiceVoiceWaveLayoutJuchiNiceImageView.setBorderColor(Color.parseColor("#ffffff"));
                choiceVoiceWaveLayoutFangboNiceImageView.setBorderColor(Color.parseColor("#ffffff"));
                choiceVoiceWaveLayoutJuchiNiceImageView.setBorderColor(Color.parseColor("#FF03DAC5"));
            }
        });

        choiceVoiceWaveLayoutFangboLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waveType = 3;
                choiceVoiceWaveLayoutZhenXuanNiceImageView.setBorderColor(Color.parseColor("#ffffff"));
                choiceVoiceWaveLayoutSanJiaoNiceImageView.setBorderColor(Color.parseColor("#ffffff"));
                choiceVoiceWaveLayoutJuchiNiceImageView.setBorderColor(Color.parseColor("#ffffff"));
                choiceVoiceWaveLayoutFangboNiceImageView.setBorderColor(Color.parseColor("#ffffff"));
                choiceVoiceWaveLayoutFangboNiceImageView.setBorderColor(Color.parseColor("#FF03DAC5"));
            }
        });

        // Closing dismisses without writing waveType anywhere, leaving the stored waveform and the
        // main icon unchanged.
        mIvCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_finish_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Confirm persists the pending index first, then applies it to the inherited field and the
        // main icon.
        tv_goto_door.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SharedPreferencesUtils.put(getActivity(), SharedPreferenceConstants.WAVE_THREE, waveType);
                // This local shadows the inherited field, which is why the assignment below
                // qualifies it with AutoVoiceFragment.this.
                int currentTypeWave = waveType;
                AutoVoiceFragment.this.currentTypeWave = currentTypeWave;//用户确定选中的类型波
                // Same index-to-icon mapping as in onViewCreated; an index outside 0 to 3 leaves
                // the current icon.
                if (currentTypeWave == 0) {
                    niceImageViewWave1.setImageResource(R.drawable.ic_harmonic_wave);
                } else if (currentTypeWave == 1) {
                    niceImageViewWave1.setImageResource(R.drawable.ic_triangle_wave);
                } else if (currentTypeWave == 2) {
                    niceImageViewWave1.setImageResource(R.drawable.ic_saw_wave);
                } else if (currentTypeWave == 3) {
                    niceImageViewWave1.setImageResource(R.drawable.ic_pulse_wave);
                }
                LogUtils.Sming(" currentTypeWave = " + currentTypeWave);
                // Called after the field is updated so the inherited logic sees the confirmed
                // waveform.
                updateCurrentTypeWave();
            }
        });

    }


    /**
     * Shows the volume dialog seeded from the stored level, 100 when unset, and copies that level
     * into volume before any seek change.
     */
    private void showChoiceVoiceDialog() {
        BaseDialog dialog = new BaseDialog(getActivity()).setCustomerContent(R.layout.choic_voice_layout);
        View mIvCloseDialog = dialog.getContainerView().findViewById(R.id.mIvCloseDialog);
        TextView tv_goto_door = dialog.getContainerView().findViewById(R.id.tv_goto_door);
        View tv_finish_exit = dialog.getContainerView().findViewById(R.id.tv_finish_exit);
        TextView tv_voice = dialog.getContainerView().findViewById(R.id.tv_voice);
        IndicatorSeekBar indicatorSeekBarVoice = dialog.getContainerView().findViewById(R.id.indicatorSeekBarVoice);


        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        dialog.show();

        int mVoiceProgress = (Integer) SharedPreferencesUtils.get(getActivity(), SharedPreferenceConstants.VOICE_PROGRESS_FORTH, 100);
        tv_voice.setText(mVoiceProgress + "%");
        indicatorSeekBarVoice.setProgress(mVoiceProgress);
        volume = mVoiceProgress;

        // Each seek change is applied to a live generator and persisted immediately, so the level
        // sticks however the dialog is closed; the confirm button here only dismisses.
        indicatorSeekBarVoice.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                int i = seekParams.progress;
                volume = i;
                tv_voice.setText(i + "%");
                // No generator exists before the first playback, so only the field and the
                // preference are updated then; the stored value is read again on later opens.
                if (waveGenerator != null) {
                    waveGenerator.updateVolume(volume);
                }
                SharedPreferencesUtils.put(getActivity(), SharedPreferenceConstants.VOICE_PROGRESS_FORTH, i);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }
        });

        mIvCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Hides the frequency labels, stops playback through the superclass, and clears the button's
     * selected state so the next press is read as a start.
     */
    @Override
    protected void typeWaveStopPlay() {
        hzTip.setVisibility(View.GONE);
        hzNew.setVisibility(View.GONE);
        super.typeWaveStopPlay();
        playOrStop.setSelected(false);


        // Cancelling and clearing the animator means the next start in handleNewLogic always
        // builds a new one with the current inputs and loop setting.
        if (null != animator) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Shows the labels before delegating, and marks the button selected so the next press is read
     * as a stop.
     */
    @Override
    protected void typeWaveStartPlay() {
        hzTip.setVisibility(View.VISIBLE);
        hzNew.setVisibility(View.VISIBLE);
        super.typeWaveStartPlay();
        playOrStop.setSelected(true);
    }


    /**
     * Public stop entry: after the superclass stop it runs the full stop path only when the
     * inherited playing flag is set, then cancels any animator still held.
     */
    @Override
    public void stopVoice() {
        super.stopVoice();

        if (playing) {
            typeWaveStopPlay();
        }

        if (null != animator) {
            animator.cancel();
        }
    }
}
