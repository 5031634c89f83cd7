/*
 * Reader output options, defaulting to a SEMICOLON separator, a CRnLF line ending and CRC on, with
 * the rest off.
 */
package app.kdc.reader;

class ReaderSettings
{
  public Separator separator = Separator.SEMICOLON;
  public LineEnding lineEnding = LineEnding.CRnLF;
  public boolean printEnabled = false;
  public boolean autoRead = false;
  public boolean echo = false;
  public boolean crcEnabled = true;
  
  public ReaderSettings()
  {
  }
}
