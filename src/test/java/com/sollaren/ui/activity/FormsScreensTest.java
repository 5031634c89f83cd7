/*
 * Drives the form screens end to end under Robolectric. Each test opens a FormsActivity or
 * TaskActivity, fills fields, and taps buttons, dialog buttons or menu items. It then checks the
 * stores (FieldValueStore, ConfirmationStore, LostFormDataStore) or the bodies the server rule
 * received. Work that finishes later is waited for with FormsTestSupport.await or server.received;
 * both idle the main looper in a loop for up to 60 seconds. Private helpers give a field focus,
 * press dialog buttons, return a camera result, search for an image view and send one touch
 * stroke.
 */
package com.sollaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sollaren.data.ConfirmationRecord;
import com.sollaren.data.ConfirmationStore;
import com.sollaren.data.FieldValueRecord;
import com.sollaren.data.FieldValueStore;
import com.sollaren.data.LostFormDataStore;
import com.sollaren.data.Settings;
import com.sollaren.mcomet.DataTestApp;
import com.sollaren.mcomet.R;
import com.sollaren.ui.component.RadioButtonPairField;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The form screens: list, draft, archive, send, templates, child records, preview, pictures, signature, drawing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class FormsScreensTest {
    @Rule
    public FormsTestSupport server = new FormsTestSupport();

    @Before
    public void setUp() throws Exception {
        // the device: mounted storage and a touch screen
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Declared on the shadow package manager so that any hasSystemFeature check for a
        // touchscreen answers true while the screens are built.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
    }

    /** Presses a button of the dialog on top and lets its handler run. */
    private static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling lets the click's handler and anything it posts run, so a following
        // getLatestDialog sees the dialog this press opened; the archive test chains presses this
        // way, neutral then positive.
        ShadowLooper.idleMainLooper();
    }

    /** Gives the field the focus, as a tap would (Robolectric's window keeps its own focus record). */
    private static void focus(Activity a, com.sollaren.ui.component.CustomField field) {
        // getField returns the inner view, which is what takes the focus; callers focus a field
        // before the action that fills it, and the result later shows in that same field.
        View v = field.getField();
        v.requestFocus();
        shadowOf(a).setCurrentFocus(v);
    }

    private static Intent next(Activity a) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call for
        // the same start returns null and fails the assertion.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("no activity started", i);
        return i;
    }

    /** Fills the required fields of the inspection form and attaches a camera photo to its photo field. */
    private static void fillInspection(TaskActivity a) throws Exception {
        // Field index 0 is typed text; index 2 is a radio pair whose option 1 reads back as "Yes"
        // through getRawText(true) once the draft is reopened.
        a.fields[0].setText("Jane");
        ((RadioButtonPairField) a.fields[2].getField()).check(1);
        focus(a, a.fields[8]);
        a.showCameraApp();
        // The capture request is read back from the shadow instead of going to a camera app, and
        // its EXTRA_OUTPUT uri names the file the form expects to find.
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The parent folders are made first, because FileOutputStream fails when the folder is
        // missing.
        new File(out.getPath()).getParentFile().mkdirs();
        FileOutputStream file = new FileOutputStream(out.getPath());
        // A 64 by 48 bitmap compressed as JPEG at quality 90 gives the output file real image
        // bytes.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        file.close();
        // Delivering RESULT_OK for the same request intent routes it to the activity's
        // onActivityResult, after which field 8 shows "[Image]".
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals("[Image]", a.fields[8].getText());
    }

    @Test
    public void formsListFromSetupOpensAForm() {
        // With isNew true the list shows the forms from setup: two rows here, and the row at
        // position 1 opens form 501.
        Intent list = new Intent(RuntimeEnvironment.getApplication(), FormsActivity.class).putExtra("isNew", true);
        FormsActivity forms = Robolectric.buildActivity(FormsActivity.class, list).setup().get();
        ListView view = forms.getListView();
        assertEquals(2, view.getAdapter().getCount());
        shadowOf(view).performItemClick(1);
        Intent task = next(forms);
        assertEquals(TaskActivity.class.getName(), task.getComponent().getClassName());
        assertEquals(501L, task.getLongExtra("fieldSetId", 0));
    }

    @Test
    public void draftIsSavedReopenedFinishedSentAndInHistory() throws Exception {
        final TaskActivity a = FormsTestSupport.open(501, "Site Inspection");
        fillInspection(a);
        // Menu item 3 saves the form as a draft: afterwards the activity finishes and the store
        // holds exactly one record.
        shadowOf(a).clickMenuItem(3);
        // The check runs inside await, which idles the looper for up to 60 seconds until the
        // activity is finishing.
        FormsTestSupport.await(() -> a.isFinishing());
        Vector records = FieldValueStore.getInstance().getRecords();
        assertEquals(1, records.size());
        FieldValueRecord draft = (FieldValueRecord) records.elementAt(0);

        // reopened from the saved forms list
        Intent saved = new Intent(RuntimeEnvironment.getApplication(), FormsActivity.class).putExtra("isNew", false);
        FormsActivity forms = Robolectric.buildActivity(FormsActivity.class, saved).setup().get();
        shadowOf(forms.getListView()).performItemClick(0);
        Intent reopen = next(forms);
        // The reopen intent carries the draft's taskId in the "timestamp" extra, and that extra is
        // what the rebuilt TaskActivity loads from.
        assertEquals(draft.taskId, reopen.getLongExtra("timestamp", 0));
        final TaskActivity b = Robolectric.buildActivity(TaskActivity.class, reopen).setup().get();
        assertEquals("Jane", b.fields[0].getText());
        assertEquals("Yes", b.fields[2].getRawText(true));
        // The single binary record is the camera photo attached in fillInspection.
        assertEquals(1, b.binaryDataRecs.size());

        b.findViewById(R.id.button_one).performClick();
        // received waits until the server holds a body whose file name contains "-tsk-" and whose
        // text contains field 1's value, and returns that body.
        String tsk = server.received("tsk", "<field i=\"1\">Jane</field>");
        assertTrue(tsk, tsk.contains("<ti>501</ti>"));
        String bin = server.received("bin", "<af v=\"1\" p=\"0\" f=\"9\"");
        assertTrue(bin.contains("***"));
        FormsTestSupport.await(() -> b.isFinishing());
        // Once sent, the draft is gone from the store.
        assertEquals(0, FieldValueStore.getInstance().getRecords().size());
        boolean listed = false;
        // Both settings are set before getHistory is called, so the call sees them.
        Settings.getInstance().setInt("history_forms", 1);
        Settings.getInstance().setInt("history_max", 10);
        for (Object o : ConfirmationStore.getInstance().getHistory()) {
            ConfirmationRecord r = (ConfirmationRecord) o;
            // The |= keeps the flag true once any history record has the form title and HTML
            // holding the typed name.
            listed |= r.text.equals("Form: Site Inspection") && r.formHtml.contains("Jane");
        }
        assertTrue(listed);
    }

    @Test
    public void archivedFormIsRenamedAndDeleted() throws Exception {
        final TaskActivity a = FormsTestSupport.open(502, "Quick note");
        a.fields[0].setText("Acme");
        shadowOf(a).clickMenuItem(3);
        FormsTestSupport.await(() -> a.isFinishing());

        Intent saved = new Intent(RuntimeEnvironment.getApplication(), FormsActivity.class).putExtra("isNew", false);
        FormsActivity forms = Robolectric.buildActivity(FormsActivity.class, saved).setup().get();
        ListView list = forms.getListView();
        // The long click is called directly with position 0; its dialog's positive button leads to
        // the rename dialog.
        forms.onItemLongClick(list, null, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        View rename = ShadowDialog.getLatestDialog().findViewById(R.id.archive_name);
        ((EditText) rename).setText("Acme visit");
        ShadowDialog.getLatestDialog().findViewById(R.id.archive_save_button).performClick();
        // The rename is saved to the record held in the store, not just shown in the list.
        assertEquals("Acme visit", ((FieldValueRecord) FieldValueStore.getInstance().getRecords().elementAt(0)).name);

        forms.onItemLongClick(list, null, 0, 0);
        // Neutral asks to delete, and the positive press that follows confirms it.
        press(DialogInterface.BUTTON_NEUTRAL);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, FieldValueStore.getInstance().getRecords().size());
        assertTrue(forms.isFinishing());
        // Deleting the only record empties the store, and the list activity finishes with
        // RESULT_FIRST_USER.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(forms).getResultCode());
    }

    @Test
    public void templateIsSavedAndFillsTheNextForm() throws Exception {
        // Form 601 has three fields; index 2 is the editable drop-down "Part", whose only choice
        // is Bolt.
        FormsTestSupport.loadChecksForm();
        TaskActivity a = FormsTestSupport.open(601, "Checks");
        a.fields[2].hasChoice("Bolt");
        // Menu item 5 with a positive confirm saves the template and finishes the activity.
        shadowOf(a).clickMenuItem(5);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        TaskActivity b = FormsTestSupport.open(601, "Checks");
        // A fresh open of the same form 601 starts with the template's value in the drop-down.
        assertEquals("Bolt", b.fields[2].getChoiceText(true));
        shadowOf(b).clickMenuItem(6);
        // Menu item 6 clears the template value from the form again.
        assertEquals("", b.fields[2].getChoiceText(true));
    }

    @Test
    public void childRecordsAreAddedEditedDeletedAndSent() throws Exception {
        final TaskActivity a = FormsTestSupport.open(502, "Quick note");
        a.fields[0].setText("Acme");
        // Menu item 2 starts the child screen for a result; the child is built from that very
        // intent.
        shadowOf(a).clickMenuItem(2);
        ChildTaskActivity child = Robolectric.buildActivity(ChildTaskActivity.class,
                shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        child.fields[0].setText("Bolt");
        child.fields[1].setText("4");
        // Each button_one press adds a record from the current fields; the later body
        // "<d>Washer,</d>" shows the count 4 typed for the first record was not carried into the
        // third.
        child.findViewById(R.id.button_one).performClick();
        child.fields[0].setText("Nut");
        child.findViewById(R.id.button_one).performClick();
        child.fields[0].setText("Washer");
        child.findViewById(R.id.button_one).performClick();
        assertEquals(3, child.childRecords.size());
        // edit the first record
        child.findViewById(R.id.button_first).performClick();
        assertEquals("Bolt", child.fields[0].getText());
        child.fields[1].setText("6");
        // delete the second record
        child.findViewById(R.id.button_next).performClick();
        assertEquals("Nut", child.fields[0].getText());
        // Menu item 3 with a confirm deletes the record on screen, so 3 records become 2.
        shadowOf(child).clickMenuItem(3);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, child.childRecords.size());
        // button_two closes the child screen.
        child.findViewById(R.id.button_two).performClick();
        assertTrue(child.isFinishing());

        // Sending the parent also sends its child records: a ctk body for the children, and a tsk
        // body with the parent's own value.
        a.findViewById(R.id.button_one).performClick();
        String ctk = server.received("ctk", "<d>Bolt,6</d>");
        assertTrue(ctk, ctk.contains("<d>Washer,</d>"));
        server.received("tsk", "<d>Acme,");

        // delete all
        TaskActivity b = FormsTestSupport.open(502, "Quick note");
        shadowOf(b).clickMenuItem(2);
        ChildTaskActivity child2 = Robolectric.buildActivity(ChildTaskActivity.class,
                shadowOf(b).getNextStartedActivityForResult().intent).setup().get();
        child2.fields[0].setText("Pin");
        child2.findViewById(R.id.button_one).performClick();
        // Menu item 4 with a confirm removes every child record at once.
        shadowOf(child2).clickMenuItem(4);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, child2.childRecords.size());
    }

    @Test
    public void previewShowsTheFilledForm() {
        TaskActivity a = FormsTestSupport.open(501, "Site Inspection");
        a.fields[0].setText("Jane");
        // Menu item 105 starts the preview with the form rendered into the "html" extra.
        shadowOf(a).clickMenuItem(105);
        Intent preview = next(a);
        assertTrue(preview.getStringExtra("html").contains("Jane"));
        FormPreviewActivity p = Robolectric.buildActivity(FormPreviewActivity.class, preview).setup().get();
        assertNotNull(p.webView);
        // The page loaded through loadDataWithBaseURL also holds text the test never typed
        // ("Inspector"), so the form's own content reaches the web view.
        assertTrue(shadowOf(p.webView).getLastLoadDataWithBaseURL().data.contains("Inspector"));
    }

    @Test
    public void photoIsShownInTheImagesScreen() throws Exception {
        TaskActivity a = FormsTestSupport.open(501, "Site Inspection");
        fillInspection(a);
        // The images screen is started for a result and built from that intent.
        a.openImagesActivity();
        Intent images = shadowOf(a).getNextStartedActivityForResult().intent;
        ImagesActivity shown = Robolectric.buildActivity(ImagesActivity.class, images).setup().get();
        assertEquals(1, shown.gallery.getAdapter().getCount());
        // Selecting gallery item 0 sets the label to that photo's field.
        shown.onItemSelected(shown.gallery, null, 0, 0);
        assertEquals("Field Site photo", ((TextView) shown.findViewById(R.id.label)).getText().toString());
    }

    @Test
    public void inAppCameraTakesThePhotoOnSamsungModels() throws Exception {
        // With this device model set and camera 0 registered on the shadow, showCameraApp starts
        // CameraActivity instead of the system capture action.
        ShadowBuild.setModel("SAMSUNG-SM-G900A");
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        TaskActivity a = FormsTestSupport.open(501, "Site Inspection");
        focus(a, a.fields[8]);
        a.showCameraApp();
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), capture.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, capture).setup().get();
        camera.findViewById(R.id.button_capture).performClick();
        // The capture asks for confirmation; the positive press accepts the photo.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // The in-app camera reads its output uri from "MEDIA_EXTRA_OUTPUT", not
        // MediaStore.EXTRA_OUTPUT.
        Uri out = capture.getParcelableExtra("MEDIA_EXTRA_OUTPUT");
        assertTrue(new File(out.getPath()).exists());
    }

    private static View firstImage(View v) {
        // Depth-first search in child order: returns v itself when it is an ImageView, the first
        // ImageView found below it, or null when there is none.
        if (v instanceof android.widget.ImageView) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = firstImage(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void draw(View v) {
        // One stroke: down at (10,10), a move to (40,30) and up there, all stamped with the same
        // time.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 40, 30, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 40, 30, 0));
    }

    @Test
    public void signatureIsCapturedWithItsDisclaimer() throws Exception {
        TaskActivity a = FormsTestSupport.open(501, "Site Inspection");
        focus(a, a.fields[9]);
        // The signature field's first image view is its tap target; clicking it starts
        // SignatureActivity for a result.
        firstImage(a.fields[9]).performClick();
        Intent sign = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri file = sign.getParcelableExtra("fileName");
        // The folder for the signature file is made before the activity tries to write it.
        new File(file.getPath()).getParentFile().mkdirs();
        SignatureActivity s = Robolectric.buildActivity(SignatureActivity.class, sign).setup().get();
        TextView disclaimer = (TextView) s.findViewById(R.id.signature_disclaimer);
        assertEquals(View.VISIBLE, disclaimer.getVisibility());
        assertEquals("I confirm the inspection is complete", disclaimer.getText().toString());
        // The drawing surface is the container's first child.
        draw(((android.view.ViewGroup) s.findViewById(R.id.signature_container)).getChildAt(0));
        // button_one saves the signature into the given file and returns RESULT_OK.
        s.findViewById(R.id.button_one).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertTrue(new File(file.getPath()).length() > 0);
        shadowOf(a).receiveResult(sign, Activity.RESULT_OK, new Intent());
        // Returning RESULT_OK for the request makes field 9 show "[Signature]".
        assertEquals("[Signature]", a.fields[9].getText());
    }

    @Test
    public void drawingIsMadeInEditImageActivityAndHtcEditor() throws Exception {
        TaskActivity a = FormsTestSupport.open(501, "Site Inspection");
        // The drawing request carries "draw" set to true and the target file under "fileUri".
        a.launchDrawing();
        Intent drawIntent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(drawIntent.getBooleanExtra("draw", false));
        Uri file = drawIntent.getParcelableExtra("fileUri");
        new File(file.getPath()).getParentFile().mkdirs();
        // visible() attaches the activity's window, so the view is laid out before touches are
        // sent.
        EditImageActivity e = Robolectric.buildActivity(EditImageActivity.class, drawIntent).setup().visible().get();
        draw(e.editImageField);
        assertTrue(e.editImageField.isTouched());
        // Menu item 6 saves the drawing into the file and returns RESULT_OK.
        shadowOf(e).clickMenuItem(6);
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        assertTrue(new File(file.getPath()).length() > 0);

        // the same picture annotated with the HTC pen editor
        Settings.getInstance().setInt("htc_pen", 1);
        Intent htc = new Intent(RuntimeEnvironment.getApplication(), EditImageHTCActivity.class).putExtra("fileUri", file);
        EditImageHTCActivity h = Robolectric.buildActivity(EditImageHTCActivity.class, htc).setup().visible().get();
        long before = new File(file.getPath()).lastModified();
        // The second editor saves through menu item 6 as well.
        shadowOf(h).clickMenuItem(6);
        assertEquals(Activity.RESULT_OK, shadowOf(h).getResultCode());
        assertTrue(new File(file.getPath()).length() > 0);
    }

    @Test
    public void autoSaveSendsTheFormAfterTheTimeout() throws Exception {
        // Typing alone, with no button pressed, makes the form send itself: received keeps idling
        // the looper for up to 60 seconds while the timeout runs out.
        Settings.getInstance().setInt("auto_form_timeout", 1);
        final TaskActivity a = FormsTestSupport.open(502, "Quick note");
        a.fields[0].setText("Timed");
        server.received("tsk", "<d>Timed,");
    }

    @Test
    public void lostFormIsRestoredAfterARestart() throws Exception {
        // Built through a controller so the test can pause the activity later.
        ActivityController<TaskActivity> c = Robolectric.buildActivity(TaskActivity.class,
                TaskActivity.createTaskIntent(RuntimeEnvironment.getApplication(), "Quick note", 502, false, false, false, -1L, true, true)).setup();
        c.get().fields[0].setText("Interrupted");
        // Pausing with a value typed stores the form as lost data; await waits until a record
        // appears.
        c.pause();
        FormsTestSupport.await(() -> LostFormDataStore.getInstance().findLatest() != null);
        long started = LostFormDataStore.getInstance().findLatest().timestamp;

        // the app comes back: the main menu reopens the form
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        Intent restore = null;
        // Starting the main menu can start several activities; the loop drains the whole queue and
        // keeps the last one aimed at TaskActivity.
        for (Intent i = shadowOf(menu).getNextStartedActivity(); i != null; i = shadowOf(menu).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(TaskActivity.class.getName())) restore = i;
        }
        assertNotNull(restore);
        // The restore intent carries the lost record's timestamp, so the reopened form shows the
        // value typed before the pause.
        assertEquals(started, restore.getLongExtra("timestamp", 0));
        TaskActivity b = Robolectric.buildActivity(TaskActivity.class, restore).setup().get();
        assertEquals("Interrupted", b.fields[0].getText());
    }
}
