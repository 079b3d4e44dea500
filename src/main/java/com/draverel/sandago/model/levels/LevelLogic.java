/*
 * Per-level simulation rules: prepare sets up the grid, update advances one step, and writeState
 * and readState save and restore the level's fields.
 */
package com.draverel.sandago.model.levels;

import com.draverel.sandago.model.SandGridModel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public interface LevelLogic {
    void prepare(final SandGridModel grid);

    void update(final SandGridModel grid);

    void writeState(final ObjectOutputStream stream) throws IOException;

    void readState(final ObjectInputStream stream) throws IOException;
}
