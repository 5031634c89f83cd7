package app.kdc.reader;

/**
 * What the reader puts at the end of a read.
 */
public enum LineEnding
{
  CRnLF;
}
