package com.sollaren.position;

/**
 * Where the position service's worker thread gets its fixes.
 */
public interface PositionSource
{
    /**
     * Fills fix with the device's position, blocking until one arrives or the wait runs out (the fix
     * then keeps status 'N'). force asks for a fresh fix rather than a recent one.
     */
    void requestFix(PositionFix fix, boolean force) throws Exception;

    void stop();
}
