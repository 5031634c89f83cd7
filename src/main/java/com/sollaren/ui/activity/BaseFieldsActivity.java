/*
 * Builds and runs an Android form screen. Fields are created either from a label list with packed
 * per-field bit masks or from the FieldDef pages of a FormScreen, then filled from a stored
 * FieldValueRecord or a saved template. Camera, signature, drawing, gallery, barcode, NFC and
 * hardware-scanner input go into the focused field, and each captured file becomes a StoreRecord
 * in binaryDataRecs. Formula terms become ExpressionNode trees that listen to fields and write
 * computed results. onCreate must run before initFields, because it loads fieldSetRec, binds
 * fieldParent and creates binaryDataRecs. The form is then validated and serialized to XML for
 * sending or to HTML for preview.
 */
package com.sollaren.ui.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.method.KeyListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sollaren.data.DataStore;
import com.sollaren.data.ExpressionNode;
import com.sollaren.data.FieldDef;
import com.sollaren.data.FieldValueRecord;
import com.sollaren.data.FieldValueStore;
import com.sollaren.data.FormScreen;
import com.sollaren.data.FormScreenStore;
import com.sollaren.data.FormTemplateStore;
import com.sollaren.data.FormulaStore;
import com.sollaren.data.FormulaTerm;
import com.sollaren.data.PageDef;
import com.sollaren.data.StoreRecord;
import com.sollaren.data.TemplateRecord;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.scanner.KomatacScanner;
import com.sollaren.scanner.Scanner;
import com.sollaren.ui.Dialogs;
import com.sollaren.ui.component.EmailChoiceItem;
import com.sollaren.ui.component.CustomChoiceField;
import com.sollaren.ui.component.CustomDateTimeField;
import com.sollaren.ui.component.CustomField;
import com.sollaren.ui.component.CustomLabelField;
import com.sollaren.ui.component.CustomNodeField;
import com.sollaren.ui.component.FieldTag;
import com.sollaren.ui.component.GradientButton;
import com.sollaren.ui.component.MaskField;
import com.sollaren.ui.component.RadioButtonPairField;
import com.sollaren.ui.filtering.CharFilterKeyListener;
import com.sollaren.util.DebugLog;
import com.sollaren.util.MiscUtils;
import com.sollaren.util.XmlWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.FileChannel;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Subclasses change behaviour in two ways: through instanceof checks for TaskActivity and
 * ChildTaskActivity, and through the overridable hooks near the end of the class.
 */
public class BaseFieldsActivity extends BaseActivity
{
	/**
	 * Set from the stored record's name in read-only task mode, together with the screen title.
	 */
	public String title;
	/**
	 * Taken from the "isNewTask" intent extra, which defaults to true. When false, onCreate loads
	 * fieldSetValue, and formulas come from that record instead of the global FormulaStore.
	 */
	public boolean isNewTask;
	/**
	 * Stored values of an existing task, looked up by the intent timestamp. Its formula,
	 * properties and extras take the place of the global form and formula data.
	 */
	public FieldValueRecord fieldSetValue;

	/**
	 * Maps each FieldDef fieldId (boxed Integer) to its CustomNodeField. Only buildDataPage fills
	 * it and formula wiring reads it, so it stays null in label-list mode.
	 */
	protected Hashtable fieldsByIndex;
	protected int nodeCount = 0;

	/**
	 * Fields in display order. In data-page mode entry i matches element i of currentPage.fields
	 * and tag.index is i. In label-list mode entry i matches label i.
	 */
	protected CustomField[] fields;
	/**
	 * Field whose image previews are refreshed when request code 5 returns.
	 */
	protected CustomField pendingField;
	protected ViewGroup fieldParent;
	/**
	 * Names of pages 1 and up, built by buildPageNames.
	 */
	protected Vector pageNames;
	protected PageDef currentPage;
	/**
	 * Attachments. Each StoreRecord holds the file path in value, the field index in type, the
	 * page in groupId, the fieldId in index and, for child tasks, the repeat page in parentId.
	 */
	protected Vector binaryDataRecs;
	/**
	 * Captions of page 0, collected only when use_print_form is 1.
	 */
	protected Vector printLabels;
	protected Vector pageFieldLabels;
	/**
	 * Passed as the node filter to updateImages after a capture.
	 */
	protected int pageIndex = 0;
	/**
	 * When positive, initFields finds the read-only record by this id instead of by the form's
	 * taskId.
	 */
	protected long taskId = -1;
	/**
	 * False shows a stored task read-only. initFields then loads the stored values, and attachment
	 * previews are built while the page is built.
	 */
	protected boolean editable = true;

	/**
	 * Used as the Context for the camera intent.
	 */
	private final BaseFieldsActivity self = this;

	/**
	 * Page shown by this screen, -1 until set. It selects which formula terms apply and is the key
	 * for saved templates. In multi-page forms only values of 1 or more build a data page.
	 */
	public int pageNumber = -1;

	protected Button buttonOne;
	protected Button buttonTwo;

	/**
	 * Output file of the last camera, signature or drawing launch. onActivityResult reads its path
	 * for request codes 2 and 4, so a result must follow the launch that set it.
	 */
	private Uri tempUri = null;
	/**
	 * Id of the newest gallery image, recorded before the camera opens.
	 */
	private String lastImageId = null;
	/**
	 * Set when the images screen (request 3) reports a deletion.
	 */
	protected boolean imageDeleted = false;

	/**
	 * Form definition: pages, detail fields, header and footer captions, and the taskId used to
	 * match formulas and templates.
	 */
	FormScreen fieldSetRec;
	/**
	 * Set after each capture screen is launched.
	 */
	public boolean cameraPending = false;
	public boolean finished = false;
	/**
	 * When true, label-list detail fields are read at an offset of 10, and a data page is built
	 * only for pageNumber 1 or more.
	 */
	protected boolean multiPage = false;
	/**
	 * Set when any field carries the templated flag 0x200.
	 */
	boolean hasReferenceFlag = false;
	/**
	 * True once fields come from FieldDef pages. It switches validation, serialization, HTML
	 * output and image handling to the page rules.
	 */
	protected boolean dataPageMode = false;

	/**
	 * Foreground-dispatch settings built by setUpForegroundDispatch: a pending intent, an NDEF
	 * text/plain filter and two tag-technology lists.
	 */
	NfcAdapter nfcAdapter;
	PendingIntent nfcPendingIntent;
	IntentFilter[] nfcIntentFilters;
	String[][] nfcTechLists;
	/**
	 * The intent "timestamp" extra, used to find fieldSetValue for an existing task.
	 */
	long timestamp;

	/**
	 * Scan feedback sounds, created only when a scanner is created and released together with it.
	 */
	MediaPlayer successSound;
	MediaPlayer failureSound;
	/**
	 * Hardware scanner, created in onResume when enabled in settings and disconnected in onPause.
	 */
	private Scanner barcodeScanner;

	public BaseFieldsActivity(int layout)
	{
		// Passes the layout to BaseActivity with a second argument of 0.
		super(layout, 0);
	}

	private File tempCameraFile()
	{
		// Returns the same fixed name on every call, so each stream copy overwrites the previous
		// one. attachImageFile deletes the file after copying it.
		return new File(getExternalCacheDir(), "tempFile.jpg");
	}

	private File copyStreamToTempFile(InputStream in) throws IOException
	{
		// Returns null when the stream is null. Copies in 8 KB chunks until read returns -1; the
		// caller closes the input stream.
		File file = null;
		if (in != null)
		{
			byte[] buffer = new byte[8192];
			file = tempCameraFile();
			OutputStream out = new FileOutputStream(file);
			while (true)
			{
				int read = in.read(buffer);
				if (read == -1)
				{
					break;
				}
				out.write(buffer, 0, read);
			}
			out.flush();
			try
			{
				out.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return file;
	}

	public static void sendBinaryDataRecs(int sendType, Vector recs, int userId, boolean keepFiles)
	{
		// Uploads each attachment. The file is decoded, reduced when large, and sent as one
		// buffer: an XML "bin" header, three '*' bytes, then the recompressed image. Records whose
		// file cannot be opened or decoded are skipped. The loop index goes out in the 's'
		// element, so skipped records leave gaps in the numbering. Files are deleted after queuing
		// unless keepFiles is set.
		int size = recs.size();
		DebugLog.log("sendBinaryDataRecs() binaryDataRecs.size() = " + size);
		if (size == 0)
		{
			return;
		}
		for (int i = 0; i < size; i++)
		{
			StoreRecord rec = (StoreRecord) recs.elementAt(i);
			DebugLog.log("sendBinaryDataRecs() processing BDR " + i + "; data page index = " + rec.groupId
					+ "; field index = " + rec.type + "; unique index = " + rec.index);
			String fileName = rec.value.toString();
			// Takes the extension after the last dot, so "123.jpg" gives "jpg". A name with no dot
			// yields the whole string, because lastIndexOf returns -1.
			String type = fileName.substring(fileName.lastIndexOf('.') + 1);
			DebugLog.log("sendBinaryDataRecs() type = " + type);
			DebugLog.log("sendBinaryDataRecs() fileName = " + fileName);

			InputStream in;
			try
			{
				in = new FileInputStream(new File(fileName));
			}
			catch (FileNotFoundException e)
			{
				DebugLog.log(e.toString());
				continue;
			}
			catch (Exception e)
			{
				DebugLog.log(e.toString());
				continue;
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;
			boolean tooBig;
			Bitmap bitmap;
			try
			{
				// available() serves as the size estimate. Example: 300000 bytes exceeds 230000,
				// so inSampleSize 4 decodes a quarter of each side, one sixteenth of the pixels.
				// Smaller files decode at full size because options becomes null.
				int available = in.available();
				DebugLog.log("sendBinaryDataRecs() Image raw size:" + available);
				tooBig = available > 230000;
				if (tooBig)
				{
					DebugLog.log("sendBinaryDataRecs() Image too big, scaling by 4");
				}
				if (!tooBig)
				{
					options = null;
				}
				bitmap = BitmapFactory.decodeStream(in, null, options);
				if (bitmap == null)
				{
					DebugLog.log("sendBinaryDataRecs() image == null");
					continue;
				}
			}
			catch (IOException e)
			{
				DebugLog.log(e.toString());
				continue;
			}
			finally
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					DebugLog.log(e.toString());
					continue;
				}
			}

			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Bitmap scaledBitmap;
			// Keeps the decoded bitmap when it is at most 1024 wide and either was not sampled
			// down or is exactly 1024 wide. Otherwise it is resized to exactly 1024x768 whatever
			// its aspect ratio. Example: a small 640-wide file is kept; a large 4000-wide file
			// sampled to 1000 is resized to 1024x768.
			if (width <= 1024 && (!tooBig || width == 1024))
			{
				scaledBitmap = bitmap;
			}
			else
			{
				DebugLog.log("sendBinaryDataRecs() scaling image to 1024x768");
				scaledBitmap = Bitmap.createScaledBitmap(bitmap, 1024, 768, false);
				width = scaledBitmap.getWidth();
				height = scaledBitmap.getHeight();
			}
			// The original is recycled only when a scaled copy replaced it. scaledBitmap itself is
			// recycled at the end of the pass.
			if (scaledBitmap != bitmap)
			{
				DebugLog.log("sendBinaryDataRecs() recycling img");
				bitmap.recycle();
			}
			DebugLog.log(String.format("sendBinaryDataRecs() image dimentions: w=%d h=%d",
					Integer.valueOf(width), Integer.valueOf(height)));

			DebugLog.log("sendBinaryDataRecs() building XML string");
			StringBuffer sb = new StringBuffer(XmlWriter.emptyString);
			XmlWriter.appendOpenTag(sb, "bin");
			XmlWriter.appendUserId(sb, userId);
			XmlWriter.appendIntElement(sb, "st", sendType);
			// The 's' element carries this record's position in the list.
			XmlWriter.appendCharIntElement(sb, 's', i);
			// The parent id goes out as 'c' only when it is set and the record has no positive
			// page.
			if (rec.parentId > -1 && rec.groupId <= 0)
			{
				XmlWriter.appendCharIntElement(sb, 'c', rec.parentId);
			}
			XmlWriter.appendCharElement(sb, 't', type);
			XmlWriter.appendCharIntElement(sb, 'h', height);
			XmlWriter.appendCharIntElement(sb, 'w', width);
			XmlWriter.appendStringElement(sb, "ic", "f");
			XmlWriter.appendStringElement(sb, "oc", "f");
			// Page records (groupId 0 or more) carry page, fieldId and parent in an af element.
			// Other records send the field index as a one-based 'n'.
			if (rec.groupId >= 0)
			{
				sb.append("<af v=\"1\" p=\"").append(rec.groupId).append("\" ").append("f=\"").append(rec.index)
						.append("\" ").append("s=\"").append(rec.parentId).append("\"/> ");
			}
			else
			{
				XmlWriter.appendCharIntElement(sb, 'n', rec.type + 1);
			}
			XmlWriter.appendEndTag(sb, "bin");

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(sb.toString().getBytes(), 0, sb.length());
			try
			{
				// separator between the XML header and the image bytes
				out.write(new byte[] {42, 42, 42});
			}
			catch (IOException e)
			{
				DebugLog.log(e.toString());
			}
			// Header length, subtracted afterwards to log the image byte count.
			int headerSize = out.size();
			// Only jpg and png are re-encoded: JPEG at quality 80, and PNG, which is lossless and
			// ignores the quality value. Any other extension sends the header and separator alone.
			if (type.equals("jpg"))
			{
				scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			}
			else if (type.equals("png"))
			{
				scaledBitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
			}
			int imageSize = out.size() - headerSize;
			DebugLog.log(String.format("sendBinaryDataRecs() final image size:%d", Integer.valueOf(imageSize)));
			try
			{
				out.flush();
			}
			catch (IOException e)
			{
				DebugLog.log(e.toString());
			}
			// The whole buffer, header and image together, is queued for the account as one post.
			MainApp.getHttpPosterService().enqueue(MainApp.getAccountInfo(), out, false);
			DebugLog.log(String.format("sendBinaryDataRecs() image sent to httpPosterService", Integer.valueOf(imageSize)));
			// deleteBinaryFile also removes the printSig- copy of the file.
			if (!keepFiles)
			{
				DebugLog.log("sendBinaryDataRecs() deleting file");
				deleteBinaryFile(rec.value.toString());
			}
			DebugLog.log("sendBinaryDataRecs() recycling scaledBitmap");
			scaledBitmap.recycle();
			DebugLog.log("sendBinaryDataRecs() bdr " + i + " completed");
		}
	}

	protected void initFields(Vector labels, Vector formReferences, long maskBits, long maskTypes, int[] maskLiterals, int andNodes)
	{
		// Builds the fields, then restores values. A read-only TaskActivity first replaces
		// formReferences and binaryDataRecs with the stored record's values and attachments. Forms
		// with pages go to buildDataPage: page 0 for single-page forms, pageNumber otherwise.
		// Other forms get one CustomField per label, with four filter bits and four type bits per
		// field taken from maskBits and maskTypes, and mask literals handed out in turn to text
		// fields. andNodes is the required-field bit mask.
		DebugLog.log("BaseFieldsActivity.initFields()");
		if (!editable && fieldSetRec != null && fieldSetRec.visible && this instanceof TaskActivity)
		{
			FieldValueRecord fvRecord;

			if (taskId > 0)
			{
				fvRecord = FieldValueStore.findByTaskId(taskId);
			}
			else
			{
				fvRecord = FieldValueStore.findById(fieldSetRec.taskId);
			}

			if (fvRecord != null)
			{
				if (fvRecord.name != null)
				{
					title = fvRecord.name;
					setScreenTitle(fvRecord.name);
				}

				// A locked record gets a fresh sort order from the current Unix time, which is
				// copied into its taskId, and the record is unlocked. Otherwise the form reuses
				// the record's taskId as its sort order.
				if (fvRecord.locked)
				{
					fieldSetRec.sortOrder = MiscUtils.getUnixTime();
					fvRecord.taskId = fieldSetRec.sortOrder;
					fvRecord.locked = false;
				}
				else
				{
					fieldSetRec.sortOrder = fvRecord.taskId;
				}
				formReferences = fvRecord.values;

				// Stored attachments replace the list only when there are some; otherwise the
				// empty list from onCreate stays.
				if (fvRecord.formFields.size() > 0)
				{
					binaryDataRecs = fvRecord.formFields;
				}
			}
		}

		// && binds tighter than ||, so this reads: (single-page, or multi-page with pageNumber 1
		// or more) and the form has pages.
		if ((multiPage && pageNumber >= 1 || !multiPage) && fieldSetRec != null && fieldSetRec.pages != null
				&& fieldSetRec.pages.size() > 0)
		{
			dataPageMode = true;

			if (!multiPage)
			{
				try
				{
					// A failure while building page 0 ends initFields before any values are
					// restored.
					buildDataPage(0);	 // page index 0 when the form has no pages
				}
				catch (Throwable e)
				{
					e.printStackTrace();
					DebugLog.log("Failed to build DataPage: " + e);
					return;
				}
			}
			else if (pageNumber >= 1)
			{
				buildDataPage(pageNumber);
			}
		}
		else
		{
			StringBuffer sb = new StringBuffer(20);
			fields = new CustomField[labels.size()];
			int andNode = 0;
			int lastLabelWidth = 0;

			for (int i = 0; i < labels.size(); ++i)
			{
				sb.append(labels.elementAt(i)); // label
				if (sb.length() != 0)   // make sure we don't have an empty label
				{
					// each field uses four bits of the filter and type masks
					byte bits = (byte) ((maskBits >> (i * 4)) & 0x0f);
					// Field i reads bits 4i to 4i+3, so for i = 2 that is bits 8 to 11. In the
					// type nibble, 0x01 makes a choice editable, 0x02 marks an image and 0x04 a
					// signature.
					byte types = (byte) ((maskTypes >> (i * 4)) & 0x0f);
					CharFilterKeyListener filter = new CharFilterKeyListener(bits, true);
					FieldTag tag = new FieldTag();
					if ((types & 0x02) == 0x02) tag.isImage = true;
					if ((types & 0x04) == 0x04) tag.isSignature = true;
					int formIndex;
					// Multi-page forms keep their label-list detail fields at offset 10, so field
					// 0 reads element 10 of detailFields.
					if (multiPage) formIndex = i + 10;
					else formIndex = i;
					// A field becomes a choice only when detailFields has a non-null option vector
					// at formIndex.
					if (fieldSetRec != null && !(fieldSetRec.detailFields.isEmpty())
							&& fieldSetRec.detailFields.size() > formIndex
							&& fieldSetRec.detailFields.elementAt(formIndex) != null)
					{
						tag.isChoice = true;
					}
					// Clamps the literal index to the last literal. Only text fields advance it,
					// so with 3 literals and 5 text fields the fields take literals 0, 1, 2, 2 and
					// 2.
					if (andNode >= maskLiterals.length) andNode = maskLiterals.length - 1;
					CustomField edit;

					// build a ChoiceField instead of an EditField
					if (tag.isChoice)
					{
						if ((types & 0x01) == 0x01)
						{
							tag.isEditableChoice = true;
							tag.allowsBarcode = true;
						}
						else
						{
							// A non-editable choice takes no typed characters, so its filter bits
							// are cleared.
							bits = 0;
						}

						Vector v = (Vector) fieldSetRec.detailFields.elementAt(formIndex);
						edit = new CustomField(this,
								sb.append(": ").toString(),
								v, -1, bits,
								tag.isEditableChoice, false, null);

						// Only the first field, and only when it is a choice, is made focusable in
						// touch mode.
						if (i == 0)
						{
							edit.setFocusable(true);
							edit.setFocusableInTouchMode(true);
						}
					}
					else
					{
						edit = new CustomField(this, sb.append(": ").toString(), "", maskLiterals[andNode]);
						edit.setFilter(filter);
						tag.allowsBarcode = true;
						++andNode;
					}
					if (andNode >= maskLiterals.length) andNode = maskLiterals.length - 1;

					// the loop index is set on all fields so they can be better identified
					tag.index = i;
					edit.setTag(tag);
					fields[i] = edit;
					addFieldView(edit);

					// Widest label so far; after the loop every label is aligned to it.
					if (edit.getLabelWidth() > lastLabelWidth) lastLabelWidth = edit.getLabelWidth();
					sb.setLength(0);
					if (this instanceof ChildTaskActivity)
					{
						int index = i + 10;
					}

					// Image and signature fields get an icon and auto-capture, and a focus
					// listener is attached to their input.
					if ((types & 0x02) == 0x02)
					{
						edit.addIconResource(R.drawable.icon_camera_legacy);
						tag.autoCapture = true;
						edit.getField().setOnFocusChangeListener(new FieldFocusRefreshListener(this, tag));
					}
					else if ((types & 0x04) == 0x04)
					{
						edit.addIconResource(R.drawable.icon_signature_legacy);
						tag.autoCapture = true;
						edit.getField().setOnFocusChangeListener(new FieldFocusClearListener(this, tag));
					}
				}
			}

			try
			{
				// A malformed mask is only logged, so the form still opens without required
				// markers.
				setRequiredFieldFlags(andNodes);
			}
			catch (Exception e)
			{
				DebugLog.log("Could not set required GUI fields");
			} // ignore if this bit mask is ill formed
			// Aligns the inputs: every field gets the widest label width plus 5, and the largest
			// max offset of any field.
			int maxOffset = 0;
			for (int i = 0; i < fields.length; ++i)
			{
				if (fields[i].getMaxOffset() > maxOffset) maxOffset = fields[i].getMaxOffset();
			}
			for (int i = 0; i < fields.length; ++i)
			{
				fields[i].setLabelOffset(lastLabelWidth + 5);
				fields[i].setMaxOffset(maxOffset);
			}
		}

		// Runs in both modes. A null vector applies the saved template instead.
		restoreFieldValues(formReferences);
	}

	private void restoreFieldValues(Vector values)
	{
		// Values are positional. Slot n holds the nth field that carries a value, because labels
		// and repeat buttons take no slot. Choice and checkbox slots hold Vectors; radio, masked
		// and text slots hold Strings; date slots hold Longs. Bad choice or text slots are
		// ignored. For single-page data forms, every field then runs onFieldReset.
		if (values != null)
		{
			int valueIndex = 0;
			for (int i = 0; i < fields.length; i++)
			{
				CustomField field = fields[i];
				FieldTag tag = (FieldTag) field.getTag();
				if (tag.isChoice)
				{
					try
					{
						field.setSelectedIndexes((Vector) values.elementAt(valueIndex));
					}
					catch (Exception e) {}
				}
				else if (tag.isRadio)
				{
					field.setRadioIndex((String) values.elementAt(valueIndex));
				}
				else if (tag.isCheckBox)
				{
					field.setCheckedBoxes((Vector) values.elementAt(valueIndex));
				}
				else if (!tag.isRepeat && !tag.isLabel)
				{
					if (tag.isDate)
					{
						field.setDate((Long) values.elementAt(valueIndex));
					}
					else if (tag.isMasked)
					{
						field.setMaskValue((String) values.elementAt(valueIndex));
					}
					else
					{
						try
						{
							field.setText((String) values.elementAt(valueIndex));
						}
						catch (Exception e) {}
					}
				}
				else
				{
					// labels and repeat buttons have no stored value
					valueIndex--;
				}
				valueIndex++;
			}
		}
		else
		{
			applyTemplate();
		}
		if (dataPageMode && !multiPage)
		{
			for (int i = 0; i < fields.length; i++)
			{
				fields[i].onFieldReset();
			}
		}
	}

	/**
	 * Builds one CustomNodeField per FieldDef of the page. Each is added hidden, keyed by def.fieldId
	 * in fieldsByIndex, and enabled only when it has no condition. The parent stays hidden while
	 * fields are added.
	 */
	private void buildDataPage(int page)
	{
		// fieldParent must already be bound by onCreate. It is hidden while fields are added and
		// shown again at the end.
		DebugLog.log("BaseFieldsActivity.buildDataPage()");
		CustomField field = null;
		if (fieldParent == null)
		{
			DebugLog.log("buildDataPage: parent == null");
		}
		fieldParent.setVisibility(View.GONE);
		if (fieldSetRec == null)
		{
			DebugLog.log("buildDataPage: fieldSetRec == null");
		}
		currentPage = fieldSetRec.findField(page);
		DebugLog.log("Page size: " + currentPage.fields.size());
		fields = new CustomField[currentPage.fields.size()];
		fieldsByIndex = new Hashtable(currentPage.fields.size());
		boolean needsOffset = false;
		printLabels = new Vector();
		// Screen width in pixels sets the caption thresholds by integer division. At 1080, width /
		// 1000 is 1 and width / 100 is 10. So a caption wider than 1 pixel is left out of the
		// inline label, and choice fields add a separate label above once it is wider than 10.
		int width = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		int size = currentPage.fields.size();
		int nextIndex = 0;
		for (int i = 0; i < size; i++)
		{
			FieldDef def = (FieldDef) currentPage.fields.elementAt(i);
			// Read-only definitions set the static TaskActivity.pendingOrderUpdate flag when not
			// in data-page mode.
			if (def.readOnly && !dataPageMode)
			{
				TaskActivity.pendingOrderUpdate = true;
			}
			if (page == 0 && settings.getInt("use_print_form") == 1)
			{
				printLabels.addElement(def.caption);
			}
			CustomNodeField nodeField = new CustomNodeField(this);
			FieldTag tag = new FieldTag();
			// columnNo is a bit set. The low four bits are character filters; 0x10 required, 0x20
			// image, 0x40 signature, 0x80 auto capture, 0x100 attachment required, 0x200
			// templated, 0x400 editable choice, 0x800 always submit, 0x1000 and 0x4000 multiple
			// selection, 0x2000 drawing, 0x8000 secure.
			if ((def.columnNo & 0x800) > 0)
			{
				tag.alwaysSubmit = true;
			}
			nodeField.setTag(tag);
			// fieldType values: 1 choice, 2 radio pair, 3 checkboxes, 4 label, 5 repeat button, 8
			// editable multi-select list. Any other type becomes a text, masked, date or
			// attachment field.
			switch (def.fieldType)
			{
				case 1:
				{
					boolean multiple = false;
					tag.isChoice = true;
					if ((def.columnNo & 0x400) == 1024)
					{
						tag.isEditableChoice = true;
						// Barcode input is offered only for editable choices without a mask.
						if (def.mask == null)
						{
							tag.allowsBarcode = true;
						}
					}
					if ((def.columnNo & 0x1000) == 4096)
					{
						tag.allowMultiple = true;
						multiple = true;
					}
					CustomField choice = new CustomField(this,
							CustomLabelField.measureWidth(this, def.caption) > width / 1000 ? "" : def.caption, def.keyOrder,
							def.defaultValue, def.columnLength, computeFieldFlags(def), def.mask, tag.isEditableChoice,
							multiple, def);
					if (CustomLabelField.measureWidth(this, def.caption) > width / 100)
					{
						CustomLabelField label = new CustomLabelField(this, def.caption, Dialogs.dpToPx(5));
						if ((def.columnNo & 0x10) == 16)
						{
							label.markRequired();
						}
						nodeField.addChild(label);
						nodeField.hasLabel = true;
						nodeField.labelAbove = true;
						nodeField.label = def.caption;
					}
					else if ((def.columnNo & 0x10) == 16)
					{
						choice.addIconResource(R.drawable.icon_star);
					}
					nodeField.addChild(choice);
					// The tag goes on the choice view itself, which is child 1 when a label sits
					// above it and child 0 otherwise.
					nodeField.getChildAt(nodeField.hasLabel ? 1 : 0).setTag(tag);
					nodeField.choiceMode = true;
					break;
				}
				case 2:
					tag.isRadio = true;
					if (def.caption.length() > 0)
					{
						nodeField.hasLabel = true;
						CustomLabelField label = new CustomLabelField(this, def.caption, Dialogs.dpToPx(5));
						if ((def.columnNo & 0x10) == 16)
						{
							label.markRequired();
						}
						nodeField.addChild(label);
						nodeField.label = def.caption;
					}
					new RadioButtonPairField(this, def.keyOrder, def.defaultValue, def.unusedFlag);
					nodeField.addChild(new RadioButtonPairField(this, def.keyOrder, def.defaultValue, def.unusedFlag));
					break;
				case 3:
					tag.isCheckBox = true;
					if (def.caption != null && def.caption.length() > 0)
					{
						nodeField.hasLabel = true;
						CustomLabelField label = new CustomLabelField(this, def.caption, Dialogs.dpToPx(5));
						if ((def.columnNo & 0x10) == 16)
						{
							label.markRequired();
						}
						nodeField.addChild(label);
						nodeField.label = def.caption;
					}
					// def.unusedFlag is used as the checkbox orientation.
					nodeField.orientation = def.unusedFlag;
					// A single-option checkbox is locked when its fieldId is not 1 and the field
					// before it always submits. Locked fields are left out of HTML output, and out
					// of XML unless use_print_form is 1.
					if (def.keyOrder.size() == 1 && def.fieldId != 1 && fields[0] != null
							&& ((FieldTag) fields[i - 1].getTag()).alwaysSubmit)
					{
						nodeField.locked = true;
					}
					nodeField.setCheckBoxOptions(def.keyOrder);
					break;
				case 4:
					tag.isLabel = true;
					nodeField.hasLabel = true;
					// A label with condition targets starts with conditionState 0, and its caption
					// drops the [[*IF]] marker.
					if (def.codes != null)
					{
						nodeField.conditionState = 0;
					}
					nodeField.addChild(new CustomLabelField(this, def.caption.replace("[[*IF]]", "")));
					break;
				case 5:
					tag.isRepeat = true;
					nodeField.addChild(new GradientButton(this, def.caption, R.drawable.icon_repeat_fields));
					// The repeat count comes from the default value, or is 0 when there is none.
					if (def.defaultValue != null)
					{
						nodeField.repeatCount = Integer.valueOf(def.defaultValue);
						break;
					}
					nodeField.repeatCount = 0;
					break;
				case 8:
				{
					boolean multiple = false;
					tag.isChoice = true;
					tag.allowMultiple = true;
					tag.isChoiceList = true;
					tag.isEditableChoice = true;
					if (def.mask == null)
					{
						tag.allowsBarcode = true;
					}
					// Each key is inserted at the front, so the keys end up reversed, and a
					// default goes in front of them, selected. Example: keys [a, b] with default d
					// give [d, b, a].
					Vector items = new Vector();
					if (def.keyOrder.size() > 0)
					{
						for (int j = 0; j < def.keyOrder.size(); j++)
						{
							items.add(0, new EmailChoiceItem("---", (String) def.keyOrder.elementAt(j), "-",
									false, -1));
						}
					}
					boolean hasDefault;
					if (def.defaultValue != null)
					{
						items.add(0, new EmailChoiceItem("---", def.defaultValue, "-", true, 0));
						hasDefault = true;
					}
					else
					{
						hasDefault = false;
					}
					if ((def.columnNo & 0x4000) == 16384)
					{
						multiple = true;
					}
					CustomField choice = new CustomField(this,
							CustomLabelField.measureWidth(this, def.caption) > width / 1000 ? "" : def.caption, items,
							hasDefault, def.columnLength, computeFieldFlags(def), def.mask, tag.isEditableChoice, multiple,
							def);
					if (CustomLabelField.measureWidth(this, def.caption) > width / 100)
					{
						CustomLabelField label = new CustomLabelField(this, def.caption, Dialogs.dpToPx(5));
						if ((def.columnNo & 0x10) == 16)
						{
							label.markRequired();
						}
						nodeField.addChild(label);
						nodeField.hasLabel = true;
						nodeField.labelAbove = true;
						nodeField.label = def.caption;
					}
					else if ((def.columnNo & 0x10) == 16)
					{
						choice.addIconResource(R.drawable.icon_star);
					}
					nodeField.addChild(choice);
					nodeField.getChildAt(nodeField.hasLabel ? 1 : 0).setTag(tag);
					nodeField.choiceMode = true;
					break;
				}
				default:
					try
					{
						// Data type 4 and wide captions get no inline caption; they get a label
						// above instead, further down.
						String label = def.dataType != 4 && CustomLabelField.measureWidth(this, def.caption) <= width / 1000
								? def.caption : "";
						boolean attachmentOnly = false;
						// image, signature or drawing fields without a mask
						if ((def.columnNo & 0x2060) > 0 && def.mask == null)
						{
							attachmentOnly = true;
						}
						// Text length limit: columnLength when the field is unmasked and
						// columnLength is non-zero, otherwise 2147483646.
						field = new CustomField(this, label, def.defaultValue,
								def.mask == null ? def.columnLength == 0 ? 2147483646 : def.columnLength : 2147483646,
								attachmentOnly);
						// Masked fields take only this branch, so the image, signature, drawing
						// and filter setup below applies to unmasked fields alone.
						if (def.mask != null)
						{
							tag.isMasked = true;
							if ((def.columnNo & 0x8000) == 32768)
							{
								tag.isSecure = true;
							}
							field.setGenericField(new MaskField(this, def.mask, def.defaultValue, tag.isSecure));
						}
						else if (def.columnNo != 0)
						{
							int filterFlags = computeFieldFlags(def);
							if ((def.columnNo & 0x20) == 32)
							{
								needsOffset = true;
								tag.isImage = true;
							}
							else if ((def.columnNo & 0x40) == 64)
							{
								needsOffset = true;
								tag.isSignature = true;
							}
							else if ((def.columnNo & 0x2000) == 8192)
							{
								needsOffset = true;
								tag.isDrawing = true;
							}
							if ((def.columnNo & 0x8000) == 32768)
							{
								field.setSecure();
								needsOffset = true;
								tag.isSecure = true;
							}
							// Barcode input is offered except for data types 2, 3 and 4, which
							// applyDateTimeField turns into date fields.
							if (def.dataType != 4 && def.dataType != 2 && def.dataType != 3)
							{
								tag.allowsBarcode = true;
							}
							field.setFilter(new CharFilterKeyListener((byte) filterFlags));
						}
						if (def.dataType == 4 || CustomLabelField.measureWidth(this, def.caption) > width / 1000)
						{
							String text = def.caption;
							// Bracketed captions lose their first and last character, so "[Notes]"
							// shows as "Notes".
							if (text.startsWith("["))
							{
								text = text.substring(1, text.length() - 1);
							}
							CustomLabelField labelField = new CustomLabelField(this, text, Dialogs.dpToPx(5));
							if ((def.columnNo & 0x10) == 16)
							{
								labelField.markRequired();
							}
							nodeField.addChild(labelField);
							nodeField.hasLabel = true;
							nodeField.labelAbove = true;
						}
						if ((def.columnNo & 0x20) == 32 || (def.columnNo & 0x40) == 64 || (def.columnNo & 0x2000) == 8192)
						{
							if ((def.columnNo & 0x10) == 16)
							{
								field.addIconResource(R.drawable.icon_star);
							}
							// When this attachment field is second and the first is a choice,
							// radio, checkbox, list, label or repeat field, it is made focusable
							// in touch mode.
							if (i == 1)
							{
								FieldDef first = (FieldDef) currentPage.fields.elementAt(0);
								if (first.fieldType == 3 || first.fieldType == 2 || first.fieldType == 1 || first.fieldType == 8
										|| first.fieldType == 4 || first.fieldType == 5)
								{
									field.setFocusable(true);
									field.setFocusableInTouchMode(true);
								}
							}
						}
						// Date fields get no caption copy and no capture buttons.
						if (!applyDateTimeField(def, field, tag))
						{
							field.label = def.caption;
							addImageButtons(def.columnNo, field, tag);
						}
						nodeField.addChild(field);
						break;
					}
					catch (Exception e)
					{
						// A failed field is only logged. The node field is still added, possibly
						// without an input child.
						DebugLog.log("Failed to create an edit field: " + e.getMessage() + e.toString());
						break;
					}
			}
			// Plain text fields get their required star here; the other kinds were marked by their
			// label or their own star above.
			if ((def.columnNo & 0x20) != 32 && (def.columnNo & 0x40) != 64 && (def.columnNo & 0x2000) != 8192 && def.fieldType != 1
					&& def.fieldType != 2 && def.fieldType != 3 && def.fieldType != 8 && def.fieldType != 4 && def.fieldType != 5 && (def.columnNo & 0x10) == 16)
			{
				field.addIconResource(R.drawable.icon_star);
			}
			// Templated fields are the ones saveTemplate keeps.
			if ((def.columnNo & 0x200) == 512)
			{
				tag.isTemplated = true;
				hasReferenceFlag = true;
			}
			if ((def.columnNo & 0x10) == 16)
			{
				needsOffset = true;
				tag.isRequired = true;
			}
			if ((def.columnNo & 0x100) == 256)
			{
				needsOffset = true;
				tag.requiresAttachment = true;
			}
			// nextIndex rises by one per definition, so tag.index equals i. This is the index that
			// attachment records store in type.
			int next = nextIndex + 1;
			tag.index = nextIndex;
			tag.pageNumber = page;
			// pickValues is the enabling condition and codes is its target; both feed the node
			// field's conditional logic.
			nodeField.condition = def.pickValues;
			nodeField.conditionTarget = def.codes;
			tag.fieldId = def.fieldId;
			tag.parentId = def.groupIndex;
			nodeField.index = i;
			nodeField.activity = this;
			fields[i] = nodeField;
			// Added hidden. The loop below enables the fields that have no condition, and the
			// parent is shown once all fields are in place.
			nodeField.setVisibility(View.GONE);
			addFieldView(nodeField);
			// Read-only forms load attachment previews now, with node filter -1.
			if (!editable && (tag.isImage || tag.isSignature || tag.isDrawing))
			{
				updateImages(fields[i], -1);
			}
			fieldsByIndex.put(def.fieldId, nodeField);
			nextIndex = next;
		}
		// Fields without a condition are enabled here; conditional fields stay as constructed.
		for (int i = 0; i < fields.length; i++)
		{
			if (((CustomNodeField) fields[i]).condition == null)
			{
				fields[i].setEnabled(true);
			}
			// Every field gets offset 15 when any field needed room for a marker or icon,
			// otherwise 0.
			fields[i].setMaxOffset(needsOffset ? 15 : 0);
		}
		fieldParent.setVisibility(View.VISIBLE);
		// Child task screens skip formula wiring here.
		if (!(this instanceof ChildTaskActivity))
		{
			refreshFieldStates();
		}
	}

	private String lastCameraImageId()
	{
		// Returns the _id of the last row when images are sorted by datetaken, that is, the most
		// recently taken image. Returns null when the query gives no cursor; the cursor is closed
		// either way.
		String id = null;
		Cursor cursor = DataStore.firstRowOrClose(MediaStore.Images.Media.query(getContentResolver(),
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"}, null, "datetaken"));
		if (cursor != null)
		{
			try
			{
				cursor.moveToLast();
				id = DataStore.readString(cursor, "_id", "");
			}
			finally
			{
				cursor.close();
			}
		}
		return id;
	}

	protected void addFieldView(View v)
	{
		// Every field view passes through here, so a subclass override can change where fields are
		// placed.
		fieldParent.addView(v);
	}

	public boolean setFieldValue(String value, CustomField field, boolean autoAdvance)
	{
		// Writes a scanned or read value into field, or into the focused field when field is null,
		// and returns true when the value is accepted. A choice field first tries to select a
		// listed entry; otherwise the value must pass the inner edit field's character filter and
		// becomes a custom entry. The field is marked dirty even when the filter rejects the
		// value. With autoAdvance, focus moves to fields[tag.index + 1] when that exists.
		boolean success = false;

		if (field == null) field = getFocusedField();

		if (field != null)
		{
			try
			{
				if (field.choiceMode)
				{
					// hasChoice chooses a listed value; any other value goes in as a custom item.
					if (field.hasChoice(value))
					{
						success = true;
					}
					else if (!checkFilterViolation(value, ((CustomChoiceField) field.getField()).getEditField()))
					{
						field.setCustomEditField(value, false);
						success = true;
					}
				}
				else if (!checkFilterViolation(value, field.getField()))
				{
					field.setText(value);
					success = true;
				}
				field.setDirty(true);

				if (autoAdvance)
				{
					FieldTag tag = ((FieldTag) field.getTag());
					int index = tag.index + 1;
					if (index < fields.length)
					{
						CustomField nextField = fields[index];
						if (nextField != null) nextField.requestFieldFocus();
					}
				}
			}
			catch (Exception e)
			{
				DebugLog.log(e.toString());
			}
		}
		else
		{
			success = false;
		}

		return success;
	}

	public void onPageChanged(int page)
	{
	}

	private void setUpForegroundDispatch()
	{
		// Prepares NFC foreground dispatch: a PendingIntent that brings this activity back on top
		// (single top), an NDEF filter for text/plain, and two tech lists, each a MifareUltralight
		// or MifareClassic tag with Ndef and NfcA. A malformed MIME type is rethrown as a
		// RuntimeException.
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);

		// used when the current activity is on top when a tag is scanned
		nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass())
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		try
		{
			ndef.addDataType("text/plain");
		}
		catch (IntentFilter.MalformedMimeTypeException e)
		{
			throw new RuntimeException("failed to create ndef intent filter in setUpForegroundDispatchSystem() ", e);
		}
		nfcIntentFilters = new IntentFilter[] {ndef};

		nfcTechLists = new String[][]
				{
					new String[]
				{
						MifareUltralight.class.getName(),
						Ndef.class.getName(),
						NfcA.class.getName()
				},
					new String[]
				{
						MifareClassic.class.getName(),
						Ndef.class.getName(),
						NfcA.class.getName()
				}
			};
	}

	public Vector getChildNodes(int ancestor)
	{
		// Returns the field whose tag.fieldId is ancestor, followed by every other field that
		// shares its parentId, when that parentId is 0 or more. Example: fieldId 7 with parentId 3
		// yields field 7, then the other fields of group 3 in array order. No match gives an empty
		// Vector.
		Vector children = new Vector();

		for (int i = 0; i < fields.length; ++i)
		{
			FieldTag tag = (FieldTag) fields[i].getTag();
			if (tag == null || tag.fieldId != ancestor) continue;
			children.addElement(fields[i]);
			if (tag.parentId >= 0) collectFieldsByTag(children, tag.parentId, tag.fieldId);
			break;
		}
		return children;
	}

	private void collectFieldsByTag(Vector fields, int id, int lid)
	{
		// The parameter shadows the fields member: the scan reads this.fields and skips lid, so
		// the starting field is not added twice.
		for (int i = 0; i < this.fields.length; ++i)
		{
			FieldTag tag = (FieldTag) this.fields[i].getTag();
			if (tag == null || (tag.parentId != id)) continue;
			if (tag.fieldId != lid) fields.addElement(this.fields[i]);
		}
	}

	public void setFieldsEnabled(CustomNodeField source, int node, boolean enable)
	{
		// Enables or disables the group returned by getChildNodes(node); a negative node does
		// nothing. Only fields whose state changes are touched. Newly enabled fields push their
		// current value into each ExpressionNode listener so dependent formulas recompute, and
		// focus goes to the first of them that accepts it. After disabling, focus returns to
		// source.
		if (node >= 0)
		{
			Vector children = getChildNodes(node);
			boolean hasFocus = false;

			for (int i = 0; i < children.size(); ++i)
			{
				CustomNodeField field = (CustomNodeField) children.elementAt(i);
				if (field.isEnabled() != enable)
				{
					field.setEnabled(enable);

					if (enable && field.expressionListeners != null)
					{
						DebugLog.log("Field to be enabled has expression listeners: " + field.expressionListeners.size() + " : " + field.getLabel());
						for (int j = 0; j <= field.expressionListeners.size() - 1; ++j)
						{
							DebugLog.log("Expression updating with: " + field.getMask());
							((ExpressionNode) field.expressionListeners.elementAt(j)).parseValue(field.getValueText(true)); // update value
						}
					}
					// Once one field has accepted focus, the later ones are not asked.
					hasFocus = (enable && !hasFocus) ? field.requestFieldFocus() : hasFocus;
				}
			}
			// if we disabled the field that lost focus, give focus back to the source
			if (!enable) source.requestFieldFocus();
		}
	}

	public boolean onScanResult(String str)
	{
		// Scans go to the focused field, and focus then moves to the next field.
		return setFieldValue(str, null, true);
	}

	/*
		Copies an image into the app's storage directory under a time-based name and attaches it to the field.
	 */
	private void attachImageFile(CustomField field, String image)
	{
		// Video paths (.mp4) are ignored. The copy is named by the current Unix time and gets the
		// gallery badge drawn on it, and the temp stream copy is deleted. A record then points at
		// the copy with the field's index, page and fieldId, plus the repeat page for child tasks,
		// and the previews refresh.
		File file = new File(image);

		if (!file.toString().contains(".mp4"))
		{
			File create = new File(getStorageDirectory().toString());
			create.mkdirs();

			File imageFile = new File(create, String.format("%d.jpg", MiscUtils.getUnixTime()));

			if (file.exists())
			{
				try
				{
					FileInputStream in = new FileInputStream(file);
					FileOutputStream out = new FileOutputStream(imageFile);
					FileChannel inChannel = in.getChannel();
					FileChannel outChannel = out.getChannel();
					outChannel.transferFrom(inChannel, 0, inChannel.size());

					inChannel.close();
					outChannel.close();
					addGalleryBadge(imageFile, field);
					if (file.toString().contains("tempFile.jpg")) file.delete();
				}
				catch (Exception e)
				{
					DebugLog.log("Exception: -" + e);
				}
			}
			FieldTag tag = ((FieldTag) field.getTag());

			StoreRecord bdr = new StoreRecord(tag.index, imageFile.toString());
			bdr.groupId = tag.pageNumber;
			bdr.index = tag.fieldId;
			if (this instanceof ChildTaskActivity) bdr.parentId = ((ChildTaskActivity) this).pageIndex;

			binaryDataRecs.add(bdr);
			updateImages(field, pageIndex);

			Toast.makeText(this, "Image added", Toast.LENGTH_SHORT).show();
		}
	}

	private void showValidationDialog(String message, Runnable callback)
	{
		Dialogs.showAlertThen(this, message, callback);
	}

	public void addGalleryBadge(File imageFile, CustomField field)
	{
		// Redraws the image with the gallery icon in its bottom-right corner and overwrites the
		// file as JPEG at quality 100. The icon side is one fourteenth of the width, placed 16 px
		// in from both edges: for a 1400-wide image it is 100 px square at x = 1284.
		Bitmap bm = field.decodeFile(imageFile);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_gallery);

		Bitmap newScaledImage = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());
		Canvas c = new Canvas(newScaledImage);
		Matrix m = new Matrix();
		c.drawBitmap(bm, m, null);
		int size = bm.getWidth() / 14;
		bmp = Bitmap.createScaledBitmap(bmp, size, size, false);

		c.drawBitmap(bmp, bm.getWidth() - size - 16, bm.getHeight() - size - 16, new Paint());
		try
		{
			FileOutputStream out = new FileOutputStream(imageFile);
			newScaledImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected Vector filterBinaryByIndex(Vector recs, int node)
	{
		// Keeps the records whose parentId equals node, in their original order.
		Vector filteredBinaryRecs = new Vector();
		for (int i = 0; i < recs.size(); ++i)
		{
			if (((StoreRecord) recs.elementAt(i)).parentId == node)
			{
				filteredBinaryRecs.addElement(recs.elementAt(i));
			}
		}

		return filteredBinaryRecs;
	}

	boolean hasBinaryDataFor(FieldTag tag)
	{
		// Records with a page (groupId not -1) match on fieldId and page; other records match on
		// field index. In a child task the record must also belong to this repeat page. A null tag
		// gives false.
		boolean result = false;

		if (tag != null)
		{
			for (int i = 0, j = binaryDataRecs.size(); i < j; ++i)
			{
				StoreRecord rec = (StoreRecord) binaryDataRecs.elementAt(i);
				boolean fieldMatched;

				if (rec.groupId != -1)
				{
					fieldMatched = (rec.index == tag.fieldId && rec.groupId == tag.pageNumber);
				}
				else
				{
					fieldMatched = (rec.type == tag.index);
				}

				if (fieldMatched)
				{
					if (!(this instanceof ChildTaskActivity) ||
							(rec.parentId == ((ChildTaskActivity) this).pageIndex))
					{
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	boolean hasBinaryDataForIndex(int index, int nodeIndex)
	{
		// Matches on field index only, and nodeIndex -1 accepts any parent. A null or empty list
		// gives false.
		boolean result = false;

		if (binaryDataRecs == null || binaryDataRecs.size() == 0)
			return result;

		for (int i = 0; i < binaryDataRecs.size(); ++i)
		{
			StoreRecord rec = (StoreRecord) binaryDataRecs.elementAt(i);
			if (rec.type == index && (nodeIndex == -1 || rec.parentId == nodeIndex))
			{
				return true;
			}
		}
		return result;
	}

	// Adds the camera, signature or drawing button depending on the type of field.
	final void addImageButtons(int fieldType, CustomField edit, FieldTag tag)
	{
		// fieldType here is the columnNo bit set, and 0x80 turns on auto capture plus a focus
		// listener. Each kind gets an 80 x 80 px button with its own icon and click listener; only
		// the image button is focusable and has a long-click listener. Tags of other kinds get
		// nothing.
		LinearLayout.LayoutParams cameraParams = new LinearLayout.LayoutParams(80, 80);

		cameraParams.setMargins(0, 6, 12, 6);
		ImageView camera = new ImageView(this);

		if (tag.isImage)
		{
			if ((fieldType & 0x80) == 0x80) tag.autoCapture = true;
			camera.setImageResource(R.drawable.icon_camera_selector);
			camera.setLayoutParams(cameraParams);
			camera.setFocusable(true);
			camera.setOnClickListener(new FieldClickListener(this, tag, edit));
			camera.setOnLongClickListener(new FieldLongClickListener(this, tag, edit));
			edit.addLeadingView(camera);
			tag.hasImageButton = true;
			if ((fieldType & 0x80) == 0x80)
			{
				edit.getField().setOnFocusChangeListener(new FieldFocusValidateListener(this, tag));
			}
		}
		else if (tag.isSignature)
		{
			if ((fieldType & 0x80) == 0x80) tag.autoCapture = true;
			camera.setImageResource(R.drawable.icon_signature_selector);
			camera.setLayoutParams(cameraParams);
			camera.setOnClickListener(new SignatureFieldClickListener(this, tag, edit));
			edit.addLeadingView(camera);
			tag.hasImageButton = true;
			if ((fieldType & 0x80) == 0x80)
			{
				edit.getField().setOnFocusChangeListener(new FieldFocusSelectListener(this, tag, edit));
			}
		}
		else if (tag.isDrawing)
		{
			if ((fieldType & 0x80) == 0x80) tag.autoCapture = true;
			camera.setImageResource(R.drawable.icon_draw_selector);
			camera.setLayoutParams(cameraParams);
			camera.setOnClickListener(new FieldClickActionListener(this, tag, edit));
			edit.addLeadingView(camera);
			tag.hasImageButton = true;
			if ((fieldType & 0x80) == 0x80)
			{
				edit.getField().setOnFocusChangeListener(new FieldFocusActionListener(this, tag));
			}
		}
	}

	public int computeFieldFlags(FieldDef def)
	{
		// Copies the four filter bits of columnNo, the same as columnNo & 0x0F, except that a
		// type-1 choice without the editable bit 0x400 returns 0. Example: columnNo 0x41D gives
		// 0xD.
		int flags = 0;

		if (def.fieldType == 1 && (def.columnNo & 0x0400) == 0)
			return flags;

		if ((def.columnNo & 0x01) == 0x01) flags |= 0x01;
		if ((def.columnNo & 0x02) == 0x02) flags |= 0x02;
		if ((def.columnNo & 0x04) == 0x04) flags |= 0x04;
		if ((def.columnNo & 0x08) == 0x08) flags |= 0x08;

		return flags;
	}

	private ExpressionNode buildExpressionNode(FormulaTerm def, ExpressionNode parent)
	{
		// Recursively turns a formula term into an ExpressionNode tree, and a null term gives
		// null. A leaf with keyId -1 is a constant. A leaf that reads another page (keyVersion
		// above 0) is queued in that page's cache with its parent's operator when on page 0. Every
		// other leaf listens to a field through addFieldListener. An inner term looks up both
		// children by index: from the record's own formulas when editing a stored task, otherwise
		// from the global store.
		ExpressionNode node = null;
		if (def == null)
		{
			DebugLog.log("Leaf node, ignoring");
			return node;
		}

		node = new ExpressionNode(def.constant);
		node.slot = def.index;
		node.setParent(parent);

		if (def.firstChildIndex == -1 && def.secondChildIndex == -1)  // leaf node
		{
			if (def.keyId == -1L)
			{
				// constant expression value, no further processing needed
				node.bound = true;
			}
			else if (def.keyVersion > 0)
			{
				if (pageNumber == 0)
				{
					// the source field is on another page; register on that page's listeners
					Vector pages = getOverflowNodes();
					PageDef pGroup = null;
					for (int c = 0; c < pages.size(); ++c)
					{
						PageDef candidate = (PageDef) pages.elementAt(c);
						if (candidate.pageIndex == def.keyVersion)  // this matches the group we're listening to
						{
							pGroup = candidate;
							node.bound = true;
							break;
						}
					}
					node.op = node.getParent().op;
					if (pGroup.cache == null) pGroup.cache = new Vector();
					pGroup.cache.addElement(node);
				}
				else
				{
					addFieldListener(node, def);
				}
			}
			else
			{
				addFieldListener(node, def);
			}
		}
		else
		{
			Hashtable components;
			if (isNewTask) components = FormulaStore.getInstance().formulasById;
			else
			{
				components = fieldSetValue.properties;
				if (components == null) components = FormulaStore.getInstance().formulasById;
			}

			node.bound = true;
			node.dirty = true;
			node.op = def.opCode;
			node.setLeftOperand(buildExpressionNode((FormulaTerm) components.get(Integer.valueOf(def.firstChildIndex)), node));
			node.setRightOperand(buildExpressionNode((FormulaTerm) components.get(Integer.valueOf(def.secondChildIndex)), node));
		}

		return node;
	}

	// Registers the node as a listener on the field the term reads its value from.
	private void addFieldListener(ExpressionNode node, FormulaTerm def)
	{
		// keyId is cast to int so that the boxed key matches the Integer fieldIds in
		// fieldsByIndex. The node gets the field's current numeric value, or NaN for non-numbers,
		// only when the field is enabled or always submits. It is registered as a listener either
		// way, so enabling the field later feeds it.
		CustomNodeField field = (CustomNodeField) fieldsByIndex.get((int) def.keyId);
		if (field != null)
		{
			if (field.isEnabled() || ((FieldTag) field.getTag()).alwaysSubmit)
			{
				node.bound = true;
				try
				{
					node.value = Double.parseDouble(field.getValueText(true));
				}
				catch (Exception e)
				{
					node.value = Double.NaN;
				}
			}

			if (field.expressionListeners == null) field.expressionListeners = new Vector();
			field.expressionListeners.addElement(node);
		}
	}

	public void refreshFieldStates()
	{
		// Builds an expression tree for each formula term that belongs to this form (updatedTime
		// equals fieldSetRec.taskId) and this page (formulaVersion equals pageNumber). The target
		// field, the entry for formulaId in fieldsByIndex, becomes read-only with result styling
		// and is evaluated at once when enabled. Stored tasks use their own extras list when they
		// have one. In child tasks, child nodes whose slot matches the term get repeatIndex from
		// the tag index of the term's source field; lookup failures are ignored.
		Vector mods;
		if (isNewTask) mods = FormulaStore.getInstance().formulas;
		else
		{
			mods = fieldSetValue.extras;
			if (mods == null) mods = FormulaStore.getInstance().formulas;
		}

		for (int i = 0; i < mods.size(); ++i)
		{
			FormulaTerm term = (FormulaTerm) mods.elementAt(i);
			// only terms that belong to the current page
			if (term.updatedTime == fieldSetRec.taskId && term.formulaVersion == pageNumber)
			{
				ExpressionNode root = buildExpressionNode(term, null);
				CustomNodeField field = (CustomNodeField) fieldsByIndex.get((int) term.formulaId);
				root.field = field;
				root.slot = term.index;
				field.setReadOnly();
				field.setFieldColor();
				field.setResultHint();
				if (field.isEnabled())
				{
					root.bound = true;
					root.evaluate();
				}
			}
			if (this instanceof ChildTaskActivity)
			{
				Vector kids = getChildExpressionNodes();
				if (kids != null && kids.size() > 0)
				{
					for (int j = 0; j < kids.size(); ++j)
					{
						if (term.index == ((ExpressionNode) kids.elementAt(j)).slot)
						{
							ExpressionNode kid = (ExpressionNode) kids.elementAt(j);
							try
							{
								kid.repeatIndex = ((FieldTag) ((CustomField) fieldsByIndex.get((int) term.keyId)).getTag()).index;
							}
							catch (Exception e) {}
						}
					}
				}
			}
		}
	}

	public void showCameraApp()
	{
		// Launches a camera with request code 2, writing to a new timestamp-named file in the
		// storage directory. It shows an alert and stops when external storage is not mounted or
		// the directory cannot be made. Two listed device model families get the in-app
		// CameraActivity; all others get the system image-capture intent. cameraPending is set
		// even when the launch threw.
		DebugLog.log("BaseFieldsActivity.showCameraApp()");
		if (!(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)))
		{
			Dialogs.showAlertResource(this, R.string.sdcard_camera_error);

			return;
		}
		File file = getStorageDirectory();

		boolean createDirectoriesSuccessful = true;
		if (!file.exists())
		{
			createDirectoriesSuccessful = file.mkdirs();
		}

		if (!createDirectoriesSuccessful)
		{
			Dialogs.showAlertResource(this, R.string.picture_folder_error);

			return;
		}
		String fileName = String.format("%d.jpg", MiscUtils.getUnixTime());
		File file2 = new File(file, fileName);
		tempUri = Uri.fromFile(file2);
		lastImageId = lastCameraImageId();
		try
		{
			if (MiscUtils.getDeviceModel().toUpperCase().contains("SAMSUNG-SM-G900") || MiscUtils.getDeviceModel().toUpperCase().contains("SAMSUNG-SM-G870"))
			{
				Intent cameraIntent = new Intent(self, CameraActivity.class);
				cameraIntent.putExtra("MEDIA_EXTRA_OUTPUT", tempUri);
				cameraIntent.putExtra("MEDIA_EXTRA_VIDEO_QUALITY", 1);
				startActivityForResult(cameraIntent, 2);
			}
			else
			{
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
				cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				startActivityForResult(cameraIntent, 2);
			}
		}
		catch (Exception e)
		{
			Dialogs.showAlert(self, "Camera functionality is not supported on this device");
		}

		cameraPending = true;
	}

	protected void launchSignature(String disclaimer)
	{
		// Needs a touchscreen, mounted storage and the storage directory. The signature screen
		// writes to a new timestamp-named file and returns with request code 4.
		if (!MiscUtils.hasTouchscreen(this))
		{
			Dialogs.showAlertResource(this, R.string.feature_not_supported);
		}
		else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			Dialogs.showAlertResource(this, R.string.sdcard_camera_error);
		}
		else
		{
			File file = getStorageDirectory();
			if (!file.exists() && !file.mkdirs())
			{
				Dialogs.showAlertResource(this, R.string.picture_folder_error);
			}
			else
			{
				tempUri = Uri.fromFile(new File(file, String.format("%d.jpg", Integer.valueOf(MiscUtils.getUnixTime()))));
				Intent intent = new Intent(this, SignatureActivity.class);
				intent.putExtra("fileName", tempUri);
				intent.putExtra("disclaimer", disclaimer);
				startActivityForResult(intent, 4);
				cameraPending = true;
			}
		}
	}

	protected void launchDrawing()
	{
		// Opens the image editor in draw mode on a new timestamp-named file; it shares request
		// code 4 with signatures.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			Dialogs.showAlertResource(this, R.string.sdcard_camera_error);
		}
		else
		{
			File file = getStorageDirectory();
			if (!file.exists() && !file.mkdirs())
			{
				Dialogs.showAlertResource(this, R.string.picture_folder_error);
			}
			else
			{
				tempUri = Uri.fromFile(new File(file, String.format("%d.jpg", Integer.valueOf(MiscUtils.getUnixTime()))));
				Intent intent = new Intent(getApplicationContext(), EditImageActivity.class);
				intent.putExtra("fileUri", tempUri);
				intent.putExtra("draw", true);
				startActivityForResult(intent, 4);
				cameraPending = true;
			}
		}
	}

	protected void startBarcodeScan()
	{
		// Uses the ZXing SCAN intent; onActivityResult reads SCAN_RESULT for request code 1.
		// isZxingInstalled decides whether the menu item is shown.
		startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Handles only RESULT_OK. Request codes: 1 barcode, 2 camera, 3 images screen, 4 signature
		// or drawing, 5 preview refresh, 1091 gallery pick. A capture attaches to whichever field
		// has focus when the result arrives; for codes 2 and 4 the result is dropped when no field
		// has focus.
		DebugLog.log("BaseFieldsActivity.onActivityResult requestCode == " + String.valueOf(requestCode));

		if (resultCode == RESULT_OK)
		{
			if (requestCode == 1)
			{
				onScanResult(intent.getStringExtra("SCAN_RESULT"));
			}
			else if (requestCode == 2)
			{
				CustomField field = getFocusedField();
				if (field == null)
				{
					return;
				}

				try
				{
					FieldTag tag = (FieldTag) field.getTag();
					// Auto-capture text fields get a bracketed placeholder so that they no longer
					// count as blank.
					if (tag.autoCapture && !tag.isChoice)
					{
						fillPlaceholderText(field);
					}

					tag.hasImage = true;
					String name = tempUri.getPath();

					// A camera result whose path is already recorded is ignored, so one file is
					// not attached twice.
					for (Iterator iterator = binaryDataRecs.iterator(); iterator.hasNext(); )
					{
						if (((StoreRecord) iterator.next()).value.equals(name))
						{
							DebugLog.log("onActivityResult() error - bdr fileName already exists, skipping");

							return;
						}
					}

					DebugLog.log(String.format("Create file:%s", name));
					onImageCreated(name);
					StoreRecord bdr = new StoreRecord(tag.index, name);
					bdr.index = tag.fieldId;
					if (this instanceof ChildTaskActivity)
						bdr.parentId = ((ChildTaskActivity) this).pageIndex;
					bdr.groupId = tag.pageNumber;
					binaryDataRecs.add(bdr);
					lastCameraImageId();
					updateImages(field, pageIndex);
				}
				catch (Exception ex)
				{
					DebugLog.log("onActivityResult() exception - " + ex.toString());
					Dialogs.showException(this, ex);
				}
			}
			else if (requestCode == 3)
			{
				if (intent != null && intent.hasExtra("imageDeleted"))
				{
					imageDeleted = true;
				}
			}
			else if (requestCode == 4)
			{
				CustomField field = getFocusedField();
				if (field == null) return;
				try
				{
					FieldTag tag = (FieldTag) field.getTag();

					if (tag.autoCapture && !tag.isChoice)
					{
						fillPlaceholderText(field);
					}

					// Signatures and drawings set hasAttachment, where camera shots set hasImage.
					tag.hasAttachment = true;
					String name = tempUri.getPath();
					DebugLog.log(String.format("Create file:%s", name));
					onImageCreated(name);
					StoreRecord bdr = new StoreRecord(tag.index, name);
					bdr.index = tag.fieldId;
					if (this instanceof ChildTaskActivity)
						bdr.parentId = ((ChildTaskActivity) this).pageIndex;
					bdr.groupId = tag.pageNumber;
					binaryDataRecs.add(bdr);
					updateImages(field, pageIndex);
				}
				catch (Exception ex)
				{
					Dialogs.showException(this, ex);
				}
			}
			else if (requestCode == 5)
			{
				updateImages(pendingField, pageIndex);
			}
			else if (requestCode == 1091)
			{
				CustomField field = getFocusedField();

				FieldTag tag = (FieldTag) field.getTag();
				tag.hasImage = true;
				Uri uri = intent.getData();
				String filePath;
				// URIs from that photos authority are copied through a stream into the temp cache
				// file; all other URIs are resolved through the DATA column.
				if (uri.toString().contains("com.google.android.apps.photos")) // handle Google Photo URIs
					filePath = getImagePathFromStream(intent.getData());
				else
					filePath = getImagePathFromUri(intent.getData());
				attachImageFile(field, filePath);
			}
		}
	}

	protected synchronized void updateImages(CustomField field, int index)
	{
		// Rebuilds the preview strip of field from the attachments whose type equals its
		// tag.index; in child tasks they also need parentId equal to index. A match sets hasImage
		// for read-only image fields and hasAttachment otherwise, and an empty field then gets its
		// placeholder. Does nothing outside data-page mode, and errors are only logged.
		// Synchronized on the activity.
		try
		{
			DebugLog.log("BaseFieldsActivity.updateImages()");
			if (!dataPageMode) return;
			FieldTag tag = (FieldTag) field.getTag();
			Vector files = new Vector();

			if (this instanceof ChildTaskActivity)
			{
				for (int i = 0; i < binaryDataRecs.size(); i++)
				{
					if (((StoreRecord) binaryDataRecs.elementAt(i)).type == tag.index && ((StoreRecord) binaryDataRecs.elementAt(i)).parentId == index)
					{
						files.add(Uri.parse("file://" + (String) ((StoreRecord) binaryDataRecs.elementAt(i)).value));
						if (editable == false && tag.isImage == true)
						{
							tag.hasImage = true; //Show camera badge if read only
						}
						else
						{
							tag.hasAttachment = true;
						}
					}
				}
			}
			else
			{
				for (int i = 0; i < binaryDataRecs.size(); i++)
				{
					if (((StoreRecord) binaryDataRecs.elementAt(i)).type == tag.index)
					{
						files.add(Uri.parse("file://" + (String) ((StoreRecord) binaryDataRecs.elementAt(i)).value));
						if (editable == false && tag.isImage == true)
						{
							tag.hasImage = true; //Show camera badge if read only
						}
						else
						{
							tag.hasAttachment = true;
						}
					}
				}
			}
			field.addImagePreview(files);
			fillPlaceholderText(field);
		}
		catch (Exception e)
		{
			DebugLog.log("BaseFieldsActivity.updateImages() caught exception");
			e.printStackTrace();
		}
	}

	private void fillPlaceholderText(CustomField field)
	{
		// Only an empty field changes. It gets [Image], [Signature] or [Drawing] by kind, and is
		// marked dirty even when no kind matched.
		FieldTag tag = (FieldTag) field.getTag();
		if (field.getText() == null || field.getText().length() == 0)
		{
			try
			{
				if (tag.isImage)
				{
					field.setText("[Image]");
				}
				else if (tag.isSignature)
				{
					field.setText("[Signature]");
				}
				else if (tag.isDrawing)
				{
					field.setText("[Drawing]");
				}
				field.setDirty(true);
			}
			catch (Exception e)
			{
				DebugLog.log(e.toString());
			}
		}
	}

	protected void appendFieldsHook(StringBuffer sb, int nodeNum)
	{
	}

	public void pickImageFromGallery(CustomField field)
	{
		// The result comes back as request code 1091 and attaches to the field that has focus at
		// that time.
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, 1091);
	}

	protected void setRequiredFieldFlags(int maskBits)
	{
		// one bit per field, starting with the first field
		int bitMask = 0x01;
		for (int i = 0; i < fields.length; ++i)
		{
			if ((maskBits & bitMask) == bitMask)
			{
				TaskActivity.pendingOrderUpdate = true;
				fields[i].offsetEnabled = true;
				fields[i].addIconResource(R.drawable.icon_star);
			}
			bitMask <<= 1;
		}
	}

	private void setUpBarcodeScanner()
	{
		// Creates the hardware scanner only when the scanner setting is 1. Only then are the
		// feedback sounds loaded, the scan listener attached and the scanner connected. Runs from
		// onResume.
		if (settings.getInt("koamtac_barcode_scanner") == 1)
		{
			DebugLog.log("Creating Koamtac barcode scanner");
			barcodeScanner = new KomatacScanner(this);
		}

		if (barcodeScanner != null)
		{
			successSound = MediaPlayer.create(getBaseContext(), R.raw.success);
			failureSound = MediaPlayer.create(getBaseContext(), R.raw.failure);
			barcodeScanner.setListener(new DataConnectionListener(this));
			barcodeScanner.connect();
		}
	}

	private void tearDownBarcodeScanner()
	{
		// Disconnects and drops the scanner and releases both sounds. A second call does nothing,
		// because the scanner is then null.
		if (barcodeScanner != null)
		{
			DebugLog.log("Destroying barcode scanner");
			barcodeScanner.disconnect();
			barcodeScanner = null;
			successSound.release();
			successSound = null;
			failureSound.release();
			failureSound = null;
		}
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		// Only NDEF intents of type text/plain are handled; the tag is passed to an
		// NfcTagReadTask.
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()) && "text/plain".equals(intent.getType()))
		{
			Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			new NfcTagReadTask(this).execute(new Tag[] {tag});
		}
	}

	@Override
	public boolean onMenuItemSelected(int pos, MenuItem menu)
	{
		// The item IDs match onCreateOptionsMenu. Preview (105) opens FormPreviewActivity with the
		// form HTML but leaves the result false.
		boolean result = false;

		int index = menu.getItemId();

		if (index == 101)      // camera
		{
			showCameraApp();
			result = true;
		}
		else if (index == 102)   // signature
		{
			launchSignature((String) null);
			result = true;
		}
		else if (index == 103)   // images
		{
			openImagesActivity();
			result = true;
		}
		else if (index == 104)   // barcode
		{
			startBarcodeScan();
			result = true;
		}
		else if (index == 105)   // form preview
		{
			buildFormHtml();
			Intent i = new Intent(this, FormPreviewActivity.class);
			i.putExtra("html", buildFormHtml());
			i.putExtra("type", "Form Preview");
			startActivity(i);
		}

		return result;
	}

	protected void openImagesActivity()
	{
		// Hands the attachment list and the fields to the images screen through static MainApp
		// fields; these are the same objects, not copies. Only non-child screens allow file
		// deletion. The screen returns as request 3.
		MainApp.pendingForms = binaryDataRecs;
		MainApp.customFields = fields;
		Intent intent = new Intent(this, ImagesActivity.class);
		if (!(this instanceof ChildTaskActivity))
		{
			intent.putExtra("deleteFile", true);
		}
		startActivityForResult(intent, 3);
	}

	protected boolean isZxingInstalled()
	{
		// getPackageInfo throws when the package is absent, which leaves the result false.
		boolean installed = false;
		try
		{
			getPackageManager().getPackageInfo("com.google.zxing.client.android", 0);
			installed = true;
		}
		catch (Exception e) {}

		return installed;
	}

	protected CustomField getFocusedField()
	{
		// The outer CustomField enclosing the focused view, or null when nothing has focus.
		View focused = getCurrentFocus();
		return focused != null ? CustomField.findOuterField(focused) : null;
	}

	protected CustomField getFocusedEditField()
	{
		// The nearest field enclosing the focused view, or null when nothing has focus.
		View focused = getCurrentFocus();
		return focused != null ? CustomField.findNearestField(focused) : null;
	}

	protected Vector buildPageNames()
	{
		// Names of pages 1 and up; page 0 is left out. Missing page numbers extend the scan: with
		// 4 pages and no page 2, pages 1, 3 and 4 are read. For forms with one page, returns the
		// earlier list or null.
		if (fieldSetRec.pages != null && fieldSetRec.pages.size() > 1)
		{
			int l = fieldSetRec.pages.size();

			pageNames = new Vector();
			for (int i = 1; i < l; ++i)
			{
				PageDef p = fieldSetRec.findField(i);
				if (p != null)
				{
					pageNames.addElement(p.pageName);
				}
				else if (p == null) ++l;  // keep consecutive page numbering past a missing page
			}
		}
		return pageNames;
	}

	protected Vector buildPageFieldLabels()
	{
		// One caption list per page from 1 up, with missing page numbers skipped as in
		// buildPageNames. Consecutive fields with the same positive groupIndex add their captions
		// as a run. A following field with groupIndex -1 closes the run and inserts its first key
		// plus [[*EF]] at position j. Example: groupIndex values 0, 2, 2, -1, 0 give [c0,
		// k3[[*EF]], c1, c2, c4].
		if (fieldSetRec.pages != null && fieldSetRec.pages.size() > 1)
		{
			int l = fieldSetRec.pages.size();

			pageFieldLabels = new Vector();
			for (int i = 1; i < l; ++i)
			{
				PageDef p = fieldSetRec.findField(i);
				if (p != null)
				{
					Vector v = new Vector();
					int next;
					for (int j = 0; j < p.fields.size(); j = next + 1)
					{
						FieldDef def = (FieldDef) p.fields.elementAt(j);
						if (def.groupIndex > 0)
						{
							int n = def.groupIndex;
							next = j;
							while (next < p.fields.size())
							{
								def = (FieldDef) p.fields.elementAt(next);
								if (def.groupIndex == -1)
								{
									v.insertElementAt(def.keyOrder.elementAt(0) + "[[*EF]]", j);
									break;
								}
								if (def.groupIndex != n)
								{
									// A different group ends the run one step back, so the outer
									// loop revisits that field.
									next--;
									break;
								}
								v.addElement(def.caption);
								next++;
							}
						}
						else
						{
							v.addElement(def.caption);
							next = j;
						}
					}
					pageFieldLabels.addElement(v);
				}
				else if (p == null) ++l;  // keep consecutive page numbering past a missing page
			}
		}
		return pageFieldLabels;
	}

	public String getImagePathFromUri(Uri uri)
	{
		// Reads the file path from the first row of the DATA column.
		String[] filePathColumn = {android.provider.MediaStore.Images.Media.DATA};

		Cursor cursor = managedQuery(uri, filePathColumn, null, null, null);
		int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

		cursor.moveToFirst();
		String imagePath = cursor.getString(columnIndex);

		return imagePath;
	}

	public String getImagePathFromStream(Uri uri)
	{
		// Copies the content behind uri into the temp cache file and returns its path. Returns
		// null when the uri has no authority or the copy fails.
		String result = null;

		if (uri.getAuthority() != null)
		{
			InputStream in = null;
			try
			{
				in = getContentResolver().openInputStream(uri);

				File file = copyStreamToTempFile(in);
				result = file.getPath();
			}
			catch (FileNotFoundException e)
			{
				DebugLog.log("getImagePathFromInputStrem: " + e);
			}
			catch (IOException e)
			{
				DebugLog.log("getImagePathFromInputStrem: " + e);
			}
			finally
			{
				if (in != null)
				{
					try
					{
						in.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	public File getStorageDirectory()
	{
		// The app-named files folder on external storage, Android/data/<package>/files.
		return new File(Environment.getExternalStorageDirectory(),
				String.format("Android/data/%s/files", getPackageName()));
	}

	protected void validateRequiredFields(int requiredMask, int nodeIndex) throws Exception
	{
		// Throws an Exception at the first failing field, after posting a task for that field.
		// Data pages check each enabled or always-submit field in order: a US mask with 1 to 9
		// digits, a required blank field, a missing required attachment, then a required US field
		// under 10 digits. Label-list forms check text and choice values against required bit i
		// for field i. For auto-capture fields a dialog shows the real message and runs its task,
		// and the thrown message is a fixed marker.
		String mustHaveValue = getString(R.string.field_must_have_value);
		if (dataPageMode)
		{
			int i = 0;
			while (i < fields.length)
			{
				FieldDef def = (FieldDef) currentPage.fields.elementAt(i);
				FieldTag tag = (FieldTag) fields[i].getTag();
				if ((fields[i].isEnabled() || tag.alwaysSubmit) && def.mask != null && def.mask.equals("US"))
				{
					String text = fields[i].getText().toString();
					StringBuffer digits = new StringBuffer();
					for (char c : text.toCharArray())
					{
						if (Character.isDigit(c))
						{
							digits.append(c);
						}
					}
					// Example: "(555) 12_-____" keeps 5 digits, so it fails. An untouched mask has
					// no digits and passes this check.
					if (digits.length() > 0 && digits.length() < 10)
					{
						String message = String.format("US phone fields require 10 digits", def.caption);
						try
						{
							CustomField field = fields[i];
							handler.post(new FieldApplyTask(this, field));
						}
						catch (Exception e) {}
						throw new Exception(message);
					}
				}
				if ((fields[i].isEnabled() || tag.alwaysSubmit) && tag.isRequired && fields[i].isBlank())
				{
					String message = String.format(mustHaveValue, def.caption);
					if (tag.autoCapture)
					{
						CustomField field = fields[i];
						showValidationDialog(message, new FieldCommitTask(this, field));
						message = "auto capture error";
					}
					else
					{
						try
						{
							CustomField field = fields[i];
							handler.post(new FieldDisplayTask(this, field));
						}
						catch (Exception e) {}
					}
					throw new Exception(message);
				}
				// i doubles as the field index that attachment records store in type.
				if ((fields[i].isEnabled() || tag.alwaysSubmit) && tag.requiresAttachment && !hasBinaryDataForIndex(i, nodeIndex))
				{
					String kind = "";
					if (tag.isImage)
					{
						kind = "image";
					}
					else if (tag.isSignature)
					{
						kind = "signature";
					}
					else if (tag.isDrawing)
					{
						kind = "drawing";
					}
					String message = String.format(getString(R.string.field_must_have_value1), def.caption, kind);
					if (tag.autoCapture)
					{
						CustomField field = fields[i];
						showValidationDialog(message, new FieldRefreshTask(this, field));
						message = "auto capture error";
					}
					else
					{
						try
						{
							CustomField field = fields[i];
							handler.post(new FieldReloadTask(this, field));
						}
						catch (Exception e) {}
					}
					throw new Exception(message);
				}
				// Unlike the first check, an empty required US field fails here, since it has
				// fewer than 10 digits.
				if ((fields[i].isEnabled() || tag.alwaysSubmit) && tag.isRequired && def.mask != null && def.mask.equals("US")
						&& fields[i].getText().replaceAll("[^0-9]", "").length() < 10)
				{
					String message = String.format(getString(R.string.field_must_have_ptn), def.caption);
					try
					{
						CustomField field = fields[i];
						handler.post(new FieldRepaintTask(this, field));
					}
					catch (Exception e) {}
					throw new Exception(message);
				}
				i++;
			}
		}
		else
		{
			// one bit of the mask per field
			int bit = 1;
			for (int i = 0; i < fields.length; i++)
			{
				FieldTag tag = (FieldTag) fields[i].getTag();
				// Only text fields marked by setRequiredFieldFlags (offsetEnabled) count as
				// required here.
				if ((requiredMask & bit) == bit && !fields[i].choiceMode && fields[i].getText().trim().length() == 0 && fields[i].offsetEnabled)
				{
					String message = String.format(mustHaveValue, fields[i].getLabel());
					if (tag.autoCapture)
					{
						CustomField field = fields[i];
						showValidationDialog(message, new FieldSyncTask(this, field));
						message = "no error";
					}
					else
					{
						handler.post(new IndexedFieldRefreshTask(this, i));
					}
					throw new Exception(message);
				}
				if ((requiredMask & bit) == bit && fields[i].choiceMode && fields[i].getChoiceText(true).trim().length() == 0)
				{
					String message = String.format(mustHaveValue, fields[i].getLabel());
					if (tag.autoCapture)
					{
						CustomField field = fields[i];
						showValidationDialog(message, new FieldUpdateTask(this, field));
						message = "no error";
					}
					else
					{
						try
						{
							CustomField field = fields[i];
							handler.post(new FieldValidateTask(this, field));
						}
						catch (Exception e) {}
					}
					throw new Exception(message);
				}
				bit <<= 1;
			}
		}
	}

	final boolean applyDateTimeField(FieldDef def, CustomField field, FieldTag tag)
	{
		// Turns data types 2, 3 and 4 into date or time fields and returns true; any other type
		// returns false and changes nothing. The default is stored in seconds, so "1000" becomes
		// 1000000 ms. Without a default, dateValue is Long.MIN_VALUE. A non-numeric default throws
		// NumberFormatException to the caller.
		CustomDateTimeField dateField = null;
		long defaultTime;
		if (def.dataType != 2 && def.dataType != 3 && def.dataType != 4 || def.defaultValue == null || def.defaultValue.length() <= 0)
		{
			defaultTime = 0L;
		}
		else
		{
			// the default value is in seconds
			defaultTime = Long.parseLong(def.defaultValue) * 1000L;
		}
		switch (def.dataType)
		{
			case 2:
				dateField = new CustomDateTimeField(this, defaultTime, 2);
				break;
			case 3:
				dateField = new CustomDateTimeField(this, defaultTime, 3);
				break;
			case 4:
				dateField = new CustomDateTimeField(this, defaultTime, 4);
				break;
			default:
				break;
		}
		boolean isDate;
		if (dateField != null)
		{
			field.dateValue = defaultTime == 0L ? Long.MIN_VALUE : defaultTime;
			field.setGenericField(dateField);
			tag.isDate = true;
			isDate = true;
		}
		else
		{
			isDate = false;
		}
		return isDate;
	}

	public void sendBinaryData(int sendType, boolean keepFiles)
	{
		// Sends this screen's attachments under the user_id setting.
		sendBinaryDataRecs(sendType, binaryDataRecs, settings.getInt("user_id"), keepFiles);
	}

	public static void deleteBinaryFiles(Vector binaryFiles)
	{
		// Records without a value are skipped.
		for (int i = 0; i < binaryFiles.size(); i++)
		{
			StoreRecord binaryRecord = (StoreRecord) binaryFiles.elementAt(i);
			if (binaryRecord.value != null)
			{
				deleteBinaryFile(binaryRecord.value.toString());
			}
		}
	}

	public static void deleteBinaryFile(String file)
	{
		// Deletes the file and its printSig- counterpart, whose name has the prefix added right
		// after the app's files folder. A file that does not exist is left alone, since
		// File.delete then returns false.
		File fileRef = new File(file);
		File fileRef2 = new File(file.replace("Android/data/com.sollaren.mcomet/files/", "Android/data/com.sollaren.mcomet/files/printSig-"));
		if (fileRef != null)
		{
			DebugLog.log(String.format("Delete file:%s", file));
			fileRef.delete();
		}
		if (fileRef2 != null)
		{
			DebugLog.log(String.format("Delete file:%s", file + " -printed version"));
			fileRef2.delete();
		}
	}

	@Override
	public void onCreate(Bundle bundle)
	{
		// Finishes at once when first setup is incomplete. Otherwise it reads the title,
		// fieldSetId, isNewTask and timestamp extras. For a stored task it repeats the
		// FieldValueStore lookup by timestamp in a loop and finishes after about 4000 failed
		// attempts. The form comes from the record, or else from the store; new tasks load the
		// form directly. It then creates binaryDataRecs, binds the buttons and fieldParent, and
		// prepares NFC dispatch.
		super.onCreate(bundle);
		DebugLog.log("BaseFieldsActivity.onCreate()");
		DebugLog.log("BaseFieldsActivity.onCreate(): MainApp.firstSetupCompleted = " + MainApp.firstSetupCompleted);
		if (!MainApp.firstSetupCompleted)
		{
			DebugLog.log("BaseFieldsActivity.onCreate(): !MainApp.firstSetupCompleted finishing BaseFieldsActivity");
			finish();
		}
		else
		{
			DebugLog.log("BaseFieldsActivity.onCreate() this should not be here if !MainApp.firstSetupCompleted");
			Intent intent = getIntent();
			setScreenTitle(intent.getStringExtra("title"));
			long fieldSetId = intent.getLongExtra("fieldSetId", -1L);
			isNewTask = intent.getBooleanExtra("isNewTask", true);
			timestamp = intent.getLongExtra("timestamp", 0L);
			if (!isNewTask)
			{
				int attempt = 0;
				while (fieldSetValue == null)
				{
					System.out.println("BaseFieldsActivity.onCreate(): fieldSetValue == null");
					// Logs only every 20th attempt.
					if (attempt % 20 == 0)
					{
						DebugLog.log("BaseFieldsActivity.onCreate(): fieldSetValue == null");
					}
					fieldSetValue = FieldValueStore.findByTaskId(timestamp);
					if (attempt > 4000)
					{
						finish();
						return;
					}
					attempt++;
				}
				fieldSetRec = fieldSetValue.formula;
				if (fieldSetRec == null)
				{
					fieldSetRec = FormScreenStore.getInstance().findById(fieldSetId);
				}
			}
			else
			{
				fieldSetRec = FormScreenStore.getInstance().findById(fieldSetId);
			}
			binaryDataRecs = new Vector();
			buttonOne = (Button) findViewById(R.id.button_one);
			buttonTwo = (Button) findViewById(R.id.button_two);
			fieldParent = (ViewGroup) findViewById(R.id.field_parent);
			Dialogs.configureScreen(this, true);
			setUpForegroundDispatch();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// we've left the activity - stop the barcode scanner
		tearDownBarcodeScanner();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		DebugLog.log("keycode:" + String.valueOf(keyCode));
		// The camera key triggers the hardware scanner when one is connected.
		if ((keyCode == KeyEvent.KEYCODE_CAMERA) && (barcodeScanner != null))
		{
			DebugLog.log("Trigger scan");
			barcodeScanner.trigger();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	public boolean isSaveAllowed()
	{
		// Overridable; the base always allows saving.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The camera and signature items follow the focused field only on data pages. Barcode
		// needs ZXing and a field that allows barcodes. Images shows only in label-list mode with
		// attachments. Items are found by the IDs set in onCreateOptionsMenu.
		super.onPrepareOptionsMenu(menu);

		CustomField cf = this.getFocusedField();
		FieldTag tag = null;
		if (cf != null)
			tag = (FieldTag) cf.getTag();

		if (dataPageMode)
		{
			if (tag != null)
			{
				menu.findItem(101).setVisible(tag.isImage);       // camera
				menu.findItem(102).setVisible(tag.isSignature);   // signature
			}
			else
			{
				menu.findItem(101).setVisible(false);
				menu.findItem(102).setVisible(false);
			}
		}

		if (isZxingInstalled() && tag != null && tag.allowsBarcode)
		{
			menu.findItem(104).setVisible(true);  // barcode
		}
		else
		{
			menu.findItem(104).setVisible(false);
		}

		if (binaryDataRecs.size() > 0 && !(dataPageMode))
		{
			if (binaryDataRecs.size() > 0 && !(dataPageMode))
				menu.findItem(103).setVisible(true); // images
		}
		else menu.findItem(103).setVisible(false);
		return true;
	}

	/**
	 * Resume the Activity and restart the barcode scanner
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		setUpBarcodeScanner();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Item IDs 101 to 105 are the ones onMenuItemSelected and onPrepareOptionsMenu use.
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, 101, Menu.NONE, R.string.camera);
		menu.add(Menu.NONE, 102, Menu.NONE, R.string.signature);
		menu.add(Menu.NONE, 103, Menu.NONE, R.string.images);
		menu.add(Menu.NONE, 104, Menu.NONE, R.string.barcode);
		menu.add(Menu.NONE, 105, Menu.NONE, R.string.preview);
		return true;
	}

	protected boolean allFieldsValid()
	{
		// Returns true only when every field is blank; the first non-blank field gives false. An
		// empty array gives true.
		boolean valid = false;
		for (int index = 0; index < fields.length; ++index)
		{
			if (fields[index].isBlank()) continue;
			return valid;
		}
		valid = true;
		return valid;
	}

	public boolean hasAnyValue()
	{
		// True when there is any attachment or any filled field.
		boolean hasValue = true;

		// has any binary records?
		if (binaryDataRecs.size() > 0) return hasValue;

		// has any fields?
		for (int index = 0, fieldCount = fields.length; index < fieldCount; ++index)
		{
			if (fields[index].isFieldFilled())
			{
				return hasValue;
			}
		}

		hasValue = false;
		return hasValue;
	}

	protected void resetFieldsAfterSave()
	{
		// Clears each field and its change flags and resets choices. Plain node fields that have a
		// condition are disabled. Formula wiring then runs again so computed fields show fresh
		// results.
		for (int i = 0; i < fields.length; ++i)
		{
			fields[i].resetByTag(0);
			fields[i].setDirty(false);
			FieldTag tag = (FieldTag) fields[i].getTag();
			if (tag != null)
			{
				tag.changed = false;
				if (tag.isChoice) fields[i].resetChoice();
			}

			if (fields[i].plain && ((CustomNodeField) fields[i]).condition != null) fields[i].setEnabled(false);
		}

		// fire our triggers
		refreshFieldStates();
	}

	protected void saveTemplate(Runnable callback)
	{
		// Stores one slot per field, null for fields that are non-templated, disabled without
		// always-submit, labels or repeats. The value types are the ones applyTemplate reads:
		// Vectors for choices and checkboxes, Strings for radio, masked and text, Long for dates.
		// Pages above 0 save under their page number. A confirmation alert then runs callback.
		final int l = fields.length;
		Vector v = new Vector();

		for (int i = 0; i < l; ++i)
		{
			FieldTag tag = (FieldTag) fields[i].getTag();
			if (tag.isTemplated && (fields[i].isEnabled() || tag.alwaysSubmit))
			{
				if (tag.isChoice)
				{
					v.addElement(fields[i].getMultiChoices(true));
				}
				else if (tag.isCheckBox)
				{
					v.addElement(fields[i].getCheckedValues(true));
				}
				else if (tag.isRadio)
				{
					v.addElement(fields[i].getRawText(true));
				}
				else if (tag.isRepeat || tag.isLabel)
				{
					v.addElement(null);
				}
				else
				{
					if (tag.isDate)
					{
						v.addElement(new Long(fields[i].getDateLong()));
					}
					else if (tag.isMasked)
					{
						v.addElement(fields[i].getMask());
					}
					else
					{
						v.addElement(fields[i].getText());
					}
				}
			}
			else
			{
				v.addElement(null);
			}
		}

		if (pageNumber > 0)
			FormTemplateStore.saveTemplate(new TemplateRecord(pageNumber, fieldSetRec.taskId, v));
		else
			FormTemplateStore.saveTemplate(new TemplateRecord(fieldSetRec.taskId, v));
		FormTemplateStore.getInstance().refreshRecordCount();
		Dialogs.showAlertResourceThen(this, R.string.save_template_message, callback);
	}

	protected void clearTemplate()
	{
		// Removes the saved template for this form and page. On success the fields are reset;
		// otherwise an alert says there is no template.
		boolean deleted = FormTemplateStore.removeVariant(fieldSetRec.taskId, pageNumber);

		if (deleted)
		{
			resetFieldsAfterSave();
			Dialogs.showTitledAlert(this, getString(R.string.template), getString(R.string.template_cleared));
		}
		else
		{
			Dialogs.showAlertResource(this, R.string.no_template_error);
		}
	}

	protected void applyTemplate()
	{
		// Slot i fills field i directly; unlike restoreFieldValues, labels keep a slot here. Null
		// slots are skipped and bad choice values ignored. Enabled fields then run onFieldReset.
		TemplateRecord template = FormTemplateStore.findTemplate(fieldSetRec.taskId, pageNumber);
		if (template != null)
		{
			for (int i = 0; i < fields.length; i++)
			{
				FieldTag tag = (FieldTag) fields[i].getTag();
				if (template.values.elementAt(i) != null)
				{
					if (tag.isChoice)
					{
						try
						{
							fields[i].setSelectedIndexes((Vector) template.values.elementAt(i));
						}
						catch (Exception e) {}
					}
					else if (tag.isCheckBox)
					{
						fields[i].setCheckedBoxes((Vector) template.values.elementAt(i));
					}
					else if (tag.isRadio)
					{
						fields[i].setRadioIndex((String) template.values.elementAt(i));
					}
					else if (!tag.isRepeat && !tag.isLabel)
					{
						if (tag.isDate)
						{
							fields[i].setDate((Long) template.values.elementAt(i));
						}
						else if (tag.isMasked)
						{
							fields[i].setMaskValue((String) template.values.elementAt(i));
						}
						else
						{
							fields[i].setText((String) template.values.elementAt(i));
						}
					}
				}
			}
			for (int i = 0; i < fields.length; i++)
			{
				if (fields[i].isEnabled())
				{
					fields[i].onFieldReset();
				}
			}
		}
	}

	protected String buildRepeatFieldsHtml(int repeatCount)
	{
		// Hook for repeat HTML with the repeat count; the base returns null.
		return null;
	}

	public String buildFormHtml()
	{
		// Renders the form as an HTML table: a title row, then a caption cell and a value cell per
		// field. Rows with no value are dropped, except labels and repeat headers. Data pages use
		// FieldDef captions and skip disabled fields. Label-list forms use headerFields captions
		// and append the child record HTML. Returns "" on any exception or OutOfMemoryError.
		StringBuilder sb = new StringBuilder();
		StringBuilder image = null;

		try
		{
			final int l = fields.length;
			String formTitle = dataPageMode ? currentPage.pageName : fieldSetRec.name;
			sb.append("<table border='1' cellspacing='0' width='100%'>");
			sb.append("<tr bgcolor='#b0c4d1'><td align='center' colspan='2'><font size='5'><b>" + formTitle + "</b></font></td></tr>");

			for (int i = 0; i < l; ++i)
			{
				image = new StringBuilder();
				CustomField field = fields[i];
				FieldDef def = null;
				FieldTag tag = (FieldTag) field.getTag();
				if (dataPageMode) def = (FieldDef) currentPage.fields.elementAt(i);
				// Matches the XML rule: data pages keep only enabled or always-submit fields.
				boolean valid = !dataPageMode || field.isEnabled() || tag.alwaysSubmit;

				if (valid && !field.locked)
				{
					boolean hasData = false;
					if (!tag.isRepeat)
					{
						if (dataPageMode)
						{
							if (tag.isLabel)
							{
								image.append("<tr><td align='center' colspan='2'>" + def.caption + "</td></tr>");
								hasData = true;
							}
							else image.append("<tr><td valign='top' width ='50%'>" + def.caption + "</td>");
						}
						else image.append("<tr><td valign='top' width ='50%'>" + fieldSetRec.headerFields.elementAt(i) + "</td>");
					}

					if (tag.isChoice)
					{
						Vector selections = field.getMultiChoices(false);
						if (selections != null && selections.size() > 0)
						{
							StringBuilder choiceString = new StringBuilder();
							for (int j = 0; j < selections.size(); ++j)
							{
								if (!dataPageMode) choiceString.append("&#149; " + ((String) selections.elementAt(j)).trim() + "<br />");
								else choiceString.append("&#149; " + (String) selections.elementAt(j) + "<br />");
							}
							image.append("<td>" + choiceString.toString() + "</td></tr>");
							hasData = true;
						}
						else
						{
							image.append("<td>" + "</td></tr>");
						}
					}
					else if (tag.isCheckBox)
					{
						Vector checkedOptions = field.getCheckedValues(false);
						if (checkedOptions != null && checkedOptions.size() > 0)
						{
							StringBuilder checkString = new StringBuilder();
							for (int j = 0; j < checkedOptions.size(); ++j)
							{
								checkString.append("&#149; " + checkedOptions.elementAt(j) + "<br />");
							}
							image.append("<td>" + checkString.toString() + "</td></tr>");
							hasData = true;
						}
						else
						{
							image.append("<td>" + "</td></tr>");
						}
					}
					else if (tag.isRadio)
					{
						String s = field.getRawText(false);
						// A radio with no selection adds no row.
						if (s.length() > 0)
						{
							image.append("<td>" + s + "</td></tr>");
							hasData = true;
						}
					}
					else if (tag.isRepeat)
					{
						image.append("<tr bgcolor='#b0c4d1'><td align='center' colspan='2'><font size='4'><b>" + def.caption + "</b></font></td></tr>");
						image.append(buildRepeatFieldsHtml(((CustomNodeField) field).repeatCount));
						hasData = true;
					}
					else if (tag.isLabel)
					{
					}
					else if (tag.isDate)
					{
						if (field.getDateHTML() != null)
						{
							image.append("<td>" + field.getDateHTML() + "</td></tr>");
							hasData = true;
						}
						else
						{
							image.append("<td>" + "</td></tr>");
						}
					}
					else if (tag.isMasked)
					{
						String mask = field.getValueText(true);
						// A US mask left untouched shows as "(___) ___-____" and counts as empty.
						if (mask.length() > 0 && !mask.equals("(___) ___-____"))
						{
							if (tag.isSecure)
							{
								// The regex dot replaces each character with a bullet entity, so
								// "abc" becomes three bullets.
								image.append("<td>" + field.getValueText(true).replaceAll(".", "&#149;") + "</td></tr>");
								hasData = true;
							}
							else
							{
								image.append("<td>" + field.getValueText(true) + "</td></tr>");
								hasData = true;
							}
						}
					}
					else
					{
						String text = field.getText();
						if (text.length() > 0)
						{
							if (dataPageMode)
							{
								if (tag.isSecure) // display secure text as masked
								{
									image.append("<td>" + text.replaceAll(".", "&#149;"));
									hasData = true;
								}
								else
								{
									image.append("<td>" + text);
									hasData = true;
								}
							}
							else
							{
								image.append("<td>" + text.trim());
								hasData = true;
							}
						}
						if (tag.hasImage || tag.hasAttachment)
						{
							StringBuilder imageTag = new StringBuilder("<div>");
							boolean hasValue = false;
							for (int v = 0; v < this.binaryDataRecs.size(); v++)
							{
								StoreRecord rec = (StoreRecord) this.binaryDataRecs.elementAt(v);
								// Attachments are matched on field index i and inlined as base64
								// JPEG data URIs. A record whose file fails to encode still counts
								// as a value.
								if (rec.type == i)
								{
									String thumbNail = MiscUtils.encodeImageBase64((String) rec.value);
									if (thumbNail != null)
									{
										imageTag.append("<img style='border:5px solid white' src='data:image/jpeg;base64," + thumbNail + "'>");
									}
									hasValue = true;
								}
							}
							if (hasValue == true)
							{
								image.append(imageTag.toString() + "</div>");
								hasData = true;
							}
						}
						image.append("</td></tr>");
					}
					if (hasData)
					{
						sb.append(image);
					}
				}
			}

			if (!dataPageMode) sb.append(ChildTaskActivity.buildRecordsHtml(-1, fieldSetRec.sortOrder, fieldSetRec.footerFields));
			sb.append("</table>");
			return sb.toString();
		}
		catch (OutOfMemoryError e)
		{
			DebugLog.log("Error in fieldsToHTML(): " + e);
		}
		catch (Exception e)
		{
			DebugLog.log("Error in fieldsToHTML(): " + e);
		}

		return "";
	}

	protected StringBuffer buildFieldsString()
	{
		// Serializes the field values. Data pages produce <fd> with the device id, the attachment
		// count (repeat images included) and the form timestamp, and each value is wrapped in a
		// field element keyed by fieldId. Label-list forms produce <d> with comma-separated values
		// padded to 10 slots. Email choices are collected without duplicates into an eml
		// attribute. Returns null when no field yields data.
		StringBuffer sb = new StringBuffer(XmlWriter.emptyString);
		boolean hasData = false;
		final int l = fields.length;
		Vector emails = new Vector();
		int e = 0;

		if (dataPageMode)
		{
			int imageCounts = TaskActivity.countRepeatImages() + binaryDataRecs.size();
			XmlWriter.appendOpenTag(sb, "fd u=\"" + MiscUtils.getAndroidId() + "\" b=\"" + imageCounts + "\" v=\"" + fieldSetRec.timestamp + "\"");
		}
		else
		{
			XmlWriter.appendOpenTag(sb, "d");
		}

		for (; e < l; ++e)
		{
			StringBuffer fieldString = new StringBuffer(XmlWriter.emptyString);
			CustomField field = fields[e];
			FieldTag tag = (FieldTag) field.getTag();

			// With use_print_form at 1, every field is written, disabled and locked ones included.
			if ((settings.getInt("use_print_form") == 1) ||
					(!dataPageMode || field.isEnabled() || tag.alwaysSubmit) && (!field.locked))
			{
				if (tag.isChoice)
				{
					Vector selections = field.getMultiChoices(false);

					if (field.isEmailField())
					{
						for (int i = 0; i < selections.size(); ++i)
						{
							if (!emails.contains(selections.elementAt(i)))
							{
								emails.addElement(selections.elementAt(i));
							}
						}
					}
					if (selections != null && selections.size() > 0)
					{
						// Label-list choices send only their first selection, trimmed and escaped.
						if (!dataPageMode)
						{
							try
							{
								fieldString.append(XmlWriter.escapeXml(((String) selections.elementAt(0)).trim()));
							}
							catch (Exception ex) {}
						}
						else
						{
							XmlWriter.appendVector(fieldString, selections);
							fieldString = wrapFieldBuffer(fieldString, tag.fieldId);
						}
					}
				}
				else if (tag.isCheckBox)
				{
					Vector checkedOptions = field.getCheckedValues(false);
					XmlWriter.appendVector(fieldString, checkedOptions);
					fieldString = wrapFieldBuffer(fieldString, tag.fieldId);
				}
				else if (tag.isRadio)
				{
					if (!dataPageMode)
					{
						fieldString.append(XmlWriter.escapeXml(field.getRawText(false).trim()));
					}
					else
					{
						fieldString.append(XmlWriter.escapeXml(field.getRawText(false)));
						fieldString = wrapFieldBuffer(fieldString, tag.fieldId);
					}
				}
				else if (tag.isRepeat)
				{
					XmlWriter.appendOpenTagWithIndex(fieldString, "field", tag.fieldId);
					try
					{
						appendFieldsHook(fieldString, ((CustomNodeField) field).repeatCount);
					}
					catch (Exception ex)
					{
						DebugLog.log("Error in BaseFieldsActivity.fieldsToString():" + MiscUtils.getErrorMessage(ex));
					}
					XmlWriter.appendCloseTag(fieldString, "field");
				}
				else if (tag.isLabel) {}
				else if (tag.isDate)
				{
					fieldString.append(field.getDate());
					fieldString = wrapFieldBuffer(fieldString, tag.fieldId);
				}
				else if (tag.isMasked)
				{
					fieldString.append(field.getValueText(true));
					fieldString = wrapFieldBuffer(fieldString, tag.fieldId);
				}
				else if (dataPageMode)
				{
					fieldString.append(XmlWriter.escapeXml(field.getText()));
					fieldString = wrapFieldBuffer(fieldString, tag.fieldId);
				}
				else
				{
					fieldString.append(XmlWriter.escapeXml(field.getText().trim()));
				}

				if (fieldString.length() > 0)
				{
					sb.append(fieldString);
					hasData = true;
				}

				// Each included field adds one comma even when it is empty, so field positions
				// stay fixed.
				if (!dataPageMode) sb.append(',');  // fields delimiter in single form mode
			}
		}

		if (emails.size() > 0)
		{
			StringBuffer sb2 = new StringBuffer();
			sb2.append("eml=\"");
			for (int i = 0; i < emails.size(); ++i)
			{
				sb2.append(XmlWriter.escapeXml((String) emails.elementAt(i)));
				if (i < emails.size() - 1) sb2.append(";");
			}
			// The attribute text is inserted at character offset 4 of the buffer.
			sb.insert(4, sb2.append("\" "));
		}

		// omit empty payloads
		if (hasData == false)
		{
			sb = null;
		}
		else if (!dataPageMode)
		{
			// e equals the field count here. Commas are added up to 10 and the final comma is
			// removed. Example: 3 fields write "a,b,c,", 7 more commas are added, and trimming
			// leaves 10 slots. With 10 or more fields, only the trailing comma is removed.
			for (int n = 10; e < n; ++e) sb.append(',');
			sb.setLength(sb.length() - 1);      // back out our extra end-field delimiter
			XmlWriter.appendEndTag(sb, "d");
		}
		else
		{
			XmlWriter.appendEndTag(sb, "fd");
		}

		return sb;
	}

	// Wraps the value in a <field> element in data page mode.
	private final StringBuffer wrapFieldBuffer(StringBuffer fieldString, int lastIndex)
	{
		// lastIndex is the fieldId written as the field's index. Outside data-page mode the text
		// comes back unwrapped in a new buffer.
		StringBuffer sb = new StringBuffer();

		if (dataPageMode)
		{
			XmlWriter.appendOptionalElement(sb, "field", lastIndex, fieldString);
		}
		else
		{
			sb.append(fieldString);
		}

		return sb;
	}

	/**
	 * Checks a user entered string for restricted characters
	 *
	 * @param s   String to be parsed
	 */
	private boolean checkFilterViolation(String s, View field)
	{
		// Shows an alert and returns true at the first character the field's CharFilterKeyListener
		// rejects. Views that are not EditText, or that use another listener, accept anything.
		if (field != null && field instanceof EditText)
		{
			KeyListener listener = ((EditText) field).getKeyListener();

			if (listener != null && listener instanceof CharFilterKeyListener)
			{
				CharFilterKeyListener filter = (CharFilterKeyListener) listener;
				int length = s.length();

				for (int i = 0; i < length; ++i)
				{
					if (!filter.isAllowed(s.charAt(i)))
					{
						Dialogs.showAlert(this, String.format(getString(R.string.constraint_violation), s));

						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Shows an attached image with options to edit or delete it.
	 *
	 * @param v   the thumbnail view that was clicked
	 */
	public void showImage(View v)
	{
		// The field is the third parent of the thumbnail, and the thumbnail's tag holds the image
		// URI. The bitmap is scaled so its shorter side equals the screen's shorter side: on a
		// 1080 x 1920 screen, a 4000 x 3000 image becomes 1440 x 1080. Spaces become %20 for
		// java.net.URI. Signatures get no edit button.
		final CustomField edit = (CustomField) v.getParent().getParent().getParent();

		FieldTag tag = (FieldTag) edit.getTag();
		Uri uri = Uri.parse(v.getTag().toString());

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_image_dialog, (ViewGroup) findViewById(R.id.layout_root));

		ImageView image = (ImageView) layout.findViewById(R.id.custom_image);

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager mainWindow = (WindowManager) getSystemService(WINDOW_SERVICE);
		mainWindow.getDefaultDisplay().getMetrics(dm);
		int windowSize;
		if (dm.heightPixels < dm.widthPixels) windowSize = dm.heightPixels; else windowSize = dm.widthPixels;
		try
		{
			URI javaURI = new URI(v.getTag().toString().replace(" ", "%20"));
			Bitmap bm = edit.decodeFile(new File(javaURI));
			Double scaleSize;
			if (bm.getHeight() < bm.getWidth()) scaleSize = (double) windowSize / bm.getHeight();
			else scaleSize = (double) windowSize / bm.getWidth();

			Bitmap imageBitmap = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * scaleSize), (int) (bm.getHeight() * scaleSize), true);
			image.setImageBitmap(imageBitmap);
			if (imageBitmap != bm)
			{
				bm.recycle();
			}
		}
		catch (URISyntaxException ex) {}

		AlertDialog.Builder imageDialog = new AlertDialog.Builder(this);
		imageDialog.setView(layout);
		imageDialog.setPositiveButton(R.string.close, new ResetDialogClickListener(this));
		if (tag.isSignature == false)
		{
			imageDialog.setNeutralButton(R.string.edit, new EditImageClickListener(this, v, uri));
		}
		imageDialog.setNegativeButton(R.string.delete, new ImageDialogClickListener(this, v, uri));
		imageDialog.setOnCancelListener(new DialogCancelListener(this));
		imageDialog.show();
	}

	// show a dialog requesting confirmation for deleting the selected file
	void confirmDeleteImage(View v, Uri removeFile)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.really_delete);
		builder.setMessage("Are you sure you want to permanently delete this image?");
		// Confirming hands the file URI and the thumbnail to AttachmentRemoveListener.
		builder.setPositiveButton(R.string.yes, new AttachmentRemoveListener(this, removeFile, v));
		builder.setNegativeButton(R.string.cancel, new NoOpDialogClickListener(this));
		builder.setOnCancelListener(new NoOpDialogCancelListener(this));
		builder.show();
	}

	// called when an image file is created by the camera, signature or drawing screens
	protected void onImageCreated(String fileName)
	{
	}

	Vector getChildExpressionNodes()
	{
		// Hook that refreshFieldStates uses in child tasks; the base returns null.
		return null;
	}

	Vector getOverflowNodes()
	{
		// Hook that lists other pages for cross-page formula leaves on page 0; the base returns
		// null.
		return null;
	}
}
