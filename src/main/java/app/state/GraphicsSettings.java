/*
 * Holds display and gameplay values read once from GameSettings, plus a brightness level that
 * persists with the session. onInit restores the saved brightness, clamped into the configured
 * range, or uses the midpoint when nothing is saved. setBrightnessFraction and
 * getBrightnessFraction map between a 0-to-1 fraction and that range, and onSave writes brightness
 * back under the "bright" key. Static helpers describe the chunk grid and convert tiles to chunk
 * coordinates.
 */
package app.state;

import app.config.GameMode;
import app.config.GameSetting;
import app.config.GameSettings;
import app.game.session.GameSession2;
import app.game.session.SessionListener;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.services.GameServices;
import app.util.log.Log2;
import app.util2.KeyValue;
import app.world.points.KeyValuePair;

public class GraphicsSettings implements SessionListener {
    private final GameSettings settings;
    private final GameMode gameMode;
    private final int chunkCacheSize;
    private final boolean showAllMap;
    private final double projectileSpeed;
    private final float min;
    private final float max;
    private float brightness;
    private final boolean realMoneyDisabled;
    private final int eliteExtraDrop;
    private final int monstrousExtraDrop;
    private final String version;
    private final String release;
    private boolean autoBrightness=true;

    /**
     * A chunk is 8 tiles on a side, matching getChunkShift, since 1 << 3 is 8.
     */
    public static int getChunkSize() {
        return 8;
    }

    public static int getChunkShift() {
        return 3;
    }

    /**
     * Light is only spread into the neighbouring light chunks, so a radius may not exceed one
     * light chunk.
     */
    public static int getMaxLightRadius() {
        return getChunkSize();
    }

    /**
     * Width, in map chunks, of each ring around the origin. Three rings of three cover the seven
     * rings of the default generation depth of 20.
     */
    public static int getRingWidth() {
        return 3;
    }

    /**
     * Converts a tile to its chunk by floor division, passing j through as the third coordinate.
     */
    public static GridPoint chunkOf(Tile tile,long j) {
        long x=tile.getX();
        long y=tile.getY();
        long j2=getChunkSize();
        long j3=x/j2;
        long j4=y/j2;
        // round towards negative infinity for negative coordinates
        long j5=x<0&&x%j2!=0?j3-1:j3;
        long j6=y<0&&y%j2!=0?j4-1:j4;
        return GridPoint.of((long)j5,(long)j6,(long)j);
    }

    public GraphicsSettings(GameServices gameServices,GameSettings gameSettings) {
        this.settings=gameSettings;
        this.gameMode=GameMode.fromValue((gameSettings.getString(GameSetting.GAME_TYPE)));
        this.chunkCacheSize=gameSettings.getChunkCacheSize();
        this.showAllMap=gameSettings.isShowAllMap();
        this.projectileSpeed=1.0f*gameSettings.getFloat(GameSetting.PROJECTILE_TILE_SPEED);
        float brightness=gameSettings.getFloat(GameSetting.BRIGHTNESS_MIN);
        float brightness2=gameSettings.getFloat(GameSetting.BRIGHTNESS_MAX);
        // Taking the min and max means a reversed configuration still gives a valid range.
        this.min=Math.min(brightness,brightness2);
        this.max=Math.max(brightness,brightness2);
        // Only a starting value; onInit replaces it once a session loads.
        this.brightness=this.min;
        gameSettings.getBoolean(GameSetting.IS_PRODUCTION_LOGGING);
        this.realMoneyDisabled=gameSettings.getBoolean(GameSetting.IS_DISABLE_REAL_MONEY);
        gameSettings.getBoolean(GameSetting.IS_WEAPON_ARMOR_ALWAYS_KNOWN);
        this.eliteExtraDrop=gameSettings.getInt(GameSetting.ELITE_EXTRA_DROP);
        this.monstrousExtraDrop=gameSettings.getInt(GameSetting.MONSTROUS_EXTRA_DROP);
        // The pair's value becomes the version and its key the release; with no pair, both fall
        // back to fixed "Unknown" strings.
        KeyValuePair worldVersion = gameServices.getLevelTable().getKey();
        if(worldVersion==null) {
            this.version="Unknown Version";
            this.release="Unknown Release";
        }
        else {
            this.version=worldVersion.getValue();
            this.release=worldVersion.getKey();
        }
        Log2.infoWith("Version: "+(this.release)+"."+(this.version),this);
    }

    @Override
    public void onInit(GameSession2<?>gameSession2) {
        float max;
        // Read from the remote real-valued store under the literal key "bright", the same key
        // onSave writes.
        KeyValue<Double>keyValue=(KeyValue)gameSession2.getDatabaseState().getRemoteRealValues().get("bright");
        if(keyValue!=null) {
            float floatValue=keyValue.getValue().floatValue();
            float min=this.min;
            // Clamps the saved value: with a range of 0.2 to 0.8, a stored 0.95 becomes 0.8 and
            // 0.1 becomes 0.2.
            if(floatValue<min) {
                max=min;
            }
            else {
                float max2=this.max;
                if(floatValue>max2) {
                    max=max2;
                }
                else {
                    max=floatValue;
                }
            }
        }
        else {
            float min2=this.min;
            // With no saved value, brightness starts at the midpoint, 0.5 for a range of 0.2 to
            // 0.8.
            max=min2+((this.max-min2)/2.0f);
        }
        this.brightness=max;
    }

    @Override
    public void onStart(GameSession2<?>gameSession2) {
    }

    /**
     * Maps a fraction onto the range and clamps it: with a range of 0.2 to 0.8, 0.5 gives 0.5, and
     * 1.5 gives 1.1, which is cut to 0.8.
     */
    public void setBrightnessFraction(float f) {
        float f2;
        float min=(this.max-this.min)*f;
        float f3=this.min;
        float f4=min+f3;
        float f5=this.max;
        if(!(f4>f5)) {
            if(f4<f3) {
                f2=f3;
            }
            else {
                f2=f4;
            }
        }
        else {
            f2=f5;
        }
        this.brightness=f2;
    }

    /**
     * Inverse of setBrightnessFraction for in-range values: 0.35 within 0.2 to 0.8 gives 0.25.
     */
    public float getBrightnessFraction() {
        return (this.brightness-this.min)/(this.max-this.min);
    }

    public int getChunkCacheSize() {
        return this.chunkCacheSize;
    }

    public GameMode getGameMode() {
        return this.gameMode;
    }

    public double getProjectileSpeed() {
        return this.projectileSpeed;
    }

    public boolean isShowAllMap() {
        return this.showAllMap;
    }

    public GameSettings getSettings() {
        return this.settings;
    }

    public boolean isAutoBrightness() {
        return this.autoBrightness;
    }

    public boolean isRealMoneyDisabled() {
        return this.realMoneyDisabled;
    }

    @Override
    public void onSave(GameSession2<?>gameSession2) {
        // Stored as a double, the type onInit reads back.
        gameSession2.getDatabaseState().getRemoteRealValues().replace("bright",new KeyValue<>("bright",(double)this.brightness));
    }

    public float getBrightness() {
        return this.brightness;
    }

    public String getVersion() {
        return this.version;
    }

    public int getEliteExtraDrop() {
        return this.eliteExtraDrop;
    }

    public int getMonstrousExtraDrop() {
        return this.monstrousExtraDrop;
    }

    public String getRelease() {
        return this.release;
    }

    @Override
    public void onPreSave(GameSession2<?>gameSession2) {
    }
}
