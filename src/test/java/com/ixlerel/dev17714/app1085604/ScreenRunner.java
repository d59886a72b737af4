package com.ixlerel.dev17714.app1085604;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The start command (README): runs one screen, by name, as Android runs it, prints what it shows and
 * saves a screenshot to target/&lt;screen&gt;.png.
 *
 *     mvn -q test -Dtest=ScreenRunner [-Dscreen=Audioplayer_1608749277_cb2eec4609]
 *
 * Robolectric is the device: this class plays the system's part for the app's services (it binds them
 * and hands them the intents the app starts), its player reports each track as trackMillis long, and
 * background tasks run when the main thread is idle. The screen tests launch their screens through it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenRunner {

    final Application app = RuntimeEnvironment.getApplication();
    final Map<Class<?>, Service> services = new LinkedHashMap<>();
    int trackMillis = 1000;

    @Test
    public void start() throws Exception {
        String name = System.getProperty("screen", "Audioplayer_1608749277_cb2eec4609");
        HttpServer server = ContentServer.start();
        try {
            trackMillis = 60000;
            Activity screen = launch(Class.forName(getClass().getPackage().getName() + "." + name).asSubclass(Activity.class),
                    new Intent()).get();
            System.out.println("Screen: " + screen.getTitle());
            RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                System.out.println("  " + i + ". " + ((TextView) row.findViewById(R.id.row_title)).getText()
                        + " - " + ((TextView) row.findViewById(R.id.row_description)).getText());
            }
            System.out.println("Now playing: " + ((TextView) screen.findViewById(R.id.track_title)).getText()
                    + "  " + ((TextView) screen.findViewById(R.id.time_current)).getText()
                    + " / " + ((TextView) screen.findViewById(R.id.time_total)).getText());
            View root = screen.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            try (OutputStream out = new FileOutputStream("target/" + name + ".png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/" + name + ".png");
        } finally {
            shutdown();
            server.stop(0);
        }
    }

    /**
     * Starts the screen from its launcher intent with the given extras, its services bound.
     */
    <T extends Activity> ActivityController<T> launch(Class<T> screen, Intent extras) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(trackMillis, 0));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The screens bind AudioService by its START or PLAY intent and AudioCacheService by its class.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service(AudioService.class).onBind(null));
        Intent cache = new Intent(app, AudioCacheService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cache, cache.getComponent(),
                service(AudioCacheService.class).onBind(cache));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, screen.getName()).putExtras(extras);
        ActivityController<T> controller = Robolectric.buildActivity(screen, launch).setup();
        settle();
        return controller;
    }

    @SuppressWarnings("unchecked")
    <S extends Service> S service(Class<S> type) {
        Service service = services.get(type);
        if (service == null) {
            service = Robolectric.buildService(type).create().get();
            services.put(type, service);
        }
        return (S) service;
    }

    /**
     * Runs the main thread and the services' worker threads until all are idle, handing each intent
     * the app starts to its service as the system does, until none is left.
     */
    void settle() {
        boolean busy = true;
        while (busy) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; busy = true) {
                deliver(intent);
            }
            for (Service service : services.values()) {
                if (service instanceof IntentService) {
                    shadowOf(workerLooper((IntentService) service)).idle();
                }
            }
            busy |= !shadowOf(Looper.getMainLooper()).isIdle();
        }
    }

    private static Looper workerLooper(IntentService service) {
        try {
            Field looper = IntentService.class.getDeclaredField("mServiceLooper");
            looper.setAccessible(true);
            return (Looper) looper.get(service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    void deliver(Intent intent) {
        // Robolectric lists the screens' bind intents with the started ones; binding starts nothing.
        if (intent.filterEquals(new Intent(app, AudioCacheService.class))
                || "com.ixlerel.dev17714.app1085604.audio.action.START".equals(intent.getAction())) {
            return;
        }
        try {
            service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class))
                    .onStartCommand(intent, 0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends the services as the system would, so that none stays registered for the next run. */
    void shutdown() {
        for (Service service : services.values()) {
            service.onDestroy();
        }
        services.clear();
    }
}
