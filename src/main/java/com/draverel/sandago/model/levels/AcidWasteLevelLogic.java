/*
 * Each update turns two fixed cells, (18, 111) and (143, 111), into dark green material, each on
 * its own four in five chance, and writes a sampled color for that type into the model's pixel
 * buffer. It keeps no state, so prepare, writeState and readState are empty.
 */
package com.draverel.sandago.model.levels;

import com.draverel.sandago.model.ColorPalette;
import com.draverel.sandago.model.SandGridModel;
import com.draverel.sandago.model.cells.Cell;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;

public class AcidWasteLevelLogic implements LevelLogic {

	Random random = new Random();

	@Override
	public void update(SandGridModel model) {
		// nextInt(5) returns 0 to 4, so this branch runs on four of those five values, about 80%
		// of updates.
		if (random.nextInt(5) != 0) {
			Cell acid = model.getCell(18, 111);
			// The grain is cleared before the type is set, so the acid cell carries no leftover
			// pending grain.
			acid.removeGrain();
			acid.setType((byte) ColorPalette.DARK_GREEN);
			// The pixel is looked up by the cell's own index, and its color is sampled from the
			// same palette entry as the type, so the color matches the new type.
			model.pixels[acid.cellIndex] = ColorPalette.sampleColor(ColorPalette.DARK_GREEN, true);
		}
		if (random.nextInt(5) != 0) {
			Cell acid = model.getCell(143, 111);
			acid.removeGrain();
			acid.setType((byte) ColorPalette.DARK_GREEN);
			model.pixels[acid.cellIndex] = ColorPalette.sampleColor(ColorPalette.DARK_GREEN, true);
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
