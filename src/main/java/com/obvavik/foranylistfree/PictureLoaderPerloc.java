package com.obvavik.foranylistfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/** Laadt een thumbnail op de achtergrond en zet die in de ImageView en in het model
 * op de opgegeven positie. */
class PictureLoaderPerloc extends AsyncTask<String, Void, Bitmap> {
    private final WeakReference<ImageView> imageViewReference;
    private final int positionPicture;
    private final Context context;
    private final ArrayList<Model> list;

    public PictureLoaderPerloc(Context context, ArrayList<Model> list, ImageView imageView, int positionPicture) {
        // Use a WeakReference to ensure the ImageView can be garbage collected
        imageViewReference = new WeakReference<>(imageView);
        this.positionPicture = positionPicture;
        this.context = context;
        this.list = list;
    }

    // Decode image in background.
    @Override
    protected Bitmap doInBackground(String... params) {
        return Support.loadBitmap(context, params[0]);
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A cancelled task's bitmap is dropped, so neither the model nor the view gets it; at most
        // the placeholder below is shown.
        if (isCancelled()) {
            bitmap = null;
        }

        if (imageViewReference != null) {
            ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                if (bitmap != null) {
                    // The thumbnail is cached in the model before the view is set, but only while
                    // positionPicture is still a valid index into list.
                    if (positionPicture < list.size()) {
                        list.get(positionPicture).setThumbnail(bitmap);
                    }
                    imageView.setImageBitmap(bitmap);
                    imageView.setVisibility(View.VISIBLE);

                } else if ((positionPicture <= MainActivity.listView.getLastVisiblePosition())
                        && (positionPicture >= MainActivity.listView.getFirstVisiblePosition())) {
                    // The placeholder is set only while positionPicture lies in the ListView's
                    // visible range; outside it the view is left as it is.
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.placeholder));
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
