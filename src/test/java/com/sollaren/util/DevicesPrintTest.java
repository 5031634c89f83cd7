package com.sollaren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.sollaren.data.StoreRecord;
import com.sollaren.mcomet.DataTestApp;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** What reaches the printer for a form's answers, signatures, dates and times. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class, shadows = DevicesTestPrinter.RealSleepClock.class)
public class DevicesPrintTest {
    @After
    public void tearDown() {
        SignaturePrinter.disconnectPrinter();
    }

    @Test
    public void signatureOfAFormIsNotPrintedAsAnAnswer() throws Exception {
        DevicesTestPrinter printer = DevicesTestPrinter.paired();
        assertTrue(SignaturePrinter.connectPrinter());
        File files = new File(Environment.getExternalStorageDirectory(), "Android/data/com.sollaren.mcomet/files");

        Vector signatures = new Vector();
        signatures.addElement(new StoreRecord(0, new File(files, "sign.png").getPath()));
        SignaturePrinter.resetCounter();
        SignaturePrinter.printForm(new StringBuffer("<tsk><d>Ann Lee,14:05</d></tsk>"),
                new Vector(Arrays.asList("Customer", "Arrived")), "Visit", null, null, null, signatures, null);

        // the signature goes to printImage (which Robolectric's bitmaps can't feed), not into the text
        String printed = printer.printed();
        int name = printed.indexOf("Ann Lee");
        int arrived = printed.indexOf("Arrived");
        assertTrue(printed, printed.indexOf("Customer") < name && name < arrived && arrived < printed.indexOf("14:05"));
        assertFalse(printed.contains("sign.png"));
    }

    @Test
    public void formSentToAPrinterSwitchedOffFailsWithoutACrash() throws Exception {
        DevicesTestPrinter printer = DevicesTestPrinter.paired();
        assertTrue(SignaturePrinter.connectPrinter());
        printer.powerOff();

        // the first failed write drops the link; the writes after it must not go through it
        SignaturePrinter.printForm(new StringBuffer("<tsk><d>Ann Lee,14:05</d></tsk>"),
                new Vector(Arrays.asList("Customer", "Arrived")), "Visit", null, null, null, new Vector(), null);
        assertEquals("", printer.printed());
    }

    @Test
    public void repeatableFormsPrintUnderTheirOwnTitleAndQuestions() throws Exception {
        DevicesTestPrinter printer = DevicesTestPrinter.paired();
        assertTrue(SignaturePrinter.connectPrinter());
        // the first repeatable form has no copies; the second has one with a multiple answer
        SignaturePrinter.printForm(new StringBuffer("<fd ><field i=\"1\"><rf></rf></field><field i=\"2\"><rf><cp i=\"0\">"
                + "<field i=\"1\"><v>Bolt</v><v>Nut</v></field><field i=\"2\">Ann</field></cp></rf></field></fd>"),
                null, "Visit", new Vector(Arrays.asList("Extra work", "Repair")),
                new Vector(Arrays.asList(new Vector(Arrays.asList("Note")), new Vector(Arrays.asList("Parts used", "Fitter")))),
                new Vector(Arrays.asList("Extra work", "Repair")), null, null);

        String printed = printer.printed();
        assertFalse(printed, printed.contains("Extra work - 1"));
        int fitter = printed.indexOf("Fitter");
        assertTrue(printed, printed.contains("Repair - 1") && fitter > 0 && fitter < printed.indexOf("Ann"));
    }

    @Test
    public void noonAndAfternoonPrintAsPm() {
        assertEquals("12:30 pm", SignaturePrinter.formatDateTime("12:30:00"));
        assertEquals("05/01/2024 12:05 pm", SignaturePrinter.formatDateTime("2024-05-01T12:05:00"));
        assertEquals("11:59 am", SignaturePrinter.formatDateTime("11:59:00"));
        assertEquals("1:15 pm", SignaturePrinter.formatDateTime("13:15:00"));
    }
}
