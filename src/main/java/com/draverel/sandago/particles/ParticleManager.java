/*
 * Owns one shared element that animates text particles: spawnText takes a pooled particle or a new
 * one, places it and sets it rising, and each drawContent moves, scales and fades every active
 * particle, moves those whose scale reached zero back to the pool, then draws the rest.
 * getInstance returns null before init and after destroy.
 */
package com.draverel.sandago.particles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.draverel.sandago.view.ViewElement;

import java.util.ArrayList;

/**
 * Draws pooled text particles that drift and fade out.
 */
public class ParticleManager extends ViewElement {

    private static ParticleManager instance;

    private final Context context;
    private float density;
    /**
     * A particle sits in activeParticles or in pool, never both; obtainParticle and drawContent
     * move it between them.
     */
    private ArrayList activeParticles;
    private ArrayList pool;
    private TextPainter painter;
    private Paint paint;

    private ParticleManager(Context context, Rect rect) {
        super(context, rect.left, rect.top, rect.width(), rect.height());
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        activeParticles = new ArrayList();
        pool = new ArrayList();
        painter = new TextPainter(density);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
    }

    public static void init(Context context, Rect rect) {
        instance = new ParticleManager(context, rect);
    }

    @Override
    public final void drawContent(Canvas canvas, float tick) {
        // Advance active particles.
        for (int i = activeParticles.size() - 1; i >= 0; i--) {
            // The loop runs backwards so removing the current particle does not shift the ones
            // still to visit.
            TextBitmap t = (TextBitmap)activeParticles.get(i);
            t.scale += t.scaleSpeed * tick;
            t.origin.x += t.velocity.x * tick;
            t.origin.y += t.velocity.y * tick;
            t.alpha += t.alphaSpeed * tick;

            // If this particle has faded, recycle it.
            if (t.scale <= 0) {
                activeParticles.remove(t);
                pool.add(t);
                // Payload and marker are dropped so a pooled particle holds nothing from its last
                // use.
                t.payload = null;
                t.marker = null;
            }
        }

        // Draw active particles
        int sz = activeParticles.size();
        for (int i = 0; i < sz; i++) {
            TextBitmap t = (TextBitmap)activeParticles.get(i);
            // The bitmap is built on first draw, not at spawn.
            if (!t.ready) t.build(painter, density);
            int alpha = (int)t.alpha;
            if (alpha < 0) alpha = 0;
            paint.setAlpha(alpha);
            // Offsetting by the bitmap bounds' center puts the bitmap's middle on the origin.
            canvas.drawBitmap(t.bitmap,
                    t.origin.x - t.bitmapBounds.centerX(),
                    t.origin.y - t.bitmapBounds.centerY(),
                    paint);
        }
    }

    private synchronized TextBitmap obtainParticle() {
        TextBitmap t;
        if (pool.size() > 0) {
            // The oldest pooled particle is reused first; a new one is allocated only when the
            // pool is empty.
            t = (TextBitmap)pool.get(0);
            pool.remove(0);
            activeParticles.add(t);
        } else {
            t = new TextBitmap();
            activeParticles.add(t);
        }
        return t;
    }

    public final void spawnText(String text) {
        TextBitmap pt = obtainParticle();
        // At density 2 this starts at (320, 320) px and rises 20 px per tick unit.
        pt.origin.set(160.0f * density, 160.0f * density);
        pt.velocity.set(0, -10.0f * density);
        pt.scale = 1.0f;
        pt.setText(text);
    }

    public static ParticleManager getInstance() {
        return instance;
    }

    public final void destroy() {
        // Bitmaps in both lists are recycled; the lists still hold the particle objects.
        for (Object aActiveParticle : activeParticles) {
            TextBitmap t = (TextBitmap) aActiveParticle;
            t.canvas = null;
            if (t.bitmap != null) {
                t.bitmap.recycle();
                t.bitmap = null;
            }
        }
        for (Object aPool : pool) {
            TextBitmap t = (TextBitmap) aPool;
            t.canvas = null;
            if (t.bitmap != null) {
                t.bitmap.recycle();
                t.bitmap = null;
            }
        }
        instance = null;
    }
}
