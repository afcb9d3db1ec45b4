/*
 * Implements the renderer for Android using OpenGL ES 2.0 calls. The constructor keeps the
 * configured fill colour, and createPrograms builds the four shader programs. createModePrograms
 * then maps each GameState to an ordered list of layers that draw with those programs. upload sets
 * the fixed GL state, turns one drawable per TextureGroup into a GL texture, records its id and
 * then initializes the programs. applyState later binds one of those ids. Each render call clears
 * the screen, passes drawing to renderMode for the session's mode, logs every pending GL error and
 * flushes.
 */
package com.brararix.android.platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.config.GameSettings;
import app.config.Platform;
import app.decorator.RenderLayer;
import app.engine.GameState;
import app.game.session.GameSession2;
import app.game.session.ProgramBase;
import app.util.log.Log2;
import app.notice.EphemeraCategory;
import app.render.gl.RenderApi;
import app.render.shader.ColorProgram;
import app.render.shader.EffectProgram;
import app.render.shader.MenuProgram;
import app.render.shader.TextureProgram;
import app.render.program.NamedProgram;
import app.render.background.BackgroundSingleTileLayer;
import app.render.background.BackgroundSubChunkTileLayer;
import app.render.hud.text.FloatingTextLayer;
import render.decorator.DecoratorLayer;
import app.render.character.CharacterRenderer;
import app.render.character.EntityHealthBarLayer;
import render.layer.fade.FullFadeLayer;
import app.render.highlight.HighlightRenderer;
import render.layer.item.ItemLayer;
import render.layer.marker.MarkerLayer;
import app.render.background2.SpaceBackground;
import app.render.text.UiRenderer;
import app.render.tiles.TileLayer;
import app.render.shape.ShapeRegistry;
import app.render.color.Color;
import app.texture.source.TextureGroup;
import app.texture.source.TextureSource;
import app.world.config.MapRegistry;
import com.brararix.android.R;
import com.brararix.android.render.gl.GlesDriver;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class AndroidRenderer extends ProgramBase<GL10> {
		
	/**
	 * Filled by upload with one GL texture name per group. applyState and getTextureId read it, so
	 * neither works before upload has run.
	 */
	private final Map<TextureGroup, Integer> textureIds = new EnumMap<TextureGroup, Integer>(TextureGroup.class);
	/**
	 * The clear colour is split into floats once here because glClearColor takes separate
	 * components, and upload calls glClearColor.
	 */
	private final float clearRed;
	private final float clearGreen;
	private final float clearBlue;
	private final float clearAlpha;
	/**
	 * Kept as the Android subtype so upload can reach the activity's resources to decode
	 * drawables.
	 */
	private final AndroidGameState engine;
		
	public AndroidRenderer(AndroidGameState engine, GameSettings gameSettings) {
		super("Android Render", engine, gameSettings);
		this.engine = engine;
		
		final Color fillColor = gameSettings.getFillColor();
		clearRed = fillColor.red();
		clearGreen = fillColor.green();
		clearBlue = fillColor.blue();
		clearAlpha = fillColor.alpha();
	}
	
	/* WARNING!
	 * YOU MUST USE GLES20 AND NOT GL10/1 when on
	 * the android platform.
	 */

	@Override
	protected void onProgramChange(GL10 resources, NamedProgram<GL10> program) {
		// getProgram supplies the GL program handle, and glUseProgram makes it current for every
		// draw call that follows.
		final int renderId = program.getProgram();
		GLES20.glUseProgram(renderId);
	}

	@Override
	public void updateView(GameSession2<GL10> session, GL10 resources, int width, int height) {
		// The scissor box is set to the whole surface because upload enables the scissor test. A
		// stale, smaller box would clip drawing after a resize.
		GLES20.glViewport(0, 0, width, height);
		GLES20.glScissor(0, 0, width, height);
	}

	@Override
	protected List<NamedProgram<GL10>> createPrograms(GameSettings gameSettings) {
		// Every program is built on the base class's shared render API.
		RenderApi<GL10> renderApi = super.getRenderer();
		Platform platform = Platform.ANDROID;
		
		TextureProgram textureProgram = new TextureProgram<>(platform, renderApi);
		MenuProgram menuProgram = new MenuProgram<>(platform, renderApi);
		EffectProgram effectProgram = new EffectProgram<>(platform, renderApi);
		ColorProgram colorProgram = new ColorProgram<>(platform, renderApi);
		
		// Collect all programs in a list.
		List<NamedProgram<GL10>> programs = new ArrayList<>();
		programs.add(textureProgram);
		programs.add(menuProgram);
		programs.add(effectProgram);
		programs.add(colorProgram);
		return programs;
	}

	@Override
	protected Map<GameState, List<TileLayer<GL10>>> createModePrograms(GameSession2<GL10> session,
		GameSettings gameSettings) {
		
		Map<GameState, List<TileLayer<GL10>>> programMap = new HashMap<>();
		
		// The cast requires the base renderer to be a GlesDriver, otherwise it throws
		// ClassCastException.
		GlesDriver renderApi = (GlesDriver) super.getRenderer();
		// One ShapeRegistry is shared by every layer built in this method.
		ShapeRegistry shapeRegistry = new ShapeRegistry();
		MapRegistry mapRegistry = session.getGameServices().getMapRegistry();
		
		// These lookups by class find the programs made in createPrograms, so that method must run
		// first and must include each class asked for here.
		MenuProgram menuProgram = super.getProgram(MenuProgram.class);
		TextureProgram textureProgram = super.getProgram(TextureProgram.class);
		EffectProgram effectProgram = super.getProgram(EffectProgram.class);
		ColorProgram colorProgram = super.getProgram(ColorProgram.class);
		
		// Reuse some layers for all modes.
		UiRenderer<GL10> uiRenderer = new UiRenderer<>(menuProgram, renderApi);
		// The same uiRenderer and spaceBackground instances go into several mode lists, so any
		// state they hold carries across mode changes.
		SpaceBackground<GL10> spaceBackground = new SpaceBackground<>(shapeRegistry, textureProgram, renderApi);
		
		List<TileLayer<GL10>> list;
		
		// Unused layers
		list = new ArrayList<>();
		// The loading state maps to an empty list, so a frame in that state only clears the
		// screen.
		programMap.put(GameState.GAME_STATE_LOADING, list);
		
		list = new ArrayList<>();
		list.add(uiRenderer);
		programMap.put(GameState.SAVE_SLOT_LOADING, list);		
		
		list = new ArrayList<>();
		list.add(uiRenderer);
		programMap.put(GameState.INTRO_PLAY, list);
		
		list = new ArrayList<>();
		list.add(spaceBackground);
		list.add(uiRenderer);
		programMap.put(GameState.OUTSIDE_GAME_MENU, list);
		
		list = new ArrayList<>();
		list.add(spaceBackground);
		// The credits screen draws floating text between the background and the UI.
		list.add(new FloatingTextLayer<GL10>(menuProgram, renderApi));
		list.add(uiRenderer);
		programMap.put(GameState.CREDITS, list);
		
		// Layers during gameplay mode.
		List<TileLayer<GL10>> gamePlay = new ArrayList<TileLayer<GL10>>();
		gamePlay.add(spaceBackground);
		// The background and tile layers read the current map through mapRegistry.
		gamePlay.add(new BackgroundSubChunkTileLayer<GL10>(shapeRegistry, mapRegistry, textureProgram, renderApi));
		gamePlay.add(new BackgroundSingleTileLayer<GL10>(shapeRegistry, mapRegistry, textureProgram, renderApi));
		// The fully qualified name is needed because the imported TileLayer is the layer type used
		// in the lists, not this class.
		gamePlay.add(new app.render.background.TileLayer<GL10>(shapeRegistry, mapRegistry, colorProgram, renderApi));
		// Each HighlightRenderer is placed right after the layer for its EphemeraCategory, so that
		// category's highlights come directly after it in the list.
		gamePlay.add(new HighlightRenderer<GL10>(shapeRegistry, textureProgram, EphemeraCategory.WORLD_TILE, renderApi));
		gamePlay.add(new HighlightRenderer<GL10>(shapeRegistry, textureProgram, EphemeraCategory.BACKGROUND_EFFECT, renderApi));
		// The decorator layer appears twice, once BELOW_CHARACTER and once ABOVE_CHARACTER, with
		// CharacterRenderer between them in the list.
		gamePlay.add(new DecoratorLayer<GL10>(session.getDecoratorState(), session.getEphemeralStore(), session.getAccountState(), shapeRegistry, textureProgram, renderApi, RenderLayer.BELOW_CHARACTER));
		gamePlay.add(new HighlightRenderer<GL10>(shapeRegistry, textureProgram, EphemeraCategory.DECORATOR, renderApi));
		gamePlay.add(new ItemLayer<GL10>(session.getAchievementState(), session.getQuestState(), session.getEphemeraState().getAnimationLibrary(), shapeRegistry, textureProgram, renderApi));
		gamePlay.add(new HighlightRenderer<GL10>(shapeRegistry, textureProgram, EphemeraCategory.ITEM, renderApi));
		// Characters are the only gameplay layer here that uses the effect program.
		gamePlay.add(new CharacterRenderer<GL10>(shapeRegistry, effectProgram, renderApi, gameSettings));
		gamePlay.add(new HighlightRenderer<GL10>(shapeRegistry, textureProgram, EphemeraCategory.CHARACTER, renderApi));
		gamePlay.add(new DecoratorLayer<GL10>(session.getDecoratorState(), session.getEphemeralStore(), session.getAccountState(), shapeRegistry, textureProgram, renderApi, RenderLayer.ABOVE_CHARACTER));
		gamePlay.add(new EntityHealthBarLayer<GL10>(shapeRegistry, textureProgram, renderApi));
		gamePlay.add(new HighlightRenderer<GL10>(shapeRegistry, textureProgram, EphemeraCategory.FOREGROUND_EFFECT, renderApi));
		gamePlay.add(new MarkerLayer<GL10>(session.getDecoratorState(), session.getEphemeralStore(), shapeRegistry, textureProgram, renderApi, gameSettings));
		// The fade layer comes after every world layer but before uiRenderer, which is appended
		// last.
		gamePlay.add(new FullFadeLayer<GL10>(shapeRegistry, mapRegistry, colorProgram, renderApi));
		
		// Display last.
		gamePlay.add(uiRenderer);
		// Game play mode configuration complete.
		programMap.put(GameState.GAME_PLAY, gamePlay);
		
		// Any GameState not put above has no entry in this map.
		return programMap;
	}


	/**
	 * Texture sources come from the session's animation library as a map keyed by TextureGroup.
	 */
	@Override
	protected Map<TextureGroup, ? extends TextureSource> createStates(GameSession2<GL10> session, GameSettings gameSettings) {
		// Fetch all texture sources from the session.
		return session.getGameServices().getAnimationLibrary().getPackAnimations();
	}

	@Override
	protected void applyState(GL10 resources, TextureGroup group) {
		// Only texture unit 0 is used, so switching group replaces the previous binding instead of
		// adding to it.
		final int textureTarget = GLES20.GL_TEXTURE_2D;
		final int glActiveTexture = GLES20.GL_TEXTURE0;
		GLES20.glActiveTexture(glActiveTexture);
		
		// Bind texture in renderer..
		int textureId = getTextureId(group);
		GLES20.glBindTexture(textureTarget, textureId);
	}

	@Override
	protected void disableBlend(GL10 resources) {
		// Blending is turned off for layers that do not need it.
		GLES20.glDisable(GLES20.GL_BLEND);
	}

	@Override
	protected void enableBlend(GL10 resources, int src, int dst) {
		// src and dst are GL blend-factor constants and are passed straight to glBlendFunc.
		GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(src, dst);
	}

	/**
	 * This requires upload to have stored an id for the group. A missing entry unboxes null and
	 * throws NullPointerException.
	 */
	public int getTextureId(TextureGroup group) {
		return textureIds.get(group);
	}
	
	/**
	 * The steps run in order: global GL state, then every texture, then program initialization, so
	 * programs are set up only after all texture ids exist.
	 */
	@Override
	public boolean upload(GameSession2<GL10> session, GL10 resources) {
		// Fill background color when clearing
		GLES20.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);
		
		// Enable clipping to window boundaries.
		GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        // Restore the base render state.
        super.resetBlendState();	
		
		// Disable 3D depth feature.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // Cull triangles which normal is not towards the camera
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        // Counter-clockwise triangles face the front; back faces are culled.
        GLES20.glFrontFace(GLES20.GL_CCW);
        GLES20.glCullFace(GLES20.GL_BACK);
        
		// Decode textures at their original size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inScaled false stops Android from scaling the bitmap to screen density, so its pixels
		// match the source image.
		options.inScaled = false;
		// Temporary buffer used while decoding.
		options.inTempStorage = new byte[1024];
		
		// One texture is made per enum value. A value without a case is logged and skipped, which
		// leaves it with no id in textureIds.
		for(TextureGroup group : TextureGroup.values()) {
			int resourceId;
			
			switch(group) {
			case CHARACTERS:
				resourceId = R.drawable.character_texture;
				break;
			case DECORATORS:
				resourceId = R.drawable.decorator_texture;
				break;
			case ITEMS:
				resourceId = R.drawable.item_texture;
				break;
			case EPHEMERA:
				resourceId = R.drawable.ephemera_texture;
				break;
			case MENUS_AND_TEXT:
				resourceId = R.drawable.menu_text_texture;
				break;
			case TILES:
				resourceId = R.drawable.tiles_texture;
				break;
			default:
				Log2.errorWith("Unexepected texture pack type found " + group.getLabel(), this);
				continue;
			}
			
			// Decoding uses the application context's resources together with the shared options.
			Bitmap texture = BitmapFactory.decodeResource(engine.getActivity().getApplicationContext().getResources(),
					resourceId, options);
			
			// Creates a new texture, storing a single index value.
			int[] textureHandle = new int[1];
			// GL never hands out 0 as a texture name, so an id of 0 means generation failed. That
			// id is still bound and stored.
			GLES20.glGenTextures(1, textureHandle, 0);
			final int id = textureHandle[0];
			
			if(id == 0) {
				Log2.errorWith("****** May have failed to generate texture!", this);
			}
			
			// The texture must be bound before texImage2D because the upload goes to whatever is
			// bound to GL_TEXTURE_2D.
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
			// The bitmap becomes mip level 0 with no border.
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, texture, 0);
			
			// Nearest-neighbour sampling when the texture is magnified.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
			// Nearest-neighbour sampling when the texture is minified.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);

			// Clamp texture coordinates to the edge.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			// Clamping on both axes keeps coordinates at the edge of the image from wrapping round
			// to the opposite side.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			
			// Save the texture id for program changes during rendering.
			textureIds.put(group, id);
			
			// Clean up, texture loaded to opengl memory.
			texture.recycle();
		}
		
		// Now initialize shaders, etc.
		super.initializePrograms(session, resources);
		
		// upload returns true on every path, even when a texture fails.
		return true;
	}

	@Override
	public void render(GameSession2<GL10> session, GL10 resources) {
		// The colour buffer is cleared on every frame, including frames skipped for a null
		// session.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		if (session == null) {
			Log2.warnWith("Skipping null game state render cycle...", this);
		} else {
			// Draw all scene elements as defined by current mode
            super.renderMode(session, resources);
		}

		// Report any errors.
		int errorCode = GLES20.glGetError();
		// glGetError reports one error flag per call, so the loop repeats until it returns 0
		// (GL_NO_ERROR) and logs each code with the current mode.
		while(errorCode != 0) {
			Log2.error("GL ERROR: " + " (" + (session == null ? "no session" : session.getModeState().getMode()) + ")" + errorCode);
			errorCode = GLES20.glGetError();
		}
		
		// Commit all render calls to the pipeline.
		GLES20.glFlush();
	}
}
