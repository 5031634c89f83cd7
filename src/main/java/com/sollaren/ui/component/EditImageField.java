/*
 * A drawing surface that loads an image file, scaled so its width fits the screen's shorter side
 * minus 10 px, and lets the user draw freehand strokes over it. A landscape image is turned
 * upright, and the turn is undone again when saving. Each size change calls reset, which builds a
 * new bitmap and canvas. Touch events draw line segments into that canvas using a paint shared by
 * every instance. saveBitmap writes the current bitmap out as a JPEG.
 */
package com.sollaren.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.sollaren.data.Settings;
import com.sollaren.ui.Dialogs;
import com.sollaren.util.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public class EditImageField extends View {

    Bitmap bitmap = null;
    Canvas canvas;
    Uri uri;
    int lastX;
    /**
     * Static, so every instance shares it; each constructor replaces it, and setColor and setSize
     * change whichever paint was created last.
     */
    static Paint paint;
    int lastY;
    boolean touched = false;
    boolean rotated = false;
    boolean blank = false;
    int maxDimension;
    int minDimension;
    int bitmapHeight;
    int bitmapWidth;
    Double scale;
    private int viewHeight = 0;
    private int viewWidth = 0;
    Context context;

    public static void setColor(int color) {
        paint.setColor(color);
    }

    /**
     * The size is given in dp and converted to pixels for the stroke width.
     */
    public static void setSize(int size) {
        paint.setStrokeWidth(Dialogs.dpToPx(size));
    }

    /**
     * Decodes the file and returns null if it cannot be opened or every decode attempt runs out of
     * memory.
     */
    public Bitmap loadBitmap(File file)
    {
        Bitmap bitmap = null;


        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        boolean largerImage = false;

        InputStream s = null;
        try {
            s = new FileInputStream(file);
            // Further reduced image possibility of happening OOM
            // If the image size is larger than 230K, reduce the size of it.
            int fileSize = s.available();
            DebugLog.log("Image raw size:"+fileSize);
            largerImage = fileSize > 230000;

            // Large images : decode at 1/2 width and height
            bitmapOptions.inSampleSize = 2;
            if( largerImage ) DebugLog.log("Image too big, scaling by 2");
            // The options object, and so the sample size, is only used when largerImage is true;
            // retries for a smaller file decode at full size again.
            bitmap = BitmapFactory.decodeStream(s, null, largerImage ? bitmapOptions : null);
        }
        catch (OutOfMemoryError outOfMemoryError)
        {
            // Each retry decodes the file afresh, since the failed decode may already have partly
            // consumed the stream.
            try
            {
                // Large images : decode at 1/4 width and height
                bitmapOptions.inSampleSize = 4;
                if( largerImage ) DebugLog.log("Image too big, scaling by 4");
                bitmap = BitmapFactory.decodeFile(file.getPath(), largerImage ? bitmapOptions : null);

            }
            catch (OutOfMemoryError outOfMemoryError2)
            {
                try {
                    // Large images : decode at 1/8 width and height
                    bitmapOptions.inSampleSize = 8;
                    if( largerImage ) DebugLog.log("Image too big, scaling by 8");
                    bitmap = BitmapFactory.decodeFile(file.getPath(), largerImage ? bitmapOptions : null);
                } catch (OutOfMemoryError outOfMemoryError3) {
                }
            }
        }
        catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        finally
        {
            // The stream is closed on every path, including after an OutOfMemoryError.
            if( s != null )
            {
                try {
                    s.close();
                } catch (IOException e) {
                }
            }
        }

        return bitmap;
    }

    /**
     * Writes to the file path of the given URI and returns false on any exception.
     */
    public boolean saveBitmap(Uri saveuri) {
        Bitmap saved = bitmap;
        // Turns the image back by -90 degrees to undo the 90-degree turn made in loadScaledBitmap,
        // so the file keeps its original orientation.
        if(rotated) {
        Matrix matrix = new Matrix();

        matrix.postRotate(-90);
        saved = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
        }
        try {
            FileOutputStream out = new FileOutputStream(saveuri.getPath());
            try {
       	     saved.compress(Bitmap.CompressFormat.JPEG, 100, out);
             out.flush();
	       } finally {
	           out.close();
	       }		
		} catch (Exception e) {
			return false;
		}
		return true;
    }
    /**
     * When newForm is true, reset makes a white page instead of loading the URI.
     */
    public EditImageField(Context context, Uri fileuri, boolean newForm) {
        super(context);
        this.context = context;
        uri = fileuri;
        blank = newForm;
        paint = new Paint();
        paint.setColor(Settings.getInstance().getInt("editimage_color"));
        paint.setStrokeWidth(Dialogs.dpToPx(Settings.getInstance().getInt("editimage_size")));
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);

        //lastX == -1 means there is no previous point to draw a line from
        lastX = -1;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(displayMetrics);
        // Puts the larger screen side in maxDimension and the smaller in minDimension, swapping
        // them without a temporary variable. For example, height 800 and width 1280 give max 800
        // and min 1270, which the swap turns into max 1270 and min 800.
        maxDimension = displayMetrics.heightPixels;
        minDimension = displayMetrics.widthPixels - 10;
        if(maxDimension < minDimension) {
            maxDimension = maxDimension + minDimension;
            minDimension = maxDimension - minDimension;
            maxDimension = maxDimension - minDimension;


        }
    }

    public boolean isTouched() {
        return touched;
    }

    /**
     * Builds a mutable bitmap for the canvas to draw on. For example, a 600x900 image with
     * minDimension 710 gets scale 710/600 ≈ 1.183 and becomes 710x1065.
     */
    public Bitmap loadScaledBitmap() {
        Bitmap sourceImage = null;
        try {


            File f = null;

            f = new File(new URI(uri.toString().replace(" ", "%20")));
            sourceImage = loadBitmap(f);


            bitmapHeight = sourceImage.getHeight();
            bitmapWidth = sourceImage.getWidth();

            // A wider-than-tall image is rotated 90 degrees to portrait and rotated is set, which
            // saveBitmap relies on. The first decode is recycled, so the file is decoded again for
            // the rotation.
            if (bitmapHeight < bitmapWidth) {
                sourceImage.recycle();


                rotated = true;
                Matrix matrix = new Matrix();

                matrix.postRotate(90);

                sourceImage = Bitmap.createBitmap(loadBitmap(new File(new URI(uri.toString().replace(" ", "%20")))), 0, 0, bitmapWidth, bitmapHeight, matrix, true);
                bitmapHeight = sourceImage.getHeight();
                bitmapWidth = sourceImage.getWidth();
            }

        } catch (Exception e) {
        }
        // The scale is chosen so the width fills minDimension; the height follows the same ratio.
        scale = (double) minDimension / bitmapWidth;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceImage, (int) (bitmapWidth * scale), (int) (bitmapHeight * scale), true);

        // Canvas.setBitmap in reset needs a mutable bitmap, so an immutable result is copied into
        // a mutable one.
        if (!scaledBitmap.isMutable()) {
            Bitmap tmp = scaledBitmap.copy(scaledBitmap.getConfig(), true);
            scaledBitmap.recycle();
            scaledBitmap = tmp;
        } else {
            sourceImage.recycle();
        }
        return scaledBitmap;
    }

    /**
     * Drops all strokes and clears touched. bitmap and canvas are replaced together, so touch
     * drawing always lands in the bitmap that onDraw shows.
     */
    public void reset() {
        touched = false;
        Bitmap tempBitmap;
        if (blank == true) {
            // A blank form is minDimension wide and maxDimension tall, and it is filled white at
            // the end of this method.
            tempBitmap = Bitmap.createBitmap(minDimension, maxDimension, Bitmap.Config.RGB_565);
        } else {
            tempBitmap = loadScaledBitmap();
        }
        Canvas newCanvas = new Canvas();
        newCanvas.setBitmap(tempBitmap);

        if (bitmap != null) {
            newCanvas.drawBitmap(tempBitmap, 0, 0, null);
            invalidate();
        }
        bitmap = tempBitmap;
        canvas = newCanvas;
        if (blank == true) canvas.drawColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas _canvas) {
        if (bitmap != null) _canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        this.viewHeight = height;
        this.viewWidth = width;
        // The bitmap is rebuilt on every size change, including the first layout, so any drawing
        // made before the change is lost.
        reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Draws into the off-screen canvas, then invalidates so onDraw copies the bitmap to the
        // screen.
        final int action = event.getAction();
        final int changedX = (int) event.getX();
        final int changedY = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_MOVE: {

                // Each move joins the previous point to the new one, building the stroke from
                // short segments.
                if (lastX != -1) {
                    canvas.drawLine(lastX, lastY, changedX, changedY, paint);
                }

                lastX = (int) event.getX();
                lastY = (int) event.getY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Ends the stroke, so the next touch does not connect to this one.
                lastX = -1;
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                this.touched = true;
                // Because ACTION_UP resets lastX, a line is drawn here only when a DOWN arrives
                // without an UP before it.
                if (lastX != -1) {
                    if ((int) event.getX() != lastX) {
                        canvas.drawLine(lastX, lastY, changedX, changedY, paint);
                    }
                }
                lastX = (int) event.getX();
                lastY = (int) event.getY();
                break;
            }


        }

        invalidate();

        // Returning true consumes the gesture, so the view keeps receiving its move and up events.
        return true;
    }

}
