package com.zenviria.workshop.ad;

/**
 * The reward-video screen the app's gates start. DouYinVideoADActivity does the work: it loads
 * and shows the reward video and notifies ObserverManager when the video has been watched.
 */
public class MediationRewardActivity extends DouYinVideoADActivity {
}
