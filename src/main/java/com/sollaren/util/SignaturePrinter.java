/*
 * Prints stored forms, their answers and signature images on a Bluetooth printer through the
 * static BxlService handle, which connectPrinter must create before any print, status or
 * disconnect call. printForm is the entry point. For XML containing "<d>" or "<ctk>" it flattens
 * the text with buildFieldText, splices signature paths into the comma-separated answers and
 * prints question and answer pairs. For XML containing "<fd " it parses answers with
 * parseFormSections, prints the top-level ones and then the repeatable-form copies that the parse
 * left in the static repeatGroups. The static sequenceCounter advances once per
 * insertSignatureLinks call, so resetCounter belongs before each new batch of forms.
 */
package com.sollaren.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.velraria.service.connection.BxlService;
import com.sollaren.data.StoreRecord;

/*
 * Prints forms, their answers and signatures on a Bluetooth printer.
 */
public class SignaturePrinter {
    /**
     * Each insertSignatureLinks call after resetCounter uses the next value, so the third call
     * picks the signatures whose parentId is 2.
     */
    private static int sequenceCounter = 0; // form sequence, matched against the parent id of signatures
    /**
     * Return code of the latest printer call in printSignature; it ends up holding the line feed's
     * code, which decides that method's result.
     */
    private static int lastResult = 0;
    /**
     * Stays null until connectPrinter succeeds in creating it; every print call goes through it,
     * and disconnectPrinter sets it back to null.
     */
    private static BxlService printer = null;


    /**
     * Answers of the repeatable-form copy that parseFormSections is reading; each closing "cp" tag
     * moves it into groupList and starts a fresh one.
     */
    private static Vector currentGroup;
    /**
     * Copies finished so far for the repeatable form being parsed; it becomes one element of
     * repeatGroups when the closing "rf" tag is reached.
     */
    private static Vector groupList;
    /**
     * Replaced at the start of each parseFormSections call, and printForm reads it right after
     * that call, so it only ever describes the last parsed form.
     */
    private static Vector repeatGroups; // one Vector of answer Vectors per repeatable form
    /**
     * Joins every text node of fieldText in document order with no separator, so answer boundaries
     * come only from commas inside the text itself. A non-null form_sig takes precedence and is
     * filtered by form sequence through insertSignatureLinks; otherwise all of value's signatures
     * are spliced in by joinWithSignatures, and with both null the flat text is returned as is.
     * printForm passes its form signatures as value and its group signatures as form_sig.
     */
    public static String buildFieldText(String fieldText, Vector value, int numQuestions, Vector form_sig) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(fieldText));
        String edittext = "";
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.TEXT) {
                edittext += parser.getText();
            }
            eventType = parser.next();
        }
        if (form_sig != null) {
            edittext = insertSignatureLinks(form_sig, numQuestions, edittext);
        } else if (value != null) {
            edittext = joinWithSignatures(value,numQuestions,edittext);
        }
        return edittext;
    }
    public static String insertSignatureLinks(Vector form_sig, int numQuestions, String edittext) {
        Vector edittextSplitV;
        // String.split drops trailing empty strings, so "a,," yields a single element; the padding
        // below restores the missing answer slots.
        edittextSplitV = new Vector(Arrays.asList(edittext.split(",")));
        String replacementString = "";
        // Padding keeps insert positions in range when trailing answers are absent: 2 pieces for 4
        // questions get two "" entries appended.
        while (edittextSplitV.size() < numQuestions) {
            edittextSplitV.addElement("");
        }
        Vector formSigsV = new Vector();
        for (int i = 0; i < form_sig.size(); i++) {
            // Signatures belonging to other forms in the batch are skipped; the counter value is
            // this call's position in the batch.
            if (sequenceCounter == ((StoreRecord) form_sig.elementAt(i)).parentId) {
                formSigsV.addElement(form_sig.elementAt(i));
            }
        }
        // Ascending order by type is what makes the running x offset below correct, because each
        // insert must land after all earlier ones.
        formSigsV = sortByIndex(formSigsV);
        for (int x = 0; x < formSigsV.size(); x++) {
            // Gives the file name a "printSig-" prefix; printForm recognises signature entries by
            // that marker.
            final String result = ((StoreRecord) formSigsV.elementAt(x)).value.toString().replace("com.sollaren.mcomet/files/", "com.sollaren.mcomet/files/printSig-");
            // The x + 1 offset accounts for entries already inserted. With types 0 and 2, the
            // first path goes to index 1, after answer 0. The second goes to 2 + 2 = 4, just after
            // original answer 2, which the first insert shifted to index 3. An index past the end
            // makes insertElementAt throw.
            edittextSplitV.insertElementAt(result, (((StoreRecord) formSigsV.elementAt(x)).type + (x + 1)));
        }
        // Rejoins the entries with single commas and no trailing one, giving the string that
        // printForm splits again.
        for (int i = 0; i < edittextSplitV.size(); i++) {
            replacementString += ((String)edittextSplitV.elementAt(i)).toString();
            if (i < (edittextSplitV.size() - 1)) {
                replacementString += ",";
            }
        }
        // Advanced even when no signature matched, so every call uses up one form number.
        sequenceCounter += 1;
        return replacementString;
    }
    /**
     * Same splicing as insertSignatureLinks, but every record of sig is used regardless of
     * parentId, and sequenceCounter is left alone.
     */
    public static String joinWithSignatures(Vector sig,int numQuestions, String edittext) {
        String replacementString = "";
        Vector edittextSplitV;
        edittextSplitV = new Vector(Arrays.asList(edittext.split(",")));
        // Reorders the caller's vector in place, because sortByIndex sorts and returns the same
        // object.
        sig = sortByIndex(sig);
        while (edittextSplitV.size() < numQuestions) {
            edittextSplitV.addElement("");
        }
        for (int x = 0; x < sig.size(); x++) {
            // Same "printSig-" marker rewrite and x + 1 insert offset as in insertSignatureLinks.
            final String result = ((StoreRecord) sig.elementAt(x)).value.toString().replace("com.sollaren.mcomet/files/", "com.sollaren.mcomet/files/printSig-");
            edittextSplitV.insertElementAt(result, (((StoreRecord) sig.elementAt(x)).type + ( x + 1)));
        }
        for (int i = 0; i < edittextSplitV.size(); i++) {
            replacementString += ((String)edittextSplitV.elementAt(i)).toString();
            if ((i < (edittextSplitV.size() - 1))) {
                replacementString += ",";
            }
        }
        return replacementString;
    }
    // Parses the answers of a form; the answers of repeatable forms go to repeatGroups.
    public static Vector parseFormSections(String form_xml, Vector form_sig, Vector form_questions, int form_numquestions, Vector groupFormSigs) throws IOException, XmlPullParserException {
        // Walks the pull-parser events by hand and calls next() inside each branch, so each branch
        // decides where the outer loop resumes. Plain field text is run through formatDateTime. An
        // element that closes at once contributes " ", which printForm treats as unanswered. The
        // form_sig, form_questions, form_numquestions and groupFormSigs parameters are not read.
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(form_xml));
        Vector answers = new Vector();
        int eventType = parser.getEventType();
        String type = "";
        // The first next() reaches the root start tag and the second the event after it, so the
        // root element is never taken as a field.
        eventType = parser.next();
        eventType = parser.next();
        // Cleared on every call, so copies from a previously parsed form are dropped.
        repeatGroups = new Vector();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (parser.getName().equals("v")) {
                String multipleAnswer = "";
                while (eventType != XmlPullParser.END_TAG) {
                    eventType = parser.next();

                    if (eventType == XmlPullParser.TEXT) {
                        // Each text inside a value becomes its own bullet line: two selected
                        // options give "\n* A\n\n* B\n". The two next() calls skip the option's
                        // end tag.
                        multipleAnswer += "\n* " +(parser.getText()) + "\n";
                        eventType = parser.next();
                        eventType = parser.next();
                    } else if ((eventType == XmlPullParser.END_TAG) && (parser.getName().equals("v"))) {
                        answers.addElement(" ");
                        eventType = parser.next();
                        break;
                    } else if (eventType == XmlPullParser.END_TAG) {
                        eventType = parser.next();
                        break;
                    }
                }
                // Only non-empty bullet text is stored; the blank case was already added above.
                if (multipleAnswer.getBytes().length > 0) {
                    answers.addElement(multipleAnswer);}
            } else if ((eventType == XmlPullParser.START_TAG) && (!parser.getName().equals("rf"))) {
                // Any other start tag except "rf" is a single-value field: an immediately closed
                // element gives " ", and text is reformatted, after which two next() calls pass
                // its end tag.
                type = parser.getName();
                eventType = parser.next();
                if (eventType == XmlPullParser.END_TAG) {
                    answers.addElement(" ");
                    eventType = parser.next();
                } else if(eventType == XmlPullParser.TEXT) {
                    answers.addElement(formatDateTime(parser.getText()));
                    eventType = parser.next();
                    eventType = parser.next();
                } else if (parser.getName().equals("rf")) {
                }
            } else if (parser.getName().equals("rf") && eventType != XmlPullParser.END_TAG){
                // A repeatable form. One that closes at once still adds an empty copy list, so the
                // repeatGroups index keeps matching the form's position in printForm's
                // repeatableQuestions and pritm.
                eventType = parser.next();
                if (parser.getName().equals("rf") && eventType == XmlPullParser.END_TAG) {
                    answers.addElement(" ");
                    repeatGroups.addElement(new Vector());
                } else {
                    String repeatCheck = parser.getName();
                    currentGroup = new Vector();
                    groupList = new Vector();
                    // Reads until the closing "rf", collecting answers copy by copy; nothing is
                    // added to answers for a non-empty repeatable form.
                    while (!((eventType == XmlPullParser.END_TAG)&& parser.getName().equals("rf"))) {
                        eventType = parser.next();
                        type = parser.getName();
                        if ((eventType == parser.END_TAG) && (parser.getName().equals("cp"))) {
                            groupList.addElement(currentGroup);
                            currentGroup = new Vector();
                        }
                        // Same bullet handling as a top-level value, but written into the current
                        // copy.
                        if (parser.getName().equals("v")) {
                            String multipleAnswer = "";
                            while (eventType != XmlPullParser.END_TAG) {
                                eventType = parser.next();
                                if (eventType == XmlPullParser.TEXT) {
                                    multipleAnswer += "\n* " +(parser.getText()) + "\n";
                                    eventType = parser.next();
                                    eventType = parser.next();
                                } else if ((eventType == XmlPullParser.END_TAG) && (parser.getName().equals("v"))) {
                                    currentGroup.addElement(" ");
                                    break;
                                } else if (eventType == XmlPullParser.END_TAG){
                                    break;
                                }
                            }
                            if (multipleAnswer.getBytes().length > 0) {
                                currentGroup.addElement(multipleAnswer);
                            }
                        }
                        else if ((eventType == parser.START_TAG) && (parser.getName().equals("field"))) {
                            // A "field" inside a copy may wrap a "v" value, close at once, which
                            // gives the blank " ", or hold text, which is stored as read without
                            // formatDateTime.
                            type = parser.getName();
                            eventType = parser.next();
                            type = parser.getName();

                            if ((eventType == parser.START_TAG) && (parser.getName().equals("v"))) {
                                String multipleAnswer2 = "";
                                while (eventType != XmlPullParser.END_TAG) {
                                    eventType = parser.next();
                                    if (eventType == XmlPullParser.TEXT) {
                                        multipleAnswer2 += "\n* " +(parser.getText()) + "\n";
                                        eventType = parser.next();
                                        eventType = parser.next();
                                    } else if ((eventType == XmlPullParser.END_TAG) && (parser.getName().equals("v"))) {
                                        currentGroup.addElement(" ");
                                        break;
                                    } else if (eventType == XmlPullParser.END_TAG) {
                                        break;
                                    }
                                }
                                if (multipleAnswer2.getBytes().length > 0) {
                                    currentGroup.addElement(multipleAnswer2);
                                }
                            } else if (eventType == XmlPullParser.END_TAG) {
                                currentGroup.addElement(" ");
                                type = parser.getName();
                            } else if (eventType == XmlPullParser.TEXT) {
                                currentGroup.addElement(parser.getText());
                                eventType = parser.next();
                                type = parser.getName();
                            }
                        }
                        type = parser.getName();
                    }
                    // Only copies closed by a "cp" end tag are part of this list.
                    repeatGroups.addElement(groupList);
                }
            }
            else { eventType = parser.next(); }
        }
        // An empty answer list comes back as null, also for a form whose only content is non-empty
        // repeatable sections; printForm then prints only the information fields.
        Vector emptyForm = null;
        if (answers.size() != 0) {
            return answers;
        } else {
            return emptyForm;
        }
    }
    /**
     * Sorts records in place by ascending type and returns the same vector. Equal types keep their
     * order, because only strictly smaller followers are swapped. Empty and single-element vectors
     * pass through unchanged.
     */
    public static Vector sortByIndex (Vector form_sig) {
        int greater;
        // bubble sort; the next pass ends at the last swap
        for (int eye = form_sig.size() - 1; eye > 0; eye = greater) {
            // With types [2,0,1], the first pass swaps twice to [0,1,2] and sets greater to 1. The
            // second pass makes no swap, greater stays 0, and the loop ends.
            greater = 0;
            for (int eye2 = 0; eye2 < eye; eye2++) {
                if (((StoreRecord) form_sig.elementAt(eye2 + 1)).type < ((StoreRecord) form_sig.elementAt(eye2)).type) {
                    Object t = (StoreRecord) form_sig.elementAt(eye2 + 1);
                    form_sig.setElementAt(form_sig.elementAt(eye2), eye2 + 1);
                    form_sig.setElementAt((StoreRecord) t, eye2); greater = eye2;
                }
            }
        }
        return form_sig;
    }
    /**
     * Call before a new batch so that the first form again matches signatures whose parentId is 0.
     */
    public static void resetCounter() {
        sequenceCounter = 0;
    }
    /**
     * Prints one form. Without XML, only the title and the information fields appear; these are
     * the questions marked "[[*IF]]", printed without the marker. Otherwise the "<d>"/"<ctk>"
     * check and the "<fd " check are made independently, so XML with both kinds of marker prints
     * both sections. connectPrinter must have succeeded first.
     */
    public static final void printForm(StringBuffer form_xml, Vector questionVector, String formTitle,Vector form_questions, Vector pritm, Vector repeatableQuestions, Vector form_sig, Vector groupSignatures) {
        if (form_xml == null) {   //if form is empty
            printer.printText(formTitle + "\n\n", 1,6, 17);
            if (form_questions != null) {
                for (int i = 0; i < form_questions.size(); i++) {
                    if (((String) form_questions.elementAt(i)).contains("[[*IF]]")) {
                        printer.printText(((String) form_questions.elementAt(i)).replace("[[*IF]]", "") + "\n\n", 0,6,0);
                    }

                }
            }
            printer.lineFeed(2);
        } else {
            // Flat forms: the tag only chooses the title style; the answers then come from
            // buildFieldText as one comma-separated list.
            if (form_xml.toString().contains("<d>") || form_xml.toString().contains("<ctk>")) {
                try {
                    if (form_xml.toString().contains("<d>")) {
                        printer.printText(formTitle + "\n\n", 1,6, 17);
                    } else if (form_xml.toString().contains("<ctk>")) {
                        printer.printText(formTitle + "\n\n", 1,2, 16);
                    }

                    // questionVector.size() sets how many answer slots are padded.
                    String[] printMe = buildFieldText(form_xml.toString(), form_sig, questionVector.size(), groupSignatures).split(",");
                    //print everything here
                    int answerCounter = 0;
                    // answerCounter walks the answers and i the questions; a signature entry steps
                    // i back so the next answer pairs with the right question. Entries [a0, sig,
                    // a1] print question 0 with a0, then the image, then question 1 with a1.
                    for (int i = 0; answerCounter < printMe.length; i++) {
                        if (printMe[answerCounter].contains("com.sollaren.mcomet/files/printSig-")) {
                            i--;printSignature(printMe[answerCounter]); // a signature takes no question
                        } else {
                            printer.printText(questionVector.elementAt(i) + "\n",0,6,0);
                            printer.printText(printMe[answerCounter]+"\n",0, 0, 0);
                        }
                        answerCounter++;
                    }
                } catch (Exception ex) {
                }
                // Any exception raised while parsing or printing this section is swallowed, so the
                // form still gets its closing line feeds.
                printer.lineFeed(2);
            }
            if (form_xml.toString().contains("<fd ")) {
                Vector list = new Vector();
                try {
                    // A parser exception leaves list as an empty vector rather than null, so the
                    // loop below still runs, printing the information fields with every other
                    // answer blank.
                    list = parseFormSections(form_xml.toString(),form_sig,form_questions, form_questions.size(), groupSignatures);
                } catch (XmlPullParserException ex) {
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                printer.printText(formTitle + "\n\n", 1,6, 17);
                int eyes = 0; int questionIndem = 0; int i = 0;
                // A null list prints only the information fields.
                if (list == null) {
                    for (int ii = 0; ii < form_questions.size(); ii++) {
                        if (((String)form_questions.elementAt(ii)).contains("[[*IF]]")){
                            printer.printText(((String)form_questions.elementAt(ii)).replace("[[*IF]]","") + "\n" + "\n",0,6,0);
                        }
                    }
                    printer.lineFeed(1);
                } else {
                    // eyes indexes the answers and questionIndem the questions; i always equals
                    // questionIndem and is the position that signature types are compared with.
                    for ( questionIndem = 0; questionIndem < form_questions.size() && eyes <= list.size(); eyes++, questionIndem++, i++) {
                        // Backfilling with " " makes questions beyond the parsed answers count as
                        // unanswered instead of reading past the end.
                        if (eyes >= list.size()) {
                            list.addElement(" "); //backfilling list in case it's too small
                        }
                        if (form_questions.elementAt(questionIndem) != null) {
                            if (((String) form_questions.elementAt(questionIndem)).contains("[[*IF]]")) { //if Information Field
                                printer.printText(((String)form_questions.elementAt(questionIndem)).replace("[[*IF]]", "") + "\n\n",0,6, 0);
                                eyes--;//because information fields aren't included in list
                            } else if (!((String) list.elementAt(eyes)).equals(" ")) {
                                printer.printText(((String)form_questions.elementAt(questionIndem)) + "\n" ,0,6, 0);
                                printer.printText(((String)list.elementAt(eyes)) + "\n",0, 0,0);
                            }
                        }
                        //print photos and signatures in appropriate places
                        if (form_sig != null) {
                            for (int sig = 0; sig < form_sig.size(); sig++) {
                                // Records with parentId -1 belong to the top-level questions; a
                                // record of type i prints after question i, whether or not that
                                // question was printed.
                                if (((StoreRecord) form_sig.elementAt(sig)).parentId == -1) {
                                    if (((StoreRecord) form_sig.elementAt(sig)).type == i) {
                                        printSignature(((StoreRecord) form_sig.elementAt(sig)).value.toString().replace("com.sollaren.mcomet/files/", "com.sollaren.mcomet/files/printSig-"));
                                    }
                                }
                            }
                        }
                    }
                }
                if (repeatGroups != null && repeatGroups.size() > 0) {
                    printer.printText("Repeatable Forms" + "\n\n",1,6,17);

                    // questionIndem selects the repeatable form, whose title and question list sit
                    // at the same index in repeatableQuestions and pritm; eyes selects the copy,
                    // so the second copy's heading ends in " - 2".
                    for (questionIndem = 0; questionIndem < repeatGroups.size(); questionIndem++) {
                        for (eyes = 0; eyes < ((Vector)repeatGroups.elementAt(questionIndem)).size(); eyes++) {
                            printer.printText((String)repeatableQuestions.elementAt(questionIndem) + " - " + (eyes+1) + "\n\n",1,	6,	16);
                            int localEyes = 0;
                            int localEyes2 = 0;
                            // localEyes indexes the copy's answers; localEyes2 is the running
                            // position matched against group signature types. localEyes2 advances
                            // for every question except one with a blank answer, and once more for
                            // each printed signature.
                            for (i = 0; i < ((Vector)pritm.elementAt(questionIndem)).size(); i++) {
                                Vector grouper = new Vector();
                                grouper = ((Vector)pritm.elementAt(questionIndem));
                                // Pads the copy with " " so that questions beyond its answers read
                                // as unanswered.
                                if (localEyes >= ((Vector)((Vector)repeatGroups.elementAt(questionIndem)).elementAt(eyes)).size()){
                                    ((Vector)((Vector)repeatGroups.elementAt(questionIndem)).elementAt(eyes)).addElement(" "); //backfilling in case too few questions are repeated
                                }
                                if ((((Vector)pritm.elementAt(questionIndem)).elementAt(i)) != null) {
                                    if (((String) grouper.elementAt(i)).contains("[[*EF]]")) { //If an [[*EF]] field exists
                                        printer.printText(((String)((Vector)pritm.elementAt(questionIndem)).elementAt(i)).replace("[[*EF]]", "") + "\n\n",1,6,	0);
                                        localEyes--;//compensates for [[*EF]] field not being in parsed list
                                    } else if (((String)grouper.elementAt(i)).contains("[[*IF]]")) {
                                        // Information fields here still use up an answer slot,
                                        // because only "[[*EF]]" entries step localEyes back.
                                        printer.printText(((String)((Vector)pritm.elementAt(questionIndem)).elementAt(i)).replace("[[*IF]]", "") + "\n\n",0,6,	0);
                                    } else if (!((String)((Vector)((Vector)repeatGroups.elementAt(questionIndem)).elementAt(eyes)).elementAt(localEyes)).equals(" ")) { //if the question has an answer
                                        printer.printText(((Vector)pritm.elementAt(questionIndem)).elementAt(i) + "\n",0,6,0);
                                        printer.printText(((String)((Vector)((Vector)repeatGroups.elementAt(questionIndem)).elementAt(eyes)).elementAt(localEyes)).toString() + "\n",0,0,0);
                                    } else {
                                        localEyes2--; // blank answer
                                    }
                                }
                                if (groupSignatures != null) {
                                    for (int groupSig = 0; groupSig < groupSignatures.size(); groupSig++) {
                                        // A record with parentId 0, type 0 and groupId 2 prints
                                        // after the first question of the first copy of the second
                                        // repeatable form, provided that question's answer is not
                                        // blank.
                                        if ((((StoreRecord) groupSignatures.elementAt(groupSig)).parentId == eyes))
                                            if (((StoreRecord) groupSignatures.elementAt(groupSig)).type == localEyes2) {
                                                if ((((StoreRecord) groupSignatures.elementAt(groupSig)).groupId == (questionIndem+1))) {
                                                    String sigStorage = (((StoreRecord) groupSignatures.elementAt(groupSig)).value.toString());
                                                    sigStorage = sigStorage.replace("com.sollaren.mcomet/files/","com.sollaren.mcomet/files/printSig-");
                                                    printSignature(sigStorage);
                                                    // Raising the position lets a later record in the
                                                    // vector with the next type print in the same pass,
                                                    // right after this one.
                                                    localEyes2++;
                                                }
                                            }
                                    }
                                }
                                localEyes++;localEyes2++;
                            }
                        }
                        // The separator follows all copies of a repeatable form, not each copy.
                        printer.printText("----" + "\n",1,2,	16);
                    }
                    printer.lineFeed(3);
                } else {printer.lineFeed(3);}
            }
        }
    }


    /**
     * Prints the image at path, then feeds one line. Only the line feed's return code, kept in
     * lastResult, decides the result, and 0 means success. Any exception, such as the one from a
     * printer that connectPrinter never created, is logged and gives false.
     */
    public static boolean printSignature(String path) {
        try {
            reportMemoryUsage("PrintSig_Start");
            lastResult = printer.printImage(path, -2, 1, 35);
            lastResult = printer.lineFeed(1);
            final int result = lastResult;
            if (result == 0) {
                reportMemoryUsage("PrintSig_End"); return true;
            } else {
                reportMemoryUsage("PrintSig_End");
                DebugLog.log("printSignature() failed -- " + lastResult); return false;
            }
        } catch (Exception e) {
            reportMemoryUsage("PrintSig_End");
            DebugLog.log("printSignature() failed -- no error code" + e); return false;
        }
    }



    public static String formatDateTime(String dateToFormat) {
        // Dates, times and date-times are tested in that order, and each pattern must match the
        // whole string; anything that matches none is returned unchanged.
        Pattern dateTimePattern = Pattern.compile("^(\\d{4}-\\d{2}-\\d{2}[T]\\d{2}:\\d{2}:\\d{2})$");
        // One trailing character other than "T" is allowed after the date and stays attached to
        // the day field in the output.
        Pattern datePattern = Pattern.compile("\\d{4}-\\d{2}-\\d{2}[^T]?");
        Pattern timePattern = Pattern.compile("[^T]?\\d{2}:\\d{2}:\\d{2}");
        Matcher m = dateTimePattern.matcher(dateToFormat);
        Matcher n = datePattern.matcher(dateToFormat);
        Matcher o = timePattern.matcher(dateToFormat);
        String formattedVal = "";
        if (n.matches()) {
            String[] dateSeparated = dateToFormat.split("-");
            // "YYYY-MM-DD" is rearranged to "MM/DD/YYYY".
            formattedVal += dateSeparated[1] + "/" + dateSeparated[2] + "/" + dateSeparated[0];
        } else
        if (o.matches()) {
            String[] timeSeparated = dateToFormat.split(":");
            // Hours from 12 to 23 are pm, with 12 taken off from 13 on; lower hours are kept as written and get "am".
            if (Integer.parseInt(timeSeparated[0]) >= 12) {
                // (h + 11) % 12 + 1 maps 12 to 12 and 13 to 23 onto 1 to 11. "13:05:00" gives 24 %
                // 12 + 1 = 1, printed "1:05 pm"; "12:30:00" gives 23 % 12 + 1 = 12, printed "12:30
                // pm". Seconds are dropped.
                formattedVal += Integer.toString((Integer.parseInt(timeSeparated[0]) + 11) % 12 + 1) + ":" + timeSeparated[1] + " pm";

            } else formattedVal += timeSeparated[0] + ":" + timeSeparated[1] + " am";
        } else
        if(m.matches()) {
            // Splits at "T" into the date and time parts and applies the same rules to each, so a
            // 23:40:10 time part becomes "11:40 pm" after the rearranged date.
            String[] dateTimeSeparated = dateToFormat.split("T");
            String[] dateSeparated = dateTimeSeparated[0].split("-");
            String[] timeSeparated = dateTimeSeparated[1].split(":");
            if (Integer.parseInt(timeSeparated[0]) >= 12) {
                formattedVal += dateSeparated[1] + "/" + dateSeparated[2] + "/" + dateSeparated[0] + " " + Integer.toString((Integer.parseInt(timeSeparated[0]) + 11) % 12 + 1) + ":" + timeSeparated[1] + " pm";

            } else formattedVal += dateSeparated[1] + "/" + dateSeparated[2] + "/" + dateSeparated[0] + " " + timeSeparated[0] + ":" + timeSeparated[1] + " am";
        } else {
            formattedVal = dateToFormat;
        }
        return formattedVal;
    }

    /**
     * Creates a new service object on every call, replacing any earlier one, then opens the
     * Bluetooth link; a return code of 0 counts as success. After a non-zero code, printer still
     * holds the unconnected object; exceptions are logged and give false.
     */
    public static boolean connectPrinter() {
        try {
            reportMemoryUsage("Connect_Start");
            printer = new BxlService();
            if (printer.connectBluetooth() == 0) {
                DebugLog.log("Bixolon connect success at connectPrinter()");reportMemoryUsage("Connect_End");
                return true;
            }else {
                reportMemoryUsage("Connect_End");
                return false;
            }
        }catch (Exception e) {
            DebugLog.log("Connection fail at connectPrinter() --" + e); return false;}

    }

    // Frees memory; the usage figures before and after are computed but not reported.
    static void reportMemoryUsage(String event) {
        // Used memory is a percentage of the current heap: with 64 MB total and 16 MB free, (64 -
        // 16) * 100 / 64 = 75. Garbage collection is requested twice and finalization once on
        // every printer operation that calls this.
        Runtime rt = Runtime.getRuntime();
        long total;
        long freebefore = rt.freeMemory();
        long maxavail = rt.maxMemory();
        total = rt.totalMemory();
        long percentBefore = (total-freebefore) * 100 / total;
        rt.gc();
        System.runFinalization();
        System.gc();
        long free = rt.freeMemory();
        long max = rt.maxMemory();
        // Read again because the heap size can change during collection.
        total = rt.totalMemory();
        long percentFree = (total - free) * 100 / total;
    }

    /**
     * Closes the link and drops the service object, so connectPrinter must run again before
     * printing. It returns true once disconnect() returns without throwing; when no printer was
     * created, the call throws and false is logged and returned.
     */
    public static boolean disconnectPrinter() {
        try {
            reportMemoryUsage("Disconnect_Start");
            printer.disconnect();
            printer = null;
            if (printer == null) {
                reportMemoryUsage("Disconnect_End");
                return true;
            } else {reportMemoryUsage("Disconnect_End");
                return false;}
        } catch (Exception e) {DebugLog.log("failure at disconnectPrinter() --" + e); return false;}
    }

    /**
     * Returns the printer's status code, or -1 when the query throws, for instance before any
     * connection has been made.
     */
    public static int getPrinterStatus() {
        int status = -1;
        try {
            reportMemoryUsage("GetStatus_Start");
            status = printer.getStatus();
            DebugLog.log("checkConnection() -- Status: " + status);
            reportMemoryUsage("GetStatus_End");
            return status;
        } catch (Exception e) {
            reportMemoryUsage("GetStatus_End");
            DebugLog.log("checkConnection() failed -- " + e + ": " + status);
            return status;
        }
    }

}
