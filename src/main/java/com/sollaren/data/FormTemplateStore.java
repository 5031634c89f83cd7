/*
 * Stores saved form templates, one TemplateRecord per pair of form id and variant, in a static
 * vector loaded from the "FormTemplates" record store when the class is initialized. Each static
 * method that changes the vector ends by calling refreshRecordCount, which saves through the base
 * store with the new count. The store writes no header, and each record is written through
 * TemplateRecord.writeTo.
 */
package com.sollaren.data;

import com.sollaren.util.DebugLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class FormTemplateStore extends RecordStore
{
    /**
     * Assigned by the constructor; this null initializer runs first because it is declared above
     * instance.
     */
    public static Vector templates = null;

    //defeat instantiation
    private FormTemplateStore()
    {
        super("FormTemplates", "1");
        templates = new Vector();
        readStore();
    }

    public static FormTemplateStore getInstance()
    {
        return instance;
    }

    private static FormTemplateStore instance = new FormTemplateStore();

    /**
     * Matches are collected first and removed afterwards, so removals do not shift the indices of
     * the scan. The store is saved only when at least one template matched.
     */
    public static void removeByFormId(long id)
    {
        int n = templates.size();
        Vector finds = new Vector();

        for (int i = 0; i < n; i++)
            if (((TemplateRecord) templates.elementAt(i)).formId == id)
            {
                DebugLog.log("Removing saved template: " + id);
                finds.addElement(templates.elementAt(i));
            }

        if (finds.isEmpty() == true)
            return;

        n = finds.size();

        for (int i = n - 1; i >= 0; i--)
        {
            templates.removeElement(finds.elementAt(i));
        }
        getInstance().refreshRecordCount();
    }

    /**
     * Replaces the first template with the same form id and variant in place, keeping its
     * position, or appends the new one when none matches.
     */
    public static void saveTemplate(TemplateRecord r)
    {
        int n = templates.size();
        for (int i = 0; i < n; i++)
        {
            if (((TemplateRecord) templates.elementAt(i)).formId == r.formId
                    && ((TemplateRecord) templates.elementAt(i)).variant == r.variant)
            {
                templates.setElementAt(r, i);
                getInstance().refreshRecordCount();
                return;
            }
        }

        templates.addElement(r);

        getInstance().refreshRecordCount();
    }

    // A variant of 0 is treated as -1 so callers need not track variants.
    public static TemplateRecord findTemplate(long formId, long variant)
    {
        if (variant == 0)
            variant = -1;

        int n = templates.size();
        for (int i = 0; i < n; i++)
            if (((TemplateRecord) templates.elementAt(i)).formId == formId
                    && ((TemplateRecord) templates.elementAt(i)).variant == variant)
                return (TemplateRecord) templates.elementAt(i);
        return null;

    }

    /**
     * Removes only the first match and returns true; false means nothing matched and the store was
     * not saved.
     */
    public static boolean removeVariant(long formId, int variant)
    {
        if (variant == 0)
            variant = -1;

        int n = templates.size();
        for (int i = 0; i < n; i++)
            if (((TemplateRecord) templates.elementAt(i)).formId == formId
                    && ((TemplateRecord) templates.elementAt(i)).variant == variant)
            {
                templates.removeElementAt(i);
                getInstance().refreshRecordCount();
                return true;
            }
        return false;

    }

    /**
     * The store has no header data, so nothing is read or written here.
     */
    @Override
    protected void readHeader(DataInputStream dataInputStream)
    {
        return;
    }

    @Override
    protected void writeHeader(DataOutputStream dataOutputStream)
    {
        return;
    }

    public void refreshRecordCount()
    {
        super.saveStore(templates.size());
    }

    /**
     * index is one-based, as in FieldValueStore.writeRecord.
     */
    @Override
    protected void writeRecord(int index, DataOutputStream dataOutputStream)
            throws IOException
    {
        ((TemplateRecord) templates.elementAt(index - 1)).writeTo(dataOutputStream);
    }

    @Override
    protected boolean readRecord(DataInputStream dataInputStream)
            throws IOException
    {
        TemplateRecord rec = new TemplateRecord();
        rec.readFrom(dataInputStream);
        templates.addElement(rec);
        return true;
    }

}
