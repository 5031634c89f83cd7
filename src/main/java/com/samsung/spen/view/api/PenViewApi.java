/*
 * Gives the full contract of the pen view by combining PenStateCallback and PenStatusProvider with
 * touch, settings, flag setters and state queries. In PenViewWrapper nearly every method is a
 * one-line forward to a ViewSettings listener. That target often has a different name
 * (setSmoothFlag goes to setZoomLocked, isRecording to isTextMode), so behaviour comes from the
 * installed listener rather than from these names. setListener chooses that listener for all later
 * calls.
 */
package com.samsung.spen.view.api;

import android.graphics.RectF;

import com.samsung.spen.settings.BrushSettings;
import com.samsung.spen.settings.EraserSettings;
import com.samsung.spen.settings.StrokeSettings;
import com.samsung.spen.canvas.ViewSettings;
import com.samsung.spensdk.control.IndexListener;
import com.samsung.spensdk.control.SpenSdkOption;
import com.samsung.spensdk.control.SpenSdkSettings;

public interface PenViewApi extends PenStateCallback, PenStatusProvider {

    /**
     * PenViewWrapper forwards this to the listener's moveViewport with the same arguments.
     */
    boolean onTouch(final float x, final float y, boolean check);

    boolean hasSdkFlag(final int flag);

    BrushSettings getBrushSettings();

    EraserSettings getEraserSettings();

    StrokeSettings getStrokeSettings();

    float getScale();

    boolean checkOption(boolean op);

    /**
     * Every forwarding method reads the listener last set here.
     */
    public void setListener(ViewSettings listener);

    public void setSdkState(IndexListener listener);

    public void dispatchEvent(SpenSdkSettings settings);

    public void setSdkOption(SpenSdkOption option);

    public void setBrushFlag(boolean check);

    public void setEraserFlag(boolean check);

    public void setHoverFlag(boolean check);

    public void setPressureFlag(boolean check);

    /**
     * isReady and getMode are redeclared from PenStatusProvider with the same signatures, adding
     * no behaviour.
     */
    @Override
    boolean isReady();

    @Override
    int getMode();

    public boolean isSdkSupported(boolean check);

    public void setSmoothFlag(boolean check);

    public boolean isSmoothing();


    public void setShadowFlag(boolean check);

    public boolean isDirty();

    public void setAutoFlag(boolean check);

    public boolean isLocked();


    public void setSnapFlag(boolean check);

    public boolean isVisibleSdk();

    public void setClipping(boolean clip);

    public boolean isOpaque();

    public boolean isFinished();

    public RectF getBounds();

    public boolean hasSelection();

    public void refresh();

    public boolean isRecording();

    public boolean isPaused();

    public boolean isCropping();

    public boolean isRotating();



}
