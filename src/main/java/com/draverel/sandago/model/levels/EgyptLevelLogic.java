/*
 * Moves walls in from both screen edges and back out again. In phase 0, every 300 updates width
 * grows by one and a 100-cell-high column of black grain is placed at width and at 161 - width. At
 * width 40 the logic waits 700 updates and switches to phase 1, which clears the columns one at a
 * time, working outward, then waits 700 updates at width 0. width goes to the view and is saved
 * along with timer and phase.
 */
package com.draverel.sandago.model.levels;

import com.draverel.sandago.model.ColorPalette;
import com.draverel.sandago.model.SandGridModel;
import com.draverel.sandago.model.StageModel;
import com.draverel.sandago.model.cells.Cell;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class EgyptLevelLogic implements LevelLogic {

	/**
	 * The number of columns filled on each side, from 0 to 40. The innermost left column is width
	 * and the innermost right column is 161 - width.
	 */
	private int width;
	private int timer = 700;
	private int phase;

	public EgyptLevelLogic() {
		
	}
	
	@Override
	public void prepare(SandGridModel model) {
	}

	@Override
	public void update(SandGridModel model) {
		timer--;
		// Pulsate the obstacle
		if (timer <= 0) {
			if (phase == 0) {
				if (width >= 40) {
					phase = 1;
					timer = 700;
				} else {
					width++;
					for (int x = 0; x < 100; x++) {
						// Each column runs from row 160 up to row 61. When width becomes 1,
						// columns 1 and 160 are filled.
						model.getCell(width, 160-x).placeGrain(2f, ColorPalette.BLACK, 0);
						model.getCell(161-width, 160-x).placeGrain(6f, ColorPalette.BLACK, 0);
					}
					timer = 300;
				}
			} else if (phase == 1) {
				if (width <= 0) {
					phase = 0;
					timer = 700;
				} else {
					for (int x = 0; x < 100; x++) {
						Cell cell = model.getCell(width, 160-x);
						// The type is set directly, then the grain is removed. The next column
						// inward is asked to refresh so that neighboring material reacts to the
						// opening.
						cell.type = (byte) ColorPalette.RED;
						cell.removeGrain();
						model.getCell(width + 1, 160-x).requestRefresh(true, true);
						cell = model.getCell(161-width, 160-x);
						cell.type = (byte) ColorPalette.RED;
						cell.removeGrain();
						model.getCell(161-width - 1, 160-x).requestRefresh(true, true);
					}
					// width drops only after its column is cleared, mirroring phase 0, which
					// raises width before placing. Both phases therefore act on the current
					// innermost column.
					width--;
					timer = 300;
				}
			}
		}
		// Published on every update, including the waits, so the view always has the current
		// width.
		StageModel.renderState.levelState[0] = width;
	}

	@Override
	public void writeState(ObjectOutputStream out) throws IOException {
		out.writeInt(width);
		out.writeInt(timer);
		out.writeInt(phase);
	}

	@Override
	public void readState(ObjectInputStream in) throws IOException {
		width = in.readInt();
		timer = in.readInt();
		phase = in.readInt();
	}

}
