/*
 * Lists forms to open, in one of two modes chosen by the "isNew" extra: form screens whose task id
 * is not -1, or saved field-value records labelled with a name and formatted time. loadForms fills
 * the adapter. A tap finishes this activity and starts the task activity, and in saved mode a long
 * press offers rename and delete. Settings flag 8 (isCmwEnabled) gates the options menu, the exit
 * confirmation, the setup broadcast receiver and the review prompts, and a tour overlay can cover
 * the list until tapped.
 */
package com.sollaren.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollaren.data.FieldValueRecord;
import com.sollaren.data.FieldValueStore;
import com.sollaren.data.FormScreen;
import com.sollaren.data.FormScreenStore;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.ui.Dialogs;
import com.sollaren.util.MiscUtils;

import java.util.Vector;

public class FormsActivity extends BaseListActivity implements AdapterView.OnItemLongClickListener
{
    private RelativeLayout overlayLayout;

    /**
     * False by default; onCreate reads the real value from the extras before loadForms uses it.
     */
    boolean isNew;

    /**
     * True when started from the archive, which skips the exit confirmation on back.
     */
    private boolean fromArchive;

    /**
     * Created in the constructor, registered in onCreate only under flag 8, and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver formsReceiver;

    private FormsArchiveAdapter adapter;

    public FormsActivity()
    {
        super(R.layout.list_activity, R.string.form_selection);
        isNew = false;
        formsReceiver = new FormsReceiver(this);
    }

    /**
     * The list holds FormScreen objects when isNew is true and FormListItem objects otherwise;
     * onListItemClick casts by the same flag, so the two must agree.
     */
    final void loadForms()
    {
        Vector array = new Vector();
        if (isNew)
        {
            Vector<FormScreen> recs = FormScreenStore.getInstance().getScreens(isNew);
            int sz = recs.size();
            for (int i = 0; i < sz; ++i)
            {
                FormScreen rec2 = recs.elementAt(i);
                if (rec2.taskId != -1)
                {
                    array.add(rec2);
                }
            }
        }
        else
        {
            Vector<String> ids = new Vector<String>();
            Vector<String> labels = new Vector<String>();
            Vector<FieldValueRecord> recs = FieldValueStore.getInstance().getRecords();
            for (int i = 0; i < recs.size(); ++i)
            {
                FieldValueRecord rec = (FieldValueRecord) recs.elementAt(i);
                int taskId = rec.taskId;
                String fieldName = rec.name;
                // The label joins the field name and taskId passed through toLocalTime and
                // formatted with pattern "M/d, h:m:s a", separated by " : ".
                String label = String.format("%s : %s", fieldName, MiscUtils.formatWithPattern(
                        MiscUtils.toLocalTime(taskId), "M/d, h:m:s a"));
                // The third argument is the record's own id, or the formula's taskId when the
                // record has a formula.
                if (rec.formula == null)
                {
                    array.add(new FormListItem(taskId, label, rec.id, fieldName));
                }
                else
                {
                    array.add(new FormListItem(taskId, label, rec.formula.taskId, fieldName));
                }
            }
        }

        // Replaces any earlier adapter, so calling loadForms again rebuilds the list from the
        // stores.
        adapter = new FormsArchiveAdapter(this, getApplicationContext(), 0, array);
        setListAdapter(adapter);
    }

    /**
     * Pre-fills the name field with the item's name and hands the record looked up by task id, the
     * text field and the dialog to the save listener; cancel only dismisses.
     */
    void showRenameDialog(final FormListItem item)
    {
        // get record by task ID from FieldValue table
        final FieldValueRecord rec = FieldValueStore.findByTaskId(item.taskId);
        LayoutInflater layoutInflater = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogLayout = layoutInflater.inflate(R.layout.custom_save_as_dialog,
                (ViewGroup) findViewById(R.id.layout_root));

        final EditText formNameEditText = (EditText) dialogLayout
                .findViewById(R.id.archive_name);
        final Button saveButton = (Button) dialogLayout
                .findViewById(R.id.archive_save_button);
        final Button cancelButton = (Button) dialogLayout
                .findViewById(R.id.archive_cancel_button);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        String sugg = item.name;
        if (sugg != null)
        {
            formNameEditText.setText(sugg);
        }
        dialog.show();

        builder.setOnCancelListener(new DialogCancelDismissListener(FormsActivity.this, dialog));

        saveButton.setOnClickListener(new FormNameSaveListener(FormsActivity.this, formNameEditText,
                rec, dialog));
        cancelButton.setOnClickListener(new DialogDismissListener(FormsActivity.this, dialog));
    }

    /**
     * The delete runs only after confirmation; the runnable gets the item and the adapter that
     * shows it.
     */
    final void confirmDelete(FormListItem item, ArrayAdapter a)
    {
        Dialogs.showConfirmDialog(this, R.string.delete_saved_form, new FormDeleteRunnable(this,
                item, a));
    }

    /**
     * Shown from onResume when app_review is exactly 9; each of the four buttons has its own
     * listener and receives the dialog.
     */
    private void showFeedbackDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);

        View dialogLayout = layoutInflater.inflate(R.layout.custom_prefeedback_dialog,
                (ViewGroup) findViewById(R.id.layout_root));
        final Button loveButton = (Button) dialogLayout.findViewById(R.id.feedback_loveit);
        final Button likeButton = (Button) dialogLayout.findViewById(R.id.feedback_likeit);
        final Button neutralButton = (Button) dialogLayout.findViewById(R.id.feedback_negative);
        final Button hateButton = (Button) dialogLayout.findViewById(R.id.feedback_hate);

        builder.setView(dialogLayout);
        builder.setTitle("What do you think of our app?");
        builder.setIcon(R.drawable.icon);

        final AlertDialog dialog = builder.create();
        loveButton.setOnClickListener(new FormsRefreshDialogListener(FormsActivity.this, dialog));
        likeButton.setOnClickListener(new FormsRefreshClickListener(FormsActivity.this, dialog));
        neutralButton.setOnClickListener(new FeedbackDialogSubmitListener(FormsActivity.this, dialog));
        hateButton.setOnClickListener(new FeedbackSubmitListener(FormsActivity.this, dialog));

        dialog.show();
    }

    /**
     * Shown when app_review is above 9, with accept, remind-later and never-again buttons each
     * handled by its own listener.
     */
    final void showReviewDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_review_title);
        builder.setIcon(R.drawable.icon);
        builder.setMessage(R.string.app_review_text);
        builder.setPositiveButton("Review app now", new ReviewAcceptListener(this));
        builder.setNegativeButton("Remind me later", new ReviewDeclineListener(this));
        builder.setNeutralButton("Don't ask again", new ReviewDismissListener(this));
        builder.show();
    }

    /**
     * The exit confirmation appears only under flag 8 and when not opened from the archive;
     * otherwise back simply finishes.
     */
    public void onBackPressed()
    {
        if ((settings.isCmwEnabled(8)) && (fromArchive == false))
        {
            new AlertDialog.Builder(this).setMessage(R.string.really_exit)
                    .setPositiveButton(R.string.yes, new ExitClickListener(FormsActivity.this))
                    .setNegativeButton(R.string.no, new DismissClickListener(FormsActivity.this))
                    .show();
        }
        else
        {
            finish();
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Before first setup, the main menu is started with ArchivedFormsActivity as the "class"
        // extra, and the rest of onCreate is skipped.
        if (MainApp.firstSetupCompleted == false) 
        {
            Intent i = new Intent(FormsActivity.this, MainMenuActivity.class);
            i.putExtra("class", ArchivedFormsActivity.class);
            startActivity(i);
            finish();
            return;
        }
        // Without flag 8 the activity needs the position manager service; if it is absent, the
        // main menu is started and this activity finishes.
        if ((settings.isCmwEnabled(8) == false)
                && (MainApp.getPositionManagerService() == null))
        {
            startActivity(new Intent(this, MainMenuActivity.class));
            finish();
        }
        else if (!MainApp.dataLoaded
                && settings.isCmwEnabled(8)
                && (settings.getInt("marketing_tour") == 1))
        {

            // Tour case: data not yet loaded, flag 8 set and marketing_tour equal to 1. Portrait
            // stays locked until overlayOnClick releases it.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            ImageView instructionsImage = (ImageView) findViewById(R.id.awf_instructions_bottom);
            // Tablets get a different instruction image; phones keep the one from the layout.
            if (MiscUtils.isTabletLayout())
            {
                instructionsImage.setImageResource(R.drawable.awf_instruction_4);
            }

            overlayLayout = (RelativeLayout) findViewById(R.id.translucent_overlay);
            overlayLayout.setVisibility(View.VISIBLE);
        }
        Intent intent = getIntent();
        // Both flags default to false when absent from the extras.
        isNew = intent.getExtras().getBoolean("isNew", false);
        fromArchive = intent.getExtras().getBoolean("fromArchive", false);
        Dialogs.applyWindowFlags(this,
                settings.isDevOptionEnabled(4194304));
        // Long-press actions apply only to saved records, so lists of new forms get no listener.
        if (!isNew)
        {
            getListView().setOnItemLongClickListener(this);
        }
        loadForms();

        // Listens for the NEW_SETUP broadcast only under flag 8; FormsReceiver handles it.
        if (settings.isCmwEnabled(8))
        {
            registerReceiver(formsReceiver, new IntentFilter(
                    "com.sollaren.mcomet.SetupUpdater.NEW_SETUP"));
        }
    }

    /**
     * Messages (2), setup (1) and history (4) are added only under flag 8; onPrepareOptionsMenu
     * decides their visibility.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        if (settings.isCmwEnabled(8))
        {
            menu.add(0, 2, 0, R.string.messages);
            menu.add(0, 1, 0, R.string.setup);
            menu.add(0, 4, 0, R.string.history);
        }
        return true;
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered,
     * which happens when flag 8 was off; the empty catch absorbs that.
     */
    public void onDestroy()
    {
        try
        {
            unregisterReceiver(formsReceiver);
        }
        catch (Exception e)
        {
        }
        super.onDestroy();

    }

    /**
     * Returning true consumes the press, so onListItemClick does not also fire. Rename goes to
     * FormDeleteClickListener with the item, Delete to FormDeleteConfirmListener with the item and
     * adapter, and Cancel to NoOpClickListener.
     */
    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id)
    {
        ArrayAdapter a = (ArrayAdapter) parent.getAdapter();
        final FormListItem item = (FormListItem) a.getItem(position);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.options);
        builder.setIcon(R.drawable.icon);
        builder.setPositiveButton("Rename", new FormDeleteClickListener(this, item));
        builder.setNeutralButton(R.string.delete, new FormDeleteConfirmListener(this, item, a));
        builder.setNegativeButton(R.string.cancel, new NoOpClickListener(this));
        builder.show();
        return true;
    }

    /**
     * Finishes first, then opens the task. Saved items pass formId and their taskId, and new form
     * screens pass their taskId and -1; isNew is forwarded either way.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);

        finish();
        MainApp application = MainApp.getInstance();
        ArrayAdapter a = (ArrayAdapter) l.getAdapter();
        if (!isNew)
        {
            FormListItem item = (FormListItem) a.getItem(position);
            application.startTaskActivity(FormsActivity.this, item.formId, false,
                    false, false, item.taskId, isNew, false);
        }
        else
        {
            FormScreen item = (FormScreen) a.getItem(position);
            application.startTaskActivity(FormsActivity.this, item.taskId,
                    false, false, false, -1, isNew, false);
        }
    }

    /**
     * Setup (1) opens directly under flag 8 and otherwise behind a PIN prompt tagged "SETUP". Id 2
     * opens messages, 3 asks to confirm exit through SetupActivity, and 4 opens history; every id
     * returns true.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        boolean result = true;
        int itemId = item.getItemId();
        if (itemId == 1)
        {
            Intent i = new Intent(FormsActivity.this, SetupActivity.class);
            if (settings.isCmwEnabled(8))
            {
                startActivity(i);
            }
            else
            {
                PinCodeActivity.launchWithPinCode(this, "SETUP",
                        false, i);
            }
        }
        else if (itemId == 2)
        {
            startActivity(new Intent(FormsActivity.this, MessageListActivity.class));
        }
        else if (itemId == 3)
        {
            SetupActivity.confirmExit(this, true);
        }
        else if (itemId == 4)
        {
            startActivity(new Intent(FormsActivity.this, HistoryActivity.class));
        }
        return result;
    }

    /**
     * Messages shows only when isCtrlEnabled(262144) is true, and history only when
     * show_history_button is 1; the null checks cover items that were not added.
     */
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        if (settings.isCmwEnabled(8))
        {
            if (menu.findItem(2) != null)
            {
                menu.findItem(2).setVisible(settings.isCtrlEnabled(262144));
            }
            if (menu.findItem(4) != null)
            {
                menu.findItem(4).setVisible(
                        (settings.getInt("show_history_button") == 1));
            }
        }
        return true;
    }

    /**
     * Once marketing_tour is not 1 the title is shown. Under flag 8, an app_review of 9 opens the
     * feedback dialog and 10 or more the review dialog, so 12 gives the review dialog while 8 or
     * below shows neither.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (settings.getInt("marketing_tour") != 1)
        {
            TextView nameLabel = (TextView) findViewById(R.id.title);
            nameLabel.setVisibility(View.VISIBLE);
            if (settings.isCmwEnabled(8)
                    && (settings.getInt("app_review") > 8))
            {
                if (settings.getInt("app_review") == 9)
                {
                    showFeedbackDialog();
                }
                else
                {
                    showReviewDialog();
                }
            }
        }
    }

    /**
     * Releases the portrait lock and sets MainApp.dataLoaded, which keeps onCreate from showing
     * the overlay again, then slides the overlay away and hides it.
     */
    public void overlayOnClick(View v)
    {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        MainApp.dataLoaded = true;
        Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        overlayLayout.startAnimation(slideDown);
        overlayLayout.setVisibility(View.GONE);
    }

}
