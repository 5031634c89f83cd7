/*
 * Implements SammData over a single AnimationEngine. The constructor runs initialize, which checks
 * the device, validates the arguments, fixes a shared temp root, creates the engine, sets the
 * canvas size and sweeps expired session folders. isInitialized is true only if every one of those
 * steps passed. Most getters first check that the engine exists, and if not they log and return
 * null, 0, 0L or -1. Otherwise they forward to the engine getter named at each method.
 * getAuthorName, getAuthorVersion and getAuthorRevision forward without that check.
 */
package com.samsung.samm;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.samsung.samm.common.AnimationSettings;
import com.samsung.image.cache.AnimationEngine;
import com.samsung.sound.player.SoundPlayerStub;

import java.io.File;

 public class SammLibrary
         implements SammData
 {
     /**
      * This is static, so it is set only while still null, and the first instance's choice is kept
      * for all later ones. It always ends with "/", which AnimationEngine's path building relies
      * on.
      */
     private static String tempDir = null;
     protected AnimationEngine engine = null;
     /**
      * The listener starts as a DefaultDataListener and is never null, because setOnDataListener
      * ignores null.
      */
     protected SammDataListener dataListener = new DefaultDataListener(this);
     private boolean initialized = false;
     private SoundPlayerStub soundPlayer = null;
     private AnimationSettings animationSettings = null;
     private boolean keepBackground = true;
     private boolean keepClear = true;

     public SammLibrary(Context context, int width, int height, boolean keepBGImage, boolean keepClearImage, String tempRoot)
     {
         initialize(context, width, height, keepBGImage, keepClearImage, tempRoot);
     }

     /**
      * This is the same string as AnimationEngine's engineVersion field.
      */
     public static String getVersion() {
         return "1.3g";
     }

     public static String getEngineName() {
         return AnimationEngine.getEngineDescription();
     }

     public static String getEngineTitle() {
         return AnimationEngine.getEngineName();
     }

     public static int getEngineMajorVersion() {
         return AnimationEngine.getEngineMajorVersion();
     }

     public static int getEngineMinorVersion() {
         return AnimationEngine.getEngineMinorVersion();
     }

     public static String getEngineType() {
         return AnimationEngine.getEngineType();
     }

     /**
      * The engine is null only when initialize returned before creating it, for example on the
      * device check or bad arguments. A later initialize failure still leaves an engine, so the
      * getters keep working even when isInitialized is false.
      */
     private boolean isEngineAvailable() {
         if (this.engine == null) {
             Log.e("SAMMLibrary", "SAMM Library is null. Library was not created successfully.");
             return false;
         }
         return true;
     }

     /**
      * Returns the engine's embed image path. It has no engine check, so it requires an engine to
      * exist.
      */
     @Override
     public String getAuthorName() {
         return this.engine.getEmbedImagePath();
     }

     /**
      * Returns the canvas width stored by setCanvasSize.
      */
     @Override
     public int getAuthorVersion() {
         return this.engine.getCanvasWidth();
     }

     /**
      * Returns the canvas height stored by setCanvasSize.
      */
     @Override
     public int getAuthorRevision() {
         return this.engine.getCanvasHeight();
     }

     /**
      * The two listed model names pass whatever the brand. Otherwise both brand and manufacturer
      * must be non-null, and at least one of them must equal the expected vendor string, ignoring
      * case.
      */
     boolean isSamsungDevice() {
         String mModel = Build.MODEL;
         String mDevice = Build.DEVICE;
         String mBrand = Build.BRAND;
         String mManufacturer = Build.MANUFACTURER;

         if ((Build.MODEL.compareToIgnoreCase("google_sdk") == 0) || (Build.MODEL.compareToIgnoreCase("sdk") == 0)) {
             return true;
         }

         if ((mBrand == null) || (mManufacturer == null)) {
             Log.e("SAMMLibrary", "Unknown Brand/Manufacturer Device");
             return false;
         }
         // A device is rejected only when neither field matches, so a matching brand with a
         // different manufacturer still passes.
         if ((mBrand.compareToIgnoreCase("Samsung") != 0) && (mManufacturer.compareToIgnoreCase("Samsung") != 0)) {
             Log.e("SAMMLibrary", "Device(" + mDevice + "), Model(" + mModel + "), Brand(" + mBrand + "), Manufacturer(" + mManufacturer + ") is not a Saumsung device.");
             return false;
         }
         return true;
     }

     /**
      * A null listener is logged and ignored, and the current listener is kept.
      */
     @Override
     public void setOnDataListener(SammDataListener listener) {
         if (listener == null) {
             Log.e("SAMMLibrary", "Failed setOnSAMMDataListener!");
             return;
         }
         this.dataListener = listener;
     }

     @Override
     public boolean isInitialized() {
         return this.initialized;
     }

     /**
      * The packed RGBA int is forwarded, and the call returns true whenever the engine exists.
      */
     @Override
     public boolean setBackgroundColor(int color) {
         if (!isEngineAvailable()) return false;
         this.engine.setBackgroundColor(color);
         return true;
     }

     /**
      * Both sizes must be positive. Because the check runs before either setter, a rejected call
      * changes neither size.
      */
     boolean setCanvasSize(int width, int height) {
         if (!isEngineAvailable()) return false;
         if ((width <= 0) || (height <= 0)) {
             Log.e("SAMMLibrary", "Invalid Canvas Resolution : width =" + width + ", height=" + height);
             return false;
         }
         this.engine.setCanvasWidth(width);
         this.engine.setCanvasHeight(height);
         return true;
     }

     /**
      * initialized is cleared first and set only at the very end, so any early return leaves
      * isInitialized false. The order matters: the engine needs tempDir, and the canvas step and
      * the sweep both need the engine.
      */
     boolean initialize(Context context, int width, int height, boolean keepBGImage, boolean keepClearImage, String tempRoot) {
         this.initialized = false;

         // The device check runs before the argument checks. On a device that fails it, nothing
         // else happens and the engine stays null.
         if (!isSamsungDevice()) return false;

         if ((context == null) || (width <= 0) || (height <= 0)) {
             Log.e("SAMMLibrary", "Error on create SAMMLibrary");
             return false;
         }
         // The temp root is chosen once. A given tempRoot gets a fixed subfolder name and "/"
         // appended. A null tempRoot uses the parent of the app's files directory plus "/Temp/".
         if (tempDir == null) {
             if (tempRoot == null) {
                 tempDir = context.getFilesDir().getParent() + "/Temp/";
             } else {
                 tempDir = tempRoot + "/SPenSDKTemp/";
             }
         }
         // A missing directory that cannot be created stops initialization. An existing directory
         // is used as it is.
         File dir = new File(tempDir);
         if (!dir.exists())
         {
             if (!dir.mkdirs())
             {
                 Log.e("SAMMLibrary", "Error on create temporary file directory");
                 return false;
             }
         } else if (!dir.mkdirs());

         this.keepBackground = keepBGImage;
         this.keepClear = keepClearImage;
         // The engine creates its own timestamped session folder under tempDir.
         this.engine = new AnimationEngine(tempDir, keepBGImage, keepClearImage);
         if (this.engine == null) {
             Log.e("SAMMLibrary", "Error on create Animation Data");
             return false;
         }
         // Width and height were already checked as positive above, so this step passes once the
         // engine exists.
         if (!setCanvasSize(width, height)) {
             return false;
         }
         // The settings are created before the sweep, so getAnimationSettings is non-null even if
         // the sweep fails.
         this.animationSettings = new AnimationSettings();
         // This deletes session folders at least a day old. A missing listing or a failed deletion
         // stops initialization after the engine has been created.
         if (!this.engine.isDataValid())
         {
             Log.e("SAMMLibrary", "Error on cleanTempSaveFolderWithTimeLimit");
             return false;
         }
         this.initialized = true;
         return true;
     }

     /**
      * This has no engine check and returns null when initialize stopped before the settings were
      * created.
      */
     @Override
     public AnimationSettings getAnimationSettings()
     {
         return this.animationSettings;
     }

     @Override
     public String getAppDescription() {
         if (!isEngineAvailable()) return null;
         return this.engine.getAppDescription();
     }

     @Override
     public String getAppName() {
         if (!isEngineAvailable()) return null;
         return this.engine.getAppName();
     }

     /**
      * Returns the engine's app major version.
      */
     @Override
     public int getFillType() {
         if (!isEngineAvailable()) return 0;
         return this.engine.getAppMajorVersion();
     }

     /**
      * Returns the engine's app minor version.
      */
     @Override
     public int getFillColor() {
         if (!isEngineAvailable()) return 0;
         return this.engine.getAppMinorVersion();
     }

     @Override
     public String getAppType() {
         if (!isEngineAvailable()) return null;
         return this.engine.getAppType();
     }

     /**
      * Returns the engine's tempPath, which initialize sets to null.
      */
     @Override
     public String getBackgroundImagePath() {
         if (!isEngineAvailable()) return null;
         return this.engine.getTempPath();
     }

     /**
      * Returns the engine's backgroundName field.
      */
     @Override
     public String getForegroundImagePath() {
         if (!isEngineAvailable()) return null;
         return this.engine.getBackgroundName();
     }

     /**
      * Returns the engine's foregroundName field.
      */
     @Override
     public String getClearImagePath() {
         if (!isEngineAvailable()) return null;
         return this.engine.getForegroundName();
     }

     @Override
     public String getClearName() {
         if (!isEngineAvailable()) return null;
         return this.engine.getClearName();
     }

     /**
      * Also returns null when the engine's hasBackground flag is not set.
      */
     @Override
     public Bitmap getBackgroundBitmap() {
         if (!isEngineAvailable()) return null;
         return this.engine.getBackgroundBitmap();
     }

     @Override
     public long getDuration() {
         if (!isEngineAvailable()) return 0L;
         return this.engine.getDuration();
     }

     @Override
     public String getVoiceName() {
         if (!isEngineAvailable()) return null;
         return this.engine.getVoiceName();
     }

     @Override
     public int getWidth() {
         if (!isEngineAvailable()) return 0;
         return this.engine.getWidth();
     }

     @Override
     public int getHeight() {
         if (!isEngineAvailable()) return 0;
         return this.engine.getHeight();
     }

     /**
      * Returns null when no engine exists or no tags are stored; otherwise it returns a copy of
      * the stored array.
      */
     @Override
     public String[] getTags() {
         if (!isEngineAvailable()) return null;
         return this.engine.getTags();
     }

     @Override
     public int getFrameCount() {
         if (!isEngineAvailable()) return 0;
         return this.engine.getFrameCount();
     }

     @Override
     public int getBackgroundColor() {
         if (!isEngineAvailable()) return 0;
         return this.engine.getBackgroundColor();
     }

     /**
      * A value is produced only when the background layer's width is 2. The flag minus 100 must
      * fall in 0..155: flag 130 gives 30, while flag 99 or 256 gives -1.
      */
     @Override
     public int getBackgroundFillColor() {
         if ((!isEngineAvailable()) || (this.engine.getBackgroundWidth() != 2)) {
             return -1;
         }
         int i = this.engine.getBackgroundFlag() - 100;
         return (i < 0) || (i > 155) ? -1 : i;
     }

     @Override
     public String getBackgroundFileName()
     {
         if (!isEngineAvailable()) return null;
         return this.engine.getBackgroundFileName();
     }

     @Override
     public String getBackgroundImageFileName()
     {
         if (!isEngineAvailable()) return null;
         return this.engine.getBackgroundImageFileName();
     }

     @Override
     public String getClearImageFileName()
     {
         if (!isEngineAvailable()) return null;
         return this.engine.getClearImageFileName();
     }

     /**
      * Applies the same 100-offset rule to the engine info version, but only when the engine info
      * type is 1. For example, version 255 gives 155 and version 50 gives -1.
      */
     @Override
     public int getForegroundFillColor() {
         if ((!isEngineAvailable()) || (this.engine.getEngineInfoType() != 1)) {
             return -1;
         }
         int i = this.engine.getEngineInfoVersion() - 100;
         return (i < 0) || (i > 155) ? -1 : i;
     }

     @Override
     public String getThumbnailName()
     {
         if (!isEngineAvailable()) return null;
         return this.engine.getThumbnailName();
     }

     /**
      * Returns the size of the engine's temp-file cache.
      */
     @Override
     public int getObjectCount() {
         if (!isEngineAvailable()) return 0;
         return this.engine.getObjectCount();
     }
 }
