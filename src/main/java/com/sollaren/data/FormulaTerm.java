/*
 * Builds and persists a formula expression tree held as a flat list in FormulaStore, where terms
 * refer to each other by index rather than by reference. parseXml walks an XML formula with a pull
 * parser. It creates a term through createChild for each nested exp, key and constant, and sets
 * operator codes from op elements. readFrom and writeTo store each term as fixed-width fields so
 * the list can be saved and rebuilt.
 */
package com.sollaren.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

import com.sollaren.util.MiscUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** 
 * 
 * This class represents a node of the formula expression tree.
 * 
 * */
public final class FormulaTerm implements Serializable
{
	// The index of this formula term within the formulas store
	public int index = -1;
	
	// If this is a key, it's the formulaid and version for the key
	public long formulaId = -1; 
    public long formulaVersion = -1;
    
    // If this is a leaf (key) term, the key's id and version
    public long keyId = -1; 
    public long keyVersion = -1;
    
	//    0 Add,
	//    1 Sub,
	//    2 Div,
	//    3 Mul,
	//    4 Avg,
	//    5 Max,
	//    6 Min,
	//    7 Count,
	//    8 Sum

	// Operation represented by this formula (if it's not a leaf)
	public int opCode = 0;
	
	// Indices of the first and second children, -1 if absent.
	public int firstChildIndex = -1;
	public int secondChildIndex = -1;
	
	// Index of the parent, -1 for the root.
	public int parentIndex = -1;
	
	// For constants, the constant value.
	public double constant;
	
	public long updatedTime = -99;

	/**
	 * The new term's index is the list size before it is added, so its index equals its position
	 * in formulas. It fills firstChildIndex, then secondChildIndex. A third child is still added
	 * to the store with this term as its parent, but neither slot records it.
	 */
	private FormulaTerm createChild(){
		FormulaTerm retval = new FormulaTerm();
	    retval.index = FormulaStore.getInstance().formulas.size();

	    if (firstChildIndex == -1)  
	      firstChildIndex = retval.index;  
	    else if (secondChildIndex == -1)  
	      secondChildIndex = retval.index; 
	    
	    FormulaStore.getInstance().formulasById.put(retval.index,retval);
	    FormulaStore.getInstance().formulas.addElement(retval);

	    retval.parentIndex = this.index;
	    return retval;
	}

	/**
	 * Fields are read in the same order writeTo writes them, with keyVersion before keyId, so the
	 * two methods must change together.
	 */
	public void readFrom(DataInputStream in) throws IOException 
	{
		index = in.readInt();
		parentIndex = in.readInt();
		firstChildIndex = in.readInt();
		secondChildIndex = in.readInt();
		
		formulaId = in.readLong();
		formulaVersion = in.readLong();
		keyVersion = in.readLong();
		keyId = in.readLong();
		opCode = in.readInt();
		   
		constant = in.readDouble();
		updatedTime = in.readLong();
	}

	public void writeTo(DataOutputStream out) throws IOException 
	{
		out.writeInt(index);
		out.writeInt(parentIndex);
		out.writeInt(firstChildIndex);
		out.writeInt(secondChildIndex);
		out.writeLong(formulaId);
		out.writeLong(formulaVersion);
		out.writeLong(keyVersion);
		out.writeLong(keyId);
		out.writeInt(opCode);
		out.writeDouble(constant);
		out.writeLong(updatedTime);
	}

    /**
     * Parses from the current event until the end tag of formula. A nested term returns as soon as
     * it reaches the end tag of its own exp, so each exp is consumed by the child created for it.
     */
    public void parseXml(XmlPullParser xpp) throws IOException, XmlPullParserException
    {
      do
      {
        String name = xpp.getName();
        if (parentIndex >= 0 && name.equalsIgnoreCase("exp"))
          if (xpp.getEventType() == XmlPullParser.END_TAG)
            return;

        while (xpp.getEventType() == xpp.END_TAG)
            xpp.nextTag();
        if (name.equalsIgnoreCase("exp") || name.equalsIgnoreCase("key") || name.equalsIgnoreCase("constant"))
        {
            if (name.equalsIgnoreCase("key"))
            {
                // Key text is an id and a version separated by '|'; for example, "12|3" gives id
                // 12 and version 3.
                Vector parts = MiscUtils.splitString(xpp.nextText(), '|');
                
                // Only the root's first key names the formula itself; every later key, and any key
                // inside a nested exp, becomes a new leaf child.
                if (formulaId < 0 && parentIndex < 0)
                { 
                  formulaId = Long.parseLong((String)parts.elementAt(0));
                  formulaVersion = Long.parseLong((String)parts.elementAt(1));
                }
                else
                { 
                  FormulaTerm child = createChild();
                  child.keyId = Long.parseLong((String)parts.elementAt(0));
                  child.keyVersion = Long.parseLong((String)parts.elementAt(1));
                  
                }
              }
              else if (name.equalsIgnoreCase("constant"))
              {
                FormulaTerm child = createChild(); 
                child.constant = Double.parseDouble((String)xpp.nextText());
              }
              else if (name.equalsIgnoreCase("exp"))
              {
                FormulaTerm child = createChild();  
                xpp.nextTag();
                child.parseXml(xpp);
              }

            }
            else if (name.equals("op"))
            {
                String opStr = xpp.nextText();
                // Only the first character decides, except after M: "AVG" gives 4, "MAX" 5, "MIN"
                // 6, "COUNT" 7 and "SUM" 8. Anything unrecognised falls back to 0, which is add.
                switch (opStr.charAt(0))
                {
                    case '+':
                        opCode = 0;
                        break;
                    case '-':
                        opCode = 1;
                        break;
                    case '/':
                        opCode = 2;
                        break;
                    case '*':
                        opCode = 3;
                        break;
                    case 'A':
                    	opCode = 4;
                    	break;
                    case 'M':
                    	switch(opStr.charAt(1))
                    	{
                    	case 'A':
                    		opCode = 5;
                    		break;
                    	case 'I':
                    		opCode = 6;
                    		break;
                    	default:
                    		opCode = 0;
                    		break;
                    	}
                    	break;
                    case 'C':
                    	opCode = 7;
                    	break;
                    case 'S':
                    	opCode = 8;
                    	break;
                    default:
                        opCode = 0;
                        break;
                }
            }          
            // Moves to the next tag before the loop test checks for the closing formula tag.
            xpp.nextTag();
      } while (xpp.getEventType() != xpp.END_TAG || !xpp.getName().equals("formula"));
    }

	
}
