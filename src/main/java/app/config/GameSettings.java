/*
 * Holds the game's start-up settings as a fixed table of raw strings, one for every GameSetting,
 * plus typed copies of the settings used most often. load turns a Batch into a map keyed by
 * GameSetting and hands it to the private constructor. The constructor fills gaps through
 * ConfigLookup, parses the common settings once into final fields, and picks a Platform. The typed
 * getters check the setting's declared value type, then parse its stored string with the setting's
 * default as fallback. An instance is not changed after construction.
 */
package app.config;

import app.config.proto.SettingsProto.Batch;
import app.config.proto.SettingsProto.Entry3;
import app.config.proto.SettingsProto.EntryList;
import app.render.color.Color;
import app.util.log.Log2;
import app.util2.ParseUtil;
import b.b.a.t.config.ConfigLookup;
import b.b.a.t.types.AttributeType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GameSettings
{	
	/**
	 * Unmodifiable map with a key for every GameSetting; the generic getters read their strings
	 * from here.
	 */
	private final Map<GameSetting, String> values;
	private final float			panSpeedPercent;
	private final long			delayToSkipDrawMs;
	private final int   		targetFps;
	private final boolean		eraseWorldOnStart;
	private final boolean		playerCameraFollow;
	private final boolean 		showAllMap;
	private final long			randomSeed;
	private final String        pragma1;
	private final String        pragma2;
	private final String        pragma3;
	private final String        pragma4;
	private final String        pragma5;
	private final Platform      platform;
	private final Color         fillColor;
	private final int         	chunkCacheSize;

	private GameSettings(Map<GameSetting, String> incommingSettings)
	{
		/*
		 * Converts the passed in configuration map into one that fills
		 * in missing values with default values if needed. In addition,
		 * versions of some types of settings are created to avoid the need
		 * to parse them more than once.
		 */
		Map<GameSetting, String> tempValues = new HashMap<GameSetting, String>();
		// Filling this table first means later lookups by getString never need the incoming map,
		// which may lack keys.
		for (GameSetting setting : GameSetting.values())
		{
			String value = ConfigLookup.getValueOrDefault(setting, incommingSettings);
			tempValues.put(setting, value);
		}
		// This must be assigned before the platform check below, since that check reads through
		// getString, which uses this map.
		this.values = Collections.unmodifiableMap(tempValues);

		String isDebug              	= ConfigLookup.getValueOrDefault(GameSetting.IS_DEBUG, incommingSettings);
		String panSpeedPercent      	= ConfigLookup.getValueOrDefault(GameSetting.PAN_SPEED_PERCENT, incommingSettings);
		String delayToSkipDraw      	= ConfigLookup.getValueOrDefault(GameSetting.DELAY_TO_SKIP_DRAW_MS, incommingSettings);
		String targetFps          	 	= ConfigLookup.getValueOrDefault(GameSetting.TARGET_FPS, incommingSettings);
		String isEraseWordOnStart   	= ConfigLookup.getValueOrDefault(GameSetting.IS_ERASE_WORLD_ON_START, incommingSettings);
		String isPlayerCameraFollow 	= ConfigLookup.getValueOrDefault(GameSetting.PLAYER_CAMERA_FOLLOW, incommingSettings);
		String randomSeed           	= ConfigLookup.getValueOrDefault(GameSetting.RANDOM_SEED, incommingSettings);
		String isShowAllMap         	= ConfigLookup.getValueOrDefault(GameSetting.IS_SHOW_ALL_MAP, incommingSettings);
		String isFullScreen         	= ConfigLookup.getValueOrDefault(GameSetting.FULL_SCREEN, incommingSettings);
		String windowedWidth        	= ConfigLookup.getValueOrDefault(GameSetting.WINDOWED_WIDTH, incommingSettings);
		String windowedHeight       	= ConfigLookup.getValueOrDefault(GameSetting.WINDOWED_HEIGHT, incommingSettings);
		String chunkcacheSizeStr       	= ConfigLookup.getValueOrDefault(GameSetting.CHUNK_CACHE_SIZE, incommingSettings);

		Boolean.parseBoolean(isDebug);
		// A value that Float.parseFloat, Long.parseLong or Integer.parseInt cannot read throws
		// NumberFormatException, so a bad setting stops construction.
		this.panSpeedPercent = Float.parseFloat(panSpeedPercent);
		this.delayToSkipDrawMs = Long.parseLong(delayToSkipDraw);
		this.targetFps = Integer.parseInt(targetFps);
		this.eraseWorldOnStart = Boolean.parseBoolean(isEraseWordOnStart);
		this.playerCameraFollow = Boolean.parseBoolean(isPlayerCameraFollow);
		// The word "now" in any case seeds from the clock, so each run differs. Any other text
		// must parse as a long, for example "42" gives seed 42.
		this.randomSeed = randomSeed.equalsIgnoreCase("now") ? System.currentTimeMillis() : Long.parseLong(randomSeed);
		this.showAllMap = Boolean.parseBoolean(isShowAllMap);
		Boolean.parseBoolean(isFullScreen);
		Integer.parseInt(windowedWidth);
		Integer.parseInt(windowedHeight);
		this.chunkCacheSize = Integer.parseInt(chunkcacheSizeStr);
				
		this.pragma1 = ConfigLookup.getValueOrDefault(GameSetting.PRAGMA_1, incommingSettings);
		this.pragma2 = ConfigLookup.getValueOrDefault(GameSetting.PRAGMA_2, incommingSettings);
		this.pragma3 = ConfigLookup.getValueOrDefault(GameSetting.PRAGMA_3, incommingSettings);
		this.pragma4 = ConfigLookup.getValueOrDefault(GameSetting.PRAGMA_4, incommingSettings);
		this.pragma5 = ConfigLookup.getValueOrDefault(GameSetting.PRAGMA_5, incommingSettings);	
		
		String colorName = ConfigLookup.getValueOrDefault(GameSetting.FILL_COLOR, incommingSettings);
		fillColor = Color.parse(colorName);

		// Starts at PC. An os.name containing "mac" in any case, such as "Mac OS X", wins over the
		// setting checked next. Only if that test fails and the setting parses as true does the
		// dev_pc platform apply, with false assumed when it is absent or unreadable. Only these
		// three values are chosen here.
		Platform calculatedPlatform = Platform.PC;
		String currentOSName = System.getProperty("os.name");
		if (currentOSName != null && currentOSName.toLowerCase().contains("mac"))
		{
			calculatedPlatform = Platform.MAC;
		}
		else if (ParseUtil.parseBooleanOrDefault(getString(GameSetting.IS_KYLE_PC), false))
		{
			calculatedPlatform = Platform.KYLE_PC;
		}
		this.platform =  calculatedPlatform;

	}


	/**
	 * Each entry's number selects the GameSetting and its name text becomes the value. A null root
	 * yields an empty map, so every setting takes its default.
	 */
	public static GameSettings load(Batch batch)
	{		
		Map<GameSetting, String> settings = new HashMap<GameSetting, String>();
		EntryList root = batch.getRoot();
		if (root != null)
		{
			for (int i = 0; i < root.getEntryCount(); i++)
			{
				Entry3 entry = root.getEntry(i);
				int name = entry.getNumber();
	
				// Validate this is a known name
				GameSetting setting = GameSetting.fromId(name);
				// Unknown ids are logged and skipped rather than failing the whole load.
				if (setting == null)
				{
					Log2.error("Unknown system setting '"+entry.getNumber()+"'");
					continue;
				}
	
				// A repeated id overwrites the earlier value, so the last entry in the list wins.
				settings.put(setting, entry.getName());
			}
		}
		return new GameSettings(settings);
	}


	public String getString(GameSetting setting)
	{
		return values.get(setting);
	}

	/**
	 * A setting whose declared type is not BOOLEAN is logged and yields false instead of being
	 * parsed.
	 */
	public boolean getBoolean(GameSetting setting)
	{
		if(AttributeType.BOOLEAN != setting.getValueType())
		{
			Log2.error("Attempt to getBoolean value from non-boolean field: " + setting.getKey() + ". Returning FALSE"); 
			return false;
		}

		return ParseUtil.parseBooleanWithFallback(getString(setting), setting.getDefault());
	}
	
	public int getChunkCacheSize()
	{
		return chunkCacheSize;
	}

	public double getDouble(GameSetting setting)
	{
		// DOUBLE, FLOAT, PERCENT and PERCENT_CLAMPED all count as numeric here; any other type is
		// logged and yields 0.0.
		if(AttributeType.DOUBLE != setting.getValueType() && 
		   AttributeType.FLOAT != setting.getValueType() &&
		   AttributeType.PERCENT != setting.getValueType() &&
		   AttributeType.PERCENT_CLAMPED != setting.getValueType()
		   )
		{
			Log2.error("Attempt to getDouble value from non-double/non-float/non-percent field: " + setting.getKey() + ". Returning ZERO"); 
			return 0.0;
		}

		return ParseUtil.parseDoubleWithFallback(getString(setting), setting.getDefault());
	}
	
	
	public Color getFillColor()
	{
		return fillColor;
	}

	public float getFloat(GameSetting setting)
	{
		if(AttributeType.FLOAT != setting.getValueType() && 
		   AttributeType.FLOAT != setting.getValueType() &&
		   AttributeType.PERCENT != setting.getValueType() &&
		   AttributeType.PERCENT_CLAMPED != setting.getValueType()
		   )
		{
			Log2.error("Attempt to getDouble value from non-double/non-float/non-percent field: " + setting.getKey() + ". Returning ZERO"); 
			return 0.0F;
		}

		return ParseUtil.parseFloatWithFallback(getString(setting), setting.getDefault());
	}

	public int getInt(GameSetting setting)
	{
		// Accepts both INTEGER and LONG settings; other types are logged and yield 0.
		if(AttributeType.INTEGER != setting.getValueType() && AttributeType.LONG != setting.getValueType())
		{
			Log2.error("Attempt to getInt value from non-integer field: " + setting.getKey() + ". Returning ZERO"); 
			return 0;
		}

		return ParseUtil.parseIntWithFallback(getString(setting), setting.getDefault());
	}

	public long getLong(GameSetting setting)
	{
		// LONG and INTEGER settings are both accepted; other types are logged and give 0.
		if(AttributeType.LONG != setting.getValueType() && AttributeType.INTEGER != setting.getValueType())
		{
			Log2.error("Attempt to getLong value from non-long/non-integer field: " + setting.getKey() + ". Returning ZERO"); 
			return 0L;
		}

		return ParseUtil.parseLongWithFallback(getString(setting), setting.getDefault());
	}

	public long getDelayToSkipDrawMs()
	{
		return delayToSkipDrawMs;
	}

	/**
	 * Falls back to the setting's own default when the table holds null for it, unlike getString,
	 * which returns the null.
	 */
	public String getStringOrDefault(GameSetting setting)
	{
		String raw = values.get(setting);
		return raw == null ? setting.getDefault() : raw;
	}

	
	
	public Platform getPlatform()
	{
		return platform;
	}


	public float getPanSpeedPercent()
	{
		return panSpeedPercent;
	}


	public String getPragma1()
	{
		return pragma1;
	}


	public String getPragma2()
	{
		return pragma2;
	}


	public String getPragma3()
	{
		return pragma3;
	}


	public String getPragma4()
	{
		return pragma4;
	}


	public String getPragma5()
	{
		return pragma5;
	}


	public long getRandomSeed()
	{
		return randomSeed;
	}


	/**
	 * Returns the unmodifiable view, so a caller trying to put or remove entries gets
	 * UnsupportedOperationException.
	 */
	public Map<GameSetting, String> getValues()
	{
		return values;
	}


	public int getTargetFps()
	{
		return targetFps;
	}


	public boolean isPlayerCameraFollow()
	{
		return playerCameraFollow;
	}


	public boolean isEraseWorldOnStart()
	{
		return eraseWorldOnStart;
	}

	public boolean isShowAllMap()
	{
		return showAllMap;
	}

}
