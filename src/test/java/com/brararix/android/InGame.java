package com.brararix.android;

import app.config.GameSettings;
import app.config.proto.AnimationParser;
import app.config.proto.SettingsProto;
import app.engine.GameState;
import app.services.GameServicesImpl;
import app.storage.paths.ConfigFile;
import app.storage.paths.ResourceLoader;
import app.storage.paths.SaveSlot;

import com.brararix.android.platform.AndroidGameState;
import com.brararix.android.render.GameRenderer;

import entity.CharacterBase;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A new game on slot one, started through GameActivity and played up to GAME_PLAY the way the
 * engine loads a slot, for the in-game tests of other packages; and the game's bundle, served as
 * ConfigLoader serves it, for the tests that load content. Runs inside a Robolectric sandbox.
 */
public final class InGame {
    private final GameRenderer renderer;
    private final AndroidGameState session;

    private InGame(GameRenderer renderer) {
        this.renderer = renderer;
        this.session = renderer.getGameState();
    }

    /** Serves the game's bundle as ConfigLoader does, from R.raw.proto_config. */
    public static ResourceLoader bundle() {
        return serving(() -> RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.proto_config));
    }

    /** The bundle the build encodes, as AnimationParser.loadProto reads what ConfigLoader opens. */
    public static SettingsProto.Batch bundleProto() throws IOException {
        return AnimationParser.loadProto(bundle(), ConfigFile.CONFIG_BUNDLE_PROTO);
    }

    /** The services GameServicesImpl builds from the bundle with the given settings, as at start. */
    public static GameServicesImpl services(GameSettings settings) {
        final GameServicesImpl services = new GameServicesImpl(settings, false);
        services.loadConfig(bundle(), settings);
        return services;
    }

    /** The game's bundle plus the given tile effects, served as ConfigLoader serves the bundle. */
    public static ResourceLoader bundleWith(final SettingsProto.Pair2... effects) throws IOException {
        final SettingsProto.Batch.Builder builder = bundleProto().toBuilder();
        for (SettingsProto.Pair2 effect : effects) {
            builder.addTileEffect(effect);
        }
        final byte[] bytes = builder.build().toByteArray();
        return serving(() -> new ByteArrayInputStream(bytes));
    }

    /** A ResourceLoader that opens the bundle from the source, as ConfigLoader opens its file. */
    private static ResourceLoader serving(final Supplier<InputStream> source) {
        return new ResourceLoader() {
            @Override
            public InputStream open(ConfigFile file) {
                return source.get();
            }

            @Override
            public SettingsProto.Batch getSettings() {
                try {
                    return AnimationParser.loadProto(this, ConfigFile.CONFIG_BUNDLE_PROTO);
                } catch (IOException e) {
                    return null;
                }
            }
        };
    }

    /** A tile_effect entry: guid, the effect type's guid and its params as key, value pairs. */
    public static SettingsProto.Pair2 effect(String guid, String typeGuid, String... params) {
        final SettingsProto.Entry2.Builder meta = SettingsProto.Entry2.newBuilder()
                .addItem(SettingsProto.Item3.newBuilder().setKey("tileEffectTypeGuid").setValue(typeGuid))
                .addItem(SettingsProto.Item3.newBuilder().setKey("tileEffectName").setValue("Test." + guid))
                .addItem(SettingsProto.Item3.newBuilder().setKey("tileEffectGuid").setValue(guid));
        for (int i = 0; i < params.length; i += 2) {
            meta.addItem(SettingsProto.Item3.newBuilder().setKey(params[i]).setValue(params[i + 1]));
        }
        return SettingsProto.Pair2.newBuilder().setFirst("Test." + guid).setSecond(guid).setMeta(meta).build();
    }

    public static InGame start() {
        final GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        final InGame game = new InGame(((GameActivity.GameSurfaceView) activity.getSurfaceView()).getRenderer());
        game.renderer.onSurfaceCreated(null, null);
        game.renderer.onSurfaceChanged(null, 800, 480);
        game.session.loadGame(SaveSlot.SAVE_ONE);
        game.session.getModeState().changeMode(game.session, GameState.SAVE_SLOT_LOADING);
        for (int i = 0; i < 5000 && game.session.getModeState().getMode() != GameState.GAME_PLAY; i++) {
            game.renderer.onDrawFrame(null);
        }
        if (game.session.getModeState().getMode() != GameState.GAME_PLAY) {
            throw new IllegalStateException("The game did not reach GAME_PLAY");
        }
        return game;
    }

    public AndroidGameState getSession() {
        return session;
    }

    /**
     * Draws frames, paced like the display, until the player may act: the turn has moved past the
     * turn of the player's last action.
     */
    public void untilPlayersTurn() {
        final CharacterBase player = session.getItemState().getPlayerEntity();
        for (int i = 0; i < 500 && player.getSpeedModifier() >= session.getEphemeralStore().getTurn(); i++) {
            renderer.onDrawFrame(null);
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (player.getSpeedModifier() >= session.getEphemeralStore().getTurn()) {
            throw new IllegalStateException("The player's turn did not come");
        }
    }

    /** Draws n frames, as the GL thread does. */
    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            renderer.onDrawFrame(null);
        }
    }
}
