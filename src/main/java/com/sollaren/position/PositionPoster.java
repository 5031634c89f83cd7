package com.sollaren.position;

import com.sollaren.data.Settings;
import com.sollaren.mcomet.MainApp;
import com.sollaren.transport.HttpPosterService;
import com.sollaren.util.DebugLog;
import com.sollaren.util.XmlWriter;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * Sends positions to the server through the post queue. A position upload is the XML head
 * {@code <pos><uif><uid>id</uid></uif><n>count</n></pos>}, then "***", then count packed fixes
 * (PositionFix.toBytes), the same head/"***"/bytes layout as the binary uploads. Positions handed in
 * before the poster is started, or while the post queue is not bound, wait and go with the next send.
 */
public class PositionPoster
{
    private static PositionPoster instance = null;

    /**
     * Holds PositionFix objects and is guarded by this object's lock.
     */
    private final Vector pending = new Vector();
    private boolean started = false;

    public static synchronized PositionPoster getInstance()
    {
        if (instance == null)
        {
            instance = new PositionPoster();
        }
        return instance;
    }

    public static ByteArrayOutputStream buildUpload(Vector fixes) throws Exception
    {
        StringBuffer head = new StringBuffer(XmlWriter.emptyString);
        XmlWriter.appendOpenTag(head, "pos");
        // The user id is read when the upload is built, not when each fix was queued.
        XmlWriter.appendUserId(head, Settings.getInstance().getInt("user_id"));
        XmlWriter.appendIntElement(head, "n", fixes.size());
        XmlWriter.appendEndTag(head, "pos");
        head.append("***");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The head is in UTF-8, followed by the raw fix bytes with nothing between fixes.
        body.write(head.toString().getBytes("UTF-8"));
        for (int i = 0; i < fixes.size(); i++)
        {
            body.write(((PositionFix) fixes.elementAt(i)).toBytes());
        }
        return body;
    }

    public synchronized void start()
    {
        started = true;
        flush();
    }

    /** Queues one position for sending. */
    public synchronized void submit(PositionFix position)
    {
        pending.addElement(position);
        // Sends at once when the poster is started and the queue is bound. Otherwise the fix waits
        // for the next flush.
        flush();
    }

    public synchronized void abort()
    {
        // Positions already pending stay queued and go after the next start.
        started = false;
    }

    /** Hands the waiting positions to the post queue; true when they went. */
    synchronized boolean flush()
    {
        HttpPosterService poster = MainApp.getHttpPosterService();
        if (!started || poster == null || pending.isEmpty())
        {
            return false;
        }
        try
        {
            poster.enqueue(MainApp.getAccountInfo(), buildUpload(pending), false);
            // Cleared only after enqueue returns. On an exception the positions stay for the next
            // attempt.
            pending.removeAllElements();
            return true;
        }
        catch (Exception e)
        {
            DebugLog.logVerbose("PP:" + e.toString());
            return false;
        }
    }
}
