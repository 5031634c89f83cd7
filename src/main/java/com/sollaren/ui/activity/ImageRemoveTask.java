/*
 * Removes one image by index from the activity's list. When the activity's delete flag is set, it
 * first deletes the image's file. It then finishes with a result once the list is empty, or
 * refreshes the gallery otherwise.
 */
package com.sollaren.ui.activity;

import com.sollaren.data.StoreRecord;

class ImageRemoveTask implements Runnable {
    final ImagesActivity activity;
    final int index;

    ImageRemoveTask(ImagesActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        // Set before anything else, so the activity records that a deletion took place.
        activity.imageDeleted = true;
        if (activity.hasDeleteFlag) {
            // The file path is read before removeElementAt, while index still points to this
            // record.
            BaseFieldsActivity.deleteBinaryFile(((StoreRecord) activity.images.elementAt(index)).value.toString());
        }

        activity.images.removeElementAt(index);
        if (activity.images.size() == 0) {
            activity.finishWithResult();
        } else {
            ((ImageGalleryAdapter) activity.gallery.getAdapter()).notifyDataSetChanged();
        }
    }
}
