/*
 * Stand-in for the S Pen SDK's settings type StrokeSettings (vendor SDK, not served by any registry).
 * The com.samsung.* files use it as a type only.
 */
package com.samsung.spen.settings;

public class StrokeSettings {
}
