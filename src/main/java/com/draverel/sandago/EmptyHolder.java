/*
 * Declares a final class with no fields, constructors or methods.
 */
package com.draverel.sandago;

public final class EmptyHolder
{
}
