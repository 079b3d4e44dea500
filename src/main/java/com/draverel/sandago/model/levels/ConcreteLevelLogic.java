/*
 * Calls a spawner at (78, 134) with gray once every 351 updates, since the timer must fall below 0
 * from 350. It also publishes progress toward the next spawn in levelState[0], from 0 right after
 * a spawn up to 1.
 */
package com.draverel.sandago.model.levels;

import com.draverel.sandago.model.ColorPalette;
import com.draverel.sandago.model.SandGridModel;
import com.draverel.sandago.model.StageModel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ConcreteLevelLogic implements LevelLogic {
	
	private int timer = 350;
	private Spawner spawner;

	public ConcreteLevelLogic() {
		spawner = new Spawner(78, 134, ColorPalette.GRAY);
	}
	
	@Override
	public void prepare(SandGridModel model) {
	}

	@Override
	public void update(SandGridModel model) {
		timer--;
		if (timer < 0) {
			spawner.spawn(model);
			timer = 350;
		}
		// The float cast avoids integer division, which would only give 0 or 1. With timer 175 the
		// value is 1 - 0.5 = 0.5.
		StageModel.renderState.levelState[0] = 1 - (float) timer / 350;
	}

	@Override
	public void writeState(ObjectOutputStream out) throws IOException {
		out.writeInt(timer);
	}

	@Override
	public void readState(ObjectInputStream in) throws IOException {
		timer = in.readInt();
	}
}
