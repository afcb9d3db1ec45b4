/*
 * Builds GameServicesImpl from bundle settings before each test and checks that the content's
 * references resolve. These are the single spawn biome and its layer, the player's stats, the
 * starting NPC group, the menu click events on four screens, and the trigger scripts of five
 * items. Each event id is looked up in the tile event registry and must exist with at least one
 * enter effect.
 */
package app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import app.biome.gen.BiomeDefinition;
import app.config.GameSettings;
import app.engine.GameState;
import app.item.Item;
import app.item.TriggerType;
import app.map.generator.LayoutType;
import app.tile.effect.TileEvent;
import app.util.log.Log2;

import com.brararix.android.InGame;
import com.brararix.android.logging.LogAdapter;
import com.brararix.core.menu.configured.MenuDefinition;
import com.brararix.core.menu.configured.base.MenuDefinitionBase;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Loading the game's content at start: GameServicesImpl builds its services from the built bundle. */
@RunWith(RobolectricTestRunner.class)
public class GameServicesImplTest {

    private GameServicesImpl services;

    @Before
    public void load() {
        Log2.setBackend(new LogAdapter());
        GameSettings settings = GameSettings.load(InGame.bundle().getSettings());
        services = InGame.services(settings);
    }

    @Test
    public void startBiomeAndPlayerResolve() {
        List<BiomeDefinition> spawns = services.getBiomeSource().getSpawnBiomes();
        assertEquals(1, spawns.size());
        // The single spawn biome must use a single-room layout and have both a tile set and a
        // base.
        assertEquals(LayoutType.SINGLE_ROOM, spawns.get(0).getLayer().getLayoutType());
        assertNotNull(spawns.get(0).getLayer().getTileSet());
        assertNotNull(spawns.get(0).getLayer().getBase());
        // PlayerSave copies the player's stats by type.
        assertNotNull(services.getCharacterRegistry().copyStats("player"));
        // The starting group is expected to hold exactly two NPCs.
        assertEquals(2, services.getCharacterRegistry().getNpcGroup("npcg_start").getNpcs().size());
    }

    @Test
    public void menuClicksRunEffects() {
        int clickable = 0;
        // Only these four screens are scanned; menus on other screens are not counted.
        for (GameState screen : new GameState[] {GameState.INTRO_PLAY, GameState.OUTSIDE_GAME_MENU, GameState.CREDITS, GameState.GAME_PLAY}) {
            for (MenuDefinition<?> menu : services.getMenuRegistry().getMenusForScreen(screen)) {
                // The click event is read through the base class, so each menu is cast to it.
                String event = ((MenuDefinitionBase<?>) menu).getEventOnClick();
                // Menus with a null or empty event are not clickable and are skipped.
                if (event != null && !event.isEmpty()) {
                    TileEvent tileEvent = services.getTileEventRegistry().getEvent(event);
                    assertNotNull(event, tileEvent);
                    assertFalse(event, tileEvent.getEnterEffects().isEmpty());
                    clickable++;
                }
            }
        }
        // Twelve clickable menus across the four screens; adding or removing one in the bundle
        // changes this count.
        assertEquals(12, clickable);
    }

    @Test
    public void itemTriggersRunEffects() {
        for (String id : new String[] {"item_sword", "item_bow", "item_bomb", "item_potion", "item_armor"}) {
            Item item = services.getItemDatabase().getItem(id);
            assertNotNull(id, item);
            // An item with no trigger scripts passes with no checks. Each script value is an event
            // id.
            for (Map.Entry<TriggerType, String> trigger : item.getTriggerScripts().entrySet()) {
                TileEvent tileEvent = services.getTileEventRegistry().getEvent(trigger.getValue());
                assertNotNull(trigger.getValue(), tileEvent);
                assertFalse(trigger.getValue(), tileEvent.getEnterEffects().isEmpty());
            }
        }
    }
}
