/*
 * Gallery adapter that shows the image files listed in the activity's images vector, one full-cell
 * ImageView per position. Each getView call decodes the file named by that position's StoreRecord
 * value and downsamples large files. A failure is reported through the error dialog, and an empty
 * view is still returned.
 */
package com.sollaren.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.sollaren.data.StoreRecord;
import com.sollaren.ui.Dialogs;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ImageGalleryAdapter extends BaseAdapter {
    final ImagesActivity activity;
    private Context context;

    public ImageGalleryAdapter(ImagesActivity activity, Context c) {
        this.activity = activity;
        context = c;
    }

    @Override
    public int getCount() {
        // The count is read live from the activity's vector, so removals show once
        // notifyDataSetChanged is called.
        return activity.images.size();
    }

    @Override
    public Object getItem(int position) {
        // Item and id are both just the position; callers read the record from activity.images
        // themselves.
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused: every call builds a new view and decodes its file again.
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Bitmap bitmap;
        try {
            StoreRecord storeRecord = (StoreRecord) activity.images.get(position);
            File file = new File(storeRecord.value.toString());

            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inSampleSize 4, width and height are each divided by 4, so a 2000x1600 image
            // decodes to 500x400.
            options.inSampleSize = 4;
            InputStream inputStream = new FileInputStream(file);
            try {
                // Streams reporting more than 100000 available bytes use the downsampling options;
                // smaller ones pass null and decode at full size.
                bitmap = BitmapFactory.decodeStream(inputStream, null,
                        inputStream.available() > 100000 ? options : null);
            } finally {
                // The finally block closes the stream even when decoding throws.
                inputStream.close();
            }
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            Dialogs.showError(activity, e);
        }

        // -1 is MATCH_PARENT, so the image fills the gallery cell in both directions.
        imageView.setLayoutParams(new Gallery.LayoutParams(
                -1, -1));
        return imageView;
    }
}
