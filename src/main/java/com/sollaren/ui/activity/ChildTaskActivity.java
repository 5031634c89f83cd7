/*
 * Lets the user enter, browse, edit and delete a list of repeatable child records for one data
 * page, where each record holds one value slot per footer field and images are linked to a record
 * by a StoreRecord parentId equal to the record's position. Records and images for each page are
 * kept in the static cache as a VectorPair keyed by page number. onCreate loads them, snapshots
 * both lists to byte streams and starts on a blank record past the end. The navigation handlers
 * save the current record before moving pageIndex. commitAndFinish writes the lists back to the
 * cache, restoring the snapshot first when undoing, and deletes image files no record references.
 * The static helpers read the cache, falling back to FieldValueStore by task id, to render HTML,
 * hand per-record data to MiscUtils.appendFields, or queue XML posts.
 */
package com.sollaren.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollaren.data.ChildTaskRec;
import com.sollaren.data.ExpressionNode;
import com.sollaren.data.FieldValueRecord;
import com.sollaren.data.FieldValueStore;
import com.sollaren.data.FormScreen;
import com.sollaren.data.PageDef;
import com.sollaren.data.Settings;
import com.sollaren.data.StoreRecord;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.ui.Dialogs;
import com.sollaren.ui.component.ChoiceItem;
import com.sollaren.ui.component.EmailChoiceItem;
import com.sollaren.ui.component.CustomField;
import com.sollaren.ui.component.FieldTag;
import com.sollaren.ui.component.Separator;
import com.sollaren.util.DebugLog;
import com.sollaren.util.MiscUtils;
import com.sollaren.util.XmlWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ChildTaskActivity extends BaseFieldsActivity implements View.OnClickListener {

    /**
     * Maps a data page number to a VectorPair of (child records, binary records). It is shared by
     * every instance and by the static helpers, written by commitAndFinish, and emptied only by
     * clearCache.
     */
    public static Hashtable cache = new Hashtable();

    /**
     * The launching intent, handed back as result data when commitAndFinish calls setResult.
     */
    private Intent intent;

    /**
     * Raised when saving an existing record that has become fully blank deletes it. deleteRecords
     * has then already repositioned, so the Next or Previous click that triggered the save skips
     * its own move; those handlers reset the flag afterwards.
     */
    private boolean skipNext = false;

    /**
     * Set once a record is appended or records are deleted; confirmClose uses it, together with
     * imageDeleted, to decide whether a save prompt is needed for an untouched form.
     */
    private boolean dirty = false;
    private FieldTag fieldTag = new FieldTag();

    /**
     * Snapshot of childRecords taken in onCreate: an int count followed by each record's writeTo
     * output. commitAndFinish(true) replays it to undo the session.
     */
    private ByteArrayInputStream savedRecordsStream = null;

    /**
     * Snapshot of binaryDataRecs in the same layout. On restore each record's value is taken by
     * position from binaryNames, which onCreate fills in the same order.
     */
    private ByteArrayInputStream savedBinaryStream = null;

    private Vector binaryNames = null;

    private String baseTitle;

    /**
     * Image file names to check at commit: those present when the screen opened plus every image
     * created since. Any name not held by a binary record at commit time has its file deleted.
     */
    private Vector pendingNames;
    /**
     * Raised by saveAndClose and lowered whenever saveCurrentRecord reaches its final return
     * paths.
     */
    boolean submitting = false;
    /**
     * Expression nodes taken from the PageDef whose pageIndex equals pageNumber. saveAndClose has
     * each one aggregate the full record list, and getChildExpressionNodes exposes the list to the
     * base class.
     */
    public Vector valueListeners;

    // ================================== Construction ==================================

    public ChildTaskActivity() {
        // The child screen reuses the task layout; navigation and button setup happen in onCreate.
        super(R.layout.task_activity);
    }

    // ================================== Backing Array ==================================

    public Vector childRecords = null;

    /**
     * Handles Back. When the form is empty, or it is a new record whose fields all validate, the
     * save prompt appears only if something changed (dirty or imageDeleted); otherwise the screen
     * commits without undo. A partly filled invalid form, or an existing record being edited,
     * always gets the three-choice prompt. Its choices are handled by
     * ChildTaskChoiceClickListener.
     */
    private void confirmClose() {
        if ((!hasAnyValue()) || (allFieldsValid() && !isEditingExisting())) {
            if (dirty || imageDeleted) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.save_changes);
                String[] arrayOfString = {getString(R.string.save), getString(R.string.discard), getString(R.string.cancel)};
                builder.setAdapter(new ArrayAdapter(this, R.layout.list_row, R.id.name, arrayOfString), new ChildTaskChoiceClickListener(this)).show();
                return;
            }
            commitAndFinish(false);
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.save_changes);
            String[] arrayOfString = {getString(R.string.save), getString(R.string.discard), getString(R.string.cancel)};
            builder.setAdapter(new ArrayAdapter(this, R.layout.list_row, R.id.name, arrayOfString), new ChildTaskChoiceClickListener(this)).show();
        }
    }

    /**
     * Removes the images of the record at pageIndex and shifts later images down by one, keeping
     * parentId equal to record position after that record goes away. Example with pageIndex 1 and
     * parentIds 0,1,2,1: the result is 0,1, where the surviving 1 was the former 2.
     */
    final void removeBinaryAtCurrent(){
        int j= binaryDataRecs.size();
        if(j > 0){
            // k advances only when nothing was removed, so the element that slid into slot k is
            // examined too, while j tracks the shrinking size.
            for (int k=0; k<j; ) {
                StoreRecord sr = (StoreRecord) binaryDataRecs.elementAt(k);
                if(sr.parentId == pageIndex){
                    binaryDataRecs.removeElementAt(k);
                    j--;
                    continue;
                }
                else if(sr.parentId > pageIndex){
                    sr.parentId--;
                }
                k++;
            }
        }
    }

    /**
     * pageIndex ranges from 0 to childRecords.size(). Any value below the size points at a stored
     * record, and the value equal to the size means a new, not yet stored record.
     */
    private boolean isEditingExisting() {
        return pageIndex < childRecords.size();
    }

    /**
     * For each field with an image or attachment, strips Separator and HorizontalScrollView
     * children from the first slots and appends one fresh Separator. moveToRecord and the More
     * action call it so image rows from the previous record do not remain.
     */
    private void addSeparators() {
        for (int i = 0; i < fields.length; i++) {
            CustomField customField = fields[i];
            FieldTag tag = (FieldTag) customField.getTag();
            if (tag.hasImage || tag.hasAttachment) {
                for (int j = 0; j < 4; j++) {
                    View view = customField.getChildAt(j);
                    if (view != null) {
                        String name = view.getClass().getName();
                        if (name.equals("com.sollaren.ui.component.Separator") || name.equals("android.widget.HorizontalScrollView")) {
                            customField.removeViewAt(j);
                            // Stepping j back after removeViewAt re-examines the child that
                            // shifted into the same slot.
                            j--;
                        }
                    }
                }
                customField.addView(new Separator(this));
            }
        }
    }

    /**
     * Builds the position label. With settings flag 8 and pageIndex 1 of 3 records, the title view
     * shows "Repeatable (2/3)". On a new record the _new string replaces the number. Otherwise
     * baseTitle gets the same suffix, except when limit is 1, where the base title stands alone.
     */
    final void updateTitle() {
        StringBuffer stringBuffer = new StringBuffer();
        if (settings.isCmwEnabled(8)) {
            stringBuffer.append("Repeatable ").append("(");
            if (isEditingExisting()) {
                stringBuffer.append((pageIndex + 1));
            } else {
                stringBuffer.append(getString(R.string._new));
            }
            stringBuffer.append("/").append(childRecords.size()).append(")");
            ((TextView) findViewById(R.id.title)).setText(stringBuffer.toString());
        } else {
            stringBuffer.append(baseTitle);
            if (limit != 1) {
                stringBuffer.append("(");
                if (isEditingExisting()) {
                    stringBuffer.append((pageIndex + 1));
                } else {
                    stringBuffer.append(getString(R.string._new));
                }
                stringBuffer.append("/").append(childRecords.size()).append(")");
            }
            setScreenTitle(stringBuffer.toString());
        }
    }

    // ================================== Intent Creation ==================================

    public static Intent createIntent(Context context, FormScreen formScreen) {
        // Uses -1 as the page index and adds no limit extra, so onCreate reads limit 0, meaning no
        // cap.
        return createIntent(context, context.getString(R.string.child_fields), formScreen, -1);
    }

    /**
     * onCreate reads "title" as baseTitle, "dataPageIndex" as the cache key pageNumber, and
     * "limit", which defaults to 0 here.
     */
    public static Intent createIntent(Context context, String title, FormScreen formScreen, int dataPageIndex) {
        Intent intent = new Intent(context, ChildTaskActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("fieldSetId", formScreen.taskId);
        intent.putExtra("dataPageIndex", dataPageIndex);
        return intent;
    }

    /**
     * A limit of 1 gives single-record mode with no navigation or More; any other positive value
     * caps how many records can be added.
     */
    public static Intent createIntentWithLimit(Context context, String title, FormScreen formScreen, int dataPageIndex, int limit) {
        Intent intent = new Intent(context, ChildTaskActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("fieldSetId", formScreen.taskId);
        intent.putExtra("dataPageIndex", dataPageIndex);
        intent.putExtra("limit", limit);
        return intent;
    }

    // ================================== HTML Marshaling ==================================

    public static String buildRecordsHtml(int dataPageId, int fieldSetId, Vector fields) {
        // Returns one two-column table row that holds a nested table per record headed "Record
        // (i/n)". Each nested table has one row per label in fields, in the same order as the
        // record's value slots. List-valued slots show only their first element. Images whose
        // parentId is the record index and whose type is the field index are embedded as base64
        // JPEG. Returns an empty string when there are no records.
        StringBuffer html = new StringBuffer("");
        Vector childRecs = null;
        Vector imageRecs = null;
        // Cached data from this session takes precedence over the stored FieldValueRecord for the
        // task.
        VectorPair vecPair = (VectorPair)cache.get(dataPageId);
        if(vecPair != null){
            childRecs = vecPair.getPrimary();
            imageRecs = vecPair.getSecondary();

        }
        else{
            FieldValueRecord rec = FieldValueStore.findByTaskId(fieldSetId);
            if (rec != null){
                childRecs = rec.rows;
                imageRecs = rec.sections;
            }
        }

        if (childRecs != null && childRecs.size() != 0) {
            html.append("<tr><td colspan='2'>");
            for (int i = 0; i < childRecs.size(); i++) {
                html.append("<table align='center' border='1' cellspacing='0' width='80%'><tr bgcolor='#b0c4d1'><td align='center' colspan='2'><font size='4'><b>Record (" + (i+1) + "/" + childRecs.size() + ")</b></font></td></tr>");
                ChildTaskRec rec = (ChildTaskRec) childRecs.elementAt(i);
                for (int k = 0; k < fields.size(); k++) {
                    html.append("<tr><td width ='50%'>" + escapeHtmlText((String) fields.elementAt(k)) + "</td><td>");
                    StringBuilder sb = new StringBuilder();
                    // Choices, dates and masked values are stored as Vectors. For a date the first
                    // element is the millisecond string, not the formatted date.
                    if (rec.values.elementAt(k) instanceof Vector) {
                        if(((Vector)rec.values.elementAt(k)).size() > 0) {
                            try {
                                sb.append(escapeHtmlText((String) ((Vector) rec.values.elementAt(k)).elementAt(0)));
                            } catch (final Exception e) {
                                DebugLog.log("Failed to attach child field - " + e);
                            }
                        }
                    }
                    else{
                        sb.append(escapeHtmlText((String) rec.values.elementAt(k)));
                    }

                    boolean addImage = false;
                    if((imageRecs != null) && (imageRecs.size() > 0)) {
                        StringBuilder imageSb = new StringBuilder("<div>");
                        for(int j=0; j < imageRecs.size(); j++){
                            StoreRecord imgRec = (StoreRecord)imageRecs.elementAt(j);
                            // An image belongs to this cell only when both its record index
                            // (parentId) and its field index (type) match.
                            if((imgRec.parentId == i) && (imgRec.type == k)) {
                                addImage = true;
                                imageSb.append("<img style='border:5px solid white' src='data:image/jpeg;base64," + MiscUtils.encodeImageBase64((String)imgRec.value) + "'>");
                            }
                        }
                        if(addImage){
                            sb.append(imageSb.toString() + "</div></td></tr>");
                        }
                    }


                    html.append(sb.append("</td></tr>"));                }
                html.append("</table>");
            }
            html.append("</td></tr>");
        }
        return html.toString();
    }

    /**
     * Null passes through as null; other text is XML-escaped so markup in user values cannot break
     * the table.
     */
    private static String escapeHtmlText(String text) {
        return text == null ? null : String.valueOf(XmlWriter.escapeXml(text));
    }

    // ================================== Export Records ===========================

    public static void exportRecords(int dataPageId, int fieldSetId, int userId, int totalOps, Vector fields) {
        // Uses the same cache-then-store lookup. For each record a new buffer receives a ctk
        // element holding the first totalOps values joined by commas, and that buffer is passed to
        // MiscUtils.appendFields with the labels, the heading "Child Form n" and all image
        // records. Does nothing when no records exist.
        Vector childRecs = null;
        Vector imageRecs = null;
        VectorPair vecPair = (VectorPair)cache.get(dataPageId);
        if(vecPair != null) {
            childRecs = vecPair.getPrimary();
            imageRecs = vecPair.getSecondary();
        }
        else{
            FieldValueRecord rec = FieldValueStore.findByTaskId(fieldSetId);
            if (rec != null) {
                childRecs = rec.rows;
                imageRecs = rec.sections;
            }
        }
        if(childRecs == null || childRecs.size() == 0)
            return;

        StringBuffer cde1 = new StringBuffer(XmlWriter.emptyString);
        StringBuffer cde2 = new StringBuffer(XmlWriter.emptyString);

        XmlWriter.appendOpenTag(cde1, "ctk");
        XmlWriter.appendUserId(cde1, userId);
        XmlWriter.appendIntElement(cde1, "st", fieldSetId);

        for (int i = 0; i < childRecs.size(); i++) {

            StringBuffer cde = new StringBuffer(cde2.toString());


            ChildTaskRec rec = (ChildTaskRec) childRecs.elementAt(i);

            XmlWriter.appendOpenTag(cde, "ctk");

            int j;
            for (j = 0; j < totalOps; j++) {
                Object value = rec.values.elementAt(j);
                // A list value contributes its first element, or null when empty; null and empty
                // strings still leave a comma so positions line up.
                String str = (value instanceof Vector) ? (((Vector) value).size() > 0 ? (String) ((Vector) value).elementAt(0) : null) : (String) value;
                if ((str != null) && (str.length() > 0)) {
                    cde.append(XmlWriter.escapeXml(str));
                }

                cde.append(',');
            }
            // Drops the trailing comma. For example, values "a", null and ["x","y"] give "a,,x".
            cde.setLength(cde.length() - 1);
            XmlWriter.appendEndTag(cde, "ctk");

            MiscUtils.appendFields(cde, fields, "Child Form " + (i+1), null, null, null, null, imageRecs);
        }
    }

    // ================================== Persistence ==================================

    public static void persistChildRecords(int dataPageId, int fieldSetId, int userId, int totalOps, boolean persist) {
        // Queues the records for upload as XML. A header carries the user id and the field set id
        // in "st". Each record becomes a c element with n = (flags + 1) & 0xff, s = its position,
        // and d holding the first totalOps values joined by commas. Image records are sent
        // afterwards through sendBinaryDataRecs, passing the persist flag. Does nothing when no
        // records exist.
        Vector recs = null;
        Vector imageRecs = null;
        VectorPair vecPair = (VectorPair)cache.get(dataPageId);
        if(vecPair != null) {
            recs = vecPair.getPrimary();
            imageRecs = vecPair.getSecondary();
        }
        else{
            FieldValueRecord rec = FieldValueStore.findByTaskId(fieldSetId);
            if (rec != null) {
                recs = rec.rows;
                imageRecs = rec.sections;
            }
        }
        if ((recs == null) || (recs.size() == 0))
            return;

        StringBuffer builder = new StringBuffer(XmlWriter.emptyString);
        XmlWriter.appendOpenTag(builder, "ctk");
        XmlWriter.appendUserId(builder, userId);
        XmlWriter.appendIntElement(builder, "st", fieldSetId);

        // The header is kept separately in builder so each batch can start again from it.
        StringBuffer stringBuffer = new StringBuffer(builder.toString());

        for (int index = 0; index < recs.size(); index++) {

            ChildTaskRec childTaskRecs = (ChildTaskRec) recs.elementAt(index);
            XmlWriter.appendOpenTag(stringBuffer, "c");
            // flags is stored as a byte, so the mask keeps the result in 0 to 255. For example,
            // flags 2 gives n 3.
            XmlWriter.appendIntElement(stringBuffer, "n",  (childTaskRecs.flags + 1) & 0xff);
            XmlWriter.appendIntElement(stringBuffer, "s", (index));

            XmlWriter.appendOpenTag(stringBuffer, "d");

            int op = 0;
            while (op < totalOps) {
                // A list that is empty keeps the empty default, and a failed cast leaves null.
                // Either way only the separating comma is written.
                String valueString = "";
                if (childTaskRecs.values.elementAt(op) instanceof Vector) {
                    if(((Vector)childTaskRecs.values.elementAt(op)).size() > 0) {
                        try {
                            valueString = (String) ((Vector) childTaskRecs.values.elementAt(op)).elementAt(0);
                        } catch (final Exception e) {
                            valueString = null;
                            DebugLog.log("Failed to attach child field - " + e);
                        }
                    }
                }
                else
                    valueString = (String) childTaskRecs.values.elementAt(op);
                if ((valueString != null) && (valueString.length() > 0)) {
                    stringBuffer.append(XmlWriter.escapeXml(valueString));
                }
                stringBuffer.append(',');
                op++;
            }

            stringBuffer.setLength(stringBuffer.length() - 1);
            XmlWriter.appendEndTag(stringBuffer, "d");
            XmlWriter.appendEndTag(stringBuffer, "c");

            // Send the records in batches of five

            if ((index % 5 == 4 && index > 0) || index == (recs.size() - 1)) {
                XmlWriter.appendEndTag(stringBuffer,"ctk");
                MainApp.getHttpPosterService().enqueue(MainApp.getAccountInfo(), stringBuffer.toString(), false);
                // Resets the buffer to the header alone for the next batch.
                stringBuffer.setLength(0);
                stringBuffer.append(builder.toString());
            }
        }

        if ((imageRecs != null) && (imageRecs.size() > 0)) {
            BaseFieldsActivity.sendBinaryDataRecs(fieldSetId, imageRecs, userId, persist);
        }
    }

    /**
     * 0 means no cap, 1 means single-record mode, and larger values cap the record count in
     * saveCurrentRecord and onCreate.
     */
    int limit;

    /**
     * With undo set, both lists are rebuilt from the onCreate snapshots. A failure is logged with
     * the RCT or RBD prefix and leaves the list only partly restored. Then the lists go into the
     * cache under pageNumber, each pending file no binary record refers to is deleted, status 8 is
     * cleared, and the activity finishes with result code 1.
     */
    public void commitAndFinish(boolean undo) {
        if (undo) {
            try {
                childRecords.removeAllElements();
                DataInputStream dataInputStream = new DataInputStream(savedRecordsStream);
                int size = dataInputStream.readInt();
                for (int i = 0; i < size; i++) {
                    // Each record is sized to the current field count before reading, matching how
                    // saveCurrentRecord creates records.
                    ChildTaskRec rec = new ChildTaskRec(fields.length);
                    rec.readFrom(dataInputStream);
                    childRecords.addElement(rec);
                }
            } catch (Exception e) {
                DebugLog.log(new StringBuffer().append("RCT:").append(e.toString()).toString());
            }
            try {
                binaryDataRecs.removeAllElements();
                DataInputStream dataInputStream = new DataInputStream(savedBinaryStream);
                int size = dataInputStream.readInt();
                for (int i = 0; i < size; ++i) {
                    StoreRecord rec = new StoreRecord();
                    rec.readFrom(dataInputStream);
                    rec.value = (String) binaryNames.elementAt(i);
                    binaryDataRecs.addElement(rec);
                }
            } catch (Exception e) {
                DebugLog.log(new StringBuilder().append("RBD:").append(e.toString()).toString());
            }
        }

        // The cache is updated before the file sweep, so it holds exactly the images whose files
        // survive.
        cache.put(pageNumber, new VectorPair(childRecords, binaryDataRecs));
        Iterator iter = pendingNames.iterator();
        while (iter.hasNext()) {
            String fileName = (String) iter.next();
            boolean wasSaved = false;
            // Matching compares file names via value.toString(). On discard, the restored snapshot
            // still names the original images, so their files are kept. On save, images removed in
            // this session are no longer listed and their files are deleted.
            for (Object o : binaryDataRecs) {
                StoreRecord sr = (StoreRecord)o;
                if (sr.value.toString().equals(fileName)) {
                    wasSaved = true;
                    break;
                }
            }
            if (!wasSaved) {
                deleteBinaryFile(fileName);
            }
        }
        // Clears the status that onCreate added for the lifetime of this screen.
        settings.removeStatus(8);
        setResult(1, intent);
        finish();
    }

    @Override
    protected void onImageCreated(String fileName) {
        pendingNames.add(fileName);
    }

    // ================================== EventHandler Interface ==================================

    @Override
    Vector getChildExpressionNodes() {
        return valueListeners;
    }

    @Override
    public void onClick(View v) {
        ++nodeCount;
        if (nodeCount >= 2) {
            return;
        }
        switch (v.getId()) {
            case R.id.button_one: {
                if (saveCurrentRecord(true)) {
                    addSeparators();
                }
                nodeCount = 0;
                break;
            }
            case R.id.button_two: {
                saveAndClose();
                nodeCount = 0;
                break;
            }
            case R.id.button_first: {
                if (saveCurrentRecord(false)) {
                    moveToRecord(0);
                }
                nodeCount = 0;
                break;
            }
            case R.id.button_previous: {
                // Skips the move when the save deleted a blank record, because deleteRecords
                // already chose the position.
                if (saveCurrentRecord(false) && !skipNext) {
                    moveToRecord(3);
                }
                skipNext = false;
                nodeCount = 0;
                break;
            }
            case R.id.button_next: {
                if (saveCurrentRecord(false) && !skipNext) {
                    moveToRecord(2);
                }
                skipNext = false;
                nodeCount = 0;
                break;
            }
            case R.id.button_last: {
                if (saveCurrentRecord(false)) {
                    moveToRecord(1);
                }
                nodeCount = 0;
                break;
            }
            default: {
                // Any other clickable view, such as an image thumbnail, goes to showImage.
                showImage(v);
                break;
            }
        }
    }

    // ================================== Activity Lifecycle Callbacks ==================================

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        DebugLog.log("ChildTaskActivity.onCreate()");
        DebugLog.log(new StringBuffer().append("ChildTaskActivity.onCreate(): MainApp.firstSetupCompleted = ").append(MainApp.firstSetupCompleted).toString());
        // Before initial setup has completed, the screen closes at once without reading the
        // intent.
        if (!MainApp.firstSetupCompleted) {
            DebugLog.log("ChildTaskActivity.onCreate(): !MainApp.firstSetupCompleted finishing ChildTaskActivity");
            finish();
            return;
        } else {
            intent = getIntent();
            if (intent == null) {
                DebugLog.log("ChildTaskActivity.onCreate(): intent == null");
            }
            baseTitle = intent.getStringExtra("title");
            // pageNumber keys the static cache, and limit defaults to 0, meaning no cap.
            pageNumber = intent.getIntExtra("dataPageIndex", 0);
            limit = intent.getIntExtra("limit", 0);

            childRecords = new Vector();
            multiPage = true;

            if(fieldSetRec == null) {
                DebugLog.log("ChildTaskActivity.onCreate(): fieldSetRec == null");
            }
            try {
                // If several PageDefs share the page index, the last match wins. Any exception
                // here, for example a null fieldSetRec, is printed and leaves valueListeners
                // unset.
                for(int i=0; i< fieldSetRec.pages.size(); i++){
                    if(((PageDef)fieldSetRec.pages.elementAt(i)).pageIndex == pageNumber){
                        valueListeners = ((PageDef)fieldSetRec.pages.elementAt(i)).cache;
                    }
                }
            }
            catch(Exception e){e.printStackTrace();}

            // The required-field mask is shifted by 10 here and again in saveCurrentRecord's
            // validation call, so the two must stay in step.
            initFields(fieldSetRec.footerFields, null, fieldSetRec.constraints >> 40, fieldSetRec.constraints2 >> 40, new int[]{30}, fieldSetRec.requiredFields >> 10);


            {
                // Records cached earlier in this session replace the fresh empty vector and
                // whatever binary list the base class set up.
                VectorPair vecPair = (VectorPair)cache.get(pageNumber);
                if(vecPair != null){
                    childRecords = vecPair.getPrimary();
                    binaryDataRecs = vecPair.getSecondary();
                }
            }
            if(buttonOne == null) {
                DebugLog.log("ChildTaskActivity.onCreate(): buttonOne == null");
            }
            // Only when limit is not 1 does More get wired and the navigation bar become visible
            // with its four buttons. In single-record mode More is hidden.
            if(limit != 1) {
                buttonOne.setOnClickListener(this);
                buttonOne.setText(R.string.more);

                findViewById(R.id.navigation_layout).setVisibility(View.VISIBLE);

                findViewById(R.id.button_first).setOnClickListener(this);
                findViewById(R.id.button_previous).setOnClickListener(this);
                findViewById(R.id.button_next).setOnClickListener(this);
                findViewById(R.id.button_last).setOnClickListener(this);
            }
            else{
                buttonOne.setVisibility(View.GONE);
            }

            buttonTwo.setText(R.string.done);
            buttonTwo.setOnClickListener(this);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.scroll_container).getLayoutParams();
            // Keeps the scrolling form above the navigation bar so the bar does not cover fields.
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.navigation_layout);

            skipNext = false;
            dirty = false;

            if(settings == null) {
                DebugLog.log("ChildTaskActivity.onCreate(): buttonOne == null");
            }
            settings.addStatus(8);

            if(childRecords == null) {
                DebugLog.log("ChildTaskActivity.onCreate(): childTaskRecs == null");
            }
            // The screen opens on a new record placed after the last stored one.
            pageIndex = childRecords.size();
            DebugLog.log("ChildTaskActivity.onCreate(): recIdx == " + pageIndex);

            // Used when the operation is canceled
            try {
                // Captures the records as they were on entry; a discard later restores exactly
                // this state.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream output = new DataOutputStream(bytes);
                output.writeInt(pageIndex);
                for (int i = 0;i < pageIndex; i++) {
                    ((ChildTaskRec) childRecords.elementAt(i)).writeTo(output);
                }
                savedRecordsStream = new ByteArrayInputStream(bytes.toByteArray());
            } catch (Exception e) {
                DebugLog.log(new StringBuffer().append("SCT:").append(e.toString()).toString());
            }
            updateTitle();
            resetFieldsAfterSave();

            if(fields == null) {
                DebugLog.log("ChildTaskActivity.onCreate(): fields == null");
            }
            // Fields are marked clean after the reset so the blank record does not count as
            // edited.
            for (int i = 0; i < fields.length; i++) {
                fields[i].setDirty(false);
            }

            fields[0].requestFieldFocus();
            // When the cap is already reached no new record may be added, so the last stored
            // record is shown instead.
            if ((limit > 0) && (childRecords.size() >= limit))
                moveToRecord(1);


            pendingNames = new Vector();

            // ************************ Binary Data Buffer *************************

            if(binaryDataRecs == null) {
                DebugLog.log("ChildTaskActivity.onCreate(): binaryDataRecs == null");
            }
            // Seeding pendingNames with the existing image names means an image removed during the
            // session has its file deleted on save, while a discard restores the record and keeps
            // the file.
            int size = binaryDataRecs.size();
            binaryNames = new Vector(size);

            // Used when the operation is canceled
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream output = new DataOutputStream(bytes);
                output.writeInt(size);
                for (int i = 0;i < size; ++i) {
                    StoreRecord sRec = (StoreRecord) binaryDataRecs.elementAt(i);
                    sRec.writeTo(output);
                    binaryNames.addElement(sRec.value);
                    pendingNames.add(sRec.value.toString());
                }
                savedBinaryStream = new ByteArrayInputStream(bytes.toByteArray());
            } catch (Exception e) {
                DebugLog.log(new StringBuffer().append("SBD:").append(e.toString()).toString());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids match onMenuItemSelected: 1 More, 2 Done, 3 Delete, 4 Delete all, 10 and 11 for
        // templates. More and Delete all are left out in single-record mode.
        super.onCreateOptionsMenu(menu);
        if(limit != 1) {
            menu.add(0, 1, 0, R.string.more);
            menu.add(0, 4, 0, R.string.delete_all);
        }
        menu.add(0, 2, 0, R.string.done);
        menu.add(0, 3, 0, R.string.delete);
        menu.add(0, 10, 0, R.string.save_template);
        menu.add(0, 11, 0, R.string.clear_template);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of the Back key, not a repeat, opens the save prompt.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // Returning true stops the default Back handling, so the screen closes only through
            // confirmClose's paths.
            confirmClose();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem menuItem) {
        // Items are handled here only when the base class did not already consume them.
        if (!super.onMenuItemSelected(featureId, menuItem)) {
            int itemId = menuItem.getItemId();
            if (itemId == 1) {
                if (saveCurrentRecord(true)) {
                    addSeparators();
                }
            } else if (itemId == 2) {
                saveAndClose();
            } else if (itemId == 3) {
                // Deletion of one record or of all records happens only after the user confirms,
                // through the given runnables.
                Dialogs.confirm(this, R.string.really_delete_child, new ChildTaskStopRunnable(this));
            } else if (itemId == 4) {
                Dialogs.confirm(this, R.string.really_delete_all_child, new ChildTaskStartRunnable(this));
            } else if (itemId == 5) {
                confirmClose();
            }
            else if (itemId == 10) {
                saveTemplate(new ChildTaskReloadRunnable(this));
            }
            else if (itemId == 11) {
                clearTemplate();
            }
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The template items are shown only when hasReferenceFlag is set.
        menu.findItem(10).setVisible(hasReferenceFlag);
        menu.findItem(11).setVisible(hasReferenceFlag);
        return true;
    }

    // ================================== Other Stuff ==================================

    public static boolean isCacheEmpty()
    {
        // Returns false as soon as any page has a cached record or image; an empty cache gives
        // true.
        if (cache.size() > 0) {
            Iterator iterator = cache.values().iterator();
            while (iterator.hasNext()) {
                VectorPair vecPair = (VectorPair)iterator.next();
                if(vecPair.getPrimary().size() > 0) return false;
                if(vecPair.getSecondary().size() > 0) return false;
            }
        }
        return true;
    }

    public static void deleteCachedFiles()
    {
        if (cache.size() > 0) {
            Iterator iter = cache.values().iterator();
            while (iter.hasNext()) {
                VectorPair vecPair = (VectorPair)iter.next();
                Iterator iter2 = vecPair.getSecondary().iterator();
                while (iter2.hasNext()) {
                    StoreRecord record = (StoreRecord)iter2.next();
                    ChildTaskActivity.deleteBinaryFile(record.value.toString());
                }
            }
        }
    }

    public static void clearCache() {
        // Only the entries are dropped; image files remain on disk unless deleteCachedFiles ran
        // first.
        cache.clear();
    }

    /**
     * Hides the soft keyboard, then saves the current record. If that fails (validation, too many
     * records, or the image prompt), the screen stays open. Otherwise each listener, from last to
     * first, aggregates all records, and the screen commits without undo.
     */
    final void saveAndClose() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        if ((currentFocus != null) && (inputMethodManager != null)) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        submitting = true;
        if (saveCurrentRecord(false)) {
            if (valueListeners != null) {
                for (int i = valueListeners.size()-1; i >= 0; i--) {
                    DebugLog.log("firing a child value listener");
                    ExpressionNode node = (ExpressionNode) valueListeners.elementAt(i);
                    if (node != null) {
                        node.aggregate(childRecords);
                    }
                }
            }
            commitAndFinish(false);
        }
    }

    /**
     * Stores the form into the record at pageIndex and returns true when the caller may go on
     * (move, add another or close). With addAnother set, a new blank record is opened afterwards.
     * Returns false when the cap is hit, validation fails, the size ceiling is exceeded, or the
     * image deletion prompt is shown.
     */
    private boolean saveCurrentRecord(boolean addAnother) {
        // Adding another is refused once the count equals a positive limit.
        if ((addAnother) && (limit > 0) && (childRecords.size() == limit)) {
            Toast.makeText(getApplicationContext(), "Maximum repeatable forms", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (hasAnyValue()) {
            ChildTaskRec childTaskRec;
            boolean addRecord = false;
            // An existing record keeps its position and has its values refilled in place; a new
            // one is appended only after validation.
            if (isEditingExisting()) {
                childTaskRec = (ChildTaskRec) childRecords.elementAt(pageIndex);
                childTaskRec.values.removeAllElements();
            } else {
                childTaskRec = new ChildTaskRec(fields.length);
                addRecord = true;
            }
            try {
                // A failure reading the settings flags leaves the record's flags at 0.
                childTaskRec.flags = (byte) Settings.getInstance().recordFlags;
            } catch (Exception exception) {
                childTaskRec.flags = 0;
            }
            // Becomes true when any submitted field is filled; it is false when every field is
            // blank.
            boolean hasBlankField = false; //did we find one, or is it completely blank
            for (int i = 0; i < fields.length; i++) {
                CustomField field = fields[i];
                FieldTag tag = (FieldTag) field.getTag();
                // Disabled fields that are not always submitted still take a null slot, keeping
                // value positions equal to field positions.
                if (! (field.isEnabled() || tag.alwaysSubmit)) {
                    childTaskRec.values.addElement(null);
                } else {
                    if (tag.isChoice) {
                        boolean detailedItems = false;
                        List dropDownList = field.getDropDownList();
                        // The item type is decided from the first entry only, and the list is then
                        // read as email items or plain items.
                        if ((dropDownList.size() > 0) && (dropDownList.get(0) instanceof EmailChoiceItem)) {
                            detailedItems = true;
                        }
                        Vector removedChoices = field.getDropDownVectorChanges();
                        int size = dropDownList.size();
                        Vector selectedChoices = new Vector();
                        if (!detailedItems) {
                            for (int j = 0; j < size; j++) {
                                Boolean selected = ((ChoiceItem) dropDownList.get(j)).selected;
                                String text = ((ChoiceItem) dropDownList.get(j)).text;
                                if (selected) {
                                    selectedChoices.addElement(text);
                                }
                            }
                        } else {
                            for (int j = 0; j < size; j++) {
                                Boolean selected = ((EmailChoiceItem) dropDownList.get(j)).selected;
                                String label = ((EmailChoiceItem) dropDownList.get(j)).email;
                                if (selected) {
                                    selectedChoices.addElement(label);
                                }
                            }
                        }
                        // Choice fields store the texts or emails that are selected, not their
                        // indexes.
                        childTaskRec.values.addElement(selectedChoices);

                        // remove changed choices from every stored record
                        if (removedChoices.size() > 0) {
                            // Each changed choice is removed from every list-valued slot of every
                            // stored record, not only from this field's slot.
                            for (int j = 0; j < removedChoices.size(); j++) {
                                for (int k = 0; k < childRecords.size(); k++) {
                                    ChildTaskRec storedRec = (ChildTaskRec) childRecords.elementAt(k);
                                    for (int m = 0; m < storedRec.values.size(); m++) {
                                        if (storedRec.values.elementAt(m) instanceof Vector) {
                                            ((Vector) storedRec.values.elementAt(m)).remove(removedChoices.elementAt(j));
                                        }
                                    }
                                }
                            }
                        }

                    } else {
                        if (tag.isCheckBox) {
                            childTaskRec.values.addElement(field.getCheckedValues(true));
                            // A checkbox field that was touched marks its slot in the record's
                            // hidden array.
                            if(field.dirty){
                                childTaskRec.hidden[i] = true;
                            }
                        } else if (tag.isRadio) {
                            childTaskRec.values.addElement(field.getRawText(true));
                        } else if (tag.isLabel) {
                            childTaskRec.values.addElement(null);
                        } else if (tag.isDate) {
                            // Dates store [milliseconds as text, formatted date]; moveToRecord
                            // parses element 0 back with Long.parseLong.
                            Vector values = new Vector();
                            values.addElement(String.valueOf(field.getDateLong()));
                            values.addElement(field.getDate());
                            childTaskRec.values.addElement(values);
                        } else if (tag.isMasked) {
                            Vector values = new Vector();
                            values.addElement(field.getMaskValue(true));
                            childTaskRec.values.addElement(values);
                        } else {
                            childTaskRec.values.addElement(field.getText());
                        }

                    }

                    if (field.isFieldFilled()) {
                        hasBlankField = true;
                    }
                }
            }

            // Required-field checks and the append run only when at least one field holds a value.
            if (hasBlankField) { // check required fields
                // A validation error whose message contains "no error" is not shown, but the save
                // is still refused.
                try {
                    validateRequiredFields(this.fieldSetRec.requiredFields >> 10, pageIndex);
                }
                catch (Exception e) {
                    if (!MiscUtils.getErrorMessage(e).contains("no error")) {
                        Dialogs.showError(this, e);
                    }
                    return false;
                }

                if (addRecord) {
                    // Counts stored records before the append. With 15 footer fields, 10 stored
                    // records give 150 and the append goes ahead, while 11 give 165 and it is
                    // refused, so at most 11 records fit.
                    if ((childRecords.size()  * this.fieldSetRec.footerFields.size()) > 150)
                    {
                        Dialogs.showMessage(this, R.string.too_many_child);
                        return false;
                    }

                    // Only new records take the fields' filled and changed flags, and the tags are
                    // cleared so the next record starts fresh.
                    for (int i = 0; i < fields.length; i++) {
                        FieldTag tag = (FieldTag) fields[i].getTag();
                        childTaskRec.enabled[i] = tag.filled;
                        childTaskRec.modified[i] = tag.changed;
                        tag.filled = false;
                        tag.changed = false;
                        fields[i].setTag(tag);
                    }
                    childRecords.addElement(childTaskRec);
                }
                dirty = true;
            }
            else if(!addRecord) {
                skipNext = true;
                deleteRecords(false);
            }
            else {
                // Any images?
                if(hasBinaryData(pageIndex)){
                    Dialogs.confirmWithTitle(this, R.string.delete_image_title, R.string.delete_image, R.string.delete, R.string.back, new ChildTaskPostLoadRunnable(this, addAnother), new ChildTaskResetFlagRunnable(this));
                    return false;
                }
            }
        }

        if (addAnother) {
            // Reaching the cap with this save updates the title and returns false, so the caller
            // does not rebuild separators for a new record.
            if ((limit > 0) && (childRecords.size() == limit))
            {
                updateTitle();
                submitting = false;
                return false;
            }
            addNewRecord();
        }
        fields[0].requestFieldFocus();
        updateTitle();
        submitting = false;
        return true;
    }

    /**
     * Positions on a new record past the end, clears the busy state, resets the form, and opens
     * the camera when the first field asks for automatic capture. The fields are then marked
     * clean.
     */
    void addNewRecord() {
        pageIndex = childRecords.size();
        Dialogs.setBusy(this, false);
        resetFieldsAfterSave();
        FieldTag tag = (FieldTag) fields[0].getTag();
        if (tag.autoCapture) {
            tag.launched = true;
            showCameraApp();
        }

        for (int x=0; x< fields.length; x++) {
            fields[x].setDirty(false);
        }
    }

    /**
     * Returns true when any binary record's parentId equals pIndx.
     */
    private boolean hasBinaryData(int pIndx){
        int size = binaryDataRecs.size();
        if (size > 0) {
            for (int j=0; j< size; j++) {
                StoreRecord sr = (StoreRecord) binaryDataRecs.elementAt(j);
                if(sr.parentId==pIndx) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * deleteAll empties both lists and sets pageIndex to 0. Otherwise a stored record and its
     * images are removed and pageIndex steps back one; on a new record only its images go. Nothing
     * is removed when there are no records. moveToRecord(4) matches no move case, so it only
     * clamps and reloads: deleting the new record at index 3 of 3 then shows record index 2.
     */
    void deleteRecords(boolean deleteAll) {
        if (!childRecords.isEmpty()) {
            if (deleteAll) {
                childRecords.removeAllElements();
                binaryDataRecs.removeAllElements();
                pageIndex = 0;
            } else if (isEditingExisting()) {
                childRecords.removeElementAt(pageIndex);
                removeBinaryAtCurrent();
                if (pageIndex > 0) {
                    pageIndex--;
                }
            } else {
                removeBinaryAtCurrent();
            }
            dirty = true;
            resetFieldsAfterSave();

            for (int i = 0; i < fields.length; i++) {
                fields[i].setDirty(false);
            }
        }
        moveToRecord(4);
    }

    /**
     * Codes 0 first, 1 last, 2 next and 3 previous change pageIndex; any other code leaves it. The
     * index is then clamped to the stored range, so Next from the last record stays there and
     * Previous from a new record at index 3 of 3 shows index 2. Slots holding null keep the reset
     * field state.
     */
    private void moveToRecord(int whichRec) {
        ChildTaskRec rec;
        if(childRecords == null) {
            DebugLog.log("ChildTaskActivity.moveToRec(): childTaskRecs == null");
        }
        if (!childRecords.isEmpty()) {
            // The form is reset and image rows rebuilt before loading, so values from the previous
            // record do not carry over.
            resetFieldsAfterSave();
            addSeparators();
            switch (whichRec) {
                case 0: { //First
                    pageIndex = 0;
                    break;
                }
                case 1: { //Last
                    pageIndex = childRecords.size() - 1;
                    break;
                }
                case 2: { //Next
                    pageIndex++;
                    break;
                }
                case 3: { //Previous
                    pageIndex--;
                    break;
                }
            }
            if (pageIndex >= childRecords.size()) {
                pageIndex = (childRecords.size() - 1);
            }
            if (pageIndex < 0) {
                pageIndex = 0;
            }
            rec = (ChildTaskRec) childRecords.elementAt(pageIndex);

            for (int i = 0; i < fields.length; i++) {
                if (rec.values.elementAt(i) != null) {
                    CustomField field = fields[i];
                    FieldTag tag = (FieldTag) field.getTag();

                    // Choice and choice-list fields restore their stored selection Vector through
                    // setSelectedIndexes; the other types use the setter that matches how
                    // saveCurrentRecord stored them.
                    if ((!tag.isChoice) && (!tag.isChoiceList)) {
                        if (tag.isCheckBox) {
                            field.setCheckedBoxes((Vector) rec.values.elementAt(i));
                        } else if (tag.isRadio) {
                            field.setRadioIndex((String) rec.values.elementAt(i));
                        } else if (tag.isDate) {
                            field.setDate(Long.parseLong((String) ((Vector) rec.values.elementAt(i)).elementAt(0)));
                        } else if (tag.isMasked) {
                            field.setMaskValue((String) ((Vector) rec.values.elementAt(i)).elementAt(0));
                        } else {
                            if (!tag.isLabel) {
                                if ((tag.hasImage) || (tag.hasAttachment)) {
                                    // Images for the record are refreshed before the text so image
                                    // and attachment fields show this record's files.
                                    updateImages(field, pageIndex);
                                }
                                field.setText((String) rec.values.elementAt(i));
                            }
                        }
                    } else {
                        field.setSelectedIndexes((Vector) rec.values.elementAt(i));
                    }
                    field.setDirty(false);
                }
            }
            // The record is also handed to a runnable posted on the handler, so that work runs
            // after the current event finishes.
            handler.post(new ChildTaskRefreshItemsRunnable(this, rec));
        }

        // Runs even with no records, so focus and title stay current on an empty list.
        fields[0].requestFieldFocus();
        updateTitle();
    }

    // A record counts as filled when it has images or any field holds a value
    @Override
    public boolean hasAnyValue() {
        // Images linked to pageIndex count as a value on their own; otherwise the first filled
        // field ends the search with true.
        boolean result = true;
        if (!hasBinaryData(pageIndex)) {
            int length = fields.length;
            for (int i = 0; i < length; i++) {
                if (fields[i].isFieldFilled()) {
                    return result;
                }
            }
            result = false;
        }
        return result;
    }

}
