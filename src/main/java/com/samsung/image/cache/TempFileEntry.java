/*
 * Holds the path of one temporary file; TempFileCache.clear deletes the file at this path.
 */
package com.samsung.image.cache;

public class TempFileEntry {
    String path;
}
