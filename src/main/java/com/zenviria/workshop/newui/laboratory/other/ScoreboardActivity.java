/*
 * Runs a two-team scoreboard screen: the plus and minus buttons change each team's score with a
 * flip animation, tapping a team name opens a rename dialog, and a start/pause button drives a
 * stopwatch. Scores, names and timer state live in fields shared by the click handlers, resetAll
 * and the share action. The stopwatch is a Runnable that reposts itself on a main-thread Handler
 * every 100 ms while running. Sharing renders the scoreboard view to a PNG in MediaStore and sends
 * it with a text summary through a chooser.
 */
package com.zenviria.workshop.newui.laboratory.other;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseToolBarActivity;

import java.io.OutputStream;
import java.util.Locale;

public class ScoreboardActivity extends BaseToolBarActivity {

    private TextView tvTeam1Name, tvTeam2Name, tvTeam1Score, tvTeam2Score, tvTimer;
    private TextView btnStartPause, btnReset;
    private View scoreboardArea;

    private int team1Score = 0;
    private int team2Score = 0;
    private String team1Name = "队伍A";
    private String team2Name = "队伍B";

    /**
     * Bound to the main looper so timerRunnable can update tvTimer directly; toggleTimer, resetAll
     * and onDestroy cancel its pending posts.
     */
    private Handler timerHandler = new Handler(Looper.getMainLooper());
    /**
     * startTime is the wall-clock moment of the latest start, and elapsedTime holds the
     * milliseconds banked from earlier run periods, so the total is (now - startTime) +
     * elapsedTime.
     */
    private long startTime = 0L;
    private long elapsedTime = 0L;
    /**
     * Chooses which branch toggleTimer takes; resetAll clears it.
     */
    private boolean isRunning = false;

    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: the timer ran 5 s and was paused, so elapsedTime is 5000; 2 s after
            // resuming this gives 2000 + 5000 = 7000, shown as 00:00:07.
            long elapsedMillis = System.currentTimeMillis() - startTime + elapsedTime;
            updateTimerDisplay(elapsedMillis);
            // Reposting keeps the display ticking about ten times a second until removeCallbacks
            // cancels the pending post.
            timerHandler.postDelayed(this, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scoreboard);
        setupToolbar();
        setToolbarHomeNavigation(true);
        // Uses the caller's title extra when present, otherwise the string resource.
        String title = getIntent().getStringExtra("unitDataBeanTitle");
        setToolbarTitle(title != null ? title : getString(R.string.scoreboard));

        // Views must be bound before listeners are attached, and updateUI then writes the initial
        // names and zero scores.
        initViews();
        setupListeners();
        updateUI();
    }

    private void initViews() {
        tvTeam1Name = findViewById(R.id.tv_team1_name);
        tvTeam2Name = findViewById(R.id.tv_team2_name);
        tvTeam1Score = findViewById(R.id.tv_team1_score);
        tvTeam2Score = findViewById(R.id.tv_team2_score);
        tvTimer = findViewById(R.id.tv_timer);
        btnStartPause = findViewById(R.id.btn_start_pause);
        btnReset = findViewById(R.id.btn_reset);
        scoreboardArea = findViewById(R.id.scoreboard_area);
    }

    private void setupListeners() {
        tvTeam1Name.setOnClickListener(v -> showEditNameDialog(1));
        tvTeam2Name.setOnClickListener(v -> showEditNameDialog(2));

        // The score is changed first so the animation receives the new value to reveal mid-flip.
        findViewById(R.id.btn_team1_add).setOnClickListener(v -> {
            team1Score++;
            animateScoreChange(tvTeam1Score, team1Score, true);
        });
        findViewById(R.id.btn_team2_add).setOnClickListener(v -> {
            team2Score++;
            animateScoreChange(tvTeam2Score, team2Score, true);
        });

        findViewById(R.id.btn_team1_minus).setOnClickListener(v -> {
            // The guard keeps the score at zero or above; a tap at zero does nothing, not even the
            // animation.
            if (team1Score > 0) {
                team1Score--;
                animateScoreChange(tvTeam1Score, team1Score, false);
            }
        });
        findViewById(R.id.btn_team2_minus).setOnClickListener(v -> {
            if (team2Score > 0) {
                team2Score--;
                animateScoreChange(tvTeam2Score, team2Score, false);
            }
        });

        btnStartPause.setOnClickListener(v -> toggleTimer());
        btnReset.setOnClickListener(v -> showResetConfirmDialog());
    }

    /**
     * Flips the score's parent view about its horizontal axis: it turns away to edge-on over 120
     * ms, the text is swapped while it cannot be seen, then it swings back from the opposite side
     * over 150 ms with a slight overshoot. Increment turns out to -90 and enters from 90;
     * decrement mirrors this, so the flip direction follows the change.
     */
    private void animateScoreChange(TextView scoreTv, int newScore, boolean isIncrement) {
        View parentLayout = (View) scoreTv.getParent();
        // A camera distance of ten times the width keeps the 3D rotation from looking stretched.
        parentLayout.setCameraDistance(parentLayout.getWidth() * 10);

        float startRotationX = 0f;
        float endRotationX = isIncrement ? -90f : 90f;
        float scaleDown = 0.9f;

        ObjectAnimator rotateOut = ObjectAnimator.ofFloat(parentLayout, "rotationX", startRotationX, endRotationX);
        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(parentLayout, "scaleX", 1f, scaleDown);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(parentLayout, "scaleY", 1f, scaleDown);
        ObjectAnimator alphaOut = ObjectAnimator.ofFloat(parentLayout, "alpha", 1f, 0.5f);

        AnimatorSet outSet = new AnimatorSet();
        outSet.playTogether(rotateOut, scaleOutX, scaleOutY, alphaOut);
        outSet.setDuration(120);
        outSet.setInterpolator(new AccelerateInterpolator(1.2f));

        float enterStartRotation = isIncrement ? 90f : -90f;
        ObjectAnimator rotateIn = ObjectAnimator.ofFloat(parentLayout, "rotationX", enterStartRotation, 0f);
        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(parentLayout, "scaleX", scaleDown, 1f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(parentLayout, "scaleY", scaleDown, 1f);
        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(parentLayout, "alpha", 0.5f, 1f);

        AnimatorSet inSet = new AnimatorSet();
        inSet.playTogether(rotateIn, scaleInX, scaleInY, alphaIn);
        inSet.setDuration(150);
        inSet.setInterpolator(new OvershootInterpolator(0.8f));

        // Chaining through onAnimationEnd makes the new number appear only when the view is turned
        // 90 degrees; newScore is the value captured at tap time.
        outSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                scoreTv.setText(String.valueOf(newScore));
                inSet.start();
            }
        });
        outSet.start();
    }

    private void toggleTimer() {
        if (isRunning) {
            // Pausing cancels the pending tick and banks the time since the last start into
            // elapsedTime, so the next start continues from the same total.
            timerHandler.removeCallbacks(timerRunnable);
            elapsedTime += System.currentTimeMillis() - startTime;
            isRunning = false;
            btnStartPause.setText("开始");
        } else {
            // Starting records a fresh startTime; post runs the first tick at once instead of
            // after 100 ms.
            startTime = System.currentTimeMillis();
            timerHandler.post(timerRunnable);
            isRunning = true;
            btnStartPause.setText("暂停");
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, dropping fractions. Example: 3725000 ms
     * gives 3725 s, 62 min and 1 h; after the modulo steps that is 1, 2 and 5, shown as 01:02:05.
     * Hours are not wrapped, so they can exceed two digits.
     */
    private void updateTimerDisplay(long millis) {
        int seconds = (int) (millis / 1000);
        int minutes = seconds / 60;
        int hours = minutes / 60;
        seconds = seconds % 60;
        minutes = minutes % 60;
        String timeStr = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        tvTimer.setText(timeStr);
    }

    /**
     * Any team value other than 1 edits team 2.
     */
    private void showEditNameDialog(int team) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_input);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog is 85% of the screen width; the transparent window background lets the
        // layout's own background show.
        lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
        dialog.getWindow().setAttributes(lp);

        TextView tvTitle = dialog.findViewById(R.id.tv_dialog_title);
        EditText etInput = dialog.findViewById(R.id.et_input);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        TextView btnConfirm = dialog.findViewById(R.id.btn_confirm);

        tvTitle.setText("修改队伍名称");
        etInput.setText(team == 1 ? team1Name : team2Name);
        etInput.setHint("请输入队伍名称");
        // The current name is pre-filled and selected on focus, so typing replaces it.
        etInput.setSelectAllOnFocus(true);

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnConfirm.setOnClickListener(v -> {
            String newName = etInput.getText().toString().trim();
            // Blank or whitespace-only input keeps the old name, yet the dialog still closes.
            if (!newName.isEmpty()) {
                if (team == 1) {
                    team1Name = newName;
                    tvTeam1Name.setText(newName);
                } else {
                    team2Name = newName;
                    tvTeam2Name.setText(newName);
                }
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    private void showResetConfirmDialog() {
        // Nothing changes unless the positive button is pressed.
        new AlertDialog.Builder(this, R.style.RoundedDatePickerDialog)
                .setTitle("重置比赛")
                .setMessage("确定要重置比分和计时器吗？")
                .setPositiveButton("确定", (dialog, which) -> resetAll())
                .setNegativeButton("取消", null)
                .show();
    }

    private void resetAll() {
        // The tick is cancelled before the fields are cleared so no pending post redraws an old
        // time; team names are left as they are.
        timerHandler.removeCallbacks(timerRunnable);
        isRunning = false;
        startTime = 0L;
        elapsedTime = 0L;
        btnStartPause.setText("开始");
        team1Score = 0;
        team2Score = 0;
        updateUI();
        // The timer text must be set here because the runnable no longer runs to refresh it.
        updateTimerDisplay(0);
    }

    private void updateUI() {
        tvTeam1Name.setText(team1Name);
        tvTeam2Name.setText(team2Name);
        tvTeam1Score.setText(String.valueOf(team1Score));
        tvTeam2Score.setText(String.valueOf(team2Score));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Consumes only the share item; any other item goes to the base class.
        if (id == R.id.action_share) {
            shareScoreboard();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void shareScoreboard() {
        try {
            // The watermark is shown only for the capture and hidden again right after drawing, or
            // in the inner catch on failure.
            TextView watermarkTv = findViewById(R.id.tv_watermark);
            watermarkTv.setVisibility(View.VISIBLE);
            // Deferring the capture to a later main-thread message gives the area a chance to lay
            // out the now-visible watermark before it is drawn.
            scoreboardArea.post(() -> {
                try {
                    // The bitmap matches the area's current size, and draw paints the view
                    // hierarchy into it.
                    Bitmap bitmap = Bitmap.createBitmap(scoreboardArea.getWidth(),
                            scoreboardArea.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    scoreboardArea.draw(canvas);
                    watermarkTv.setVisibility(View.GONE);

                    ContentValues values = new ContentValues();
                    // The millisecond timestamp keeps repeated shares from reusing one display
                    // name.
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, "scoreboard_" + System.currentTimeMillis() + ".png");
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                    Uri uri = getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    // If MediaStore returns no URI or no stream, no chooser is started and no
                    // message is shown.
                    if (uri != null) {
                        OutputStream out = getContentResolver().openOutputStream(uri);
                        if (out != null) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.close();

                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            // The summary reads name, score, colon, score, name, then the timer
                            // text as displayed at share time.
                            shareIntent.putExtra(Intent.EXTRA_TEXT,
                                    team1Name + " " + team1Score + " : " + team2Score + " " + team2Name +
                                            "\n持续时间: " + tvTimer.getText() + "\n来源：一个工坊App");
                            startActivity(Intent.createChooser(shareIntent, "分享比分"));
                        }
                    }
                } catch (Exception e) {
                    // Catches errors in the deferred capture, which the outer try cannot see
                    // because it runs later.
                    watermarkTv.setVisibility(View.GONE);
                    Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            // Covers only failures before the capture is posted, such as in the watermark lookup.
            Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting tick so it does not keep firing after the activity is gone.
        timerHandler.removeCallbacks(timerRunnable);
    }
}
