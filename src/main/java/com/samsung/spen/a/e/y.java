package com.samsung.spen.a.e;

import android.graphics.RectF;

/**
 * Settings and listener registration; most boolean setters have a getter under a neighbouring
 * name.
 */
public interface y  {

    void setPenInfoListener(com.samsung.spen.view.event.PenEvent listener);

    void setIntListener(com.samsung.spensdk.control.IndexListener listener);

    void setFlagListener(com.samsung.spensdk.control.SpenSdkSettings listener);

    void setZoomListener(com.samsung.spensdk.control.SpenSdkOption listener);

    /**
     * The boolean result reports whether the call succeeded.
     */
    boolean moveViewport(final float x, final float y, final boolean immediate);

    boolean setTextSize(int size, float itemIndex, int resizeType);

    /**
     * These are the members of the SDK's ViewSettings, which is this interface under its public
     * name; x combines them with the members of aa and z.
     */
    boolean setLayerIndex(int index);

    void setHighlight(boolean flag);
    void setPenEnabled(boolean enable);

    void setShowGuide(boolean isGuideEnabled);
    boolean isAutoZoom(final boolean autoZoom);
    boolean setRotationLock(final boolean set);
    void setDashed(boolean mode);

    boolean isDashed();

    void setGridVisible(boolean mode);
    boolean isGridVisible();

    void setShadow(boolean shadow);
    boolean isShadow();

    void setAntiAlias(boolean antiAlias);
    boolean isAntiAlias();

    /**
     * isRedoEnabled returns a flag while setEraserEnabled sets a mode; they are not a pair.
     */
    boolean isRedoEnabled();
    void setEraserEnabled(boolean mode);

    int getMode();

    void setStrokeCap(boolean strokeCap);
    boolean isStrokeCap();

    void setZoomLocked(boolean locked);
    boolean isZoomLocked();

    boolean isEditable();

    void setUndoEnabled(boolean enable);
    boolean isUndoEnabled();

    com.samsung.spen.settings.BrushSettings getPenSettingInfo();
    boolean isSelectionMode();

    public com.samsung.spen.settings.StrokeSettings getEraserSettingInfo();

    float getZoomLevel();

    com.samsung.spen.settings.EraserSettings getTextSettingInfo();

    /**
     * Returns a rectangle in floating-point coordinates.
     */
    RectF getViewRect();

    boolean isTextMode();
    boolean isObjectSelected();
    boolean isDirty();

}
