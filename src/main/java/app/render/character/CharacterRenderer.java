/*
 * Draws the characters in view, NPCs and the player, as textured single-tile quads. Each quad
 * carries five texture layers: armor background, item background, body, item foreground and armor
 * foreground. render walks the chunks covering the view, filters entries by local tile range,
 * visibility, world bounds and an invisibility status, and hands each one to renderActor.
 * renderActor picks the body-part order from the facing, resolves animation frames for the body,
 * equipment and player customizations, writes the layer rectangles with setLayerBounds, builds the
 * shared transform and draws with drawTileLayers. upload must succeed before render, because it
 * creates the vertex array, fills the buffers and reads the show-all setting. The transform,
 * outputMatrix and attributeBuffer are shared by every draw, so each pass overwrites the previous
 * one's values.
 */
package app.render.character;

import app.avatar.ItemSlot;
import app.avatar.LayeredItem;
import app.avatar.SlotItem;
import app.config.GameSetting;
import app.config.GameSettings;
import entity.CharacterBase;
import app.creature.ActionType;
import app.creature.AnimationKey;
import app.creature.AnimationSet;
import app.creature.BodyPart;
import app.creature.CharacterDefinition;
import app.character.action.ActionTask;
import npc.ScriptedNpc;
import app.metrics.filter.StatusEffect;
import app.geometry.GridPoint;
import app.geometry.Direction;
import app.geometry.Edge;
import app.geometry.Texel;
import app.geometry.Tile;
import app.geometry.Vector3F;
import app.geometry.XyTransform;
import app.item.ItemLocation;
import app.item.ItemDatabase;
import app.item.ItemDefinition;
import app.item.ItemInstance;
import app.item.ItemType;
import app.item.Item;
import game.item.equip.EquipSlot;
import game.item.equip.EquippedGear;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import app.util.math.MatrixUtil;
import app.path.plan.PossiblePlan;
import app.animation.model.AnimationClip;
import app.animation.model.AnimationLibrary;
import app.render.gl.MatrixOps;
import app.render.gl.RenderApi;
import app.render.gl.Uniform;
import app.render.gl.VertexAttribute;
import app.render.buffer.PrimitiveType;
import app.render.buffer.ShortIndexBuffer;
import app.render.buffer.TexturedVertexBuffer;
import app.render.shader.EffectProgram;
import app.render.layer.LayerOffsets;
import app.render.tiles.TileLayer;
import app.render.lighting.Palette;
import app.render.shape.ShapeRegistry;
import app.render.shape.mesh.SingleTileMesh;
import app.render.shape.mesh.TileShape;
import app.texture.source.TextureGroup;
import app.texture.source.TextureSource;
import app.state.ItemDiscovery;
import app.state.TurnState;
import app.game.session.GameSession2;
import app.game.session.ProgramBase;
import world.npc.NpcChunk;
import world.npc.NpcChunkEntry;

import java.util.List;
import java.util.Set;

/**
 * Holds one vertex array, one textured vertex buffer and one index buffer, set up by upload and
 * reused for every quad that render draws.
 */
public class CharacterRenderer<U> implements TileLayer<U> {
    /**
     * Order in which renderActor draws body parts when facing left; the right hand comes first and
     * the left hand last. The other facing arrays give the same kind of order for their
     * directions.
     */
    private static final BodyPart[] leftFacingParts = new BodyPart[]{BodyPart.HAND_RIGHT, BodyPart.FOOT_LEFT, BodyPart.FOOT_RIGHT, BodyPart.BODY, BodyPart.HEAD, BodyPart.HAND_LEFT};
    private static final BodyPart[] rightFacingParts = new BodyPart[]{BodyPart.HAND_LEFT, BodyPart.FOOT_RIGHT, BodyPart.FOOT_LEFT, BodyPart.BODY, BodyPart.HEAD, BodyPart.HAND_RIGHT};
    private static final BodyPart[] upFacingParts = new BodyPart[]{BodyPart.HAND_RIGHT, BodyPart.HAND_LEFT, BodyPart.FOOT_RIGHT, BodyPart.FOOT_LEFT, BodyPart.BODY, BodyPart.HEAD};
    private static final BodyPart[] downFacingParts = new BodyPart[]{BodyPart.FOOT_LEFT, BodyPart.FOOT_RIGHT, BodyPart.BODY, BodyPart.HEAD, BodyPart.HAND_LEFT, BodyPart.HAND_RIGHT};
    /**
     * Replaces the facing order when the animation set reports an OTHER part, so such characters
     * are drawn as a single part.
     */
    private static final BodyPart[] otherParts = new BodyPart[]{BodyPart.OTHER};
    /**
     * Empty layer rectangle used for every texture slot that has nothing to show, and wherever a
     * frame name is not found in the texture source.
     */
    private static final Edge defaultBounds = new Edge(Texel.of(-1.0f, -1.0f), Texel.of(-1.0f, -1.0f));

    /**
     * False until upload reads IS_SHOW_ALL_NPCS from the account settings; render consults it to
     * decide whether NPCs off the visible tiles are filtered.
     */
    private boolean showAllNpcs;
    /**
     * Index list of the single-tile mesh, copied into fanBuffer by upload and drawn as a triangle
     * fan.
     */
    private final short[] indices = SingleTileMesh.indices();
    /**
     * One-element output array for generateVertexArrays; element 0 is the name bound at the start
     * of each renderActor call.
     */
    private final int[] vertexArray = new int[1];
    private final EffectProgram<U> program;
    private final RenderApi<U> drawContext;
    private final String simpleName;
    private final TexturedVertexBuffer<U> attributeBuffer;
    private final ShortIndexBuffer<U> fanBuffer;
    private final SingleTileMesh tileSource;
    private final Vector3F tileScale;
    private final MatrixOps<U> transform;
    private final MatrixOps<U> outputMatrix;
    /**
     * The three size-class factors are read once here; settings changed later do not reach this
     * renderer.
     */
    private final float runtScale;
    private final float eliteScale;
    private final float monstrousScale;

    public CharacterRenderer(ShapeRegistry shapeRegistry, EffectProgram<U> program, RenderApi<U> drawContext, GameSettings settings) {
        this.program = program;
        this.drawContext = drawContext;
        this.simpleName = CharacterRenderer.class.getSimpleName();
        // setLayerBounds writes texture slots 0 through 4 of this buffer, one per layer.
        this.attributeBuffer = new TexturedVertexBuffer<>(drawContext, 5, 5, 3);
        this.fanBuffer = new ShortIndexBuffer<>(drawContext, this.indices.length);
        // The cast throws ClassCastException if the registry returns any other shape type for
        // SINGLE_TILE.
        this.tileSource = (SingleTileMesh) shapeRegistry.shapeFor(TileShape.SINGLE_TILE);
        // The mesh centre is used as a scale factor in every part transform, after the position
        // offsets and before the part's own scale.
        this.tileScale = this.tileSource.getCenter();
        // Two separate matrices: transform is rebuilt for every pass, and outputMatrix receives
        // its product with the view and projection matrices in drawTileLayers.
        this.transform = drawContext.acquireMatrixOps();
        this.outputMatrix = drawContext.acquireMatrixOps();
        this.runtScale = settings.getFloat(GameSetting.RUNT_SCALE_FACTOR);
        this.eliteScale = settings.getFloat(GameSetting.ELITE_SCALE_FACTOR);
        this.monstrousScale = settings.getFloat(GameSetting.MONSTROUS_SCALE_FACTOR);
    }

    /**
     * Builds the transform for one hand pass. The order is: world position and layer offset;
     * size-class offset and scale, where monstrous wins over elite and elite over runt; part
     * offset; tile scale; part scale; part rotation. Last come the item frame's offset, scale and
     * rotation, applied relative to the part.
     */
    private void applyPartTransform(float x, float y, XyTransform bodyPart, XyTransform offsetFrame, boolean isRunt, boolean isElite, boolean isMonstrous, float runtOffset, float eliteOffset, float monstrousOffset) {
        // Reset first, because the transform is shared and still holds the previous pass.
        this.transform.reset();
        this.transform.translate(x, y, LayerOffsets.layerOffsetMedium());
        if (isMonstrous) {
            this.transform.translate(0.0f, monstrousOffset, 0.0f);
            this.transform.scale(this.monstrousScale, this.monstrousScale, 1.0f);
        } else if (isElite) {
            this.transform.translate(0.0f, eliteOffset, 0.0f);
            this.transform.scale(this.eliteScale, this.eliteScale, 1.0f);
        } else if (isRunt) {
            this.transform.translate(0.0f, runtOffset, 0.0f);
            this.transform.scale(this.runtScale, this.runtScale, 1.0f);
        }
        if (bodyPart != null) {
            this.transform.translate(bodyPart.getTranslateX(), bodyPart.getTranslateY(), 0.0f);
        }
        this.transform.scale(this.tileScale.getX(), this.tileScale.getY(), this.tileScale.getZ());
        // With no item frame the part's own scale applies. With a frame, the frame's scale is used
        // in its place, so an item is not stretched by the hand's scale.
        if (offsetFrame == null && bodyPart != null) {
            this.transform.scale(bodyPart.getScaleX(), bodyPart.getScaleY(), 1.0f);
        }
        if (bodyPart != null) {
            this.transform.rotate(bodyPart.getCachedRotation(), 0.0f, 0.0f, 1.0f);
        }
        // Item frame steps come after the part rotation, so the frame offset is measured in the
        // part's rotated axes.
        if (offsetFrame != null) {
            this.transform.translate(offsetFrame.getTranslateX(), offsetFrame.getTranslateY(), 0.0f);
        }
        if (offsetFrame != null) {
            this.transform.scale(offsetFrame.getScaleX(), offsetFrame.getScaleY(), 1.0f);
        }
        if (offsetFrame != null) {
            this.transform.rotate(offsetFrame.getCachedRotation(), 0.0f, 0.0f, 1.0f);
        }
    }

    /**
     * Returns null when no customization is active for the slot. Otherwise returns the sprite name
     * for the given facing, which can itself be null.
     */
    private static String getPartSprite(GameSession2<?> session, ItemSlot slot, Direction direction) {
        SlotItem item = session.getAssetCache().getActiveCustomization(slot);
        if (item == null) {
            return null;
        }
        return item.getSideImage(direction);
    }

    /**
     * Maps a body part to the equipment slot read from EquippedGear. Both feet share FEET; OTHER
     * and any unlisted part give null, and that null is passed straight to equipment.get.
     */
    private static EquipSlot toEquipSlot(BodyPart part) {
        switch (part) {
            case FOOT_LEFT:
            case FOOT_RIGHT:
                return EquipSlot.FEET;
            case BODY:
                return EquipSlot.CHEST;
            case HEAD:
                return EquipSlot.HEAD;
            case HAND_LEFT:
                return EquipSlot.LEFT_HAND;
            case HAND_RIGHT:
                return EquipSlot.RIGHT_HAND;
            default:
                return null;
        }
    }

    /**
     * Inclusive on all four edges: a point exactly on minX or maxY still counts as inside. For
     * example, px = 5 with minX 0 and maxX 5 passes.
     */
    private static boolean isWithinBounds(double px, double py, double minX, double minY, double maxX, double maxY) {
        if (px < minX) {
            return false;
        }
        if (px > maxX) {
            return false;
        }
        if (py < minY) {
            return false;
        }
        if (py > maxY) {
            return false;
        }
        return true;
    }

    /**
     * Draws one character at world position (x, y). The steps are: choose the animation set, work
     * out the hand-swap flags for attacks, pick the part order and the item locations from the
     * facing, then for each part resolve the body, item and armor frames and draw one pass (three
     * for hands). Player cosmetics for the part follow. The shared vertex array is bound for the
     * whole part loop.
     */
    private void renderActor(U state, GameSession2<U> context, TextureSource textureSource, CharacterBase character, CharacterDefinition definition, float x, float y, MatrixOps<?> projection, MatrixOps<?> modelView) {
        ItemLocation fgGroup;
        ItemLocation bgGroup;
        BodyPart[] parts;
        boolean directional;
        long effectiveTime;
        int leftHandUsesTwoHand;
        AnimationSet swapAnimationSet;
        int rightHandUsesTwoHand;
        boolean isElite;
        boolean isRunt;
        boolean isMonstrous;
        // The animation set is keyed by the character's behavior. When it is missing, a warning is
        // logged and nothing is bound or drawn.
        AnimationSet animationSet = definition.getAnimation(character.getBehavior());
        if (animationSet == null) {
            Log2.warnWith("Missing animation for '" + character.getOwnerName() + "' " + character.getBehavior().name(), this);
            return;
        }
        // Only ScriptedNpc characters have a size class; every other character is drawn at normal
        // size.
        if (character instanceof ScriptedNpc) {
            ScriptedNpc npc = (ScriptedNpc) character;
            isRunt = npc.isRunt();
            isElite = npc.isElite();
            isMonstrous = npc.isMonstrous();
        } else {
            isElite = false;
            isRunt = false;
            isMonstrous = false;
        }
        long frameTime = character.getEffectiveTime();
        if (character.getBehavior().getState() == ActionType.IDLE) {
            // shift idle animations by tile position so neighbouring characters do not move in lockstep
            frameTime += character.getLocation().getX() % 64L * 33L + character.getLocation().getY() % 64L * 33L;
        }
        // Worked example of the idle shift: a tile at (10, 70) adds 10*33 + 6*33 = 528 to the
        // clock. Java's % keeps the sign, so negative coordinates shift the clock backwards.
        long effectiveTime2 = frameTime;
        TurnState turnState = context.getEphemeralStore();
        ItemDiscovery itemDiscovery = context.getQuestState();
        ItemDatabase itemDatabase = context.getGameServices().getItemDatabase();
        Tile tile = character.getLocation();
        // Passed to Palette.shade together with the tile, so the shading matches this character's
        // level.
        long level = character.getCreatedAt();
        EquippedGear equipment = character.getAnimator().getEquipment();
        Direction direction = character.getBehavior().getDirection();
        // The local names do not match the getters. drawTileLayers binds position (effect
        // background) to texture slot 0, opacity (equip background) to slot 1, rotation
        // (character) to slot 2, scale (equip foreground) to slot 3 and textureOffset (effect
        // foreground) to slot 4. tintUniform is the matrix uniform that receives the combined
        // matrix.
        VertexAttribute<U> m0 = this.program.getPositionAttribute();
        VertexAttribute<U> ambientLight = this.program.getSrcColorAttribute();
        VertexAttribute<U> opacity = this.program.getEquipBgAttribute();
        VertexAttribute<U> position = this.program.getEffectBgAttribute();
        VertexAttribute<U> rotation = this.program.getCharacterAttribute();
        VertexAttribute<U> scale = this.program.getEquipFgAttribute();
        VertexAttribute<U> textureOffset = this.program.getEffectFgAttribute();
        Uniform<U> tintUniform = this.program.getMatrixUniform();
        // During an attack, a hand whose flag ends up set takes its clip from the idle animation
        // instead, via swapAnimationSet. Each flag starts as 1 when that hand holds an item whose
        // group is a weapon.
        if (ActionType.ATTACK == character.getBehavior().getState()) {
            EquipSlot leftHand = EquipSlot.LEFT_HAND;
            ItemInstance itemAttackL = equipment.get(leftHand);
            if (itemAttackL == null || !itemAttackL.getDefinition().getGroup().isWeapon()) {
                leftHandUsesTwoHand = 0;
            } else {
                leftHandUsesTwoHand = 1;
            }
            EquipSlot rightHand = EquipSlot.RIGHT_HAND;
            ItemInstance itemAttackR = equipment.get(rightHand);
            if (itemAttackR == null || !itemAttackR.getDefinition().getGroup().isWeapon()) {
                rightHandUsesTwoHand = 0;
            } else {
                rightHandUsesTwoHand = 1;
            }
            // Left hand empty and right hand holding a non-weapon: the left hand takes the idle
            // pose. If the right item is a weapon, the right flag stays 1.
            if (itemAttackL == null && itemAttackR != null) {
                if (rightHandUsesTwoHand == 0) {
                    leftHandUsesTwoHand = 1;
                    rightHandUsesTwoHand = 0;
                }
            } else if (itemAttackL == null || itemAttackR != null) {
                if (itemAttackL != null && ItemType.MELEE_TWO_HAND == itemAttackL.getDefinition().getGroup()) {
                    leftHandUsesTwoHand = 1;
                }
            } else if (leftHandUsesTwoHand == 0) {
                rightHandUsesTwoHand = 1;
                leftHandUsesTwoHand = 0;
            }
            // At most one hand swaps. When both flags are set, facing LEFT_X keeps the right
            // hand's swap and every other facing keeps the left's. For example, two weapons facing
            // right leave only the left hand in the idle pose.
            if (leftHandUsesTwoHand != 0 && rightHandUsesTwoHand != 0) {
                if (Direction.LEFT_X == character.getBehavior().getDirection()) {
                    leftHandUsesTwoHand = 0;
                } else {
                    rightHandUsesTwoHand = 0;
                }
            }
            // A missing idle animation falls back to the attack set, so the swapped hand is drawn
            // with the normal attack frames.
            if (leftHandUsesTwoHand != 0 || rightHandUsesTwoHand != 0) {
                swapAnimationSet = definition.getAnimation(AnimationKey.fromStateAndDirection(ActionType.IDLE, character.getBehavior().getDirection()));
                if (swapAnimationSet == null) {
                    Log2.warnWith("**** Missing idle state for hand swap - failing back to attack", this);
                    swapAnimationSet = animationSet;
                }
            } else {
                swapAnimationSet = null;
            }
        } else {
            swapAnimationSet = null;
            leftHandUsesTwoHand = 0;
            rightHandUsesTwoHand = 0;
        }
        // The facing picks the part order and the foreground and background item locations. An
        // unknown direction logs an error and draws as left-facing with directional false, which
        // also turns off the two-handed skip for the left hand. effectiveTime equals the shifted
        // clock in every branch.
        switch (direction) {
            case LEFT_X:
                parts = leftFacingParts;
                fgGroup = ItemLocation.ON_CHARACTER_FG_LEFT;
                bgGroup = ItemLocation.ON_CHARACTER_BG_LEFT;
                directional = true;
                effectiveTime = effectiveTime2;
                break;
            case RIGHT_X:
                parts = rightFacingParts;
                fgGroup = ItemLocation.ON_CHARACTER_FG_RIGHT;
                bgGroup = ItemLocation.ON_CHARACTER_BG_RIGHT;
                directional = true;
                effectiveTime = effectiveTime2;
                break;
            case ABOVE_Y:
                parts = upFacingParts;
                fgGroup = ItemLocation.ON_CHARACTER_FG_UP;
                bgGroup = ItemLocation.ON_CHARACTER_BG_UP;
                directional = true;
                effectiveTime = effectiveTime2;
                break;
            case BELOW_Y:
                parts = downFacingParts;
                fgGroup = ItemLocation.ON_CHARACTER_FG_DOWN;
                bgGroup = ItemLocation.ON_CHARACTER_BG_DOWN;
                directional = true;
                effectiveTime = effectiveTime2;
                break;
            default:
                Log2.errorWith("Unhandled direction '" + direction + "' for state in " + getName(), this);
                effectiveTime = effectiveTime2;
                parts = leftFacingParts;
                fgGroup = ItemLocation.ON_CHARACTER_FG_LEFT;
                bgGroup = ItemLocation.ON_CHARACTER_BG_LEFT;
                directional = false;
                break;
        }
        // An OTHER part overrides the facing order, but the facing's item locations are still
        // used.
        if (animationSet.hasOtherPart()) {
            parts = otherParts;
        }
        // Binds the vertex array generated in upload; it is unbound at the end of this method.
        // The early return for a missing animation happens before this bind.
        this.drawContext.bindVertexArray(state, this.vertexArray[0]);
        // The buffer is cleared and refilled by Palette.shade for this character once before the
        // part loop; setLayerBounds then rewrites only the texture slots for each pass.
        this.attributeBuffer.clear();
        Palette.shade(this.attributeBuffer, context, tile, level);
        // Fetched lazily, at most once per call, and only when a player sprite, customization or
        // cosmetic needs a clip.
        AnimationLibrary equipmentLibrary = null;
        for (int i = 0; i < parts.length; i++) {
            BodyPart part = parts[i];
            // bodyTexture supplies the drawn texture, offsetTexture the placement of the part
            AnimationClip bodyTexture;
            AnimationClip offsetTexture;
            // Hands take their clip from the attack set or from the swap set, depending on their
            // flag; their placement comes from the same clip once offsetTexture is filled in
            // below.
            if (BodyPart.HAND_LEFT == part) {
                if (leftHandUsesTwoHand == 0 || swapAnimationSet == null) {
                    bodyTexture = animationSet.getPart(part);
                } else {
                    bodyTexture = swapAnimationSet.getPart(part);
                }
                offsetTexture = null;
            } else if (BodyPart.HAND_RIGHT != part) {
                bodyTexture = animationSet.getPart(part);
                AnimationClip overlayTexture;
                if (character.isPlayer()) {
                    String equipTexture;
                    if (BodyPart.HEAD == part) {
                        equipTexture = getPartSprite(context, ItemSlot.HEAD, direction);
                    } else if (BodyPart.BODY != part) {
                        equipTexture = null;
                    } else {
                        equipTexture = getPartSprite(context, ItemSlot.BODY, direction);
                    }
                    if (equipTexture != null) {
                        if (equipmentLibrary == null) {
                            equipmentLibrary = context.getGameServices().getAnimationLibrary();
                        }
                        overlayTexture = equipmentLibrary.getClip(equipTexture);
                    } else {
                        overlayTexture = null;
                    }
                    if (overlayTexture == null) {
                        overlayTexture = null;
                    }
                } else {
                    overlayTexture = null;
                }
                if (overlayTexture == null) {
                    offsetTexture = bodyTexture;
                } else {
                    offsetTexture = bodyTexture;
                    bodyTexture = overlayTexture;
                }
            } else {
                if (rightHandUsesTwoHand == 0 || swapAnimationSet == null) {
                    bodyTexture = animationSet.getPart(part);
                } else {
                    bodyTexture = swapAnimationSet.getPart(part);
                }
                offsetTexture = null;
            }
            // A part with no clip in the chosen set is skipped entirely, including its equipment
            // and cosmetics.
            if (bodyTexture != null) {
                if (offsetTexture == null) {
                    offsetTexture = bodyTexture;
                }
                // The frame name at the character's clock is looked up in the texture source; an
                // unknown name leaves the body layer empty.
                Edge bodyBounds = textureSource.findByName(bodyTexture.getNameFrames().itemAtClock(turnState, effectiveTime));
                if (bodyBounds == null) {
                    bodyBounds = defaultBounds;
                }
                // Placement frame at the same clock. It may be null, and every transform step that
                // reads it is guarded.
                XyTransform bodyPart = offsetTexture.getImageFrames().itemAtClock(turnState, effectiveTime);
                // For OTHER parts toEquipSlot gives null, and that null is used as the lookup key
                // here.
                ItemInstance equipment2 = equipment.get(toEquipSlot(part));
                // Layers with no item stay empty; the transforms stay null so the hand background
                // and foreground passes are skipped.
                Edge weaponBackgroundBounds = defaultBounds;
                Edge weaponForegroundBounds = defaultBounds;
                Edge armorBackgroundBounds = defaultBounds;
                Edge armorForegroundBounds = defaultBounds;
                XyTransform backgroundTransform = null;
                XyTransform foregroundTransform = null;
                if (equipment2 != null) {
                    // a two-handed weapon is drawn only once, with the right hand
                    if (!directional || BodyPart.HAND_LEFT != part || ItemType.MELEE_TWO_HAND != equipment2.getDefinition().getGroup()) {
                        // The weapon layers come from the clips of the item returned by
                        // getRandomizedItem, read at the facing's background and foreground
                        // locations.
                        Item visual = itemDiscovery.getRandomizedItem(itemDatabase, equipment2.getDefinition());
                        AnimationClip itemBg = visual.getStatType(bgGroup);
                        if (itemBg != null) {
                            weaponBackgroundBounds = textureSource.findByName(itemBg.getNameFrames().itemAtClock(turnState, effectiveTime));
                            // The transform is kept even when the frame name is not found, so a
                            // hand pass can still run with an empty texture.
                            backgroundTransform = itemBg.getImageFrames().itemAtClock(turnState, effectiveTime);
                            if (weaponBackgroundBounds == null) {
                                weaponBackgroundBounds = defaultBounds;
                            }
                        }
                        AnimationClip itemFg = visual.getStatType(fgGroup);
                        if (itemFg != null) {
                            weaponForegroundBounds = textureSource.findByName(itemFg.getNameFrames().itemAtClock(turnState, effectiveTime));
                            foregroundTransform = itemFg.getImageFrames().itemAtClock(turnState, effectiveTime);
                            if (weaponForegroundBounds == null) {
                                weaponForegroundBounds = defaultBounds;
                            }
                        }
                        // The armor layers come from a second lookup by getDefinitionGuid; a
                        // missing id, definition, clip or texture leaves them empty.
                        String appearanceId = equipment2.getDefinitionGuid();
                        if (appearanceId != null) {
                            ItemDefinition item4 = itemDatabase.getAbilityByName(appearanceId);
                            if (item4 != null) {
                                AnimationClip itemBgDef = item4.getStatType(bgGroup);
                                if (itemBgDef != null) {
                                    Edge def = textureSource.findByName(itemBgDef.getNameFrames().itemAtClock(turnState, effectiveTime));
                                    if (def != null) {
                                        armorBackgroundBounds = def;
                                    }
                                }
                                AnimationClip def2 = item4.getStatType(fgGroup);
                                if (def2 != null) {
                                    Edge def3 = textureSource.findByName(def2.getNameFrames().itemAtClock(turnState, effectiveTime));
                                    if (def3 != null) {
                                        armorForegroundBounds = def3;
                                    }
                                }
                            }
                        }
                    }
                } else if (character.isPlayer()) {
                    SlotItem playerItem;
                    if (BodyPart.HEAD == part) {
                        playerItem = context.getAssetCache().getActiveCustomization(ItemSlot.HAIR);
                    } else if (BodyPart.BODY != part) {
                        playerItem = null;
                    } else {
                        playerItem = context.getAssetCache().getActiveCustomization(ItemSlot.SHIRT);
                    }
                    if (playerItem != null) {
                        String playerTexture = playerItem.getSideImage(direction);
                        if (playerTexture != null) {
                            if (equipmentLibrary == null) {
                                equipmentLibrary = context.getGameServices().getAnimationLibrary();
                            }
                            AnimationClip item = equipmentLibrary.getClip(playerTexture);
                            if (item != null) {
                                weaponBackgroundBounds = textureSource.findByName(item.getNameFrames().itemAtClock(turnState, effectiveTime));
                                if (weaponBackgroundBounds == null) {
                                    weaponBackgroundBounds = defaultBounds;
                                }
                                foregroundTransform = item.getImageFrames().itemAtClock(turnState, effectiveTime);
                            }
                        }
                    }
                    // These two copies also run when no customization was found: the foreground
                    // slot mirrors the background slot, and both transforms take the same value,
                    // possibly null.
                    weaponForegroundBounds = weaponBackgroundBounds;
                    backgroundTransform = foregroundTransform;
                }
                // Non-hand parts are drawn in one pass with all five slots. The transform matches
                // applyPartTransform with no item frame, using the same size-class offsets: height
                // for monstrous, scale for elite, speed for runt.
                if (BodyPart.HAND_LEFT != part && BodyPart.HAND_RIGHT != part) {
                    setLayerBounds(armorBackgroundBounds, weaponBackgroundBounds, bodyBounds, weaponForegroundBounds, armorForegroundBounds);
                    this.transform.reset();
                    this.transform.translate(x, y, LayerOffsets.layerOffsetMedium());
                    if (isMonstrous) {
                        this.transform.translate(0.0f, definition.getHeight(), 0.0f);
                        this.transform.scale(this.monstrousScale, this.monstrousScale, 1.0f);
                    } else if (isElite) {
                        this.transform.translate(0.0f, definition.getScale(), 0.0f);
                        this.transform.scale(this.eliteScale, this.eliteScale, 1.0f);
                    } else if (isRunt) {
                        this.transform.translate(0.0f, definition.getSpeed(), 0.0f);
                        this.transform.scale(this.runtScale, this.runtScale, 1.0f);
                    }
                    if (bodyPart != null) {
                        this.transform.translate(bodyPart.getTranslateX(), bodyPart.getTranslateY(), 0.0f);
                    }
                    this.transform.scale(this.tileScale.getX(), this.tileScale.getY(), this.tileScale.getZ());
                    if (bodyPart != null) {
                        this.transform.scale(bodyPart.getScaleX(), bodyPart.getScaleY(), 1.0f);
                    }
                    if (bodyPart != null) {
                        this.transform.rotate(bodyPart.getCachedRotation(), 0.0f, 0.0f, 1.0f);
                    }
                    drawTileLayers(state, projection, modelView, m0, ambientLight, opacity, position, rotation, scale, textureOffset, tintUniform);
                } else {
                    // hands are drawn as separate background, hand and foreground passes
                    if (backgroundTransform != null) {
                        // Background pass: the body slot is empty and the item frame sets the
                        // placement. Both weapon layers and both armor layers are filled.
                        setLayerBounds(armorBackgroundBounds, weaponBackgroundBounds, defaultBounds, weaponForegroundBounds, armorForegroundBounds);
                        applyPartTransform(x, y, bodyPart, backgroundTransform, isRunt, isElite, isMonstrous, definition.getSpeed(), definition.getScale(), definition.getHeight());
                        drawTileLayers(state, projection, modelView, m0, ambientLight, opacity, position, rotation, scale, textureOffset, tintUniform);
                    }
                    // Hand pass: only the body slot holds a texture, placed by the hand's own
                    // frame and scale.
                    setLayerBounds(defaultBounds, defaultBounds, bodyBounds, defaultBounds, defaultBounds);
                    applyPartTransform(x, y, bodyPart, null, isRunt, isElite, isMonstrous, definition.getSpeed(), definition.getScale(), definition.getHeight());
                    drawTileLayers(state, projection, modelView, m0, ambientLight, opacity, position, rotation, scale, textureOffset, tintUniform);
                    if (foregroundTransform != null) {
                        // Foreground pass: the weapon foreground moves into slot 2 and the armor
                        // layers are repeated; it is drawn after the hand, so it is stacked on
                        // top.
                        setLayerBounds(armorBackgroundBounds, defaultBounds, weaponForegroundBounds, defaultBounds, armorForegroundBounds);
                        applyPartTransform(x, y, bodyPart, foregroundTransform, isRunt, isElite, isMonstrous, definition.getSpeed(), definition.getScale(), definition.getHeight());
                        drawTileLayers(state, projection, modelView, m0, ambientLight, opacity, position, rotation, scale, textureOffset, tintUniform);
                    }
                }
                // Cosmetics are drawn only for the player, after the part itself, using the part's
                // placement frame and the same clock.
                if (character.isPlayer()) {
                    List<LayeredItem> equippedItems = context.getAssetCache().getActiveCosmetics(part);
                    if (equippedItems != null && !equippedItems.isEmpty()) {
                        if (equipmentLibrary == null) {
                            equipmentLibrary = context.getGameServices().getAnimationLibrary();
                        }
                        renderLayers(state, textureSource, turnState, equipmentLibrary, bodyPart, equippedItems, direction, effectiveTime, x, y, projection, modelView, m0, ambientLight, opacity, position, rotation, scale, textureOffset, tintUniform);
                    }
                }
            }
        }
        // Unbinding the vertex array here leaves no vertex array bound for the renderers that run
        // afterwards.
        this.drawContext.bindVertexArray(state, 0);
    }

    /**
     * Each slot's count is reset before its quad coordinates are written, so calling this again
     * replaces the previous pass's rectangles instead of adding to them.
     */
    private void setLayerBounds(Edge layer0, Edge layer1, Edge layer2, Edge layer3, Edge layer4) {
        this.attributeBuffer.resetTextureCount(0);
        this.attributeBuffer.addQuadTexCoordsWithMid(0, layer0);
        this.attributeBuffer.resetTextureCount(1);
        this.attributeBuffer.addQuadTexCoordsWithMid(1, layer1);
        this.attributeBuffer.resetTextureCount(2);
        this.attributeBuffer.addQuadTexCoordsWithMid(2, layer2);
        this.attributeBuffer.resetTextureCount(3);
        this.attributeBuffer.addQuadTexCoordsWithMid(3, layer3);
        this.attributeBuffer.resetTextureCount(4);
        this.attributeBuffer.addQuadTexCoordsWithMid(4, layer4);
    }

    /**
     * Draws the single-tile fan with the current transform and texture slots. It combines the
     * transform with the view and projection into outputMatrix, loads that into the matrix
     * uniform, uploads both buffers, points each attribute at its offset in the interleaved
     * buffer, draws, then unbinds the buffers and disables the attributes so the next call starts
     * clean. The vertex array itself stays bound by the caller.
     */
    private void drawTileLayers(U state, MatrixOps<?> projection, MatrixOps<?> modelView,
                                VertexAttribute<U> m0, VertexAttribute<U> ambientLight, VertexAttribute<U> opacity, VertexAttribute<U> position,
                                VertexAttribute<U> rotation, VertexAttribute<U> scale, VertexAttribute<U> textureOffset, Uniform<U> tintUniform) {
        MatrixUtil.applyMatrices(this.drawContext, this.outputMatrix, this.transform, modelView, projection);
        tintUniform.setFloats(state, this.outputMatrix.getMatrix());
        // The whole attribute buffer is uploaded on every draw, because setLayerBounds has changed
        // the texture slots since the last one.
        this.attributeBuffer.upload(state);
        m0.enable(state);
        // Vertex positions start at byte 0, the colour at getOffsetBytes, and the five texture
        // slots at their own offsets, all sharing one stride.
        this.drawContext.setAttributePointer(state, m0, this.attributeBuffer.getStride(), 0L);
        ambientLight.enable(state);
        this.drawContext.setAttributePointer(state, ambientLight, this.attributeBuffer.getStride(), this.attributeBuffer.getOffsetBytes());
        position.enable(state);
        this.drawContext.setAttributePointer(state, position, this.attributeBuffer.getStride(), this.attributeBuffer.getTextureOffset(0));
        opacity.enable(state);
        this.drawContext.setAttributePointer(state, opacity, this.attributeBuffer.getStride(), this.attributeBuffer.getTextureOffset(1));
        rotation.enable(state);
        this.drawContext.setAttributePointer(state, rotation, this.attributeBuffer.getStride(), this.attributeBuffer.getTextureOffset(2));
        scale.enable(state);
        this.drawContext.setAttributePointer(state, scale, this.attributeBuffer.getStride(), this.attributeBuffer.getTextureOffset(3));
        textureOffset.enable(state);
        this.drawContext.setAttributePointer(state, textureOffset, this.attributeBuffer.getStride(), this.attributeBuffer.getTextureOffset(4));
        this.fanBuffer.upload(state);
        // The count comes from fanBuffer, which was filled once from the mesh indices in upload.
        this.drawContext.drawElements(state, PrimitiveType.TRIANGLE_FAN, this.fanBuffer.getCount());
        this.drawContext.unbindArrayBuffer(state);
        this.drawContext.unbindElementArrayBuffer(state);
        m0.disable(state);
        ambientLight.disable(state);
        position.disable(state);
        opacity.disable(state);
        rotation.disable(state);
        scale.disable(state);
        textureOffset.disable(state);
    }

    /**
     * Draws a player's cosmetic layers for one part in list order, each as a single pass with only
     * slot 2 filled. A layer is skipped when it has no sprite for the facing, no clip, no frame
     * name at the clock, or no entry in the texture source. No size-class step is applied here.
     */
    private void renderLayers(U state, TextureSource textureSource, TurnState turnState, AnimationLibrary library,
                              XyTransform bodyPart, List<LayeredItem> equippedItems, Direction direction,
                              long time, float x, float y, MatrixOps<?> projection, MatrixOps<?> modelView,
                              VertexAttribute<U> layerM0, VertexAttribute<U> layerAmbientLight, VertexAttribute<U> layerOpacity, VertexAttribute<U> layerPosition, VertexAttribute<U> layerRotation, VertexAttribute<U> layerScale, VertexAttribute<U> layerTextureOffset, Uniform<U> tintUniform) {
        int size = equippedItems.size();
        for (int i = 0; i < size; i++) {
            LayeredItem equipmentLayer = equippedItems.get(i);
            String equipmentLayerTexture = equipmentLayer.getSideImage(direction);
            if (equipmentLayerTexture != null) {
                AnimationClip animationSet = library.getClip(equipmentLayerTexture);
                if (animationSet != null) {
                    String textureResource = animationSet.getNameFrames().itemAtClock(turnState, time);
                    if (textureResource == null) {
                        continue;
                    } else {
                        Edge bounds = textureSource.findByName(textureResource);
                        if (bounds == null) {
                            continue;
                        } else {
                            XyTransform frame = animationSet.getImageFrames().itemAtClock(turnState, time);
                            // Only the body slot holds the cosmetic texture; the other four are
                            // empty.
                            setLayerBounds(defaultBounds, defaultBounds, bounds, defaultBounds, defaultBounds);
                            // Both offsets come before the tile scale and both rotate steps come
                            // last. So the frame offset is applied before the part's rotation, not
                            // after it as in applyPartTransform.
                            this.transform.reset();
                            this.transform.translate(x, y, LayerOffsets.layerOffsetMedium());
                            if (bodyPart != null) {
                                this.transform.translate(bodyPart.getTranslateX(), bodyPart.getTranslateY(), 0.0f);
                            }
                            if (frame != null) {
                                this.transform.translate(frame.getTranslateX(), frame.getTranslateY(), 0.0f);
                            }
                            this.transform.scale(this.tileScale.getX(), this.tileScale.getY(), this.tileScale.getZ());
                            if (bodyPart != null) {
                                this.transform.scale(bodyPart.getScaleX(), bodyPart.getScaleY(), 1.0f);
                            }
                            if (frame != null) {
                                this.transform.scale(frame.getScaleX(), frame.getScaleY(), 1.0f);
                            }
                            if (bodyPart != null) {
                                this.transform.rotate(bodyPart.getCachedRotation(), 0.0f, 0.0f, 1.0f);
                            }
                            if (frame != null) {
                                this.transform.rotate(frame.getCachedRotation(), 0.0f, 0.0f, 1.0f);
                            }
                            drawTileLayers(state, projection, modelView, layerM0, layerAmbientLight, layerOpacity, layerPosition, layerRotation, layerScale, layerTextureOffset, tintUniform);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void render(GameSession2<U> context, U state) {
        // Nothing is bound or drawn for the far view.
        if (context.getGlobalStore().isFarView()) {
            return;
        }
        // Tiles at the view's corners bound the chunk walk; they are released at the end of this
        // method.
        Tile min = Tile.fromWorld(context.getGlobalStore().getViewLeft(), context.getGlobalStore().getViewBottom());
        Tile max = Tile.fromWorld(context.getGlobalStore().getViewRight(), context.getGlobalStore().getViewTop());
        // Shared state for every character: this program, the CHARACTERS texture group on unit 0,
        // the account brightness, and blending with ONE and ONE_MINUS_SRC_ALPHA.
        context.getProgramBase().setProgram(state, this.program);
        ProgramBase<U> bindings = context.getProgramBase();
        TextureGroup group = TextureGroup.CHARACTERS;
        bindings.setState(state, group);
        this.program.getTextureUniform().setInt(state, 0);
        this.program.getDiffuseUniform().setFloat(state, context.getAccountState().getBrightness());
        context.getProgramBase().setBlend(state, true, this.drawContext.getBlendFactorOne(), this.drawContext.getBlendFactorOneMinusSrcAlpha());
        MatrixOps<?> projection = context.getGlobalStore().getProjectionMatrix();
        MatrixOps<?> viewMatrix = context.getGlobalStore().getViewMatrix();
        CharacterBase player = context.getItemState().getPlayerEntity();
        boolean tracking = context.getItemState().isActive();
        long level = context.getGlobalStore().getDepth();
        // The bounds are widened by one world unit on each side, so characters centred just
        // outside the view are still drawn.
        double minX = context.getGlobalStore().getViewLeft() - 1.0;
        double maxX = context.getGlobalStore().getViewRight() + 1.0;
        double minY = context.getGlobalStore().getViewBottom() - 1.0;
        double maxY = context.getGlobalStore().getViewTop() + 1.0;
        double playerX = player.getCenterX();
        double playerY = player.getCenterY();
        TextureSource textureSource = context.getProgramBase().getState(group);
        Tile playerLocal = null;
        int playerPending;
        GridPoint playerChunk;
        // The player is queued for drawing only while item state is active, on the viewed level,
        // and centred inside the widened bounds; otherwise playerChunk stays null and the player
        // is not drawn.
        if (tracking && level == player.getCreatedAt() && isWithinBounds(playerX, playerY, minX, minY, maxX, maxY)) {
            playerChunk = GridPoint.fromPosition(player.getLocation(), level);
            playerLocal = CoordinateUtil.toLocalCoords(player.getLocation());
            playerPending = 1;
        } else {
            playerChunk = null;
            playerPending = 0;
        }
        // The visited tile set is the visibility test for NPCs below.
        Set<Tile> visibleTiles = context.getItemState().getVisited();
        Tile minChunk = CoordinateUtil.toChunkCoords(min);
        Tile maxChunk = CoordinateUtil.toChunkCoords(max);
        Tile minLocal = CoordinateUtil.toLocalCoords(min);
        Tile maxLocal = CoordinateUtil.toLocalCoords(max);
        // The loops include the last chunk on each axis. The first chunk starts at the min local
        // coordinate, the last ends at the max one, and any other chunk covers 0 to 64 inclusive.
        // On X, the first chunk always ends at 64, even when it is also the last; the world-bounds
        // check below does the rest of the culling.
        for (long chunkY = minChunk.getY(); chunkY < maxChunk.getY() + 1L; chunkY += 1L) {
            int fromY = minChunk.getY() == chunkY ? (int) minLocal.getY() : 0;
            long lastChunkY = maxChunk.getY();
            int toY = lastChunkY == chunkY ? (int) maxLocal.getY() : 64;
            for (long chunkX = minChunk.getX(); chunkX < maxChunk.getX() + 1L; chunkX += 1L) {
                long firstChunkX = minChunk.getX();
                int fromX;
                int toX;
                if (firstChunkX == chunkX) {
                    fromX = (int) minLocal.getX();
                    toX = 64;
                } else {
                    if (maxChunk.getX() == chunkX) {
                        toX = (int) maxLocal.getX();
                    } else {
                        toX = 64;
                    }
                    fromX = 0;
                }
                GridPoint chunkKey = GridPoint.of(chunkX, chunkY, level);
                // the player is drawn in its chunk, sorted in among the other characters
                boolean isPlayerChunk;
                // playerPending drops to 0 at the first matching chunk, so the player is tied to
                // one chunk only.
                if (playerPending != 0 && playerChunk != null) {
                    isPlayerChunk = playerChunk.equals(chunkKey);
                    if (isPlayerChunk) {
                        playerPending = 0;
                    }
                } else {
                    isPlayerChunk = false;
                }
                // A missing chunk draws no NPCs, but the player can still be drawn at the end of
                // this iteration.
                NpcChunk chunk = context.getNpcState().getOrLoadEntry(chunkKey);
                // chunkKey is not used after the lookup, so it is released here. The other Tile
                // and GridPoint values made in this method are released at its end.
                chunkKey.recycle();
                if (chunk != null) {
                    List<NpcChunkEntry> entries = chunk.getEntries();
                    int size = entries.size();
                    for (int i = 0; i < size; i++) {
                        NpcChunkEntry entry = entries.get(i);
                        Tile entryTile = entry.getTile();
                        CharacterBase npc = entry.getNpc();
                        // Entries with no NPC or a local tile outside this chunk's range are
                        // skipped; the range bounds are inclusive.
                        if (npc != null && (entryTile.getX() >= fromX && (entryTile.getX() <= toX && (entryTile.getY() >= fromY && entryTile.getY() <= toY)))) {
                            // The player is drawn just before the first in-range entry that sorts
                            // after its local tile under Tile.ORDER, so entries drawn later are
                            // painted over it. Clearing isPlayerChunk keeps it to one draw.
                            if (isPlayerChunk && Tile.ORDER.compare(playerLocal, entryTile) < 0) {
                                // A missing definition skips the player draw, but the flag is
                                // still cleared below, so there is no second attempt at the end.
                                CharacterDefinition definition = context.getNpcState().getCharacterRegistry().getCharacter(player.getOwnerName());
                                if (definition != null) {
                                    renderActor(state, context, textureSource, player, definition, (float) playerX, (float) playerY, projection, viewMatrix);
                                }
                                isPlayerChunk = false;
                            }
                            // Unless IS_SHOW_ALL_NPCS was set at upload, an NPC off the visible
                            // tiles is drawn only when the first tile of its movement path is
                            // visible. One with no path or an empty path is skipped.
                            if (!this.showAllNpcs && !visibleTiles.contains(npc.getLocation())) {
                                ActionTask movement = npc.getActiveAction();
                                PossiblePlan path;
                                List<Tile> pathTiles;
                                int onVisiblePath;
                                if (movement != null && (path = movement.getPlan()) != null && (pathTiles = path.getPath()) != null
                                        && !pathTiles.isEmpty() && visibleTiles.contains(pathTiles.get(0))) {
                                    onVisiblePath = 1;
                                } else {
                                    onVisiblePath = 0;
                                }
                                if (onVisiblePath == 0) {
                                    continue;
                                }
                            }
                            double npcX = npc.getCenterX();
                            double npcY = npc.getCenterY();
                            // Characters outside the widened bounds, or whose stats match the
                            // invisibility status, are not drawn.
                            if (isWithinBounds(npcX, npcY, minX, minY, maxX, maxY) && !npc.getStatCalculator().hasMatch(StatusEffect.ENABLE_INVISIBLE.getStatId())) {
                                CharacterDefinition definition = context.getNpcState().getCharacterRegistry().getCharacter(npc.getOwnerName());
                                if (definition != null) {
                                    renderActor(state, context, textureSource, npc, definition, (float) npcX, (float) npcY, projection, viewMatrix);
                                }
                            }
                        }
                    }
                }
                // Reached when no in-range entry sorted after the player, including an empty or
                // missing chunk, so the player is drawn last in its chunk.
                if (isPlayerChunk) {
                    CharacterDefinition definition = context.getNpcState().getCharacterRegistry().getCharacter(player.getOwnerName());
                    if (definition != null) {
                        renderActor(state, context, textureSource, player, definition, (float) playerX, (float) playerY, projection, viewMatrix);
                    }
                }
            }
        }
        // Pooled values are returned with recycle or release, matching the calls used elsewhere
        // for each type.
        if (playerChunk != null) {
            playerChunk.recycle();
        }
        if (playerLocal != null) {
            playerLocal.release();
        }
        min.release();
        max.release();
        minChunk.release();
        maxChunk.release();
        minLocal.release();
        maxLocal.release();
    }

    /**
     * Order matters: both buffers must initialize before the vertex array is generated, and a
     * failure returns false before anything else is created. The tile geometry is then written,
     * the index buffer is rewound before the indices are put, and the show-all setting is read
     * last.
     */
    @Override
    public boolean upload(GameSession2<U> context, U state) {
        if (!this.attributeBuffer.initialize(state)) {
            return false;
        }
        if (!this.fanBuffer.initialize(state)) {
            return false;
        }
        this.drawContext.generateVertexArrays(state, 1, this.vertexArray, 0);
        this.tileSource.drawTile(this.attributeBuffer);
        this.fanBuffer.rewind();
        this.fanBuffer.putIndices(this.indices);
        this.showAllNpcs = context.getAccountState().getSettings().getBoolean(GameSetting.IS_SHOW_ALL_NPCS);
        return true;
    }

    @Override
    public String getName() {
        return this.simpleName;
    }
}
