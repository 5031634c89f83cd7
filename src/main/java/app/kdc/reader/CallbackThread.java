package app.kdc.reader;

/**
 * Runs the owner's callback for the request it was started with off the caller's thread, clearing
 * the disconnecting flag first.
 */
class CallbackThread extends Thread
{
  KdcReader owner;
  Request request;
  
  public void run()
  {
    owner.disconnecting = false;
    owner.callback.onRequest(request);
  }
}
