package com.brararix.android;

import app.engine.GameState;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLog.LogItem;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the game in its host: Robolectric stands in for the device, and GameHost does what
 * Android does (creates GameActivity, gives the renderer a surface, draws frame after frame as the
 * GL thread would, and delivers touches through the activity's touch routing). The game's log
 * (tag MD) and each engine state change are printed as they happen.
 *
 * <pre>
 * StartGame [-f FILE] [COMMAND ...]
 *   size W H               surface size in pixels, before anything else (default 1280 720)
 *   pace MS                milliseconds per frame, as the display refresh paces them (default 16)
 *   frames N               draw N frames
 *   until STATE [N]        draw frames until the engine state is STATE, at most N (default 2000)
 *   tap X Y                one finger down and up at pixel (X,Y)
 *   drag X1 Y1 X2 Y2 [S]   one finger from (X1,Y1) to (X2,Y2) in S moves (default 10)
 *   pinch CX CY D1 D2 [S]  two fingers around (CX,CY), from D1 to D2 pixels apart in S moves
 *   pause | resume         the activity goes to the background / comes back
 *   quit                   the player leaves: the activity is finished and destroyed
 * </pre>
 * Commands come from the arguments, separated by ",", or one a line from FILE ("#" starts a
 * comment). Without commands it draws until the main menu. The activity is always left at the
 * end. The exit code is 0 when every command ran, 1 otherwise.
 */
public class StartGame {
    private static final String SCRIPT = "startgame.script";

    public static void main(String[] args) throws Exception {
        final List<String> lines = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if ("-f".equals(args[i]) && i + 1 < args.length) {
                lines.addAll(Files.readAllLines(Paths.get(args[++i])));
            } else {
                lines.addAll(Arrays.asList(args[i].split(",")));
            }
        }
        // The sandbox loads its own copy of this class, so the script travels as a property.
        System.setProperty(SCRIPT, String.join("\n", lines));
        final Result result = new JUnitCore().run(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs the script inside the Robolectric sandbox. */
    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        private GameHost host;
        private GameState shown;
        private int printed;

        @Test
        public void run() {
            final List<String[]> commands = new ArrayList<>();
            for (String line : System.getProperty(SCRIPT, "").split("\n")) {
                final String command = line.replaceAll("#.*", "").trim();
                if (!command.isEmpty()) {
                    commands.add(command.split("\\s+"));
                }
            }
            if (commands.isEmpty()) {
                commands.add(new String[] {"until", GameState.OUTSIDE_GAME_MENU.name()});
            }

            int width = 1280;
            int height = 720;
            long pace = 16;
            int next = 0;
            // size and pace must come before the activity exists.
            for (; next < commands.size(); next++) {
                final String[] c = commands.get(next);
                if ("size".equals(c[0])) {
                    width = Integer.parseInt(c[1]);
                    height = Integer.parseInt(c[2]);
                } else if ("pace".equals(c[0])) {
                    pace = Long.parseLong(c[1]);
                } else {
                    break;
                }
            }

            System.out.println("== start GameActivity " + width + "x" + height);
            try {
                // The device's media player: Robolectric reads no clip, so each res/raw clip is
                // given a length and plays.
                ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
                host = new GameHost(width, height, pace);
                report();
                for (; next < commands.size() && !host.isDestroyed(); next++) {
                    final String[] c = commands.get(next);
                    System.out.println("== " + String.join(" ", c));
                    run(c);
                    report();
                }
            } finally {
                if (host != null && !host.isDestroyed()) {
                    System.out.println("== leave");
                    host.leave();
                }
                report();
            }
        }

        private void run(String[] c) {
            switch (c[0]) {
                case "frames": {
                    final int n = Integer.parseInt(c[1]);
                    for (int i = 0; i < n && !host.isDestroyed(); i++) {
                        frame();
                    }
                    break;
                }
                case "until": {
                    final GameState state = GameState.valueOf(c[1]);
                    final int max = c.length > 2 ? Integer.parseInt(c[2]) : 2000;
                    for (int i = 0; i < max && !host.isDestroyed() && host.getState() != state; i++) {
                        frame();
                    }
                    if (host.getState() != state) {
                        throw new IllegalStateException("Not in " + state + " after " + max + " frames");
                    }
                    break;
                }
                case "tap":
                    host.tap(f(c[1]), f(c[2]));
                    break;
                case "drag":
                    host.drag(f(c[1]), f(c[2]), f(c[3]), f(c[4]), c.length > 5 ? Integer.parseInt(c[5]) : 10);
                    break;
                case "pinch":
                    host.pinch(f(c[1]), f(c[2]), f(c[3]), f(c[4]), c.length > 5 ? Integer.parseInt(c[5]) : 10);
                    break;
                case "pause":
                    host.pause();
                    break;
                case "resume":
                    host.resume();
                    break;
                case "quit":
                    host.leave();
                    break;
                default:
                    throw new IllegalArgumentException("Unknown command: " + String.join(" ", c));
            }
        }

        private void frame() {
            host.frame();
            report();
        }

        /** Prints the game's new log entries, then the engine state if it changed. */
        private void report() {
            final List<LogItem> logs = ShadowLog.getLogsForTag("MD");
            for (int i = printed; i < logs.size(); i++) {
                final LogItem item = logs.get(i);
                System.out.println("VDIWEA".charAt(Math.max(0, Math.min(5, item.type - 2))) + "/MD: " + item.msg);
                if (item.throwable != null) {
                    item.throwable.printStackTrace(System.out);
                }
            }
            printed = logs.size();
            // Printed entries are dropped now and then, so a long run does not keep them all.
            if (printed > 10000) {
                ShadowLog.clear();
                printed = 0;
            }
            if (host != null && host.getState() != shown) {
                shown = host.getState();
                System.out.println("** frame " + host.getFrames() + ": engine state " + shown);
            }
        }

        private static float f(String s) {
            return Float.parseFloat(s);
        }
    }
}
