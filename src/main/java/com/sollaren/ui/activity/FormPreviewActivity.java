/*
 * Shows a form's HTML in a WebView, taken either from a stored ConfirmationRecord selected by a
 * positive "id" extra or from the "html" extra; the "type" extra becomes the screen title.
 */
package com.sollaren.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.webkit.WebView;

import com.sollaren.data.ConfirmationRecord;
import com.sollaren.data.ConfirmationStore;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;

public class FormPreviewActivity extends BaseActivity
{
    
    WebView webView;
    
    public FormPreviewActivity()
    {
        super(R.layout.form_preview_activity, 0);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (MainApp.firstSetupCompleted == false) 
        {
            Intent i = new Intent(FormPreviewActivity.this, MainMenuActivity.class);
            startActivity(i);
            finish();
        }
        Intent thisIntent = getIntent();
        // A missing id yields 0, which selects the "html" extra instead.
        long waveRecordId = thisIntent.getLongExtra("id", 0);
        String formText = null;
        if (waveRecordId > 0) {
        	ConfirmationStore storage = ConfirmationStore.getInstance();
        	ConfirmationRecord rec = storage.findRecord(waveRecordId);
        	formText = rec.formHtml;
        } else {
        	formText = thisIntent.getStringExtra("html");
        }
        // With no HTML, nothing is loaded and the title is left unset.
        if (formText != null) {
        	setScreenTitle(thisIntent.getStringExtra("type"));
	        webView = (WebView) findViewById(R.id.form_webview);
	        webView.getSettings().setAllowFileAccess(true);
	        webView.getSettings().setJavaScriptEnabled(true);
	        webView.getSettings().setBuiltInZoomControls(true);
        	// An empty base URL and UTF-8 encoding are passed; scripts, file access and zoom
        	// controls are enabled just above.
        	webView.loadDataWithBaseURL("", formText, "text/html", Xml.Encoding.UTF_8.toString(), "");
        }
    }

}
