/*
 * Holds one image layer: a base path, a keep flag, a packed RGBA color and a width value that
 * decides which file name the getters return. The constructor derives ".jpg" and ".png" names from
 * the base path. setColor splits an int into four bytes and resets width to 0. getImageFileName
 * returns the ".jpg" name for width 3, the ".png" name for width 4, and null for any other width.
 */
package com.samsung.image.cache;

public class ImageLayer {
    private String baseName;
    private int width = 0;
    private int red = 0;
    private int green = 0;
    private int blue = 0;
    private int alpha = 0;
    private int dummy = 0;
    private String backgroundFileName = null;
    private String jpgFileName = null;
    private String pngFileName = null;
    private boolean keep = true;
    private boolean enabled = true;

    public ImageLayer(String basename, boolean preserve) {
        this.baseName = basename;
        this.keep = preserve;
        reset();
    }

    private void reset() {
        this.width = 0;
        this.dummy = 0;
        this.jpgFileName = (this.baseName + ".jpg");
        this.pngFileName = (this.baseName + ".png");
    }

    public int getWidth() {
        return this.width;
    }

    public void setColor(int flags) {
        this.width = 0;
        // Bytes go from high to low as red, green, blue, alpha. For example, 0x11223344 gives red
        // 0x11 and alpha 0x44, and getColor rebuilds the same int, negative values included.
        this.red = ((flags >> 24) & 0xFF);
        this.green = ((flags >> 16) & 0xFF);
        this.blue = ((flags >> 8) & 0xFF);
        this.alpha = (flags & 0xFF);
    }

    public int getColor() {
        return this.red << 24 | this.green << 16 | this.blue << 8 | this.alpha;
    }

    public int getFlag() {
        return this.dummy;
    }

    public String getBackgroundFileName() {
        int imgWidth = getWidth();
        if ((imgWidth == 3) || (imgWidth == 4)) {
            return this.backgroundFileName;
        }
        return null;
    }

    public String getImageFileName() {
        if (this.width == 3) {
            return this.jpgFileName;
        }
        if (this.width == 4) {
            return this.pngFileName;
        }
        return null;
    }
}
