/*
 * Runs a script of app steps: each line of the calls file named by the calls system property
 * (calls/example.calls, relative to the working directory, when unset) goes in order to one
 * AppRunner that prints to standard output.
 */
package cn.org.bjca.wcert.ywq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The app's start: mvn -q test -Dtest=AppStart -Dcalls=FILE (default calls/example.calls).
 * Launches the app under Robolectric and runs the calls file's steps one by one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = KilledProcess.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        String file = System.getProperty("calls", "calls/example.calls");
        AppRunner runner = new AppRunner(System.out);
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            try {
                runner.step(line);
            } catch (Exception | AssertionError e) {
                System.out.println("  failed: " + e);
            }
        }
    }
}
