/*
 * Runs a timed session screen in which one view cycles through idle, running and finished states
 * by swapping three layouts and two tip texts. Starting launches an 80-second CountDownTimer that
 * fills a progress bar. Alongside it, a ValueAnimator sweeps a value from endHZ down to startHZ
 * and passes each rounded value to the inherited waveGenerator, between the inherited
 * typeWaveStartPlay and typeWaveStopPlay calls. The timer, animator, progress and isStart fields
 * are shared state that stop, the timer's finish, the click handler and the stopVoice override
 * each reset. In onViewCreated, updateCurrentTypeWave is called only after the inherited volume is
 * set to 100.
 */
package com.zenviria.workshop.newui.home.hz.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenviria.base.LogUtils;
import com.zenviria.workshop.R;

public class CleanWaterFragment extends OtherBaseFragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private View cleanWater;
    private CountDownTimer mTimerCountDown;
    private ProgressBar progressBar;
    private TextView tip;
    private TextView tip2;
    /**
     * Counts timer ticks since the last start; the bar is updated only while the count is at most
     * 100.
     */
    int progress=0;
    private View startLayout;
    private View stopLayout;
    private View doneLayout;
    /**
     * The animator runs from endHZ (200) down to startHZ (100), so endHZ is where each sweep
     * begins.
     */
    int endHZ=200;
    int startHZ=100;
    private ValueAnimator animator;
    /**
     * True only from start() until stop, the timer's finish or stopVoice; the click handler uses
     * it to choose between stopping and starting.
     */
    private boolean isStart;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the layout root's own layout params are not applied
        // here; the fragment manager adds the view to its container.
        return inflater.inflate(R.layout.fragment_clean_water,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
      cleanWater= view.findViewById(R.id.cleanWater);
      doneLayout= view.findViewById(R.id.done_layout);
      startLayout= view.findViewById(R.id.start_layout);
      stopLayout= view.findViewById(R.id.stop_layout);
      tip= view.findViewById(R.id.tip);
      tip2= view.findViewById(R.id.tip2);
      progressBar= view.findViewById(R.id.ProgressBar);
     volume=100;
     updateCurrentTypeWave();
      cleanWater.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              // The timer is canceled on every click before any branch runs, because stop()
              // cancels only the animator and not the timer.
              if(mTimerCountDown!=null){
                  mTimerCountDown.cancel();
                  mTimerCountDown=null;
              }
              progress=0;
              // States are checked in order: finished (done layout showing) returns to the idle
              // layout and tips without starting again, running stops, and otherwise a new session
              // starts.
              if(doneLayout.getVisibility()==View.VISIBLE){
                  doneLayout.setVisibility(View.GONE);
                  startLayout.setVisibility(View.VISIBLE);
                  isStart=false;
                  tip.setText(getString(R.string.heshishiyong));
                  tip2.setText(getString(R.string.heshishiyong1));
                  return;
              }
              if(isStart){
                 stop();
                  return;
              }
              start();
          }
      });
    }

    private void stop(){
        startLayout.setVisibility(View.VISIBLE);
        stopLayout.setVisibility(View.GONE);
        doneLayout.setVisibility(View.GONE);
        isStart=false;
        tip.setText(getString(R.string.heshishiyong));
        tip2.setText(getString(R.string.heshishiyong1));
        typeWaveStopPlay();
        if(animator!=null){

            animator.cancel();
            animator=null;
        }
    }
    private void start(){
        tip.setText(getString(R.string.tip_clean_water));
        tip2.setText(getString(R.string.tip_clean_water1));



        isStart=true;
        startLayout.setVisibility(View.GONE);
        stopLayout.setVisibility(View.VISIBLE);
        doneLayout.setVisibility(View.GONE);
        progressBar.setProgress(0);
        LogUtils.Sming(" start  ");
        if(mTimerCountDown!=null){
            mTimerCountDown.cancel();
            mTimerCountDown=null;
        }
        // 60000 + 20000 = 80000 ms with an 800 ms interval gives about 100 ticks, so progress ends
        // near 100; the check in onTick keeps the bar from going past 100 on any extra tick.
        mTimerCountDown=new CountDownTimer(60000L+20000, 800) {
            @Override
            public void onTick(long millisUntilFinished) {
                progress++;
                LogUtils.Sming(" onTick progress  "+ progress);
                if(progress<=100){
                    progressBar.setProgress(progress);
                }
            }

            @Override
            public void onFinish() {
                // Finishing shows only the done layout and clears progress and isStart; the wave
                // is not stopped here, because the animator's end listener does that when its runs
                // finish at about the same time.
                progressBar.setProgress(0);
                isStart=false;
                startLayout.setVisibility(View.GONE);
                stopLayout.setVisibility(View.GONE);
                doneLayout.setVisibility(View.VISIBLE);
                progress=0;
                LogUtils.Sming(" end  ");

            }
        };
        mTimerCountDown.start();
        typeWaveStartPlay();
        // handleNewLogic stores the new animator in the field, which is what lets stop and
        // stopVoice cancel it later.
        handleNewLogic();

    }

    /**
     * The section number is only stored in the arguments bundle under ARG_SECTION_NUMBER.
     */
    public static CleanWaterFragment newInstance(int sectionNumber) {
        CleanWaterFragment fragment = new CleanWaterFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
    private void handleNewLogic(){
        LogUtils.Sming("handleNewLogic  startHZ ********************   "+startHZ);
        LogUtils.Sming("handleNewLogic  endHZ "+endHZ);
          // With repeat count 3, the 200→100 sweep runs four times: 4 × 20000 ms = 80000 ms, the
          // same length as the countdown. Each repeat restarts at 200 because the repeat mode is
          // left at its default.
          animator = ValueAnimator.ofFloat(endHZ, startHZ);//设置属性动画的开始值到结束值的变化范围
        animator.setRepeatCount(3);
        animator.setDuration(20000);//设置动画执行时长
        animator.setInterpolator(new LinearInterpolator());//设置插值器
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {//设置数值更新监听
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
//                当动画执行时，animation.getAnimatedValue()获取到当前的属性值
                int animatedValue = Math.round((Float) animation.getAnimatedValue());

                waveGenerator.init(animatedValue);

                LogUtils.Sming(" handleNewLogic animatedValue "+animatedValue);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.Sming(" handleNewLogic onAnimationEnd   ******************  ");
                // Runs after all four sweeps complete, and also when stop() cancels the animator,
                // since its listeners are still attached at that point.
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
    @Override
    protected void onException() {
        super.onException();
        try {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    typeWaveStartPlay();

                }
            });
        }catch (Exception e){

        }
    }

    @Override
    public void stopVoice() {

        super.stopVoice();
        try {
            if (mTimerCountDown != null) {
                mTimerCountDown.cancel();
                mTimerCountDown = null;
            }
            if (animator != null) {
                // Listeners are removed before cancel so that canceling does not run the end
                // listener's typeWaveStopPlay; the wave is stopped below only while the inherited
                // playing flag is set.
                animator.removeAllListeners();
                animator.cancel();
                animator = null;
            }
            // Resets everything start() changed, plus the progress bar, so the screen returns to
            // idle from any state; exceptions are logged, not rethrown.
            progress = 0;
            tip.setText(getString(R.string.heshishiyong));
            tip2.setText(getString(R.string.heshishiyong1));
            progressBar.setProgress(0);
            isStart = false;
            startLayout.setVisibility(View.VISIBLE);
            stopLayout.setVisibility(View.GONE);
            doneLayout.setVisibility(View.GONE);
            if (playing) {
                typeWaveStopPlay();
            }
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.Sming(" e "+ e.toString());
        }



    }
}
