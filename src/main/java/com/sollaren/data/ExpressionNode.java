/*
 * Evaluates a tree of arithmetic and aggregate nodes that computes a calculated form field. Leaves
 * get their values from parseValue or aggregate, which then call invalidate on the parent.
 * invalidate marks each node up to the root dirty, and the root re-evaluates and pushes the result
 * to its field. evaluate recomputes only dirty nodes and returns the cached value elsewhere, so a
 * change on one leaf recomputes just its path to the root. Operands are linked with setLeftOperand
 * and setRightOperand, which also set each operand's back-link to its parent.
 */
package com.sollaren.data;

import com.sollaren.ui.component.CustomNodeField;
import com.sollaren.ui.component.FieldTag;
import com.sollaren.util.DebugLog;

import java.math.BigDecimal;
import java.util.Vector;

public class ExpressionNode {

//0 Add,
//1 Sub,
//2 Div,
//3 Mul,
//4 Avg,
//5 Max,
//6 Min,
//7 Count,
//8 Sum

	
  public boolean bound = false;
  /**
   * Set by invalidate and cleared at the start of evaluate; while it is false, evaluate returns
   * value without visiting the operands.
   */
  public boolean dirty = false;
  /**
   * Used only when this node has no parent, where invalidate writes the computed result into it.
   */
  public transient CustomNodeField field;
  
  private ExpressionNode leftOperand;
  private ExpressionNode rightOperand;
  
  private ExpressionNode parent;
  
  /**
   * Holds a leaf's input or the last computed result of an inner node; evaluate overwrites it for
   * any node that has operands.
   */
  public double value;
  /**
   * Codes 0 to 3 are handled by evaluate and codes 4 to 8 by aggregate.
   */
  public int op;
  public int slot;
  /**
   * Position that aggregate reads in each child record's values vector; -1 makes aggregate log and
   * return without changing anything.
   */
  public int repeatIndex = -1;
  
  public ExpressionNode(double v)
  {
    value = v;
  }
  
  /**
   * Operands that are not bound count as 0, so a node whose operands are all unbound evaluates to
   * 0. Each operand's evaluate returns its own cached value unless that operand is dirty too.
   */
  public double evaluate()
  {
    if (!dirty)
      return value;
    
    // dirty is cleared before the work starts, so a failed calculation still leaves the node clean
    // with NaN cached.
    dirty = false;

    if (leftOperand == null && rightOperand == null)
      return value;
    
    try
    {
      // With only a left operand, the node passes that operand's value through unchanged.
      if (rightOperand == null)
      {
        double leftValue = 0;
        if (leftOperand.bound)
          leftValue = leftOperand.evaluate();

        value = leftValue;

        return value;
      }

      // If only the right operand was set, reading leftOperand here throws and the catch turns the
      // result into NaN.
      double left = 0;
      if (leftOperand.bound)
        left = leftOperand.evaluate();

      double right = 0;
      if (rightOperand.bound)
        right = rightOperand.evaluate();
      
      
      switch (op)
      {
      case 0:
        value = right + left;
        break;

      case 1:
        value = left - right;
        break;

      case 2:
        // Double division does not throw: 5/0 gives Infinity and 0/0 gives NaN, and invalidate
        // later reports both as a calculation error.
        value = left / right;
        break;

      case 3:
        value = left * right;
        break;

      // Any other op keeps the previously cached value.
      default:
        DebugLog.log("Unknown op");
        break;

      }
    }
    catch (Exception e)
    {
      value = Double.NaN;
    }


    return value;
  }
  
  /**
   * A null argument is ignored and the current operand stays in place; otherwise the new operand's
   * parent is pointed at this node.
   */
  public void setLeftOperand(ExpressionNode n)
  {
    if (n != null)
    {
      leftOperand = n;
      leftOperand.setParent(this);
    }
  }
  
  public void setRightOperand(ExpressionNode n)  
  {
    if (n != null)
    {
      rightOperand = n;
      rightOperand.setParent(this);
    }
  }

  /**
   * Parses a leaf's text input. A string that does not parse stores NaN and always notifies the
   * parent. A parsed number notifies the parent only when it differs from the cached value and
   * this node is bound.
   */
  public void parseValue(String value)
  {
    DebugLog.log("Expression called with: " + value);
    double temp = 0;
    try
    {
    	temp = Double.parseDouble(value);
    }
    catch (NumberFormatException e)
    {
    	this.value = Double.NaN;
    	parent.invalidate();
    	return;
    }
    // Entering the same number again, for example 3.0 after 3.0, triggers no recalculation.
    if (temp != this.value)
    {
      this.value = temp;
      if (bound)
        parent.invalidate();
    }
  	
  }
  
  public void aggregate(Vector children)
  {  
    DebugLog.log("Expression called with <child>: " + children);
    double temp = 0;
    Vector nums = new Vector();
    if (repeatIndex == -1)
    {
      DebugLog.log("Invalid Calculation call");
      return;
    }
    else
    {
    	// Children are walked from last to first, so nums holds their values in reverse order;
    	// Avg, Max, Min and Sum do not depend on that order.
    	for (int i = children.size() - 1; i >= 0; --i)
    	{
    		ChildTaskRec rec = (ChildTaskRec) children.elementAt(i);
         
    		DebugLog.log("Checking: " + repeatIndex + " out of " + rec.values.size());
    		Object o = rec.values.elementAt(repeatIndex);
    		Vector v = null;
    		// A missing value counts as 0 and still enters Avg and Sum. A Vector contributes only
    		// its first element, and any other object is used as it is.
    		if (o == null)
    		{
    			v = new Vector();
    			v.addElement(new Integer(0));
    		}
    		else if (o instanceof Vector)
    			v = (Vector) o;
    		else
    		{
    			v = new Vector();
    			v.addElement(o);
    		}
         
    		o = v.elementAt(0);
    		if (o != null)
    		{
    		   String value = o.toString();
    		   try
    		   {
    			   // Values that do not parse as numbers are left out of nums, but Count still
    			   // counts them because it uses children.size().
    			   nums.addElement(new Double(Double.parseDouble(value)));
    		   }
    		   catch (Exception e)
    		   {
    			   DebugLog.log("invalid expression value in child");
    		   }
    		}
    	}

    	DebugLog.log("Values to be calculated: " + nums.size());
    	switch (op)
        {
    	case 4:     // Avg
    		DebugLog.log("Calculating Avg");
    		for (int i = 0; i < nums.size(); ++i)
    			temp += ((Double)nums.elementAt(i)).doubleValue();
    		// With no usable values this divides 0 by 0 and stores NaN. For example, child values
    		// "2", null and "4" give nums 4, 0, 2 and an average of 2.
    		temp /= (double) nums.size();
    		break;
    	case 5:		// Max
    		DebugLog.log("Calculating Max");
    		// Max and Min leave temp at 0 when nums is empty.
    		if (nums != null && nums.size() > 0)
    		{
    			temp = ((Double)nums.elementAt(0)).doubleValue();
    			for (int i = 1; i < nums.size(); ++i)
    				temp = Math.max(temp, ((Double)nums.elementAt(i)).doubleValue());
    		}
    		break;
    	case 6:		// Min
    		DebugLog.log("Calculating Min");
    		if (nums != null && nums.size() > 0)
    		{
    			temp = ((Double)nums.elementAt(0)).doubleValue();
    			for (int i = 1; i < nums.size(); ++i)
    				temp = Math.min(temp, ((Double)nums.elementAt(i)).doubleValue());
    		}
    		break;
    	case 7:		// Count
    		DebugLog.log("Calculating Count");
    		temp = (double) children.size();
    		break;
    	case 8:		// Sum
    		DebugLog.log("Calculating Sum");
    		temp = 0.0;
    		for (int i = 0; i < nums.size(); ++i)
    			temp += ((Double)nums.elementAt(i)).doubleValue();
    		break;
    	// An unknown op stores 0.
    	default:
            break;
        }

    	DebugLog.log("New value: " + temp);

    	this.value = temp;
    	parent.invalidate();
    }
  }
  
  /**
   * Recursion climbs to the root so that only the root evaluates; the root's evaluate then
   * recomputes the whole dirty path and writes the result to its field.
   */
  public void invalidate()
  {
    dirty = true;;
    if (parent != null)
    {
      DebugLog.log("Parent value updated, init recalculate: " + bound);
      parent.invalidate();
    }
    else
    {
    	evaluate();
        FieldTag tag = (FieldTag) field.getTag();
        
    	// String.valueOf gives "Infinity" or "-Infinity" for infinite doubles, so both signs are
    	// caught here along with NaN, and the field's calculated value is cleared.
    	if (Double.isNaN(value) || String.valueOf(value).endsWith("Infinity"))
    	{
    		DebugLog.log("Calculation Error");
        	field.setCalculatedValue((BigDecimal) null);
    	}
    	else
    	{
            // A finite result is written only when the field's tag is masked; otherwise the field
            // is left unchanged.
            if (tag.isMasked)
    		{
                // new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
                // 0.1000000000000000055511151231257827021181583404541015625 rather than 0.1.
                BigDecimal bd = new BigDecimal(value);
    			field.setCalculatedValue(bd);
    		}
    	}
    }
  }
  
  public ExpressionNode getParent()
  {
    return parent;
  }

  public void setParent(ExpressionNode parent)
  {
    this.parent = parent;
  }

  
 }
