/*
 * Renders a game by drawing, on each call, the tile layers registered for the session's current
 * mode, and it keeps render state that those layers share. A subclass supplies texture states,
 * named programs and per-mode layer lists through three factory methods. The constructor calls
 * each of them once and turns the results into read-only maps and arrays. initializePrograms
 * initializes the programs and uploads the layers before any rendering. setState, setBlend and
 * setProgram remember the last value applied, so their matching abstract hook runs only when that
 * value changes.
 */
package app.game.session;

import app.config.GameSettings;
import app.engine.GameState;
import app.render.gl.RenderApi;
import app.render.program.NamedProgram;
import app.render.tiles.TileLayer;
import app.texture.source.TextureGroup;
import app.texture.source.TextureSource;
import app.util.log.Log2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ProgramBase<U> implements TileLayer<U> {
   /**
    * Last group passed to applyState, compared by reference; starts null.
    */
   private TextureGroup currentGroup;
   /**
    * Name of the last program handed to onProgramChange; null until the first setProgram call.
    */
   private String lastProgramName = null;
   /**
    * Blend cache read by setBlend; the factors stay -1 until blending is first enabled, and they
    * keep their values while blending is disabled.
    */
   private boolean blendEnabled = false;
   private int blendSrc = -1;
   private int blendDst = -1;
   private final String name;
   private final RenderApi<U> renderer;
   private final Map<TextureGroup, TextureSource> stateMap;
   private final Map<String, NamedProgram<U>> programMap;
   /**
    * Each mode's layers are fixed at construction, and each count field equals its array's length
    * and bounds the render loop for that mode.
    */
   private final TileLayer<U>[] gameStateLoadingPrograms;
   private final int gameStateLoadingCount;
   private final TileLayer<U>[] saveSlotLoadingPrograms;
   private final int saveSlotLoadingCount;
   private final TileLayer<U>[] introPlayPrograms;
   private final int introPlayCount;
   private final TileLayer<U>[] outsideGameMenuPrograms;
   private final int outsideGameMenuCount;
   private final TileLayer<U>[] gamePlayPrograms;
   private final int gamePlayCount;
   private final TileLayer<U>[] creditsPrograms;
   private final int creditsCount;
   private final TileLayer<U>[] shutdownPrograms;
   private final int shutdownCount;

   /**
    * The three factory methods run here, before any subclass constructor body, so an override must
    * not read the subclass's own instance fields, which still hold their default values.
    */
   public ProgramBase(String name, GameSession2<U> session, GameSettings settings) {
      this.name = name;
      this.renderer = session.getRenderApi();
      this.stateMap = Collections.unmodifiableMap(this.createStates(session, settings));
      // Keyed by getName, so of two programs with the same name only the later one is kept, and
      // the HashMap does not keep the order of the list.
      HashMap programs = new HashMap();
      Iterator programIterator = this.createPrograms(settings).iterator();

      while(programIterator.hasNext()) {
         NamedProgram program = (NamedProgram)programIterator.next();
         programs.put(program.getName(), program);
      }

      this.programMap = Collections.unmodifiableMap(programs);
      Map modePrograms = this.createModePrograms(session, settings);
      // One shared empty array for every mode whose list is absent, so the upload and render loops
      // for that mode run zero times.
      TileLayer[] empty = new TileLayer[0];
      List layers = (List)modePrograms.get(GameState.GAME_STATE_LOADING);
      // toArray copies the list in list order, so later changes to the subclass's list do not
      // change what is uploaded or drawn.
      this.gameStateLoadingPrograms = (TileLayer[])(layers == null ? empty : layers.toArray(new TileLayer[layers.size()]));
      this.gameStateLoadingCount = this.gameStateLoadingPrograms.length;
      layers = (List)modePrograms.get(GameState.SAVE_SLOT_LOADING);
      this.saveSlotLoadingPrograms = (TileLayer[])(layers == null ? empty : layers.toArray(new TileLayer[layers.size()]));
      this.saveSlotLoadingCount = this.saveSlotLoadingPrograms.length;
      layers = (List)modePrograms.get(GameState.INTRO_PLAY);
      this.introPlayPrograms = (TileLayer[])(layers == null ? empty : layers.toArray(new TileLayer[layers.size()]));
      this.introPlayCount = this.introPlayPrograms.length;
      layers = (List)modePrograms.get(GameState.OUTSIDE_GAME_MENU);
      this.outsideGameMenuPrograms = (TileLayer[])(layers == null ? empty : layers.toArray(new TileLayer[layers.size()]));
      this.outsideGameMenuCount = this.outsideGameMenuPrograms.length;
      layers = (List)modePrograms.get(GameState.GAME_PLAY);
      this.gamePlayPrograms = (TileLayer[])(layers == null ? empty : layers.toArray(new TileLayer[layers.size()]));
      this.gamePlayCount = this.gamePlayPrograms.length;
      layers = (List)modePrograms.get(GameState.CREDITS);
      this.creditsPrograms = (TileLayer[])(layers == null ? empty : layers.toArray(new TileLayer[layers.size()]));
      this.creditsCount = this.creditsPrograms.length;
      layers = (List)modePrograms.get(GameState.SHUTDOWN);
      this.shutdownPrograms = (TileLayer[])(layers == null ? empty : layers.toArray(new TileLayer[layers.size()]));
      this.shutdownCount = this.shutdownPrograms.length;
   }

   @Override
   public String getName() {
      return this.name;
   }

   /**
    * Each list's order is the upload and draw order for its mode; a layer listed under two modes
    * is uploaded once for each.
    */
   protected abstract Map<GameState, List<TileLayer<U>>> createModePrograms(GameSession2<U> session, GameSettings settings);

   /**
    * The result backs getState, which returns null for a group with no entry.
    */
   protected abstract Map<TextureGroup, ? extends TextureSource> createStates(GameSession2<U> session, GameSettings settings);

   protected abstract List<NamedProgram<U>> createPrograms(GameSettings settings);

   /**
    * Called by setState only when the group differs by reference from the last one applied.
    */
   protected abstract void applyState(U context, TextureGroup group);

   public RenderApi<U> getRenderer() {
      return this.renderer;
   }

   /**
    * Called by setProgram only when the program's name differs from the last name seen, so two
    * distinct programs sharing a name cause no switch.
    */
   protected abstract void onProgramChange(U context, NamedProgram<U> program);

   /**
    * Called by setBlend when blending turns on, or when its factors change while it is on.
    */
   protected abstract void enableBlend(U context, int srcFactor, int dstFactor);

   /**
    * Called by setBlend only on a change from enabled to disabled.
    */
   protected abstract void disableBlend(U context);

   /**
    * Looks the program up by simple class name. getProgram(SpriteProgram.class) finds the entry
    * whose getName is "SpriteProgram". A missing entry logs an error and returns null, while an
    * entry of another type returns null without logging.
    */
   protected <T extends NamedProgram<U>> T getProgram(Class<T> programClass) {
      NamedProgram program = (NamedProgram)this.programMap.get(programClass.getSimpleName());
      if (program == null) {
         Log2.error("ATTEMPT TO GET PROGRAM THAT ISNT STORED: " + programClass.getSimpleName());
         return null;
      } else {
         return programClass.isInstance(program) ? programClass.cast(program) : null;
      }
   }

   public TextureSource getState(TextureGroup group) {
      return (TextureSource)this.stateMap.get(group);
   }

   /**
    * Named programs initialize first, in hash-map order rather than creation order. Then layers
    * upload mode by mode, in the fixed order below. The first failure returns false at once, and
    * work already done is not undone. The renderer's logPendingErrors runs after every attempt, whether
    * it failed or not.
    */
   protected boolean initializePrograms(GameSession2<U> session, U context) {
      Iterator programIterator = this.programMap.values().iterator();

      while(programIterator.hasNext()) {
         NamedProgram program = (NamedProgram)programIterator.next();
         Log2.infoWith("Initializing program " + program.getName(), this);
         if (!program.initialize(context)) {
            this.renderer.logPendingErrors(context);
            Log2.errorWith("Failed to initialize program " + program.getName(), this);
            return false;
         }

         this.renderer.logPendingErrors(context);
         Log2.infoWith("Initialized program " + program.getName(), this);
      }

      // A single index serves all seven loops; a layer listed under several modes runs upload once
      // per mode.
      int i;
      for(i = 0; i < this.introPlayPrograms.length; ++i) {
         if (!this.introPlayPrograms[i].upload(session, context)) {
            this.renderer.logPendingErrors(context);
            Log2.error("Failed to gl initialize " + this.introPlayPrograms[i].getName());
            return false;
         }

         this.renderer.logPendingErrors(context);
         Log2.info("Initialized " + this.introPlayPrograms[i].getName());
      }

      for(i = 0; i < this.saveSlotLoadingPrograms.length; ++i) {
         if (!this.saveSlotLoadingPrograms[i].upload(session, context)) {
            this.renderer.logPendingErrors(context);
            Log2.error("Failed to gl initialize " + this.saveSlotLoadingPrograms[i].getName());
            return false;
         }

         this.renderer.logPendingErrors(context);
         Log2.info("Initialized " + this.saveSlotLoadingPrograms[i].getName());
      }

      for(i = 0; i < this.gameStateLoadingPrograms.length; ++i) {
         if (!this.gameStateLoadingPrograms[i].upload(session, context)) {
            this.renderer.logPendingErrors(context);
            Log2.error("Failed to gl initialize " + this.gameStateLoadingPrograms[i].getName());
            return false;
         }

         this.renderer.logPendingErrors(context);
         Log2.info("Initialized " + this.gameStateLoadingPrograms[i].getName());
      }

      for(i = 0; i < this.outsideGameMenuPrograms.length; ++i) {
         if (!this.outsideGameMenuPrograms[i].upload(session, context)) {
            this.renderer.logPendingErrors(context);
            Log2.error("Failed to gl initialize " + this.outsideGameMenuPrograms[i].getName());
            return false;
         }

         this.renderer.logPendingErrors(context);
         Log2.info("Initialized " + this.outsideGameMenuPrograms[i].getName());
      }

      for(i = 0; i < this.creditsPrograms.length; ++i) {
         if (!this.creditsPrograms[i].upload(session, context)) {
            this.renderer.logPendingErrors(context);
            Log2.error("Failed to gl initialize " + this.creditsPrograms[i].getName());
            return false;
         }

         this.renderer.logPendingErrors(context);
         Log2.info("Initialized " + this.creditsPrograms[i].getName());
      }

      for(i = 0; i < this.gamePlayPrograms.length; ++i) {
         if (!this.gamePlayPrograms[i].upload(session, context)) {
            this.renderer.logPendingErrors(context);
            Log2.error("Failed to gl initialize " + this.gamePlayPrograms[i].getName());
            return false;
         }

         this.renderer.logPendingErrors(context);
         Log2.info("Initialized " + this.gamePlayPrograms[i].getName());
      }

      for(i = 0; i < this.shutdownPrograms.length; ++i) {
         if (!this.shutdownPrograms[i].upload(session, context)) {
            this.renderer.logPendingErrors(context);
            Log2.error("Failed to gl initialize " + this.shutdownPrograms[i].getName());
            return false;
         }

         this.renderer.logPendingErrors(context);
         Log2.info("Initialized " + this.shutdownPrograms[i].getName());
      }

      // Reached only when every program initialized and every layer uploaded; with no programs and
      // no layers it returns true at once.
      return true;
   }

   /**
    * The mode is read on every call, so a mode change applies from the next call on; the blend,
    * group and program caches carry over from one layer to the next.
    */
   protected void renderMode(GameSession2<U> session, U context) {
      GameState mode = session.getModeState().getMode();
      switch(mode) {
      // Draws nothing, and the info message is logged on every call made in this mode.
      case INITIAL_LAUNCH:
         Log2.info("Launch render...skipping");
         break;
      case INTRO_PLAY:
         for(int i = 0; i < this.introPlayCount; ++i) {
            this.introPlayPrograms[i].render(session, context);
         }
         break;
      case OUTSIDE_GAME_MENU:
         for(int i = 0; i < this.outsideGameMenuCount; ++i) {
            this.outsideGameMenuPrograms[i].render(session, context);
         }
         break;
      case SAVE_SLOT_LOADING:
         for(int i = 0; i < this.saveSlotLoadingCount; ++i) {
            this.saveSlotLoadingPrograms[i].render(session, context);
         }
         break;
      case GAME_PLAY:
         for(int i = 0; i < this.gamePlayCount; ++i) {
            this.gamePlayPrograms[i].render(session, context);
         }
         break;
      case GAME_STATE_LOADING:
         for(int i = 0; i < this.gameStateLoadingCount; ++i) {
            this.gameStateLoadingPrograms[i].render(session, context);
         }
         break;
      case CREDITS:
         for(int i = 0; i < this.creditsCount; ++i) {
            this.creditsPrograms[i].render(session, context);
         }
         break;
      case SHUTDOWN:
         for(int i = 0; i < this.shutdownCount; ++i) {
            this.shutdownPrograms[i].render(session, context);
         }
         break;
      // Any GameState value without a case above logs a warning and draws nothing.
      default:
         Log2.warnWith("Unhandled engine mode in render: " + session.getModeState().getMode(), this);
      }

   }

   /**
    * After this, the next setBlend call with enabled true always reaches enableBlend, while
    * a call with enabled false is skipped.
    */
   protected void resetBlendState() {
      this.blendEnabled = false;
      this.blendSrc = -1;
      this.blendDst = -1;
   }

   /**
    * Compares by reference, not equals: while currentGroup is still null, a call with null applies
    * nothing, and a new instance is applied even if it equals the old one by value.
    */
   public void setState(U context, TextureGroup group) {
      if (this.currentGroup != group) {
         this.applyState(context, group);
         this.currentGroup = group;
      }

   }

   /**
    * Example: after (true, 1, 2), a repeat (true, 1, 2) does nothing, (true, 1, 3) calls
    * enableBlend, and (false, 1, 3) calls disableBlend; a later (true, 1, 3) still reaches
    * enableBlend because the flag changed.
    */
   public void setBlend(U context, boolean enabled, int srcFactor, int dstFactor) {
      // Only touch the renderer when the enabled flag or the blend factors actually change
      if (this.blendEnabled != enabled || enabled && (this.blendSrc != srcFactor || this.blendDst != dstFactor)) {
         this.blendEnabled = enabled;
         if (enabled) {
            this.enableBlend(context, srcFactor, dstFactor);
            this.blendSrc = srcFactor;
            this.blendDst = dstFactor;
         } else {
            this.disableBlend(context);
         }

      }
   }

   /**
    * The first call always switches because lastProgramName starts null; after that the name alone
    * decides.
    */
   public void setProgram(U context, NamedProgram<U> program) {
      if (!program.getName().equals(this.lastProgramName)) {
         this.onProgramChange(context, program);
         this.lastProgramName = program.getName();
      }
   }

   /**
    * Left to the subclass; the base stores no viewport size.
    */
   public abstract void updateView(GameSession2<U> session, U context, int width, int height);
}
