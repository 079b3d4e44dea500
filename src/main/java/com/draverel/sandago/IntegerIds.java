/*
 * Holds one fixed integer constant, defaultValue, for use elsewhere.
 */
package com.draverel.sandago;

public final class IntegerIds
{
	public final static int defaultValue               = 2131034112;
}
