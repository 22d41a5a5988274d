/*
 * Runs a script of calls against IGGSDKPlugin inside a Robolectric test. It reads the "calls"
 * property as a file path or as inline text, then starts GameServer and builds the plugin
 * activity. Each script line is resolved to a public plugin method through reflection, with its
 * text arguments converted to the parameter types. After each call the main looper is pumped until
 * UnityPlayer.messages stops changing, so the answers a call posts arrive before the next line
 * runs.
 */
package com.syvitia.example;

import android.content.Intent;
import android.os.Looper;

import com.syvitia.sdkbusiness.IGGSDKPlugin;
import com.syvitia.stubserver.GameServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does Unity's part: starts the server stand-in and IGGSDKPlugin, then makes the calls given in
 * the system property "calls" (a file, or the text itself): one a line, the method's name, a
 * space, then its arguments separated by "|" (an Intent argument is "key=value,key=value").
 * Prints each return value; the Unity stand-in prints each message Unity receives.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() throws Exception {
        // With no property the text is empty, so no calls run, but the server and the plugin still
        // start.
        String calls = System.getProperty("calls", "");
        // A value that names an existing file is read as UTF-8; any other value is taken as the
        // script itself.
        if (new File(calls).isFile()) {
            calls = new String(Files.readAllBytes(new File(calls).toPath()), "UTF-8");
        }
        GameServer.start();
        IGGSDKPlugin plugin = Robolectric.buildActivity(IGGSDKPlugin.class).setup().get();
        // Newlines and ';' both end a call, so "a;b" is two calls, and runs of separators yield no
        // empty entries.
        for (String line : calls.split("[\r\n;]+")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            // The -1 limit keeps trailing empty fields, so "f a|" passes two arguments, the second
            // one empty, and that count decides which method matches.
            String[] args = space < 0 ? new String[0] : line.substring(space + 1).split("\\|", -1);
            System.out.println("> " + line);
            Object result = invoke(plugin, name, args);
            if (result != null) {
                System.out.println("= " + (result instanceof Object[] ? Arrays.toString((Object[]) result) : result));
            }
            // Runs after every call, including a failed lookup, so callbacks posted by one call
            // are delivered before the next call starts.
            waitForAnswers();
        }
    }

    /**
     * Uses the first public method, inherited ones included, whose name and argument count fit.
     * getMethods returns them in no set order, so between two same-count overloads only the
     * boolean check below steers the choice.
     */
    private static Object invoke(IGGSDKPlugin plugin, String name, String[] args) throws Exception {
        for (Method method : IGGSDKPlugin.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(name) || types.length != args.length) {
                continue;
            }
            // A one-argument boolean overload is passed over unless the text is "true" or "false",
            // so "f yes" can reach a String overload of f.
            if (types.length == 1 && types[0] == boolean.class && !args[0].trim().matches("true|false")) {
                continue;
            }
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                String arg = args[i].trim();
                if (types[i] == boolean.class) {
                    values[i] = Boolean.parseBoolean(arg);
                } else if (types[i] == int.class) {
                    // Integer.decode reads "0x10" as 16 and "010" as 8; text it cannot read throws
                    // NumberFormatException out of run.
                    values[i] = Integer.decode(arg);
                } else if (types[i] == Intent.class) {
                    Intent intent = new Intent();
                    // "a=1,b=x=y" gives the extras a="1" and b="x=y" because only the first '='
                    // splits a pair; a pair without '=' is dropped, and every value is a String.
                    for (String pair : arg.split(",")) {
                        if (pair.contains("=")) {
                            intent.putExtra(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1).trim());
                        }
                    }
                    values[i] = intent;
                } else {
                    values[i] = arg;
                }
            }
            // An exception thrown by the plugin method comes out as InvocationTargetException and
            // ends the test.
            return method.invoke(plugin, values);
        }
        System.out.println("! IGGSDKPlugin has no public method " + name + " with " + args.length + " arguments");
        return null;
    }

    /** Runs the main looper until Unity has received nothing new for a while. */
    private static void waitForAnswers() throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        // Hard limit of 15 seconds of real time per call, however busy Unity stays.
        long end = quietSince + 15000;
        int count = UnityPlayer.messages.size();
        int steps = 0;
        // Runs at least 15 steps, each advancing the looper clock by 100 ms, then continues until
        // 1.5 s of real time passes with no change. Example: the last message arrives at 0.5 s,
        // which resets quietSince, so the loop exits near 2 s.
        while (System.currentTimeMillis() < end && (steps < 15 || System.currentTimeMillis() - quietSince < 1500)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            steps++;
            // Any change in the count, not only growth, restarts the quiet window.
            if (UnityPlayer.messages.size() != count) {
                count = UnityPlayer.messages.size();
                quietSince = System.currentTimeMillis();
            }
        }
    }
}
