package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches AppActivity under Robolectric and passes each line of the file -Dcalls names to
 * AppActivity.callNative, printing the call, its answer, what the AppsFlyer and Adjust stand-ins logged, each script
 * the engine was asked to evaluate, each activity the app opened and each toast, and at the end the app's files.
 * -Dcid sets the launch intent's cid; -Dreferrer what Play's referrer service answers; -Dapk the APK the app was
 * installed from. Not a test: run it by name (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class HostRun {
    @Test
    public void run() throws Exception {
        // Installed before launch, so the service is there from the app's first moment.
        Host.installReferrerService(System.getProperty("referrer", "utm_source=host_run"));
        if (System.getProperty("apk") != null) {
            // Set before launch, so the app sees this path from its start.
            RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = System.getProperty("apk");
        }
        AppActivity activity = Host.launch(System.getProperty("cid"));
        // Counts of what was already printed, so each call prints only what it added.
        int logsSeen = 0;
        int scriptsSeen = 0;
        int toastsSeen = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "calls.txt")))) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("call:    " + line);
            System.out.println("answer:  " + AppActivity.callNative(line));
            // Waits only for scripts to go quiet. Log items, activities and toasts that come
            // without a script may show under a later call.
            Host.settle(1500, 60000);
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            for (ShadowLog.LogItem log : logs.subList(logsSeen, logs.size())) {
                if (log.tag.equals("AppsFlyer") || log.tag.equals("Adjust")) {
                    System.out.println("logged:  " + log.tag + ": " + log.msg);
                }
            }
            logsSeen = logs.size();
            List<String> scripts = Host.scripts();
            for (String script : scripts.subList(scriptsSeen, scripts.size())) {
                System.out.println("script:  " + script);
            }
            scriptsSeen = scripts.size();
            // getNextStartedActivity removes each intent it returns, so this loop drains them and
            // none is printed twice.
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("opened:  " + started);
            }
            // Only the latest toast's text is printed, so two toasts from one call show as one.
            if (ShadowToast.shownToastCount() != toastsSeen) {
                toastsSeen = ShadowToast.shownToastCount();
                System.out.println("toast:   " + ShadowToast.getTextOfLatestToast());
            }
        }
        // The stream from Files.walk holds directory handles open until it is closed.
        try (Stream<Path> files = Files.walk(activity.getFilesDir().toPath())) {
            files.filter(Files::isRegularFile).forEach(file -> System.out.println("file:    " + file));
        }
    }
}
