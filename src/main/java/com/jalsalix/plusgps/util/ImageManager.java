/*
 * Shows remote images in ImageView widgets through three tiers: an in-memory LRU cache, files in
 * the app cache directory, then an HTTP download. displayImage serves content URIs and memory hits
 * at once on the caller's thread. Otherwise it shows a placeholder and pushes a request onto a
 * shared stack, which one background thread drains newest first. That worker fetches the bitmap,
 * caches it, and posts it to the view's Activity on the UI thread only if the view's tag still
 * equals the URL, so a reused view never shows an older request's image.
 */
package com.jalsalix.plusgps.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalsalix.networking.service.HttpClientFactory;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.cache.ApplicationCacheHelper;
import com.jalsalix.temp.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Stack;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;

/**
 * The ImageManager class manages the display and caching of images throughout the application's lifetime.
 * It utilizes LruCache to cache images in memory to alleviate the overhead of reloading images from disk.
 */
public class ImageManager
{
    private static final String TAG = ImageManager.class.getSimpleName();

    /**
     * Directory where downloaded bitmaps are written and later read back, set once from
     * ApplicationCacheHelper in the constructor.
     */
    private File cacheDir;
    /**
     * Pending requests; its stack is also the monitor the worker waits on and queueImage notifies.
     */
    private ImageQueue imageQueue = new ImageQueue();
    /**
     * The single worker is created with the manager but started only by the first queued request,
     * because a Thread can be started just once.
     */
    private Thread imageLoaderThread = new Thread(new ImageQueueManager());
    /**
     * Keys are URLs or decimal resource ids; clearCache replaces the whole cache instead of
     * emptying it.
     */
    private LruCache<String, Bitmap> mMemoryCache;

    //******************** SINGLETON ********************//
    private static volatile ImageManager sInstance;
    /**
     * Guards creation; sInstance being volatile lets the unlocked first check see a fully built
     * object.
     */
    private static final Object sLock = new Object();

    /**
     * Double-checked locking: the outer check skips the lock once built, and the inner one stops
     * two racing threads from both creating it. Only the first caller's context is used, and only
     * its application context is kept.
     */
    public static ImageManager getInstance(Context context)
    {
        if (sInstance != null)
        {
            return sInstance;
        }
        else
        {
            synchronized (sLock)
            {
                if (sInstance != null)
                {
                    return sInstance;
                }
                else
                {
                    sInstance = new ImageManager(context.getApplicationContext());
                    return sInstance;
                }
            }
        }
    }

    //******************** END SINGLETON ********************//

    private ImageManager(Context context)
    {
        // One below normal priority so downloads yield to the UI thread.
        imageLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
        cacheDir = ApplicationCacheHelper.getInstance(context).getCacheDir();
        initLru();
    }

    /**
     * For queued loads these run on the UI thread and only if the view still carries the URL; for
     * content URIs and memory hits they run immediately on the caller's thread.
     */
    public interface Callbacks
    {
        void onImageLoaded(ImageView imageView, String url);

        void onError(ImageView imageView, String url);
    }

    /**
     * display image from network or cache
     *
     * @param url
     * @param imageView
     */
    public void displayImage(String url, ImageView imageView)
    {
        displayImage(url, imageView, R.drawable.no_avatar);
    }

    /**
     * display image from network or cache, showing the given drawable until it is loaded
     *
     * @param url
     * @param imageView
     * @param defaultAvatar
     */
    public void displayImage(String url, ImageView imageView, int defaultAvatar)
    {
        displayImage(url, imageView, defaultAvatar, null);
    }

    public void displayImage(String url, ImageView imageView, int defaultAvatar, Callbacks callbacks)
    {
        // Tagging first, even with an empty URL, makes any in-flight load for a previous URL fail
        // the worker's tag check and be dropped.
        imageView.setTag(url);

        if (!TextUtils.isEmpty(url))
        {
            if (url.contains("content://"))
            {
                // support loading from content provider
                imageView.setImageURI(Uri.parse(url));
                if (callbacks != null)
                {
                    callbacks.onImageLoaded(imageView, url);
                }
            }
            else
            {
                Bitmap bmp = getBitmapFromMemCache(url);
                if (bmp != null)
                {
                    imageView.setImageBitmap(bmp);
                    if (callbacks != null)
                    {
                        callbacks.onImageLoaded(imageView, url);
                    }
                }
                else
                {
                    // load avatar from network or cache
                    imageView.setImageResource(defaultAvatar);
                    // The placeholder replaces whatever the view showed before, so a reused view
                    // never shows an old image while waiting.
                    queueImage(url, imageView, defaultAvatar, callbacks);
                }
            }
        }
        else
        {
            // Empty or null URL: placeholder only, and no callback is invoked.
            imageView.setImageResource(defaultAvatar);
        }
    }

    /**
     * get bitmap from internal resource
     *
     * @param context
     * @param resId
     * @return
     */
    public Bitmap getBitmap(Context context, int resId)
    {
        // Shares the URL cache, keyed by the decimal resource id. inSampleSize 2 halves each side,
        // so a 200x200 resource decodes to 100x100.
        Bitmap bmp;
        String key = String.valueOf(resId);
        bmp = getBitmapFromMemCache(key);
        if (bmp == null)
        {
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = 2;
            bmp = BitmapFactory.decodeResource(context.getResources(), resId, o2);
            addBitmapToMemoryCache(key, bmp);
        }

        return bmp;
    }

    private void queueImage(String url, ImageView imageView, int defaultAvatar, Callbacks callbacks)
    {
        // Dropping this view's older requests first keeps at most one queued per view, so only its
        // latest URL is fetched.
        imageQueue.clean(imageView);
        ImageRef p = new ImageRef(url, imageView, defaultAvatar, callbacks);

        synchronized (imageQueue.imageRefs)
        {
            // Push and notifyAll happen under the same lock the worker waits on, so the wake-up
            // cannot be missed; being a stack, the most recent request is loaded first.
            imageQueue.imageRefs.push(p);
            imageQueue.imageRefs.notifyAll();
        }

        // start thread if it's not started yet
        if (imageLoaderThread.getState() == Thread.State.NEW)
        {
            imageLoaderThread.start();
        }
    }

    /**
     * Disk first, then network. The file name is the decimal String hashCode of the URL, so the
     * same URL always maps to the same file.
     */
    private Bitmap getBitmap(String url)
    {
        Bitmap bitmap = null;
        if (url != null)
        {
            String filename = String.valueOf(url.hashCode());
            File filePath = new File(cacheDir, filename);
            try
            {
                // decodeFile returns null when no file exists, which falls through to the
                // download.
                bitmap = BitmapFactory.decodeFile(filePath.getPath());
                if (bitmap != null)
                {
                    return bitmap;
                }
            }
            catch (OutOfMemoryError e)
            {
                // On memory exhaustion the network is not tried; the worker then shows the
                // placeholder and calls onError.
                bitmap = null;
                Log.e(TAG, "OutOfMemoryError getBitmap url: " + url);
                System.gc();
                // error finding a bitmap
                return null;
            }

            try
            {
                Log.w(TAG, "LOAD IMAGE " + url);
                // Only spaces are percent-encoded, e.g. "a b.png" becomes "a%20b.png"; a URL toURI
                // rejects throws, and the catch below yields null.
                String encodedUrl = url.replaceAll(" ", "%20");
                HttpClient httpClient = HttpClientFactory.getThreadSafeHttpClient();
                HttpResponse httpResponse = httpClient.execute(new HttpGet(new URL(encodedUrl).toURI()));

                // Buffers the whole response body in memory before decoding.
                HttpEntity httpEntity = new BufferedHttpEntity(httpResponse.getEntity());

                InputStream is = httpEntity.getContent();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
                // Stores a PNG copy so the next request for this URL is served from disk; if
                // decoding gave null, the exception from compress is caught inside writeFile and
                // null is returned.
                writeFile(bitmap, filePath);
            }
            catch (Exception ex)
            {
                // Any network, URI or stream failure ends as a null bitmap.
                ex.printStackTrace();
                bitmap = null;
            }
        }
        return bitmap;
    }

    private void writeFile(Bitmap bmp, File f)
    {
        // Write errors are printed and swallowed, so the caller still gets its bitmap; PNG is
        // lossless, so the quality 80 is ignored.
        FileOutputStream out = null;

        try
        {
            out = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.PNG, 80, out);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // When the stream never opened, the exception from closing null falls into the
                // empty catch.
                out.close();
            }
            catch (Exception e2)
            {
            }
        }
    }

    /**
     * Internal class to store image info in a stack
     */
    private class ImageRef
    {
        /**
         * Carries everything the worker and BitmapDisplayer need to finish a request after
         * displayImage returns.
         */
        public String url;
        public ImageView imageView;
        public Callbacks callbacks;
        public int defaultAvatar = 0;

        public ImageRef(String u, ImageView i, int defaultAvatar, Callbacks callbacks)
        {
            url = u;
            imageView = i;
            this.defaultAvatar = defaultAvatar;
            this.callbacks = callbacks;
        }
    }

    /**
     * Internal class to handle imageloader stack
     */
    private class ImageQueue
    {
        /**
         * Stack is itself synchronized per call, but iterating and check-then-pop still need the
         * external lock used throughout.
         */
        private Stack<ImageRef> imageRefs = new Stack<ImageRef>();

        // removes all instances of this ImageView
        public void clean(ImageView view)
        {
            // Locks the outer field, which is this same stack since only one ImageQueue exists;
            // Iterator.remove is the only way to delete while iterating.
            synchronized (imageQueue.imageRefs)
            {
                Iterator<ImageRef> it = imageRefs.iterator();
                while (it.hasNext())
                {
                    ImageRef diRef = it.next();
                    // Views are matched by identity, not equals.
                    if (diRef.imageView == view)
                    {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Internal class to handle imageloader thread
     */
    private class ImageQueueManager implements Runnable
    {
        @Override
        public void run()
        {
            while (true)
            {
                // Unlocked size checks are only hints; the isEmpty check under the lock decides.
                if (imageQueue.imageRefs.size() == 0)
                {
                    synchronized (imageQueue.imageRefs)
                    {
                        try
                        {
                            // wait releases the lock until queueImage notifies; an interrupt while
                            // waiting ends the thread.
                            imageQueue.imageRefs.wait();
                        }
                        catch (InterruptedException e)
                        {
                            return;
                        }
                    }
                }

                if (imageQueue.imageRefs.size() != 0)
                {
                    ImageRef imageToLoad;

                    synchronized (imageQueue.imageRefs)
                    {
                        // clean may have removed the remaining entries between the unlocked check
                        // and taking the lock.
                        if (imageQueue.imageRefs.isEmpty())
                        {
                            continue;
                        }
                        imageToLoad = imageQueue.imageRefs.pop();
                    }

                    Bitmap bmp = getBitmap(imageToLoad.url);
                    // Cached before the tag check, so a result fetched for a since-reused view
                    // still speeds later requests; a null bitmap is not stored.
                    addBitmapToMemoryCache(imageToLoad.url, bmp);
                    // The tag is cast to String and must equal the request's URL, otherwise the
                    // result is not shown.
                    Object tag = imageToLoad.imageView.getTag();

                    // Make sure we have the right view - thread safety defender
                    if (tag != null && ((String) tag).equals(imageToLoad.url))
                    {
                        BitmapDisplayer bmpDisplayer = new BitmapDisplayer(bmp, imageToLoad);
                        // Requires the view's context to be an Activity to reach the UI thread.
                        Activity a = (Activity) imageToLoad.imageView.getContext();
                        a.runOnUiThread(bmpDisplayer);
                    }
                }

                // Thread.interrupted clears the flag as it reads it, and a set flag ends the loop.
                if (Thread.interrupted())
                {
                    break;
                }
            }
        }
    }

    /**
     * Used to display bitmap in the UI thread
     */
    private class BitmapDisplayer implements Runnable
    {
        Bitmap bitmap;
        ImageRef imageRef;

        public BitmapDisplayer(Bitmap b, ImageRef i)
        {
            bitmap = b;
            imageRef = i;
        }

        @Override
        public void run()
        {
            // A null bitmap means every tier failed, so the placeholder and onError take its
            // place.
            if (bitmap != null)
            {
                imageRef.imageView.setImageBitmap(bitmap);
                if (imageRef.callbacks != null)
                {
                    imageRef.callbacks.onImageLoaded(imageRef.imageView, imageRef.url);
                }
            }
            else
            {
                imageRef.imageView.setImageResource(imageRef.defaultAvatar);
                if (imageRef.callbacks != null)
                {
                    imageRef.callbacks.onError(imageRef.imageView, imageRef.url);
                }
            }
            // Asks the view to redraw with the new drawable.
            imageRef.imageView.invalidate();
        }
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap)
    {
        // The first entry for a key wins; an existing bitmap is never replaced.
        if (getBitmapFromMemCache(key) == null)
        {
            if (key != null && bitmap != null)
            {
                mMemoryCache.put(key, bitmap);
            }
        }
    }

    private void initLru()
    {
        // Get max memory available to the VM, in kilobytes.
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = memClass / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize)
        {
            // Weights are in kilobytes to match the budget: a 100x100 ARGB_8888 bitmap has 400 row
            // bytes, 400*100/1024 = 39. Integer division makes bitmaps under 1 KB weigh 0.
            @Override
            protected int sizeOf(String key, Bitmap bitmap)
            {
                // Measure cache size in kilobytes rather than number of items.
                return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
            }

            // Evicted bitmaps are not recycled, so a view still showing one keeps a valid image.
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue)
            {
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };
    }

    public Bitmap getBitmapFromMemCache(String key)
    {
        // Returns null when absent; a hit also marks the entry most recently used.
        return mMemoryCache.get(key);
    }

    /**
     * Allows for the caching of a given bitmap specifically in memory only.
     *
     * @param url    The url to be used as the key for the bitmap in the cache
     * @param bitmap The bitmap to be cached
     */
    public void setUrlImage(String url, Bitmap bitmap)
    {
        // Memory only, nothing is written to disk, and an existing entry for the URL is kept.
        addBitmapToMemoryCache(url, bitmap);
    }

    /**
     * Clears the whole cache data.
     */
    public void clearCache()
    {
        // this is equivalent to clearing the cache
        initLru();
    }

}
