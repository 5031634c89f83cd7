/*
 * Stand-in for the S Pen SDK's engine info (vendor SDK, not served by any registry): the header of
 * the data an AnimationEngine works on under its session folder. Nothing is loaded into a new
 * session, so type and version are 0 and there is no thumbnail name, like the engine's own fields.
 */
package com.samsung.image.cache;

public class EngineInfo {

    private int type = 0;
    private int version = 0;
    private String name = null;

    public EngineInfo(String rootDir, String sessionDir) {
    }

    public int getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }
}
