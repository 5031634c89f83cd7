/*
 * Thrown by the jump filter when its rejection count reaches the configured limit.
 */
package com.sollaren.position;

public class PositionRejectException extends Exception
{
    public PositionRejectException()
    {
        super("Position reject limit reached");
    }
}
