/*
 * Collects debug data on each update when debug mode is on: a rolling frames-per-second average
 * over a ring buffer, the camera position, tile-stage counts and the active NPC count, all handed
 * to the chat state's debug display. Settings read once at construction switch the debug display,
 * the timing log and the resource-gain display. Code sections can be timed: startTimer returns a
 * key, and stopTimer with that key logs the elapsed time when it reaches the configured threshold.
 * Two turn lists collect Turn objects and report the last turn of each.
 */
package app.state;

import app.callback.TriggerListener;
import app.config.GameSetting;
import app.config.GameSettings;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.map.tilecache.TileStage;
import app.render.color.Color;
import app.text.font.TextRegion;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import app.util2.Turn;
import b.b.a.t.config.ConfigLookup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GameDebugger implements TriggerListener
{
    private int historyIndex;
    private double fpsSum;

    /**
     * Ring buffer of per-update rate samples, twice the target FPS long; a target of 60 gives 120
     * entries.
     */
    private final long[] fpsSamples;
    private final int targetFps;
    private final int sampleCount;

    private final boolean logEnabled;
    private final long thresholdMs;
    private final boolean debugOn;
    private final boolean showResourceGains;

    private final TextRegion region;
    private final Color color;

    private final List<Turn> turnsA;
    private final List<Turn> turnsB;

    private final Map<String, Long> timers;

    public GameDebugger(GameSettings config)
    {
        historyIndex = 0;
        fpsSum = 0.0;

        region = TextRegion.MENU;
        color = Color.of(0, 1, 0, 0.8f);

        turnsA = new ArrayList<>();
        turnsB = new ArrayList<>();

        timers = new HashMap<>();

        String val = ConfigLookup.getValueOrDefault(GameSetting.IS_DEBUG_LOG_ON, config.getValues());
        logEnabled = Boolean.parseBoolean(val);
        val = ConfigLookup.getValueOrDefault(GameSetting.DEBUG_LOG_TIME, config.getValues());
        thresholdMs = Long.parseLong(val);
        val = ConfigLookup.getValueOrDefault(GameSetting.IS_DEBUG, config.getValues());
        debugOn = Boolean.parseBoolean(val);
        val = ConfigLookup.getValueOrDefault(GameSetting.DEBUG_SHOW_RESOURCE_GAINS, config.getValues());
        showResourceGains = Boolean.parseBoolean(val);
        this.targetFps = config.getTargetFps();

        sampleCount = this.targetFps * 2;
        fpsSamples = new long[sampleCount];
    }

    @Override
    public void update(GameSession2<?> session, long ticks)
    {
        if (!debugOn)
            return;

        // Update rolling average frame time
        long deltaTime = session.getModeState().getLastTime();
        // The rate is 1000 divided by the last frame time in integer arithmetic: 16 gives 62 and
        // 17 gives 58. A non-positive time yields 0 instead of dividing by zero.
        long current = deltaTime > 0 ? (1000L / deltaTime) : 0;
        // The slot's old value is subtracted before it is overwritten, which keeps fpsSum equal
        // to the buffer total.
        fpsSum -= fpsSamples[historyIndex];
        fpsSum += current;
        fpsSamples[historyIndex] = current;
        historyIndex = (historyIndex + 1) % fpsSamples.length;
        // The sum is divided by the full buffer length, so until the buffer fills, zero slots pull
        // the average down. Thirty updates at 60 on a 120-slot buffer show 15.
        double avg = fpsSum / sampleCount;

        // Get data
        double x = session.getGlobalStore().getCameraX();
        double y = session.getGlobalStore().getCameraY();
        Tile gamePosition = Tile.fromWorld(x, y);
        Tile chunkPosition = CoordinateUtil.toChunkCoords(gamePosition);
        Tile tilePos = gamePosition.copy();
        int tilesS1 = session.getWorldState().getStatusCount(TileStage.STAGE_ONE_RANDOM_DOTS);
        int tilesS2 = session.getWorldState().getStatusCount(TileStage.STAGE_TWO_SET_SIZE);
        int tilesS3 = session.getWorldState().getStatusCount(TileStage.STAGE_THREE_CONNECT_BIOMES);
        int tilesS4 = session.getWorldState().getStatusCount(TileStage.STAGE_FOUR_GENERATE_BIOMES);
        int objects = session.getNpcState().getActiveNpcs().size();

        // Log data
        session.getChatState().setDebugInfo(current, (int) avg, String.valueOf(session.getEffectState().getMode()),
                x, y, chunkPosition, tilePos,tilesS1, tilesS2, tilesS3, tilesS4, objects);

        // Cleanup
        chunkPosition.release();
        tilePos.release();
        gamePosition.release();
    }

    public void addTurnB(Turn turn) { turnsB.add(turn); }

    public void addTurnA(Turn turn) { turnsA.add(turn); }

    public Color getColor() { return color; }

    public TextRegion getRegion() { return region; }

    public float getFontSize() { return 10; }

    /**
     * Returns -1 when no turn has been recorded.
     */
    public long getLastTurnB()
    {
        int size = turnsB.size();
        if (size == 0) return -1;

        return turnsB.get(size - 1).getTurn();
    }

    public long getLastTurnA()
    {
        int size = turnsA.size();
        if (size == 0) return -1;

        return turnsA.get(size - 1).getTurn();
    }

    public boolean isDebugOn() { return debugOn; }

    public boolean isShowResourceGains() { return showResourceGains; }

    //region Timing records

    public String startTimer()
    {
        // With logging off, an empty key is returned and nothing is stored; stopTimer also returns
        // at once in that case.
        if (!logEnabled)
            return "";

        long time = System.currentTimeMillis();
        String key = UUID.randomUUID().toString();

        timers.put(key, time);

        return key;
    }

    public void stopTimer(String key, Object o, String name)
    {
        if (!logEnabled)
            return;

        // remove lets each key be stopped once; stopping the same key again logs the missing-timer
        // error.
        Long start = timers.remove(key);

        if (start == null)
        {
            Log2.error("No start timer for " + ((o != null) ? o.getClass().getSimpleName() + "." : "") +  name);
            return;
        }

        long end = System.currentTimeMillis();
        long length = end - start;

        // Only sections taking at least thresholdMs are logged, at error level.
        if (length >= thresholdMs)
            Log2.error(((o != null) ? o.getClass().getSimpleName() + "." : "") +  name + " took " + length + " ms");
    }

    public void stopTimer(String key, String name) { stopTimer(key, null, name); }

    //endregion

}
