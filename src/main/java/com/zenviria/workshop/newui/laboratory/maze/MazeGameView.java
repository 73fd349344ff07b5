/*
 * Runs a tilt-driven ball maze and also works as a tile editor for the same grid. A level is
 * loaded as a copy of its grid, and startGame switches to play layout and starts the clock. The
 * host then feeds tilt through setAccel. In each onDraw frame the view steps the physics
 * (updatePhysics, collidesWall, then checkCells), draws the maze and ball through a camera that
 * follows the ball, and reports coins, wall hits, falls and the finish through Callback. In editor
 * mode a one-finger touch paints the selected tile, while pinch and two-finger drag zoom and pan.
 * The cell size and offsets from recalcLayout are shared by drawing, physics and touch mapping, so
 * recalcLayout runs after every mode or size change.
 */
package com.zenviria.workshop.newui.laboratory.maze;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class MazeGameView extends View {

    /**
     * Receives game events, all raised from inside the physics step that onDraw runs.
     */
    public interface Callback {
        /**
         * Raised once, when the ball's centre enters an end tile; elapsedMs is the run time in
         * wall-clock milliseconds.
         */
        void onComplete(long elapsedMs, int coinsCollected, int totalCoins, int fallCount);

        void onCoinGet(int total);

        void onWallHit();

        void onFell();
    }

    /**
     * Turns the tilt value into velocity gain per second: a tilt of 1 held for 0.016 s adds 7.2
     * px/s.
     */
    private static final float SENSITIVITY = 450f;
    private static final float MAX_SPEED = 900f;
    /**
     * Applied once per frame, not scaled by dt. With tilt 1 at 0.016 s per frame the speed settles
     * where gain equals loss: v = (v + 7.2) * 0.982, so about 393 px/s. With SAND_DAMPING the same
     * tilt settles near 113 px/s, and on ice the cap of 900 is reached.
     */
    private static final float DAMPING = 0.982f;
    private static final float ICE_DAMPING = 0.998f;
    private static final float SAND_DAMPING = 0.940f;
    private static final float SAND_SPEED = 350f;
    /**
     * Ball radius as a fraction of the cell size: a 60 px cell gives a radius of 20.4 px.
     */
    private static final float BALL_RATIO = 0.34f;
    /**
     * Share of speed kept, with its sign flipped, when a move along one axis would hit a wall.
     */
    private static final float BOUNCE = 0.35f;

    /**
     * Tile codes, per the drawing and physics switches: 0 path, 1 wall, 2 hole, 3 start, 4 end, 5
     * coin, 6 ice, 7 sand, 8 portal, 9 speed boost, 10 bomb, 11 key, 12 door, 13 ghost wall.
     */
    private int[][] grid;
    /** The loaded level's own grid; play changes only the copy in grid. */
    private int[][] levelGrid;
    private int rows, cols;
    private int startRow, startCol;
    private float cellSize, offsetX, offsetY;

    /**
     * playing is true while the ball moves. complete is set once the end is reached, and the play
     * camera stays active then.
     */
    private boolean playing, complete, editorMode;
    private boolean[][] coinTaken;
    private int coinsCollected, totalCoins, fallCount;
    /**
     * Holds the start time while playing; checkCells overwrites it with the elapsed duration on
     * completion, and getElapsedMs relies on that.
     */
    private long startTimeMs;

    /**
     * Tilt (ax, ay), ball centre (bx, by) in unscaled maze pixels, velocity (bvx, bvy) in px/s,
     * and radius br.
     */
    private float ax, ay, bx, by, bvx, bvy, br;
    private long lastNano;
    /** Portal cell the ball arrived on; it does not teleport again until it leaves that cell. */
    private int portalLockR = -1, portalLockC = -1;

    /**
     * Tile code written by placeTile; it starts as 1, a wall.
     */
    private int editorTool = 1;
    /**
     * onDraw applies editorPanX/Y and then editorScale to the canvas, and placeTile inverts that
     * same transform.
     */
    private float editorScale = 1f;
    private float editorPanX = 0, editorPanY = 0;
    private float lastTouchX, lastTouchY;
    private boolean isPanning = false;

    /** Zoom applied to the maze while playing. */
    private float playScale = 1f;
    /**
     * Bounds for both editorScale and playScale, shared by the pinch handler.
     */
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 4.0f;
    /** Minimum cell size while playing, in dp. */
    private static final float MIN_PLAY_CELL_DP = 28f;

    private Callback callback;
    private ScaleGestureDetector scaleDetector;

    private float animPhase;

    private final Paint wallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wallTopPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holeInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint coinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint coinHighlight = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint startPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint endPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint endGlow = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ballShine = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint icePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint portalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint speedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bombPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint keyDoorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ghostPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint editorTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Reused for every cell in drawMaze instead of a new rectangle per tile.
     */
    private final RectF cellRect = new RectF();
    /**
     * Receives the clamped camera centre from clampPlayCameraWorld each frame.
     */
    private final float[] playCamScratch = new float[2];

    public MazeGameView(Context context) { this(context, null); }
    public MazeGameView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public MazeGameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    private void initPaints() {
        wallPaint.setColor(0xFF2D2B55);
        wallTopPaint.setColor(0xFF3D3B75);
        pathPaint.setColor(0xFF16213E);
        holePaint.setColor(0xFF1A0A0A);
        holeInnerPaint.setColor(0xFF0A0505);
        coinPaint.setColor(0xFFFFD700);
        coinHighlight.setColor(0x80FFFFFF);
        startPaint.setColor(0xFF4CAF50);
        endPaint.setColor(0xFFFF9800);
        endGlow.setColor(0x40FFD700);
        ballPaint.setColor(0xFFE0E0E0);
        ballShine.setColor(0x60FFFFFF);
        shadowPaint.setColor(0x40000000);
        icePaint.setColor(0xFF81D4FA);
        sandPaint.setColor(0xFFD2B48C);
        portalPaint.setColor(0xFF9C27B0);
        speedPaint.setColor(0xFF00E676);
        bombPaint.setColor(0xFFFF5722);
        keyPaint.setColor(0xFFFFEB3B);
        keyDoorPaint.setColor(0xFF8D6E63);
        ghostPaint.setColor(0x80B0BEC5);

        editorTextPaint.setColor(0xFFFFFFFF);
        // Only a starting size; drawEditorGrid resets it to half the cell size before each symbol.
        editorTextPaint.setTextSize(24);
        editorTextPaint.setTextAlign(Paint.Align.CENTER);

        gridLinePaint.setColor(0x30FFFFFF);
        gridLinePaint.setStrokeWidth(1);
    }

    public void setCallback(Callback cb) { this.callback = cb; }

    /**
     * Resets all run state and zoom, then places the ball. requestLayout and invalidate make the
     * view size and draw again with the new rows and cols.
     */
    public void loadLevel(MazeLevel level) {
        // Play works on a copy of the level's grid, so bombs and keys taken are back after a
        // restart or a new load.
        this.levelGrid = level.grid;
        this.grid = copyGrid(level.grid);
        this.rows = level.rows;
        this.cols = level.cols;
        this.startRow = level.startRow;
        this.startCol = level.startCol;
        this.totalCoins = level.totalCoins;
        this.coinTaken = new boolean[rows][cols];
        this.coinsCollected = 0;
        this.fallCount = 0;
        this.complete = false;
        this.playing = false;
        this.editorScale = 1f;
        this.editorPanX = 0;
        this.editorPanY = 0;
        this.playScale = 1f;
        // This uses the current cellSize and offsets, which may still belong to the previous level
        // until recalcLayout runs.
        resetBall();
        requestLayout();
        invalidate();
    }

    /**
     * The x tilt is negated so that the sign of ax matches the screen direction the ball should
     * roll.
     */
    public void setAccel(float x, float y) { ax = -x; ay = y; }

    /**
     * playing must be set before recalcLayout so the larger play cell size is chosen. resetBall
     * then puts the ball on the start centre in that new layout, and lastNano is reset so the
     * first frame's dt covers only the time since the start.
     */
    public void startGame() {
        playing = true;
        complete = false;
        playScale = 1f;
        recalcLayout();
        resetBall();
        startTimeMs = System.currentTimeMillis();
        lastNano = System.nanoTime();
        invalidate();
    }

    /**
     * Restores bombs, keys and doors from the untouched level grid and clears coins and falls.
     * startGame then restarts the clock.
     */
    public void restartGame() {
        grid = copyGrid(levelGrid);
        resetBall();
        coinTaken = new boolean[rows][cols];
        coinsCollected = 0;
        fallCount = 0;
        complete = false;
        startGame();
    }

    /**
     * Returns 0 before any run. While playing it measures from the start time; after completion
     * startTimeMs already holds the duration.
     */
    public long getElapsedMs() {
        if (!playing && !complete) return 0;
        return complete ? startTimeMs : System.currentTimeMillis() - startTimeMs;
    }

    /**
     * Clones each row so play changes to grid never reach levelGrid. Row lengths follow the
     * source.
     */
    private static int[][] copyGrid(int[][] src) {
        int[][] copy = new int[src.length][];
        for (int r = 0; r < src.length; r++) copy[r] = src[r].clone();
        return copy;
    }

    /**
     * Stops the ball and centres it on the start cell; falls and bombs use this.
     */
    private void resetBall() {
        bvx = bvy = 0;
        bx = offsetX + startCol * cellSize + cellSize / 2f;
        by = offsetY + startRow * cellSize + cellSize / 2f;
    }

    /**
     * Clears the play flags before recalcLayout so the editor uses the fit-to-view cell size, and
     * resets both zoom and pan.
     */
    public void setEditorMode(boolean editor) {
        this.editorMode = editor;
        this.playing = false;
        this.complete = false;
        this.editorScale = 1f;
        this.editorPanX = 0;
        this.editorPanY = 0;
        this.playScale = 1f;
        recalcLayout();
        invalidate();
    }

    public void setEditorTool(int tool) { this.editorTool = tool; }

    public int[][] getGrid() { return grid; }

    /**
     * Replaces the grid reference and its size with fresh coin flags; the start cell and levelGrid
     * are left as they are.
     */
    public void setGrid(int[][] g, int r, int c) {
        this.grid = g; this.rows = r; this.cols = c;
        this.coinTaken = new boolean[rows][cols];
        recalcLayout();
        invalidate();
    }

    /**
     * Sets the start at (1,1) and puts the end in the inner corner opposite it, so the grid needs
     * at least 3 rows and 3 columns.
     */
    public void clearEditor() {
        // border of walls, path inside
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < cols; c++)
                if (r == 0 || r == rows - 1 || c == 0 || c == cols - 1)
                    grid[r][c] = 1;
                else
                    grid[r][c] = 0;
        grid[1][1] = 3;
        startRow = 1; startCol = 1;
        grid[rows - 2][cols - 2] = 4;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        recalcLayout();
    }

    private float getMinPlayCellSizePx() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MIN_PLAY_CELL_DP,
                getResources().getDisplayMetrics());
    }

    /**
     * Nothing is laid out until a grid with rows and columns exists.
     */
    private void recalcLayout() {
        if (rows == 0 || cols == 0) return;
        float w = getWidth(), h = getHeight();
        // The largest square cell that fits the whole grid: a 1080x1920 view with 20 columns and
        // 30 rows gives min(54, 64) = 54 px.
        float rawCell = Math.min((float) w / cols, (float) h / rows);
        if (editorMode || (!playing && !complete)) {
            cellSize = rawCell;
        } else {
            // In play the cell is never smaller than 28 dp, so a large maze can exceed the view;
            // the camera then scrolls it.
            cellSize = Math.max(rawCell, getMinPlayCellSizePx());
        }
        br = cellSize * BALL_RATIO;
        // These offsets centre the grid, and they turn negative when the grid is larger than the
        // view.
        offsetX = (w - cols * cellSize) / 2f;
        offsetY = (h - rows * cellSize) / 2f;
        bx = offsetX + startCol * cellSize + cellSize / 2f;
        by = offsetY + startRow * cellSize + cellSize / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While playing or after finishing, touches only feed pinch zoom and are always consumed.
        if (!editorMode && (playing || complete)) {
            scaleDetector.onTouchEvent(event);
            return true;
        }
        // Outside the editor and with no game running, touches are left to other views.
        if (!editorMode) return false;
        scaleDetector.onTouchEvent(event);
        // A pinch in progress takes priority over painting and panning.
        if (scaleDetector.isInProgress()) return true;

        int pc = event.getPointerCount();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                isPanning = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                isPanning = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Two-finger drag pans by the first pointer's movement since the last event.
                if (pc == 2) {
                    float dx = event.getX() - lastTouchX;
                    float dy = event.getY() - lastTouchY;
                    editorPanX += dx;
                    editorPanY += dy;
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    isPanning = true;
                    invalidate();
                } else if (pc == 1 && !isPanning) {
                    // One-finger drag paints, unless a second finger touched down earlier in this
                    // gesture.
                    placeTile(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap places a tile on release as well as on drag, so a single tap paints
                // without moving.
                if (!isPanning && pc == 1) {
                    placeTile(event.getX(), event.getY());
                }
                isPanning = false;
                break;
        }
        return true;
    }

    /**
     * Inverts the editor transform: screen = pan + scale * (offset + column * cell). Border cells
     * are rejected, so the outer wall ring cannot be edited.
     */
    private void placeTile(float touchX, float touchY) {
        float localX = touchX - offsetX * editorScale - editorPanX;
        float localY = (touchY - offsetY * editorScale - editorPanY) / (cellSize * editorScale);
        int c = (int) (localX / (cellSize * editorScale));
        int r = (int) localY;
        // Rows and columns 0 and the last one are refused, and so is anything beyond the grid.
        if (r <= 0 || r >= rows - 1 || c <= 0 || c >= cols - 1
                || r >= rows || c >= cols) return;
        // only one start: clear the old one
        if (editorTool == 3) { grid[startRow][startCol] = 0; startRow = r; startCol = c; }
        // only one end: clear the others
        if (editorTool == 4) {
            for (int rr = 0; rr < rows; rr++)
                for (int cc = 0; cc < cols; cc++)
                    if (grid[rr][cc] == 4) grid[rr][cc] = 0;
        }
        grid[r][c] = editorTool;
        // Recounts coins over the whole grid after every placement, so totalCoins stays correct
        // whichever tile was replaced.
        totalCoins = 0;
        for (int rr = 0; rr < rows; rr++)
            for (int cc = 0; cc < cols; cc++)
                if (grid[rr][cc] == 5) totalCoins++;
        invalidate();
    }

    /**
     * Shifts the camera so that the maze edges stay inside the view where possible.
     */
    private void clampPlayCameraWorld(int w, int h, float camWx, float camWy, float[] out) {
        // Each axis moves the camera so an edge showing a gap inside the view lands on the view
        // edge. When both sides show a gap, the two shifts together centre the maze. For example,
        // with w = 100, scale 1, a maze spanning 20..80 and camera 50, the camera moves +20 and
        // then -20, staying at 50.
        float cx = camWx, cy = camWy;
        for (int iter = 0; iter < 2; iter++) {
            float pl = w / 2f + (offsetX - cx) * playScale;
            float pr = w / 2f + (offsetX + cols * cellSize - cx) * playScale;
            if (pl > 0) cx += pl / playScale;
            if (pr < w) cx += (pr - w) / playScale;
            float pipT = h / 2f + (offsetY - cy) * playScale;
            float pipB = h / 2f + (offsetY + rows * cellSize - cy) * playScale;
            if (pipT > 0) cy += pipT / playScale;
            if (pipB < h) cy += (pipB - h) / playScale;
        }
        out[0] = cx;
        out[1] = cy;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (grid == null) return;
        // dt is capped at 0.04 s, so a long pause between frames (0.1 s, say) moves the ball at
        // most 0.04 s worth and avoids jumping through walls.
        long now = System.nanoTime();
        float dt = Math.min((now - lastNano) / 1e9f, 0.04f);
        lastNano = now;
        animPhase += dt;

        canvas.drawColor(0xFF0F0F23);

        // Editor pan and zoom wrap the whole drawing. The play camera below never applies at the
        // same time, because it requires that editor mode is off.
        if (editorMode) {
            canvas.save();
            canvas.translate(editorPanX, editorPanY);
            canvas.scale(editorScale, editorScale);
        }

        // Physics runs before the camera is set, so the camera centres on this frame's ball
        // position.
        if (playing && !complete) updatePhysics(dt);

        boolean playCamera = !editorMode && (playing || complete);
        int w = getWidth(), h = getHeight();
        // Maps the clamped camera point to the view centre at playScale.
        if (playCamera) {
            clampPlayCameraWorld(w, h, bx, by, playCamScratch);
            canvas.save();
            canvas.translate(w / 2f, h / 2f);
            canvas.scale(playScale, playScale);
            canvas.translate(-playCamScratch[0], -playCamScratch[1]);
        }

        drawMaze(canvas);
        if (!editorMode) drawBall(canvas);

        if (editorMode) drawEditorGrid(canvas);

        if (playCamera) {
            canvas.restore();
        }
        if (editorMode) {
            canvas.restore();
        }

        // Frames keep coming only while a run is active or the editor is open; after completion
        // the last frame stays on screen.
        if (playing && !complete) invalidate();
        if (editorMode) invalidate();
    }

    private void drawMaze(Canvas canvas) {
        // A 3% inset that keeps the lighter top band of a wall inside its cell.
        float pad = cellSize * 0.03f;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                float left = offsetX + c * cellSize;
                float top = offsetY + r * cellSize;
                cellRect.set(left, top, left + cellSize, top + cellSize);

                switch (grid[r][c]) {
                    // Path
                    case 0:
                        canvas.drawRect(left, top, left + cellSize, top + cellSize, pathPaint);
                        break;
                    // Wall
                    case 1:
                        canvas.drawRect(cellRect, wallPaint);
                        // Wall cells get a lighter band over their upper half, inset by pad.
                        cellRect.set(left + pad, top + pad, left + cellSize - pad, top + cellSize * 0.5f);
                        canvas.drawRect(cellRect, wallTopPaint);
                        break;
                    // Hole
                    case 2: {
                        canvas.drawRect(left, top, left + cellSize, top + cellSize, pathPaint);
                        float cx = left + cellSize / 2f, cy = top + cellSize / 2f;
                        float r2 = cellSize * 0.38f;
                        // The hole radius swings by 5% on a sine of the animation clock.
                        float pulse = 1f + 0.05f * (float) Math.sin(animPhase * 4f);
                        holePaint.setShader(new RadialGradient(cx, cy, r2 * pulse,
                                0xFFCC0000, 0xFF1A0A0A, Shader.TileMode.CLAMP));
                        canvas.drawCircle(cx, cy, r2 * pulse, holePaint);
                        holePaint.setShader(null);
                        canvas.drawCircle(cx, cy, r2 * 0.5f, holeInnerPaint);
                        break;
                    }
                    // Coin
                    case 5: {
                        canvas.drawRect(left, top, left + cellSize, top + cellSize, pathPaint);
                        if (coinTaken != null && coinTaken[r][c]) break;
                        float cx = left + cellSize / 2f, cy = top + cellSize / 2f;
                        float cr = cellSize * 0.22f;
                        // Adding r and c to the phase keeps neighbouring coins out of step.
                        float bob = 1f + 0.1f * (float) Math.sin(animPhase * 5f + c + r);
                        coinPaint.setAlpha(255);
                        canvas.drawCircle(cx, cy, cr * bob, coinPaint);
                        coinHighlight.setAlpha(120);
                        canvas.drawCircle(cx - cr * 0.2f, cy - cr * 0.2f, cr * 0.35f, coinHighlight);
                        break;
                    }
                    // Start
                    case 3:
                        canvas.drawRect(left, top, left + cellSize, top + cellSize, pathPaint);
                        startPaint.setAlpha(60);
                        canvas.drawCircle(left + cellSize / 2f, top + cellSize / 2f, cellSize * 0.35f, startPaint);
                        startPaint.setAlpha(255);
                        break;
                    // End
                    case 4: {
                        canvas.drawRect(left, top, left + cellSize, top + cellSize, pathPaint);
                        float cx = left + cellSize / 2f, cy = top + cellSize / 2f;
                        float r3 = cellSize * 0.35f;
                        // The glow alpha runs from 20 to 100 as the sine factor moves between 0.2
                        // and 1.0.
                        float glow = 0.6f + 0.4f * (float) Math.sin(animPhase * 3f);
                        endGlow.setAlpha((int) (100 * glow));
                        canvas.drawCircle(cx, cy, r3 * 1.4f, endGlow);
                        endPaint.setShader(new RadialGradient(cx, cy, r3,
                                0xFFFFD700, 0xFFFF9800, Shader.TileMode.CLAMP));
                        canvas.drawCircle(cx, cy, r3, endPaint);
                        endPaint.setShader(null);
                        drawStar(canvas, cx, cy, r3 * 0.55f);
                        break;
                    }
                    // Ice
                    case 6:
                        canvas.drawRect(left, top, left + cellSize, top + cellSize, pathPaint);
                        icePaint.setAlpha(60);
                        canvas.drawRect(left, top, left + cellSize, top + cellSize, icePaint);
                        icePaint.setAlpha(100);
                        float sp = cellSize * 0.15f;
                        canvas.drawCircle(left + cellSize * 0.5f - sp, top + cellSize * 0.5f - sp, sp * 0.5f, icePaint);
                        canvas.drawCircle(left + cellSize * 0.5f + sp, top + cellSize * 0.5f + sp * 0.5f, sp * 0.4f, icePaint);
                        break;
                    // Sand
                    case 7:
                        canvas.drawRect(left, top, left + cellSize, top + cellSize, pathPaint);
                        sandPaint.setAlpha(80);
                        canvas.drawRect(left, top, left + cellSize, top + cellSize, sandPaint);
                        break;
                    // Portal
                    case 8: {
                        canvas.drawRect(left, top, left + cellSize, top + cellSize, pathPaint);
                        float ppx = left + cellSize / 2f, ppy = top + cellSize / 2f;
                        float prr = cellSize * 0.35f;
                        float pg = 0.8f + 0.2f * (float) Math.sin(animPhase * 3f + r + c);
                        portalPaint.setAlpha((int) (180 * pg));
                        canvas.drawCircle(ppx, ppy, prr, portalPaint);
                        portalPaint.setAlpha(80);
                        canvas.drawCircle(ppx, ppy, prr * 0.5f, portalPaint);
                        portalPaint.setAlpha(255);
                        break;
                    }
                    // Speed boost
                    case 9: {
                        canvas.drawRect(left, top, left + cellSize, top + cellSize, pathPaint);
                        speedPaint.setAlpha(60);
                        canvas.drawRect(left, top, left + cellSize, top + cellSize, speedPaint);
                        speedPaint.setAlpha(200);
                        float sx = left + cellSize * 0.3f, sy = top + cellSize / 2f;
                        float sw = cellSize * 0.4f;
                        canvas.drawLine(sx, sy, sx + sw, sy, speedPaint);
                        canvas.drawLine(sx + sw, sy, sx + sw * 0.7f, sy - sw * 0.3f, speedPaint);
                        canvas.drawLine(sx + sw, sy, sx + sw * 0.7f, sy + sw * 0.3f, speedPaint);
                        speedPaint.setAlpha(255);
                        break;
                    }
                    // Bomb
                    case 10: {
                        canvas.drawRect(left, top, left + cellSize, top + cellSize, pathPaint);
                        float bx2 = left + cellSize / 2f, by2 = top + cellSize / 2f;
                        float br2 = cellSize * 0.3f;
                        bombPaint.setAlpha(200);
                        canvas.drawCircle(bx2, by2, br2, bombPaint);
                        bombPaint.setAlpha(255);
                        canvas.drawLine(bx2, by2 - br2, bx2 + br2*0.4f, by2 - br2*1.3f, bombPaint);
                        break;
                    }
                    // Key
                    case 11: {
                        canvas.drawRect(left, top, left + cellSize, top + cellSize, pathPaint);
                        float kx = left + cellSize / 2f, ky = top + cellSize / 2f;
                        keyPaint.setAlpha(200);
                        canvas.drawCircle(kx, ky - cellSize*0.08f, cellSize*0.15f, keyPaint);
                        keyPaint.setAlpha(255);
                        canvas.drawRect(kx - cellSize*0.04f, ky + cellSize*0.05f,
                                kx + cellSize*0.04f, ky + cellSize*0.25f, keyPaint);
                        break;
                    }
                    // Door
                    case 12: {
                        canvas.drawRect(left, top, left + cellSize, top + cellSize, pathPaint);
                        keyDoorPaint.setAlpha(150);
                        canvas.drawRect(left + cellSize*0.2f, top + cellSize*0.15f,
                                left + cellSize*0.8f, top + cellSize*0.85f, keyDoorPaint);
                        keyDoorPaint.setAlpha(255);
                        canvas.drawCircle(left + cellSize/2f, top + cellSize*0.55f, cellSize*0.1f, pathPaint);
                        break;
                    }
                    // Ghost wall
                    case 13: {
                        canvas.drawRect(left, top, left + cellSize, top + cellSize, pathPaint);
                        // The alpha swings between 20 and 140, with a per-cell phase.
                        float ga = 80f + 60f * (float) Math.sin(animPhase * 2f + r*3 + c*7);
                        ghostPaint.setAlpha((int) ga);
                        canvas.drawRect(left + cellSize*0.15f, top + cellSize*0.15f,
                                left + cellSize*0.85f, top + cellSize*0.85f, ghostPaint);
                        ghostPaint.setAlpha(255);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Draws a white five-pointed star with its tip upward; screen y is flipped by subtracting the
     * sine.
     */
    private void drawStar(Canvas canvas, float cx, float cy, float r) {
        final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(0xFFFFFFFF);
        p.setAlpha(230);
        // outer and inner points alternate
        float[] pts = new float[5 * 4];
        // Fills 10 points: even slots are tips at radius r, odd slots are inner corners at 0.45 r,
        // 36 degrees further round.
        for (int i = 0; i < 5; i++) {
            double a0 = Math.PI / 2 + i * 2 * Math.PI / 5;
            double a1 = a0 + Math.PI / 5;
            pts[i * 4] = cx + (float)(Math.cos(a0) * r);
            pts[i * 4 + 1] = cy - (float)(Math.sin(a0) * r);
            pts[i * 4 + 2] = cx + (float)(Math.cos(a1) * r * 0.45f);
            pts[i * 4 + 3] = cy - (float)(Math.sin(a1) * r * 0.45f);
        }
        Path path = new Path();
        path.moveTo(pts[0], pts[1]);
        // Connects the 10 points in order, which alternates tip and inner corner.
        for (int i = 0; i < 10; i++) path.lineTo(pts[i * 2], pts[i * 2 + 1]);
        path.close();
        canvas.drawPath(path, p);
    }

    /**
     * Draws the ball as a shadow offset by 3 px, a lit gradient body, and a small highlight toward
     * the upper left.
     */
    private void drawBall(Canvas canvas) {
        canvas.drawCircle(bx + 3, by + 3, br, shadowPaint);
        ballPaint.setShader(new RadialGradient(
                bx - br * 0.3f, by - br * 0.3f, br * 2f,
                0xFFF0F0F0, 0xFFA0A0A0, Shader.TileMode.CLAMP));
        canvas.drawCircle(bx, by, br, ballPaint);
        ballPaint.setShader(null);
        canvas.drawCircle(bx - br * 0.25f, by - br * 0.25f, br * 0.3f, ballShine);
    }

    /**
     * Draws grid lines on every cell border (rows + 1 and cols + 1 lines) and a letter for every
     * tile type other than path and wall.
     */
    private void drawEditorGrid(Canvas canvas) {
        for (int r = 0; r <= rows; r++) {
            float y = offsetY + r * cellSize;
            canvas.drawLine(offsetX, y, offsetX + cols * cellSize, y, gridLinePaint);
        }
        for (int c = 0; c <= cols; c++) {
            float x = offsetX + c * cellSize;
            canvas.drawLine(x, offsetY, x, offsetY + rows * cellSize, gridLinePaint);
        }
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                String symbol = null;
                switch (grid[r][c]) {
                    case 3: symbol = "S"; break;
                    case 4: symbol = "E"; break;
                    case 5: symbol = "C"; break;
                    case 2: symbol = "O"; break;
                    case 6: symbol = "I"; break;
                    case 7: symbol = "X"; break;
                    case 8: symbol = "P"; break;
                    case 9: symbol = ">"; break;
                    case 10: symbol = "B"; break;
                    case 11: symbol = "K"; break;
                    case 12: symbol = "D"; break;
                    case 13: symbol = "G"; break;
                }
                if (symbol != null) {
                    // The text size follows the cell size, so the letters scale with the grid.
                    editorTextPaint.setTextSize(cellSize * 0.5f);
                    canvas.drawText(symbol,
                            offsetX + c * cellSize + cellSize / 2f,
                            offsetY + r * cellSize + cellSize * 0.65f,
                            editorTextPaint);
                }
            }
        }
    }

    /**
     * The tile under the ball's centre chooses the damping and the speed cap: ice glides, and sand
     * slows the ball and caps it at 350 px/s.
     */
    private void updatePhysics(float dt) {
        if (complete) return;
        int cr = getCellR(by), cc = getCellC(bx);
        float damp = DAMPING;
        float maxSpd = MAX_SPEED;
        if (isValid(cr, cc)) {
            int ct = grid[cr][cc];
            if (ct == 6) damp = ICE_DAMPING;
            if (ct == 7) { damp = SAND_DAMPING; maxSpd = SAND_SPEED; }
        }
        // The tilt changes velocity first; damping and the speed cap then act on the result.
        bvx += ax * SENSITIVITY * dt;
        bvy += ay * SENSITIVITY * dt;
        bvx *= damp; bvy *= damp;
        float spd = (float) Math.sqrt(bvx * bvx + bvy * bvy);
        // Scales both components together, so the direction is kept when capping.
        if (spd > maxSpd) { float s = maxSpd / spd; bvx *= s; bvy *= s; }

        // X and y move one at a time, so hitting a wall along one axis still lets the ball slide
        // along the other. A blocked axis reports a wall hit on every frame it stays blocked.
        float nx = bx + bvx * dt;
        if (collidesWall(nx, by)) { bvx = -bvx * BOUNCE; if (callback != null) callback.onWallHit(); } else bx = nx;
        float ny = by + bvy * dt;
        if (collidesWall(bx, ny)) { bvy = -bvy * BOUNCE; if (callback != null) callback.onWallHit(); } else by = ny;
        // Keeps the ball one radius inside the maze bounds even where no wall tile stands.
        bx = Math.max(offsetX + br, Math.min(offsetX + cols * cellSize - br, bx));
        by = Math.max(offsetY + br, Math.min(offsetY + rows * cellSize - br, by));
        // Tile effects use the position after the move.
        checkCells();
    }

    /**
     * Only the cells under the ball's bounding box are tested. Walls (1) and doors (12) are solid,
     * while ghost walls (13) let the ball pass.
     */
    private boolean collidesWall(float x, float y) {
        // These indices are clamped to the grid, so a ball near the edge does not index outside
        // it.
        int minC = Math.max(0, (int)((x - br - offsetX) / cellSize));
        int maxC = Math.min(cols - 1, (int)((x + br - offsetX) / cellSize));
        int minR = Math.max(0, (int)((y - br - offsetY) / cellSize));
        int maxR = Math.min(rows - 1, (int)((y + br - offsetY) / cellSize));
        for (int r = minR; r <= maxR; r++)
            for (int c = minC; c <= maxC; c++)
                if ((grid[r][c] == 1 || grid[r][c] == 12) &&
                        circleRect(x, y, br, offsetX + c * cellSize, offsetY + r * cellSize, cellSize, cellSize))
                    return true;
        return false;
    }

    /**
     * Clamps the circle centre to the rectangle to find the nearest point. Touching at exactly the
     * radius does not count as a hit because the test is strict.
     */
    private static boolean circleRect(float cx, float cy, float cr, float rl, float rt, float rw, float rh) {
        float dx = cx - Math.max(rl, Math.min(cx, rl + rw));
        float dy = cy - Math.max(rt, Math.min(cy, rt + rh));
        return dx * dx + dy * dy < cr * cr;
    }

    /**
     * Applies the effect of the tile under the ball's centre, once per physics step.
     */
    private void checkCells() {
        int r = getCellR(by), c = getCellC(bx);
        if (!isValid(r, c)) return;
        // Leaving the arrival portal's cell clears the lock, so that portal works again on the
        // next entry.
        if (r != portalLockR || c != portalLockC) { portalLockR = -1; portalLockC = -1; }
        switch (grid[r][c]) {
            // End
            case 4:
                complete = true; playing = false;
                // From here on startTimeMs holds the run's duration rather than its start.
                startTimeMs = System.currentTimeMillis() - startTimeMs;
                if (callback != null) callback.onComplete(startTimeMs, coinsCollected, totalCoins, fallCount);
                break;
            // Coin
            case 5:
                // Each coin cell counts once per run, however long the ball sits on it.
                if (!coinTaken[r][c]) {
                    coinTaken[r][c] = true;
                    coinsCollected++;
                    if (callback != null) callback.onCoinGet(coinsCollected);
                }
                break;
            // Hole
            case 2:
                fallCount++;
                // The ball returns to the start; coins already taken stay taken.
                resetBall();
                if (callback != null) callback.onFell();
                break;
            // Portal
            case 8: {
                // teleport to the first other portal
                if (r == portalLockR && c == portalLockC) break;
                // Scans row by row for the first other portal. With portals at (2,3), (5,1) and
                // (7,7), entering (2,3) leads to (5,1), while both (5,1) and (7,7) lead to (2,3).
                // With no other portal the ball stays.
                for (int rr = 0; rr < rows; rr++)
                    for (int cc2 = 0; cc2 < cols; cc2++)
                        if ((rr != r || cc2 != c) && grid[rr][cc2] == 8) {
                            bx = offsetX + cc2 * cellSize + cellSize / 2f;
                            by = offsetY + rr * cellSize + cellSize / 2f;
                            // Locks the arrival portal so the ball is not sent back on the next
                            // step.
                            portalLockR = rr; portalLockC = cc2;
                            return;
                        }
                break;
            }
            // Speed boost
            case 9: {
                // Multiplies speed by 1.6 on every step spent on the tile while the speed is
                // between 0 and 1350. The next step's cap still limits the speed used for moving
                // to the current tile's maximum.
                float spd2 = (float) Math.sqrt(bvx * bvx + bvy * bvy);
                if (spd2 > 0 && spd2 < MAX_SPEED * 1.5f) {
                    bvx *= 1.6f; bvy *= 1.6f;
                }
                break;
            }
            // Bomb
            case 10:
                fallCount++;
                resetBall();
                // A bomb is cleared after it fires, so it costs the player one fall only. It is
                // cleared from the play copy of the grid, so a restart brings it back.
                grid[r][c] = 0;
                if (callback != null) callback.onFell();
                break;
            // Key
            case 11: {
                // Taking a key removes the key and every door on the grid; later keys then open
                // nothing more.
                grid[r][c] = 0;
                // open doors: remove all doors in level
                for (int rr = 0; rr < rows; rr++)
                    for (int cc2 = 0; cc2 < cols; cc2++)
                        if (grid[rr][cc2] == 12) grid[rr][cc2] = 0;
                break;
            }
            default: break;
        }
    }

    /**
     * The cast truncates toward zero, so positions up to one cell above or left of the grid still
     * map to row or column 0; isValid filters the rest.
     */
    private int getCellR(float y) { return (int)((y - offsetY) / cellSize); }
    private int getCellC(float x) { return (int)((x - offsetX) / cellSize); }
    private boolean isValid(int r, int c) { return r >= 0 && r < rows && c >= 0 && c < cols; }

    /**
     * Pinch zoom: in play it scales playScale about the camera; in the editor it scales
     * editorScale about the fingers' focus point.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            if (!editorMode && (playing || complete)) {
                playScale *= factor;
                playScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, playScale));
                invalidate();
                return true;
            }
            float newScale = editorScale * factor;
            newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, newScale));
            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();
            // keep the focus point fixed while zooming
            editorPanX += (focusX - editorPanX) * (1 - newScale / editorScale);
            editorPanY += (focusY - editorPanY) * (1 - newScale / editorScale);
            editorScale = newScale;
            invalidate();
            return true;
        }
    }
}
