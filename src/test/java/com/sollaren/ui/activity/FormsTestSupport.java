package com.sollaren.ui.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Xml;

import com.sollaren.data.FormScreenStore;

import com.sollaren.data.Settings2;
import com.sollaren.data.UrlStore;
import com.sollaren.mcomet.MainApp;
import com.sollaren.update.UpdateListener;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

import standin.StandInServer;

/** Shared steps of the form tests: setup from the stand-in server and opening a form. */
class FormsTestSupport {

    /** A form with a condition (field 2 only while field 1 says Yes) and an editable, templated drop-down. */
    static final String CHECKS = "<tfs><fs><rid>601</rid><n>Checks</n><tm>1</tm><r>0</r><form><ts>1</ts>"
            + "<pa><n>Main</n><pi>0</pi><f>"
            + "<field><i>1</i><ft>2</ft><cp>Damage?</cp><cn>0</cn><c>2</c><v><sv><k>Yes</k><vl>1</vl></sv><sv><k>No</k><vl>0</vl></sv></v></field>"
            + "<field><i>2</i><ft>0</ft><cp>Describe damage</cp><cn>15</cn><p>0</p></field>"
            + "<field><i>3</i><ft>1</ft><cp>Part</cp><cn>1551</cn><v><sv><k>Bolt</k><vl>Bolt</vl></sv></v></field>"
            + "</f></pa></form></fs></tfs>";

    static void loadChecksForm() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(CHECKS));
        parser.nextTag();
        FormScreenStore.createTable3().parseXml(parser, true);
    }

    /** Starts the server, points the app at it and runs a full setup. */
    static StandInServer startAndSetUp(File dir) throws Exception {
        ShadowLooper.idleMainLooper();
        StandInServer server = StandInServer.start(0, dir);
        UrlStore.createTable3().setUrl("http://localhost:" + server.getPort() + "/mcomet");
        Settings2 settings = Settings2.getInstance();
        settings.setInt("use_ptn", 0);
        settings.setString("account_num", "1234");
        settings.setString("user_num", "1");
        final CountDownLatch done = new CountDownLatch(1);
        MainApp.getUpdateService().enqueue(1L, true, new UpdateListener() {
            public void onResult(int status, String details) {
                done.countDown();
            }
        });
        assertTrue("no setup reply", done.await(20, TimeUnit.SECONDS));
        MainApp.firstSetupCompleted = true;
        return server;
    }

    static TaskActivity open(long formId, String title) {
        Intent intent = TaskActivity.createTaskIntent(RuntimeEnvironment.getApplication(), title, formId, false, false, false, -1L, true, true);
        return Robolectric.buildActivity(TaskActivity.class, intent).setup().get();
    }

    /** Waits until the server has kept a body whose name contains root and text, and returns it. */
    static String received(StandInServer server, String root, String text) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            File[] files = new File(server.getDataDir(), "received").listFiles();
            for (File f : files) {
                String body = new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
                if (f.getName().contains("-" + root + "-") && body.contains(text)) {
                    return body;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("server did not receive <" + root + "> with " + text);
    }

    /** Runs the main looper and background tasks until the condition holds. */
    static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("condition not reached");
    }
}
