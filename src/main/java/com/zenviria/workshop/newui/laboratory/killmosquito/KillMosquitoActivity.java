/*
 * Plays a tone that sweeps upward in frequency to repel mosquitoes. onCreate wires an intro web
 * page, a start button, a stop button and two switches. Start sets a 5000–9000 Hz range over 60
 * seconds, opens an AudioTrack fed by a background thread from WaveFormGenerator, and calls
 * handleLogic, which drives a one-second countdown that raises the generator frequency by 100 Hz
 * per tick. The shared flag playing tells the writer thread when to stop, and the singleton timer
 * is stopped on stop and on destroy. When the countdown ends, it either restarts the sweep if the
 * cycle switch is on or stops playback.
 */
package com.zenviria.workshop.newui.laboratory.killmosquito;

import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenviria.base.LogUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;
import com.zenviria.workshop.newui.home.hz.digitalgenerator.WaveFormDigitalGenerator;
import com.zenviria.workshop.newui.home.hz.digitalgenerator.WaveFormDigitalGeneratorHarmonic;
import com.zenviria.workshop.newui.home.hz.digitalgenerator.WaveFormDigitalGeneratorPulse;
import com.zenviria.workshop.newui.home.hz.digitalgenerator.WaveFormDigitalGeneratorSaw;
import com.zenviria.workshop.newui.home.hz.digitalgenerator.WaveFormDigitalGeneratorTriangle;
import com.zenviria.workshop.newui.home.hz.ui.SlideButton;
import com.zenviria.workshop.newui.home.hz.ui.WaveFormGenerator;

/**
 * 声波驱蚊
 */
public class KillMosquitoActivity extends BaseTooBarUIActivity {
    private ProgressBar ProgressBar;
    protected WaveFormGenerator waveGenerator;
    protected Thread threadWaveGenerator;
    /**
     * Set before the writer thread starts and cleared on stop. The thread loops while it is true,
     * and onException restarts playback only when it is true.
     */
    protected boolean playing = false;
    protected int frequency = 5000;
    protected int volume;
    protected AudioTrack audioTrack;
    protected int minSamplesSize;
    private View start_layout;
    /**
     * Mirrors the cycle switch; when true, the finished countdown begins a new sweep.
     */
    private boolean isCycle;
    private Integer timeNum;//多少秒
    int startHZ = 5000, endHZ = 9000;
    /**
     * Frequency in Hz for the current sweep step, raised by 100 on each tick.
     */
    int nowNewTime;//现在的声音  函数图像
    int round, j, tickCount;
    /**
     * Selects the waveform in updateCurrentTypeWave: 0 harmonic, 1 pulse, 2 triangle, 3 saw.
     */
    protected int currentTypeWave = 0;
    protected int center = 50;
    private View stop_layout;
    /**
     * Holds the keep-screen-on switch state; it is on by default and returned by needKeepScreenOn.
     */
    private boolean iiChangliang = true;

    @Override
    protected boolean needKeepScreenOn() {
        return iiChangliang;
    }

    private final int sampleRate = 48000;
    /**
     * Milliseconds the writer thread sleeps when no data is ready, and also the cap on how long
     * stop waits for that thread.
     */
    private final int waitPeriod = 200;
    private final boolean isMONO = true;
    private final boolean isLeft = false;
    private final boolean isRight = false;
    private final boolean isStereo = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kill_mosquito_layout);
        needToolbar(getString(R.string.chuquwenzi));
        WebView webview = findViewById(R.id.kill_mosquito_layout_webview);
        View layou0 = findViewById(R.id.layou0);
        SlideButton changliang = findViewById(R.id.changliang);
        TextView got = findViewById(R.id.got);
        SlideButton SlideButton = findViewById(R.id.SlideButton);
        View clean_wenzi = findViewById(R.id.clean_wenzi);
        View cleanWater = findViewById(R.id.cleanWater);
        start_layout = findViewById(R.id.start_layout);
        stop_layout = findViewById(R.id.stop_layout);
        ProgressBar = findViewById(R.id.ProgressBar);
        // The initial state shows the intro page and hides the stop button; the got button later
        // swaps the intro for the start controls.
        layou0.setVisibility(View.VISIBLE);
        webview.setVisibility(View.VISIBLE);
        stop_layout.setVisibility(View.GONE);
        webview.loadUrl("file:///android_asset/killwenzi.html");
        got.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webview.setVisibility(View.GONE);
                got.setVisibility(View.GONE);
                clean_wenzi.setVisibility(View.VISIBLE);
                layou0.setVisibility(View.GONE);
            }
        });
        this.volume = 100;
        updateCurrentTypeWave();

        cleanWater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each start resets the sweep to 5000–9000 Hz over 60 seconds before audio and the
                // countdown begin.
                startHZ = 5000;
                endHZ = 9000;
                timeNum = 60;
                typeWaveStartPlay();
                handleLogic();
                stop_layout.setVisibility(View.VISIBLE);
                start_layout.setVisibility(View.GONE);
            }
        });
        SlideButton.setBigCircleModel(Color.parseColor("#cccccc"),
                Color.parseColor("#FF4040"), Color.parseColor("#00ffffff"), Color.parseColor("#ffffff"), Color.parseColor("#ffffff"));
        changliang.setBigCircleModel(Color.parseColor("#cccccc"),
                Color.parseColor("#FF4040"), Color.parseColor("#00ffffff"), Color.parseColor("#ffffff"), Color.parseColor("#ffffff"));
        SlideButton.setOnCheckedListener(new SlideButton.SlideButtonOnCheckedListener() {
            @Override
            public void onCheckedChangeListener(boolean isChecked) {
                LogUtils.Sming("onCheckedChangeListener " + isChecked);
                isCycle = isChecked;
            }
        });
        changliang.setChecked(true);
        changliang.setOnCheckedListener(new SlideButton.SlideButtonOnCheckedListener() {
            @Override
            public void onCheckedChangeListener(boolean isChecked) {
                LogUtils.Sming("onCheckedChangeListener " + isChecked);
                iiChangliang = isChecked;
            }
        });
        // Stopping cancels the countdown and the audio, then brings back the start button.
        stop_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeWaveStopPlay();
                stop_layout.setVisibility(View.GONE);
                start_layout.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Builds a fresh generator at the current frequency and volume and attaches the digital
     * waveform chosen by currentTypeWave, with none for values outside 0–3. If sound is on, it
     * restarts playback so the new generator is used.
     */
    protected void updateCurrentTypeWave() {
        LogUtils.Sming("  currentTypeWave 11111 " + currentTypeWave);
        waveGenerator = new WaveFormGenerator(sampleRate);
        waveGenerator.setParam(frequency, volume, true, false, false);
        LogUtils.Sming("  currentTypeWave " + currentTypeWave);
        WaveFormDigitalGenerator digitalGenerator = null;
        if (currentTypeWave == 0) {
            digitalGenerator = new WaveFormDigitalGeneratorHarmonic(waveGenerator);
        } else if (currentTypeWave == 1) {
            digitalGenerator = new WaveFormDigitalGeneratorPulse(waveGenerator);
        } else if (currentTypeWave == 2) {
            digitalGenerator = new WaveFormDigitalGeneratorTriangle(waveGenerator);
        } else if (currentTypeWave == 3) {
            digitalGenerator = new WaveFormDigitalGeneratorSaw(waveGenerator);
        }

        if (digitalGenerator != null) {
            digitalGenerator.setParam(this.center);
        }
        this.waveGenerator.setDigitalGenerator(digitalGenerator);
        this.waveGenerator.init(frequency);
        if (playing) {
            typeWaveStopPlay();
            typeWaveStartPlay();
        }
    }

    protected void typeWaveStopPlay() {
        CountDownTimerManager.getInstance().stopCountDownTimer();
        // Clearing playing before releasing the track lets the writer loop exit. It also makes any
        // exception the thread hits on the released track skip the restart in onException.
        this.playing = false;
        // stop audio track
        if (this.audioTrack != null) {
            this.audioTrack.stop();
            this.audioTrack.release();
            this.audioTrack = null;
        }
        // wait thread
        if (this.threadWaveGenerator != null) {
            try {
                // Waits at most waitPeriod ms; the reference is dropped even if the thread is
                // still running.
                this.threadWaveGenerator.join(waitPeriod);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.threadWaveGenerator = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playing) {
            typeWaveStopPlay();
        }
        // The timer is stopped here even when nothing is playing, since the countdown singleton is
        // static and outlives this activity.
        CountDownTimerManager.getInstance().stopCountDownTimer();
    }


    private void handleLogic() {
        // The sweep starts from startHZ: the local names are swapped, so nowNewTime begins at 5000
        // for the default range.
        ProgressBar.setProgress(0);
        int startHZ1 = this.endHZ;
        int endHZ1 = this.startHZ;
        this.nowNewTime = endHZ1;
        // With 60 seconds this is 60000 / 20 = 3000, and round becomes Math.round(4000 / 3000) =
        // 1; a zero result is raised to 1.
        double const1 = (this.timeNum * 1000) / 20;
        LogUtils.Sming(" 大约循环 多少次   nowNow " + const1);
        round = (int) Math.round((startHZ1 - endHZ1) / const1);
        // A max of 60 matches one progress step per second of the default 60-second run.
        this.ProgressBar.setMax(60);
        LogUtils.Sming(" 每次 循环加多少    nowNow " + round);
        if (round == 0) {
            round = 1;
        }
        this.tickCount = 0;
        CountDownTimerManager.getInstance().startCountDownTimer(this.timeNum, 1000, new CountDownTimerManager.CountDownTimerCallBack() {
            @Override
            public void onTick(long millisUntilFinished) {
                tickCount = tickCount + 1;
                LogUtils.Sming(" 循环了多少次   " + tickCount);
                ProgressBar.setProgress(tickCount);
                // Each one-second tick adds 100 Hz. From 5000 the tone reaches 9000 after 40
                // ticks. Any value outside the range sets the generator to endHZ, so it stays at
                // 9000 for the remaining ticks.
                nowNewTime = nowNewTime + 100;
                LogUtils.Sming(" 循环了多少次  nowNewTime " + nowNewTime);
                if (nowNewTime >= startHZ && nowNewTime <= endHZ) {
                    waveGenerator.init(nowNewTime);
                } else {
                    waveGenerator.init(endHZ);
                }
            }

            @Override
            public void onFinish() {
                // With cycling on, handleLogic resets progress and frequency and starts a new
                // timer while the audio keeps playing. Otherwise playback stops and the start
                // button returns.
                if (isCycle) {
                    handleLogic();
                } else {
                    ProgressBar.setProgress(0);
                    typeWaveStopPlay();
                    stop_layout.setVisibility(View.GONE);
                    start_layout.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * 波形播放
     */
    protected void typeWaveStartPlay() {
        LogUtils.Sming(" typeWaveStartPlay frequency " + frequency);
        this.playing = true;
        // Stereo is used unless the generator reports mono.
        int channelOut = AudioFormat.CHANNEL_OUT_STEREO;
        if (this.waveGenerator != null && this.waveGenerator.isMono()) {
            channelOut = AudioFormat.CHANNEL_OUT_MONO;
        }
        // minimum buffer size
        int minimumBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelOut,
                AudioFormat.ENCODING_PCM_16BIT);
        // Counts samples, not bytes, per write request: half the minimum buffer byte size, since
        // each 16-bit sample takes two bytes.
        this.minSamplesSize = minimumBufferSize / 2;
        // create audio track
        this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelOut,
                AudioFormat.ENCODING_PCM_16BIT, minimumBufferSize, AudioTrack.MODE_STREAM);
        // check digital generator
        if (this.waveGenerator == null || this.waveGenerator.getDigitalGenerator() == null) {
            return;
        }
        // start thread
        this.threadWaveGenerator = new Thread() {
            public void run() {
                try {
                    while (playing) {
                        // Null means no data yet, so the thread sleeps waitPeriod ms instead of
                        // spinning; otherwise it writes as many samples as the generator reports.
                        short[] buffer = waveGenerator.getDigitalData(minSamplesSize);
                        if (buffer != null) {
                            audioTrack.write(buffer, 0, waveGenerator.getSamples());
                        } else {
                            try {
                                Thread.sleep(waitPeriod);
                            } catch (InterruptedException e) {
                                onException();
                                LogUtils.Sming(" typeWaveStartPlay 222 " + e.toString());
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure ends this thread; onException may then start a new track and
                    // thread on the UI thread.
                    onException();
                    LogUtils.Sming(" typeWaveStartPlay 222 e " + e.toString());
                }
            }
        };
        this.threadWaveGenerator.start();
        // The track plays after the writer thread starts; in stream mode it consumes what the
        // thread writes.
        this.audioTrack.play();
    }

    /**
     * Any failure in the writer thread schedules a fresh typeWaveStartPlay on the UI thread, which
     * runs only if playback is still on. Exceptions from posting it are ignored.
     */
    protected void onException() {
        try {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (playing) {
                        typeWaveStartPlay();
                    }
                }
            });
        } catch (Exception e) {
            ;
        }
    }


}
