/*
 * Provides a ViewSettings that does nothing. Every setter ignores its arguments, and every getter
 * returns null, false or 0, apart from isRedoEnabled (true) and getZoomLevel (-1.0f).
 * PenViewWrapper installs one as its starting listener. Its forwarding calls therefore return
 * these defaults until setListener supplies a real implementation.
 */
package com.samsung.spen.view.api;

import android.graphics.RectF;

import com.samsung.spen.settings.BrushSettings;
import com.samsung.spen.settings.EraserSettings;
import com.samsung.spen.settings.StrokeSettings;
import com.samsung.spen.canvas.ViewSettings;
import com.samsung.spen.view.event.PenEvent;
import com.samsung.spensdk.control.IndexListener;
import com.samsung.spensdk.control.SpenSdkOption;
import com.samsung.spensdk.control.SpenSdkSettings;

/**
 * Built by PenViewWrapper with itself passed as owner.
 */
class NoOpListener implements ViewSettings {

    final PenViewWrapper owner;

    NoOpListener(final PenViewWrapper owner) {
        this.owner = owner;
    }

    @Override
    public void setFlagListener(SpenSdkSettings eventListener) {
    }

    @Override
    public void setZoomListener(SpenSdkOption listener) {

    }

    @Override
    public void setIntListener(IndexListener listener) {

    }

    @Override
    public void setPenInfoListener(PenEvent event) {
    }

    /**
     * PenViewWrapper.getBounds passes this null to its callers under the default listener.
     */
    @Override
    public RectF getViewRect() {
        return null;
    }

    @Override
    public BrushSettings getPenSettingInfo() {
        return null;
    }

    /**
     * The return types are crossed: getEraserSettingInfo gives StrokeSettings and
     * getTextSettingInfo gives EraserSettings. PenViewWrapper maps them to getStrokeSettings and
     * getEraserSettings.
     */
    @Override
    public StrokeSettings getEraserSettingInfo() {
        return null;
    }

    @Override
    public EraserSettings getTextSettingInfo() {
        return null;
    }

    /**
     * This is the only boolean query here that answers true, so PenViewWrapper.isFinished reads
     * true under the default listener.
     */
    @Override
    public boolean isRedoEnabled() {
        return true;
    }

    @Override
    public void setUndoEnabled(boolean enabled) {

    }

    @Override
    public boolean isUndoEnabled() {
        return false;
    }

    @Override
    public void setZoomLocked(boolean locked) {

    }

    @Override
    public boolean isZoomLocked() {
        return false;
    }

    @Override
    public void setStrokeCap(boolean flag) {

    }

    @Override
    public boolean isStrokeCap() {
        return false;
    }

    @Override
    public int getMode() {
        // getMode answers 0 for both PenViewWrapper.getMode and the PenStatusProvider contract.
        return 0;
    }

    @Override
    public void setDashed(boolean flag) {

    }

    @Override
    public boolean isDashed() {
        return false;
    }

    @Override
    public void setShadow(boolean flag) {

    }

    @Override
    public boolean isShadow() {
        return false;
    }

    @Override
    public void setGridVisible(boolean flag) {

    }

    @Override
    public boolean isGridVisible() {
        return false;
    }

    @Override
    public void setEraserEnabled(boolean enabled) {

    }

    @Override
    public void setPenEnabled(boolean enabled) {

    }

    @Override
    public void setHighlight(boolean onoff) {

    }

    /**
     * The result is returned unchanged by PenViewWrapper.isSdkSupported, which therefore reads
     * false by default.
     */
    @Override
    public boolean setRotationLock(boolean onoff) {
        return false;
    }

    @Override
    public void setShowGuide(boolean onoff) {

    }

    @Override
    public boolean setLayerIndex(int index) {
        return false;
    }

    @Override
    public boolean setTextSize(int size, float value, int option) {
        return false;
    }

    @Override
    public boolean moveViewport(float x, float y, boolean flag) {
        return false;
    }

    @Override
    public void setAntiAlias(boolean enabled) {
    }

    @Override
    public boolean isAntiAlias() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    /**
     * PenViewWrapper.getScale passes -1.0f on unchanged, so callers see a negative scale rather
     * than 0 until a real listener is set.
     */
    @Override
    public float getZoomLevel() {
        return -1.0f;
    }

    @Override
    public boolean isSelectionMode() {
        return false;
    }

    @Override
    public boolean isTextMode() {
        return false;
    }

    /**
     * The flag is ignored, so checkOption returns false for either input.
     */
    @Override
    public boolean isAutoZoom(boolean flag) {
        return false;
    }

    @Override
    public boolean isObjectSelected() {
        return false;
    }

    @Override
    public boolean isDirty() {
        return false;
    }
}
