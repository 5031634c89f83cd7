/*
 * Wraps the XPandManager singleton for KdcReader. initialize runs the SDK's init, and on result 0
 * marks the connection ready and posts code 6 to the reader through a NotifyThread. It then
 * registers an XPandEventListener, which feeds incoming bytes to the reader. writeData passes
 * bytes to the manager and only logs SDK exceptions, so callers get no failure signal. closeDevice
 * closes the manager and unregisters that listener.
 */
package app.kdc.reader;

import android.util.Log;

import com.sonimtech.sdkplugin.XPandManager;

class XPandConnection
{
  public final String logTag = "KDCXPConnection";
  private final boolean verbose = false;
  KdcReader owner = null;
  XPandManager xpandManager = null;
  XPandManager.xpandListener xpandListener = null;
  boolean initialized = false;
  private int notifyCode;
  
  XPandConnection(KdcReader reader)
  {
    owner = reader;
  }
  
  private synchronized void startNotify(int code)
  {
    notifyCode = code;
    new NotifyThread(this, code).start();
  }
  
  synchronized void initialize()
  {
    Log.d("KDCXPConnection", "start");
    xpandManager = XPandManager.getXpandInstance();
    int result = xpandManager.init();
    if (result == 0)
    {
      // isReady reports this flag, and KdcReader.disconnect uses it to decide whether to close the
      // device.
      initialized = true;
      startNotify(6);
    }
    else
      initialized = false;
    Log.d("KDCXPConnection", "mXPandManager.Init " + result);
    // Registered whether or not init succeeded.
    xpandListener = new XPandEventListener(this);
    xpandManager.setNotifier(xpandListener, this);
  }
  
  void writeData(byte[] data)
  {

    String msg = "WriteCommand--:  " + data;
    Log.d("KDCXPConnection", msg);

    try
    {
      xpandManager.writeData(data);
    }
    catch (XPandManager.XPandException e)
    {
      e.printStackTrace();
    }
    
  }
   
  boolean isReady()
  {
    return initialized;
  }
  
  void closeDevice()
  {
    if (xpandManager != null)
    {
      xpandManager.close();
      xpandManager.unregisterXpandListener(xpandListener);
    }
  }

  
}
