package com.torlera.epicwarsaga;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The host's part of a start, as Android does it: on a device with an id and the billing stand-in
 * as its store, it launches Main (create, start, resume), lets the main looper run, and closes it again (pause,
 * stop, destroy). The native stand-in's lines show what the game received.
 * Run: mvn -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame
{
    @Test
    public void start()
    {
        GameTest.prepareDevice(RuntimeEnvironment.getApplication());
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).create().start().resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.pause().stop().destroy();
    }
}
