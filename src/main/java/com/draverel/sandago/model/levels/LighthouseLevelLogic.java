/*
 * Alternates a 400-call pause with a 30-call sweep. During the sweep, each call draws two spokes
 * at a growing phase and publishes phase / period in levelState[0] for the view's alpha. During
 * the pause, each call publishes 0. prepare resets the cycle to the start of a pause. Nothing is
 * streamed, so a restored game restarts its cycle state from the field values.
 */
package com.draverel.sandago.model.levels;

import com.draverel.sandago.model.SandGridModel;
import com.draverel.sandago.model.StageModel;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LighthouseLevelLogic implements LevelLogic {
    /**
     * A float, so phase / period is float division. For example, phase 15 gives 0.5.
     */
    private static float period = 30;
    private int countdown = 400;
    private int phase = 0;

    public LighthouseLevelLogic() { }

    @Override
    public final void update(SandGridModel grid) {
        countdown--;
        if (countdown <= 0) {
            // Multiplying back by period yields roughly phase, which the cast then truncates to an
            // int step for both spokes.
            int p = (int) (period * (phase / period));
            RotatingPolygon.drawSpoke(73, 108, 43, grid, p);
            RotatingPolygon.drawSpoke(87, 109, 113, grid, p);

            StageModel.renderState.levelState[0] = phase / period;

            phase++;
            // After 30 sweep calls (phase 0 to 29), the pause restarts.
            if (phase >= period) {
                countdown = 400;
                phase = 0;
            }
        } else {
            StageModel.renderState.levelState[0] = 0;
        }
    }

    @Override
    public final void prepare(SandGridModel grid) {
        countdown = 400;
        phase = 0;
    }

    @Override
    public final void writeState(ObjectOutputStream s) { }

    @Override
    public final void readState(ObjectInputStream s) { }
}
