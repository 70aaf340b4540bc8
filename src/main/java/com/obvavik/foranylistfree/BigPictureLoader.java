package com.obvavik.foranylistfree;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import static com.obvavik.foranylistfree.MainActivity.density;

/**
 * Builds the bitmap for one attachment off the UI thread: a video frame, an audio cover, or a
 * photo. The result goes into a weakly held ImageView, with a progress bar shown while it loads.
 */
class BigPictureLoader extends AsyncTask<String, Void, Bitmap> {

    private final WeakReference<ImageView> imageViewReference;
    private final Boolean isVideo;
    private final Boolean isAudio;
    private final ProgressBar evenWachten;
    private final Context context;
    private final boolean changeItem;
    private final boolean uitzoomen;

    public BigPictureLoader(Context mcontext, ImageView imageView, ProgressBar pbEenWachten, boolean vRet, boolean vUitzoomen, boolean vVideo, boolean vMuziek) {
        // Use a WeakReference to ensure the ImageView can be garbage collected
        imageViewReference = new WeakReference<>(imageView);
        evenWachten = pbEenWachten;
        context = mcontext;
        changeItem = vRet;
        uitzoomen = vUitzoomen;
        isVideo = vVideo;
        isAudio = vMuziek;
        // The progress bar is shown immediately, so the task must be created on the UI thread.
        evenWachten.setVisibility(View.VISIBLE);
    }

    // Decode image in background.
    @Override
    protected Bitmap doInBackground(String... params) {
        if (isVideo) {
            Bitmap bitmap;
            Bitmap icon;
            // A null frame makes onPostExecute show the generic placeholder.
            bitmap = ThumbnailUtils.createVideoThumbnail(params[0], MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);

            if (bitmap == null) return null;
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;

            // Maak miniatuur en achtergrond
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, (int) (width - density * 16.0), (int) (density * 220.0));
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.next_icon);


            int w, h;
            w = bitmap.getWidth();
            h = bitmap.getHeight();
            int cx, cy;
            cx = icon.getWidth();
            cy = icon.getHeight();
            // w en h zijn voor achtergrond; cx en cy voor voorgrond
            Bitmap result = Bitmap.createBitmap(w, h, bitmap.getConfig());
            Canvas canvas = new Canvas(result);

            canvas.drawBitmap(bitmap, new Matrix(), null);
            // Centres the icon on the frame. Example: w 1032, cx 96 gives x = 468.
            canvas.drawBitmap(icon, (float) (w * 0.5 - cx * 0.5), (float) (h * 0.5 - cy * 0.5), null);
            return result;
        }
        else if (isAudio) {
            Bitmap mediaAlbumCover, icon;
            int w, h, cx, cy;
            // A missing audio file returns a placeholder directly, without the icon overlay or the
            // 220dp crop.
            if (!(new File(params[0])).exists()) {
                // Bestand ontbreekt: alleen een standaard afbeelding tonen
               if (params[0].contains(".aac") && params[0].contains("ObvaVik/ObvaVik Voice recordings")) {
                    // placeholder for voice recording is shown
                    return BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder_voice);
                } else {
                    return BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder_music);
                }
            } else {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(params[0]);
                /*
                METADATA_KEY_CD_TRACK_NUMBER: The CD track number. The value is a positive integer.
                METADATA_KEY_ALBUM: The album title.
                METADATA_KEY_ARTIST: The artist of the data source.
                METADATA_KEY_AUTHOR: The author of the data source.
                METADATA_KEY_COMPOSER: The composer of the data source.
                METADATA_KEY_DATE: The date the data source was created or last modified. The format is unspecified but shall be ISO 8601 combined date and time representation.
                METADATA_KEY_GENRE: The genre of the data source.
                METADATA_KEY_TITLE: The title of the work.
                METADATA_KEY_YEAR: The year the data source was created or last modified. The value is a positive integer.
                METADATA_KEY_BITRATE: The bitrate of the data source. The value is an integer represented in string
                METADATA_KEY_DURATION: The duration of the media file, in ms. The value is represented as string.
                METADATA_KEY_MIMETYPE: The mime-type of the media file.
                METADATA_KEY_NUM_TRACKS: The number of tracks, such as audio, video, text, in the media file.
                METADATA_KEY_IS_DRM: If the media file is drm-protected. The returned value is a string: "true" or "false"
                */
                byte[] rawArt;
                rawArt = mmr.getEmbeddedPicture();
                String duration;
                // This reads the bitrate, not the duration. A bitrate of exactly "96000", or a
                // path in the voice recordings folder, selects the voice image.
                duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                try {
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (rawArt != null) {
                    mediaAlbumCover = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length);
                    // Embedded art that fails to decode falls back to the same placeholders as
                    // having no art.
                    if (mediaAlbumCover == null) {
                        if ("96000".equals(duration) || params[0].contains("ObvaVik/ObvaVik Voice recordings")) {
                            // placeholder for voice recording is shown
                            mediaAlbumCover = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_voice);
                        } else {
                            // placeholder for music notes is shown
                            mediaAlbumCover = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_muzieknoot);
                        }
                    }
                } else {
                    // No album cover available
                    if (params[0].contains(".aac")) {
                        if ("96000".equals(duration) || params[0].contains("ObvaVik/ObvaVik Voice recordings")) {
                            // placeholder for voice recording is shown
                            mediaAlbumCover = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_voice);
                        } else {
                            // placeholder for music notes is shown
                            mediaAlbumCover = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_muzieknoot);
                        }
                    } else {
                        mediaAlbumCover = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_muzieknoot);
                    }
                }
            }
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Audio covers are cropped to a 220dp square. Example: at density 2 this is 440 × 440.
            mediaAlbumCover = ThumbnailUtils.extractThumbnail(mediaAlbumCover, (int) (density * 220.0),(int) (density * 220.0));
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.next_icon);
            w = mediaAlbumCover.getWidth();
            h = mediaAlbumCover.getHeight();
            cx = icon.getWidth();
            cy = icon.getHeight();

            // w en h zijn voor achtergrond; cx en cy voor voorgrond
            Bitmap result = Bitmap.createBitmap(w, h, mediaAlbumCover.getConfig());
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(mediaAlbumCover, new Matrix(), null);
            canvas.drawBitmap(icon, (float) (w * 0.5 - cx * 0.5), (float) (h * 0.5 - cy * 0.5), null);
            return result;
        } else {
            return loadBitmap(params[0]);
        }
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        evenWachten.setVisibility(View.GONE);
        // A cancelled task still hides the progress bar and shows the placeholder if the view
        // remains.
        if (isCancelled()) {
            bitmap = null;
        }

        if (imageViewReference != null) {
            ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.placeholder));
                }
            }
        }
    }

    @SuppressWarnings("SameParameterValue")
    private Bitmap loadBitmap(String fotopad) {
        Bitmap bitmap = null;
        Uri uri = Uri.fromFile(new File(fotopad));
        // Bepaal de schermgrootte
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        int largest = 0;
        // largest becomes the longer screen side, used for the square crop after decoding.
        // Example: 1080 × 2280 gives 2280, then a target of 1032 × 660 at density 3.
        if (changeItem) {
            if (width >= height) {
                height = width;
            }
            largest = height;
            // maak kleine uitsnede
            height = (int) (density * 220.0);
            width = (int) (width - density * 16.0);
        }
        // Eerste keer alleen met opties voor de grootte van de miniatuur
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions. inSampleSize is then chosen so the second pass
        // does not load the full-resolution image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fotopad, options);
        // Bereken de juiste inSampleSize waarde
        // Tweede keer met deze waarde
        options.inSampleSize = Support.calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        try {
            // Zet het getoonde bestand om in een bitmap met de opgegeven grootte
            InputStream input = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(input, null, options);
            if (input != null) {
                input.close();
            }
            // pas nu pas de exacte grootte toe (vierkant voor miniatuur)
            if (changeItem) {
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, largest, largest);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Opnamen in "ObvaVik Images" worden niet gedraaid
        if (!fotopad.contains("ObvaVik/ObvaVik Images")) {
            // Draai de bitmap
            bitmap = Support.rotate(bitmap, fotopad);
        }
        // pas nu pas formaat aan
        if (changeItem) {
            // The final crop happens after rotation so the strip matches the rotated orientation.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
        } else if (PictureViewer.rotation && !uitzoomen) {
            // schermformaat indien rotation
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
        }
        // Transform image to Bitmap and return the Bitmap
        return bitmap;
    }

    // rotateImage draait een bitmap
    @SuppressWarnings("unused")
    public Bitmap rotateImage(Bitmap bmp, float imageOrientation) {
        // Draai het bitmap object
        Matrix matrix = new Matrix();
        matrix.postRotate(imageOrientation);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }
}
