/*
 * Tracks temporary file entries for one session, along with its root path and name. clear deletes
 * each tracked file through FileUtils and empties the list, or creates the list on first use. The
 * constructor calls clear first so that size works immediately.
 */
package com.samsung.image.cache;

import java.util.Iterator;
import java.util.LinkedList;

public class TempFileCache {
    private LinkedList entries = null;
    private String rootPath = null;
    private String rootName = null;

    public TempFileCache(String path, String name) {
        clear();
        this.rootPath = path;
        this.rootName = name;
    }

    public void clear() {
        if (this.entries != null) {
            for (Iterator i = this.entries.iterator(); i.hasNext(); ) {
                TempFileEntry entry = (TempFileEntry) i.next();
                FileUtils.deleteFile(entry.path);
            }
            this.entries.clear();
        } else {
            this.entries = new LinkedList();
        }
    }

    public int size() {
        return this.entries.size();
    }
}
