package com.draverel.sandago.particles;

/**
 * Tag type that can be attached to a {@link TextBitmap}.
 */
public interface Marker {
	
}
