package com.draverel.sandago.model.levels;

import com.draverel.sandago.model.SandGridModel;
import com.draverel.sandago.model.StageModel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Two sets of gear teeth step on separate timers: five big teeth every 200 updates and four small
 * teeth every 80. Each set wraps back by 45 degrees once it passes its limit.
 */
public class BigBenLevelLogic implements LevelLogic {

	private RotatingPolygon[] bigTeeth;
	private RotatingPolygon[] smallTeeth;

	private int bigTimer = 200;
	private int smallTimer = 80;

	public BigBenLevelLogic() {
		// Create big teeth rectangles and position them with rotation
		bigTeeth = new RotatingPolygon[5];
		// The big teeth start at -90 degrees and are spaced 45 degrees apart in decreasing angle:
		// -90, -135, -180, -225 and -270.
		float angle = (float) -Math.PI / 2;
		for (int i = 0; i < 5; i++) {
			bigTeeth[i] = new RotatingPolygon(new int[] {232, 258, 258, 232}, new int[] {65, 72, 92, 99}, false);
			bigTeeth[i].place(181, 82, true, angle);
			angle -= (float) (Math.PI / 4);
		}
		// Create small teeth rectangles and position them with rotation
		smallTeeth = new RotatingPolygon[4];
		// The small teeth start at -135 degrees and are spaced 45 degrees apart in increasing
		// angle: -135, -90, -45 and 0.
		angle = (float) -3 * (float) Math.PI / 4;
		for (int i = 0; i < 4; i++) {
			smallTeeth[i] = new RotatingPolygon(new int[] {20, 33, 33, 20}, new int[] {152, 155, 163, 166}, false);
			smallTeeth[i].place(0, 159, true, angle);
			angle += (float) (Math.PI / 4);
		}
	}

	@Override
	public void prepare(SandGridModel model) {
		// Apply the teeth shapes to the screen
		for (int i = 0; i < 5; i++) {
			bigTeeth[i].paint(model, true);
		}
		for (int i = 0; i < 4; i++) {
			smallTeeth[i].paint(model, true);
		}
	}

	@Override
	public void update(SandGridModel model) {
		// All action is on a timer
		bigTimer--;
		smallTimer--;
		if (bigTimer <= 0) {
			// Rotate big teeth each small angle
			for (int i = 0; i < 5; i++) {
				// Erasing before the spin keeps old tooth cells from being left behind in the
				// grid.
				bigTeeth[i].paint(model, false);
				bigTeeth[i].spin();
				bigTeeth[i].paint(model, true);
			}
			bigTimer = 200;
			// Step all teeth back by a quarter of a half turn when past the limit
			if (bigTeeth[0].getAngle() > (float) -Math.PI / 4) {
				for (RotatingPolygon tooth : bigTeeth) {
					tooth.paint(model, false);
					tooth.setAngle(tooth.getAngle() - (float) (Math.PI / 4));
					tooth.paint(model, true);
				}
			}
		}
		if (smallTimer <= 0) {
			// Rotate small teeth each small angle
			for (int i = 0; i < 4; i++) {
				smallTeeth[i].paint(model, false);
				smallTeeth[i].spin();
				smallTeeth[i].paint(model, true);
			}
			smallTimer = 80;
			// Step all teeth back by a quarter of a half turn when past the limit
			if (smallTeeth[0].getAngle() > -1.5707963F) {
				for (RotatingPolygon tooth : smallTeeth) {
					tooth.paint(model, false);
					tooth.setAngle(tooth.getAngle() - (float) (Math.PI / 4));
					tooth.paint(model, true);
				}
			}
		}
		// Only the lead angles are passed on. The view rebuilds the other teeth from the same
		// 45-degree spacing.
		StageModel.renderState.levelState[0] = bigTeeth[0].getAngle();
		StageModel.renderState.levelState[1] = smallTeeth[0].getAngle();
	}

	@Override
	public void writeState(ObjectOutputStream out) throws IOException {
		out.writeInt(bigTimer);
		out.writeInt(smallTimer);
		// Only the lead angles are saved. readState rebuilds the other teeth from them, so the
		// spacing here must match the constructor.
		out.writeFloat(bigTeeth[0].getAngle());
		out.writeFloat(smallTeeth[0].getAngle());
	}

	@Override
	public void readState(ObjectInputStream in) throws IOException {
		bigTimer = in.readInt();
		smallTimer = in.readInt();
		float bigAngle = in.readFloat();
		float smallAngle = in.readFloat();
		for (int i = 0; i < bigTeeth.length; i++) {
			bigTeeth[i].setAngle(bigAngle);
			// The big teeth step downward by 45 degrees, as in the constructor. The small teeth
			// step upward.
			bigAngle -= (float) (Math.PI / 4);
		}
		for (int i = 0; i < smallTeeth.length; i++) {
			smallTeeth[i].setAngle(smallAngle);
			smallAngle += (float) (Math.PI / 4);
		}
	}

}
