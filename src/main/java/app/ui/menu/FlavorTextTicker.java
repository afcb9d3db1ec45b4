/*
 * Rotates a centered text widget through lines taken from the FLAVOR_TEXT setting, switching after
 * a time interval. Lines are drawn at random without repeats until every line has been shown, then
 * the pool refills.
 */
package app.ui.menu;

import app.config.GameSetting;
import app.config.GameSettings;
import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.HorizontalAlignment;
import app.hud.config.VerticalAlignment;
import app.render.color.Color;
import app.text.font.TextRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlavorTextTicker extends ConfigurableWidget {
    private final List<String> lines;
    /**
     * Lines not yet shown in the current cycle; each pick removes one, and an empty pool is
     * refilled from lines.
     */
    private final List<String> remainingLines;
    /**
     * -1 marks that update has not run yet.
     */
    private long lastTickTime = -1;
    private final long maxIntervalMillis;

    public FlavorTextTicker(Rect bounds, Color color, float height, long maxIntervalMillis, GameSettings settings) {
        super(color, HorizontalAlignment.CENTER, VerticalAlignment.CENTER, TextRegion.MENU, height, bounds, null);

        this.maxIntervalMillis = maxIntervalMillis;
        this.lines = load(settings.getString(GameSetting.FLAVOR_TEXT));
        this.remainingLines = new ArrayList<>(lines);
        // The text stays empty until the first update picks a line.
        super.setText("");
    }

    /**
     * Splits on "\n", trims each piece and drops blank ones; null gives an empty list. Example:
     * "a\n\n  b " becomes ["a", "b"].
     */
    private static List<String> load(String flavor) {
        if (flavor == null) {
            return Collections.emptyList();
        } else {
            String[] lines = flavor.split("\n");

            List<String> temp = new ArrayList<>();

            if (lines != null) {
                for (int i = 0; i < lines.length; i++) {
                    String line = lines[i].trim();

                    if (!line.isEmpty()) {
                        temp.add(line);
                    }
                }
            }

            return Collections.unmodifiableList(temp);
        }
    }

    @Override
    public void update(GameSession2<?> entity, long timeMs) {
        // Time comes from the session's ephemeral store, not from the timeMs argument.
        long currentTime = entity.getEphemeralStore().getTimeMillis();

        boolean firstTick = lastTickTime == -1;

        if (firstTick) {
            lastTickTime = currentTime;
        }

        long deltaTime = currentTime - lastTickTime;

        // A line is picked right away on the first call. Example: with a max of
        // 5000 and the last change at 10000, the next change comes after 15000.
        if (firstTick || deltaTime > maxIntervalMillis) {
            lastTickTime = currentTime;

            String nextText;

            if (lines.size() > 0) {
                if (remainingLines.isEmpty()) {
                    remainingLines.addAll(lines);
                }

                // nextInt gives an index in [0, size), so with three lines left each is equally
                // likely; removing the pick keeps it from repeating in this cycle.
                int index = entity.getWorldRandom().getGameRandom().nextInt(remainingLines.size());
                nextText = remainingLines.remove(index);
            } else {
                nextText = "";
            }

            super.setText(nextText);
        }
    }
}
