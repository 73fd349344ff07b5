/*
 * Plays one of six looping noise tracks from raw resources, chosen by which card is tapped, and
 * shows a stop control while a track plays. Each card maps to a type index from 0 to 5 in start,
 * which creates a MediaPlayer for that resource and starts it 50 ms later. isStart blocks a second
 * start until stopVoice releases the player and hides the stop control. onDestroy releases any
 * player still held, and a tip view opens a dialog whose buttons only close it.
 */
package com.zenviria.workshop.newui.home.hz.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenviria.base.BaseDialog;
import com.zenviria.workshop.R;

public class NoiseFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private View stop;
    private MediaPlayer mediaPlayer;
    /**
     * Set when a track starts and cleared only by stopVoice or onDestroy; while it is set, taps on
     * other cards are ignored rather than switching tracks.
     */
    boolean isStart=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.noise_fragment_layout,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
      stop= view.findViewById(R.id.Stop);
        View baiNoiseView = view.findViewById(R.id.baiNoise);
        View pinkCardView = view.findViewById(R.id.PinkCardView);
        View bulangNoiseView = view.findViewById(R.id.BulangNoise);
        View blueCardView = view.findViewById(R.id.BlueCardView);
        View ziNoiseView = view.findViewById(R.id.ZiNoise);
        View huiCardView = view.findViewById(R.id.HuiCardView);
        View tip= view.findViewById(R.id.tip);
      // The stop control starts hidden and is shown only while a track is playing.
      stop.setVisibility(View.GONE);
      // Card indexes match the branches in start: 0 white, 1 pink, 2 brown, 3 blue, 4 purple, 5
      // gray noise.
      baiNoiseView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              start(0);
          }
      });
      pinkCardView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              start(1);
          }
      });
      bulangNoiseView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              start(2);
          }
      });
      blueCardView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              start(3);
          }
      });
      ziNoiseView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              start(4);
          }
      });
      huiCardView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              start(5);
          }
      });
      stop.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              stopVoice();
          }
      });

      tip.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              showTipDialog();
          }
      });
    }
    private void showTipDialog(){
        // The dialog's views are looked up in its container view before it is shown, so the
        // listeners below can be attached after show().
        BaseDialog baseDialog = new BaseDialog(getActivity()).setCustomerContent(R.layout.choic_tip_noise_layout);

        View close = baseDialog.getContainerView().findViewById(R.id.mIvCloseDialog);

        TextView gotoDoor = (TextView) baseDialog.getContainerView().findViewById(R.id.tv_goto_door);
        View finishExit = baseDialog.getContainerView().findViewById(R.id.tv_finish_exit);
        baseDialog.setCanceledOnTouchOutside(true);
        baseDialog.setCancelable(false);
        baseDialog.show();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                baseDialog.dismiss();
            }
        });
        finishExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                baseDialog.dismiss();
            }
        });
        // Each of the three buttons only dismisses the dialog; none of them triggers any other
        // action.
        gotoDoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseDialog.dismiss();
            }
        });
    }

    private void start(int type){
        // Returns at once while a track is playing, so tapping another card keeps the current
        // player; the user must stop it first.
        if(isStart){
            return;
        }
        isStart=true;
        stop.setVisibility(View.VISIBLE);


        if(type== 0){
            mediaPlayer=MediaPlayer.create(getContext(),R.raw.white_noise);
        }else   if(type==1){
            mediaPlayer=MediaPlayer.create(getContext(),R.raw.pink_noise);
        }else   if(type==2){
            mediaPlayer=MediaPlayer.create(getContext(),R.raw.brown_noise);
        }else   if(type==3){
            mediaPlayer=MediaPlayer.create(getContext(),R.raw.blue_noise);
        }else   if(type==4){
            mediaPlayer=MediaPlayer.create(getContext(),R.raw.purple_noise);
        }else   if(type==5){
            mediaPlayer=MediaPlayer.create(getContext(),R.raw.gray_noise);
        }

          // Looping keeps the track repeating until stopVoice or onDestroy releases the player.
          mediaPlayer.setLooping(true);
        // Playback begins 50 ms later on a Handler bound to the calling thread's looper, which is
        // the main thread for click handlers. The runnable reads the mediaPlayer field when it
        // runs, not when it is posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mediaPlayer.start();
            }
        },50);

    }

    /**
     * The section number is only stored in the arguments bundle under ARG_SECTION_NUMBER.
     */
    public static NoiseFragment newInstance(int sectionNumber) {
        NoiseFragment fragment = new NoiseFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }


    public void stopVoice(){
        // Pauses and releases the track; the next start creates a new player. With no player,
        // only the view and flag are reset.
        if(mediaPlayer!=null){
          mediaPlayer.pause();
          mediaPlayer.release();
          mediaPlayer=null;
        }
        stop.setVisibility(View.GONE);
        isStart=false;
    }

    @Override
    public void onDestroy() {
        // On destroy the player is released without pausing, and the field and flag are cleared so
        // that nothing refers to the released player.
        if(mediaPlayer!=null){
            mediaPlayer.release();
            mediaPlayer=null;
        }
        isStart=false;
        super.onDestroy();
    }


}
