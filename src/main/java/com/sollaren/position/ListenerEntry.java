/*
 * A queued request for one position fix: callback, priority and owning service.
 */
package com.sollaren.position;

class ListenerEntry
{
    public PositionListener listener; // may be null
    public boolean forceFix;
    final PositionManagerService service;

    ListenerEntry(PositionManagerService manager)
    {
        service = manager;
    }
}
