/*
 * Passes each byte chunk the XPandManager delivers, unchanged, to the owning reader's
 * onDataReceived.
 */
package app.kdc.reader;

import com.sonimtech.sdkplugin.XPandManager;

class XPandEventListener implements XPandManager.xpandListener
{
  final XPandConnection connection;
  
  XPandEventListener(XPandConnection xpandConnection)
  {
    connection = xpandConnection;
  }
  
  @Override
  public void onDataReceived(byte[] data)
  {
    connection.owner.onDataReceived(data);
  }
}
