package app.kdc.reader;

/**
 * Runs the owner's callback for its pending request off the caller's thread, clearing the
 * disconnecting flag first.
 */
class CallbackThread extends Thread
{
  KdcReader owner;
  
  public void run()
  {
    owner.disconnecting = false;
    owner.callback.onRequest(owner.pendingRequest);
  }
}
