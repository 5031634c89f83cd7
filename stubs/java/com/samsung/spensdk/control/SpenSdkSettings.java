/*
 * Stand-in for the S Pen SDK's listener type SpenSdkSettings (vendor SDK, not served by any registry).
 * The com.samsung.* files use it as a type only.
 */
package com.samsung.spensdk.control;

public interface SpenSdkSettings {
}
