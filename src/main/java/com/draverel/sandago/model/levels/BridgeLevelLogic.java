package com.draverel.sandago.model.levels;

import com.draverel.sandago.model.SandGridModel;
import com.draverel.sandago.model.StageModel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The bridge cycles through four phases: 0 held flat, 1 rising, 2 held up, 3 lowering. Each
 * rotation step waits 50 updates, and each hold lasts 1500.
 */
public class BridgeLevelLogic implements LevelLogic {

	private int timer = 50;
	/**
	 * The initial phase is 2 (held up) with a timer of 50, so the bridge starts lowering almost at
	 * once.
	 */
	private int phase = 2;
	private RotatingPolygon leftBridge;
	private RotatingPolygon rightBridge;
	
	public BridgeLevelLogic() {
		leftBridge = new RotatingPolygon(new int[] {47, 81}, new int[] {148, 148}, false);
		// The left half starts at -1 radian, raised. The right half mirrors it at 1 - pi.
		leftBridge.place(48, 148, false, -1);
		rightBridge = new RotatingPolygon(new int[] {114, 146}, new int[] {148, 148}, false);
		rightBridge.place(114, 148, true, 1 - (float) Math.PI);
	}
	
	@Override
	public void prepare(SandGridModel model) {
		leftBridge.paint(model, true);
		rightBridge.paint(model, true);
	}

	@Override
	public void update(SandGridModel model) {
		// Prevent sediment from forming on the bridge
		for (int col = 48; col < 113; col++) {
			model.getCell(col, 160).removeGrain();
		}
		timer--;
		if (timer <= 0) {
			if (phase == 0) {
				// The bridge is held down. It can rise.
				phase = 1;
				leftBridge.setClockwise(false);
				rightBridge.setClockwise(true);
			} else if (phase == 1) {
				// Spin anti-clockwise
				if (leftBridge.getAngle() <= -1) {
					// If the bridge is raised enough, hold it up
					phase = 2;
					timer = 1500;
				} else {
					// Keep rotating the bridge up
					rotate(model);
					timer = 50;
				}
			} else if (phase == 2) {
				// The bridge is held up. It can lower.
				phase = 3;
				leftBridge.setClockwise(true);
				rightBridge.setClockwise(false);
			} else if (phase == 3) {
				// Spin clockwise
				if (leftBridge.getAngle() >= 0) {
					phase = 0;
					timer = 1500;
				} else {
					// Rotate until the bridge is flat
					rotate(model);
					timer = 50;
				}
			}
		}
		// Pass angle to view
		StageModel.renderState.levelState[0] = leftBridge.getAngle();
		StageModel.renderState.levelState[1] = rightBridge.getAngle();
	}
	
	private void rotate(SandGridModel model) {
		// Both halves are erased before either spins, so neither repaint is overwritten by the
		// other's erase.
		leftBridge.paint(model, false);
		rightBridge.paint(model, false);
		leftBridge.spin();
		rightBridge.spin();
		leftBridge.paint(model, true);
		rightBridge.paint(model, true);
	}

	@Override
	public void writeState(ObjectOutputStream out) throws IOException {
		out.writeInt(timer);
		out.writeInt(phase);
		out.writeFloat(leftBridge.getAngle());
		out.writeFloat(rightBridge.getAngle());
	}

	@Override
	public void readState(ObjectInputStream in) throws IOException {
		timer = in.readInt();
		phase = in.readInt();
		float angle = in.readFloat();
		leftBridge.setAngle(angle);
		angle = in.readFloat();
		rightBridge.setAngle(angle);
		// The spin direction is not saved. It is rebuilt from the phase: clockwise for the left
		// half only while lowering, and mirrored for the right.
		leftBridge.setClockwise(phase == 3);
		rightBridge.setClockwise(phase != 3);
	}

}
