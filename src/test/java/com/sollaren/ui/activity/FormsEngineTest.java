/*
 * Opens forms delivered through FormsTestSupport in a TaskActivity and checks the form engine. The
 * tests cover the widget built for each field type, key filters and masks, required-field checks
 * on send, formulas, conditions that hide and disable fields, editable drop-down lists, print
 * labels and picking email addresses. Forms are opened by id: 501, 502 and 601, the last only
 * after loadChecksForm. Dialogs opened by fields are searched with find and inDialog, which walk
 * the latest dialog's view tree for a widget of a given class and, optionally, text. Values are
 * read back from the widgets and from buildFieldsString, the XML the form sends.
 */
package com.sollaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.sollaren.data.FieldDef;
import com.sollaren.data.FormScreen;
import com.sollaren.data.FormScreenStore;
import com.sollaren.data.PageDef;
import com.sollaren.mcomet.DataTestApp;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.ui.component.EmailChoiceItem;
import com.sollaren.ui.component.CustomCheckboxField;
import com.sollaren.ui.component.CustomChoiceField;
import com.sollaren.ui.component.CustomDateTimeField;
import com.sollaren.ui.component.CustomField;
import com.sollaren.ui.component.CustomLabelField;
import com.sollaren.ui.component.GradientButton;
import com.sollaren.ui.component.MaskField;
import com.sollaren.ui.component.RadioButtonPairField;
import com.sollaren.ui.filtering.FilteredEditField;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The form engine on the forms the stand-in server sends: fields, filters, rules, formulas, conditions, lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class FormsEngineTest {
    @Rule
    public FormsTestSupport server = new FormsTestSupport();

    /**
     * Depth-first search that returns the first matching view in child order, or null when nothing
     * matches. A view matches if it is an instance of type and, when text is non-null, its text
     * equals text; the cast means text can only be given for TextView subclasses.
     */
    private static View find(View v, Class type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((android.widget.TextView) v).getText().toString()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View inDialog(Class type, String text) {
        // Searches only the most recently shown dialog, so call it right after the action that
        // opens the dialog wanted.
        Dialog d = ShadowDialog.getLatestDialog();
        return find(d.getWindow().getDecorView(), type, text);
    }

    /** Types text key by key on the device's keyboard, as a user types. */
    private static void typeKeys(EditText field, String text) {
        // The virtual keyboard map turns each character into key down and up events, so the input
        // passes through the field's key filters, which setText would not do.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            field.dispatchKeyEvent(key);
        }
    }

    @Test
    public void everyFieldTypeIsBuiltOnScreen() {
        TaskActivity a = FormsTestSupport.open(501, "Site Inspection");
        CustomField[] f = a.fields;
        // Form 501 builds 15 fields, and the indexes below depend on that order.
        assertEquals(15, f.length);
        assertTrue(f[0].getField() instanceof FilteredEditField);
        assertTrue(f[1].getField() instanceof CustomChoiceField);
        // The drop-down starts on its default item.
        assertEquals("Office", f[1].getChoiceText(true));
        assertTrue(f[2].getField() instanceof RadioButtonPairField);
        assertTrue(f[3].getField() instanceof CustomCheckboxField);
        assertEquals(1700000000000L, ((CustomDateTimeField) f[4].getField()).getDate());
        assertTrue(f[5].getField() instanceof MaskField);
        assertTrue(f[10].getField() instanceof MaskField);
        assertTrue(f[11].isEmailField());
        // A label is the first child of its CustomField rather than its field widget.
        assertTrue(f[12].getChildAt(0) instanceof CustomLabelField);
        assertTrue(f[13].getField() instanceof GradientButton);
        // All 15 fields start visible.
        for (CustomField field : f) {
            assertEquals(View.VISIBLE, field.getVisibility());
        }
    }

    @Test
    public void typingIsFilteredByTheFieldsCharacterRules() {
        TaskActivity a = FormsTestSupport.open(502, "Quick note");
        EditText customer = (EditText) a.fields[0].getField();
        EditText phone = (EditText) a.fields[1].getField();
        // The customer field drops the digit and the exclamation mark but keeps letters and the
        // space.
        typeKeys(customer, "Jo3 Doe!");
        // The phone field keeps only digits, so "5a5-1" becomes "551".
        typeKeys(phone, "5a5-1");
        assertEquals("Jo Doe", customer.getText().toString());
        assertEquals("551", phone.getText().toString());
        // a scanned value with a bad character is refused with a message
        assertFalse(a.setFieldValue("12x", a.fields[1], false));
        assertEquals("551", phone.getText().toString());
        // The refusal is reported in a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void requiredFieldLeftEmptyIsRefusedWithItsMessage() {
        TaskActivity a = FormsTestSupport.open(501, "Site Inspection");
        // saveAndSend throws with a message naming the caption of the first empty required field.
        try {
            a.saveAndSend(false, false, null);
            fail("sent without the required field");
        } catch (Exception e) {
            assertEquals("Please enter a value for Inspector.", e.getMessage());
        }
        // Once that field is filled, the radio pair is reported next; each failure names one
        // field.
        a.fields[0].setText("Jane");
        try {
            a.saveAndSend(false, false, null);
            fail("sent without the required radio answer");
        } catch (Exception e) {
            assertEquals("Please enter a value for Area safe?.", e.getMessage());
        }
    }

    @Test
    public void maskRefusesBadValues() {
        TaskActivity a = FormsTestSupport.open(501, "Site Inspection");
        MaskField hours = (MaskField) a.fields[5].getField();
        // The Hours mask refuses "123" outright and leaves the field empty.
        hours.setText("123");
        assertEquals("", hours.getText().toString());
        // Starting from "12.5", the first appended digit is kept and the second is dropped,
        // leaving "12.55".
        hours.setText("12.5");
        hours.getText().append("5");
        hours.getText().append("5");
        assertEquals("12.55", hours.getText().toString());
        MaskField phone = (MaskField) a.fields[10].getField();
        // Eleven digits are refused. Six are accepted, and getRawText(true) shows them in the
        // pattern with underscores in the four places still empty.
        phone.setText("55512345678");
        assertEquals("", phone.getText().toString());
        phone.setText("555123");
        assertEquals("(555) 123-____", phone.getRawText(true));
    }

    @Test
    public void formulasRecomputeWhenInputsChange() throws Exception {
        TaskActivity a = FormsTestSupport.open(501, "Site Inspection");
        MaskField total = (MaskField) a.fields[7].getField();
        // The total is computed rather than typed, so its widget does not take focus.
        assertFalse(total.isFocusable());
        ((MaskField) a.fields[5].getField()).setText("2");
        ((MaskField) a.fields[6].getField()).setText("10");
        // the form's last formula for Labour total is Hours * 2 + Rate
        assertEquals("14.00", total.getText().toString());

        // Parts total sums the Cost of the records of the repeat page
        a.fields[13].getField().performClick();
        // The button field starts ChildTaskActivity for a result; the repeat page is built from
        // that same intent.
        ChildTaskActivity child = Robolectric.buildActivity(ChildTaskActivity.class,
                shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        child.fields[0].setText("Filter");
        ((MaskField) child.fields[1].getField()).setText("12.50");
        // Two records are entered, the second saved with button_two, which closes the page. Parts
        // total is then 12.50 + 7.25 = 19.75.
        child.findViewById(R.id.button_one).performClick();
        child.fields[0].setText("Belt");
        ((MaskField) child.fields[1].getField()).setText("7.25");
        child.findViewById(R.id.button_two).performClick();
        assertTrue(child.isFinishing());
        assertEquals("19.75", ((MaskField) a.fields[14].getField()).getText().toString());
    }

    @Test
    public void conditionalFieldsEnableAndDisable() throws Exception {
        // Form 601 is only opened after loadChecksForm.
        FormsTestSupport.loadChecksForm();
        TaskActivity a = FormsTestSupport.open(601, "Checks");
        CustomField describe = a.fields[1];
        // The describe field starts both disabled and GONE.
        assertFalse(describe.isEnabled());
        assertEquals(View.GONE, describe.getVisibility());
        RadioButtonPairField damage = (RadioButtonPairField) a.fields[0].getField();
        damage.check(1);
        // Selecting answer 1 of the damage pair enables and shows it.
        assertTrue(describe.isEnabled());
        assertEquals(View.VISIBLE, describe.getVisibility());
        describe.setText("Dent");
        // fields[1] is written to the XML as i="2".
        assertTrue(a.buildFieldsString().toString().contains("<field i=\"2\">Dent</field>"));
        damage.check(2);
        assertFalse(describe.isEnabled());
        // Disabling the field removes its value from the XML as well as from view.
        assertFalse(a.buildFieldsString().toString().contains("Dent"));
    }

    @Test
    public void dropDownItemsAreAddedAndDeleted() throws Exception {
        FormsTestSupport.loadChecksForm();
        TaskActivity a = FormsTestSupport.open(601, "Checks");
        CustomField part = a.fields[2];
        // The field's stored definition, so the test can check that edits to the list are saved
        // there as well as shown.
        FieldDef def = (FieldDef) ((PageDef) FormScreenStore.getInstance().findById(601).pages.elementAt(0)).fields.elementAt(2);

        part.getField().performClick();
        ((EditText) inDialog(EditText.class, null)).setText("Washer");
        // The added text becomes the chosen item and is also stored in the definition's keyOrder.
        inDialog(Button.class, "Add").performClick();
        assertEquals("Washer", part.getChoiceText(true));
        assertTrue(def.keyOrder.contains("Washer"));

        part.getField().performClick();
        ListView list = (ListView) inDialog(ListView.class, null);
        // The test builds the first row's view and calls the long-click handler directly; it asks
        // for confirmation, which the positive button gives.
        View row = list.getAdapter().getView(0, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirmation posted to the main looper before the checks.
        ShadowLooper.idleMainLooper();
        // One item is left after the delete, and the choice falls back to empty text.
        assertEquals(1, part.getDropDownList().size());
        assertEquals("", part.getChoiceText(true));
        assertFalse(def.keyOrder.contains("Washer"));
    }

    @Test
    public void scannedValueOfADropDownChoosesTheListedItem() throws Exception {
        FormsTestSupport.loadChecksForm();
        TaskActivity a = FormsTestSupport.open(601, "Checks");
        CustomField part = a.fields[2];
        // A scanned value that matches a listed item selects it and adds nothing, so the list
        // still holds one item.
        assertTrue(a.setFieldValue("Bolt", part, false));
        assertEquals("Bolt", part.getChoiceText(true));
        assertEquals(1, part.getDropDownList().size());
    }

    @Test
    public void printLabelsListEachGroupOfAPageInOrder() {
        TaskActivity a = FormsTestSupport.open(502, "Quick note");
        // A hand-built second page whose three fields have group indexes 1, 2 and 2.
        PageDef parts = new PageDef();
        parts.pageIndex = 1;
        String[] captions = {"Bolt", "Nut", "Washer"};
        int[] groups = {1, 2, 2};
        for (int i = 0; i < captions.length; i++) {
            FieldDef def = new FieldDef();
            def.caption = captions[i];
            def.groupIndex = groups[i];
            parts.fields.addElement(def);
        }
        // Replaces the open form's definition with an empty first page and the built page, so
        // buildPageFieldLabels works from these alone.
        a.fieldSetRec = new FormScreen();
        a.fieldSetRec.pages = new Vector();
        a.fieldSetRec.pages.addElement(new PageDef());
        a.fieldSetRec.pages.addElement(parts);
        // The expected result is one list holding all three captions in field order.
        assertEquals("[[Bolt, Nut, Washer]]", a.buildPageFieldLabels().toString());
    }

    @Test
    public void aBlankDropDownItemIsNotStored() throws Exception {
        FormsTestSupport.loadChecksForm();
        TaskActivity a = FormsTestSupport.open(601, "Checks");
        FieldDef def = (FieldDef) ((PageDef) FormScreenStore.getInstance().findById(601).pages.elementAt(0)).fields.elementAt(2);
        // Size before the attempt, to show that a blank entry is not stored.
        int stored = def.keyOrder.size();

        a.fields[2].getField().performClick();
        ((EditText) inDialog(EditText.class, null)).setText("  ");
        inDialog(Button.class, "Add").performClick();
        assertEquals(stored, def.keyOrder.size());
    }

    @Test
    public void emailsArePickedFromContacts() throws Exception {
        Vector contacts = new Vector();
        // One contact; the list shown has two entries, the field's existing address at position 0
        // and this contact at position 1.
        contacts.addElement(new EmailChoiceItem("Jo Smith", "jo@example.com", "Work", false, 1));
        MainApp.setFormItems(contacts);
        TaskActivity a = FormsTestSupport.open(501, "Site Inspection");
        CustomField copyTo = a.fields[11];
        copyTo.getField().performClick();
        ListView list = (ListView) inDialog(ListView.class, null);
        assertEquals(2, list.getAdapter().getCount());
        // Selects the contact at position 1 before Done is pressed.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        inDialog(Button.class, "Done").performClick();
        // The widget joins the addresses with ", ", while the sent XML joins them with ";" in the
        // eml attribute.
        assertEquals("office@example.com, jo@example.com", ((CustomChoiceField) copyTo.getField()).getText().toString());
        a.fields[0].setText("Jane");
        String fields = a.buildFieldsString().toString();
        assertTrue(fields, fields.startsWith("<fd eml=\"office@example.com;jo@example.com\" "));
        assertNotNull(fields);
    }
}
