package app.kdc.reader;

/**
 * The reader's reply to one command: the bytes received and whether the command succeeded.
 */
class Response
{
  /**
   * Starts empty and unsuccessful, so a reply that is never filled in reads as an empty failure.
   */
  private byte[] data = new byte[0];
  private boolean successful = false;

  Response(Command sentCommand)
  {
  }

  void setData(byte[] bytes)
  {
    data = bytes;
  }

  void setSuccessful(boolean success)
  {
    successful = success;
  }

  boolean isSuccess()
  {
    return successful;
  }

  String getString()
  {
    return new String(data);
  }

  byte[] getBytes()
  {
    return data;
  }
}
