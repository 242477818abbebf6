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
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches AppActivity under Robolectric and passes each line of the file -Dcalls names to
 * AppActivity.callNative, printing the call, its answer, each script the engine was asked to evaluate, each
 * activity the app opened and each toast, and at the end the app's files. -Dcid sets the launch intent's cid;
 * -Dreferrer what Play's referrer service answers. Not a test: run it by name (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class HostRun {
    @Test
    public void run() throws Exception {
        Host.installReferrerService(System.getProperty("referrer", "utm_source=host_run"));
        AppActivity activity = Host.launch(System.getProperty("cid"));
        int scriptsSeen = 0;
        int toastsSeen = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "calls.txt")))) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("call:    " + line);
            System.out.println("answer:  " + AppActivity.callNative(line));
            Host.settle(1500, 60000);
            List<String> scripts = Host.scripts();
            for (String script : scripts.subList(scriptsSeen, scripts.size())) {
                System.out.println("script:  " + script);
            }
            scriptsSeen = scripts.size();
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("opened:  " + started);
            }
            if (ShadowToast.shownToastCount() != toastsSeen) {
                toastsSeen = ShadowToast.shownToastCount();
                System.out.println("toast:   " + ShadowToast.getTextOfLatestToast());
            }
        }
        try (Stream<Path> files = Files.walk(activity.getFilesDir().toPath())) {
            files.filter(Files::isRegularFile).forEach(file -> System.out.println("file:    " + file));
        }
    }
}
