package com.draverel.sandago.model.levels;

import com.draverel.sandago.model.ColorPalette;
import com.draverel.sandago.model.SandGridModel;
import com.draverel.sandago.model.StageModel;
import com.draverel.sandago.model.cells.Cell;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Every 1000 updates this picks a random bonus type. Cells in the center row take that type, and
 * the side rows then refill in proportion to how many center cells were filled.
 */
public class AztecLevelLogic implements LevelLogic {

	private int timer = 0;
	private byte bonusType;

	@Override
	public void prepare(SandGridModel model) {
	}

	@Override
	public void update(SandGridModel model) {
		// Choose a new random bonus type when the timer runs out
		timer--;
		if (timer <= 0) {
			timer = 1000;
			// Math.random() lies in [0,1), so this yields 1 through 8. Zero, which counts as
			// empty, is never chosen.
			bonusType = (byte) (Math.random() * 8 + 1);
		}
		// Recolor and count the filled cells of the center row
		byte type;
		int count = 0;
		boolean special = false;
		// This scans columns 73 to 88 of row 68. Only cells with a type above zero are counted.
		for (int col = 0; col < 16; col++) {
			Cell cell = model.getCell(col + 73, 68);
			if (cell.type > 0) {
				type = bonusType;
				// A cell already of the bonus type turns gray
				if (cell.type == bonusType) {
					type = (byte) ColorPalette.GRAY;
					special = true;
				}
				cell.setType(type);
				model.pixels[cell.cellIndex] = ColorPalette.sampleColor(type, true);
				count++;
			}
		}
		// Fill empty cells on both sides, up to seven each
		if (count > 7) {
			count = 7;
		}
		type = (byte) (special ? ColorPalette.GRAY : bonusType);
		for (int col = 0; col < count; col++) {
			Cell cell = model.getCell(col + 1, 85);
			// Only empty cells are filled, so existing material at the edges is never overwritten.
			if (cell.isEmpty()) {
				cell.setType(type);
				model.pixels[cell.cellIndex] = ColorPalette.sampleColor(type, true);
			}
			cell = model.getCell(col + 151, 85);
			if (cell.isEmpty()) {
				cell.setType(type);
				model.pixels[cell.cellIndex] = ColorPalette.sampleColor(type, true);
			}
		}
		// Pass the bonus type to the view
		StageModel.renderState.levelState[0] = bonusType;
	}

	@Override
	public void writeState(ObjectOutputStream out) throws IOException {
		out.writeInt(timer);
		// The save order (timer, then bonus type) must match readState exactly.
		out.writeByte(bonusType);
	}

	@Override
	public void readState(ObjectInputStream in) throws IOException {
		timer = in.readInt();
		bonusType = in.readByte();
	}

}
