/*
 * Runs a fill-in form screen. onCreate reads the extras that createTaskIntent packs, builds the
 * header fields, and prepares one child-activity intent for each page after the first, plus one
 * for footer fields. Rows entered in those child forms live in ChildTaskActivity.cache, keyed by
 * each page's dataPageIndex or by -1 for the footer form, and are read back when saving, printing
 * and building XML or HTML. saveAndSend stamps times on fieldSetRec and hands them to
 * sendTaskRecord, which builds a "tsk" XML record and queues it on the HTTP poster, while
 * saveTaskRecord stores a draft FieldValueRecord instead. Static fields such as childIntents,
 * orderMode and currentTitle carry state between the static helpers and the running activity.
 */
package com.sollaren.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sollaren.data.ChildTaskRec;
import com.sollaren.data.EmployeeStore;
import com.sollaren.data.FieldDef;
import com.sollaren.data.FieldValueRecord;
import com.sollaren.data.FieldValueStore;
import com.sollaren.data.FormScreen;
import com.sollaren.data.FormScreenStore;
import com.sollaren.data.FormulaStore;
import com.sollaren.data.LostFormDataStore;
import com.sollaren.data.OrderStore;
import com.sollaren.data.PageDef;
import com.sollaren.data.Settings;
import com.sollaren.data.WorkerStatusStore;
import com.sollaren.mcomet.Broadcasts;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.ui.UiState;
import com.sollaren.ui.component.CustomField;
import com.sollaren.ui.component.FieldTag;
import com.sollaren.util.DebugLog;
import com.sollaren.util.MiscUtils;
import com.sollaren.util.SignaturePrinter;
import com.sollaren.util.XmlWriter;

import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

public class TaskActivity extends BaseFieldsActivity implements View.OnClickListener {
    /**
     * Set to true by the order-based createTaskIntent overloads and cleared by the full overload
     * when orderSelect is false. While true, onCreate hides the cancel button and finishTask does
     * not reopen the form list.
     */
    public static boolean orderMode = false;
    /**
     * Holds one ChildTaskActivity intent per page after the first, each with a "dataPageIndex"
     * extra that is the key into ChildTaskActivity.cache. It is rebuilt by onCreate only when the
     * form has more than one page, and its order matches the repeatRows and repeatGroups entries
     * in a stored FieldValueRecord.
     */
    protected static Vector childIntents = null;
    /**
     * Set by createTaskIntent and overwritten by sendTaskRecord for status and supervisor records.
     * It is the fallback label for a plain form when no formName is passed.
     */
    private static String currentTitle = "";
    public static int lastRecType = 0;
    /**
     * Read by onBackPressed: for an order form in order-status mode, back shows the form-required
     * dialog instead of the send options.
     */
    public static boolean pendingOrderUpdate = false;
    /**
     * Dismissed by finishTask if it is still showing.
     */
    ProgressDialog progressDialog;
    /**
     * Pages after the first, in page order, returned by getOverflowNodes; it stays null for a form
     * with zero or one page.
     */
    protected Vector childPages;
    /**
     * Record kind taken from the intent, with 5 as a plain form. 7 and 8 pick clock-in or
     * clock-out required-field flags, 9, 10, 13 and 14 skip required fields, 11 is labelled as a
     * landmark, and 12 is set for a status update.
     */
    private int recType;
    /**
     * Non-null together with autoFormTimer only while an auto-save run is pending; isSaveAllowed
     * cancels both and sets them back to null.
     */
    private AutoSaveTimerTask autoFormTask = null;
    private Timer autoFormTimer = null;
    /**
     * Set after a blank form is closed without sending; finishTask reads it when deciding whether
     * to reopen the form list.
     */
    public boolean discarded = false;
    /**
     * Passed to sendTaskRecord as keepTimesIncreasing, so such records get their start time bumped
     * past the last one sent.
     */
    public boolean reportOnly = false;
    /**
     * Intent for the footer-field child form; its rows are cached under key -1. Null when the form
     * has no footer fields, and cleared after the child records are persisted on send.
     */
    private Intent childFormIntent = null;
    private boolean statusSelection = false;
    private boolean orderSelect = false;
    /**
     * Controls whether the Save and Save & Send menu items appear and whether the send-options
     * list includes Save.
     */
    boolean showSave = false;
    /**
     * Records whether the auto-save timer was still pending when the send options were opened.
     */
    boolean scannerEnabled = false;
    /**
     * Computed once in onCreate; when false, the back key does nothing outside the order-status
     * case.
     */
    private boolean cancelAllowed = false;
    /**
     * Set when saveTaskRecord writes a lost-form backup. On the next save the stored record for
     * the same task is replaced rather than added, and removeSavedDraft clears the backup.
     */
    public boolean configChanged = false;
    /**
     * Set when a page change launches a repeat-page child activity; onPause clears it.
     */
    public boolean subFormOpened = false;
    /**
     * Registered in onCreate for the FIELD_VALUE_UPDATE action and unregistered in onDestroy.
     */
    private BroadcastReceiver fieldValueReceiver = new TaskBroadcastReceiver(this);
    Object syncLock = new Object();

    /**
     * Hands the task layout to the base class, which inflates it and supplies fields, buttons and
     * fieldSetRec.
     */
    public TaskActivity() {
        super(R.layout.task_activity);
    }

    /**
     * Shown when back is pressed on an order form after a status change; its OK and cancel
     * handlers are the TaskEmpty listener classes.
     */
    private void showFormRequiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Form must be completed");
        builder.setMessage("The status change has been sent and the form is required.  Please complete and send the form before exiting this screen.");
        builder.setPositiveButton(R.string.ok, new TaskEmptyClickListener(this));
        builder.setOnCancelListener(new TaskEmptyCancelListener(this));
        builder.show();
    }

    /**
     * Wraps repeat-page rows in an "rf" element for the given page. It scans childIntents for the
     * intent whose dataPageIndex equals page, then writes each cached row as a "cp" element
     * carrying its row index, using that page's field definitions. A page with no cached rows
     * writes an empty "rf" element.
     */
    @Override
    protected void appendFieldsHook(StringBuffer buffer, int page) {
        XmlWriter.appendOpenTag(buffer, "rf");
        for (int i = 0; i < childIntents.size(); i++) {
            int dataPageIndex = ((Intent) childIntents.elementAt(i)).getIntExtra("dataPageIndex", -1);
            if (dataPageIndex == page) {
                VectorPair vectorPair = (VectorPair) ChildTaskActivity.cache.get(dataPageIndex);
                Vector rows = vectorPair != null ? vectorPair.getPrimary() : null;
                if (!(rows == null || rows.size() == 0)) {
                    for (int row = 0; row < rows.size(); row++) {
                        XmlWriter.appendOpenTagWithIndex(buffer, "cp", row);
                        // A row that fails to serialize is logged and skipped, and its "cp"
                        // element is still closed, so the surrounding XML stays balanced.
                        try {
                            ((ChildTaskRec) rows.elementAt(row)).appendXml(buffer, this.fieldSetRec.findField(dataPageIndex));
                        } catch (Exception e) {
                            DebugLog.log("Error in TaskActivity.appendFieldData():" + MiscUtils.getErrorMessage(e));
                        }
                        XmlWriter.appendCloseTag(buffer, "cp");
                    }
                    // Stops after the first matching intent that has rows, so each page's rows are
                    // written once.
                    break;
                }
            }
        }
        XmlWriter.appendEndTag(buffer, "rf");
    }

    /**
     * Resets the changed and filled markers on every field tag, so a fresh record starts with no
     * fields marked as edited; fields without a tag are left alone.
     */
    private void clearFieldFlags() {
        for (int i = 0; i < this.fields.length; i++) {
            FieldTag fieldTag = (FieldTag) this.fields[i].getTag();
            if (fieldTag != null) {
                fieldTag.changed = false;
                fieldTag.filled = false;
                this.fields[i].setTag(fieldTag);
            }
        }
    }

    /**
     * Packs every launch option into extras that onCreate reads back. "timestamp" becomes taskId
     * and "isNewTask" becomes editable. Storing the title statically lets sendTaskRecord use it as
     * the default queue label.
     */
    public static Intent createTaskIntent(Context context, String title, long fieldSetId, boolean noCancelIfReqFld, int recType, boolean statusSelection, boolean orderSelect, boolean showSave, long timestamp, boolean isNewTask) {
        currentTitle = title;
        if (!orderSelect) {
            orderMode = false;
        }
        Intent intent = new Intent(context, TaskActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("fieldSetId", fieldSetId);
        intent.putExtra("noCancelIfReqFld", noCancelIfReqFld);
        intent.putExtra("recType", recType);
        intent.putExtra("statusSelection", statusSelection);
        intent.putExtra("orderSelect", orderSelect);
        intent.putExtra("showSave", showSave);
        intent.putExtra("timestamp", timestamp);
        intent.putExtra("isNewTask", isNewTask);
        return intent;
    }

    /**
     * Fixes recType to 5 (plain form). Note that showSave is the last parameter here but comes
     * before timestamp in the full overload.
     */
    public static Intent createTaskIntent(Context context, String title, long fieldSetId, boolean noCancelIfReqFld, boolean statusSelection, boolean orderSelect, long timestamp, boolean isNewTask, boolean showSave) {
        return createTaskIntent(context, title, fieldSetId, noCancelIfReqFld, 5, statusSelection, orderSelect, showSave, timestamp, isNewTask);
    }

    /**
     * Picks the form by fieldSetId for an order, titling it with the current order number, or
     * otherwise uses the default form stored under id -2. It always passes timestamp -1 and
     * isNewTask true, and showSave is the inverse of orderSelect. A missing form raises an
     * exception carrying a localized message, rethrown unchecked through sneakyThrow.
     */
    public static Intent createTaskIntent(Context context, boolean noCancelIfReqFld, boolean orderSelect, long fieldSetId) {
        try {
            FormScreen formScreen;
            String title;
            if (orderSelect) {
                orderMode = true;
                formScreen = FormScreenStore.getInstance().findById(fieldSetId);
                if (formScreen == null) {
                    throw new Exception(MainApp.getAppContext().getString(R.string.no_form_order_status));
                }
                title = MainApp.getAppContext().getString(R.string.form_for_order) + OrderStore.getInstance().getCurrent().orderNumber;
            } else {
                formScreen = FormScreenStore.getInstance().findById(-2L);
                if (formScreen == null) {
                    throw new Exception(MainApp.getAppContext().getString(R.string.no_default_form));
                }
                title = formScreen.name;
            }
            return createTaskIntent(context, title, formScreen.taskId, noCancelIfReqFld, false, orderSelect, -1L, true, !orderSelect);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Same as the overload above, except that the order form's id comes from OrderStore's current
     * value instead of a parameter.
     */
    public static Intent createTaskIntent(Context context, boolean noCancelIfReqFld, boolean orderSelect) {
        try {
            FormScreen formScreen;
            String title;
            if (orderSelect) {
                orderMode = true;
                formScreen = FormScreenStore.getInstance().findById(OrderStore.getInstance().getCurrentValue());
                if (formScreen == null) {
                    throw new Exception(MainApp.getAppContext().getString(R.string.no_form_order_status));
                }
                title = MainApp.getAppContext().getString(R.string.form_for_order) + OrderStore.getInstance().getCurrent().orderNumber;
            } else {
                formScreen = FormScreenStore.getInstance().findById(-2L);
                if (formScreen == null) {
                    throw new Exception(MainApp.getAppContext().getString(R.string.no_default_form));
                }
                title = formScreen.name;
            }
            return createTaskIntent(context, title, formScreen.taskId, noCancelIfReqFld, false, orderSelect, -1L, true, !orderSelect);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Builds one "tsk" XML record and queues it for posting. The start, send and duration values
     * come from the form screen's sortOrder, displayOrder and layoutOrder, which saveAndSend sets
     * just before calling. Element order is user id, optional rt, st, ti, then sp and du except
     * for status records, then status or order ids, then the field data.
     */
    public static void sendTaskRecord(FormScreen formScreen, int recType, StringBuffer fieldData, boolean saveEmployees, String employeeNumber, boolean statusSelection, boolean orderSelect, boolean keepTimesIncreasing, String formHtml, String formName) {
        Settings settings = Settings.getInstance();
        StringBuffer xml = new StringBuffer(XmlWriter.emptyString);
        XmlWriter.appendOpenTag(xml, "tsk");
        XmlWriter.appendUserId(xml, settings.getInt("user_id"));
        // With no form screen, the start time is now and the send time equals it; the duration is
        // -1.
        int startTime = formScreen == null ? MiscUtils.getUnixTime() : formScreen.sortOrder;
        int sendTime = formScreen == null ? startTime : formScreen.displayOrder;
        int duration = formScreen == null ? -1 : formScreen.layoutOrder;
        // Keeps start times strictly increasing across records: a time not after the last one sent
        // is bumped to last+1, and the send time is raised to match if lower. Example: last 1000,
        // now 1000 gives 1001.
        if ((formScreen == null || keepTimesIncreasing) && startTime <= Settings.lastSentTime) {
            int nextTime = Settings.lastSentTime + 1;
            if (nextTime > sendTime) {
                sendTime = nextTime;
            }
            startTime = nextTime;
        }
        // Records the start time sent here so the next call can compare against it.
        Settings.lastSentTime = startTime;
        // Types 11 and 12 only write their rt element. Other types except 5 also record the
        // employee's action with the local start time, and save the employee list when
        // saveEmployees is true. Type 5 writes no rt element at all.
        if (recType == 12 || recType == 11) {
            XmlWriter.appendIntElement(xml, "rt", recType);
        } else if (recType != 5) {
            XmlWriter.appendIntElement(xml, "rt", recType);
            EmployeeStore employeeStore = EmployeeStore.getInstance();
            employeeStore.addOrUpdate(employeeNumber, recType, MiscUtils.toLocalTime(startTime));
            if (saveEmployees) {
                employeeStore.getSortedRecords();
                employeeStore.saveIfDirty();
            }
        }
        XmlWriter.appendIntElement(xml, "st", startTime);
        // For a status change, ti carries the current status time; otherwise it carries the form's
        // task id, or -1 with no form screen.
        if (statusSelection) {
            XmlWriter.appendLongElement(xml, "ti", WorkerStatusStore.getCurrentStatusTime());
        } else {
            XmlWriter.appendLongElement(xml, "ti", formScreen == null ? -1L : formScreen.taskId);
        }
        if (!statusSelection) {
            XmlWriter.appendIntElement(xml, "sp", sendTime);
            XmlWriter.appendIntElement(xml, "du", duration);
        }
        // A status record with known statuses sends the current status id. A plain order form with
        // the "oed" setting at 1 instead sends the pending order and status ids set by
        // OrderActivity.
        if (WorkerStatusStore.hasStatuses && statusSelection) {
            XmlWriter.appendStringElement(xml, "si", settings.getString("current_worker_status"));
        } else if (settings.getInt("oed") == 1 && recType == 5 && orderSelect) {
            XmlWriter.appendLongElement(xml, "oi", OrderActivity.pendingOrderId);
            XmlWriter.appendLongElement(xml, "si", OrderActivity.pendingStatusId);
        }
        // fieldData is already XML (from buildFieldsString) and is appended unescaped inside
        // "tsk".
        if (fieldData != null) {
            xml.append(fieldData);
        }
        XmlWriter.appendEndTag(xml, "tsk");
        // A failed position refresh is only logged; the record is still queued.
        try {
            MainApp.getPositionManagerService().forceGetPos();
        } catch (Exception e) {
            DebugLog.log("sendTaskEx: MainApp.getPositionManagerService().forceGetPos(); == null");
        }
        // The queue label and the number passed with it depend on the kind of record. Example:
        // recType 8 with employee "42" is queued as "Supervisor: #42 Clocked Out". A type with no
        // case in the switch, such as 12 without status selection, gets an empty suffix.
        if (statusSelection) {
            currentTitle = WorkerStatusStore.findStatus(settings.getLong("current_worker_status")).name;
            MainApp.getHttpPosterService().enqueueFull(MainApp.getAccountInfo(), xml.toString(), false, null, "Worker Status Update: " + currentTitle, 4, formHtml);
        } else if (recType == 11) {
            MainApp.getHttpPosterService().enqueueFull(MainApp.getAccountInfo(), xml.toString(), false, null, "Landmark: Created", 5, formHtml);
        } else if (recType != 5) {
            currentTitle = employeeNumber;
            String suffix = "";
            switch (recType) {
                case 7:
                    suffix = "Clocked In";
                    break;
                case 8:
                    suffix = "Clocked Out";
                    break;
                case 9:
                    suffix = "On Break";
                    break;
                case 10:
                    suffix = "Off Break";
                    break;
                case 13:
                    suffix = "On Lunch";
                    break;
                case 14:
                    suffix = "Off Lunch";
                    break;
            }
            MainApp.getHttpPosterService().enqueueFull(MainApp.getAccountInfo(), xml.toString(), false, null, "Supervisor: #" + currentTitle + " " + suffix, 6, formHtml);
        } else {
            MainApp.getHttpPosterService().enqueueFull(MainApp.getAccountInfo(), xml.toString(), false, null, "Form: " + (formName == null ? currentTitle : formName), 3, formHtml);
        }
    }

    /**
     * Saves the current screen as a draft FieldValueRecord appended to FieldValueStore.records,
     * with fieldSetRec.sortOrder as its task id. Elapsed time since openedAt is added both to
     * fieldSetRec.layoutOrder and to the new record's duration. locked mirrors createNew, and
     * formName, when given, replaces the form's name.
     */
    void saveTaskRecord(SaveFormParams saveFormParams) {
        boolean backupDb = saveFormParams.backupDb;
        boolean createNew = saveFormParams.createNew;
        String formName = saveFormParams.formName;
        this.fieldSetRec.visible = true;
        this.fieldSetRec.layoutOrder += MiscUtils.getUnixTime() - this.fieldSetRec.openedAt;
        FieldValueRecord fieldValueRecord = new FieldValueRecord();
        if (formName == null) {
            fieldValueRecord.name = this.fieldSetRec.name;
        } else {
            fieldValueRecord.name = formName;
        }
        fieldValueRecord.locked = createNew;
        fieldValueRecord.taskId = this.fieldSetRec.sortOrder;
        this.taskId = this.fieldSetRec.sortOrder;
        fieldValueRecord.duration += MiscUtils.getUnixTime() - this.fieldSetRec.openedAt;
        fieldValueRecord.id = this.fieldSetRec.taskId;
        if (this.binaryDataRecs.size() > 0) {
            fieldValueRecord.formFields = this.binaryDataRecs;
        }
        // Counts entries in the header list for a single-page form, or fields on the first page
        // otherwise.
        int size = this.fieldSetRec.pages == null ? this.fieldSetRec.headerFields.size() : ((PageDef) this.fieldSetRec.pages.elementAt(0)).fields.size();
        int fieldIndex = 0;
        int index = 0;
        // index walks the header entries while fieldIndex walks the field widgets. An empty header
        // entry stores "" and has no widget, so fieldIndex is held back. Example: headers "A", "",
        // "B" read fields 0 and 1, and store "" for the middle entry. Repeat and label fields add
        // no value, so values can be shorter than size.
        while (index < size) {
            if (this.fieldSetRec.pages == null && ((String) this.fieldSetRec.headerFields.elementAt(index)).length() == 0) {
                fieldIndex--;
                fieldValueRecord.values.addElement("");
            } else {
                FieldTag tag = (FieldTag) this.fields[fieldIndex].getTag();
                if (tag.isChoice) {
                    fieldValueRecord.values.addElement(this.fields[fieldIndex].getMultiChoices(true));
                } else if (tag.isCheckBox) {
                    fieldValueRecord.values.addElement(this.fields[fieldIndex].getCheckedValues(true));
                } else if (tag.isRadio) {
                    fieldValueRecord.values.addElement(this.fields[fieldIndex].getRawText(true));
                } else if (!tag.isRepeat && !tag.isLabel) {
                    // Dates are stored as Long from getDateLong; masked fields store their mask
                    // value rather than plain text.
                    if (tag.isDate) {
                        fieldValueRecord.values.addElement(new Long(this.fields[fieldIndex].getDateLong()));
                    } else if (tag.isMasked) {
                        fieldValueRecord.values.addElement(this.fields[fieldIndex].getMask());
                    } else {
                        fieldValueRecord.values.addElement(this.fields[fieldIndex].getText());
                    }
                }
            }
            index++;
            fieldIndex++;
        }
        // Footer child-form rows and their binary records come from cache key -1.
        if (this.childFormIntent != null) {
            VectorPair vectorPair = (VectorPair) ChildTaskActivity.cache.get(-1);
            if (vectorPair != null) {
                fieldValueRecord.sections = vectorPair.getSecondary();
                fieldValueRecord.rows = vectorPair.getPrimary();
            }
        }
        // Adds one entry per repeat page, with empty vectors when nothing is cached, so positions
        // line up with the pages: onCreate reads entry i-1 back for page i.
        if (childIntents != null) {
            for (int i = 0; i < childIntents.size(); i++) {
                int dataPageIndex = ((Intent) childIntents.elementAt(i)).getIntExtra("dataPageIndex", 0);
                VectorPair pagePair = (VectorPair) ChildTaskActivity.cache.get(dataPageIndex);
                if (pagePair != null) {
                    fieldValueRecord.repeatRows.addElement(pagePair.getPrimary());
                    fieldValueRecord.repeatGroups.addElement(pagePair.getSecondary());
                } else {
                    fieldValueRecord.repeatRows.addElement(new Vector());
                    fieldValueRecord.repeatGroups.addElement(new Vector());
                }
            }
        }
        // When viewing a stored form, or after a backup was written, the earlier stored record
        // with the same task id is removed. Its duration is carried over plus the time since
        // opening, and the lost-form backup is cleared.
        if (!this.editable || this.configChanged) {
            if (this.configChanged) {
                this.configChanged = false;
            }
            FieldValueRecord storedRecord = FieldValueStore.findByTaskId(fieldValueRecord.taskId);
            if (storedRecord != null) {
                fieldValueRecord.duration = storedRecord.duration;
                fieldValueRecord.duration += MiscUtils.getUnixTime() - this.fieldSetRec.openedAt;
                FieldValueStore.removeById(fieldValueRecord.taskId, false);
                LostFormDataStore.getInstance().clearAll();
            }
        }
        // Writes a lost-form backup with the pending order and status context. backupMode is 2 for
        // an order form, 1 for a status selection and 0 otherwise, and configChanged makes the
        // next save replace this record.
        if (backupDb) {
            this.configChanged = true;
            int backupMode = this.orderSelect ? 2 : this.statusSelection ? 1 : 0;
            LostFormDataStore.getInstance().insertRecord(fieldValueRecord.taskId, this.fieldSetRec.taskId, OrderActivity.pendingStatus, OrderActivity.pendingStatusId, OrderActivity.pendingPurge, OrderActivity.pendingOrderId, this.orderSelect ? OrderActivity.currentOrder.orderId : 0L, OrderActivity.formOnly, backupMode, this.statusSelection ? Settings.selectedStatusId : 0L);
            OrderActivity.formOnly = false;
        }
        fieldValueRecord.formula = this.fieldSetRec;
        // A new task takes clones of the formula store's collections (Vector and Hashtable clones
        // are shallow). An existing one reuses the lists already attached to fieldSetValue.
        if (this.isNewTask) {
            fieldValueRecord.extras = (Vector) FormulaStore.getInstance().formulas.clone();
            fieldValueRecord.properties = (Hashtable) FormulaStore.getInstance().formulasById.clone();
        } else {
            fieldValueRecord.extras = this.fieldSetValue.extras;
            fieldValueRecord.properties = this.fieldSetValue.properties;
        }
        // Appends the draft, then refreshes the stored count and saves the form screens, whose
        // visible flag was set above.
        FieldValueStore.records.addElement(fieldValueRecord);
        FieldValueStore.getInstance().refreshRecordCount();
        FormScreenStore.getInstance().saveChanges();
    }

    /**
     * Checks required fields, stamps the times and sends the record, then persists child data and
     * binary attachments under the same sortOrder key. When sendImageWithForm is false, it finally
     * drops the saved draft and closes the screen. Any failure, including a validation error, is
     * rethrown unchecked.
     */
    void saveAndSend(boolean saveAndContinue, boolean sendImageWithForm, String formName) {
        int flags;
        try {
            // requiredFields packs several flag sets: the low 16 bits for clock-in and the bits
            // above 16 for clock-out. Other non-break types use the low 10 bits. Example:
            // 0x00030005 gives 5 for type 7, 3 for type 8 and 5 for type 5.
            if (this.recType == 7 || this.recType == 8) {
                flags = this.recType == 7 || this.recType == 9 || this.recType == 13 ? this.fieldSetRec.requiredFields & 65535 : this.fieldSetRec.requiredFields >> 16;
            } else if (this.recType == 9 || this.recType == 10 || this.recType == 13 || this.recType == 14) {
                flags = 0;
            } else {
                flags = this.fieldSetRec.requiredFields & 1023;
            }
            // Break and lunch records skip required-field checks.
            if (!(this.recType == 9 || this.recType == 10 || this.recType == 13 || this.recType == 14)) {
                validateRequiredFields(flags, -1);
            }
            // For an order task launched with time tracking, and not in form-only mode, the first
            // send only broadcasts an order update and returns without sending. taskLaunched is
            // cleared so the next send goes through.
            if (OrderActivity.taskLaunched && OrderActivity.timeTracking && !OrderActivity.formOnly) {
                OrderActivity.taskLaunched = false;
                OrderActivity.pendingFlag = true;
                Broadcasts.sendAction(this, "com.sollaren.mcomet.OrderActivity.ORDER_UPDATE");
                return;
            }
            // In status mode the order list is refreshed and an update broadcast sent, but sending
            // continues.
            if (OrderActivity.statusMode) {
                OrderActivity.orderList.refresh();
                Broadcasts.sendAction(this, "com.sollaren.mcomet.OrderActivity.ORDER_UPDATE");
            }
            // Key -1 holds the footer child-form rows; the check below needs at least one of them
            // when flag 0x8000 is set and footer fields exist.
            VectorPair vectorPair = (VectorPair) ChildTaskActivity.cache.get(-1);
            // A child form is required when flag 0x8000 is set
            if ((this.fieldSetRec.requiredFields & 0x8000) == 32768 && this.fieldSetRec.footerFields.size() > 0
                    && (this.childFormIntent == null || vectorPair == null || vectorPair.getPrimary().size() == 0)) {
                throw new Exception(getString(R.string.one_ctask_req_error));
            }
            // Restores the accumulated duration from a stored draft with this task key, if one
            // exists; a failed lookup is ignored and the current value kept.
            try {
                if (FieldValueStore.findByTaskId(this.fieldSetRec.sortOrder) != null) {
                    this.fieldSetRec.layoutOrder = FieldValueStore.findByTaskId(this.fieldSetRec.sortOrder).duration;
                }
            } catch (Exception e) {
            }
            // Non-form records need an employee number from the field whose index is in the
            // "emp_num_field" setting. The text is tried first, then choice text, and if both fail
            // the user sees employee_num_error.
            String employeeNumber = null;
            if (this.recType != 5) {
                int empNumField = this.settings.getInt("emp_num_field");
                try {
                    employeeNumber = this.fields[empNumField].getText().trim();
                } catch (Exception e) {
                    try {
                        employeeNumber = this.fields[empNumField].getChoiceText(false);
                    } catch (Exception ex) {
                        throw new Exception(getString(R.string.employee_num_error));
                    }
                }
            }
            // A status selection saves the chosen status, schedules the status timer and switches
            // the record to type 12, so sendTaskRecord writes rt 12 and labels it as a worker
            // status update.
            if (this.statusSelection) {
                this.settings.setLong("current_worker_status", Settings.selectedStatusId);
                WorkerStatusStore.scheduleStatusTimer();
                this.recType = 12;
            }
            // These values become st, sp and du in sendTaskRecord: sortOrder is the start,
            // displayOrder the send time and layoutOrder the duration. Clock-in starts a fresh
            // interval at now with zero duration; every other type adds the time since opening.
            if (this.recType == 7) {
                this.fieldSetRec.layoutOrder = 0;
                this.fieldSetRec.sortOrder = MiscUtils.getUnixTime();
                this.fieldSetRec.displayOrder = this.fieldSetRec.sortOrder;
            } else {
                this.fieldSetRec.layoutOrder += MiscUtils.getUnixTime() - this.fieldSetRec.openedAt;
                this.fieldSetRec.displayOrder = MiscUtils.getUnixTime();
            }
            sendTaskRecord(this.fieldSetRec, this.recType, buildFieldsString(), true, employeeNumber, this.statusSelection, this.orderSelect, this.reportOnly, buildFormHtml(), formName);
            // Prints on send only when the "use_print_send" setting is 1 and the printer status is
            // 0.
            if (this.settings.getInt("use_print_send") == 1) {
                if (SignaturePrinter.getPrinterStatus() == 0) {
                    SignaturePrinter.resetCounter();
                    printForm();
                }
            }
            sendBinaryData(this.fieldSetRec.sortOrder, sendImageWithForm);
            // Child records are persisted under the parent's sortOrder key. The intent is then
            // cleared, so a repeated call does not persist them twice.
            if (this.childFormIntent != null) {
                ChildTaskActivity.persistChildRecords(-1, this.fieldSetRec.sortOrder, this.settings.getInt("user_id"), this.fieldSetRec.footerFields.size(), sendImageWithForm);
                this.childFormIntent = null;
            }
            // Sends each repeat page's cached binary records, skipping pages with no dataPageIndex
            // or no records.
            if (childIntents != null && childIntents.size() > 0) {
                for (int i = 0; i < childIntents.size(); i++) {
                    int dataPageIndex = ((Intent) childIntents.elementAt(i)).getIntExtra("dataPageIndex", -1);
                    if (dataPageIndex != -1) {
                        VectorPair pagePair = (VectorPair) ChildTaskActivity.cache.get(dataPageIndex);
                        Vector secondary = pagePair != null ? pagePair.getSecondary() : null;
                        if (secondary != null && secondary.size() != 0) {
                            sendBinaryDataRecs(this.fieldSetRec.sortOrder, secondary, this.settings.getInt("user_id"), sendImageWithForm);
                        }
                    }
                }
            }
            // When images are sent with the form, the draft is kept and the screen stays open.
            if (!sendImageWithForm) {
                removeSavedDraft();
                finishTask(true);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Undoes the per-form session: it removes status 2 (added in startNewTaskRecord), empties the
     * child cache and drops each extra page's cache. A page whose cache is already null throws and
     * is skipped.
     */
    private void releaseChildForms() {
        this.settings.removeStatus(2);
        // Clears the cached child records; page caches from index 1 on are then dropped.
        ChildTaskActivity.clearCache();
        if (!(this.fieldSetRec.pages == null || this.fieldSetRec.pages.size() <= 1)) {
            for (int i = 1; i < this.fieldSetRec.pages.size(); i++) {
                PageDef pageDef = (PageDef) this.fieldSetRec.pages.elementAt(i);
                try {
                    pageDef.cache.removeAllElements();
                    pageDef.cache = null;
                } catch (Exception e) {
                }
            }
        }
        MainApp.clearFormSelections();
    }

    /**
     * Closes the screen with RESULT_OK after releasing the child forms. An unsent status selection
     * returns to the worker status screen. An unsent, undiscarded plain form outside order mode
     * reopens the form selection, but only when more than one screen is available and the type is
     * not clock, break or lunch.
     */
    void finishTask(boolean sent) {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        releaseChildForms();
        setResult(RESULT_OK);
        finish();
        if (this.statusSelection && !sent) {
            startActivity(new Intent(this, WorkerStatusActivity.class));
        } else if (!sent && !this.orderSelect && !orderMode && !this.discarded && FormScreenStore.getInstance().getScreens(this.editable).size() > 1 && this.recType != 9 && this.recType != 10 && this.recType != 13 && this.recType != 14 && this.recType != 7 && this.recType != 8) {
            MainApp.getInstance().openFormOrArchive(this, false);
        }
    }

    /**
     * A plain submit of a form with no text, no choice beyond index 0 and no binary data closes
     * the screen without sending. Otherwise the form is sent, and with saveAndContinue the fields
     * are reset, a new record key and timer are started and the screen stays open.
     */
    void validateAndSubmit(boolean saveAndContinue) {
        if (!saveAndContinue) {
            boolean blank = true;
            int length = this.fields.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                FieldTag fieldTag = (FieldTag) this.fields[i].getTag();
                // Choice fields count as empty at selected index 0, and other fields count as
                // empty when their trimmed text is blank.
                if (!fieldTag.isChoice && this.fields[i].getText().trim().length() > 0) {
                    blank = false;
                    break;
                } else if (fieldTag.isChoice && this.fields[i].getSelectedIndex() > 0) {
                    blank = false;
                    break;
                } else {
                    i++;
                }
            }
            if (blank && this.binaryDataRecs.isEmpty()) {
                UiState.reset();
                releaseChildForms();
                finishTask(false);
                this.discarded = true;
                return;
            }
        }
        saveAndSend(saveAndContinue, false, null);
        if (saveAndContinue) {
            resetFieldsAfterSave();
            startNewTaskRecord();
            startAutoSaveTimer();
        } else {
            UiState.reset();
        }
    }

    /**
     * Totals the cached binary records across all repeat pages; it returns 0 when childIntents is
     * null.
     */
    public static int countRepeatImages() {
        int count = 0;
        if (childIntents != null) {
            for (int i = 0; i < childIntents.size(); i++) {
                int dataPageIndex = ((Intent) childIntents.elementAt(i)).getIntExtra("dataPageIndex", 0);
                VectorPair vectorPair = (VectorPair) ChildTaskActivity.cache.get(dataPageIndex);
                if (vectorPair != null) {
                    for (int j = 0; j < vectorPair.getSecondary().size(); j++) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Builds an HTML table for the given page's cached rows, one header per record followed by the
     * row's HTML. Example: the first of three rows is headed "Record (1/3)". Each row receives
     * only the page's binary records filtered by its row index.
     */
    @Override
    protected String buildRepeatFieldsHtml(int page) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < childIntents.size(); i++) {
            int dataPageIndex = ((Intent) childIntents.elementAt(i)).getIntExtra("dataPageIndex", -1);
            if (dataPageIndex == page) {
                VectorPair vectorPair = (VectorPair) ChildTaskActivity.cache.get(dataPageIndex);
                Vector rows = vectorPair != null ? vectorPair.getPrimary() : null;
                if (!(rows == null || rows.size() == 0)) {
                    sb.append("<tr><td colspan='2'><table align='center' border='1' cellspacing='0' width='80%'>");
                    for (int row = 0; row < rows.size(); row++) {
                        sb.append("<tr bgcolor='#b0c4d1'><td align='center' colspan='2'><font size='4'><b>Record (" + (row + 1) + "/" + rows.size() + ")</b></font></td></tr>");
                        sb.append(((ChildTaskRec) rows.elementAt(row)).toHtml(this.fieldSetRec.findField(dataPageIndex), filterBinaryByIndex(vectorPair.getSecondary(), row)));
                    }
                    sb.append("</table></td></tr>");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns true only when an auto-save run was still pending, and as a side effect cancels it.
     * Callers therefore stop the timer just by asking.
     */
    @Override
    public boolean isSaveAllowed() {
        if (this.autoFormTimer == null) {
            return false;
        }
        this.autoFormTask.cancel();
        this.autoFormTimer.cancel();
        this.autoFormTask = null;
        this.autoFormTimer = null;
        return true;
    }

    /**
     * Exposes the pages after the first to the base class.
     */
    @Override
    Vector getOverflowNodes() {
        return this.childPages;
    }

    /**
     * Launches the child activity for the page just shown. A launch failure is only logged, and
     * subFormOpened tells onPause that a child screen was opened.
     */
    @Override
    public void onPageChanged(int page) {
        try {
            for (int i = 0; i < childIntents.size(); i++) {
                Intent intent = (Intent) childIntents.elementAt(i);
                if (intent.getIntExtra("dataPageIndex", -1) == page) {
                    this.subFormOpened = true;
                    startActivityForResult(intent, 0);
                }
            }
        } catch (Exception e) {
            DebugLog.log("Failed to display a sub form");
        }
    }

    /**
     * Back never reaches the default handling, so it cannot close the screen directly. It shows
     * the required-form dialog in the order-status case, or the send options when cancel is
     * allowed.
     */
    @Override
    public void onBackPressed() {
        if (this.orderSelect && pendingOrderUpdate && this.settings.getInt("use_order_status_mode") == 1) {
            showFormRequiredDialog();
        } else if (this.cancelAllowed) {
            showSendOptions();
        }
    }

    /**
     * nodeCount debounces taps: a second tap before a reset is ignored. Only the two buttons reset
     * it here, so after another view (an image) is tapped, later taps are dropped until something
     * else resets the count.
     */
    @Override
    public void onClick(View view) {
        this.nodeCount++;
        if (this.nodeCount >= 2) {
            return;
        }
        if (view.getId() == R.id.button_one) {
            this.nodeCount = 0;
            // Send runs in a SendFormTask with the current title, off the click handler.
            new SendFormTask(this).execute(new SaveFormParams[]{new SaveFormParams(this, false, this.title, false)});
        } else if (view.getId() == R.id.button_two) {
            this.nodeCount = 0;
            showSendOptions();
        } else {
            showImage(view);
        }
    }

    /**
     * Sets up the screen from the intent and fieldSetRec. It finishes at once if first setup has
     * not completed or no form was loaded. Otherwise it builds the fields, then the repeat-page
     * and footer child intents, seeding their caches from a stored draft when a saved form is
     * reopened.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        DebugLog.log("TaskActivity.onCreate()");
        DebugLog.log("TaskActivity.onCreate(): MainApp.firstSetupCompleted = " + MainApp.firstSetupCompleted);
        if (!MainApp.firstSetupCompleted) {
            DebugLog.log("TaskActivity.onCreate(): !MainApp.firstSetupCompleted finishing TaskActivity");
            finish();
            return;
        }
        Intent intent = getIntent();
        this.taskId = intent.getLongExtra("timestamp", 0L);
        this.editable = intent.getBooleanExtra("isNewTask", false);
        this.statusSelection = intent.getBooleanExtra("statusSelection", false);
        this.orderSelect = intent.getBooleanExtra("orderSelect", false);
        this.recType = intent.getIntExtra("recType", 5);
        this.showSave = intent.getBooleanExtra("showSave", true);
        if (this.fieldSetRec == null) {
            DebugLog.log("TaskActivity.onCreate(): fieldSetRec == null");
            finish();
            return;
        }
        if (!(this.fieldSetRec.pages == null || this.fieldSetRec.pages.size() <= 1)) {
            this.childPages = new Vector(this.fieldSetRec.pages.size() - 1);
            for (int i = 1; i < this.fieldSetRec.pages.size(); i++) {
                PageDef pageDef = (PageDef) this.fieldSetRec.pages.elementAt(i);
                this.childPages.addElement(pageDef);
            }
        }
        if (this.fieldSetRec.pages != null) {
            this.pageNumber = 0;
        }
        // Same required-flag selection as saveAndSend, so the fields are built with the flags that
        // will be checked on send.
        int flags;
        if (this.recType == 7 || this.recType == 8) {
            flags = this.recType == 7 || this.recType == 9 || this.recType == 13 ? this.fieldSetRec.requiredFields & 65535 : this.fieldSetRec.requiredFields >> 16;
        } else if (this.recType == 9 || this.recType == 10 || this.recType == 13 || this.recType == 14) {
            flags = 0;
        } else {
            flags = this.fieldSetRec.requiredFields & 1023;
        }
        // The mask keeps the low 40 bits of each constraint value.
        initFields(this.fieldSetRec.headerFields, null, 0xffffffffffL & this.fieldSetRec.constraints, 0xffffffffffL & this.fieldSetRec.constraints2, new int[]{30}, flags);
        if (getPageTitle() != null) {
            // Clock, break and lunch screens label the first button with the page title; other
            // screens use Send.
            if (this.recType == 7 || this.recType == 8 || this.recType == 9 || this.recType == 10 || this.recType == 13 || this.recType == 14) {
                this.buttonOne.setText(getPageTitle());
            } else {
                this.buttonOne.setText(R.string.send);
            }
        } else {
            this.buttonOne.setText(R.string.send);
        }
        this.buttonTwo.setText(R.string.cancel);
        this.buttonOne.setOnClickListener(this);
        this.buttonTwo.setOnClickListener(this);
        if (orderMode) {
            this.buttonTwo.setVisibility(View.GONE);
        }
        // sortOrder is the key drafts and child records are stored under. A new task or an unset
        // key gets the current time.
        boolean newTask = intent.getBooleanExtra("isNewTask", true);
        if (this.fieldSetRec.sortOrder == 0 || newTask) {
            this.fieldSetRec.sortOrder = MiscUtils.getUnixTime();
        }
        if (this.editable) {
            startNewTaskRecord();
            this.fieldSetRec.layoutOrder = 0;
        }
        // openedAt marks the start of the elapsed time that saves and sends add to the duration.
        this.fieldSetRec.openedAt = MiscUtils.getUnixTime();
        // Clears rows left from any earlier form before seeding this one.
        ChildTaskActivity.clearCache();
        // Collects the column lengths of type-5 fields on the first page, which are matched to
        // repeat pages by position, i-1 for page i.
        if (this.fieldSetRec.pages != null && this.fieldSetRec.pages.size() > 1) {
            Vector columnLengths = new Vector();
            PageDef firstPage = (PageDef) this.fieldSetRec.pages.elementAt(0);
            for (int i = 0; i < firstPage.fields.size(); i++) {
                FieldDef fieldDef = (FieldDef) firstPage.fields.elementAt(i);
                if (fieldDef.fieldType == 5) {
                    columnLengths.addElement(fieldDef.columnLength);
                }
            }
            childIntents = new Vector(this.fieldSetRec.pages.size() - 1);
            for (int i = 1; i < this.fieldSetRec.pages.size(); i++) {
                int dataPageIndex = ((PageDef) this.fieldSetRec.pages.elementAt(i)).pageIndex;
                Intent childIntent = ChildTaskActivity.createIntentWithLimit(this, ((PageDef) this.fieldSetRec.pages.elementAt(i)).pageName, this.fieldSetRec, dataPageIndex,
                        columnLengths.size() > 0 ? ((Integer) columnLengths.elementAt(i - 1)).intValue() : 0);
                // When reopening a stored form, each child intent is marked as not new with this
                // form's key, and that page's rows and binary groups are preloaded from entry i-1
                // of the stored record.
                if (this.fieldSetRec.visible && !this.editable) {
                    childIntent.putExtra("isNewTask", false);
                    childIntent.putExtra("timestamp", (long) this.fieldSetRec.sortOrder);
                    FieldValueRecord storedRecord = FieldValueStore.findByTaskId(this.fieldSetRec.sortOrder);
                    if (storedRecord != null) {
                        ChildTaskActivity.cache.put(dataPageIndex, new VectorPair((Vector) storedRecord.repeatRows.elementAt(i - 1), (Vector) storedRecord.repeatGroups.elementAt(i - 1)));
                    }
                }
                childIntents.addElement(childIntent);
            }
        }
        // Footer fields get a single child form keyed -1, preloaded from any stored draft with
        // this key.
        if (!this.fieldSetRec.footerFields.isEmpty()) {
            this.childFormIntent = ChildTaskActivity.createIntent(this, this.fieldSetRec);
            this.childFormIntent.putExtra("fieldValueStoreTime", this.fieldSetRec.sortOrder);
            FieldValueRecord storedRecord = FieldValueStore.findByTaskId(this.fieldSetRec.sortOrder);
            if (storedRecord != null) {
                ChildTaskActivity.cache.put(-1, new VectorPair(storedRecord.rows, storedRecord.sections));
            }
        }
        // Cancel is blocked only when the intent asks for it and any of the low 10 required-field
        // bits is set. Example: requiredFields 0x400 masks to 0, so cancel stays allowed.
        this.cancelAllowed = !intent.getBooleanExtra("noCancelIfReqFld", false) || (this.fieldSetRec.requiredFields & 1023) == 0;
        registerReceiver(this.fieldValueReceiver, new IntentFilter("com.sollaren.mcomet.TaskActivity.FIELD_VALUE_UPDATE"));
        // Unregistered in onDestroy; a missing registration there is ignored.
        // The auto-submit timer starts with the form.
        startAutoSaveTimer();
    }

    /**
     * Item ids are 7 Send, 8 Print, 2 Child form, 3 Save, 9 Save & Send, and 5 and 6 for
     * templates; onPrepareOptionsMenu looks up 5 and 6, which are always added.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        int printerStatus = SignaturePrinter.getPrinterStatus();
        menu.add(0, 7, 0, R.string.send);
        if (this.settings.getInt("use_print_form") == 1 && printerStatus == 0) {
            menu.add(0, 8, 0, R.string.print);
        }
        if (!this.fieldSetRec.footerFields.isEmpty()) {
            menu.add(0, 2, 0, R.string.child_form);
        }
        if (this.showSave && !this.statusSelection) {
            menu.add(0, 3, 0, R.string.save);
            menu.add(0, 9, 0, R.string.save_send);
        }
        menu.add(0, 5, 0, R.string.save_template);
        menu.add(0, 6, 0, R.string.clear_template);
        return true;
    }

    @Override
    public void onDestroy() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is ignored here.
        try {
            unregisterReceiver(this.fieldValueReceiver);
        } catch (IllegalArgumentException e) {
        }
        super.onDestroy();
    }

    /**
     * Runs only when the base class did not handle the item. With the "save_as" setting at 1, Save
     * and Save & Send ask for a name first; otherwise they use the current title.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (!super.onMenuItemSelected(featureId, item)) {
            int itemId = item.getItemId();
            int printerStatus = SignaturePrinter.getPrinterStatus();
            if (itemId == 3) {
                if (this.settings.getInt("save_as") == 1) {
                    this.showSaveAsDialog(false);
                } else {
                    new SaveFormTask(this).execute(new SaveFormParams[]{new SaveFormParams(this, false, this.title, false)});
                }
            } else if (itemId == 9) {
                if (this.settings.getInt("save_as") == 1) {
                    this.showSaveAsDialog(true);
                } else {
                    new SendFormTask(this).execute(new SaveFormParams[]{new SaveFormParams(this, true, this.title, false)});
                }
            } else if (itemId == 7) {
                new SendFormTask(this).execute(new SaveFormParams[]{new SaveFormParams(this, false, null, false)});
            } else if (itemId == 4) {
                showSendOptions();
            } else if (itemId == 8) {
                // The Print item is disabled during printing and enabled again after printing
                // succeeds.
                item.setEnabled(false);
                if (printerStatus == 0) {
                    SignaturePrinter.resetCounter();
                    printForm();
                    item.setEnabled(true);
                } else {
                    Toast.makeText(getApplicationContext(), "Printer error...", Toast.LENGTH_SHORT).show();
                }
            } else if (itemId == 5) {
                saveTemplate(new TaskRefreshRunnable(this));
            } else if (itemId == 6) {
                clearTemplate();
            } else if (itemId == 2) {
                openChildForm();
            }
        }
        return true;
    }

    /**
     * Leaving the screen without finishing auto-saves the form through SaveFormTask, with the last
     * flag set. For a new task it first sets the "isAutoArchive" preference, which onResume reads.
     */
    @Override
    public void onPause() {
        if (!(isFinishing() || this.finished)) {
            if (this.isNewTask) {
                getSharedPreferences(MainApp.prefsName, Context.MODE_PRIVATE).edit().putBoolean("isAutoArchive", true).commit();
            }
            new SaveFormTask(this).execute(new SaveFormParams[]{new SaveFormParams(this, false, this.title, true)});
        }
        if (this.subFormOpened) {
            this.subFormOpened = false;
        }
        if (this.finished) {
            this.finished = false;
        }
        // Foreground NFC dispatch is held only while the screen is in front: it is disabled here
        // and enabled again in onResume.
        if (this.nfcAdapter != null) {
            this.nfcAdapter.disableForegroundDispatch(this);
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(5).setVisible(this.hasReferenceFlag);
        menu.findItem(6).setVisible(this.hasReferenceFlag);
        return true;
    }

    /**
     * Clearing the lost-form store returns a timestamp. When a backup existed and the last pause
     * auto-saved a new task, the stored records for taskId are removed, and the form screen is
     * hidden if no records remain for it. The preference flag is reset afterwards either way.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = getSharedPreferences(MainApp.prefsName, Context.MODE_PRIVATE);
        boolean isAutoArchive = sharedPreferences.getBoolean("isAutoArchive", false);
        DebugLog.log("TaskActivity.onResume()");
        long lostFormTimestamp = LostFormDataStore.getInstance().clearAll();
        DebugLog.log("TaskActivity: LostFormStore.getInstance().clearTable() id = " + lostFormTimestamp);
        DebugLog.log("TaskActivity: isNotArchived = " + this.isNewTask);
        if (lostFormTimestamp > 0L && isAutoArchive) {
            FieldValueStore.removeById(this.taskId, false);
            FieldValueStore.removeById(this.taskId, true);
            if (FieldValueStore.findAllById(this.fieldSetRec.taskId) == null) {
                FormScreenStore.getInstance().findById(this.fieldSetRec.taskId).visible = false;
                FormScreenStore.getInstance().saveChanges();
            }
            FieldValueStore.getInstance().refreshRecordCount();
        }
        sharedPreferences.edit().putBoolean("isAutoArchive", false).commit();
        DebugLog.log("TaskActivity: cameraPause = " + this.cameraPending);
        this.cameraPending = true;
        this.cameraPending = false;
        if (this.nfcAdapter != null) {
            this.nfcAdapter.enableForegroundDispatch(this, this.nfcPendingIntent, this.nfcIntentFilters, this.nfcTechLists);
        }
    }

    /**
     * Remembers the focused field's tag so it can be restored after the child form returns.
     */
    private void openChildForm() {
        CustomField focusedEditField = getFocusedEditField();
        if (focusedEditField != null) {
            Settings.focusedFieldTag = (FieldTag) focusedEditField.getTag();
        }
        startActivityForResult(this.childFormIntent, 0);
    }

    /**
     * Asks for a name before saving, prefilled with the title or else the form's name. The save
     * listener receives the send flag and the dialog, so it can either save or save and send and
     * then dismiss the dialog.
     */
    void showSaveAsDialog(boolean send) {
        View dialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_save_as_dialog, (ViewGroup) findViewById(R.id.layout_root));
        final EditText editText = (EditText) dialogView.findViewById(R.id.archive_name);
        Button saveButton = (Button) dialogView.findViewById(R.id.archive_save_button);
        Button cancelButton = (Button) dialogView.findViewById(R.id.archive_cancel_button);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (this.title != null) {
            editText.setText(this.title);
        } else {
            editText.setText(this.fieldSetRec.name);
        }
        dialog.show();
        builder.setOnCancelListener(new DismissOnCancelListener(this, dialog));
        saveButton.setOnClickListener(new FormNameConfirmListener(this, editText, send, dialog));
        cancelButton.setOnClickListener(new DismissOnClickListener(this, dialog));
    }

    /**
     * Stops any pending auto-save first. If anything was entered, or child rows are cached, it
     * offers Send, optional Save, Discard and Cancel; without showSave the later entries shift up
     * one position. With nothing entered it closes the screen directly.
     */
    private void showSendOptions() {
        String[] items;
        this.scannerEnabled = isSaveAllowed();
        if (hasAnyValue() || !ChildTaskActivity.isCacheEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.send_form);
            if (this.showSave) {
                items = new String[]{getString(R.string.send), getString(R.string.save), getString(R.string.discard), getString(R.string.cancel)};
            } else {
                items = new String[]{getString(R.string.send), getString(R.string.discard), getString(R.string.cancel)};
            }
            builder.setAdapter(new ArrayAdapter<>(this, R.layout.list_row, R.id.name, items), new TaskActionDialogListener(this)).show();
            return;
        }
        OrderActivity.taskLaunched = false;
        finishTask(false);
    }

    /**
     * Starts a fresh record: a new sortOrder key, zero duration and a new opening time. Status 2
     * is added here and removed in releaseChildForms. Needs at least one field, since it focuses
     * and reads the first.
     */
    private void startNewTaskRecord() {
        Settings.focusedFieldTag = (FieldTag) this.fields[0].getTag();
        this.fieldSetRec.sortOrder = MiscUtils.getUnixTime();
        this.fieldSetRec.layoutOrder = 0;
        this.fieldSetRec.openedAt = MiscUtils.getUnixTime();
        this.settings.addStatus(2);
        clearFieldFlags();
        this.fields[0].requestFieldFocus();
    }

    /**
     * Gathers binary records from every repeat page. The main form is printed only when
     * "use_print_form" is 1, and the footer child records are exported when a child form exists.
     */
    protected void printForm() {
        Vector childBinaryRecs = null;
        if (childIntents != null) {
            childBinaryRecs = new Vector();
            for (int i = 0; i < childIntents.size(); i++) {
                int dataPageIndex = ((Intent) childIntents.elementAt(i)).getIntExtra("dataPageIndex", 0);
                VectorPair vectorPair = (VectorPair) ChildTaskActivity.cache.get(dataPageIndex);
                if (vectorPair != null) {
                    for (int j = 0; j < vectorPair.getSecondary().size(); j++) {
                        childBinaryRecs.addElement(vectorPair.getSecondary().elementAt(j));
                    }
                }
            }
        }
        if (this.settings.getInt("use_print_form") == 1) {
            MiscUtils.appendFields(buildFieldsString(), this.fieldSetRec.headerFields, this.titleText, this.printLabels, buildPageFieldLabels(), buildPageNames(), this.binaryDataRecs, childBinaryRecs);
        }
        if (this.childFormIntent != null) {
            ChildTaskActivity.exportRecords(-1, this.fieldSetRec.sortOrder, this.settings.getInt("user_id"), this.fieldSetRec.footerFields.size(), this.fieldSetRec.footerFields);
        }
    }

    /**
     * Schedules a one-shot auto-save after "auto_form_timeout" seconds; zero or a negative value
     * disables it. Example: 30 schedules the task 30000 ms later.
     */
    public void startAutoSaveTimer() {
        int timeoutSeconds = this.settings.getInt("auto_form_timeout");
        if (timeoutSeconds > 0) {
            this.autoFormTask = new AutoSaveTimerTask(this);
            this.autoFormTimer = new Timer();
            this.autoFormTimer.schedule(this.autoFormTask, timeoutSeconds * 1000);
        }
    }

    /**
     * Deletes the stored draft keyed by sortOrder. If the delete succeeds and that was the form's
     * only stored record, the form is marked not visible and the screens are saved. Lookup or
     * removal errors are ignored.
     */
    public void removeSavedDraft() {
        if (this.configChanged) {
            LostFormDataStore.getInstance().clearAll();
        }
        try {
            Vector storedRecords = FieldValueStore.findAllById(this.fieldSetRec.taskId);
            if (storedRecords != null) {
                int size = storedRecords.size();
                if (FieldValueStore.findByTaskId(this.fieldSetRec.sortOrder) != null) {
                    if (FieldValueStore.removeById(this.fieldSetRec.sortOrder, true) && size == 1) {
                        this.fieldSetRec.visible = false;
                        FormScreenStore.getInstance().saveChanges();
                    }
                    FieldValueStore.getInstance().refreshRecordCount();
                }
            }
        } catch (Exception e) {
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates unchanged.
        // The RuntimeException return type lets callers write "throw sneakyThrow(t)" so the
        // compiler sees the method end there.
        throw (T) thrown;
    }
}
