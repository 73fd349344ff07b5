/*
 * Plays a continuous tone whose frequency, loudness and wave shape the user picks on this screen,
 * and stores each choice in shared preferences. onViewCreated restores the saved values, wires the
 * controls and builds the first generator through updateCurrentTypeWave. Each confirmed change of
 * wave shape goes through that same method, which rebuilds the generator and restarts playback if
 * it was running. typeWaveStartPlay opens a streaming 16-bit AudioTrack and starts a writer thread
 * that pulls sample blocks from the shared generator. typeWaveStopPlay clears the volatile playing
 * flag, waits briefly for that thread and releases the track.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

/**
 * A placeholder fragment containing a simple view.
 */
public class PlaceholderFragment extends OtherBaseFragment {

    /**
     * Bundle key under which newInstance stores the section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Output rate in Hz, used both to build the generator and to size and open the AudioTrack, so
     * both sides agree on sample timing.
     */
    private final int sampleRate = 48000;
    /**
     * Milliseconds; the writer thread sleeps this long when the generator hands back no samples,
     * and stopping waits at most this long for that thread to end.
     */
    private final int waitPeriod = 200;
    /**
     * These flags are constants handed to the generator's setParam on every rebuild, so each
     * generator gets the same channel setup.
     */
    private final boolean isMONO = true;//是否单声道
    private final boolean isLeft = false;//是否左声道
    private final boolean isRight = false;
    private final boolean isStereo = false;
    //playback
    private NiceImageView playOrStop, niceImageViewSound, niceImageViewWave;
    /**
     * Replaced wholesale by updateCurrentTypeWave; the seek bar, the step buttons, the volume
     * dialog and the writer thread all reach the generator through this field, so they always use
     * whichever instance is current.
     */
    private WaveFormGenerator waveGenerator;
    private AudioTrack audioTrack;
    /**
     * Current writer thread; the run loop compares itself with this field, so a thread that has
     * been replaced or cleared stops at its next check.
     */
    private Thread threadWaveGenerator;

    /**
     * Pending pick in the wave dialog; it only becomes currentTypeWave when the dialog's confirm
     * view is tapped.
     */
    int waveType = 0;
    /**
     * Written on the UI thread and polled by the writer thread on every pass, hence volatile.
     */
    private volatile boolean playing = false;
    /**
     * Number of 16-bit samples requested per write, derived from the track's minimum buffer size
     * in bytes.
     */
    private int minSamplesSize;
    /**
     * Confirmed wave type: 0 harmonic, 1 triangle, 2 saw, 3 pulse; any other value leaves the
     * generator without a digital generator.
     */
    private int currentTypeWave = 0;

    private int frequency;
    private int volume;
    /**
     * Fixed parameter passed to the digital generator's setParam on each rebuild.
     */
    private int center = 50;

    public PlaceholderFragment() {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static PlaceholderFragment newInstance(int sectionNumber) {
        // The section number goes into the arguments bundle, which the framework keeps when it
        // recreates the fragment.
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_ attributes from the XML are not
        // applied against the container.
        return inflater.inflate(R.layout.hz_fragment_main, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView hz_number = view.findViewById(R.id.hz_number);

        IndicatorSeekBar indicatorSeekBar = (IndicatorSeekBar) view.findViewById(R.id.indicatorSeekBar);
        ImageView indicatorSeekBarReduce = (ImageView) view.findViewById(R.id.indicatorSeekBarReduce);
        ImageView indicatorSeekBarAdd = (ImageView) view.findViewById(R.id.indicatorSeekBarAdd);

        LogUtils.Sming(" PlaceholderFragment onViewCreated  ");
        // Volume must be restored before updateCurrentTypeWave below, which passes it to the new
        // generator.
        volume = (int) SharedPreferencesUtils.get(getActivity(), SharedPreferenceConstants.VOICE_PROGRESS, 100);
        // The frequency is stored as a string; the default "0" means nothing was saved, in which
        // case 2400 Hz is used.
        String value = (String) SharedPreferencesUtils.get(getActivity(), SharedPreferenceConstants.SEEK_PARAMS_PROGRESS, "0");
        if ("0".equals(value)) {
            hz_number.setText("2400");
            indicatorSeekBar.setProgress(2400);
            frequency = 2400;
        } else {
            hz_number.setText(value);
            // parseInt works because every write in this file stores the value as an integer
            // string built from progress + "".
            frequency = Integer.parseInt(value);
            indicatorSeekBar.setProgress(Float.parseFloat(value));
        }

        // 监听进度的改变
        indicatorSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                hz_number.setText(seekParams.progress + "");
                frequency = seekParams.progress;
                waveGenerator.init(frequency);
                SharedPreferencesUtils.put(getActivity(), SharedPreferenceConstants.SEEK_PARAMS_PROGRESS, seekParams.progress + "");
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }

        });
        // 监听进度的改变
        indicatorSeekBarReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps down by one Hz with a floor of 1: at 2 a click gives 1, at 1 the click
                // does nothing, so the frequency never reaches 0.
                int progress = indicatorSeekBar.getProgress();
                if (progress > 1) {
                    progress--;
                    hz_number.setText(progress + "");
                    frequency = progress;
                    waveGenerator.init(frequency);
                    indicatorSeekBar.setProgress(progress);
                    SharedPreferencesUtils.put(getActivity(), SharedPreferenceConstants.SEEK_PARAMS_PROGRESS, progress + "");
                }
            }
        });
        // 监听进度的改变
        indicatorSeekBarAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = indicatorSeekBar.getProgress();
                // Steps up by one Hz with a ceiling of 22000: at 21999 a click gives 22000, at
                // 22000 it does nothing.
                if (progress < 22000) {
                    progress++;
                    indicatorSeekBar.setProgress(progress);
                    hz_number.setText(progress + "");
                    frequency = progress;
                    waveGenerator.init(frequency);
                    SharedPreferencesUtils.put(getActivity(), SharedPreferenceConstants.SEEK_PARAMS_PROGRESS, progress + "");
                }
            }
        });

        // 暂停/开始按钮
        playOrStop = (NiceImageView) view.findViewById(R.id.playOrStop);
        playOrStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selected reflects the state before this click, so true means sound was on and
                // the click stops it; start and stop also set the selection themselves.
                boolean selected = playOrStop.isSelected();
                playOrStop.setSelected(!selected);
                LogUtils.Sming(" selected " + selected);
                if (selected) {
                    typeWaveStopPlay();
                } else {
                    typeWaveStartPlay();
                }
            }
        });

        //按当前波形类型创建波形生成器
        currentTypeWave = (int) SharedPreferencesUtils.get(getActivity(), SharedPreferenceConstants.WAVE, 0);
        updateCurrentTypeWave();
        niceImageViewSound = view.findViewById(R.id.niceImageViewSound);
        niceImageViewWave = view.findViewById(R.id.niceImageViewWave);

        niceImageViewSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //音量选择
                showChoiceVoiceDialog();
            }
        });

        niceImageViewWave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //选择波形类型
                showChoiceWaveDialog();
            }
        });

        // The same preference is read again only to pick the icon; a value outside 0 to 3 keeps
        // the icon from the layout.
        int voice_wave = (int) SharedPreferencesUtils.get(getActivity(), SharedPreferenceConstants.WAVE, 0);
        if (voice_wave == 0) {
            niceImageViewWave.setImageResource(R.drawable.ic_harmonic_wave);
        } else if (voice_wave == 1) {
            niceImageViewWave.setImageResource(R.drawable.ic_triangle_wave);
        } else if (voice_wave == 2) {
            niceImageViewWave.setImageResource(R.drawable.ic_saw_wave);
        } else if (voice_wave == 3) {
            niceImageViewWave.setImageResource(R.drawable.ic_pulse_wave);
        }
    }


    /**
     * Row taps only move the highlight and set waveType; nothing reaches the generator or the
     * preferences until the confirm view is tapped.
     */
    private void showChoiceWaveDialog() {
        final BaseDialog dialog = new BaseDialog(getActivity()).setCustomerContent(R.layout.choic_voice_wave_layout);
        View mIvCloseDialog = (View) dialog.getContainerView().findViewById(R.id.mIvCloseDialog);
        TextView tv_goto_door = (TextView) dialog.getContainerView().findViewById(R.id.tv_goto_door);
        View tv_finish_exit = (View) dialog.getContainerView().findViewById(R.id.tv_finish_exit);

        LinearLayout choiceVoiceWaveLayoutZhenXuan = (LinearLayout) dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutZhenXuan);
        NiceImageView choiceVoiceWaveLayoutZhenXuanNiceImageView = (NiceImageView) dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutZhenXuanNiceImageView);
        LinearLayout choiceVoiceWaveLayoutSanJiao = (LinearLayout) dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutSanJiao);
        NiceImageView choiceVoiceWaveLayoutSanJiaoNiceImageView = (NiceImageView) dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutSanJiaoNiceImageView);
        LinearLayout choiceVoiceWaveLayoutJuchi = (LinearLayout) dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutJuchi);
        NiceImageView choiceVoiceWaveLayoutJuchiNiceImageView = (NiceImageView) dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutJuchiNiceImageView);
        LinearLayout choiceVoiceWaveLayoutFangbo = (LinearLayout) dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutFangbo);
        NiceImageView choiceVoiceWaveLayoutFangboNiceImageView = (NiceImageView) dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutFangboNiceImageView);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        dialog.show();

        // All four borders are cleared before the saved type is highlighted, so exactly one stays
        // marked.
        choiceVoiceWaveLayoutZhenXuanNiceImageView.setBorderColor(Color.parseColor("#ffffff"));
        choiceVoiceWaveLayoutSanJiaoNiceImageView.setBorderColor(Color.parseColor("#ffffff"));
        choiceVoiceWaveLayoutJuchiNiceImageView.setBorderColor(Color.parseColor("#ffffff"));
        choiceVoiceWaveLayoutFangboNiceImageView.setBorderColor(Color.parseColor("#ffffff"));


        // The highlight follows the saved preference, and waveType is reset to it, dropping any
        // unconfirmed pick from an earlier dialog.
        int voice_wave = (int) SharedPreferencesUtils.get(getActivity(), SharedPreferenceConstants.WAVE, 0);
        waveType = voice_wave;
        if (voice_wave == 0) {
            choiceVoiceWaveLayoutZhenXuanNiceImageView.setBorderColor(Color.parseColor("#FF03DAC5"));
        } else if (voice_wave == 1) {
            choiceVoiceWaveLayoutSanJiaoNiceImageView.setBorderColor(Color.parseColor("#FF03DAC5"));
        } else if (voice_wave == 2) {
            choiceVoiceWaveLayoutJuchiNiceImageView.setBorderColor(Color.parseColor("#FF03DAC5"));
        } else if (voice_wave == 3) {
            choiceVoiceWaveLayoutFangboNiceImageView.setBorderColor(Color.parseColor("#FF03DAC5"));
        }

        choiceVoiceWaveLayoutZhenXuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row handler whitens all four borders and then highlights its own, keeping a
                // single highlighted row.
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

        mIvCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without confirming leaves currentTypeWave, the preference and the icon
                // unchanged.
                dialog.dismiss();
            }
        });

        tv_finish_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_goto_door.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Confirming saves the pick, makes it current, swaps the icon and then rebuilds
                // the generator, which restarts playback if it was running.
                SharedPreferencesUtils.put(getActivity(), SharedPreferenceConstants.WAVE, waveType);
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
     * Volume changes take effect and are saved on every drag step, and all three buttons only
     * dismiss, so closing never reverts a change.
     */
    private void showChoiceVoiceDialog() {
        final BaseDialog dialog = new BaseDialog(getActivity()).setCustomerContent(R.layout.choic_voice_layout);
        View mIvCloseDialog = (View) dialog.getContainerView().findViewById(R.id.mIvCloseDialog);
        TextView tv_goto_door = (TextView) dialog.getContainerView().findViewById(R.id.tv_goto_door);
        View tv_finish_exit = (View) dialog.getContainerView().findViewById(R.id.tv_finish_exit);
        TextView tv_voice = (TextView) dialog.getContainerView().findViewById(R.id.tv_voice);
        IndicatorSeekBar indicatorSeekBar = (IndicatorSeekBar) dialog.getContainerView().findViewById(R.id.indicatorSeekBarVoice);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        dialog.show();

        int voice_progress = (int) SharedPreferencesUtils.get(getActivity(), SharedPreferenceConstants.VOICE_PROGRESS, 100);

        tv_voice.setText(voice_progress + "%");
        indicatorSeekBar.setProgress(voice_progress);
        volume = voice_progress;
        // 监听进度的改变
        indicatorSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                int seekParamsProgress = seekParams.progress;
                volume = seekParamsProgress;
                tv_voice.setText(seekParamsProgress + "%");
                //改变音量，需要传递值
                if (waveGenerator != null) {
                    waveGenerator.updateVolume(volume);
                }
                // Saved on each step, so the level survives even when the dialog is left through
                // the close view.
                SharedPreferencesUtils.put(getActivity(), SharedPreferenceConstants.VOICE_PROGRESS, seekParamsProgress);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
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
            public void onClick(View v) {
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


    @Override
    protected void updateCurrentTypeWave() {
        //对值进行重置和重建，也就是重建一个方波，正弦波，锯齿波等对象
        waveGenerator = new WaveFormGenerator(sampleRate);
        waveGenerator.setParam(frequency, volume, isMONO, isLeft, isStereo);//设置模拟数字信号的频率、音量和声道
        WaveFormDigitalGenerator digitalGenerator = null;
        // For example, currentTypeWave 2 picks the saw generator; an unknown value leaves it null,
        // and typeWaveStartPlay then starts no writer thread.
        if (currentTypeWave == 0) {
            digitalGenerator = new WaveFormDigitalGeneratorHarmonic(waveGenerator);
        } else if (currentTypeWave == 1) {
            digitalGenerator = new WaveFormDigitalGeneratorTriangle(waveGenerator);
        } else if (currentTypeWave == 2) {
            digitalGenerator = new WaveFormDigitalGeneratorSaw(waveGenerator);
        } else if (currentTypeWave == 3) {
            digitalGenerator = new WaveFormDigitalGeneratorPulse(waveGenerator);
        }
        if (digitalGenerator != null) {
            digitalGenerator.setParam(center);
        }
        waveGenerator.setDigitalGenerator(digitalGenerator);//向模拟数字信号对象设置某波的对象
        // init(frequency) is the same call the frequency controls use to retune.
        waveGenerator.init(frequency);

        //如果播放器在运行，重启
        if (playing) {
            typeWaveStopPlay();
            typeWaveStartPlay();
        }

    }


    @Override
    protected void typeWaveStartPlay() {

        // Set here too, so the button shows the playing state even when playback is restarted from
        // updateCurrentTypeWave.
        playOrStop.setSelected(true);

        // Set before the thread starts so its loop condition holds on entry; it stays true even
        // when no thread is started below.
        playing = true;
        int channelOut = AudioFormat.CHANNEL_OUT_STEREO;
        if (waveGenerator != null && waveGenerator.isMono()) {
            channelOut = AudioFormat.CHANNEL_OUT_MONO;
        }
        // getMinBufferSize returns a size in bytes for this rate, channel layout and encoding.
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate,
                channelOut, AudioFormat.ENCODING_PCM_16BIT);

        // Each 16-bit sample takes two bytes, so a minimum buffer of 3840 bytes would mean 1920
        // samples per request.
        minSamplesSize = minBufferSize / 2;

        // Stream mode with the minimum buffer, so the writer thread has to keep feeding samples
        // for the sound to continue.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRate, channelOut,
                AudioFormat.ENCODING_PCM_16BIT, minBufferSize,
                AudioTrack.MODE_STREAM);
        // The writer is only started when the generator has a digital generator to produce
        // samples.
        if (waveGenerator != null && waveGenerator.getDigitalGenerator() != null) {
            threadWaveGenerator = new Thread() {
                @Override
                public void run() {
                    // A writer that a restart has replaced ends at its next check.
                    while (playing && threadWaveGenerator == this) {
                        try {
                            // A track that failed to initialize ends the thread through the
                            // IllegalStateException handler.
                            if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                                throw new IllegalStateException("AudioTrack is not properly initialized");
                            }

                            // Starts the track whenever it is not in the playing state before
                            // writing.
                            if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                                audioTrack.play();
                            }

                            // Each pass asks for one buffer's worth of samples; in stream mode
                            // write blocks until there is room, which paces the loop to the
                            // playback rate.
                            short[] bufferArray = waveGenerator.getDigitalData(minSamplesSize);

                            if (bufferArray != null && bufferArray.length > 0) {
                                int writeResult = audioTrack.write(bufferArray, 0, bufferArray.length);

                                if (writeResult < 0) {
                                    throw new IllegalStateException("AudioTrack write failed with error: " + writeResult);
                                }
                            } else {
                                // When no samples come back, the thread sleeps for waitPeriod
                                // instead of spinning.
                                Thread.sleep(waitPeriod);
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            break;
                        } catch (InterruptedException e) {
                            // The interrupt status is restored before the thread exits.
                            Thread.currentThread().interrupt();
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            };
            threadWaveGenerator.start();
            // play is also called here; the loop calls it as well whenever the track is not
            // playing.
            audioTrack.play();
        }
    }

    @Override
    protected void typeWaveStopPlay() {
        playOrStop.setSelected(false);

        // Cleared first, so the writer's loop condition fails on its next check.
        playing = false;

        // Then, wait for the generator thread and drop it, before its track is released
        if (threadWaveGenerator != null) {
            try {
                // The join is bounded by waitPeriod, so stopping goes on after 200 ms even if the
                // thread has not finished; nulling the field also fails the thread's identity
                // check.
                threadWaveGenerator.join(waitPeriod); // 等待线程结束
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            threadWaveGenerator = null;
        }
        if (audioTrack != null) {
            // The track is stopped and released, and the field is nulled so a later stop skips
            // this step.
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the sound and releases the track and thread when the view goes away, but only if
        // playback is on.
        if (playing) {
            typeWaveStopPlay();
        }
    }

    @Override
    public void stopVoice() {
        // Stops playback from outside the view with the same guard.
        super.stopVoice();
        if (playing) {
            typeWaveStopPlay();
        }
    }

}
