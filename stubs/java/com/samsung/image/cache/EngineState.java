/*
 * Stand-in for the S Pen SDK's engine state buffer (vendor SDK, not served by any registry).
 * CacheManager creates one per manager and hands it to AnimationEngine.
 */
package com.samsung.image.cache;

public class EngineState {
}
