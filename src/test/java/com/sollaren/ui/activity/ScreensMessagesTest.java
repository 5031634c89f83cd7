/*
 * Tests the inbox and message screens against the server's messages.xml. openMessage taps a row
 * and returns the MessageActivity it started. sent sends a message and calls the list's
 * onActivityResult by hand. The tests then poll the server file through queued and await until
 * each sent message is written there, and also cover a sync that brings a new message and
 * selection from the long-click menu.
 */
package com.sollaren.ui.activity;

import static com.sollaren.ui.activity.ScreensTestSupport.await;
import static com.sollaren.ui.activity.ScreensTestSupport.editServer;
import static com.sollaren.ui.activity.ScreensTestSupport.openFromMenu;
import static com.sollaren.ui.activity.ScreensTestSupport.startedBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.sollaren.mcomet.DataTestApp;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The inbox and the message screen: open, reply, forward, compose, delete, select, sync. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class ScreensMessagesTest {
    @Rule
    public ScreensTestSupport screens = new ScreensTestSupport();

    private static MessageActivity openMessage(MessageListActivity list, int position) {
        ListView rows = list.getListView();
        // The row's item id is passed as well, as a real tap would pass it to the listener.
        rows.performItemClick(null, position, rows.getAdapter().getItemId(position));
        return startedBy(list, MessageActivity.class);
    }

    /** Ticks one name in the recipient dialog and takes it. */
    private static void pickRecipient(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView names = dialog.getListView();
        // Every row whose text equals the name is ticked; with no match nothing is ticked, but the
        // positive button is still pressed.
        for (int i = 0; i < names.getAdapter().getCount(); i++) {
            if (name.equals(names.getAdapter().getItem(i).toString())) {
                shadowOf(dialog).clickOnItem(i);
            }
        }
        ScreensTestSupport.press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private static void sent(MessageListActivity list, MessageActivity message) {
        message.findViewById(R.id.send).performClick();
        assertTrue(message.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(message).getResultCode());
        // The list's onActivityResult is called by hand with RESULT_OK, since no result travels
        // between separately built activities.
        list.onActivityResult(0, Activity.RESULT_OK, null);
    }

    /**
     * Reads the file again on each call, so await sees new writes.
     */
    private String queued() throws Exception {
        return new String(Files.readAllBytes(new File(screens.server.getDataDir(), "messages.xml").toPath()),
                StandardCharsets.UTF_8);
    }

    @Test
    public void openReplyForwardComposeAndDelete() throws Exception {
        MessageListActivity list = openFromMenu(R.id.messagesButton, MessageListActivity.class);
        assertEquals(1, list.getListView().getAdapter().getCount());

        MessageActivity read = openMessage(list, 0);
        assertEquals("Welcome", read.subjectField.getText().toString());
        assertEquals("ADMIN", read.fromView.getText().toString());
        read.findViewById(R.id.reply).performClick();
        assertEquals("RE: Welcome", read.subjectField.getText().toString());
        assertEquals("ADMIN", read.toView.getText().toString());
        // The reply text is put in front of the quoted original.
        read.originalMessageField.setText("On my way" + read.originalMessageField.getText());
        sent(list, read);

        MessageActivity forward = openMessage(list, 0);
        forward.findViewById(R.id.forward).performClick();
        pickRecipient("Dana Office");
        // Forward uses "FW:" with no space, while reply uses "RE: ".
        assertEquals("FW:Welcome", forward.subjectField.getText().toString());
        sent(list, forward);

        list.findViewById(R.id.button_one).performClick();
        MessageActivity compose = startedBy(list, MessageActivity.class);
        pickRecipient("Dana Office");
        compose.findViewById(R.id.send).performClick();
        // With no subject, send keeps the screen open and shows missing_subject_error instead.
        assertFalse(compose.isFinishing());
        assertEquals(compose.getString(R.string.missing_subject_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        compose.subjectField.setText("Parts");
        compose.messageField.setText("Need two filters");
        sent(list, compose);

        await("messages at the server", () -> {
            String text = queued();
            return text.contains("RE: Welcome") && text.contains("FW:Welcome") && text.contains("Need two filters");
        });
        String text = queued();
        assertTrue(text, text.contains("<msg to=\"1000\"><id>2</id><si>1001</si>"));
        // (?s) lets .* cross line breaks; the id is one digit and the send time any digits.
        assertTrue(text, text.matches("(?s).*<msg to=\"1002\"><id>\\d</id><si>1001</si><st>\\d+</st><s>FW:Welcome</s>.*"));

        MessageActivity delete = openMessage(list, 0);
        delete.findViewById(R.id.delete).performClick();
        assertTrue(delete.isFinishing());
        list.onActivityResult(0, Activity.RESULT_OK, null);
        // After the delete the inbox is empty.
        assertEquals(0, list.getListView().getAdapter().getCount());
    }

    @Test
    public void aMessageWithAnEmojiReachesTheServer() throws Exception {
        MessageListActivity list = openFromMenu(R.id.messagesButton, MessageListActivity.class);
        list.findViewById(R.id.button_one).performClick();
        MessageActivity compose = startedBy(list, MessageActivity.class);
        pickRecipient("Dana Office");
        compose.subjectField.setText("Parts");
        // A character outside the basic plane, written as a surrogate pair, checks that such a
        // message still reaches the server.
        compose.messageField.setText("On my way \uD83D\uDE9A");
        sent(list, compose);
        await("message at the server", () -> queued().contains("<s>Parts</s>"));
    }

    @Test
    public void messagesFromTheServerAppearAfterASyncEvenOnABreak() throws Exception {
        // The screen must still open with this flag set.
        MainApp.syncPending = true;
        MessageListActivity list = openFromMenu(R.id.messagesButton, MessageListActivity.class);
        assertFalse(list.isFinishing());
        // Replacing the closing tag appends message 7 inside the list.
        editServer("messages.xml", "</messages>", "<msg to=\"1001\"><id>7</id><si>1002</si><st>1700000500</st>"
                + "<s>Meet at the depot</s><m>9 am</m></msg></messages>");
        // button_two syncs; await waits until the new message makes two rows.
        list.findViewById(R.id.button_two).performClick();
        final ListView rows = list.getListView();
        await("new message", () -> rows.getAdapter().getCount() == 2);
        assertEquals(list.getString(R.string.new_messages_received), ShadowToast.getTextOfLatestToast());

        list.onItemLongClick(rows, null, 0, rows.getAdapter().getItemId(0));
        // Item 0 of the long-click menu selects both messages and item 1 clears the selection.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(2, list.selectedIds.size());
        list.onItemLongClick(rows, null, 0, rows.getAdapter().getItemId(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(0, list.selectedIds.size());
    }
}
