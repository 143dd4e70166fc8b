package com.jalsalix.plusgps.i18n;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.jalsalix.plusgps.dao.VoiceOverDao;
import com.jalsalix.temp.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * LocalizedAssetManager provides methods for accessing and managing
 * localized asset resources.  It acts as a singleton.
 */
public final class LocalizedAssetManager {

    private static final String TAG = LocalizedAssetManager.class.getSimpleName();
    private static final String INSTALL_DIRECTORY_NAME = "nikeplusgps/assets";
    private static final String LOCALIZE_PROTOCOL = "/${i18n}/";
    private static final String ASSET_PROTOCOL = "/${asset}/";
    private static final String INSTALL_URL = "https://bundles.example/i18n";
    private static final String INSTALL_STATUS_FILENAME = ".installInfo";

    private static final Object sLock = new Object();
    private static volatile LocalizedAssetManager sInstance;

    private VoiceOverDao mVoiceOverDao;
    private LocalizedResourceBundleConfiguration localizedResourceBundleConfiguration;
    private AssetManager assetManager;
    private Locale locale;

    /**
     * Base directory of the current language's resources. It starts with the
     * asset protocol when the bundle is shipped inside the apk, otherwise it
     * lies in external storage.
     */
    private File localizedAssetDirectory;
    private File installStatusFile;

    /**
     * Retrieve singleton instance of the LocalizedAssetManager.
     *
     * @param context
     *            used to initialize the LocalizedAssetManager
     * @return LocalizedAssetManager
     */
    public static LocalizedAssetManager getInstance(final Context context) {
        // Fast path without locking once the instance exists. The second check under sLock stops
        // two threads that both saw null from building two instances.
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (sLock) {
            if (sInstance != null) {
                return sInstance;
            }
            // The application context is kept, so the singleton does not hold on to the caller's
            // Activity or other short-lived context.
            sInstance = new LocalizedAssetManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private LocalizedAssetManager(final Context context) {
        assetManager = context.getAssets();
        // A failure to load the configuration is only logged, and construction continues with the
        // field left null.
        try {
            localizedResourceBundleConfiguration = new LocalizedResourceBundleConfiguration(context);
        } catch (Exception e) {
            Log.e(TAG, "Could not instantiate LocalizedResourceBundleConfiguration", e);
        }
        // This must be set before getDefaultLocate below, which reads the voice-over locale from
        // it.
        mVoiceOverDao = VoiceOverDao.getInstance(context);

        initializeForNewLanguage(getDefaultLocate());
    }

    /**
     * For Locale.ENGLISH with a bundle shipped in the apk, the directory is "/${asset}/en".
     * Otherwise it is "nikeplusgps/assets/en" under external storage. Unsupported languages
     * resolve to the "en" folder.
     */
    public void initializeForNewLanguage(final Locale locale) {
        this.locale = locale;
        if (isLocalizedResourceBundleIncludedInBinary(this.locale)) {
            localizedAssetDirectory = new File(String.format("%s%s", ASSET_PROTOCOL, getLocaleResourceFolderName(this.locale)));
        } else {
            localizedAssetDirectory = new File(Environment.getExternalStorageDirectory(), String.format("%s/%s", INSTALL_DIRECTORY_NAME, getLocaleResourceFolderName(this.locale)));
        }

        // The status file is only read or written for bundles outside the apk. Shipped bundles
        // count as installed without it.
        installStatusFile = new File(localizedAssetDirectory, INSTALL_STATUS_FILENAME);
    }

    /**
     * Get the voice-over locale, falling back to English if its language
     * is not supported.
     *
     * @return Locale
     */
    public Locale getDefaultLocate() {
        Locale locale = mVoiceOverDao.getLocale();
        try {
            // valueOf serves only as a membership test. A language code with no matching
            // SupportedLanguage constant throws, and the result falls back to English.
            SupportedLanguage.valueOf(locale.getLanguage());
        } catch (IllegalArgumentException e) {
            locale = Locale.ENGLISH;
        }
        return locale;
    }

    /**
     * Gets the {@link SupportedLanguage} corresponding to the given {@link Locale}'s language.
     * Note that this will default to en.
     *
     * @param locale The {@link Locale} whose language to map to a {@link SupportedLanguage}.
     *
     * @return The {@link SupportedLanguage} corresponding to the given {@link Locale}'s language.
     */
    public SupportedLanguage getSupportedLanguageForLocale(final Locale locale) {
        SupportedLanguage supportedLanguage = null;

        try {
            supportedLanguage = SupportedLanguage.valueOf(locale.getLanguage());
        } catch (IllegalArgumentException e) {
            supportedLanguage = SupportedLanguage.en;
        }

        return  supportedLanguage;
    }

    /**
     * Get the current language of the application, defaulting to English.
     *
     * @return SupportedLanguage
     */
    public SupportedLanguage getLanguage() {
        return getLanguage(getDefaultLocate());
    }

    /**
     * Gives you the supported language for the given locale, defaulting to English.
     */
    public SupportedLanguage getLanguage(final Locale deviceLocale) {
        return getSupportedLanguageForLocale(deviceLocale);
    }


    /**
     * Returns the name of this locale's resource folder.
     *
     * @param locale
     * @return
     */
    private String getLocaleResourceFolderName(final Locale locale) {
        // The folder name is the enum constant name, so Locale.ENGLISH gives "en". Any unsupported
        // language also gives "en".
        return getSupportedLanguageForLocale(locale).name();
    }

    /**
     * Is there a localized resource bundle for this locale?
     *
     * @param locale
     * @return
     */
    public boolean isDeviceLanguageSupported(final Locale locale) {
        // This is also true when only the language-wide default bundle matches, so the country
        // need not be listed.
        return localizedResourceBundleConfiguration.getLocalizedResourceBundleForLocale(locale) != null;
    }

    /**
     * Returns a file object for the base of this language's resources.
     *
     * @return
     */
    public File getLocalizedAssetDirectory() {
        return localizedAssetDirectory;
    }

    /**
     * Url pointing towards the location of the localized
     * resource bundle on the backend.
     *
     * @return
     */
    public String getLocalizedResourceBundleUrl() {
        String url = null;

        try {
            // The current locale must have a bundle, because the lookup result is dereferenced
            // without a check. The file name is URL-encoded, so a space becomes "+". Null is
            // returned only if UTF-8 encoding is unavailable.
            url = String.format("%s/%s", INSTALL_URL, URLEncoder.encode(localizedResourceBundleConfiguration.getLocalizedResourceBundleForLocale(locale).getFileName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage());
        }

        return url;
    }

    /**
     * Get the name of the bundle archive for the current locale.
     *
     * @return
     */
    public String getLocalizedResourceBundleFileName() {
        // This has the same precondition as getLocalizedResourceBundleUrl: a missing bundle for
        // the current locale throws NullPointerException.
        return localizedResourceBundleConfiguration.getLocalizedResourceBundleForLocale(locale).getFileName();
    }

    /**
     * Get the localized display name of the bundle for the given locale,
     * or an empty string if there is none.
     *
     * @param context
     * @param locale
     * @return
     */
    public String getLocalizedResourceBundleName(final Context context, final Locale locale) {
        LocalizedResourceBundle bundle = localizedResourceBundleConfiguration.getLocalizedResourceBundleForLocale(locale);
        String name = "";
        if (bundle != null) {
            name = bundle.getLocalizedName(context);
        }
        return name;
    }

    /**
     * Is this bundle pre-installed inside of the apk? (saves a download in those cases)
     *
     * @return
     */
    public boolean isLocalizedResourceBundleIncludedInBinary(final Locale locale) {
        LocalizedResourceBundle resourceBundle = localizedResourceBundleConfiguration.getLocalizedResourceBundleForLocale(locale);
        // A locale with no bundle counts as not shipped, so its resources are looked for in
        // external storage.
        return resourceBundle != null && resourceBundle.isShippedWithBinary();
    }

    /**
     * Is this localized bundle loaded and ready to use?  Checks for the presence of the bundle and
     * it's install status file.
     *
     * @param locale
     * @return boolean
     */
    public boolean isLocalizedResourceBundleInstalled(final Locale locale) {

        boolean isInstalled = false;

        // Shipped bundles report installed without touching the file system.
        if (isLocalizedResourceBundleIncludedInBinary(locale)) {
            isInstalled = true;
        } else {

            File directory;

            if (isLocalizedResourceBundleIncludedInBinary(locale)) {
                directory = new File(String.format("%s%s", ASSET_PROTOCOL, getLocaleResourceFolderName(locale)));
            } else {
                // This is the same external-storage path that initializeForNewLanguage builds, but
                // for the given locale rather than the current one.
                directory = new File(Environment.getExternalStorageDirectory(), String.format("%s/%s", INSTALL_DIRECTORY_NAME, getLocaleResourceFolderName(locale)));
            }

            File installStatusFile = new File(directory, INSTALL_STATUS_FILENAME);

            // A missing directory or a missing status file means not installed.
            if (directory.exists() && installStatusFile.exists()) {

                // Try to read in the contents of the status file.
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(installStatusFile)));

                    // Only the first line counts. It must split into exactly two comma-separated
                    // tokens, with the second "true" in any case, e.g. "en_US,true". Anything
                    // else, or a read error, leaves the result false.
                    String line = reader.readLine();
                    if (line != null) {
                        String[] tokens = line.split(",");
                        if ((tokens.length == 2) && Boolean.parseBoolean(tokens[1])) {
                            isInstalled = true;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            Log.w(TAG, e.getMessage());
                        }
                    }
                }
            }
        }

        return isInstalled;
    }

    /**
     * Write the installation status of the current locale's bundle
     * to the install status file.
     *
     * @param installed
     * @return true if the status file was written
     */
    public boolean setLocalizedResourceBundleInstalled(final boolean installed) {

        boolean success = false;

        // Shipped bundles have no writable status file, so nothing is written and false is
        // returned.
        if (!isLocalizedResourceBundleIncludedInBinary(locale)) {

            FileOutputStream fos = null;
            try {
                // Locale en_US with installed true gives "en_US,true", the form
                // isLocalizedResourceBundleInstalled parses.
                String line = String.format("%s,%s", locale.toString(), String.valueOf(installed));

                // This writes the status file of the locale last passed to
                // initializeForNewLanguage and replaces any previous content. If the directory
                // does not exist, the open fails, is logged, and false is returned.
                fos = new FileOutputStream(installStatusFile);
                // The line is encoded with the platform default charset, the same one the reader
                // uses.
                fos.write(line.getBytes());
                fos.flush();
                success = true;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        Log.w(TAG, e.getMessage());
                    }
                }
            }
        }

        return success;
    }

    /**
     * Return true or false based on whether or not the given path exists.
     * Paths within the apk are always reported as existing.
     *
     * @param filePath
     * @return
     */
    public boolean exists(final String filePath) {
        FileInfo fileInfo = parseFilePath(filePath);
        // Apk asset paths are not checked and always count as existing.
        return fileInfo.isApkAsset() || fileInfo.getFile().exists();
    }

    /**
     * Open a input stream for reading a file within the
     * localized asset directory.
     *
     * @param filePath
     * @return InputStream
     * @throws IOException
     */
    public InputStream openStream(final String filePath) throws IOException {
        final FileInfo fileInfo = parseFilePath(filePath);
        final BufferedInputStream inputStream;
        if (fileInfo.isApkAsset()) {
            // AssetManager takes a path relative to the assets root, and parseFilePath builds it
            // without the asset prefix.
            InputStream assetStream = assetManager.open(fileInfo.getFile().getPath());
            inputStream = new BufferedInputStream(assetStream);
        } else {
            inputStream = new BufferedInputStream(new FileInputStream(fileInfo.getFile()));
        }
        return inputStream;
    }

    /**
     * Open a file descriptor for the given file path within
     * the localized asset directory.
     *
     * @param filePath
     * @return AssetFileDescriptor
     * @throws IOException
     */
    public AssetFileDescriptor openFd(String filePath, AssetManagerFileDescriptorMode mode) throws IOException {
        final FileInfo fileInfo = parseFilePath(filePath);
        // For files on disk, the descriptor spans the whole file, from offset 0 to its current
        // length, opened with the mode's flags. The mode is ignored for apk assets.
        return fileInfo.isApkAsset()
            ? assetManager.openFd(fileInfo.getFile().getPath())
            : new AssetFileDescriptor(ParcelFileDescriptor.open(fileInfo.getFile(), mode.intValue()), 0,
                        fileInfo.getFile().length());
    }

    /**
     * Takes a file path and returns a FileInfo object with
     * additional metadata.  It returns a File object which
     * may represent a path within the apk assets, or it may
     * represent a location in external storage.
     *
     * @param filePath
     * @return FileInfo
     */
    private FileInfo parseFilePath(final String filePath) {
        // With an apk bundle for "en", "/${i18n}/intro" becomes asset "en/intro.m4a" and
        // "/${i18n}/menu.plist" stays "en/menu.plist". With an external bundle, "/${i18n}/intro"
        // becomes "intro" under localizedAssetDirectory with no extension added. Paths without the
        // prefix are used unchanged as file-system paths.
        final FileInfo fileInfo = new FileInfo();
        File file;

        if (shouldLocalize(filePath)) {
            fileInfo.setLocalized(true);
            // This drops the whole nine-character prefix, including its trailing slash.
            String path = filePath.substring(LOCALIZE_PROTOCOL.length());

            if (isAsset(localizedAssetDirectory)) {
                fileInfo.setApkAsset(true);
                // Any path containing ".plist" anywhere keeps its name, and every other path gets
                // ".m4a" appended.
                file = path.contains(".plist")
                    ? new File(String.format("%s/%s", getLocaleResourceFolderName(locale), path))
                        :  new File(String.format("%s/%s.m4a", getLocaleResourceFolderName(locale), path));
            } else {
                file = new File(localizedAssetDirectory, path);
            }

        } else {
            file = new File(filePath);
        }
        fileInfo.setFile(file);
        return fileInfo;
    }

    /**
     * Indicates whether a file path requires localization
     * to become the localized path.
     *
     * @param filePath
     * @return
     */
    private boolean shouldLocalize(final String filePath) {
        // This is a case-sensitive prefix match, and a null path throws NullPointerException.
        return filePath.startsWith(LOCALIZE_PROTOCOL);
    }

    /**
     * Indicates whether a file path points to a file within
     * the apk assets.
     *
     * @param filePath
     * @return
     */
    private boolean isAsset(final File filePath) {
        // A File keeps the "/${asset}/" prefix in its path, which marks a directory set up for a
        // shipped bundle.
        return filePath.getPath().startsWith(ASSET_PROTOCOL);
    }

    /**
     * A class representing meta-data about a file
     * requested by AssetManager.
     */
    static final class FileInfo {
        /**
         * Both flags start false and are only ever set to true, by parseFilePath.
         */
        private boolean localized;
        private boolean apkAsset;
        private File file;

        /**
         * Is this file path localized?
         *
         * @return
         */
        public boolean isLocalized() {
            return localized;
        }

        public void setLocalized(final boolean localized) {
            this.localized = localized;
        }

        /**
         * Is this file within the apk?
         *
         * @return
         */
        public boolean isApkAsset() {
            return apkAsset;
        }

        public void setApkAsset(final boolean apkAsset) {
            this.apkAsset = apkAsset;
        }

        /**
         * Get the location of the file.
         *
         * @return
         */
        public File getFile() {
            return file;
        }

        public void setFile(final File file) {
            this.file = file;
        }
    }
}
