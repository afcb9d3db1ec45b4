/*
 * Builds and maintains the stack of sprite widgets that draw the player character facing one fixed
 * direction. The constructor sizes each body-part widget from the character's animation set,
 * creates ten cosmetic layers each for the head and the body, and fixes a draw-order list.
 * updateSprites then assigns icons from the player's animation set, equipped gear and avatar
 * customizations. setActive adds the whole draw-order list to the menu manager or removes it, and
 * it never touches icons, so a caller activates the set and then calls updateSprites to show the
 * current appearance.
 */
package app.ui.character;

import app.animation.model.AnimationClip;
import app.animation.model.AnimationLibrary;
import app.avatar.ItemSlot;
import app.avatar.LayeredItem;
import app.avatar.SlotItem;
import app.creature.AnimationKey;
import app.creature.AnimationSet;
import app.creature.BodyPart;
import app.creature.CharacterDefinition;
import app.geometry.Direction;
import app.geometry.Rect;
import app.geometry.XyTransform;
import app.game.session.GameSession2;
import app.hud.config.Entity;
import app.item.Item;
import app.item.ItemInstance;
import app.item.ItemLocation;
import app.services.GameServices;
import app.state.AvatarAppearance;
import app.state.MenuManager;
import app.ui.menu.SwitchableWidget;
import app.texture.source.TextureGroup;
import entity.CharacterBase;
import game.item.equip.EquipSlot;
import game.item.equip.EquippedGear;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CharacterSprites {

    /**
     * Menu manager taken from the session in the constructor; setActive registers the draw-order
     * widgets with it and unregisters them.
     */
    private final MenuManager scene;
    /**
     * Animation key this set is built for. It selects the animation set used for part rectangles
     * and icons, and its direction picks side images and gear draw locations.
     */
    private final AnimationKey direction;
    /**
     * When false, the gear background and foreground widgets for head, body and feet stay out of
     * the draw order and the feet gear icons are not set. Chest and head gear are also ignored in
     * favour of the shirt and hair customizations.
     */
    private final boolean showsEquipment;
    /**
     * Base foot sprites from the animation set. The Fg and Bg pairs below share their rectangles
     * and carry the feet gear's clips, with both sides getting the same clip.
     */
    private final SwitchableWidget footLeft;
    private final SwitchableWidget footRight;
    private final SwitchableWidget feetFgLeft;
    private final SwitchableWidget feetFgRight;
    private final SwitchableWidget feetBgLeft;
    private final SwitchableWidget feetBgRight;
    /**
     * Hand icons come only from the animation set; no gear or customization affects them.
     */
    private final SwitchableWidget handLeft;
    private final SwitchableWidget handRight;
    /**
     * Base head and body widgets; a HEAD or BODY customization replaces the animation set's part.
     */
    private final SwitchableWidget head;
    private final SwitchableWidget body;
    /**
     * Gear layers on the head and body rectangles. headBg and bodyBg join the draw order only when
     * equipment is shown.
     */
    private final SwitchableWidget headBg;
    private final SwitchableWidget bodyBg;
    private final SwitchableWidget headFg;
    private final SwitchableWidget bodyFg;
    /**
     * Ten cosmetic layers each, filled by index from the active cosmetics and then the preview
     * cosmetics.
     */
    private final List<SwitchableWidget> headLayers;
    private final List<SwitchableWidget> bodyLayers;
    /**
     * Fixed sequence handed to the menu manager on activation. Position in this list sets
     * layering: foreground widgets come before their base part and background widgets after it.
     */
    private final List<Entity> drawOrder;
    /**
     * Tracks whether drawOrder is currently registered, so repeated setActive calls with the same
     * value do nothing.
     */
    private boolean active = false;

    /**
     * Every part rectangle starts as the whole region. It is replaced by a transformed one only
     * when the player entity, its character definition and this direction's animation set all
     * exist. A part clip missing from that set makes its rectangle null through toTransform.
     */
    public CharacterSprites(GameSession2<?> playfield, Rect region, AnimationKey direction, boolean showsEquipment) {
        this.scene = playfield.getChatState();
        this.direction = direction;
        this.showsEquipment = showsEquipment;

        Rect footLeftRect = region;
        Rect footRightRect = region;
        Rect headRect = region;
        Rect bodyRect = region;
        Rect handLeftRect = region;
        Rect handRightRect = region;

        final CharacterBase activePlayer = playfield.getItemState().getPlayerEntity();
        if (activePlayer != null) {
            final CharacterDefinition characterDef =
                    playfield.getGameServices().getCharacterRegistry().getCharacter(activePlayer.getOwnerName());
            if (characterDef != null) {
                final AnimationSet keySet = characterDef.getAnimation(direction);
                if (keySet != null) {
                    // Only the transform at frame (0, 0) of each part's clip is used to size and
                    // place its widget.
                    bodyRect = toTransform(keySet.getPart(BodyPart.BODY), region);
                    headRect = toTransform(keySet.getPart(BodyPart.HEAD), region);
                    footLeftRect = toTransform(keySet.getPart(BodyPart.FOOT_LEFT), region);
                    footRightRect = toTransform(keySet.getPart(BodyPart.FOOT_RIGHT), region);
                    handLeftRect = toTransform(keySet.getPart(BodyPart.HAND_LEFT), region);
                    handRightRect = toTransform(keySet.getPart(BodyPart.HAND_RIGHT), region);
                }
            }
        }

        // Each widget is an anonymous SwitchableWidget that starts with no icon and draws from the
        // CHARACTERS texture group; updateSprites assigns the icons later.
        footLeft = new SwitchableWidget(footLeftRect, null) {
            @Override
            public TextureGroup getTextureGroup() {
                return TextureGroup.CHARACTERS;
            }

            @Override
            public boolean isRemoved() {
                return true;
            }
        };

        footRight = new SwitchableWidget(footRightRect, null) {
            @Override
            public TextureGroup getTextureGroup() {
                return TextureGroup.CHARACTERS;
            }

            @Override
            public boolean isRemoved() {
                return true;
            }
        };

        // The feet gear widgets reuse the foot rectangles, so the gear lines up with the base
        // feet.
        feetFgLeft = new SwitchableWidget(footLeftRect, null) {
            @Override
            public TextureGroup getTextureGroup() {
                return TextureGroup.CHARACTERS;
            }

            @Override
            public boolean isRemoved() {
                return true;
            }
        };

        feetFgRight = new SwitchableWidget(footRightRect, null) {
            @Override
            public TextureGroup getTextureGroup() {
                return TextureGroup.CHARACTERS;
            }

            @Override
            public boolean isRemoved() {
                return true;
            }
        };

        feetBgLeft = new SwitchableWidget(footLeftRect, null) {
            @Override
            public TextureGroup getTextureGroup() {
                return TextureGroup.CHARACTERS;
            }

            @Override
            public boolean isRemoved() {
                return true;
            }
        };

        feetBgRight = new SwitchableWidget(footRightRect, null) {
            @Override
            public TextureGroup getTextureGroup() {
                return TextureGroup.CHARACTERS;
            }

            @Override
            public boolean isRemoved() {
                return true;
            }
        };

        handLeft = new SwitchableWidget(handLeftRect, null) {
            @Override
            public TextureGroup getTextureGroup() {
                return TextureGroup.CHARACTERS;
            }

            @Override
            public boolean isRemoved() {
                return true;
            }
        };

        handRight = new SwitchableWidget(handRightRect, null) {
            @Override
            public TextureGroup getTextureGroup() {
                return TextureGroup.CHARACTERS;
            }

            @Override
            public boolean isRemoved() {
                return true;
            }
        };

        head = new SwitchableWidget(headRect, null) {
            @Override
            public TextureGroup getTextureGroup() {
                return TextureGroup.CHARACTERS;
            }

            @Override
            public boolean isRemoved() {
                return true;
            }
        };

        body = new SwitchableWidget(bodyRect, null) {
            @Override
            public TextureGroup getTextureGroup() {
                return TextureGroup.CHARACTERS;
            }

            @Override
            public boolean isRemoved() {
                return true;
            }
        };

        headBg = new SwitchableWidget(headRect, null) {
            @Override
            public TextureGroup getTextureGroup() {
                return TextureGroup.CHARACTERS;
            }

            @Override
            public boolean isRemoved() {
                return true;
            }
        };

        bodyBg = new SwitchableWidget(bodyRect, null) {
            @Override
            public TextureGroup getTextureGroup() {
                return TextureGroup.CHARACTERS;
            }

            @Override
            public boolean isRemoved() {
                return true;
            }
        };

        headFg = new SwitchableWidget(headRect, null) {
            @Override
            public TextureGroup getTextureGroup() {
                return TextureGroup.CHARACTERS;
            }

            @Override
            public boolean isRemoved() {
                return true;
            }
        };

        bodyFg = new SwitchableWidget(bodyRect, null) {
            @Override
            public TextureGroup getTextureGroup() {
                return TextureGroup.CHARACTERS;
            }

            @Override
            public boolean isRemoved() {
                return true;
            }
        };

        final List<SwitchableWidget> headLayers = new ArrayList<>();
        final List<SwitchableWidget> bodyLayers = new ArrayList<>();
        // Ten head and ten body layers share the head and body rectangles. The count 10 must match
        // the reversed loops below and the layer loops in updateSprites.
        for (int i = 0; i < 10; i++) {
            headLayers.add(new SwitchableWidget(headRect, null) {
                @Override
                public TextureGroup getTextureGroup() {
                    return TextureGroup.CHARACTERS;
                }

                @Override
                public boolean isRemoved() {
                    return true;
                }
            });
            bodyLayers.add(new SwitchableWidget(bodyRect, null) {
                @Override
                public TextureGroup getTextureGroup() {
                    return TextureGroup.CHARACTERS;
                }

                @Override
                public boolean isRemoved() {
                    return true;
                }
            });
        }

        // Draw them in the correct order
        final List<Entity> drawOrder = new ArrayList<>();
        // Layers are appended from index 9 down to 0, so layer 0, which holds the first active
        // cosmetic, lands next to headFg and the base head.
        for (int i = 9; i >= 0; i--) {
            drawOrder.add(headLayers.get(i));
        }
        drawOrder.add(headFg);
        drawOrder.add(head);
        // headBg follows the base head only when equipment is shown; otherwise it is never added
        // to the menu.
        if (showsEquipment) {
            drawOrder.add(headBg);
        }
        // Hands sit between the head group and the body group in the list.
        drawOrder.add(handLeft);
        drawOrder.add(handRight);

        for (int i = 9; i >= 0; i--) {
            drawOrder.add(bodyLayers.get(i));
        }
        drawOrder.add(bodyFg);

        drawOrder.add(body);
        if (showsEquipment) {
            drawOrder.add(bodyBg);
        }

        // Feet
        if (showsEquipment) {
            drawOrder.add(feetFgLeft);
            drawOrder.add(feetFgRight);
        }
        // Both feet are always added. Their gear foreground pair comes before them, and the
        // background pair after them, only when equipment is shown.
        drawOrder.add(footLeft);
        drawOrder.add(footRight);
        if (showsEquipment) {
            drawOrder.add(feetBgLeft);
            drawOrder.add(feetBgRight);
        }

        // The lists are wrapped unmodifiable, so the draw order handed to the menu manager cannot
        // be changed through these fields after construction.
        this.headLayers = Collections.unmodifiableList(headLayers);
        this.bodyLayers = Collections.unmodifiableList(bodyLayers);
        this.drawOrder = Collections.unmodifiableList(drawOrder);
    }

    /**
     * Resolves a slot's customization clip, with a pending customization taking precedence over
     * the active one. The result is null when the slot has neither, or when the chosen item has no
     * side image for this direction. For example, a pending HAIR choice is shown instead of the
     * hair currently worn.
     */
    private static AnimationClip loadPartSprite(AnimationLibrary spriteFactory, AvatarAppearance avatarCustomizations, ItemSlot slot, Direction direction) {
        SlotItem item = avatarCustomizations.getPendingCustomization(slot);
        if (item == null) {
            item = avatarCustomizations.getActiveCustomization(slot);
            if (item == null) {
                return null;
            }
        }

        String sideImageName = item.getSideImage(direction);
        if (sideImageName == null) {
            return null;
        }

        return spriteFactory.getClip(sideImageName);
    }

    /**
     * Returns null for a missing clip. Otherwise it scales the base region about its centre by the
     * first frame's scale and shifts it by the frame's translation measured in base-region units.
     * Example: a 0.4 by 0.4 region with scale 0.5 and translateX 0.25 becomes 0.2 wide and moves
     * 0.1 right, because the shift uses the unscaled width.
     */
    private static Rect toTransform(AnimationClip entity, Rect baseRegion) {
        if (entity == null) {
            return null;
        }
        final XyTransform plane = entity.getImageFrames().itemAt(0L, 0L);
        return baseRegion.scaleAboutCenter(plane.getScaleX(), plane.getScaleY())
                .translate(plane.getTranslateX() * baseRegion.getWidth(),
                        plane.getTranslateY() * baseRegion.getHeight());
    }

    /**
     * Recomputes widget icons from the session's current player, character definition, gear and
     * avatar appearance, whether or not this set is active. Widgets with no source get a null
     * icon, except the feet gear widgets, which are left untouched when equipment is hidden.
     */
    public void updateSprites(GameSession2<?> playfield) {
        final GameServices assets = playfield.getGameServices();
        final AnimationLibrary spriteLoader = assets.getAnimationLibrary();
        final AvatarAppearance playerDefinition = playfield.getAssetCache();
        final CharacterBase activePlayer = playfield.getItemState().getPlayerEntity();

        final CharacterDefinition characterDef =
                assets.getCharacterRegistry().getCharacter(activePlayer.getOwnerName());

        // A null animation set is handled below: base parts then get null icons, though
        // customizations can still fill the head and body.
        final AnimationSet animationSet = characterDef.getAnimation(direction);

        // Feet
        final EquippedGear gear = activePlayer.getAnimator().getEquipment();
        // facing picks both the gear draw locations and each customization's side image. The same
        // pair of locations is reused for feet, chest and head gear.
        final Direction facing = direction.getDirection();
        final ItemLocation feetDrawLocationBg;
        final ItemLocation feetDrawLocationFg;
        // Any facing other than LEFT_X, RIGHT_X or ABOVE_Y falls to the default and uses the DOWN
        // locations.
        switch (facing) {
            case LEFT_X:
                feetDrawLocationBg = ItemLocation.ON_CHARACTER_BG_LEFT;
                feetDrawLocationFg = ItemLocation.ON_CHARACTER_FG_LEFT;
                break;
            case RIGHT_X:
                feetDrawLocationBg = ItemLocation.ON_CHARACTER_BG_RIGHT;
                feetDrawLocationFg = ItemLocation.ON_CHARACTER_FG_RIGHT;
                break;
            case ABOVE_Y:
                feetDrawLocationBg = ItemLocation.ON_CHARACTER_BG_UP;
                feetDrawLocationFg = ItemLocation.ON_CHARACTER_FG_UP;
                break;
            default:
                feetDrawLocationBg = ItemLocation.ON_CHARACTER_BG_DOWN;
                feetDrawLocationFg = ItemLocation.ON_CHARACTER_FG_DOWN;
                break;
        }
        {
            AnimationClip feetSpriteFg = null;
            AnimationClip feetSpriteBg = null;

            final AnimationClip footLeftSprite;
            final AnimationClip footRightSprite;
            if (animationSet != null) {
                footLeftSprite = animationSet.getPart(BodyPart.FOOT_LEFT);
                footRightSprite = animationSet.getPart(BodyPart.FOOT_RIGHT);
            } else {
                footLeftSprite = null;
                footRightSprite = null;
            }

            this.footLeft.setIcon(footLeftSprite);
            this.footRight.setIcon(footRightSprite);

            // Both sides get the same background and foreground clip. No feet item, or an item
            // whose definition is null, clears all four to null.
            if (this.showsEquipment) {
                final ItemInstance slotItem = gear.get(EquipSlot.FEET);
                if (slotItem != null) {
                    final Item data = slotItem.getDefinition();
                    if (data != null) {
                        feetSpriteBg = data.getStatType(feetDrawLocationBg);
                        feetSpriteFg = data.getStatType(feetDrawLocationFg);
                    }
                }

                this.feetBgLeft.setIcon(feetSpriteBg);
                this.feetBgRight.setIcon(feetSpriteBg);
                this.feetFgLeft.setIcon(feetSpriteFg);
                this.feetFgRight.setIcon(feetSpriteFg);
            }
        }

        // Body
        {
            {
                // The animation set's body is used only when the BODY slot yields no customization
                // clip.
                final AnimationClip bodySpriteCustom = loadPartSprite(spriteLoader, playerDefinition, ItemSlot.BODY, facing);
                final AnimationClip bodySpriteBody;
                if (bodySpriteCustom == null && animationSet != null) {
                    bodySpriteBody = animationSet.getPart(BodyPart.BODY);
                } else {
                    bodySpriteBody = bodySpriteCustom;
                }
                this.body.setIcon(bodySpriteBody);
            }

            // Upper clothes
            {
                AnimationClip bodySpriteFg = null;
                AnimationClip bodySpriteBg = null;
                final ItemInstance slotItem = gear.get(EquipSlot.CHEST);
                // With equipment shown, a chest item supplies both layers. Otherwise, including
                // when equipment is shown but the chest slot is empty, the shirt customization
                // fills only the foreground and the background stays null. A chest item with a
                // null definition leaves both layers null with no shirt fallback.
                if (this.showsEquipment && slotItem != null) {
                    final Item data = slotItem.getDefinition();
                    if (data != null) {
                        bodySpriteFg = data.getStatType(feetDrawLocationFg);
                        bodySpriteBg = data.getStatType(feetDrawLocationBg);
                    }
                } else {
                    bodySpriteFg = loadPartSprite(spriteLoader, playerDefinition, ItemSlot.SHIRT, facing);
                }
                this.bodyFg.setIcon(bodySpriteFg);
                this.bodyBg.setIcon(bodySpriteBg);
            }

            // Hands
            final AnimationClip handLeftSprite;
            final AnimationClip handRightSprite;
            if (animationSet != null) {
                handLeftSprite = animationSet.getPart(BodyPart.HAND_LEFT);
                handRightSprite = animationSet.getPart(BodyPart.HAND_RIGHT);
            } else {
                handLeftSprite = null;
                handRightSprite = null;
            }
            this.handLeft.setIcon(handLeftSprite);
            this.handRight.setIcon(handRightSprite);

            // Head
            {
                // Same precedence as the body: the HEAD customization first, then the animation
                // set's head.
                final AnimationClip headSpriteCustom = loadPartSprite(spriteLoader, playerDefinition, ItemSlot.HEAD, facing);
                final AnimationClip headSpriteHead;
                if (headSpriteCustom == null && animationSet != null) {
                    headSpriteHead = animationSet.getPart(BodyPart.HEAD);
                } else {
                    headSpriteHead = headSpriteCustom;
                }
                this.head.setIcon(headSpriteHead);
            }

            // Hair:
            {
                AnimationClip headSpriteFg = null;
                AnimationClip headSpriteBg = null;
                final ItemInstance slotItem = gear.get(EquipSlot.HEAD);
                // Shown head gear supplies both head layers in place of the hair. Without it, the
                // hair customization goes on headFg and headBg is cleared.
                if (this.showsEquipment && slotItem != null) {
                    final Item data = slotItem.getDefinition();
                    if (data != null) {
                        headSpriteFg = data.getStatType(feetDrawLocationFg);
                        headSpriteBg = data.getStatType(feetDrawLocationBg);
                    }
                } else {
                    headSpriteFg = loadPartSprite(spriteLoader, playerDefinition, ItemSlot.HAIR, facing);
                }
                this.headFg.setIcon(headSpriteFg);
                this.headBg.setIcon(headSpriteBg);
            }

            // Cosmetic layers
            {
                // Active cosmetics fill the lowest layer indices and preview cosmetics follow.
                // Example: 2 active and 3 preview items put the active ones on layers 0 and 1 and
                // preview items 0 to 2 on layers 2 to 4, and clear layers 5 to 9. Entries beyond
                // the tenth combined item are not drawn.
                final BodyPart headSlot = BodyPart.HEAD;
                final List<LayeredItem> headPreviewSlots = playerDefinition.getPreviewCosmetics(headSlot);
                final int headPreviewSlotsSize = headPreviewSlots.size();
                final List<LayeredItem> headActiveSlots = playerDefinition.getActiveCosmetics(headSlot);
                final int headActiveSlotsSize = headActiveSlots.size();
                final int headLayerCount = headPreviewSlotsSize + headActiveSlotsSize;
                for (int i = 0; i < 10; i++) {
                    final SwitchableWidget appendMe = this.headLayers.get(i);
                    if (i >= headLayerCount) {
                        appendMe.setIcon(null);
                        continue;
                    }
                    final LayeredItem item = i < headActiveSlotsSize ?
                            headActiveSlots.get(i) : headPreviewSlots.get(i - headActiveSlotsSize);
                    final String sideImage = item.getSideImage(facing);
                    final AnimationClip entityPartDefinition;
                    // An item with no side image for this facing leaves its layer empty rather
                    // than passing the layer to the next item, so later items keep their indices.
                    if (sideImage == null) {
                        entityPartDefinition = null;
                    } else {
                        entityPartDefinition = spriteLoader.getClip(sideImage);
                    }
                    appendMe.setIcon(entityPartDefinition);
                }
            }
            {
                // Body cosmetic layers use the same active-then-preview indexing as the head
                // layers.
                final BodyPart bodySlot = BodyPart.BODY;
                final List<LayeredItem> bodyPreviewSlots = playerDefinition.getPreviewCosmetics(bodySlot);
                final int bodyPreviewSlotsSize = bodyPreviewSlots.size();
                final List<LayeredItem> bodyActiveSlots = playerDefinition.getActiveCosmetics(bodySlot);
                final int bodyActiveSlotsSize = bodyActiveSlots.size();
                final int bodyLayerCount = bodyPreviewSlotsSize + bodyActiveSlotsSize;
                for (int i = 0; i < 10; i++) {
                    final SwitchableWidget appendMe = this.bodyLayers.get(i);
                    if (i >= bodyLayerCount) {
                        appendMe.setIcon(null);
                        continue;
                    }
                    final LayeredItem item = i < bodyActiveSlotsSize ?
                            bodyActiveSlots.get(i) : bodyPreviewSlots.get(i - bodyActiveSlotsSize);
                    final String sideImage = item.getSideImage(facing);
                    final AnimationClip entityPartDefinition;
                    if (sideImage == null) {
                        entityPartDefinition = null;
                    } else {
                        entityPartDefinition = spriteLoader.getClip(sideImage);
                    }
                    appendMe.setIcon(entityPartDefinition);
                }
            }
        }
    }

    /**
     * Adds or removes the whole draw-order list as one unit. Widgets are made visible before they
     * are handed to the menu manager, and deactivation only removes them, leaving their icons as
     * they were.
     */
    public void setActive(boolean value) {
        // Returning early when nothing changes keeps the list from being added twice, or removed
        // when it was never added.
        if (active == value) {
            return;
        }
        this.active = value;
        if (value) {
            for (int i = 0, num = drawOrder.size(); i < num; i++) {
                final Entity sprite = drawOrder.get(i);
                sprite.setVisible2(true);
            }
            scene.addMenus(drawOrder);
        } else {
            scene.removeMenus(drawOrder);
        }
    }

}
