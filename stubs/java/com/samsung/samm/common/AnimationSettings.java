/*
 * Stand-in for the S Pen SDK's SAMM AnimationSettings (vendor SDK, not served by any registry).
 * SammLibrary only creates it and hands it out.
 */
package com.samsung.samm.common;

public class AnimationSettings {
}
