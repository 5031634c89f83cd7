/*
 * Values of KdcReader's state and commandState; the command round trip uses IDLE and the COMMAND
 * values.
 */
package app.kdc.reader;

enum ReaderState
{
  IDLE_STATE,
  NOTIFY_STATE,
  WEDGE_STATE,
  SYNC_STATE,
  DISCONNECT_STATE,
  COMMAND_STATE,
  COMMAND_SUCCESSFUL,
  COMMAND_FAILED;
}
