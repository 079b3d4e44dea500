/*
 * Holds four fixed integer constants that other code refers to by name.
 */
package com.draverel.sandago;

public final class StringIds
{
	public final static int lockedTitle     = 2131165191;
	public final static int lockedHint      = 2131165192;
	public final static int unusedId        = 2131165196;
	public final static int highlightColor  = 2131165197;
}
