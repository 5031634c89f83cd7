/*
 * Contract for turning one Drawable into another, either alone or guided by stroke, brush or
 * eraser settings, plus a revert method taking a Drawable back.
 */
package com.samsung.spensdk.control;

import android.graphics.drawable.Drawable;
import com.samsung.spen.settings.BrushSettings;
import com.samsung.spen.settings.EraserSettings;
import com.samsung.spen.settings.StrokeSettings;

public abstract interface DrawableDecorator {
  /**
   * This overload takes no settings; the three below each add one settings type as the first
   * argument.
   */
  public abstract Drawable decorate(Drawable paramDrawable);

  public abstract Drawable decorate(StrokeSettings paramStrokeSettings, Drawable paramDrawable);

  public abstract Drawable decorate(BrushSettings paramBrushSettings, Drawable paramDrawable);

  public abstract Drawable decorate(EraserSettings paramEraserSettings, Drawable paramDrawable);

  public abstract Drawable revert(Drawable paramDrawable);
}
