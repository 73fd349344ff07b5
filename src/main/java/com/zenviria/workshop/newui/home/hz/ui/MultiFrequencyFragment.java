/*
 * A screen with three independent tone channels, indexed 0, 1 and 2. Each channel has its own
 * frequency, volume, wave shape, generator, AudioTrack and writer thread. Settings are restored
 * from SharedPreferencesUtils when the view is created, and they are written back as the user
 * changes them. Pressing play starts a thread that pulls 16-bit PCM chunks from the channel's
 * generator and writes them into a streaming track. Stopping clears the flag, waits briefly for
 * the thread and releases the track. Changing the wave shape builds a new generator and restarts
 * playback if the channel is playing, and destroying the view or calling stopVoice stops every
 * channel.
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
 * Fields come in three parallel sets: unsuffixed for channel index 0, suffix 1 for index 1 and
 * suffix 2 for index 2. Each set is touched only by its own setup, rebuild, start and stop
 * methods, and by the two dialogs, which switch on the channel index. A change to one channel's
 * logic therefore has to be copied to the other two by hand.
 */
public class MultiFrequencyFragment extends OtherBaseFragment {
    /**
     * newInstance stores the section number in the arguments bundle under this key.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private TextView hzNumber;
    private IndicatorSeekBar indicatorSeekBar;
    private ImageView indicatorSeekBarReduce;
    private ImageView indicatorSeekBarAdd;
    private NiceImageView niceImageViewWave;
    /**
     * Wave code for channel 0. 0 selects the harmonic digital generator, 1 the triangle, 2 the saw
     * and 3 the pulse. Any other value leaves the generator without a digital generator.
     */
    private int currentTypeWave;
    /**
     * Staging value for the wave dialog, shared by all three channels. Only the tv_goto_door
     * handler copies it into a channel's field and its preference.
     */
    int waveType;
    private WaveFormGenerator waveGenerator;
    /**
     * Channel 0 frequency in Hz as an int. The +/- buttons keep it within 1..22000, but a value
     * restored from preferences is not range-checked.
     */
    private int frequency;
    /**
     * Channel 0 volume. It is read from preferences with a default of 100 and given to setParam
     * when the generator is built. The volume dialog also pushes it live through updateVolume.
     */
    int volume;
    /**
     * volatile because the UI thread writes it and the writer thread reads it on every loop pass.
     * Clearing it ends the loop at its next check.
     */
    private volatile boolean playing;
    /**
     * The same rate is handed both to WaveFormGenerator and to the AudioTrack built in
     * typeWaveStartPlay.
     */
    private final int sampleRate = 48000;
    /**
     * In milliseconds. It is used as the writer's sleep when no data is ready and as the longest
     * time typeWaveStopPlay waits in join.
     */
    private final int waitPeriod = 200;
    /**
     * These four flags go into setParam. typeWaveStartPlay then asks the generator's isMono() to
     * pick a mono or stereo channel mask.
     */
    private final boolean isMONO = true;
    private final boolean isLeft = false;
    private final boolean isRight = false;
    private final boolean isStereo = false;
    /**
     * Created fresh on every start and released and nulled on every stop, so at most one track per
     * channel is held by this field.
     */
    private AudioTrack audioTrack;
    /**
     * The writer loop compares this field with itself. Nulling or replacing the field makes the
     * old thread leave its loop.
     */
    private Thread threadWaveGenerator;
    private NiceImageView playOrStop;
    /**
     * Handed to the digital generator's setParam on each rebuild. Nothing in this class changes it
     * from 50.
     */
    private int center = 50;
    private NiceImageView playOrStop1;
    private TextView hzNumber1;
    private IndicatorSeekBar indicatorSeekBar1;
    private ImageView indicatorSeekBarReduce1;
    private ImageView indicatorSeekBarAdd1;
    /**
     * Playback flag for channel index 1. It follows the same volatile rules as playing.
     */
    private volatile boolean playing1;
    private NiceImageView niceImageViewSound1;
    private int currentTypeWave1;
    private int center1 = 50;
    private NiceImageView niceImageViewWave1;
    private WaveFormGenerator waveGenerator1;
    private AudioTrack audioTrack1;
    private Thread threadWaveGenerator1;
    private final int sampleRate1 = 48000;
    private final int waitPeriod1 = 200;
    private final boolean isMONO1 = true;
    private final boolean isLeft1 = false;
    private final boolean isRight1 = false;
    private final boolean isStereo1 = false;
    private NiceImageView niceImageViewSound;
    private ImageView indicatorSeekBarReduce2;
    private ImageView indicatorSeekBarAdd2;
    private NiceImageView playOrStop2;
    private TextView hzNumber2;
    private IndicatorSeekBar indicatorSeekBar2;
    private NiceImageView niceImageViewSound2;
    private NiceImageView niceImageViewWave2;
    private int currentTypeWave2;
    private int center2 = 50;
    private WaveFormGenerator waveGenerator2;
    private AudioTrack audioTrack2;
    private Thread threadWaveGenerator2;
    private final int sampleRate2 = 48000;
    private final int waitPeriod2 = 200;
    private final boolean isMONO2 = true;
    private final boolean isLeft2 = false;
    private final boolean isRight2 = false;
    private final boolean isStereo2 = false;
    /**
     * These starting zeros are overwritten by setTwo and setThree before any generator is built.
     */
    int volume1 = 0;
    int volume2 = 0;
    private volatile boolean playing2 = false;
    private int frequency1;
    private int frequency2;


    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     * Arguments go through newInstance instead.
     */
    public MultiFrequencyFragment() {
    }

    /**
     * Puts the section number into the arguments bundle, which survives re-creation of the
     * fragment.
     */
    public static MultiFrequencyFragment newInstance(int sectionNumber) {
        MultiFrequencyFragment fragment = new MultiFrequencyFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the layout is not attached here, and the fragment framework adds the
        // returned view to its container.
        return inflater.inflate(R.layout.fragment_multi_frequency, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Every view must be looked up before setOne, setTwo and setThree run, because those
        // methods set text and listeners on these fields at once.
        super.onViewCreated(view, savedInstanceState);
        // 频率一
        hzNumber = view.findViewById(R.id.hz_number);
        indicatorSeekBar = view.findViewById(R.id.indicatorSeekBar);
        indicatorSeekBarReduce = view.findViewById(R.id.indicatorSeekBarReduce);
        indicatorSeekBarAdd = view.findViewById(R.id.indicatorSeekBarAdd);
        playOrStop = view.findViewById(R.id.playOrStop);


        // 频率二
        playOrStop1 = view.findViewById(R.id.playOrStop1);
        playOrStop2 = view.findViewById(R.id.playOrStop2);
        hzNumber1 = view.findViewById(R.id.hz_number1);
        hzNumber2 = view.findViewById(R.id.hz_number2);
        indicatorSeekBar2 = view.findViewById(R.id.indicatorSeekBar2);
        indicatorSeekBarAdd2 = view.findViewById(R.id.indicatorSeekBarAdd2);
        indicatorSeekBarReduce2 = view.findViewById(R.id.indicatorSeekBarReduce2);
        indicatorSeekBar1 = view.findViewById(R.id.indicatorSeekBar1);
        indicatorSeekBarReduce1 = view.findViewById(R.id.indicatorSeekBarReduce1);
        indicatorSeekBarAdd1 = view.findViewById(R.id.indicatorSeekBarAdd1);
        niceImageViewSound1 = view.findViewById(R.id.niceImageViewSound1);
        niceImageViewWave1 = view.findViewById(R.id.niceImageViewWave1);
        niceImageViewSound2 = view.findViewById(R.id.niceImageViewSound2);
        niceImageViewWave2 = view.findViewById(R.id.niceImageViewWave2);


        niceImageViewWave = view.findViewById(R.id.niceImageViewWave);
        niceImageViewSound = view.findViewById(R.id.niceImageViewSound);
        // Channels are set up in order 0, 1, 2. Each call reads that channel's preferences, wires
        // its controls and builds its generator, but none of them starts playback.
        setOne();
        setTwo();
        setThree();
    }

    /**
     * Sets up channel index 2. The volume and frequency are read first because
     * updateCurrentTypeWave2, called later in this method, passes volume2 and frequency2 to the
     * new generator.
     */
    private void setThree() {
        volume2 = (int) SharedPreferencesUtils.get(getActivity(), SharedPreferenceConstants.VOICE_PROGRESS_TWO_THREE, 100);
        // 频率
        String hz = (String) SharedPreferencesUtils.get(getActivity(), SharedPreferenceConstants.SEEK_PARAMS_PROGRESS_TWO_THREE, "800");

        // The frequency is stored as a String. When it equals the default the constant path is
        // used. Otherwise, for example, a stored "1200" sets the label to 1200, frequency2 to 1200
        // and the bar to 1200.0f. A string that is not an integer makes Integer.parseInt throw
        // NumberFormatException.
        if ("800".equals(hz)) {
            hzNumber2.setText("800");
            indicatorSeekBar2.setProgress(800);
            frequency2 = 800;
        } else {
            hzNumber2.setText(hz);
            frequency2 = Integer.parseInt(hz);
            indicatorSeekBar2.setProgress(Float.parseFloat(hz));
        }
        // Each seek step updates the label and frequency2, re-initialises the current generator
        // and saves the progress as a String under the channel's key.
        indicatorSeekBar2.setOnSeekChangeListener(new com.zenviria.workshop.widget.seekbar.OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                hzNumber2.setText(seekParams.progress + "");
                frequency2 = seekParams.progress;
                // waveGenerator2 is built further down in setThree, which finishes before any user
                // input reaches this listener. init reuses the same generator object, so no track
                // or thread is rebuilt.
                waveGenerator2.init(frequency2);
                SharedPreferencesUtils.put(getActivity(), SharedPreferenceConstants.SEEK_PARAMS_PROGRESS_TWO_THREE, seekParams.progress + "");

            }

            @Override
            public void onStartTrackingTouch(com.zenviria.workshop.widget.seekbar.IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(com.zenviria.workshop.widget.seekbar.IndicatorSeekBar seekBar) {

            }
        });


        // Steps down by one Hz, but only while the progress is above 1. For example, 2 becomes 1,
        // and at 1 the tap does nothing, so 1 Hz is the floor.
        indicatorSeekBarReduce2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progres = indicatorSeekBar2.getProgress();
                if (progres > 1) {
                    progres = progres - 1;
                    hzNumber2.setText(progres + "");
                    frequency2 = progres;
                    waveGenerator2.init(frequency2);
                    indicatorSeekBar2.setProgress(progres);
                    SharedPreferencesUtils.put(getActivity(), SharedPreferenceConstants.SEEK_PARAMS_PROGRESS_TWO_THREE, progres + "");
                }

            }
        });
        // Steps up by one Hz, but only while the progress is below 22000. For example, 21999
        // becomes 22000, and at 22000 the tap does nothing.
        indicatorSeekBarAdd2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progres = indicatorSeekBar2.getProgress();
                if (progres < 22000) {
                    progres = progres + 1;
                    indicatorSeekBar2.setProgress(progres);
                    hzNumber2.setText(progres + "");
                    frequency2 = progres;
                    waveGenerator2.init(frequency2);
                    SharedPreferencesUtils.put(getActivity(), SharedPreferenceConstants.SEEK_PARAMS_PROGRESS_TWO_THREE, progres + "");
                }

            }
        });


        // The selection state is read before it is flipped. A button that was selected meant the
        // channel was playing, so the tap stops it; otherwise the tap starts it.
        playOrStop2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = playOrStop2.isSelected();
                playOrStop2.setSelected(!selected);
                LogUtils.Sming(" selected " + selected);
                if (selected) {
                    typeWaveStopPlay2();
                } else {
                    typeWaveStartPlay2();
                }
            }
        });

        // The saved wave code is loaded before the rebuild so the first generator already has the
        // right digital generator. The default is 0, the harmonic wave.
        currentTypeWave2 = (int) SharedPreferencesUtils.get(getActivity(), SharedPreferenceConstants.WAVE_TWO_THREE, 0);
        updateCurrentTypeWave2();

        // Opens the volume dialog for channel index 2.
        niceImageViewSound2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoiceVoiceDialog(2);
            }
        });
        // Opens the wave dialog for channel index 2.
        niceImageViewWave2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoiceWaveDialog(2);
            }
        });

        // 从sp中设置波的效果
        int wave = (int) SharedPreferencesUtils.get(getActivity(), SharedPreferenceConstants.WAVE_TWO_THREE, 0);
        // Only codes 0 to 3 change the icon. Any other stored value leaves whatever image the
        // layout defined.
        if (wave == 0) {
            niceImageViewWave2.setImageResource(R.drawable.ic_harmonic_wave);
        } else if (wave == 1) {
            niceImageViewWave2.setImageResource(R.drawable.ic_triangle_wave);
        } else if (wave == 2) {
            niceImageViewWave2.setImageResource(R.drawable.ic_saw_wave);
        } else if (wave == 3) {
            niceImageViewWave2.setImageResource(R.drawable.ic_pulse_wave);
        }

    }

    /**
     * Builds a new WaveFormGenerator every time, replacing the field. The steps run in a fixed
     * order: set the parameters, attach the digital generator for currentTypeWave2, then init with
     * frequency2.
     */
    private void updateCurrentTypeWave2() {
        waveGenerator2 = new WaveFormGenerator(sampleRate2);
        waveGenerator2.setParam(frequency2, volume2, isMONO2, isLeft2, isRight2);


        //
        //Create and set generator
        //
        WaveFormDigitalGenerator waveFormDigitalGenerator = null;
        // Codes 0 to 3 map to harmonic, triangle, saw and pulse. Any other code leaves the local
        // null.
        if (currentTypeWave2 == 0) {
            waveFormDigitalGenerator = new WaveFormDigitalGeneratorHarmonic(waveGenerator2);
        } else if (currentTypeWave2 == 1) {
            waveFormDigitalGenerator = new WaveFormDigitalGeneratorTriangle(waveGenerator2);
        } else if (currentTypeWave2 == 2) {
            waveFormDigitalGenerator = new WaveFormDigitalGeneratorSaw(waveGenerator2);
        } else if (currentTypeWave2 == 3) {
            waveFormDigitalGenerator = new WaveFormDigitalGeneratorPulse(waveGenerator2);
        }

        // Only a created digital generator receives center2. With an unknown code,
        // setDigitalGenerator gets null, and typeWaveStartPlay2 then returns before starting its
        // writer.
        if (waveFormDigitalGenerator != null) {
            waveFormDigitalGenerator.setParam(center2);
        }
        waveGenerator2.setDigitalGenerator(waveFormDigitalGenerator);

        //
        //Init wave segment
        //
        waveGenerator2.init(frequency2);

        //
        //If already playing, start with new settings
        //
        if (playing2) {
            // A running writer thread holds the generator and track captured at its start, not
            // this new generator. Playback is therefore stopped and started again so the new
            // generator feeds a fresh track.
            typeWaveStopPlay2();
            typeWaveStartPlay2();
        }

    }

    /**
     * playing2 is set before the thread exists so the loop condition already holds when run()
     * begins. The flag also stays true on the early return, so a later stop still releases that
     * track.
     */
    private void typeWaveStartPlay2() {
        playing2 = true;


        // Stereo is the default mask, and it is switched to mono when the generator reports
        // isMono(). With isMONO2 true this depends on how the generator answers isMono().
        int channels = AudioFormat.CHANNEL_OUT_STEREO;
        if (waveGenerator2 != null && waveGenerator2.isMono()) {
            channels = AudioFormat.CHANNEL_OUT_MONO;
        }

        //
        //Create audio player
        //

        int bufferLength = AudioTrack.getMinBufferSize(
                sampleRate2,
                channels,
                AudioFormat.ENCODING_PCM_16BIT
        );
        // getMinBufferSize returns bytes, and each 16-bit sample is two bytes, so halving gives a
        // count of shorts. For example, 3840 bytes gives 1920 samples per request, which in mono
        // is 40 ms at 48000 Hz.
        final int minSamplesSize = bufferLength / 2;

        // A streaming track whose buffer is the minimum size for this rate, mask and encoding.
        audioTrack2 = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                sampleRate2,
                channels,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferLength,
                AudioTrack.MODE_STREAM
        );

        //
        //Create thread for write digital wave to audio player
        //
        if (waveGenerator2 == null || waveGenerator2.getDigitalGenerator() == null) {
            // With no generator or no digital generator, the track is stored but neither played
            // nor fed, and no thread is started.
            return;
        }

        // These locals pin this start's track and generator, so the thread keeps using them even
        // after the fields are reassigned or nulled by a stop or a rebuild.
        final AudioTrack track2 = audioTrack2;
        final WaveFormGenerator generator2 = waveGenerator2;
        threadWaveGenerator2 = new Thread() {

            @Override
            public void run() {

                // The thread runs while the channel is playing and while it is still the channel's
                // current writer. A stop or a restart that replaces the field ends this loop.
                while (playing2 && threadWaveGenerator2 == this) {
                    // Asks for minSamplesSize samples, but the write below uses getSamples() as
                    // the count, so the amount written is whatever the generator reports.
                    short[] digitalData = generator2.getDigitalData(minSamplesSize);
                    if (digitalData != null) {
                        // In MODE_STREAM this call blocks until the track has room, which paces
                        // the loop to the playback rate.
                        track2.write(
                                digitalData,
                                0,
                                generator2.getSamples()
                        );
                    } else {
                        //
                        //Generator is still not ready
                        //

                        //
                        //Wait some period
                        //
                        try {
                            Thread.sleep(waitPeriod2);
                        } catch (InterruptedException e) {
                        }

                    }
                }
            }
        };
        // The thread starts before play(), so its first writes fill the track's buffer before
        // playback begins.
        threadWaveGenerator2.start();

        audioTrack2.play();
    }

    /**
     * Stops channel index 2 in a fixed order: clear the flag, wait for the writer, drop the thread
     * reference, then stop and release the track. It is safe to call when already stopped, because
     * each step checks for null.
     */
    private void typeWaveStopPlay2() {
        playing2 = false;

        //
        //If thread is still running
        //
        if (threadWaveGenerator2 != null) {

            //
            //Wait for thread is finished
            //
            try {
                // Waits at most waitPeriod2, which is 200 ms. If the writer has not finished by
                // then, the method goes on anyway.
                threadWaveGenerator2.join(waitPeriod2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Once this field is null, a writer that is still running fails its identity check on
            // its next pass.
            threadWaveGenerator2 = null;

        }

        //
        //Stop and destroy player
        //
        if (audioTrack2 != null) {
            // stop then release frees the native track. Nulling the field makes a second stop skip
            // this block.
            audioTrack2.stop();
            audioTrack2.release();
            audioTrack2 = null;
        }
    }

    /**
     * Sets up channel index 1 the same way setThree sets up index 2. It uses the *_TWO_TWO
     * preference keys and a default frequency of "500".
     */
    private void setTwo() {
        volume1 = (int) SharedPreferencesUtils.get(getActivity(), SharedPreferenceConstants.VOICE_PROGRESS_TWO_TWO, 100);
        // 频率
        String hz = (String) SharedPreferencesUtils.get(getActivity(), SharedPreferenceConstants.SEEK_PARAMS_PROGRESS_TWO_TWO, "500");

        // A stored "500" takes the default path. Any other string is parsed, so "650" gives label
        // 650, frequency1 650 and bar 650.0f, and a non-integer string throws
        // NumberFormatException.
        if ("500".equals(hz)) {
            hzNumber1.setText("500");
            indicatorSeekBar1.setProgress(500);
            frequency1 = 500;
        } else {
            hzNumber1.setText(hz);
            frequency1 = Integer.parseInt(hz);
            indicatorSeekBar1.setProgress(Float.parseFloat(hz));
        }
        // Live seek for channel 1. It updates the label and frequency1, re-initialises the current
        // generator and saves the value as a String.
        indicatorSeekBar1.setOnSeekChangeListener(new com.zenviria.workshop.widget.seekbar.OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                hzNumber1.setText(seekParams.progress + "");
                frequency1 = seekParams.progress;
                waveGenerator1.init(frequency1);
                SharedPreferencesUtils.put(getActivity(), SharedPreferenceConstants.SEEK_PARAMS_PROGRESS_TWO_TWO, seekParams.progress + "");

            }

            @Override
            public void onStartTrackingTouch(com.zenviria.workshop.widget.seekbar.IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(com.zenviria.workshop.widget.seekbar.IndicatorSeekBar seekBar) {

            }
        });


        // The floor is 1 Hz: 2 becomes 1, and at 1 the tap changes nothing.
        indicatorSeekBarReduce1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progres = indicatorSeekBar1.getProgress();
                if (progres > 1) {
                    progres = progres - 1;
                    hzNumber1.setText(progres + "");
                    frequency1 = progres;
                    waveGenerator1.init(frequency1);
                    indicatorSeekBar1.setProgress(progres);
                    SharedPreferencesUtils.put(getActivity(), SharedPreferenceConstants.SEEK_PARAMS_PROGRESS_TWO_TWO, progres + "");
                }

            }
        });
        // The ceiling is 22000 Hz: 21999 becomes 22000, and at 22000 the tap changes nothing.
        indicatorSeekBarAdd1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progres = indicatorSeekBar1.getProgress();
                if (progres < 22000) {
                    progres = progres + 1;
                    indicatorSeekBar1.setProgress(progres);
                    hzNumber1.setText(progres + "");
                    frequency1 = progres;
                    waveGenerator1.init(frequency1);
                    SharedPreferencesUtils.put(getActivity(), SharedPreferenceConstants.SEEK_PARAMS_PROGRESS_TWO_TWO, progres + "");
                }

            }
        });


        // A selected button meant playing, so the tap stops channel 1; an unselected one starts
        // it.
        playOrStop1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = playOrStop1.isSelected();
                playOrStop1.setSelected(!selected);
                LogUtils.Sming(" selected " + selected);
                if (selected) {
                    typeWaveStopPlay1();
                } else {
                    typeWaveStartPlay1();
                }
            }
        });

        // The wave code is read before updateCurrentTypeWave1 so the first generator uses it, with
        // 0 as the default.
        currentTypeWave1 = (int) SharedPreferencesUtils.get(getActivity(), SharedPreferenceConstants.WAVE_TWO_TWO, 0);
        updateCurrentTypeWave1();

        niceImageViewSound1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoiceVoiceDialog(1);
            }
        });
        niceImageViewWave1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoiceWaveDialog(1);
            }
        });

        // 从sp中设置波的效果
        int wave = (int) SharedPreferencesUtils.get(getActivity(), SharedPreferenceConstants.WAVE_TWO_TWO, 0);
        // Codes outside 0 to 3 leave the layout's own image.
        if (wave == 0) {
            niceImageViewWave1.setImageResource(R.drawable.ic_harmonic_wave);
        } else if (wave == 1) {
            niceImageViewWave1.setImageResource(R.drawable.ic_triangle_wave);
        } else if (wave == 2) {
            niceImageViewWave1.setImageResource(R.drawable.ic_saw_wave);
        } else if (wave == 3) {
            niceImageViewWave1.setImageResource(R.drawable.ic_pulse_wave);
        }

    }

    /**
     * Builds a new generator for channel 1 and restarts playback if it is running. It mirrors
     * updateCurrentTypeWave2, using center1 and frequency1.
     */
    private void updateCurrentTypeWave1() {
        waveGenerator1 = new WaveFormGenerator(sampleRate1);
        waveGenerator1.setParam(frequency1, volume1, isMONO1, isLeft1, isRight1);


        //
        //Create and set generator
        //
        WaveFormDigitalGenerator waveFormDigitalGenerator = null;
        if (currentTypeWave1 == 0) {
            waveFormDigitalGenerator = new WaveFormDigitalGeneratorHarmonic(waveGenerator1);
        } else if (currentTypeWave1 == 1) {
            waveFormDigitalGenerator = new WaveFormDigitalGeneratorTriangle(waveGenerator1);
        } else if (currentTypeWave1 == 2) {
            waveFormDigitalGenerator = new WaveFormDigitalGeneratorSaw(waveGenerator1);
        } else if (currentTypeWave1 == 3) {
            waveFormDigitalGenerator = new WaveFormDigitalGeneratorPulse(waveGenerator1);
        }

        // An unknown wave code leaves the digital generator null, so typeWaveStartPlay1 stops
        // before creating its writer.
        if (waveFormDigitalGenerator != null) {
            waveFormDigitalGenerator.setParam(center1);
        }
        waveGenerator1.setDigitalGenerator(waveFormDigitalGenerator);

        //
        //Init wave segment
        //
        waveGenerator1.init(frequency1);

        //
        //If already playing, start with new settings
        //
        if (playing1) {
            // The running writer captured the old generator, so playback is stopped and started
            // again to pick up the new one.
            typeWaveStopPlay1();
            typeWaveStartPlay1();
        }

    }

    /**
     * Starts channel 1. The flag is set first, the channel mask comes from isMono(), a streaming
     * track is created, and if a digital generator exists a writer thread is started before
     * play().
     */
    private void typeWaveStartPlay1() {
        playing1 = true;


        int channels = AudioFormat.CHANNEL_OUT_STEREO;
        if (waveGenerator1 != null && waveGenerator1.isMono()) {
            channels = AudioFormat.CHANNEL_OUT_MONO;
        }

        //
        //Create audio player
        //

        int bufferLength = AudioTrack.getMinBufferSize(
                sampleRate1,
                channels,
                AudioFormat.ENCODING_PCM_16BIT
        );
        // Converts the byte size into 16-bit samples: for example, 3840 bytes gives 1920 samples
        // per chunk.
        final int minSamplesSize = bufferLength / 2;

        audioTrack1 = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                sampleRate1,
                channels,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferLength,
                AudioTrack.MODE_STREAM
        );

        //
        //Create thread for write digital wave to audio player
        //
        if (waveGenerator1 == null || waveGenerator1.getDigitalGenerator() == null) {
            // Without a digital generator, the track exists but is not played, and playing1 stays
            // true until a stop.
            return;
        }

        // These captured locals keep the thread tied to this start's track and generator.
        final AudioTrack track1 = audioTrack1;
        final WaveFormGenerator generator1 = waveGenerator1;
        threadWaveGenerator1 = new Thread() {

            @Override
            public void run() {

                // The loop ends once playing1 is false or threadWaveGenerator1 no longer refers to
                // this thread.
                while (playing1 && threadWaveGenerator1 == this) {
                    short[] digitalData = generator1.getDigitalData(minSamplesSize);
                    if (digitalData != null) {
                        // The write blocks in stream mode and sends getSamples() samples from the
                        // chunk.
                        track1.write(
                                digitalData,
                                0,
                                generator1.getSamples()
                        );
                    } else {
                        //
                        //Generator is still not ready
                        //

                        //
                        //Wait some period
                        //
                        try {
                            Thread.sleep(waitPeriod1);
                        } catch (InterruptedException e) {
                        }

                    }
                }
            }
        };
        // The writer is started before play() so data is queued when playback begins.
        threadWaveGenerator1.start();

        audioTrack1.play();
    }

    /**
     * Stops channel 1: clear the flag, join for up to 200 ms, drop the thread reference, then stop
     * and release the track. Repeated calls do nothing extra.
     */
    private void typeWaveStopPlay1() {
        playing1 = false;

        //
        //If thread is still running
        //
        if (threadWaveGenerator1 != null) {

            //
            //Wait for thread is finished
            //
            try {
                threadWaveGenerator1.join(waitPeriod1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Even if join timed out, nulling this field makes a still-running writer exit on its
            // next identity check.
            threadWaveGenerator1 = null;

        }

        //
        //Stop and destroy player
        //
        if (audioTrack1 != null) {
            // Nulling after release means later stops skip this block.
            audioTrack1.stop();
            audioTrack1.release();
            audioTrack1 = null;
        }
    }

    /**
     * Sets up channel index 0 with the *_TWO_ONE preference keys and a default frequency of "340".
     * The steps match setTwo and setThree.
     */
    private void setOne() {
        volume = (int) SharedPreferencesUtils.get(getActivity(), SharedPreferenceConstants.VOICE_PROGRESS_TWO_ONE, 100);
        // 频率
        String hz = (String) SharedPreferencesUtils.get(getActivity(), SharedPreferenceConstants.SEEK_PARAMS_PROGRESS_TWO_ONE, "340");

        // A stored "340" takes the default path, while "440" would give label 440, frequency 440
        // and bar 440.0f. A non-integer string throws NumberFormatException.
        if ("340".equals(hz)) {
            hzNumber.setText("340");
            indicatorSeekBar.setProgress(340);
            frequency = 340;
        } else {
            hzNumber.setText(hz);
            frequency = Integer.parseInt(hz);
            indicatorSeekBar.setProgress(Float.parseFloat(hz));
        }
        // Live seek for channel 0. init is called on the generator that updateCurrentTypeWave
        // builds later in this method.
        indicatorSeekBar.setOnSeekChangeListener(new com.zenviria.workshop.widget.seekbar.OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                hzNumber.setText(seekParams.progress + "");
                frequency = seekParams.progress;
                waveGenerator.init(frequency);
                SharedPreferencesUtils.put(getActivity(), SharedPreferenceConstants.SEEK_PARAMS_PROGRESS_TWO_ONE, seekParams.progress + "");

            }

            @Override
            public void onStartTrackingTouch(com.zenviria.workshop.widget.seekbar.IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(com.zenviria.workshop.widget.seekbar.IndicatorSeekBar seekBar) {

            }
        });


        // The floor is 1 Hz: 2 becomes 1, and at 1 nothing happens.
        indicatorSeekBarReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progres = indicatorSeekBar.getProgress();
                if (progres > 1) {
                    progres = progres - 1;
                    hzNumber.setText(progres + "");
                    frequency = progres;
                    waveGenerator.init(frequency);
                    indicatorSeekBar.setProgress(progres);
                    SharedPreferencesUtils.put(getActivity(), SharedPreferenceConstants.SEEK_PARAMS_PROGRESS_TWO_ONE, progres + "");
                }

            }
        });
        // The ceiling is 22000 Hz: 21999 becomes 22000, and at 22000 nothing happens.
        indicatorSeekBarAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progres = indicatorSeekBar.getProgress();
                if (progres < 22000) {
                    progres = progres + 1;
                    indicatorSeekBar.setProgress(progres);
                    hzNumber.setText(progres + "");
                    frequency = progres;
                    waveGenerator.init(frequency);
                    SharedPreferencesUtils.put(getActivity(), SharedPreferenceConstants.SEEK_PARAMS_PROGRESS_TWO_ONE, progres + "");
                }
            }
        });


        // The state is read before the toggle: selected means it was playing, so the tap stops it.
        playOrStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Loads the wave code first so the first generator for channel 0 matches it.
        currentTypeWave = (int) SharedPreferencesUtils.get(getActivity(), SharedPreferenceConstants.WAVE_TWO_ONE, 0);
        updateCurrentTypeWave();

        niceImageViewSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoiceVoiceDialog(0);
            }
        });
        niceImageViewWave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoiceWaveDialog(0);
            }
        });

        // 从sp中设置波的效果
        int wave = (int) SharedPreferencesUtils.get(getActivity(), SharedPreferenceConstants.WAVE_TWO_ONE, 0);
        // Only codes 0 to 3 set an icon.
        if (wave == 0) {
            niceImageViewWave.setImageResource(R.drawable.ic_harmonic_wave);
        } else if (wave == 1) {
            niceImageViewWave.setImageResource(R.drawable.ic_triangle_wave);
        } else if (wave == 2) {
            niceImageViewWave.setImageResource(R.drawable.ic_saw_wave);
        } else if (wave == 3) {
            niceImageViewWave.setImageResource(R.drawable.ic_pulse_wave);
        }

    }

    /**
     * Channel2 is the channel index 0, 1 or 2. Picks are staged in the shared field waveType and
     * are saved and applied only when tv_goto_door is tapped; closing or finishing discards them.
     * waveType is reloaded from the channel's saved wave when the dialog opens, so confirming
     * without a pick keeps that wave.
     */
    private void showChoiceWaveDialog(int Channel2) {
        BaseDialog dialog = new BaseDialog(getActivity()).setCustomerContent(R.layout.choic_voice_wave_layout);
        View mIvCloseDialog = dialog.getContainerView().findViewById(R.id.mIvCloseDialog);
        TextView tvGoToDoor = dialog.getContainerView().findViewById(R.id.tv_goto_door);
        View tvFinishExit = dialog.getContainerView().findViewById(R.id.tv_finish_exit);
        LinearLayout choiceVoiceWaveLayoutZhenXuan = dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutZhenXuan);
        NiceImageView choiceVoiceWaveLayoutZhenXuanNiceImageView = dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutZhenXuanNiceImageView);
        LinearLayout choiceVoiceWaveLayoutSanJiao = dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutSanJiao);
        NiceImageView choiceVoiceWaveLayoutSanJiaoNiceImageView = dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutSanJiaoNiceImageView);
        LinearLayout choiceVoiceWaveLayoutJuchi = dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutJuchi);
        NiceImageView choiceVoiceWaveLayoutJuchiNiceImageView = dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutJuchiNiceImageView);
        LinearLayout choiceVoiceWaveLayoutFangbo = dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutFangbo);
        NiceImageView choiceVoiceWaveLayoutFangboNiceImageView = dialog.getContainerView().findViewById(R.id.choiceVoiceWaveLayoutFangboNiceImageView);
        // The dialog is shown before the borders are set. The highlight step below therefore
        // updates views that are already visible.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        dialog.show();

        // Every option starts with the plain border, and only the saved wave is highlighted below.
        choiceVoiceWaveLayoutZhenXuanNiceImageView.setBorderColor(Color.parseColor("#ffffff"));
        choiceVoiceWaveLayoutSanJiaoNiceImageView.setBorderColor(Color.parseColor("#ffffff"));
        choiceVoiceWaveLayoutJuchiNiceImageView.setBorderColor(Color.parseColor("#ffffff"));
        choiceVoiceWaveLayoutFangboNiceImageView.setBorderColor(Color.parseColor("#ffffff"));

        // Highlight the wave saved for the channel being edited
        String waveKey = SharedPreferenceConstants.WAVE_TWO_ONE;
        // Any index other than 1 or 2 falls back to channel 0's key.
        if (Channel2 == 1) {
            waveKey = SharedPreferenceConstants.WAVE_TWO_TWO;
        } else if (Channel2 == 2) {
            waveKey = SharedPreferenceConstants.WAVE_TWO_THREE;
        }
        // The saved code both highlights an option and seeds waveType. A stored value outside 0 to
        // 3 highlights nothing but is still staged.
        int wave = (int) SharedPreferencesUtils.get(getActivity(), waveKey, 0);
        waveType = wave;
        if (wave == 0) {
            choiceVoiceWaveLayoutZhenXuanNiceImageView.setBorderColor(Color.parseColor("#FF03DAC5"));
        } else if (wave == 1) {
            choiceVoiceWaveLayoutSanJiaoNiceImageView.setBorderColor(Color.parseColor("#FF03DAC5"));
        } else if (wave == 2) {
            choiceVoiceWaveLayoutJuchiNiceImageView.setBorderColor(Color.parseColor("#FF03DAC5"));
        } else if (wave == 3) {
            choiceVoiceWaveLayoutFangboNiceImageView.setBorderColor(Color.parseColor("#FF03DAC5"));
        }

        // Each option handler only stages a code and moves the highlight by resetting all four
        // borders and then marking its own. Nothing is saved or rebuilt until tv_goto_door is
        // tapped.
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
        // Closing dismisses without saving, so the channel keeps its previous wave and the staged
        // waveType is simply left behind.
        mIvCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvFinishExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Confirming dismisses the dialog, then for the chosen index it saves waveType, copies it
        // into that channel's wave field, swaps the icon, and rebuilds the generator. The rebuild
        // restarts playback if the channel is playing. An index outside 0 to 2 saves nothing.
        tvGoToDoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (Channel2 == 0) {
                    SharedPreferencesUtils.put(getActivity(), SharedPreferenceConstants.WAVE_TWO_ONE, waveType);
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
                } else if (Channel2 == 1) {
                    SharedPreferencesUtils.put(getActivity(), SharedPreferenceConstants.WAVE_TWO_TWO, waveType);
                    currentTypeWave1 = waveType;
                    if (waveType == 0) {
                        niceImageViewWave1.setImageResource(R.drawable.ic_harmonic_wave);
                    } else if (waveType == 1) {
                        niceImageViewWave1.setImageResource(R.drawable.ic_triangle_wave);
                    } else if (waveType == 2) {
                        niceImageViewWave1.setImageResource(R.drawable.ic_saw_wave);
                    } else if (waveType == 3) {
                        niceImageViewWave1.setImageResource(R.drawable.ic_pulse_wave);
                    }
                    updateCurrentTypeWave1();
                } else if (Channel2 == 2) {
                    SharedPreferencesUtils.put(getActivity(), SharedPreferenceConstants.WAVE_TWO_THREE, waveType);
                    currentTypeWave2 = waveType;
                    if (waveType == 0) {
                        niceImageViewWave2.setImageResource(R.drawable.ic_harmonic_wave);
                    } else if (waveType == 1) {
                        niceImageViewWave2.setImageResource(R.drawable.ic_triangle_wave);
                    } else if (waveType == 2) {
                        niceImageViewWave2.setImageResource(R.drawable.ic_saw_wave);
                    } else if (waveType == 3) {
                        niceImageViewWave2.setImageResource(R.drawable.ic_pulse_wave);
                    }
                    updateCurrentTypeWave2();
                }
            }
        });
    }

    /**
     * The volume dialog for channel index Chanel. Unlike the wave dialog, every seek step is
     * applied and saved at once, so there is nothing to confirm or discard.
     */
    private void showChoiceVoiceDialog(int Chanel) {
        BaseDialog dialog = new BaseDialog(getActivity()).setCustomerContent(R.layout.choic_voice_layout);
        View mIvCloseDialog = dialog.getContainerView().findViewById(R.id.mIvCloseDialog);
        TextView tvGotoDoor = dialog.getContainerView().findViewById(R.id.tv_goto_door);
        View tvFinishExit = dialog.getContainerView().findViewById(R.id.tv_finish_exit);
        TextView tvVoice = dialog.getContainerView().findViewById(R.id.tv_voice);
        IndicatorSeekBar indicatorSeekBarVoice = dialog.getContainerView().findViewById(R.id.indicatorSeekBarVoice);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        dialog.show();


        // Shows the saved volume, with a default of 100, as a percentage, moves the bar to it and
        // copies it into the channel's volume field. An index outside 0 to 2 leaves the bar and
        // label as the layout set them.
        if (Chanel == 0) {
            int voice = (int) SharedPreferencesUtils.get(getActivity(), SharedPreferenceConstants.VOICE_PROGRESS_TWO_ONE, 100);
            tvVoice.setText(voice + "%");
            indicatorSeekBarVoice.setProgress(voice);
            volume = voice;
        } else if (Chanel == 1) {
            int voice = (int) SharedPreferencesUtils.get(getActivity(), SharedPreferenceConstants.VOICE_PROGRESS_TWO_TWO, 100);
            tvVoice.setText(voice + "%");
            indicatorSeekBarVoice.setProgress(voice);
            volume1 = voice;
        } else if (Chanel == 2) {
            int voice = (int) SharedPreferencesUtils.get(getActivity(), SharedPreferenceConstants.VOICE_PROGRESS_TWO_THREE, 100);
            tvVoice.setText(voice + "%");
            indicatorSeekBarVoice.setProgress(voice);
            volume2 = voice;
        }


        // Each step stores the progress in the channel's volume field, updates the label, pushes
        // it into the current generator if one exists, and saves it as an int. Frequency, by
        // contrast, is saved as a String.
        indicatorSeekBarVoice.setOnSeekChangeListener(new com.zenviria.workshop.widget.seekbar.OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                int progress = seekParams.progress;
                if (Chanel == 0) {
                    volume = progress;
                    tvVoice.setText(progress + "%");

                    //
                    //Update volume
                    //
                    if (waveGenerator != null) {
                        // Only the generator that currently exists is updated. Any generator built
                        // later reads volume again through setParam.
                        waveGenerator.updateVolume(volume);
                    }
                    SharedPreferencesUtils.put(getActivity(), SharedPreferenceConstants.VOICE_PROGRESS_TWO_ONE, progress);
                } else if (Chanel == 1) {
                    volume1 = progress;
                    tvVoice.setText(progress + "%");

                    //
                    //Update volume
                    //
                    if (waveGenerator1 != null) {
                        waveGenerator1.updateVolume(volume1);
                    }
                    SharedPreferencesUtils.put(getActivity(), SharedPreferenceConstants.VOICE_PROGRESS_TWO_TWO, progress);
                } else if (Chanel == 2) {
                    volume2 = progress;
                    tvVoice.setText(progress + "%");

                    //
                    //Update volume
                    //
                    if (waveGenerator2 != null) {
                        waveGenerator2.updateVolume(volume2);
                    }
                    SharedPreferencesUtils.put(getActivity(), SharedPreferenceConstants.VOICE_PROGRESS_TWO_THREE, progress);
                }


            }

            @Override
            public void onStartTrackingTouch(com.zenviria.workshop.widget.seekbar.IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(com.zenviria.workshop.widget.seekbar.IndicatorSeekBar seekBar) {

            }
        });


        // The close, finish and confirm buttons all only dismiss, because volume changes were
        // already applied and saved while seeking.
        mIvCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvFinishExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvGotoDoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Rebuilds channel 0's generator from frequency, volume, currentTypeWave and center. This
     * protected override is also reached from the wave dialog's confirm handler.
     */
    @Override
    protected void updateCurrentTypeWave() {
        waveGenerator = new WaveFormGenerator(sampleRate);
        waveGenerator.setParam(frequency, volume, isMONO, isLeft, isRight);


        //
        //Create and set generator
        //
        WaveFormDigitalGenerator waveFormDigitalGenerator = null;
        if (currentTypeWave == 0) {
            waveFormDigitalGenerator = new WaveFormDigitalGeneratorHarmonic(waveGenerator);
        } else if (currentTypeWave == 1) {
            waveFormDigitalGenerator = new WaveFormDigitalGeneratorTriangle(waveGenerator);
        } else if (currentTypeWave == 2) {
            waveFormDigitalGenerator = new WaveFormDigitalGeneratorSaw(waveGenerator);
        } else if (currentTypeWave == 3) {
            waveFormDigitalGenerator = new WaveFormDigitalGeneratorPulse(waveGenerator);
        }

        // For an unknown wave code the digital generator stays null, and typeWaveStartPlay then
        // starts no writer.
        if (waveFormDigitalGenerator != null) {
            waveFormDigitalGenerator.setParam(center);
        }
        waveGenerator.setDigitalGenerator(waveFormDigitalGenerator);

        //
        //Init wave segment
        //
        waveGenerator.init(frequency);

        //
        //If already playing, start with new settings
        //
        if (playing) {
            // The old writer thread still holds the previous generator, so a running channel is
            // restarted to play through the new one.
            typeWaveStopPlay();
            typeWaveStartPlay();
        }

    }

    /**
     * Stops channel 0. It clears playing, joins the writer for up to waitPeriod, drops the thread
     * reference, then stops and releases the track. Each step checks for null, so a repeat call is
     * harmless.
     */
    @Override
    protected void typeWaveStopPlay() {
        playing = false;

        //
        //If thread is still running
        //
        if (threadWaveGenerator != null) {

            //
            //Wait for thread is finished
            //
            try {
                threadWaveGenerator.join(waitPeriod);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // If the join timed out, the writer still exits on its next pass because this field no
            // longer refers to it.
            threadWaveGenerator = null;

        }

        //
        //Stop and destroy player
        //
        if (audioTrack != null) {
            // The track is stopped and released, and nulling the field keeps a later stop from
            // touching it again.
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }

    /**
     * Starts channel 0. It sets playing first, picks the channel mask, creates a streaming track
     * of the minimum buffer size, and, if a digital generator exists, starts a writer thread and
     * then plays the track.
     */
    @Override
    protected void typeWaveStartPlay() {
        playing = true;


        int channels = AudioFormat.CHANNEL_OUT_STEREO;
        if (waveGenerator != null && waveGenerator.isMono()) {
            channels = AudioFormat.CHANNEL_OUT_MONO;
        }

        //
        //Create audio player
        //

        int bufferLength = AudioTrack.getMinBufferSize(
                sampleRate,
                channels,
                AudioFormat.ENCODING_PCM_16BIT
        );
        // Bytes are turned into 16-bit samples, so 3840 bytes means chunks of 1920 samples, or 40
        // ms of mono at 48000 Hz.
        final int minSamplesSize = bufferLength / 2;

        audioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                sampleRate,
                channels,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferLength,
                AudioTrack.MODE_STREAM
        );

        //
        //Create thread for write digital wave to audio player
        //
        if (waveGenerator == null || waveGenerator.getDigitalGenerator() == null) {
            // Without a digital generator, the new track is kept but not played, and playing stays
            // true until typeWaveStopPlay clears it.
            return;
        }

        // The captured locals let this thread keep its own track and generator when the fields are
        // later reassigned.
        final AudioTrack track = audioTrack;
        final WaveFormGenerator generator = waveGenerator;
        threadWaveGenerator = new Thread() {

            @Override
            public void run() {

                // The thread exits when playing is cleared or when a stop or restart has replaced
                // threadWaveGenerator.
                while (playing && threadWaveGenerator == this) {
                    short[] digitalData = generator.getDigitalData(minSamplesSize);
                    if (digitalData != null) {
                        // The write blocks in MODE_STREAM until there is room, which keeps the
                        // loop in step with playback, and it sends getSamples() samples.
                        track.write(
                                digitalData,
                                0,
                                generator.getSamples()
                        );
                    } else {
                        //
                        //Generator is still not ready
                        //

                        //
                        //Wait some period
                        //
                        try {
                            // A null chunk means the generator is not ready yet, so wait
                            // waitPeriod (200 ms) and ask again. An interrupt only shortens the
                            // wait; the loop ends only when playing turns false or this writer
                            // is replaced.
                            Thread.sleep(waitPeriod);
                        } catch (InterruptedException e) {
                        }

                    }
                }
            }
        };
        // The writer is started before play(), so its first blocking writes prefill the track
        // buffer.
        threadWaveGenerator.start();

        audioTrack.play();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each playing channel is stopped so that its writer exits and its AudioTrack is released
        // along with the view.
        if (playing) {
            typeWaveStopPlay();
        }

        if (playing1) {
            typeWaveStopPlay1();
        }

        if (playing2) {
            typeWaveStopPlay2();
        }

    }

    /**
     * Along with stopping each playing channel, this clears that channel's button selection. The
     * next tap then reads the button as stopped and starts playback again.
     */
    @Override
    public void stopVoice() {
        super.stopVoice();


        if (playing) {
            playOrStop.setSelected(false);
            typeWaveStopPlay();

        }

        if (playing1) {
            playOrStop1.setSelected(false);
            typeWaveStopPlay1();
        }

        if (playing2) {
            playOrStop2.setSelected(false);
            typeWaveStopPlay2();
        }

    }

}
