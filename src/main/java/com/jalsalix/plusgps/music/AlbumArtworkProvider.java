package com.jalsalix.plusgps.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.audio.AudioTrack;
import com.jalsalix.plusgps.model.MusicMode;
import com.jalsalix.plusgps.model.MusicOptions;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Generates album art images from selected tracks/albums based on the user's MusicOptions.
 */
public class AlbumArtworkProvider {
    /**
     * Log tag shared by every message from this class.
     */
    private static final String TAG = AlbumArtworkProvider.class.getSimpleName();
    private static final Object sLock = new Object();

    // Force AlbumArtworkProvider to be a singleton.
    private static volatile AlbumArtworkProvider sInstance = null;

    private int mTotalWidth, mTotalHeight;

    private Context mContext;
    private MediaMetadataRetriever mMetaRetriever;

    // For fetching the list of tracks to use for album art.
    private PlaylistManager mPlaylistManager;

    /**
     * AlbumArtworkProvider is a Singleton.
     *
     * @param context Used to access application resources and content provider
     * @return The single instance of the class.
     */
    public static AlbumArtworkProvider getInstance(Context context) {
        // The check outside the lock skips synchronization once the instance exists. The check
        // inside the lock covers a second thread that created it while this one waited.
        if (sInstance != null) {
            return sInstance;
        } else {
            synchronized (sLock) {
                if (sInstance != null) {
                    return sInstance;
                }

                // The application context is kept, so the singleton holds no Activity for the life
                // of the process.
                sInstance = new AlbumArtworkProvider(context.getApplicationContext());
                return sInstance;
            }
        }
    }

    /**
     * Private, singleton constructor.
     *
     * @param context The context to be used.
     */
    private AlbumArtworkProvider(Context context) {
        mContext = context;
        // One retriever is reused for every track. Each setDataSource call replaces the previous
        // source.
        mMetaRetriever = new MediaMetadataRetriever();
        mPlaylistManager = new PlaylistManager(context);
    }

    /**
     * Retrieve album art based on the MusicMode of the user.
     *
     * @param width Artwork width.
     * @param height Artwork height.
     *
     * @return The Bitmap requested, or null when no music is selected.
     */
    public Bitmap getAlbumArt(int width, int height, final MusicOptions musicOptions) {
        // Stored in fields because buildAlbumArtGrid and combineBitmaps size their output from
        // them.
        mTotalWidth = width;
        mTotalHeight = height;
        Bitmap bitmap = null;
        ArrayList<Bitmap> albumArtBitmaps = new ArrayList<Bitmap>();
        ArrayList<String> dataSources = new ArrayList<String>();

        if (musicOptions != null && musicOptions.getMusicMode() != MusicMode.NO_MUSIC) {
            // Have Shuffle or Playlist selection, get a list of songs and album art.
            List<AudioTrack> tracks = null;

            if (musicOptions.getMusicMode() == MusicMode.PLAYLIST) {
                // Playlist selection, get the playlist's tracks.
                final long playlistId = musicOptions.getPlaylistId();
                boolean shuffle = false;
                tracks = mPlaylistManager.getSongListForPlaylist(playlistId, shuffle);

            } else {
                tracks = mPlaylistManager.getSongList();
            }

            // The shown list builders return an empty list rather than null when no rows are
            // found.
            if (tracks.size() != 0) {

                for (AudioTrack audioTrack : tracks) {
                    // At most four images are collected, one per grid cell.
                    if (albumArtBitmaps.size() >= 4) {
                        break;
                    }
                    Bitmap albumArt = null;
                    final String dataSource = audioTrack.getFilePath();

                    // Only paths whose art decoded are recorded, so a repeated file fills one cell
                    // at most. A path whose art failed is tried again.
                    if (!dataSources.contains(dataSource)) {

                        try {
                            mMetaRetriever.setDataSource(dataSource);
                        } catch (IllegalArgumentException e) {
                            Log.e(TAG, "invalid file path", e);
                            continue;
                        }

                        // Grab the album art image.
                        byte[] art = mMetaRetriever.getEmbeddedPicture();
                        if (art != null) {
                            /*
                             * Decode the bounds first and downsample large images to the
                             * (width,height) parameters before incorporating them into the
                             * 4-up grid.
                             */

                            // Get size of the bitmap
                            BitmapFactory.Options bfo = new BitmapFactory.Options();
                            // The first pass only fills outWidth and outHeight and allocates no
                            // pixels.
                            bfo.inJustDecodeBounds = true;
                            BitmapFactory.decodeByteArray(art, 0, art.length, bfo);

                            // The sample size is worked out against the full requested size, not a
                            // quarter cell.
                            bfo.inSampleSize = calculateInSampleSize(bfo, width, height);
                            bfo.inJustDecodeBounds = false;
                            albumArt = BitmapFactory.decodeByteArray(art, 0, art.length, bfo);
                            // A null decode means unreadable art. That track is skipped and does
                            // not use up a grid cell.
                            if (albumArt != null) {
                                albumArtBitmaps.add(albumArt);
                                dataSources.add(dataSource);
                            }
                        }
                    }
                }

                // Build the grid; missing frames use the missing album art image instead.
                bitmap = buildAlbumArtGrid(albumArtBitmaps);

            } else {
                // No tracks, use the missing album art image.
                bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.album_art_missing);
            }

        }
        // Null when musicOptions is null or the mode is NO_MUSIC.
        return bitmap;
    }

    /**
     * Creates a grid of album artwork from a list of images.
     *
     * @param imageList The set of images to combine into a grid.
     *
     * @return The resulting grid of images frames in a single bitmap.
     */
    private Bitmap buildAlbumArtGrid(ArrayList<Bitmap> imageList) {
        Bitmap result = null;
        if (imageList == null || imageList.size() == 0) {
            // No images, use the missing album art image.
            result = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.album_art_missing);

        } else {
            // Got 1, 2, 3, or 4 images to work with.
            int count = imageList.size();
            // A lone image is stretched to fill the whole output size.
            if (count == 1) {
                // Scale the image to full image size and return it
                result = Bitmap.createScaledBitmap(imageList.get(0), mTotalWidth, mTotalHeight, false);

            } else if (count == 4) {
                // Stitch all four together to form the image.
                result = combineBitmaps(imageList.get(0),
                         imageList.get(1),
                         imageList.get(2),
                         imageList.get(3));

            } else {
                // Between 2 and 3 image frame count.
                Bitmap smallFrame = null;
                // The placeholder is scaled to a quarter cell. For example, a 300x300 request
                // gives 150x150 frames.
                Bitmap smallScaledBitmap = BitmapFactory.decodeResource(
                        mContext.getResources(), R.drawable.album_art_missing);

                // Scale the image to quarter frame image size and return it
                smallFrame = Bitmap.createScaledBitmap(smallScaledBitmap, mTotalWidth / 2,
                        mTotalHeight / 2, false);

                // Two images go on the diagonal (top-left and bottom-right) with placeholders
                // between them. Three images leave only the bottom-right cell as a placeholder.
                if (count == 2) {
                    // Stitch all four together to form the image.
                    result = combineBitmaps(imageList.get(0),
                             smallFrame,
                             smallFrame,
                             imageList.get(1));
                } else {
                    // Stitch all four together to form the image.
                    result = combineBitmaps(imageList.get(0),
                            imageList.get(1),
                            imageList.get(2),
                            smallFrame);
                }
            }
        }
        return result;
    }

    /**
     * Stitches together four images to form one 'grid' sized image.
     *
     * @param topLeft        The Bitmap for the top-left image of the grid to be added.
     * @param topRight       The Bitmap for the top-right image of the grid to be added.
     * @param bottomLeft     The Bitmap for the bottom-left image of the grid to be added.
     * @param bottomRight    The Bitmap for the bottom-right image of the grid to be added.
     *
     * @return The resulting image grid.
     */
    private Bitmap combineBitmaps(Bitmap topLeft, Bitmap topRight,
            Bitmap bottomLeft, Bitmap bottomRight) {

        // Create bitmap and canvas to draw into.
        Bitmap bitmap = Bitmap.createBitmap(mTotalWidth, mTotalHeight, Bitmap.Config.ARGB_8888);
        // ARGB_8888 uses 4 bytes per pixel, so a 300x300 grid takes 360,000 bytes.
        Canvas combinedCanvas = new Canvas(bitmap);

        // Draw the four images onto the canvas
        int cellWidth = mTotalWidth / 2;
        int cellHeight = mTotalHeight / 2;
        combinedCanvas.drawBitmap(topLeft, null, new Rect(0, 0, cellWidth, cellHeight), null);
        // Each image is scaled into its own quarter cell of the output.
        combinedCanvas.drawBitmap(topRight, null,
                new Rect(cellWidth, 0, mTotalWidth, cellHeight), null);
        combinedCanvas.drawBitmap(bottomLeft, null,
                new Rect(0, cellHeight, cellWidth, mTotalHeight), null);
        combinedCanvas.drawBitmap(bottomRight, null,
                new Rect(cellWidth, cellHeight, mTotalWidth, mTotalHeight), null);

        // Recycle any used Bitmaps.
        topLeft.recycle();
        topRight.recycle();
        bottomLeft.recycle();
        bottomRight.recycle();

        return bitmap;
    }

    /**
     * Calculate the sample size for a image so that downsizing will fit a bitmap of large size into
     * a given frame image size (reqWidth,reqHeight).
     *
     * @param options Image options.
     * @param reqWidth Image frame width.
     * @param reqHeight Image frame height.
     *
     * @return The sample size for the downsized image.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image that fits in both dimensions is decoded at full size.
        if (height > reqHeight || width > reqWidth) {

            // Halving first keeps both decoded sides at or above the request. A 2000x1500 image
            // for 300x300 gives 4, which decodes to 500x375.
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

}
