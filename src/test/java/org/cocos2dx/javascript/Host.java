package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.GetInstallReferrerService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** What the host gives the app under Robolectric: its launch, Play's referrer service, and the engine's scripts. */
final class Host {
    static final String PLAY_PACKAGE = "com.android.vending";
    static final String REFERRER_SERVICE = "com.google.android.finsky.externalreferrer.GetInstallReferrerService";

    /**
     * A null cid leaves the extra out altogether, so the app sees no cid rather than an empty one.
     * setup() takes the activity through create, start, resume and visible, so it can take calls
     * at once.
     */
    static AppActivity launch(String cid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class);
        if (cid != null) {
            intent.putExtra("cid", cid);
        }
        return Robolectric.buildActivity(AppActivity.class, intent).setup().get();
    }

    /** Installs Play (a version new enough for the referrer library) with its referrer service answering referrer. */
    static void installReferrerService(String referrer) {
        Application app = RuntimeEnvironment.getApplication();
        ServiceInfo service = new ServiceInfo();
        service.packageName = PLAY_PACKAGE;
        service.name = REFERRER_SERVICE;
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = PLAY_PACKAGE;
        PackageInfo play = new PackageInfo();
        play.packageName = PLAY_PACKAGE;
        play.versionCode = 80837300;
        play.applicationInfo = service.applicationInfo;
        play.services = new ServiceInfo[] {service};
        shadowOf(app.getPackageManager()).installPackage(play);
        ComponentName component = new ComponentName(PLAY_PACKAGE, REFERRER_SERVICE);
        // The binder is registered for this exact action and component, so both must be the ones
        // the library binds with.
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(component);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component,
                new GetInstallReferrerService(referrer));
    }

    /** Every script the engine was asked to evaluate, oldest first. */
    static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        // ShadowLog keeps every item logged in the run, so this is the whole history in order,
        // read afresh on each call. Callers remember a size and index past it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("evalString")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /** Runs the main looper until done holds, for 20 s at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long start = System.currentTimeMillis();
        // On timeout this returns without failing, so callers catch it with their own asserts.
        while (!done.getAsBoolean() && System.currentTimeMillis() - start < 20000) {
            // idle() runs what has been posted to the main looper. The sleep gives work on other
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Whether a script that contains fragment was evaluated. */
    static boolean evaluated(String fragment) {
        // Matches a substring, not a whole script.
        return scripts().stream().anyMatch(script -> script.contains(fragment));
    }

    /** Runs the main looper until no script has come for quietMillis, or maxMillis have passed. */
    static void settle(long quietMillis, long maxMillis) throws InterruptedException {
        long start = System.currentTimeMillis();
        long lastChange = start;
        int seen = scripts().size();
        // Example with quietMillis 1500: a script at 1.0 s moves lastChange, so the loop runs on
        // until 2.5 s unless another comes. maxMillis bounds a stream of scripts that never stops.
        while (System.currentTimeMillis() - lastChange < quietMillis && System.currentTimeMillis() - start < maxMillis) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            if (scripts().size() != seen) {
                seen = scripts().size();
                lastChange = System.currentTimeMillis();
            }
        }
        // Runs whatever was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
