/*
 * Collects a handwritten signature in a SignatureField added at runtime and reports the outcome to
 * the caller through the result code. The caller passes the target Uri as "fileName" and may pass
 * a disclaimer wrapped in brackets. When a disclaimer is present, the brackets are stripped and
 * the text is shown above the drawing area. A second, drawing-cached copy of the text is also
 * rendered into a bitmap that is saved with the signature. Confirm saves and returns RESULT_OK, or
 * returns RESULT_CANCELED when nothing was drawn. The other button resets the field, and back asks
 * before a drawn signature is dropped.
 */
package com.sollaren.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.ui.Dialogs;
import com.sollaren.ui.component.SignatureField;

public class SignatureActivity extends BaseActivity implements View.OnClickListener {
  private Button confirmButton;
  private Button cancelButton;
  private SignatureField signatureField;
  private Uri fileUri;
  private TextView disclaimerView;

  public SignatureActivity() {
    super(R.layout.signature_activity, R.string.signature);
  }

  /**
   * Sets the caller's result code and closes the screen; no dialog is shown.
   */
  final void showSignUpDialog(int result) {
    setResult(result);
    finish();
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    switch (id) {
      case R.id.button_one:
        try {
          // Confirming an empty field cancels without saving anything.
          if (signatureField.isSigned()) {
            Bitmap disclaimerBtm = null;
            if (disclaimerView != null) {
              // Copies the disclaimer view's drawing cache, which onCreate enables only when a
              // disclaimer is shown.
              disclaimerBtm = Bitmap.createBitmap(disclaimerView.getDrawingCache());
            }
            signatureField.saveSignature(fileUri, disclaimerBtm);
            showSignUpDialog(RESULT_OK);
          } else
            showSignUpDialog(RESULT_CANCELED);
        } catch (Exception e) {
          // Any failure while saving is reported in an error dialog, and the screen stays open.
          Dialogs.showErrorDialog(this,e);
        }
        break;
      case R.id.button_two:
        signatureField.initCanvas();
        break;
    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (!MainApp.firstSetupCompleted) {
      Intent intent = new Intent(this, MainMenuActivity.class);
      intent.putExtra("class", ArchivedFormsActivity.class);
      startActivity(intent);
      finish();
    }
    fileUri = getIntent().getParcelableExtra("fileName");
    String disclaimer = getIntent().getStringExtra("disclaimer");
    confirmButton = (Button) findViewById(R.id.button_one);
    confirmButton.setOnClickListener(this);
    cancelButton = (Button) findViewById(R.id.button_two);
    cancelButton.setOnClickListener(this);
    signatureField = new SignatureField(this);

    FrameLayout container = (FrameLayout) findViewById(R.id.signature_container);
    LinearLayout ll = (LinearLayout) findViewById(R.id.button_layout);
    // MATCH_PARENT in both directions; the container sits above the buttons and, when a
    // disclaimer is shown, below it.
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    layoutParams.addRule(RelativeLayout.ABOVE, ll.getId());
    if(disclaimer != null && disclaimer.length() > 0 && disclaimer.startsWith("[")){
      disclaimer = disclaimer.substring(1, disclaimer.length()-1);
      TextView signatureDisclaimer = (TextView) findViewById(R.id.signature_disclaimer);
      disclaimerView = (TextView) findViewById(R.id.disclaimer_et);
      disclaimerView.setDrawingCacheEnabled(true);
      disclaimerView.setText(disclaimer);
      disclaimerView.setCursorVisible(false);
      signatureDisclaimer.setVisibility(View.VISIBLE);
      signatureDisclaimer.setText(disclaimer);
      signatureDisclaimer.setMovementMethod(new ScrollingMovementMethod());
      // The BELOW rule is added only here, so without a disclaimer the container just fills the
      // space above the buttons.
      layoutParams.addRule(RelativeLayout.BELOW, signatureDisclaimer.getId());
    }
    container.setLayoutParams(layoutParams);
    container.addView(signatureField);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the first event of a back press is handled, and returning true keeps the default back
    // action from running.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (0 == event.getRepeatCount())) {
      if (signatureField.isSigned()) {
        // A drawn signature needs confirmation through SignatureClearRunnable; an empty field
        // cancels at once.
        Runnable confirmRun = new SignatureClearRunnable(this);
        Dialogs.showConfirmDialog(this, R.string.really_exit, confirmRun);
      } else {
        showSignUpDialog(RESULT_CANCELED);
      }
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

}
