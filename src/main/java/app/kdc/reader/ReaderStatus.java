/*
 * Holds two flags, a handler and a count, all cleared at construction, plus the owning reader.
 */
package app.kdc.reader;

class ReaderStatus
{
  final KdcReader owner;
  public boolean enabledA;
  public boolean enabledB;
  public ResponseHandler handler;
  public int count;
  
  ReaderStatus(KdcReader reader)
  {
    owner = reader;
    enabledA = false;
    enabledB = false;
    handler = null;
    count = 0;
  }
}
