package com.sollaren.ui.activity;

import android.content.Intent;
import android.util.Xml;

import com.sollaren.data.FormScreenStore;
import com.sollaren.mcomet.DataTestApp;
import com.sollaren.mcomet.MainApp;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

/** A rule for the form tests: setup from the stand-in server; and their shared steps, such as opening a form. */
class FormsTestSupport extends DataTestApp.Server {

    /** A form with a condition (field 2 only while field 1 says Yes) and an editable, templated drop-down. */
    static final String CHECKS = "<tfs><fs><rid>601</rid><n>Checks</n><tm>1</tm><r>0</r><form><ts>1</ts>"
            + "<pa><n>Main</n><pi>0</pi><f>"
            + "<field><i>1</i><ft>2</ft><cp>Damage?</cp><cn>0</cn><c>2</c><v><sv><k>Yes</k><vl>1</vl></sv><sv><k>No</k><vl>0</vl></sv></v></field>"
            + "<field><i>2</i><ft>0</ft><cp>Describe damage</cp><cn>15</cn><p>0</p></field>"
            + "<field><i>3</i><ft>1</ft><cp>Part</cp><cn>1551</cn><v><sv><k>Bolt</k><vl>Bolt</vl></sv></v></field>"
            + "</f></pa></form></fs></tfs>";

    /**
     * Loads CHECKS straight into the form store without going through the server. nextTag() puts
     * the parser on the opening tfs tag before parseXml reads from it.
     */
    static void loadChecksForm() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(CHECKS));
        parser.nextTag();
        FormScreenStore.getInstance().parseXml(parser, true);
    }

    /** Starts the server and runs a full setup. */
    @Override
    protected void before() throws Throwable {
        // The sync needs a running server, so super.before() has to come first.
        super.before();
        DataTestApp.sync(1L, true);
        MainApp.firstSetupCompleted = true;
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist when it is
     * returned.
     */
    static TaskActivity open(long formId, String title) {
        Intent intent = TaskActivity.createTaskIntent(RuntimeEnvironment.getApplication(), title, formId, false, false, false, -1L, true, true);
        return Robolectric.buildActivity(TaskActivity.class, intent).setup().get();
    }

    /** Waits (up to 60 s) until the server has kept a body whose name contains root and text, and returns it. */
    String received(String root, String text) throws Exception {
        // Each pass idles the main looper before listing files, so work posted there can write the
        // upload first.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            File[] files = new File(server.getDataDir(), "received").listFiles();
            for (File f : files) {
                // ISO-8859-1 maps every byte to exactly one char, so any body reads without a
                // decoding error.
                String body = new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
                // The dashes on both sides make root match a whole dash-separated part of the file
                // name, not part of a longer word.
                if (f.getName().contains("-" + root + "-") && body.contains(text)) {
                    return body;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("server did not receive <" + root + "> with " + text);
    }

    /** Runs the main looper and background tasks until the condition holds (up to 60 s). */
    static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("condition not reached");
    }
}
