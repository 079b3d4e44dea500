/*
 * Level decoration: load decodes bitmaps with a vertical offset, draw paints them each frame at a
 * scale, and release frees them.
 */
package com.draverel.sandago.model.levels;

import android.content.Context;
import android.graphics.Canvas;

import com.draverel.sandago.FrameBuffer;

public interface LevelView {
    void load(Context context, int yOffset);

    void draw(final Canvas canvas, final FrameBuffer frameBuffer,
              final float scale);

    void release();
}
