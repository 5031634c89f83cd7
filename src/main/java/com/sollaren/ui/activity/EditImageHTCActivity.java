/*
 * Lets the user draw over an image file in a painting view and save the result back to the same
 * file. onCreate locks portrait orientation, reads the fileUri extra and orders the display sides.
 * setupPainting then links the pen menu to the painting view and sets the view's background from
 * prepareBitmap. prepareBitmap loads through loadScaledBitmap, turns landscape images a quarter
 * turn and scales them to the screen's long side. Key and stylus events reach the pen menu first,
 * and saving renders the view to PNG before finishing with a result code.
 */
package com.sollaren.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Spinner;

import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.util.DebugLog;
import com.htc.painting.engine.HtcPaintingView;
import com.htc.painting.penmenu.PenMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public class EditImageHTCActivity extends BaseActivity
{
	
	
	/**
	 * Image size in pixels, first as decoded and then after any rotation; prepareBitmap uses the
	 * final height to compute scale.
	 */
	int bitmapHeight;
	int bitmapWidth;
	/**
	 * Display sizes from onCreate, swapped there if needed so longSide is never less than
	 * shortSide.
	 */
	int longSide;
	int shortSide;
	boolean rotated = false;
	/**
	 * Ratio longSide / bitmapHeight, applied to both dimensions so the image height fills the
	 * screen's long side.
	 */
	Double scale;
	
	
	Bitmap bitmap = null;
	
	
	
	

    private Menu menu;

    private HtcPaintingView paintingView;

    private PenMenu penMenu;

    private Spinner actionSpinner;

    private Spinner penSpinner;

    /**
     * Index values written to and read back from the instance bundle under "action" and "penset";
     * the spinners receive them only when non-null.
     */
    private int action = 0;

    private int penSet = 0;

    private boolean pending;

    /**
     * Taken from the "fileUri" extra; prepareBitmap reads this file and the save action overwrites
     * it.
     */
    private Uri fileUri;

    public EditImageHTCActivity()
    {
        super(R.layout.edit_image_htc_activity, R.string.image_editing);
    }

    // Redraws the painting view.
    void updateView(int index)
    {
        paintingView.invalidate();
    }

    final void finishWithResult(int result)
    {
        setResult(result);
        finish();
    }



    /**
     * Halves width and height (inSampleSize 2) when available() reports more than 300000 bytes.
     * For example, a 400000-byte file of a 2048x1536 image decodes to 1024x768, while a
     * 200000-byte file decodes at full size because null options are passed. Returns null when the
     * file can't be opened or decoding yields nothing.
     */
    public Bitmap loadScaledBitmap(File file)
    {
    	Bitmap bitmap = null;
    	
    	BitmapFactory.Options opts = new BitmapFactory.Options();
    	InputStream is = null;
    	try {
			 is = new FileInputStream(file);
		} catch (FileNotFoundException e2) {
			
			return null;
		}
    	try {
			int size = is.available();
			boolean big = false;
			if ( size > 300000 ) {
				big = true;
			}
			DebugLog.log("Image raw size:"+size);
			if ( big ) {
				DebugLog.log("Image too big, scaling by 2");
			}
			opts.inSampleSize = 2;
    		bitmap = BitmapFactory.decodeStream(is, null, big ? opts : null);
		} catch (FileNotFoundException e1) {
		} catch (IOException e1) {
		} finally {
        	try {
        		is.close();
        	} catch ( IOException e ) {
        		;
        	}
        }
        
        return bitmap;
    }
    
    /**
     * Must run after fileUri and longSide are set, because prepareBitmap reads both; onCreate
     * calls it last for that reason.
     */
    public void setupPainting()
    {

        penMenu = (PenMenu) findViewById(R.id.pen_menu);
        paintingView = (HtcPaintingView) findViewById(R.id.paintingView);
        paintingView.a(true);
        
        EditImageHtcEngine plugins[] = new EditImageHtcEngine[]{new EditImageHtcEngine(this)};
        
        paintingView.setEnabled(true);

       
        com.sollaren.ui.component.PaintingListener paintingListener = new com.sollaren.ui.component.PaintingListener(null);
        
        int[] v = {
            0
        };
        paintingView.a(paintingListener);
        
        paintingView.a(v, plugins);
        bitmap = prepareBitmap();
        paintingView.setBackgroundDrawable(new BitmapDrawable(bitmap));
        
        penMenu.setPaintingView(paintingView);
        
    }

    /**
     * Example: with longSide 800 and a decoded 600x400 (width x height) image, width exceeds
     * height, so it becomes 400x600, scale is 800/600 (about 1.33) and the result is 533x800. Any
     * exception on the way, including a bad URI, returns null before scaling.
     */
    public Bitmap prepareBitmap()
    {
    	Bitmap bitmap = null;
        try 
        {
        	
        	// Spaces become %20 because java.net.URI rejects a raw space.
        	bitmap = loadScaledBitmap(new File(new URI(fileUri.toString().replace(" ", "%20"))));
        	bitmapHeight = bitmap.getHeight();
        	bitmapWidth = bitmap.getWidth();
         
            if (bitmapHeight < bitmapWidth)
            {
                bitmap.recycle();

                rotated = true;
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                // The rotated copy is built from a fresh decode, and the 90-degree turn swaps the
                // sides, so height and width are read again below.
                bitmap = Bitmap.createBitmap(loadScaledBitmap(new File(new URI(fileUri.toString().replace(" ","%20")))), 0, 0,
                        bitmapWidth, bitmapHeight, matrix, true);
                bitmapHeight = bitmap.getHeight(); 
                bitmapWidth = bitmap.getWidth();
            }

        } 
        catch (Exception e)
        {
            return null;
        }
       
        scale = (double)longSide / bitmapHeight; 
    
    
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) (bitmapWidth * scale), (int) (bitmapHeight * scale), true);
        bitmap.recycle();
        return scaled;
    }

    /**
     * The pen menu sees each key first; a true result from penMenu.a consumes it, otherwise normal
     * dispatch runs.
     */
    public boolean dispatchKeyEvent(KeyEvent event) 
    {
        int keyCode = event.getKeyCode();
        if (!penMenu.a(keyCode, event))
        {
            return super.dispatchKeyEvent(event);

        }
        else
        {
            return true;
        }

  }



    /**
     * Events for which a_2.a returns false take the normal path; otherwise i is compared with the
     * ACTION_PRESS and ACTION_RELEASE constants and j with MENU_BUTTON, ERASER and TIP.
     */
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (!com.htc.a.a_2.a(ev))
        {
            return super.dispatchTouchEvent(ev);

        } 
        else 
        {

            int i = com.htc.a.a_2.b(ev);
            int j = com.htc.a.a_2.c(ev);
           
            switch (j)
            {
            	// Press passes true and release passes false to penMenu.a; the event is consumed
            	// and not forwarded.
            	case com.htc.a.a_2.MENU_BUTTON:
            		if (i == com.htc.a.a_2.ACTION_PRESS)
                    {
                    	penMenu.a(true);
                    }
                    else 
                    {
                    	if (i == com.htc.a.a_2.ACTION_RELEASE)
                    	{
                    		penMenu.a(false);
                    	}
                    }
            		return true;
                // Eraser mode follows press and release, and the event is still dispatched so the
                // view receives it.
                case com.htc.a.a_2.ERASER:
                	if (i == com.htc.a.a_2.ACTION_PRESS) //eraser
                    {
                		penMenu.setEraserMode(true);
                    }
                    else 
                    {
                    	if (i == com.htc.a.a_2.ACTION_RELEASE) //eraser release
                    	{
                    		penMenu.setEraserMode(false);
                    	}
                    }
            		return super.dispatchTouchEvent(ev);
                // With no break, TIP clears eraser mode and passes false to penMenu.a, then falls
                // through to default and is dispatched normally.
                case com.htc.a.a_2.TIP:
                    penMenu.setEraserMode(false);
                    penMenu.a(false);
                default: 
                    return super.dispatchTouchEvent(ev);
            }
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (MainApp.firstSetupCompleted == false) 
        {
            Intent i = new Intent(EditImageHTCActivity.this, MainMenuActivity.class);
            i.putExtra("class", ArchivedFormsActivity.class);
            startActivity(i);
            finish();
        }
        
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        fileUri = getIntent().getParcelableExtra("fileUri");
        DisplayMetrics displaymetrics = new DisplayMetrics();

        WindowManager wm =(WindowManager)getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);

        longSide = displaymetrics.heightPixels;
        shortSide = displaymetrics.widthPixels;


        if (longSide < shortSide)         
        {
            // XOR swap without a temporary: height 480 and width 800 give longSide 800 and
            // shortSide 480.
            longSide ^= shortSide;
            shortSide ^= longSide;
            longSide ^= shortSide;
        }
        
        
        
        
       
        setupPainting();
        
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        this.menu = menu;
        menu.add(0, 6, 0, R.string.save);
        menu.add(0, 7, 0, "Tools");
        menu.add(0, 4, 0, R.string.exit);
        return true;
    }

    public void onDestroy()
    {
        super.onDestroy();
        penMenu.d();
        penMenu = null;
        paintingView.a();
        paintingView = null;
    }

    /**
     * Save (6) draws the painting view, background included, into an ARGB_8888 bitmap at the
     * view's size and writes it as PNG to fileUri's path. Any exception finishes with
     * RESULT_CANCELED and success with RESULT_OK. Exit (4) asks for confirmation first.
     */
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        boolean result = true;
        int itemId = item.getItemId();
        if (itemId == 6)
        {
            View mainView = getWindow().getDecorView().findViewById(R.id.paintingView);
            Bitmap bmp = Bitmap.createBitmap(mainView.getWidth(), mainView.getHeight(), Bitmap.Config.ARGB_8888);        
            Canvas c = new Canvas(bmp);   
            mainView.draw(c);  
            
            FileOutputStream out;
            try {
                out = new FileOutputStream(fileUri.getPath());
                // Write the file out.
                try {
                    // PNG is lossless, so the quality value 100 does not change the output.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);   

                    out.flush();
                }
                finally {
                        // Runs even when compress or flush throws, so the stream is closed and the
                        // bitmap freed either way.
                        out.close();
                        bmp.recycle();
                }
            } catch (Exception e) {
                finishWithResult(Activity.RESULT_CANCELED);
                return result;
            }
       
           finishWithResult(Activity.RESULT_OK);
        }
        if (itemId == 7)
        {
            penMenu.a();
        }
        
        if (itemId == 4)
        {
        	com.sollaren.ui.Dialogs.showConfirmDialog(this, R.string.really_exit, new DelayedRunnable(this));
        }

        return result;
    }

    /**
     * Runs after the user confirms exit; finish() is the enclosing activity's and no result is
     * set, so the caller sees RESULT_CANCELED.
     */
    class DelayedRunnable implements Runnable
    {
    	BaseActivity activity;
    	DelayedRunnable(BaseActivity act) {
    		activity = act;
    	}
        public void run()
        {
            finish(); 
        }
    }

    public void onPause()
    {
        super.onPause();
        penMenu.b();
    }

    /**
     * Mirrors onSaveInstanceState, reading the same two keys and passing the same bundle to the
     * pen menu.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        penSet = savedInstanceState.getInt("penset", 0);
        if (penSpinner != null)
        {
            penSpinner.setSelection(penSet);
        }
        action = savedInstanceState.getInt("action", 0);
        if (actionSpinner != null)
        {
            actionSpinner.setSelection(action);
        }
        penMenu.b(savedInstanceState);
        
    }

    public void onResume()
    {
        super.onResume();
        penMenu.c();
        
    }

    protected void onSaveInstanceState(Bundle outState) 
    {
        outState.putInt("action", action);
        outState.putInt("penset", penSet);
        penMenu.a(outState);
       
    }

}
