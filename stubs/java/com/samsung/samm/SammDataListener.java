/*
 * Stand-in for the S Pen SDK's SAMM data listener (vendor SDK, not served by any registry). It has
 * no members; SammLibrary installs DefaultDataListener until another is set.
 */
package com.samsung.samm;

public interface SammDataListener {
}
