/*
 * Shows a splash layout without a title bar, holding three images, and loads the fade-in and
 * fade-out animations up front. Only the bye image starts fading in immediately. After 2000 ms, a
 * SplashAnimationRunnable is given this activity and the same Handler.
 */
package com.sollaren.ui.activity;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.sollaren.mcomet.R;

public class SplashActivity extends ActivityGroup {
  ImageView helloImage;

  ImageView byeImage;

  ImageView logoImage;

  Animation fadeInAnimation;

  Animation fadeOutAnimation;

  int phase = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requestWindowFeature has to come before setContentView, or Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.splash_activity);
    helloImage = (ImageView) findViewById(R.id.hello);
    logoImage = (ImageView) findViewById(R.id.logo);
    byeImage = (ImageView) findViewById(R.id.bye);
    fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
    fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
    byeImage.startAnimation(fadeInAnimation);
    Handler handler = new Handler();
    handler.postDelayed(new SplashAnimationRunnable(SplashActivity.this, handler), 2000);
  }

}
