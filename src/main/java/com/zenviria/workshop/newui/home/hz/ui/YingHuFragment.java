/*
 * Plays short test tones at fixed note pitches and lets the user choose the waveform and volume
 * that shape them. Tapping a note row sets frequency, rebuilds the generator through
 * updateCurrentTypeWave and starts playback; a delayed task stops it after 500 ms. Playback opens
 * a streaming 16-bit PCM AudioTrack and a writer thread that pulls sample blocks from
 * waveGenerator until the volatile playing flag clears. typeWaveStopPlay clears that flag, joins
 * the writer and releases the track, in that order. The waveform index and the volume are kept in
 * shared preferences and read back when the view is created and when each dialog opens.
 */
package com.zenviria.workshop.newui.home.hz.ui;

import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.base.BaseDialog;
import com.zenviria.base.LogUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.home.hz.digitalgenerator.WaveFormDigitalGenerator;
import com.zenviria.workshop.newui.home.hz.digitalgenerator.WaveFormDigitalGeneratorHarmonic;
import com.zenviria.workshop.newui.home.hz.digitalgenerator.WaveFormDigitalGeneratorPulse;
import com.zenviria.workshop.newui.home.hz.digitalgenerator.WaveFormDigitalGeneratorSaw;
import com.zenviria.workshop.newui.home.hz.digitalgenerator.WaveFormDigitalGeneratorTriangle;
import com.zenviria.workshop.newui.home.hz.utils.SharedPreferenceConstants;
import com.zenviria.workshop.newui.home.hz.utils.SharedPreferencesUtils;
import com.zenviria.workshop.widget.seekbar.IndicatorSeekBar;
import com.zenviria.workshop.widget.seekbar.OnSeekChangeListener;
import com.zenviria.workshop.widget.seekbar.SeekParams;

import java.util.ArrayList;

public class YingHuFragment extends OtherBaseFragment {

    /**
     * Volume as a percentage shown by the seek bar, defaulting to 100 when nothing is stored; it
     * is passed to every new generator and pushed live through updateVolume.
     */
    private int volume ;
    /**
     * Replaced by a fresh instance on every updateCurrentTypeWave call; the writer thread reads
     * this field on each pass, so it follows the replacement.
     */
    private WaveFormGenerator waveGenerator;
    /**
     * Volatile because the UI thread clears it while the writer thread polls it as its loop
     * condition; without that the writer might not see the change.
     */
    private volatile boolean playing = false;
    private AudioTrack audioTrack;
    private Thread threadWaveGenerator;
    /**
     * Output rate in Hz, given both to the generator and to the AudioTrack so samples play back at
     * the rate they were computed for.
     */
    private final int sampleRate = 48000;
    private NiceImageView niceImageViewWave;
    /**
     * Block length, in 16-bit samples, asked of the generator per write; it is half the track's
     * minimum buffer size in bytes.
     */
    private int minSamplesSize;
    /**
     * Milliseconds the writer sleeps when the generator has no data, and also the longest time
     * typeWaveStopPlay waits for the writer to end.
     */
    private final int waitPeriod = 200;
    private final boolean isMONO = true;
    private final boolean isLeft = false;
    private final boolean isRight = false;
    private final boolean isStereo = false;
    /**
     * Committed waveform index: 0 harmonic, 1 triangle, 2 saw, 3 pulse generator; any other value
     * attaches no digital generator, so no writer is started.
     */
    private int currentTypeWave = 0;
    /**
     * Passed unchanged to each digital generator's setParam.
     */
    private int center = 50;
    private int frequency = 1000;
    /**
     * Pending choice in the waveform dialog; it becomes currentTypeWave and is saved only when the
     * confirm view is tapped.
     */
    int waveType = 0;

    public static YingHuFragment newInstance() {
        return new YingHuFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yinghu_fragment_main, null);
    }

    /**
     * Wires the controls, restores the saved waveform icon and index, and builds the note list. It
     * ends by calling updateCurrentTypeWave, so waveGenerator exists before any note can be
     * tapped; the item click calls waveGenerator.init without a null check.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.Sming(" PlaceholderFragment onViewCreated  ");
        NiceImageView niceImageViewSound = view.findViewById(R.id.niceImageViewSound);
        niceImageViewWave = view.findViewById(R.id.niceImageViewWave);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        CardView cardView1 = view.findViewById(R.id.cardView1);
        View Stop = view.findViewById(R.id.Stop);

        // Stored volume, or 100 when the key is absent; the cast expects the stored value to be an
        // int.
        volume = (int) SharedPreferencesUtils.get(getActivity(), SharedPreferenceConstants.VOICE_PROGRESS, 100);

        niceImageViewSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoiceVoiceDialog();
            }
        });

        niceImageViewWave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoiceWaveDialog();
            }
        });


        // Saved waveform index, 0 when unset; a value outside 0 to 3 leaves the layout's own icon
        // in place.
        int intValue = (int) SharedPreferencesUtils.get(getActivity(), SharedPreferenceConstants.WAVE_NEW, 0);
        if (intValue == 0) {
            niceImageViewWave.setImageResource(R.drawable.ic_harmonic_wave);
        } else if (intValue == 1) {
            niceImageViewWave.setImageResource(R.drawable.ic_triangle_wave);
        } else if (intValue == 2) {
            niceImageViewWave.setImageResource(R.drawable.ic_saw_wave);
        } else if (intValue == 3) {
            niceImageViewWave.setImageResource(R.drawable.ic_pulse_wave);
        }

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.lib_res_anim_list_fall_down);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setLayoutAnimation(controller);
        // Pitches in Hz for C4 to C5 and C6 to C7; list order is row order.
        ArrayList<YingHuBean> list = new ArrayList<>();
        list.add(new YingHuBean("C4", 261.63));
        list.add(new YingHuBean("D4", 293.66));
        list.add(new YingHuBean("E4", 329.63));
        list.add(new YingHuBean("F4", 349.23));
        list.add(new YingHuBean("G4", 392.00));
        list.add(new YingHuBean("A4", 440.00));
        list.add(new YingHuBean("B4", 493.88));
        list.add(new YingHuBean("C5", 523.25));
        list.add(new YingHuBean("C6", 1046.5));
        list.add(new YingHuBean("D6", 1174.66));
        list.add(new YingHuBean("E6", 1318.51));
        list.add(new YingHuBean("F6", 1396.91));
        list.add(new YingHuBean("G6", 1567.98));
        list.add(new YingHuBean("A6", 1760.00));
        list.add(new YingHuBean("B6", 1975.53));
        list.add(new YingHuBean("C7", 2093.00));

        YingHuItemAdapter yingHuItemAdapter = new YingHuItemAdapter(getContext(), list, new YingHuItemAdapter.OnAdapterClickListener() {
            @Override
            public void onClick(YingHuBean binding) {
                cardView1.setVisibility(View.GONE);
                Stop.setVisibility(View.VISIBLE);

                // The cast truncates, so C4 at 261.63 Hz plays at 261 Hz while A4 stays at 440.
                frequency = (int) binding.getHz();

                LogUtils.Sming(" yingHuItemAdapter " + frequency );
                // This init targets the current generator; updateCurrentTypeWave then builds a new
                // one and inits it with the same frequency.
                waveGenerator.init(frequency);
                updateCurrentTypeWave();

                // updateCurrentTypeWave has already restarted playback if a tone was running; this
                // stop and the start below give a fresh track and writer in every case.
                if (playing) {
                    typeWaveStopPlay();
                }

                typeWaveStartPlay();

                // play the tone briefly, then restore the card
                cardView1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        typeWaveStopPlay();
                        cardView1.setVisibility(View.VISIBLE);
                        Stop.setVisibility(View.GONE);

                    }
                }, 500);

            }
        });
        recyclerView.setAdapter(yingHuItemAdapter);

        // Shows the card again and stops playback before the 500 ms task would.
        Stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardView1.setVisibility(View.VISIBLE);
                typeWaveStopPlay();

            }
        });

        // The saved index is adopted before the generator is built, so the first tone uses the
        // stored waveform.
        currentTypeWave = intValue;
        updateCurrentTypeWave();

    }


    /**
     * Shows a four-option waveform picker with the selection marked by border colour. Option taps
     * only change waveType; nothing is saved or applied until the confirm view is tapped, so
     * dismissing through the close or finish views drops the pending choice.
     */
    private void showChoiceWaveDialog() {
        final BaseDialog dialog = new BaseDialog(getActivity()).setCustomerContent(R.layout.choic_voice_wave_layout);
        View vCloseDialog = dialog.getContainerView().findViewById(R.id.mIvCloseDialog);
        TextView tvGotoDoor = dialog.getContainerView().findViewById(R.id.tv_goto_door);
        View tvFinishExit = dialog.getContainerView().findViewById(R.id.tv_finish_exit);

        LinearLayout choiceVoiceWaveLayoutZhenXuan = dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutZhenXuan);
        NiceImageView choiceVoiceWaveLayoutZhenXuanNiceImageView = dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutZhenXuanNiceImageView);
        LinearLayout choiceVoiceWaveLayoutSanJiao = dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutSanJiao);
        NiceImageView choiceVoiceWaveLayoutSanJiaoNiceImageView = dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutSanJiaoNiceImageView);
        LinearLayout choiceVoiceWaveLayoutJuchi = dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutJuchi);
        NiceImageView choiceVoiceWaveLayoutJuchiNiceImageView = dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutJuchiNiceImageView);
        LinearLayout choiceVoiceWaveLayoutFangbo = dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutFangbo);
        NiceImageView choiceVoiceWaveLayoutFangboNiceImageView = dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutFangboNiceImageView);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        dialog.show();

        // All borders are reset to white, then the saved option, if it is in range, is marked in
        // teal below, so at most one is highlighted when the dialog opens.
        choiceVoiceWaveLayoutZhenXuanNiceImageView.setBorderColor(Color.parseColor("#ffffff"));
        choiceVoiceWaveLayoutSanJiaoNiceImageView.setBorderColor(Color.parseColor("#ffffff"));
        choiceVoiceWaveLayoutJuchiNiceImageView.setBorderColor(Color.parseColor("#ffffff"));
        choiceVoiceWaveLayoutFangboNiceImageView.setBorderColor(Color.parseColor("#ffffff"));

        int intValue = (int) SharedPreferencesUtils.get(getActivity(), SharedPreferenceConstants.WAVE_NEW, 0);
        // Seeds the pending choice with the saved one, so confirming without a tap re-saves the
        // current waveform.
        waveType = intValue;
        if (intValue == 0) {
            choiceVoiceWaveLayoutZhenXuanNiceImageView.setBorderColor(Color.parseColor("#FF03DAC5"));
        } else if (intValue == 1) {
            choiceVoiceWaveLayoutSanJiaoNiceImageView.setBorderColor(Color.parseColor("#FF03DAC5"));
        } else if (intValue == 2) {
            choiceVoiceWaveLayoutJuchiNiceImageView.setBorderColor(Color.parseColor("#FF03DAC5"));
        } else if (intValue == 3) {
            choiceVoiceWaveLayoutFangboNiceImageView.setBorderColor(Color.parseColor("#FF03DAC5"));
        }


        // Each option handler follows one pattern: set waveType, clear all four borders, then
        // highlight its own.
        choiceVoiceWaveLayoutZhenXuan.setOnClickListener(new View.OnClickListener() {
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

        choiceVoiceWaveLayoutSanJiao.setOnClickListener(new View.OnClickListener() {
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
        choiceVoiceWaveLayoutJuchi.setOnClickListener(new View.OnClickListener() {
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
        choiceVoiceWaveLayoutFangbo.setOnClickListener(new View.OnClickListener() {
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


        vCloseDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvFinishExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Commit step: save the pending index, make it current, swap the main icon and rebuild the
        // generator, which restarts playback if a tone is running.
        tvGotoDoor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                SharedPreferencesUtils.put(getActivity(), SharedPreferenceConstants.WAVE_NEW, waveType);
                currentTypeWave = waveType;

                if (waveType == 0) {
                    niceImageViewWave.setImageResource(R.drawable.ic_harmonic_wave);
                } else if (waveType == 1) {
                    niceImageViewWave.setImageResource(R.drawable.ic_triangle_wave);
                } else if (waveType == 2) {
                    niceImageViewWave.setImageResource(R.drawable.ic_saw_wave);
                } else if (waveType == 3) {
                    niceImageViewWave.setImageResource(R.drawable.ic_pulse_wave);
                }

                updateCurrentTypeWave();

            }
        });

    }

    /**
     * Shows the volume dialog. Unlike the waveform dialog, each seek change is applied and saved
     * at once, so all three views only dismiss.
     */
    private void showChoiceVoiceDialog() {
        final BaseDialog dialog = new BaseDialog(getActivity()).setCustomerContent(R.layout.choic_voice_layout);
        View vCloseDialog = dialog.getContainerView().findViewById(R.id.mIvCloseDialog);
        TextView tvGotoDoor = dialog.getContainerView().findViewById(R.id.tv_goto_door);
        View tvFinishExit = dialog.getContainerView().findViewById(R.id.tv_finish_exit);
        TextView tv_voice = dialog.getContainerView().findViewById(R.id.tv_voice);
        IndicatorSeekBar indicatorSeekBarVoice = dialog.getContainerView().findViewById(R.id.indicatorSeekBarVoice);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        dialog.show();

        int intValue = (int) SharedPreferencesUtils.get(getActivity(), SharedPreferenceConstants.VOICE_PROGRESS, 100);
        tv_voice.setText(intValue + "%");
        indicatorSeekBarVoice.setProgress(intValue);
        // The field is resynced from storage each time the dialog opens.
        volume = intValue;

        indicatorSeekBarVoice.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                int progress = seekParams.progress;
                volume = progress;
                tv_voice.setText(progress + "%");

                // updateVolume changes the current generator, so a tone that is already playing
                // follows the bar without a restart.
                if (waveGenerator != null) {
                    waveGenerator.updateVolume(volume);
                }
                // Saved on every seek step, so the last position persists however the dialog is
                // closed.
                SharedPreferencesUtils.put(getActivity(), SharedPreferenceConstants.VOICE_PROGRESS, progress);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });


        vCloseDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvFinishExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvGotoDoor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

    }

    /**
     * Builds a new generator from the current frequency, volume, channel flags and waveform index,
     * attaches the matching digital generator, and restarts playback if it is running. An index
     * outside 0 to 3 attaches null, which makes typeWaveStartPlay skip both the writer and the
     * play call.
     */
    @Override
    protected void updateCurrentTypeWave() {
        WaveFormDigitalGenerator digitalGenerator = null;
        waveGenerator = new WaveFormGenerator(sampleRate);
        waveGenerator.setParam(frequency, volume, isMONO, isLeft, isRight);

        if (currentTypeWave == 0) {
            digitalGenerator = new WaveFormDigitalGeneratorHarmonic(waveGenerator);
        } else if (currentTypeWave == 1) {
            digitalGenerator = new WaveFormDigitalGeneratorTriangle(waveGenerator);
        } else if (currentTypeWave == 2) {
            digitalGenerator = new WaveFormDigitalGeneratorSaw(waveGenerator);
        } else if (currentTypeWave == 3) {
            digitalGenerator = new WaveFormDigitalGeneratorPulse(waveGenerator);
        }

        // Only a real digital generator gets the center value; null is still attached below.
        if (digitalGenerator != null) {
            digitalGenerator.setParam(center);
        }

        waveGenerator.setDigitalGenerator(digitalGenerator);
        waveGenerator.init(frequency);

        if (playing) {
            typeWaveStopPlay();
            typeWaveStartPlay();
        }
    }

    /**
     * Replaces any earlier track, then opens a streaming 16-bit track at the platform's minimum
     * buffer size, and only when a digital generator is attached starts the writer and calls play.
     */
    @Override
    protected void typeWaveStartPlay() {

        // Releases a track left from an earlier start, so this call holds one track at a time.
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }

        // Set before the writer starts, because the writer's loop exits at once while this is
        // false.
        playing = true;

        // Mono when the generator reports mono; stereo otherwise, including when there is no
        // generator.
        int channel = waveGenerator != null && waveGenerator.isMono() ?
                AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;

        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channel,
                AudioFormat.ENCODING_PCM_16BIT);
        // Converts bytes to 16-bit samples: a 3840-byte minimum gives blocks of 1920 shorts.
        minSamplesSize = minBufferSize / 2;


        // The buffer is exactly the minimum size, so one block of minSamplesSize shorts fills it.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                channel, AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize, AudioTrack.MODE_STREAM);

        if (waveGenerator != null && waveGenerator.getDigitalGenerator() != null) {

            // feed generated samples to the track until playback stops
            threadWaveGenerator = new Thread() {
                public void run() {

                    // The writer reads the waveGenerator and audioTrack fields on every pass, so
                    // it follows whatever instances those fields hold at that moment. A writer
                    // that a restart has replaced ends at its next check.
                    while (playing && threadWaveGenerator == this) {

                        // One block of minSamplesSize shorts; null means there is nothing to write
                        // yet.
                        short[] data = waveGenerator.getDigitalData(minSamplesSize);
                        if (data != null) {

                            try {
                                // The write length is whatever getSamples returns, not
                                // data.length.
                                audioTrack.write(data, 0, waveGenerator.getSamples());
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtils.Sming("Exception " + e.toString());
                            }
                        } else {
                            try {
                                // Backs off for waitPeriod rather than spinning while no data is
                                // available; an interrupt only ends the wait early.
                                Thread.sleep(waitPeriod);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
            };

            threadWaveGenerator.start();

            // The writer may already be writing; in stream mode, data written before play waits in
            // the track's buffer.
            audioTrack.play();

            LogUtils.Sming(" typeWaveStartPlay 111 ");
        }
    }

    /**
     * Works when nothing is playing: null thread and track fields are skipped.
     */
    @Override
    protected void typeWaveStopPlay() {

        // Cleared first so the writer loop exits on its next check, and the writer is joined
        // before the track it writes to is released.
        playing = false;

        if (threadWaveGenerator != null) {
            try {
                // Waits at most waitPeriod (200 ms), so the UI thread is blocked no longer than
                // that; after a timeout the reference is dropped whether or not the writer has
                // ended.
                threadWaveGenerator.join(waitPeriod);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            threadWaveGenerator = null;
        }

        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any tone before the view is torn down, so playback does not outlive it.
        if (playing) {
            typeWaveStopPlay();
        }
    }

    @Override
    public void stopVoice() {
        // Lets the base class silence playback from outside; it acts only while playing.
        super.stopVoice();
        if (playing) {
            typeWaveStopPlay();
        }
    }
}
