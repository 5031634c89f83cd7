/*
 * Holds the state for one animation session. The constructor puts a session directory, named by a
 * timestamp, under the root directory and derives every per-session file path from it. It then
 * calls initialize, which builds the helpers: four image layers, engine info, a temp-file cache,
 * an entry table, a property store and a 255-entry slot pool. initialize also resets the metadata
 * fields to null, zero or false. Static defaults describe the engine itself, and instance getters
 * expose the metadata or forward to the layers, engine info and cache. isDataValid clears expired
 * session folders out of the root directory.
 */
package com.samsung.image.cache;

import android.graphics.Bitmap;

import java.io.File;
import java.util.LinkedList;

public class AnimationEngine {
    /**
     * These defaults are static, so every instance shares them. getEngineDescription formats them,
     * and the static getters return them as they are.
     */
    private static String defaultAppName = "SAMM Sample Application";
    private static int defaultMajorVersion = 1;
    private static int defaultMinorVersion = 0;
    private static String defaultEngineType = "SDK";
    private LinkedList slotList = null;
    /**
     * This is the fixed pool filled by initSlots. Each slot keeps a back-reference to this engine.
     */
    private EngineSlot[] slots = null;
    private PropertyStore properties = null;
    private LinkedList frames = null;
    /**
     * The frame rate is set to 1 by resetState and replaced by setFrameRate, which does no range
     * check.
     */
    private int frameRate = 1;
    /**
     * The state is set to 0 by resetState. setState overwrites it with any int.
     */
    private int state = 0;
    private int cursor = 0;
    private int frameIndex;
    private int frameOffset;
    private int pointerX = 0;
    private int pointerY = 0;
    private int lastState = 0;
    private int slotCursor = 0;
    private int tableCursor = 0;
    private String appName = null;
    private int appMajorVersion = 0;
    private int appMinorVersion = 0;
    private String appType = null;
    private String backgroundName = null;
    private String foregroundName = null;
    private String clearName = null;
    private boolean hasBackground = false;
    private long duration = 0L;
    private String voiceName = null;
    private int width = 0;
    private int height = 0;
    private boolean valid = false;
    private int frameCount = 0;
    private String engineVersion = null;
    /**
     * Paths are joined by plain concatenation, so rootDir must end with a separator, as the
     * tempDir built by SammLibrary does.
     */
    private String rootDir;
    private String timestamp;
    /**
     * The session directory is rootDir + timestamp + "/", so root "/a/Temp/" and timestamp "T"
     * give "/a/Temp/T/". isDataValid later reads folder names like this one as numbers.
     */
    private String sessionDir;
    private String updatedBackgroundPath;
    private String updatedForegroundPath;
    private String updatedClearPath;
    private String updatedThumbnailPath;
    private String embedImagePath;
    private String tempPath;
    private String embedVoicePath;
    private String amsFilePath;
    private String authorImagePath;
    private String unrecordedImagePath;
    /**
     * These keep flags are passed to the background and clear layers. The foreground and thumbnail
     * layers always get true.
     */
    private boolean keepBackground = true;
    private boolean keepClear = true;
    CacheManager cacheManager;
    /**
     * This is whatever getBuffer on cacheManager returns, so cacheManager must exist before it is
     * read.
     */
    EngineState engineState;
    private ImageLayer foregroundLayer;
    private ImageLayer backgroundLayer;
    private ImageLayer thumbnailLayer;
    private EntryTable entryTable;
    private EngineInfo engineInfo;
    private ImageLayer clearLayer;
    private TempFileCache tempFileCache;

    /**
     * Paths must be derived before initialize runs, because initialize hands them to the image
     * layers, engine info and temp-file cache.
     */
    public AnimationEngine(String rootdir, boolean keepBGImage, boolean keepClearImage) {
        this.rootDir = rootdir;
        this.timestamp = FileUtils.timestamp();
        this.sessionDir = (this.rootDir + this.timestamp + "/");

        File dir = new File(this.sessionDir);
        // mkdirs also returns false when the directory already exists, and a false result does not
        // stop construction.
        if (!dir.mkdirs()) {
        }
        // These are base names without an extension; ImageLayer appends ".jpg" and ".png" to them.
        this.updatedBackgroundPath = (this.sessionDir + "UpdatedAMSBGImage");
        this.updatedForegroundPath = (this.sessionDir + "UpdatedAMSFGImage");
        this.updatedClearPath = (this.sessionDir + "UpdatedAMSClearImage");
        this.updatedThumbnailPath = (this.sessionDir + "UpdatedAMSThumbnailImage");
        this.embedImagePath = (this.sessionDir + "EmbedImage");
        this.embedVoicePath = (this.sessionDir + "EmbedVoiceObject");
        this.amsFilePath = (this.sessionDir + "TempAMS.ams");
        this.authorImagePath = (this.sessionDir + "TempAuthorImage.png");
        this.unrecordedImagePath = (this.sessionDir + "TempUnrecordedObjectImage.png");
        this.keepBackground = keepBGImage;
        this.keepClear = keepClearImage;
        initialize();
    }

    /**
     * Helpers are created in dependency order before the metadata is cleared. A fresh engine
     * therefore reports null names, zero sizes, zero duration and zero frames.
     */
    private void initialize() {
        this.cacheManager = new CacheManager();
        this.engineState = this.cacheManager.getBuffer();
        this.slotList = new LinkedList();
        initSlots();
        this.backgroundLayer = new ImageLayer(this.updatedBackgroundPath, this.keepBackground);
        this.foregroundLayer = new ImageLayer(this.updatedForegroundPath, true);
        this.clearLayer = new ImageLayer(this.updatedClearPath, this.keepClear);
        this.thumbnailLayer = new ImageLayer(this.updatedThumbnailPath, true);
        this.engineInfo = new EngineInfo(this.rootDir, this.sessionDir);
        // The cache is bound to this session's directory and timestamp. Its size is what
        // getObjectCount reports.
        this.tempFileCache = new TempFileCache(this.sessionDir, this.timestamp);
        this.entryTable = new EntryTable();
        this.properties = new PropertyStore();
        this.frames = new LinkedList();
        // This sets the frame rate to 1 and the state to 0 before the remaining fields are zeroed.
        resetState();
        this.cursor = 0;
        this.frameIndex = 0;
        this.frameOffset = 0;
        this.pointerX = 0;
        this.pointerY = 0;
        this.lastState = 0;
        this.tempPath = null;
        this.appName = null;
        this.appMajorVersion = 0;
        this.appMinorVersion = 0;
        this.appType = null;
        this.backgroundName = null;
        this.foregroundName = null;
        this.clearName = null;
        this.hasBackground = false;
        this.duration = 0L;
        this.voiceName = null;
        this.width = 0;
        this.height = 0;
        this.valid = false;
        this.frameCount = 0;

        // This is the same string that SammLibrary.getVersion returns.
        this.engineVersion = "1.3g";
    }

    /**
     * Replaces any earlier slot array with 255 fresh slots and rewinds slotCursor, so a second
     * call drops all earlier slot state.
     */
    private void initSlots() {
        this.slots = null;
        this.slots = new EngineSlot[255];
        for (int i = 0; i < 255; i++) {
            this.slots[i] = new EngineSlot(this);
        }
        this.slotCursor = 0;
    }

    /**
     * With the current defaults the result is the name, then "1.0", then the type, joined by
     * spaces. When defaultEngineType is null the type word is left off.
     */
    public static String getEngineDescription() {
        if (defaultEngineType != null) {
            return String.format("%s %d.%d %s", new Object[]{defaultAppName, Integer.valueOf(defaultMajorVersion), Integer.valueOf(defaultMinorVersion), defaultEngineType});
        }
        return String.format("%s %d.%d", new Object[]{defaultAppName, Integer.valueOf(defaultMajorVersion), Integer.valueOf(defaultMinorVersion)});
    }

    public static String getEngineName() {
        return defaultAppName;
    }

    public static int getEngineMajorVersion() {
        return defaultMajorVersion;
    }

    public static int getEngineMinorVersion() {
        return defaultMinorVersion;
    }

    public static String getEngineType() {
        return defaultEngineType;
    }

    public String getBackgroundName() {
        return this.backgroundName;
    }

    public String getForegroundName() {
        return this.foregroundName;
    }

    public String getClearName() {
        return this.clearName;
    }

    /**
     * The author image file is decoded only when hasBackground is set. Otherwise null is returned
     * without reading the file; initialize leaves hasBackground false.
     */
    public Bitmap getBackgroundBitmap() {
        if (this.hasBackground) {
            return ImageUtils.decodeWithOptions(this.authorImagePath, null, true);
        }
        return null;
    }

    public long getDuration() {
        return this.duration;
    }

    public int getFrameCount() {
        return this.frameCount;
    }

    public String getVoiceName() {
        return this.voiceName;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * Returns null when no tags were stored. Otherwise PropertyStore returns a clone, so the
     * caller may change the array without affecting the store.
     */
    public String[] getTags() {
        return this.properties.getStringArray("SAMM___LIBRARY___TAG___KEY", null);
    }

    public void setFrameRate(int fps) {
        this.frameRate = fps;
    }

    // 하루 이상 지난 임시 폴더를 삭제한다
    public boolean isDataValid() {
        // Each child name is appended to rootDir directly, which again needs rootDir to end with a
        // separator.
        File dir = new File(this.rootDir);
        String[] children = dir.list();
        // list returns null when rootDir is missing or is not a directory, and that case reports
        // false.
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                String childPath = this.rootDir + children[i];
                File childDir = new File(childPath);
                // The && chain runs left to right. Plain files are skipped before parseLong sees
                // their names, and deletion is tried only when the name, read as milliseconds, is
                // at least 86400000 ms (24 hours) behind now. For example, now 90000000 and name
                // "3000000" give 87000000, so that folder is deleted.
                if ((childDir.isDirectory()) &&
                        (System.currentTimeMillis() - Long.parseLong(children[i]) >= 86400000L) &&
                        (!FileUtils.deleteRecursive(this.rootDir + children[i]))) {
                    // The first failed deletion ends the sweep with false, and the folders after
                    // it are not examined.
                    return false;
                }

            }
            // True covers both an empty root directory and a root whose folders were all young
            // enough to keep.
            return true;
        }
        return false;
    }

    public void resetState() {
        setFrameRate(1);
        setState(0);
    }

    public void setState(int newState) {
        this.state = newState;
    }

    public int getCanvasWidth() {
        return this.canvasWidth;
    }

    private int canvasWidth;

    /**
     * The engine stores any value. SammLibrary.setCanvasSize only calls this after checking that
     * both sizes are positive.
     */
    public void setCanvasWidth(int width) {
        this.canvasWidth = width;
    }

    public int getCanvasHeight() {
        return this.canvasHeight;
    }

    private int canvasHeight;

    public void setCanvasHeight(int height) {
        this.canvasHeight = height;
    }

    /**
     * This is the layer's width value, which ImageLayer compares with 3 and 4 to pick a file name
     * and SammLibrary compares with 2.
     */
    public int getBackgroundWidth() {
        return this.backgroundLayer.getWidth();
    }

    /**
     * The int holds four packed bytes; ImageLayer.setColor gives the byte order and also resets
     * the layer's width to 0.
     */
    public void setBackgroundColor(int flags) {
        this.backgroundLayer.setColor(flags);
    }

    public int getBackgroundColor() {
        return this.backgroundLayer.getColor();
    }

    public int getBackgroundFlag() {
        return this.backgroundLayer.getFlag();
    }

    public String getBackgroundFileName() {
        return this.backgroundLayer.getBackgroundFileName();
    }

    public String getBackgroundImageFileName() {
        return this.backgroundLayer.getImageFileName();
    }

    public String getClearImageFileName() {
        return this.clearLayer.getImageFileName();
    }

    public int getEngineInfoType() {
        return this.engineInfo.getType();
    }

    public int getEngineInfoVersion() {
        return this.engineInfo.getVersion();
    }

    public String getThumbnailName() {
        return this.engineInfo.getName();
    }

    /**
     * Returns the number of entries in the temp-file cache, which is empty right after
     * construction.
     */
    public int getObjectCount() {
        return this.tempFileCache.size();
    }

    public String getEmbedImagePath() {
        return this.embedImagePath;
    }

    public String getTempPath() {
        return this.tempPath;
    }

    /**
     * Returns "Unknown App" while appName is null, which is the state initialize leaves.
     * Otherwise, name "Pad" with versions 2 and 5 and type "Pro" gives "Pad 2.5 Pro", and a null
     * type drops the last word.
     */
    public String getAppDescription() {
        if (this.appName == null)
        {
            return "Unknown App";
        }

        if (this.appType != null) {
            return String.format("%s %d.%d %s", new Object[]{this.appName, Integer.valueOf(this.appMajorVersion), Integer.valueOf(this.appMinorVersion), this.appType });
        }

        return String.format("%s %d.%d", new Object[]{this.appName, Integer.valueOf(this.appMajorVersion), Integer.valueOf(this.appMinorVersion) });
    }

    public String getAppName() {
        return this.appName;
    }

    public int getAppMajorVersion() {
        return this.appMajorVersion;
    }

    public int getAppMinorVersion() {
        return this.appMinorVersion;
    }

    public String getAppType() {
        return this.appType;
    }
}
