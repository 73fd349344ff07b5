/*
 * Simulates an incompressible 2D fluid and a dye density on a square grid. Each of the six fields
 * is a flat array with one ghost cell on every side, and setBoundary refills that ring after each
 * pass. Callers add forces and dye to the *Prev buffers with addForceAndDensity, then call step.
 * step adds those sources, diffuses with a few Gauss-Seidel sweeps, advects by tracing back along
 * the velocity, and projects the velocity to remove divergence. During the step the *Prev buffers
 * also serve as scratch space, so after a step they hold solver leftovers, and clearSources zeroes
 * them.
 */
package com.zenviria.workshop.newui.laboratory.fluidsim;

public class FluidSolver {

    // ---- Simulation parameters ----
    public float viscosity = 0.0001f;
    public float diffusion = 0.00001f;
    public float dt        = 0.1f;
    public final int gridSize;         // interior cell count

    // ---- Velocity fields and density field ----
    public final int totalSize;       // (gridSize + 2) * (gridSize + 2)
    /**
     * u and v hold the current velocity. uPrev and vPrev hold sources before a step; inside
     * velocityStep they hold copies, pressure and divergence.
     */
    public final float[] u, v;
    public final float[] uPrev, vPrev;
    public final float[] density;
    public final float[] densityPrev;

    // ---- Gauss-Seidel relaxation iterations ----
    private static final int ITER = 4;

    /**
     * Creates a solver for a grid with {@code n} interior cells along each axis.
     * @param n interior cell count
     */
    public FluidSolver(int n) {
        this.gridSize = n;
        // Adds one ghost cell on each side; for example, n = 4 gives 6 * 6 = 36 cells.
        this.totalSize = (n + 2) * (n + 2);
        this.u           = new float[totalSize];
        this.v           = new float[totalSize];
        this.uPrev       = new float[totalSize];
        this.vPrev       = new float[totalSize];
        this.density     = new float[totalSize];
        this.densityPrev = new float[totalSize];
    }

    /** Two-dimensional index: idx(x, y) → y * (gridSize+2) + x. */
    private int IX(int x, int y) {
        // Rows are gridSize + 2 wide; with gridSize = 4, IX(1, 2) = 1 + 6 * 2 = 13.
        return x + (gridSize + 2) * y;
    }

    // ====================================================================
    //  Public API
    // ====================================================================

    /** Executes one full simulation step: velocity + density. */
    public void step() {
        // Velocity runs first so that the density is carried by this step's updated u and v.
        velocityStep();
        densityStep();
    }

    // ====================================================================
    //  Velocity step
    // ====================================================================

    private void velocityStep() {
        addSource(u, uPrev);
        addSource(v, vPrev);

        // swap exchanges contents, not references. uPrev gets the sourced velocity to diffuse, and
        // u keeps the source values as the solver's starting guess.
        swap(uPrev, u);
        diffuse(1, u, uPrev, viscosity);

        swap(vPrev, v);
        diffuse(2, v, vPrev, viscosity);

        // uPrev and vPrev are reused here as the pressure and divergence buffers.
        project(u, v, uPrev, vPrev);

        // Moves the projected velocity into the Prev arrays. Both components are then advected by
        // that same pre-advection field while writing into u and v.
        swap(uPrev, u);
        swap(vPrev, v);

        advect(1, u, uPrev, uPrev, vPrev);
        advect(2, v, vPrev, uPrev, vPrev);

        // A second projection removes the divergence that advection brings in.
        project(u, v, uPrev, vPrev);
    }

    // ====================================================================
    //  Density step
    // ====================================================================

    private void densityStep() {
        addSource(density, densityPrev);
        swap(densityPrev, density);
        // b = 0 makes the border copy its neighbours, with no sign flip, because density is a
        // scalar.
        diffuse(0, density, densityPrev, diffusion);
        swap(densityPrev, density);
        advect(0, density, densityPrev, u, v);
    }

    // ====================================================================
    //  Core solver components
    // ====================================================================

    private void addSource(float[] x, float[] s) {
        for (int i = 0; i < totalSize; i++) {
            x[i] += dt * s[i];
        }
    }

    private void diffuse(int b, float[] x, float[] x0, float diff) {
        // Scales the rate to grid units; for example, dt 0.1, diff 0.0001 and gridSize 100 give a
        // = 0.1.
        float a = dt * diff * gridSize * gridSize;
        // c = 1 + 4a makes each cell a weighted average of its start value and its four
        // neighbours; a = 0.1 gives c = 1.4.
        linearSolve(b, x, x0, a, 1 + 4 * a);
    }

    private void advect(int b, float[] d, float[] d0, float[] velX, float[] velY) {
        // Converts velocity into cells moved per step.
        float dt0 = dt * gridSize;

        for (int i = 1; i <= gridSize; i++) {
            for (int j = 1; j <= gridSize; j++) {
                // Traces backwards from cell (i, j) to find where its content came from.
                float x = i - dt0 * velX[IX(i, j)];
                float y = j - dt0 * velY[IX(i, j)];

                // Keeps the sample inside the ghost ring. For example, with dt0 = 6.4, i = 3 and
                // velX = 1, x = -3.4 clamps to 0.5, giving i0 = 0, i1 = 1 and s1 = 0.5.
                x = clamp(x, 0.5f, gridSize + 0.5f);
                y = clamp(y, 0.5f, gridSize + 0.5f);

                int i0 = (int) x;
                int i1 = i0 + 1;
                int j0 = (int) y;
                int j1 = j0 + 1;

                // Bilinear weights: s1 and t1 are the fractional distances past i0 and j0.
                float s1 = x - i0;
                float s0 = 1 - s1;
                float t1 = y - j0;
                float t0 = 1 - t1;

                d[IX(i, j)] =
                        s0 * (t0 * d0[IX(i0, j0)] + t1 * d0[IX(i0, j1)])
                        + s1 * (t0 * d0[IX(i1, j0)] + t1 * d0[IX(i1, j1)]);
            }
        }

        setBoundary(b, d);
    }

    private void project(float[] velX, float[] velY, float[] p, float[] div) {
        float h = 1.0f / gridSize;

        for (int i = 1; i <= gridSize; i++) {
            for (int j = 1; j <= gridSize; j++) {
                // Central-difference divergence scaled by -0.5h, which becomes the right-hand side
                // of the pressure solve.
                div[IX(i, j)] = -0.5f * h * (
                        velX[IX(i + 1, j)] - velX[IX(i - 1, j)]
                        + velY[IX(i, j + 1)] - velY[IX(i, j - 1)]);
                // Pressure starts from zero each call, as the solver's initial guess.
                p[IX(i, j)] = 0;
            }
        }
        setBoundary(0, div);
        setBoundary(0, p);

        // With a = 1 and c = 4, each sweep sets p to (div + sum of four neighbours) / 4.
        linearSolve(0, p, div, 1, 4);

        for (int i = 1; i <= gridSize; i++) {
            for (int j = 1; j <= gridSize; j++) {
                // Subtracts the pressure gradient, the inverse of the scaling used for div.
                velX[IX(i, j)] -= 0.5f * (p[IX(i + 1, j)] - p[IX(i - 1, j)]) / h;
                velY[IX(i, j)] -= 0.5f * (p[IX(i, j + 1)] - p[IX(i, j - 1)]) / h;
            }
        }

        setBoundary(1, velX);
        setBoundary(2, velY);
    }

    private void linearSolve(int b, float[] x, float[] x0, float a, float c) {
        for (int k = 0; k < ITER; k++) {
            for (int i = 1; i <= gridSize; i++) {
                for (int j = 1; j <= gridSize; j++) {
                    // Works in place, so cells updated earlier in a sweep already feed the later
                    // ones.
                    x[IX(i, j)] = (x0[IX(i, j)] + a * (
                            x[IX(i + 1, j)] + x[IX(i - 1, j)]
                            + x[IX(i, j + 1)] + x[IX(i, j - 1)]
                    )) / c;
                }
            }
            // Refreshes the ghosts after every sweep, so edge cells read current border values in
            // the next sweep.
            setBoundary(b, x);
        }
    }

    private void setBoundary(int b, float[] x) {
        for (int i = 1; i <= gridSize; i++) {
            // b == 1 negates u across the left and right walls and b == 2 negates v across the top
            // and bottom, so the normal velocity averages to zero at the wall. Other b values copy
            // the neighbour.
            x[IX(0, i)]            = (b == 1) ? -x[IX(1, i)] : x[IX(1, i)];
            x[IX(gridSize + 1, i)] = (b == 1) ? -x[IX(gridSize, i)] : x[IX(gridSize, i)];
            x[IX(i, 0)]            = (b == 2) ? -x[IX(i, 1)] : x[IX(i, 1)];
            x[IX(i, gridSize + 1)] = (b == 2) ? -x[IX(i, gridSize)] : x[IX(i, gridSize)];
        }

        // Corners are set after the edges because each corner averages two ghost cells written
        // just above.
        x[IX(0, 0)]                       = 0.5f * (x[IX(1, 0)]            + x[IX(0, 1)]);
        x[IX(0, gridSize + 1)]            = 0.5f * (x[IX(1, gridSize + 1)] + x[IX(0, gridSize)]);
        x[IX(gridSize + 1, 0)]            = 0.5f * (x[IX(gridSize, 0)]     + x[IX(gridSize + 1, 1)]);
        x[IX(gridSize + 1, gridSize + 1)] = 0.5f * (x[IX(gridSize, gridSize + 1)] + x[IX(gridSize + 1, gridSize)]);
    }

    // ====================================================================
    //  User-facing helpers
    // ====================================================================

    /**
     * Writes external force and density into the source buffers.
     * Coordinates follow interior indexing: (1..gridSize, 1..gridSize).
     */
    public void addForceAndDensity(int cx, int cy,
                                   float fu, float fv, float fd) {
        // Coordinates outside the interior are dropped silently, so ghost cells never receive
        // sources.
        if (cx < 1 || cx > gridSize || cy < 1 || cy > gridSize) return;
        int idx = IX(cx, cy);
        // Values add up, so several calls before one step add their forces together.
        uPrev[idx]       += fu;
        vPrev[idx]       += fv;
        densityPrev[idx] += fd;
    }

    public void clearSources() {
        for (int i = 0; i < totalSize; i++) {
            uPrev[i] = vPrev[i] = 0;
            densityPrev[i] = 0;
        }
    }

    public void fadeDensity(float rate) {
        for (int i = 0; i < totalSize; i++) {
            // Subtracts a fixed amount and stops at zero; for example, 0.3 with rate 0.5 becomes
            // 0.
            density[i] = Math.max(0, density[i] - rate);
        }
    }

    public void reset() {
        for (int i = 0; i < totalSize; i++) {
            u[i] = v[i] = uPrev[i] = vPrev[i] = 0;
            density[i] = densityPrev[i] = 0;
        }
    }

    // ====================================================================
    //  Internal helpers
    // ====================================================================

    private void swap(float[] a, float[] b) {
        // Swaps element by element, so the final array fields keep their identity.
        for (int i = 0; i < totalSize; i++) {
            float t = a[i]; a[i] = b[i]; b[i] = t;
        }
    }

    private float clamp(float v, float lo, float hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }
}
