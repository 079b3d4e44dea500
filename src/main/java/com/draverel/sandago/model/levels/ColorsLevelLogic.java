/*
 * Cycles colors on the Colors level. Every update repaints the filled cells of three 15-cell
 * segments of row 59 with palette colors offset by segment, puts three matching disk indexes from
 * 0 to 7 in levelState[0..2], and counts a timer down. Every 1000 updates colorIndex advances by
 * one, wrapping at the palette length. colorIndex and timer are the only saved state, and they are
 * written and read in that order.
 */
package com.draverel.sandago.model.levels;

import com.draverel.sandago.model.ColorPalette;
import com.draverel.sandago.model.SandGridModel;
import com.draverel.sandago.model.StageModel;
import com.draverel.sandago.model.cells.Cell;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ColorsLevelLogic implements LevelLogic {

	private int timer = 1000;
	private int colorIndex;
	
	public ColorsLevelLogic() {
	}
	
	@Override
	public void prepare(SandGridModel model) {
	}

	@Override
	public void update(SandGridModel model) {
		// Recolor the three platform segments with different palette colors
		fillSegment(37, model, 0);
		fillSegment(72, model, 1);
		fillSegment(108, model, 2);
		// Set the disks colors
		StageModel.renderState.levelState[0] = colorIndex % 8;
		StageModel.renderState.levelState[1] = (colorIndex+1) % 8;
		StageModel.renderState.levelState[2] = (colorIndex+2) % 8;
		// Cycle the colors through the spectrum
		timer--;
		if (timer <= 0) {
			timer = 1000;
			colorIndex++;
			// This only bounds colorIndex; the disks and the segments each apply their own
			// modulus.
			if (colorIndex >= ColorPalette.PALETTE.length) {
				colorIndex = 0;
			}
		}
	}
	
	private void fillSegment(int col, SandGridModel model, int segment) {
		for (int i = 0; i < 15; i++) {
			Cell cell = model.getCell(i + col, 59);
			// Palette should not paint over empty cells or cause refreshes (usually)
			if (cell.type > 0 && cell.type != ColorPalette.BLACK && (!cell.refreshing || cell.type == ColorPalette.DARK_GREEN)) {
				// The result skips entry 0 and covers PALETTE.length - 2 entries starting at 1. If
				// PALETTE had 10 entries, colorIndex 9 and segment 2 would give 11 % 8 + 1 = 4.
				int index = (colorIndex + segment) % (ColorPalette.PALETTE.length - 2) + 1;
				cell.setType((byte) index);
				model.pixels[cell.cellIndex] = ColorPalette.sampleColor(index, true);
			}
		}
	}

	@Override
	public void writeState(ObjectOutputStream out) throws IOException {
		// readState must read the values back in this same order.
		out.writeInt(colorIndex);
		out.writeInt(timer);
	}

	@Override
	public void readState(ObjectInputStream in) throws IOException {
		colorIndex = in.readInt();
		timer = in.readInt();
	}
}
