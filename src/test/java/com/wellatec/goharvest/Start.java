package com.wellatec.goharvest;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The README's start command: runs the app from its launcher activity as Android would, lets the
 * main looper run for the seconds given by -Dstart.seconds (10 by default) and saves a PNG of each
 * window shown under target/screens/. It drives no button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        Map<View, Boolean> saved = new IdentityHashMap<>();
        long seconds = Long.getLong("start.seconds", 10);
        for (int tenth = 0; tenth <= seconds * 10; tenth++) {
            if (tenth > 0) {
                host.advance(100);
            }
            for (View window : AppHost.windows()) {
                if (!saved.containsKey(window) && window.getWidth() > 0) {
                    saved.put(window, true);
                    String shown = host.current().getClass().getSimpleName()
                            + (window == host.current().getWindow().getDecorView() ? "" : "-dialog");
                    String name = String.format("%02d-%s.png", saved.size(), shown);
                    File file = new File("target/screens", name);
                    AppHost.savePng(window, file);
                    System.out.println("window shown: " + file);
                }
            }
        }
    }
}
