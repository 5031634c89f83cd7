package com.sollaren.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import java.io.FileOutputStream;

/**
 * Signature pad: a blank EditImageField drawn in black. The saved JPEG carries the disclaimer, when
 * there is one, above the signature; the bare signature is saved beside it under the "printSig-"
 * name that the printer prints and that BaseFieldsActivity.deleteBinaryFile removes with it.
 */
public class SignatureField extends EditImageField {

    public SignatureField(Context context) {
        super(context, null, true);
        setColor(Color.BLACK);
        setSize(3);
    }

    public boolean isSigned() {
        return isTouched();
    }

    public void initCanvas() {
        reset();
        invalidate();
    }

    public void saveSignature(Uri file, Bitmap disclaimer) throws Exception {
        // With no bitmap yet, reset() runs before the bitmap is read below.
        if (bitmap == null) {
            reset();
        }
        Bitmap image = bitmap;
        if (disclaimer != null) {
            // RGB_565 has no alpha, so the canvas is filled white before the disclaimer is drawn
            // at the top and the signature under it. A 400×200 signature with a 400×80 disclaimer
            // gives 400×280. A disclaimer wider than the signature is cut to its width.
            image = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() + disclaimer.getHeight(), Bitmap.Config.RGB_565);
            Canvas c = new Canvas(image);
            c.drawColor(Color.WHITE);
            c.drawBitmap(disclaimer, 0, 0, null);
            c.drawBitmap(bitmap, 0, disclaimer.getHeight(), null);
        }
        save(image, file.getPath());
        // The print copy is always the bare signature: .../files/a.jpg is also saved as
        // .../files/printSig-a.jpg.
        save(bitmap, file.getPath().replace("com.sollaren.mcomet/files/", "com.sollaren.mcomet/files/printSig-"));
    }

    private static void save(Bitmap image, String path) throws Exception {
        FileOutputStream out = new FileOutputStream(path);
        try {
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
