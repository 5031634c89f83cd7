/*
 * Adapts PenViewApi onto one ViewSettings listener. Each call except isEnabled forwards to a
 * single listener method, often under a different name, and the listener's result is returned
 * unchanged. The listener starts as a NoOpListener, so calls made before setListener return its
 * defaults instead of failing. Context, width and height are stored from the constructor. visible
 * is the only stored value that feeds a forwarded call, passed by refresh.
 */
package com.samsung.spen.view.api;

import android.content.Context;
import android.graphics.RectF;

import com.samsung.spen.settings.BrushSettings;
import com.samsung.spen.settings.EraserSettings;
import com.samsung.spen.settings.StrokeSettings;
import com.samsung.spen.canvas.ViewSettings;
import com.samsung.spensdk.control.IndexListener;
import com.samsung.spensdk.control.SpenSdkOption;
import com.samsung.spensdk.control.SpenSdkSettings;

public class PenViewWrapper implements PenViewApi {
    Context context;

    int width;

    int height;

    boolean visible = true;

    /**
     * The default lets every forwarding call work before setListener is called.
     */
    private ViewSettings listener = new NoOpListener(this);

    public PenViewWrapper(final Context context, final int width, final int height, final boolean visible) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.visible = visible;
    }

    /**
     * This field is read only by isEnabled. setSpenFlag's parameter of the same name goes to the
     * listener and leaves this field unchanged.
     */
    private boolean enabled = false;

    @Override
    public void setListener(final ViewSettings listener) {
        // There is no null check here, and a null listener makes every later forwarding call throw
        // NullPointerException.
        this.listener = listener;
    }

    @Override
    public void setSdkState(IndexListener listener) {
        this.listener.setIntListener(listener);
    }

    @Override
    public void dispatchEvent(SpenSdkSettings sdkSetting) {
        listener.setFlagListener(sdkSetting);
    }

    @Override
    public void setSdkOption(SpenSdkOption option) {
        listener.setZoomListener(option);
    }

    @Override
    public void setSpenFlag(boolean enabled) {
        // enabled here is the parameter and shadows the field. The value goes to setHighlight.
        listener.setHighlight(enabled);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isReady() {
        // Readiness is whatever the listener's isShadow reports, which is false under the default
        // listener.
        return listener.isShadow();
    }

    @Override
    public boolean onTouch(float px, float py, boolean flag) {
        return this.listener.moveViewport(px, py, flag);
    }

    @Override
    public boolean hasSdkFlag(int value) {
        return listener.setLayerIndex(value);
    }

    @Override
    public boolean handleAction(int actionCode, float value, int x) {
        // The arguments map by position: actionCode becomes size, value stays value, and x becomes
        // option.
        return this.listener.setTextSize(actionCode, value, x);
    }

    @Override
    public BrushSettings getBrushSettings() {
        return listener.getPenSettingInfo();
    }

    @Override
    public int getMode() {
        return listener.getMode();
    }

    @Override
    public boolean checkOption(boolean option) {
        return listener.isAutoZoom(option);
    }

    @Override
    public EraserSettings getEraserSettings() {
        // The EraserSettings comes from getTextSettingInfo, and getStrokeSettings below reads
        // getEraserSettingInfo.
        return listener.getTextSettingInfo();
    }

    @Override
    public void setBrushFlag(boolean flag) {
        listener.setPenEnabled(flag);
    }

    @Override
    public StrokeSettings getStrokeSettings() {
        return listener.getEraserSettingInfo();
    }

    @Override
    public void setEraserFlag(boolean flag) {
        listener.setEraserEnabled(flag);
    }

    @Override
    public float getScale() {
        // This returns -1.0f under the default listener.
        return listener.getZoomLevel();
    }

    @Override
    public void setHoverFlag(boolean flag) {
        listener.setAntiAlias(flag);
    }

    @Override
    public void setPressureFlag(boolean flag) {
        listener.setShowGuide(flag);
    }

    @Override
    public boolean isSdkSupported(boolean flag) {
        return listener.setRotationLock(flag);
    }

    @Override
    public void setSmoothFlag(boolean flag) {
        listener.setZoomLocked(flag);
    }

    @Override
    public boolean isSmoothing() {
        return listener.isAntiAlias();
    }

    @Override
    public void setShadowFlag(boolean flag) {
        listener.setShadow(flag);
    }

    @Override
    public boolean isDirty() {
        return listener.isDirty();
    }

    @Override
    public void setAutoFlag(boolean flag) {
        listener.setGridVisible(flag);
    }

    @Override
    public boolean isLocked() {
        return listener.isZoomLocked();
    }

    @Override
    public void setSnapFlag(boolean flag) {
        listener.setUndoEnabled(flag);
    }

    @Override
    public boolean isVisibleSdk() {
        return listener.isGridVisible();
    }

    @Override
    public void setClipping(boolean flag) {
        listener.setDashed(flag);
    }

    @Override
    public boolean isActive() {
        return listener.isStrokeCap();
    }

    @Override
    public boolean isOpaque() {
        return listener.isDashed();
    }

    @Override
    public boolean isFinished() {
        // This reads true under the default listener, because NoOpListener's isRedoEnabled answers
        // true.
        return listener.isRedoEnabled();
    }

    @Override
    public RectF getBounds() {
        return listener.getViewRect();
    }

    @Override
    public boolean hasSelection() {
        return listener.isSelectionMode();
    }

    @Override
    public void refresh() {
        // This sends the visible value given to the constructor, true unless the caller passed
        // false, to setStrokeCap.
        listener.setStrokeCap(visible);
    }

    @Override
    public boolean isRecording() {
        return listener.isTextMode();
    }

    @Override
    public boolean isPaused() {
        return listener.isObjectSelected();
    }

    @Override
    public boolean isCropping() {
        // isCropping reports the listener's undo state, so it reads false by default.
        return listener.isUndoEnabled();
    }

    @Override
    public boolean isRotating() {
        // isRotating reports the listener's isEditable result unchanged.
        return listener.isEditable();
    }

}
