package app.kdc.reader;

/**
 * Handles a reader's replies for ReaderStatus.
 */
interface ResponseHandler
{
}
