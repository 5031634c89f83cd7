/*
 * An empty marker interface that SammData extends; it declares no methods.
 */
package com.samsung.samm;

public abstract interface SammMarker
{
}
