/*
 * Calls the reader's onStatus with a connection status code on a separate thread.
 */
package app.kdc.reader;

class NotifyThread extends Thread
{
  final XPandConnection owner;
  private final int code;
  
  NotifyThread(XPandConnection connection, int stateCode)
  {
    super();
    owner = connection;
    code = stateCode;
  }
  
  public void run()
  {
    owner.owner.onStatus(code);
  }
}
