/*
 * Base screen for the app's fragment-based activities. The constructors record a layout and a
 * title, given as a resource id or as text. onCreate loads Settings, sets the layout and title,
 * and calls Dialogs.applyTheme; on screens that the type and settings checks do not exclude, it
 * also wires the clock-in icon, the panic icon and the worker status label. Volume-key presses
 * drive the PanicEventHandler trigger timer, and onStop and onRestart schedule and cancel its
 * resume. Two sign-up dialogs collect contact details through filtered fields and listener
 * classes, and submitSignUpRequest turns a ContactDetails into an XML request queued on the HTTP
 * poster service.
 */
package com.sollaren.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollaren.data.Settings;
import com.sollaren.data.WorkerStatusStore;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.PanicEventHandler;
import com.sollaren.mcomet.R;
import com.sollaren.ui.Dialogs;
import com.sollaren.ui.component.ContactDetails;
import com.sollaren.ui.component.RegistrationData;
import com.sollaren.util.DebugLog;
import com.sollaren.util.MiscUtils;
import com.sollaren.util.XmlWriter;

/**
 * Subclasses pass their layout and title to one of the two constructors. A layout id of zero or
 * less skips setContentView, and titleResId wins over titleText when both are set.
 */
public class BaseActivity extends FragmentActivity {
	
	/**
	 * Created in onCreate, so it is null before then; it posts the status refresh 100 ms after
	 * creation.
	 */
	protected Handler handler;
	/**
	 * The Settings singleton, fetched in onCreate. Methods that read it, such as
	 * submitSignUpRequest and signUpButton, need onCreate to have run first.
	 */
	protected Settings settings = null;
	
	/**
	 * Registered for the EXPIRED and CHECKIN actions in onCreate and unregistered in onDestroy;
	 * both registrations use this one object.
	 */
	public BroadcastReceiver statusReceiver = new BaseActivityStatusReceiver(this);
	/**
	 * onTouchEvent passes every touch to it without a null check, so it must be built before any
	 * touch arrives.
	 */
	private GestureDetector gestureDetector;
	
	// For resource-based activities
    protected int titleResId;
    /**
     * -1 means there is no layout; onCreate calls setContentView only when the id is above zero.
     */
    protected int layoutResId = -1;
    
    // For dynamically loaded screens
    protected String titleText = null;
    	
	/**
	 * These three views are looked up only when onCreate sets up the status bar, so on excluded
	 * screens they stay null and any later use must allow for that.
	 */
	protected ImageView clockInOutIcon;
	protected TextView statusLabel;
	protected ImageView panicIcon;
	
	/**
	 * Read by showSignUpSuiteDialog when focusField is 0 or more, so it must be set before such a
	 * call.
	 */
	ContactDetails suiteRequest;
	/**
	 * Read by showSignUpFormDialog when focusField is 0 or more, so it must be set before such a
	 * call.
	 */
	RegistrationData signUpForm;

	int mode = 0;
	
	/**
	 * Attached in onCreate to the view tagged "FAB" in the window, if one exists.
	 */
	View.OnClickListener fabListener = new OptionsMenuOpenListener(this);

	
 
	// Constructors 
	public BaseActivity(int layoutId, int titleId) {
		layoutResId = layoutId;
		titleResId = titleId;
	}
	
	public BaseActivity(int layoutId, String title) {
		layoutResId = layoutId;
		titleText = title;
	}
	
	/**
	 * Builds the longer seven-field sign-up dialog. With focusField -1 the dialog opens empty.
	 * With 0 or more every field is refilled from signUpForm, and values 0 to 6 move focus to
	 * first name, last name, company, phone, email, password or password confirmation in that
	 * order. Any larger value refills the fields without moving focus.
	 */
	void showSignUpFormDialog(int focusField) {
		LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 
		View view = li.inflate(R.layout.custom_signup_dialog,
				(ViewGroup) findViewById(R.id.layout_root));
		TextView contactTxt = (TextView) view.findViewById(R.id.custom_signup_contact_text);
		Button buttonSignup = (Button) view.findViewById(R.id.signup_submit_button);
		Button buttonCancel = (Button) view.findViewById(R.id.cancel_submit_button);
		
		EditText textFirstName = (EditText) view.findViewById(R.id.first_name);
		EditText textLastName = (EditText) view.findViewById(R.id.last_name);
		EditText textCompanyName = (EditText) view.findViewById(R.id.company_name);
		EditText textPhoneName = (EditText) view.findViewById(R.id.phone_name);
		EditText textEmailName = (EditText) view.findViewById(R.id.email_name);
		EditText textPasswordName = (EditText) view.findViewById(R.id.password_name);
		EditText textPasswordConfirmName = (EditText) view.findViewById(R.id.password_confirm_name);
		
		contactTxt.setText(R.string.custom_signup_contact_text);
		MiscUtils.linkifyTextView(contactTxt);
		
		// signUpForm is read only in this branch, so it may be null when the form opens fresh with
		// -1.
		if (focusField > -1) {
			
			// Populate fields from existing data
			textFirstName.setText(signUpForm.firstName);
			textLastName.setText(signUpForm.lastName);
			textCompanyName.setText(signUpForm.companyName);
			textPhoneName.setText(signUpForm.phone);
			textEmailName.setText(signUpForm.email);
			textPasswordName.setText(signUpForm.password);
			textPasswordConfirmName.setText(signUpForm.passwordConfirm);		
			
			// Set focus to the right field
			if (focusField == 0) {
				textFirstName.requestFocus();
			} else if (focusField == 1) {
				textLastName.requestFocus();
			} else if (focusField == 2) {
				textCompanyName.requestFocus();
			} else if (focusField == 3) {
				textPhoneName.requestFocus();
			} else if (focusField == 4) {
				textEmailName.requestFocus();
			} else if (focusField == 5) {
				textPasswordName.requestFocus();
			} else if (focusField == 6) {
				textPasswordConfirmName.requestFocus();
			}
		}
		
		// Each filter object is built once per dialog. printableChars is shared by the email and
		// password fields.
		UnsafeCharFilter noSpecials = new UnsafeCharFilter(this);
		AlphanumericFilter noSymbols = new AlphanumericFilter(this);
		PrintableCharFilter printableChars = new PrintableCharFilter(this);
		PhoneNumberFilter phoneNum = new PhoneNumberFilter(this);
		
		//validate inputs as the user is typing
		textPasswordConfirmName.addTextChangedListener(new PasswordConfirmWatcher(this, textPasswordName, textPasswordConfirmName));
		textPasswordName.addTextChangedListener(new PasswordWatcher(this, textPasswordName, textPasswordConfirmName));
		textEmailName.addTextChangedListener(new FieldColorWatcher(this, textEmailName));
		
		
		// Per-field caps, in characters: names 40, company 32, email 128, password 100, phone 28.
		// setFilters replaces any filters defined in the layout, so each array pairs a character
		// filter with its length cap.
		InputFilter.LengthFilter nameLength = new InputFilter.LengthFilter(40);
		InputFilter.LengthFilter companyLength = new InputFilter.LengthFilter(32);
		InputFilter.LengthFilter emailLength = new InputFilter.LengthFilter(128);
		InputFilter.LengthFilter pwLength = new InputFilter.LengthFilter(100);
		InputFilter.LengthFilter phoneLength = new InputFilter.LengthFilter(28);
		
		textFirstName.setFilters(new InputFilter[] { noSymbols, nameLength });		
		textLastName.setFilters(new InputFilter[] { noSymbols, nameLength  });		
		textCompanyName.setFilters(new InputFilter[] { noSpecials, companyLength  });		
		textEmailName.setFilters(new InputFilter[] { printableChars, emailLength  });		
		textPhoneName.setFilters(new InputFilter[] { phoneNum, phoneLength });
		textPasswordName.setFilters(new InputFilter[] { printableChars, pwLength  });
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		
		dialog.setView(view);
		final AlertDialog alert = dialog.create();
		//prevent the keyboard from covering things up
		alert.getWindow().setSoftInputMode(
			        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		//keep the soft keyboard hidden when the dialog opens
		alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		//don't let the user cancel unless they confirm
		alert.setCancelable(false);
		dialog.setOnCancelListener(new ClientInfoCancelListener(this, textFirstName, textLastName, textCompanyName, textPhoneName, textEmailName, textPasswordName, textPasswordConfirmName, alert));

		//need to show and re-size
		alert.show();
		
		// Sizing is applied after show(). The window is set to the display size less 20 pixels of
		// width and 60 of height; for example, a 720x1280 display gives a 700x1220 dialog.
		final Display disp = getWindowManager().getDefaultDisplay();
		alert.getWindow().setLayout(disp.getWidth() - 20, disp.getHeight() - 60);
		
		
		
		// Both button listeners get every field and the dialog, so they can read the entries and
		// act on the dialog itself.
		buttonSignup.setOnClickListener(new RegisterButtonListener(this, textFirstName, textLastName, textCompanyName, textPhoneName, textEmailName, textPasswordName, textPasswordConfirmName, alert));
		buttonCancel.setOnClickListener(new FieldValidationListener(this, textFirstName, textLastName, textCompanyName, textPhoneName, textEmailName, textPasswordName, textPasswordConfirmName, alert));
		
	}
	
	/**
	 * Returns the last title set through the constructor or setScreenTitle. Because setTitle(int)
	 * also routes through setScreenTitle, the value is null only when neither kind of title was
	 * ever given.
	 */
	public String getPageTitle() {
		return titleText;
	}
	
	/**
	 * Shorter contact-request dialog. Fields are refilled from suiteRequest when focusField
	 * is 0 or more (-1 opens empty); 1, 2 and 3 focus last name, email and phone.
	 */
	public void showSignUpSuiteDialog(int focusField) {
		LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 
		View view = li.inflate(R.layout.custom_signup_suite_dialog,
				(ViewGroup) findViewById(R.id.layout_root));
		TextView contactTxt = (TextView) view.findViewById(R.id.custom_signup_contact_text);
		Button buttonSignup = (Button) view.findViewById(R.id.signup_submit_button);
		Button buttonCancel = (Button) view.findViewById(R.id.cancel_submit_button);
		
		EditText textFirstName = (EditText) view.findViewById(R.id.first_name);
		EditText textLastName = (EditText) view.findViewById(R.id.last_name);
		EditText textCompanyName = (EditText) view.findViewById(R.id.company_name);

		EditText textEmailName = (EditText) view.findViewById(R.id.email_name);
		EditText textPhoneName = (EditText) view.findViewById(R.id.phone_name);
		EditText textNotesName = (EditText) view.findViewById(R.id.notes_name);
		
		
		contactTxt.setText(R.string.custom_signup_contact_text);
		MiscUtils.linkifyTextView(contactTxt);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		
		dialog.setView(view);
		final AlertDialog alert = dialog.create();
		//prevent the keyboard from covering things up
		alert.getWindow().setSoftInputMode(
			        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		//keep the soft keyboard hidden when the dialog opens
		alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		//don't let the user cancel unless they confirm
		alert.setCancelable(false);
		dialog.setOnCancelListener(new ContactCancelListener(this, textFirstName, textLastName, textCompanyName,
				textEmailName, textPhoneName, textNotesName, alert));

		//need to show and re-size
		alert.show();
		
		// Same sizing rule as the longer form: the display size less 20 pixels of width and 60 of
		// height.
		final Display disp = getWindowManager().getDefaultDisplay();
		alert.getWindow().setLayout(disp.getWidth() - 20, disp.getHeight() - 60);
		
		// The listeners are attached before the fields are refilled below, so they hold the same
		// EditText objects that receive the stored values.
		buttonSignup.setOnClickListener(new ContactSubmitListener(
				this, textFirstName, textLastName, textCompanyName,
				textEmailName, textPhoneName, textNotesName, alert));
		buttonCancel.setOnClickListener(new ContactValidateListener(
				this, textFirstName, textLastName, textCompanyName,
				textEmailName, textPhoneName, textNotesName, alert));
	
		
		// suiteRequest is read only here, so it may be null when focusField is -1. Values of 0 and
		// above 3 refill the fields without moving focus.
		if (focusField > -1) {
			textFirstName.setText(suiteRequest.firstName);
			textLastName.setText(suiteRequest.lastName);
			textCompanyName.setText(suiteRequest.companyName);
			textEmailName.setText(suiteRequest.email);
			textPhoneName.setText(suiteRequest.phone);
			textNotesName.setText(suiteRequest.notes);		
			
			// Set focus to the right field
			if (focusField == 1) {
				textLastName.requestFocus();
			} else if (focusField == 2) {
				textEmailName.requestFocus();
			} else if (focusField == 3) {
				textPhoneName.requestFocus();
			}
		}
	}
	
	
	/**
	 * Builds one XML string holding the recipient, the subject, an HTML body written as escaped
	 * text and an empty attachment name, then hands it to the poster service. A null settings
	 * field, meaning onCreate has not run, fails at the first check.
	 */
	public void submitSignUpRequest(ContactDetails details){
		String data = "";
		String appType = "AWF";
		
		// The app-type tag in the subject depends only on Cmw option 8.
		if (!settings.isCmwEnabled(8))
			appType = "CFF";
		
		
		data += "<root><to>newaccounts@signup.example</to>";
		data += "<subject>ANDROID New Account Creation Request - " +appType + "</subject>";
		// The HTML tags in the body are already written as entities, so the surrounding XML treats
		// the whole body as text.
		data += "<body>&lt;html&gt;&lt;body&gt;&lt;h1&gt;New Account Request&lt;/h1&gt;&lt;br /&gt;";
		// User fields pass through escapeXml twice, once for the html and once for the XML
		// around it, so a stray angle bracket or ampersand stays plain text in the email.
		data += "First Name - " + XmlWriter.escapeXml(XmlWriter.escapeXml(details.firstName)) + "&lt;br /&gt;";
		data += "Last Name - " + XmlWriter.escapeXml(XmlWriter.escapeXml(details.lastName)) + "&lt;br /&gt;";
		data += "Company Name - " + XmlWriter.escapeXml(XmlWriter.escapeXml(details.companyName)) + "&lt;br /&gt;";
		data += "E-Mail - "  + XmlWriter.escapeXml(XmlWriter.escapeXml(details.email)) + "&lt;br /&gt;";
		data += "Phone Number - " + XmlWriter.escapeXml(XmlWriter.escapeXml(details.phone)) + "&lt;br /&gt;";
		data += "Customer Notes: - " + XmlWriter.escapeXml(XmlWriter.escapeXml(details.notes)) + "&lt;br /&gt;";
		// The device model, the Android id and the network operator are added to every request
		// after the user's fields.
		data += "MDL=Android: "+MiscUtils.getDeviceModel()+" " + "Unique_ID="+MiscUtils.getAndroidId()+" CAR="+MiscUtils.getNetworkOperator() + "&lt;br /&gt;";
		data += "</body><attachFileName></attachFileName></root>";
		
		
		
		// The request goes to the shared HTTP poster service through enqueue; nothing here reads a
		// reply.
		MainApp.getHttpPosterService().enqueue("https://push.example/devicepush/DevicePushHandler.ashx/xegw", data, false);
	}
	
	/**
	 * Stores the text even when the layout has no view with id title, so getPageTitle still
	 * returns it.
	 */
	public void setScreenTitle(String title) {
    	titleText  = title;
    	
    	TextView tw = (TextView) findViewById(R.id.title);
    	if (tw != null) {    		
    		tw.setText(title);
    	}
    }

	/**
	 * The OK listener is given index along with the activity, so the caller's choice travels with
	 * the dialog.
	 */
	public void showMissingInfoDialog(String message, int index) {
		
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getResources().getString(R.string.missing_information));
		alertDialog.setMessage(message);
		alertDialog.setButton(getResources().getString(R.string.ok), new DialogIndexClickListener(
						this, index));
		alertDialog.setIcon(R.drawable.icon);
		alertDialog.show();

	}
	
	/**
	 * openWelcome is handed to the Continue button's listener unchanged.
	 */
	public void showRequestSubmittedDialog(boolean openWelcome) {
		
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getResources().getString(R.string.request_submitted));
		alertDialog.setMessage(getResources().getString(R.string.sign_up_thank_you));
		alertDialog.setButton(getResources().getString(R.string.continue_button), new ConditionalVideoStartListener(this, openWelcome));
		alertDialog.setIcon(R.drawable.icon);
		alertDialog.show();
	}
	
	/**
	 * Treats null text, an empty string and whitespace alone as empty. For example, "  " trims to
	 * length 0 and returns true, while " a " returns false.
	 */
	public boolean isFieldEmpty(EditText field) {
		String value = null;

		if (field.getText() != null)
			value = field.getText().toString();
		
		if (value == null || value.trim().length() == 0)
			return true;
		else
			return false;	
	}
	
	/**
	 * The mode parameter, not the field of the same name, is passed to the No listener. The Yes
	 * listener gets only the activity.
	 */
	public void confirmCancel(int mode) {
    	 AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	     dialog.setMessage(getResources().getString(R.string.confirm_cancel));

	     dialog.setPositiveButton(R.string.yes, new ConfirmCancelYesListener(this));
	     dialog.setNegativeButton(R.string.no, new DialogRetryListener(this, mode));
	     dialog.show();
    }

	/**
	 * The shown text is the please_enter string, one space, then message.
	 */
	public void showPleaseEnterDialog(String message, int index) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getResources().getString(R.string.missing_information));
		alertDialog.setMessage(getResources().getString(R.string.please_enter) + " " + message);
		alertDialog.setButton(getResources().getString(R.string.ok), new DialogFieldClickListener(this, index));
		alertDialog.setIcon(R.drawable.icon);
		alertDialog.show();
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		DebugLog.logDebugTagged(getClass().getName(), "onCreate");

		settings = Settings.getInstance();
		// Must come before setContentView, because the platform only accepts window features
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Set our layout
		if (layoutResId > 0)
			setContentView(layoutResId);
		
		Dialogs.applyTheme(this);
		handler = new Handler();		
		
		// Set our title if necessary
		if (titleResId > 0) {
			setTitle(titleResId);
		} else if (titleText != null) {
			setScreenTitle(titleText);
		}
		
		// Only screens that show the status bar set it up
		if (!(this instanceof SignatureActivity) && !settings.isCmwEnabled(8) && !(this instanceof MarketingActivity) && !(this instanceof FormPreviewActivity)
					&& !(this instanceof EditImageActivity) && ! (this instanceof EditImageHTCActivity)
					&& (!(this instanceof SetupActivity) || settings.isStatusSet(32))){
			
		clockInOutIcon =  (ImageView)findViewById(R.id.clockInOutIcon);
		panicIcon = (ImageView)findViewById(R.id.panicIcon);
		statusLabel = (TextView)findViewById(R.id.statusLabel);			
		
		// Set up the UI
		clockInOutIcon.setVisibility(!settings.isDevOptionEnabled(1024)?View.VISIBLE:View.GONE);
		
		// The label is shown only when at least one status exists. It then shows the current
		// status text when current_worker_status is above zero, and the no_status string
		// otherwise; in any other case its layout visibility is left as is.
		boolean statusBarEnabled = WorkerStatusStore.getStatusCount() > 0&&!settings.isCmwEnabled(8);          
		if (statusBarEnabled) {
			statusLabel.setVisibility(View.VISIBLE);
			
			if (Settings.getInstance().getInt("current_worker_status") > 0) {
				statusLabel.setText(WorkerStatusStore.getCurrentStatusText());				
			} else {
				statusLabel.setText(R.string.no_status);
			}	
		}
		// The refresh runs 100 ms later on every screen here, except a SetupActivity while
		// marketing_tour equals 1.
		if (!settings.isCmwEnabled(8))
			if((settings.getInt("marketing_tour") !=1) || !(this instanceof SetupActivity))// Refresh the status shortly after creation
				handler.postDelayed(new StatusRefreshRunnable(this), 100);
	
	    // If running app marketing tour, hide the top menu bar
	    if (settings.getInt("marketing_tour") == 1) {
		    if(settings.isCmwEnabled(8)){
		    	TextView title = (TextView) this.findViewById(R.id.title);
		    	title.setVisibility(View.GONE);
		    }
		    else if ((this instanceof SetupActivity)) {
		    	// Reached only by a SetupActivity that has status bit 32 set, because this sits
		    	// inside the status-bar condition. The tour then hides all three status views and
		    	// the title.
		    	statusLabel.setVisibility(View.GONE);
				panicIcon.setVisibility(View.GONE);
				clockInOutIcon.setVisibility(View.GONE);
	 			TextView title = (TextView) this.findViewById(R.id.title);
	 			title.setVisibility(View.GONE);	
		    }
	    }
	}
    	// Built for every screen, outside the status-bar condition, because onTouchEvent always
    	// uses it.
    	gestureDetector = new GestureDetector(this, new DoubleTapFlingListener(this));

		// The button is found by its "FAB" tag from the window's root view; a screen without one
		// keeps no listener.
		FloatingActionButton fabLongLink = (FloatingActionButton) getWindow()
				.getDecorView().getRootView().findViewWithTag("FAB");
		if (fabLongLink != null) {
			fabLongLink.setOnClickListener(fabListener);
		}
		
        // Both actions go to the same receiver, and the single unregisterReceiver call in
        // onDestroy removes it for both filters.
        registerReceiver(statusReceiver, new IntentFilter("com.sollaren.mcomet.WorkerStatusStore.EXPIRED"));
        registerReceiver(statusReceiver, new IntentFilter("com.sollaren.mcomet.WorkerStatusStore.CHECKIN"));
    }

	
	@Override
	public void onDestroy() {
		DebugLog.logDebugTagged(getClass().getName(), "onDestroy");
        
        // Matches the registration in onCreate; the platform throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
        unregisterReceiver(statusReceiver);

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys return true, so the platform's default volume handling is skipped. Only the
        // first press, with a repeat count of 0, starts the panic trigger timer; auto-repeats from
        // a held key are ignored.
        boolean keyHandled = true;

        switch (keyCode) {
	        case KeyEvent.KEYCODE_VOLUME_UP:
	        case KeyEvent.KEYCODE_VOLUME_DOWN:
	        	if (event.getRepeatCount() == 0)
	        		PanicEventHandler.getInstance().startTriggerTimer();
	        	break;
	        	
	        default:
	        	keyHandled = super.onKeyDown(keyCode, event);
	        	break;
        }

        return (keyHandled);
	}
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing a volume key stops the timer started in onKeyDown, so the timer runs between
		// press and release.
		boolean keyHandled = true;

		switch (keyCode) {
	        case KeyEvent.KEYCODE_VOLUME_UP:
	        case KeyEvent.KEYCODE_VOLUME_DOWN:
	        	if (event.getRepeatCount() == 0)
	        		PanicEventHandler.getInstance().stopTriggerTimer();
	        	break;
	        default:
	        	keyHandled = super.onKeyUp(keyCode, event);
	        	break;
		}
			
		return (keyHandled);
	}
	
	@Override
	public void onPause() {
		DebugLog.logDebugTagged(getClass().getName(), "onPause");

		super.onPause();
	}
	
	@Override
    public void onRestart() {
        super.onRestart();
		DebugLog.logDebugTagged(getClass().getName(), "onRestart");
		
		// Cancels the resume that onStop scheduled with PanicEventHandler.
		PanicEventHandler.getInstance().cancelResume();
    }
	
    @Override
	protected void onRestoreInstanceState(Bundle bundle){
    	DebugLog.log("BaseActivity.onRestoreInstanceState(): Enter");
    	// Any exception from restoring state is printed and logged instead of rethrown, so the
    	// activity carries on with whatever state was restored.
    	try{
    		super.onRestoreInstanceState(bundle);
    	}
    	catch(Exception e){
    		e.printStackTrace();
    		DebugLog.log(e.toString());
    	}
    	DebugLog.log("BaseActivity.onRestoreInstanceState(): Leave");
    }
	
	@Override
	public void onResume() {
		super.onResume();
		DebugLog.logDebugTagged(getClass().getName(), "onResume");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		DebugLog.log("BaseActivity.onSaveInstanceState(): Enter");
		// As on restore, a failure while saving is logged and swallowed rather than ending the
		// activity.
		try{
    		super.onSaveInstanceState(outState);
    	}
    	catch(Exception e){
    		e.printStackTrace();
    		DebugLog.log(e.toString());
    	}
		DebugLog.log("BaseActivity.onSAveInstanceState(): Leave");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		DebugLog.logDebugTagged(getClass().getName(), "onStart");
	}
	
	@Override
	public void onStop() {
		DebugLog.logDebugTagged(getClass().getName(), "onStop");
		
		super.onStop();
        // Scheduled after the platform's onStop has run; onRestart cancels it if the screen comes
        // back.
        PanicEventHandler.getInstance().scheduleResume();
	}	
	
	@Override
	public boolean onTouchEvent(MotionEvent me){
		// The detector sees each touch first, but its result is ignored; the return value comes
		// from the platform.
		gestureDetector.onTouchEvent(me);
		return super.onTouchEvent(me);
	}
	
	@Override
	public void setTitle(int titleId) {
		// Sends resource titles through setScreenTitle, so they reach the layout's own title view
		// and titleText.
		setScreenTitle(this.getString(titleId));
	}
	
    // Click handler for the sign-up button
    public void signUpButton(View v) {
    	
    	// Cmw option 8 picks the longer sign-up form, otherwise the contact-request form; both
    	// open empty.
    	if (settings.isCmwEnabled(8)) {
    		showSignUpFormDialog(-1);
    	} else {
    		showSignUpSuiteDialog(-1);
    	}    	
    }
	
}
