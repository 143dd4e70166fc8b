/*
 * Turns a camera capture or a gallery pick into an uploaded profile photo and reports the outcome
 * to a listener. Camera bitmaps go straight to saving. Gallery picks are decoded from their local
 * MediaStore path, scaled toward 100 by 100 and rotated by EXIF orientation, unless they come from
 * a provider matched by isPicasaUrl or an http(s) link, which DownloadImageFromPicasaTask first
 * copies to a cache file. saveImage writes a JPEG named after the user's id, and UploadImageTask
 * sends it through the user's ProfileService and fetches the new profile. Both tasks call the
 * listener without a null check, so it must be set before any result is processed.
 */
package com.jalsalix.plusgps.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import com.crittercism.app.Crittercism;
import com.jalsalix.oneplussdk.user.Profile;
import com.jalsalix.oneplussdk.user.ProfileService;
import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.plusgps.cache.ApplicationCacheHelper;
import com.jalsalix.temp.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * This class is used to handle the profile photo generation
 */
public class UserPhotoGenerator {
    private static final String TAG = UserPhotoGenerator.class.getSimpleName();

    public static final int TAKE_PHOTO = 1;
    public static final int SELECT_PHOTO = 0;
    public static final String IMAGE_UNSPECIFIED = "image/*";

    /**
     * Gets photoSelected when a task starts and photoUpdated when it ends;
     * setUserPhotoGeneratorListener must run before either processResult method.
     */
    private UserPhotoGeneratorListener onPhotoGeneratorListener;

    private Context context;
    /**
     * Supplies both the id in the saved file name and the ProfileService for the upload; without
     * an id, saveImage throws "Invalid user".
     */
    private User user;

    private static final String JPEG_FILE_PREFIX = "userAvatar";
    private static final String JPEG_FILE_SUFFIX = ".jpg";

    /**
     * Constructor for UserPhotoGenerator
     *
     * @param context
     * @param user
     */
    public UserPhotoGenerator(Context context, User user)
    {
        this.context = context;
        this.user = user;
    }

    public boolean hasCamera()
    {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * This method creates an intent to take a picture
     *
     * @return Intent
     *         Intent to capture a photo with the camera
     */
    public Intent createTakePhotoIntent()
    {
        // No output location is set, so the camera app returns its picture as a bitmap in the
        // "data" extra that processResultPhotoTaken reads.
        return new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
    }

    /**
     *
     * @return Intent
     *         Implicit intent to select a photo from the gallery
     */
    public Intent createGetGalleryImageIntent()
    {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * Creates the image file where to save the picture using the user id and a random number
     *
     * @return file or null
     * @throws IOException
     */

    private File createImageFile() throws IOException
    {
        File image = null;
        String imagFileName = "";
        // Any null link in user, identity or id leaves image null. Otherwise createTempFile puts
        // random digits between the prefix and ".jpg", as in userAvatar_42 + digits + .jpg. When
        // getAlbumDir returns null, the platform's default temp directory is used.
        if(user != null && user.getUserIdentity() != null && user.getUserIdentity().getUserId() != null) {
            imagFileName = JPEG_FILE_PREFIX + "_" + user.getUserIdentity().getUserId();
            image = File.createTempFile(imagFileName, JPEG_FILE_SUFFIX, getAlbumDir());
        }
        return image;
    }


    /**
     * Gets the album directory to save the image
     *
     * @return Checks if the EXTERNAL STORAGE is available, returns the app files directory.
     */
    private File getAlbumDir()
    {
        File storageDir = null;

        // The mount state decides whether the app files directory is returned at all; when storage
        // is not mounted, the result is null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = context.getFilesDir();
            if (storageDir != null) {
                // mkdirs also returns false when the directory already exists, so only a directory
                // still missing afterwards gives null.
                if (! storageDir.mkdirs()) {
                    if (! storageDir.exists()){
                        Log.d(TAG, "failed to create directory");
                        return null;
                    }
                }
            }
        } else {
            Log.e(TAG, "External storage is not mounted READ/WRITE.");
        }

        return storageDir;
    }

    /**
     * Uploads the selected image to the server
     *
     * @param imageBitmap
     * @param savedImageFile
     */
    private void uploadImage(Bitmap imageBitmap, File savedImageFile)
    {
       new UploadImageTask(imageBitmap, savedImageFile).execute();
    }

    public void processResultGalleryImage(Intent data) throws IOException
    {
        Uri selectedImage = data.getData();

        if(selectedImage == null)
        {
            Log.i(TAG,"No image selected");
            return;
        }

        // A non-null Uri from getData should always give a string, so a null here is only reported
        // to Crittercism and the pick is dropped.
        String imageUri = selectedImage.toString();

        if(imageUri == null) {
            Crittercism.logHandledException(new NullPointerException("Uri non null but Url null in retrieving gallery/photos image"));
            return;
        }

        if(imageUri.startsWith("content://com.android.gallery3d.provider")){
            imageUri = imageUri.replace("com.android.gallery3d", "com.google.android.gallery3d");
            selectedImage = Uri.parse(imageUri);
        }

        // Remote or provider-backed images go through an async download. Any other image is read
        // from the file path in its MediaStore DATA column.
        if (isPicasaUrl(selectedImage) || isWebImage(selectedImage)){//An image associated with a google account or on the web
            new DownloadImageFromPicasaTask().execute(selectedImage);
        }else{//Uri non null
            String[] filePath = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME };
            Cursor c = context.getContentResolver().query(selectedImage, filePath, null, null, null);
            String image = null;
            if(c != null){
                // Only the first row and the DATA column are read. A null cursor or a null path
                // returns quietly without any listener call.
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                image = c.getString(columnIndex);
                c.close();
            }
            if(image != null){
                processBitmap(100, 100, image);
            }
        }
    }

    /**
     * Decodes, rotates, saves and then starts the upload in that order, so the uploaded file
     * carries the rotation. A null decode throws instead of uploading.
     */
    private void processBitmap(int reqWidth, int reqHeight, String fileName) throws IOException {
        Bitmap bitmap  =decodeSampledBitmapFromFile(fileName, reqWidth, reqHeight);

        if(bitmap != null) {
            bitmap = changeOrientationIfNeccesary(fileName, bitmap);
            File savedImageFile = saveImage(bitmap);
            uploadImage(bitmap, savedImageFile);
        } else {
            throw new IOException("Invalid Bitmap");
        }
    }

    private boolean isPicasaUrl(Uri selectedImage){
        return selectedImage.toString().startsWith("content://com.google.android.gallery3d") || selectedImage.toString().startsWith("content://com.sec.android.gallery3d");
    }

    private boolean isWebImage(Uri selectedImage) {
        String scheme = selectedImage.getScheme();
        return "http".equals(scheme) || "https".equals(scheme);
    }

    /**
     * Only the 90, 180 and 270 EXIF values produce a rotated copy; any other value, or an
     * IOException while reading EXIF, returns the input bitmap unchanged.
     */
    private Bitmap changeOrientationIfNeccesary(final String fileName,final Bitmap bitmap){
        Bitmap rotatedBitMap = bitmap;
        try {
            ExifInterface exif = new ExifInterface(fileName);
            final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            Log.d(TAG, "orientation " + orientation);
            Matrix matrix = new Matrix();
            if(orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                Log.d(TAG, "in orientation " + orientation);
                rotatedBitMap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);
            } else if(orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                Log.d(TAG, "in orientation " + orientation);
                matrix.postRotate(90);
                rotatedBitMap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);
            } else  if(orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                Log.d(TAG, "in orientation " + orientation);
                matrix.postRotate(270);
                rotatedBitMap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);
            }

        } catch (IOException e ) {
            e.printStackTrace();
        }
        return rotatedBitMap;
    }

    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Scales by the shorter side. A 4000x3000 image with 100x100 requested has width > height,
        // so it gives round(3000/100) = 30. A 150x150 image gives round(1.5) = 2, and a 120x120
        // image gives round(1.2) = 1.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            if(width > height){
                inSampleSize = Math.round((float)height / (float)reqHeight);
            }else{
                inSampleSize = Math.round((float)width / (float)reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * The first pass fills only outWidth and outHeight without decoding pixels; the second decodes
     * with the computed sample size. If the file cannot be decoded, the second pass returns null,
     * and processBitmap turns that into an IOException.
     */
    public static Bitmap decodeSampledBitmapFromFile(String fileName, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(fileName, options);
    }
    /**
     * Callback when a photo is taken from the camera
     * @param data
     */
    public void processResultPhotoTaken(Intent data) throws IOException
    {
        // Saves the bitmap and uploads it without the scaling and EXIF rotation that gallery
        // images get. When the bitmap is null, nothing happens and no listener call is made.
        Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
        if(imageBitmap != null) {
            File savedImageFile = saveImage(imageBitmap);
            uploadImage(imageBitmap, savedImageFile);
        }
    }

    private File saveImage(Bitmap imageBitmap) throws IOException {
        //get the file where the image must be saved
        final File imageFile = createImageFile();
        if (imageFile == null) {
            throw new IOException("Invalid user");
        }
        imageFile.createNewFile();

        //file output stream
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The bitmap is compressed in memory first, so the file is opened only after the whole
        // JPEG byte array exists.
        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        final byte[] byteArray = stream.toByteArray();

        FileOutputStream output = null;

        try {
            output = new FileOutputStream(imageFile);
            output.write(byteArray);
            output.flush();
        } finally {
            // A close failure is only logged, so the file written above is still returned for
            // upload.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    Log.e(TAG, "error closing stream", e);
                }
            }
        }

        return imageFile;
    }

    public void setUserPhotoGeneratorListener(UserPhotoGeneratorListener onPhotoGeneratorListener)
    {
        this.onPhotoGeneratorListener = onPhotoGeneratorListener;
    }

    /**
     * Reads provider URIs through the ContentResolver and http(s) links through a URL stream,
     * copying 16 KB chunks into a temp file in the app cache directory. It returns the file's
     * absolute path, or null on any exception; null makes the download task report failure.
     */
    private String downloadBitmap(Uri imageUri) {
        String tempFilePathName = null;
        final File cacheDir = ApplicationCacheHelper.getInstance(context).getCacheDir();
        try {
            InputStream is;
            OutputStream os;
            File image = File.createTempFile("userphoto", "", cacheDir );
            if (isPicasaUrl(imageUri)) {
                is = context.getContentResolver().openInputStream(imageUri);
            } else {
                URL url = new URL(imageUri.toString());
                is = url.openStream();
            }
            os = new BufferedOutputStream(new FileOutputStream(image));

            byte data[] = new byte[16384];
            int count;

            while ((count = is.read(data)) != -1) {
                os.write(data, 0, count);
            }

            os.close(); //TODO close in finally block


            tempFilePathName = image.getAbsolutePath();

        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
        return tempFilePathName;
    }

    /**
     * Interface to interact with the listener
     */
    public interface UserPhotoGeneratorListener {
        void photoSelected();
        void photoUpdated(Bitmap bitmap, String profileImageUrl);
    }

    /**
     * Async Task to upload the image to the server
     */
    private class UploadImageTask extends AsyncTask<String,Void,Boolean> {

        /**
         * Stays null if the upload or the profile fetch throws, which makes doInBackground return
         * false.
         */
        private Profile profile = null;
        private Bitmap imageBitmap;
        private File savedImageFile;
        public UploadImageTask(Bitmap imageBitmap, File savedImageFile)
        {
            this.imageBitmap = imageBitmap;
            this.savedImageFile = savedImageFile;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            onPhotoGeneratorListener.photoSelected();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                ProfileService profileService = user.getProfileService();
                profileService.uploadProfileImage( savedImageFile );
                profile = profileService.getProfile();
            } catch (Exception e) {
                Log.e(TAG,"UploadImageTask", e);
            }

            return (profile != null);
        }

        /**
         * Notifies the listener with the bitmap object and the avatar url
         *
         * @param success
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            // On failure, the listener still gets the local bitmap, but with a null URL; on
            // success, it gets the avatar URL from the freshly fetched profile.
            onPhotoGeneratorListener.photoUpdated(imageBitmap, success ?
                    profile.getAvatarUrl() : null);
        }
    }

    /**
     * Handles images that have no local file path. It fetches them into the cache directory and
     * then feeds that path into the same decode, save and upload chain as local gallery images.
     */
    private class DownloadImageFromPicasaTask extends AsyncTask<Uri,Void,Boolean> {

        private Profile profile = null;
        private String tempFilePathName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            onPhotoGeneratorListener.photoSelected();
        }

        @Override
        protected Boolean doInBackground(Uri... uris) {
            // Only the download runs here: processBitmap starts the upload task, which must be
            // started on the main thread, so it runs in onPostExecute.
            tempFilePathName = downloadBitmap(uris[0]);
            // The path is kept in a field so that onPostExecute can pass it to processBitmap.
            return (tempFilePathName != null);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The upload task started by processBitmap reports photoUpdated. If download or
            // decoding fails, photoUpdated comes here with no bitmap and no URL.
            try {
                if (success) {
                    processBitmap(100, 100, tempFilePathName);
                    return;
                }
            } catch (Exception ex) {
                Log.e(TAG, "DownloadImageFromPicasaTask: " + ex.getMessage());
            }
            onPhotoGeneratorListener.photoUpdated(null, null);
        }

    }
}
