package com.draverel.sandago.model.levels;

import com.draverel.sandago.model.SandGridModel;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * This level has no timed action. It only keeps two stretches of the bottom row clear of sediment.
 */
public class CarrierLevelLogic implements LevelLogic {

	public CarrierLevelLogic() {
	}
	
	@Override
	public void update(SandGridModel model) {
		// Prevent sediment from forming on the left end of the bottom row
		for (int col = 1; col < 14; col++) {
			model.getCell(col, 160).removeGrain();
		}
		// Prevent sediment from forming on the right end of the bottom row
		for (int col = 150; col < 160; col++) {
			model.getCell(col, 160).removeGrain();
		}
	}

	@Override
	public void prepare(SandGridModel model) {
	}

	@Override
	public void writeState(ObjectOutputStream out) {
		// No state
	}

	@Override
	public void readState(ObjectInputStream in) {
		// No state
	}

}
