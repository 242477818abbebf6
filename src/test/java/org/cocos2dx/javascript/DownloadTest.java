/*
 * Robolectric tests of zip and APK downloads against a local HttpServer on a free loopback port.
 * Its handler serves a game zip for .zip paths and fake APK bytes otherwise, truncates bodies for
 * paths containing cut, and announces twice the real length for paths containing drop. The tests
 * wait for the evaluated JS callbacks, then check the unpacked files under filesDir/app, the saved
 * APK and the installer intent.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private AppActivity activity;
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        activity = Host.launch(null);
        // Port 0 lets the system choose a free port, read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // A path with flat leaves out directory entries, so unpacking must create parent
            // folders from file paths alone.
            byte[] body = path.endsWith(".zip") ? gameZip(!path.contains("flat")) : apk();
            if (path.contains("cut")) {
                body = Arrays.copyOf(body, 45); // cut inside the first file's header
            }
            // A dropped connection: fewer bytes come than the length announced.
            exchange.sendResponseHeaders(200, path.contains("drop") ? body.length * 2 : body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange ends the response; with drop the client sees the stream end
            // before the announced length.
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static byte[] gameZip(boolean folderEntries) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The ../escaped.txt entry points outside the target folder;
            // gameZipIsFetchedAndUnpacked expects it not to land in filesDir.
            String[][] entries = {{"lobby/", null}, {"lobby/index.html", "<html></html>"},
                {"lobby/main.js", "start();"}, {"../escaped.txt", "out"}};
            for (String[] entry : entries) {
                // Directory entries have null content and are skipped when folderEntries is false.
                if (entry[1] == null && !folderEntries) {
                    continue;
                }
                zip.putNextEntry(new ZipEntry(entry[0]));
                if (entry[1] != null) {
                    zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
                }
                zip.closeEntry();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return bytes.toByteArray();
    }

    /**
     * The APK body is plain text; the tests only check that it is saved byte for byte and handed
     * to the installer.
     */
    private static byte[] apk() {
        return "not really an apk".getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void gameZipIsFetchedAndUnpacked() throws Exception {
        // platformDownZip answers 1 at once; progress and completion come later as evaluated
        // scripts.
        assertEquals("1", AppActivity.callNative("[\"platformDownZip\",\"" + base + "lobby_v2.zip\",\"hall\"]"));
        Host.await(() -> Host.evaluated("onDownloadFinish"));

        // Progress reaches 1.0, tagged with the cls argument hall.
        assertTrue(Host.evaluated("platformCallFuncKey.onDownloadStatus('{\"per\":\"1.0\",\"cls\":\"hall\"}')"));
        assertEquals("platformCallFuncKey.onDownloadFinish('hall')", Host.scripts().get(Host.scripts().size() - 1));
        File files = activity.getFilesDir();
        // The zip is saved as lobby.zip rather than lobby_v2.zip, and unpacked into filesDir/app
        // keeping its lobby/ paths.
        assertTrue(new File(files, "lobby.zip").isFile());
        assertEquals("start();", Files.readString(new File(files, "app/lobby/main.js").toPath()));
        assertEquals("<html></html>", Files.readString(new File(files, "app/lobby/index.html").toPath()));
        // The ../ entry must not appear one level above app, in filesDir itself.
        assertFalse(new File(files, "escaped.txt").exists());
    }

    @Test
    public void zipWithoutFolderEntriesIsUnpacked() throws Exception {
        AppActivity.callNative("[\"platformDownZip\",\"" + base + "flat.zip\",\"hall\"]");
        // Waiting for either outcome makes a failure show up as an assertion message rather than a
        // timeout.
        Host.await(() -> Host.evaluated("onDownloadFinish") || Host.evaluated("onDownloadFaild"));
        assertEquals("platformCallFuncKey.onDownloadFinish('hall')", Host.scripts().get(Host.scripts().size() - 1));
        assertEquals("start();", Files.readString(new File(activity.getFilesDir(), "app/lobby/main.js").toPath()));
    }

    @Test
    public void unreachableServerOrCutArchiveFailsTheZip() throws Exception {
        int closedPort;
        // Binding and then closing a socket leaves a port with nothing listening, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        AppActivity.callNative("[\"platformDownZip\",\"http://127.0.0.1:" + closedPort + "/lobby.zip\",\"hall\"]");
        Host.await(() -> Host.evaluated("onDownloadFaild"));
        // A refused connection ends in onDownloadFaild with the cls argument.
        assertEquals("platformCallFuncKey.onDownloadFaild('hall')", Host.scripts().get(Host.scripts().size() - 1));

        AppActivity.callNative("[\"platformDownZip\",\"" + base + "flat_cut.zip\",\"cut\"]");
        // The archive is cut at 45 bytes with a matching length, so the download completes and
        // unpacking fails; the wait matches any script ending in ('cut').
        Host.await(() -> Host.evaluated("('cut')"));
        assertEquals("platformCallFuncKey.onDownloadFaild('cut')", Host.scripts().get(Host.scripts().size() - 1));
    }

    @Test
    public void failedApkIsReportedAndNotInstalled() throws Exception {
        // drop announces twice the length, so the download ends short; the failure is reported
        // under the base name drop and no installer is started.
        AppActivity.callNative("[\"platformDownApk\",\"" + base + "drop.apk\"]");
        Host.await(() -> Host.evaluated("('drop')") || shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("platformCallFuncKey.onDownloadFaild('drop')", Host.scripts().get(Host.scripts().size() - 1));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // With the server stopped the request fails outright and is reported as casino, from
        // casino.apk.
        server.stop(0);
        AppActivity.callNative("[\"platformDownApk\",\"" + base + "casino.apk\"]");
        Host.await(() -> Host.evaluated("('casino')"));
        assertEquals("platformCallFuncKey.onDownloadFaild('casino')", Host.scripts().get(Host.scripts().size() - 1));
    }

    @Test
    public void apkIsFetchedAndHandedToTheInstaller() throws Exception {
        assertEquals("1", AppActivity.callNative("[\"platformDownApk\",\"" + base + "games/casino.apk\"]"));
        // The installer activity starts asynchronously, so the test waits until one is queued.
        Host.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertTrue(Host.evaluated("platformCallFuncKey.onDownloadApkStatus('{\"per\":\"1.0\"}')"));
        // The file takes only the last path segment, games/ is dropped, and is saved in filesDir.
        File apk = new File(activity.getFilesDir(), "casino.apk");
        assertArrayEquals(apk(), Files.readAllBytes(apk.toPath()));
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The authority is the package name plus .fileprovider, as InstallHelper builds it.
        assertEquals("content://org.cocos2dx.javascript.fileprovider/files/casino.apk", installer.getDataString());
        assertNotEquals(0, installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A toast with this text is expected once the installer is launched.
        assertEquals("Installing the app", ShadowToast.getTextOfLatestToast());
    }
}
