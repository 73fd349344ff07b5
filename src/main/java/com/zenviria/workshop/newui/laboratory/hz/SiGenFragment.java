/*
 * Wires the generator's controls to state inherited from OtherBaseFragment: frequency, volume,
 * center (the duty), currentTypeWave, playing and waveGenerator. Dragging the frequency bar
 * re-inits waveGenerator, and dragging the duty bar sets the digital generator's parameter.
 * Tapping a wave button selects its index, redraws the borders and calls updateCurrentTypeWave.
 * The play button toggles the inherited start and stop calls and mirrors their result in its
 * selected state.
 */
package com.zenviria.workshop.newui.laboratory.hz;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.home.hz.ui.NiceImageView;
import com.zenviria.workshop.newui.home.hz.ui.OtherBaseFragment;
import com.zenviria.workshop.widget.seekbar.IndicatorSeekBar;
import com.zenviria.workshop.widget.seekbar.OnSeekChangeListener;
import com.zenviria.workshop.widget.seekbar.SeekParams;

/**
 * The signal generator's panel, played by the tone pages' shared player. Wave buttons in the
 * player's order: sine, triangle, saw, pulse; the duty (center) shows for the pulse only.
 */
public class SiGenFragment extends OtherBaseFragment {

    /**
     * Index of the pulse button in waves, and the currentTypeWave value that shows the duty row.
     */
    private static final int PULSE = 3;
    private final NiceImageView[] waves = new NiceImageView[4];
    private NiceImageView playOrStop;
    private View dutyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sigen_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView hzNumber = view.findViewById(R.id.hz_number);
        IndicatorSeekBar frequencySeek = view.findViewById(R.id.indicatorSeekBar);
        TextView duty = view.findViewById(R.id.sigen_duty);
        IndicatorSeekBar dutySeek = view.findViewById(R.id.sigen_duty_seek);
        dutyLayout = view.findViewById(R.id.sigen_duty_layout);
        playOrStop = view.findViewById(R.id.playOrStop);
        waves[0] = view.findViewById(R.id.sigen_sine);
        waves[1] = view.findViewById(R.id.sigen_triangle);
        waves[2] = view.findViewById(R.id.sigen_saw);
        waves[3] = view.findViewById(R.id.sigen_pulse);

        // Starts at 1000 Hz and volume 100; the duty starts at whatever progress the layout gives
        // the duty bar.
        frequency = 1000;
        volume = 100;
        center = dutySeek.getProgress();
        hzNumber.setText(String.valueOf(frequency));
        duty.setText(getString(R.string.sigen_duty, center));
        // The listener is attached only after this, so this first position does not go through
        // onSeeking.
        frequencySeek.setProgress(frequency);
        updateCurrentTypeWave();
        showWave();

        frequencySeek.setOnSeekChangeListener(new SeekListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                frequency = seekParams.progress;
                hzNumber.setText(String.valueOf(frequency));
                waveGenerator.init(frequency);
            }
        });
        // The 1 Hz steps go through the seek bar; frequency itself is only changed where its
        // listener reports the new progress.
        view.findViewById(R.id.indicatorSeekBarReduce).setOnClickListener(v -> frequencySeek.setProgress(frequency - 1));
        view.findViewById(R.id.indicatorSeekBarAdd).setOnClickListener(v -> frequencySeek.setProgress(frequency + 1));
        dutySeek.setOnSeekChangeListener(new SeekListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                center = seekParams.progress;
                duty.setText(getString(R.string.sigen_duty, center));
                // The duty goes to the digital generator, the one that the pulse wave's duty row
                // belongs to.
                waveGenerator.getDigitalGenerator().setParam(center);
            }
        });
        for (int i = 0; i < waves.length; i++) {
            final int type = i;
            waves[i].setOnClickListener(v -> {
                // The tapped index becomes the current wave before the borders and the duty row
                // are redrawn.
                currentTypeWave = type;
                showWave();
                updateCurrentTypeWave();
            });
        }
        playOrStop.setOnClickListener(v -> {
            if (playing) {
                typeWaveStopPlay();
            } else {
                typeWaveStartPlay();
            }
        });
    }

    private void showWave() {
        for (int i = 0; i < waves.length; i++) {
            // The selected wave gets a teal border, and all the others white.
            waves[i].setBorderColor(i == currentTypeWave ? Color.parseColor("#FF03DAC5") : Color.WHITE);
        }
        dutyLayout.setVisibility(currentTypeWave == PULSE ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void typeWaveStartPlay() {
        super.typeWaveStartPlay();
        // Set after the shared player starts, so the button's selected state follows playback.
        playOrStop.setSelected(true);
    }

    @Override
    protected void typeWaveStopPlay() {
        super.typeWaveStopPlay();
        playOrStop.setSelected(false);
    }

    /**
     * Empty start and stop handlers, so each listener above only has to write onSeeking.
     */
    private abstract static class SeekListener implements OnSeekChangeListener {
        @Override
        public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        }
    }
}
