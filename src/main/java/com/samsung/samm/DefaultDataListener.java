/*
 * The fallback listener SammLibrary holds until setOnDataListener receives a non-null one; it only
 * stores the library.
 */
package com.samsung.samm;

class DefaultDataListener
        implements SammDataListener
{
    final SammLibrary owner;

    DefaultDataListener(SammLibrary mparent)
    {
        this.owner = mparent;
    }
}
