package com.obvavik.foranylistfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Loads one thumbnail off the main thread and places it in an ImageView. doInBackground picks the
 * video, audio or picture loader from Support based on the two flags and passes it the first
 * execute argument. onPostExecute caches a loaded bitmap on the list item at the given position
 * and shows it; on failure it shows a placeholder. The view is held weakly so a discarded row can
 * still be collected.
 */
class PictureLoader extends AsyncTask<String, Void, Bitmap> {
    private final WeakReference<ImageView> imageViewReference;
    private final Context context;
    private final ArrayList<Item> list;
    private final int positionPicture;
    private final boolean isVideo;
    private final boolean isAudio;

    public PictureLoader(Context context, ArrayList<Item> list, ImageView imageView, int positie, boolean isVideo, boolean isAudio) {
        // Use a WeakReference to ensure the ImageView can be garbage collected
        imageViewReference = new WeakReference<>(imageView);
        positionPicture = positie;
        this.context = context;
        this.list = list;
        this.isVideo = isVideo;
        this.isAudio = isAudio;
    }

    // Decode image in background.
    @Override
    protected Bitmap doInBackground(String... params) {
        // Video wins when both flags are set.
        if (isVideo) {
            return Support.loadBitmapVideo(context, params[0]);
        } else {
            if (isAudio) {
                return Support.loadBitmapAudio(context, params[0]);
            } else {
                return Support.loadBitmap(context, params[0]);
            }
        }
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A cancelled task is treated like a failed load and goes to the placeholder path.
        if (isCancelled()) {
            bitmap = null;
        }

        if (imageViewReference != null) {
            ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                if (bitmap != null) {
                    // The bounds check covers a list that changed while decoding. The view still
                    // shows the bitmap even when the position is out of range.
                    if ((positionPicture >= 0 && positionPicture < list.size())) {
                        list.get(positionPicture).setThumbnail(bitmap);
                    }
                    imageView.setImageBitmap(bitmap);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    //De afbeelding kon niet geladen worden:
                    //toon de placeholder als de positie zichtbaar is
                    if (positionPicture <= MainActivity.listView.getLastVisiblePosition() && positionPicture >= MainActivity.listView.getFirstVisiblePosition()) {
                        imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.placeholder));
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
