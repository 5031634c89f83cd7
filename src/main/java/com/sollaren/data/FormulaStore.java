/*
 * Holds every formula term in a single in-memory list, saved through RecordStore under the name
 * "FormulaStore". It is built eagerly as a singleton and loads its saved records while being
 * constructed. Each term is held twice: in order in formulas, and keyed by its index in
 * formulasById. parseFormulas adds terms read from XML, and saveAll writes the whole list back.
 * The header is empty in both directions.
 */
package com.sollaren.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.sollaren.util.DebugLog;

/* Singleton pattern */
public final class FormulaStore extends RecordStore 
{

	private static FormulaStore instance = new FormulaStore();
	public Hashtable formulasById = new Hashtable();
	public Vector    formulas = new Vector();

	private FormulaStore() 
	{
		super("FormulaStore", "1");  
		
		DebugLog.log("Initializing formulas: " + formulas.size());
		readStore();
	}

	public static FormulaStore getInstance() 
	{
		return instance;
	}
	
	@Override
	protected void readHeader(DataInputStream in) 
	{
	}
	@Override
	protected void writeHeader(DataOutputStream out) 
	{
	}

	@Override
	protected void writeRecord(int index, DataOutputStream out) throws IOException 
	{
		// writeRecord receives 1-based indexes, so index 1 is element 0.
		FormulaTerm formulaTerm = (FormulaTerm) formulas.elementAt(index - 1);
		formulaTerm.writeTo(out);
	}

	@Override
	protected boolean readRecord(DataInputStream in) throws IOException 
	{
		FormulaTerm formulaTerm = new FormulaTerm();
		formulaTerm.readFrom(in);
		formulas.addElement(formulaTerm);
		// Each term read back is added to both collections, keyed by the index that was saved with
		// it.
		formulasById.put(formulaTerm.index, formulaTerm);
		return true;
	}

	public void parseFormulas(XmlPullParser xpp, long updatedTime)
			throws IOException, XmlPullParserException 
	{
		while (true) {
			if (xpp.getName().equalsIgnoreCase("formula")
					&& xpp.getEventType() == XmlPullParser.START_TAG) {
				FormulaTerm formula = new FormulaTerm();
				// A new term's index is the list size before it is added, so it equals its
				// position. For example, with two terms loaded the next one gets index 2. The term
				// is added to both collections before parseXml fills it.
				formula.index = getInstance().formulas.size();
				formula.updatedTime = updatedTime;
				formulasById.put(formula.index, formula);
				formulas.addElement(formula);
				formula.parseXml(xpp);

				// After a formula, the loop ends when the next tag is named expressions. In the
				// non-formula branch it ends only on the closing expressions tag.
				xpp.nextTag();
				if (xpp.getName().equals("expressions"))
					break;
			} else {
				xpp.nextTag();
				if (xpp.getEventType() == XmlPullParser.END_TAG 
					&& xpp.getName().equals("expressions"))
					break;
			}
		}
	}
	
	public void saveAll()
	{
		saveStore(formulas.size());		
	}
}
