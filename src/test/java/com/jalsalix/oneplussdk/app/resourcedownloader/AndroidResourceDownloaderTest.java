/*
 * Checks AndroidResourceDownloader from enqueue to callback, using Robolectric's DownloadManager
 * shadow. startDownload records a ticket in SQLiteDownloadTicketStorage and enqueues the file.
 * finish then plays the platform completing it, and poll reads the ticket until its status leaves
 * STARTED. DownloadTicketProcessor, built with an MD5 validator and a delegate, turns a finished
 * ticket into a callback, which lands in results.
 */
package com.jalsalix.oneplussdk.app.resourcedownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Downloads through the platform download manager, from enqueue to the delegate's callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AndroidResourceDownloaderTest {

    /**
     * Both info types are added to a List of Intent, so each is an Intent; CopyOnWriteArrayList
     * lets the delegate add from another thread while the test reads.
     */
    private final List<Intent> results = new CopyOnWriteArrayList<Intent>();
    private File dir;
    private DownloadManager downloadManager;
    private SQLiteDownloadTicketStorage storage;
    private AndroidResourceDownloader downloader;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        dir = context.getFilesDir();
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The downloader and the processor share one handler, so both work against the same
        // DownloadManager.
        DownloadHandler handler = new AndroidDownloadHandler(downloadManager,
                new DownloadSettings(dir.getPath(), dir.getPath(), dir.getPath()));
        PostProcessingDelegate delegate = new PostProcessingDelegate() {
            @Override
            public void onDownloadComplete(DownloadCompleteInfo info) {
                results.add(info);
            }

            @Override
            public void onDownloadErrored(DownloadErrorInfo info) {
                results.add(info);
            }
        };
        storage = new SQLiteDownloadTicketStorage(new SQLiteDownloadTicketStorageHelper(context));
        downloader = new AndroidResourceDownloader(storage, handler,
                new DownloadTicketProcessor(handler, new MD5ChecksumValidator(), delegate));
    }

    /** The platform finishes the ticket's download with the given file contents. */
    private void finish(Uri url, String contents) throws Exception {
        // The ticket's download key holds the DownloadManager id as a decimal string; parsing it
        // finds the shadow request to complete.
        long id = Long.parseLong(storage.read(url).getDownloadKey());
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(downloadManager).getRequest(id));
        // The file is written at the request's own destination before the status turns successful,
        // so it already exists when success is seen.
        FileUtils.writeStringToFile(new File(request.getDestination().getPath()), contents, "UTF-8");
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
    }

    /** Asks for the ticket, as a progress screen does, until it is no longer STARTED (5 s at most). */
    private DownloadStatus poll(Uri url) throws InterruptedException {
        // Starting at STARTED makes the loop run at least once; if 50 polls of 100 ms pass without
        // a change, STARTED itself is returned.
        DownloadStatus status = DownloadStatus.STARTED;
        for (int i = 0; i < 50 && status == DownloadStatus.STARTED; i++) {
            Thread.sleep(100);
            status = downloader.getDownloadTicket(url).getStatus();
        }
        return status;
    }

    @Test
    public void urlDownloadedAgainIsCompletedAgain() throws Exception {
        Uri url = Uri.parse("http://127.0.0.1/packs/again.zip");
        String path = dir + "/again.zip";
        downloader.startDownload(path, url);
        finish(url, "first");
        assertEquals(DownloadStatus.COMPLETED, poll(url));

        // clearDownload removes the finished ticket so the same URL can start again; the second
        // run must complete too and overwrite the file's contents.
        downloader.clearDownload(downloader.getDownloadTicket(url));
        downloader.startDownload(path, url);
        finish(url, "second");
        assertEquals(DownloadStatus.COMPLETED, poll(url));
        // One callback per completed run, two in all.
        assertEquals(2, results.size());
        assertEquals("second", FileUtils.readFileToString(new File(path), "UTF-8"));
    }

    @Test
    public void fileFailingItsChecksumIsReportedAsError() throws Exception {
        Uri url = Uri.parse("http://127.0.0.1/packs/broken.zip");
        // The options carry an expected checksum that the written contents do not match, plus
        // pack2 as user data that must come back with the error.
        downloader.startDownload(dir + "/broken.zip", url, new DownloadOptions(false, "0123", "pack2"));
        finish(url, "not the packed file");
        assertEquals(DownloadStatus.ERROR, poll(url));
        assertEquals(1, results.size());
        DownloadErrorInfo error = (DownloadErrorInfo) results.get(0);
        // A checksum mismatch arrives through onDownloadErrored as VALIDATION_ERROR, and poll has
        // already seen the ticket end in ERROR.
        assertEquals(DownloadErrorType.VALIDATION_ERROR, error.getErrorType());
        assertEquals("pack2", error.getUserData());
    }
}
