/*
 * Drips gray material into two fixed cells, (18, 33) and (143, 33). On each update, each cell on
 * its own has a four in five chance of being filled, but only if it is empty, and its pixel is
 * then set to a sampled gray. There is no state to prepare or save.
 */
package com.draverel.sandago.model.levels;

import com.draverel.sandago.model.ColorPalette;
import com.draverel.sandago.model.SandGridModel;
import com.draverel.sandago.model.cells.Cell;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;

public class ConcreteWasteLevelLogic implements LevelLogic {

	Random random = new Random();

	@Override
	public void update(SandGridModel model) {
		if (random.nextInt(5) != 0) {
			Cell concrete = model.getCell(18, 33);
			// Material already in the cell is left as it is, so the source never overwrites grains
			// passing through.
			if (concrete.isEmpty()) {
				concrete.setType((byte) ColorPalette.GRAY);
				model.pixels[concrete.cellIndex] = ColorPalette.sampleColor(ColorPalette.GRAY, true);
			}
		}
		if (random.nextInt(5) != 0) {
			Cell concrete = model.getCell(143, 33);
			if (concrete.isEmpty()) {
				concrete.setType((byte) ColorPalette.GRAY);
				model.pixels[concrete.cellIndex] = ColorPalette.sampleColor(ColorPalette.GRAY, true);
			}
		}
	}

	@Override
	public void prepare(SandGridModel model) {
	}

	@Override
	public void writeState(ObjectOutputStream out) {
	}

	@Override
	public void readState(ObjectInputStream in) {
	}

}
