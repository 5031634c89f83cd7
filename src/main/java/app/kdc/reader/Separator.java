package app.kdc.reader;

/**
 * What the reader puts between the parts of a read.
 */
public enum Separator
{
  SEMICOLON;
}
