/*
 * Registers each built-in menu type as an enum constant holding one prototype definition. A lookup
 * by name matches the prototype's type name while ignoring case. getDefinition returns the
 * prototype's copy() rather than the prototype itself. A static block also builds an
 * alphabetically sorted, unmodifiable list of the constants.
 */
package com.brararix.core.menu.configured;

import b.b.a.t.config.ConfigKey;

import com.brararix.core.menu.configured.fixed.FixedGraphicMenuDefinition;
import com.brararix.core.menu.configured.fixed.FixedGraphicMenuIniField;
import com.brararix.core.menu.configured.fixed.FixedTextMenuDefinition;
import com.brararix.core.menu.configured.fixed.FixedTextMenuIniField;
import com.brararix.core.menu.configured.full.FullScreenBlockMenuDefinition;
import com.brararix.core.menu.configured.full.FullScreenBlockMenuIniField;
import com.brararix.core.menu.configured.inventory.InventorySlotItemCountMenuDefinition;
import com.brararix.core.menu.configured.inventory.InventorySlotItemCountMenuDefinitionIniField;
import com.brararix.core.menu.configured.inventory.InventorySlotMenuDefinition;
import com.brararix.core.menu.configured.inventory.InventorySlotMenuDefinitionIniField;
import com.brararix.core.menu.configured.loading.FlavorTextMenuDefinition;
import com.brararix.core.menu.configured.loading.FlavorTextMenuIniField;
import com.brararix.core.menu.configured.loading.ProgressBarMenuDefinition;
import com.brararix.core.menu.configured.loading.ProgressBarMenuIniField;
import com.brararix.core.menu.configured.mute.ToggleMuteMenuDefinition;
import com.brararix.core.menu.configured.mute.ToggleMuteMenuIniField;
import com.brararix.core.menu.configured.resource.ResourceTextMenuDefinition;
import com.brararix.core.menu.configured.resource.ResourceTextMenuIniField;
import com.brararix.core.menu.configured.version.VersionMenuDefinition;
import com.brararix.core.menu.configured.version.VersionMenuIniField;
import com.brararix.core.menu.configured.zoom.ResetZoomMenuDefinition;
import com.brararix.core.menu.configured.zoom.ResetZoomMenuIniField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public enum StandardMenuDefinition
{
	FIXED_GRAPHIC(new FixedGraphicMenuDefinition(), FixedGraphicMenuIniField.class),
	FIXED_TEXT(new FixedTextMenuDefinition(), FixedTextMenuIniField.class),
	FLAVOR_TEXT(new FlavorTextMenuDefinition(), FlavorTextMenuIniField.class),
	FULL_SCREEN(new FullScreenBlockMenuDefinition(), FullScreenBlockMenuIniField.class),
	INVENTORY_SLOT(new InventorySlotMenuDefinition(), InventorySlotMenuDefinitionIniField.class),
	INVENTORY_SLOT_ITEM_COUNT(new InventorySlotItemCountMenuDefinition(), InventorySlotItemCountMenuDefinitionIniField.class),
	PROGRESS_BAR(new ProgressBarMenuDefinition(), ProgressBarMenuIniField.class),
	RESET_ZOOM(new ResetZoomMenuDefinition(), ResetZoomMenuIniField.class),
	RESOURCE_TEXT(new ResourceTextMenuDefinition(), ResourceTextMenuIniField.class),
	TOGGLE_MUTE(new ToggleMuteMenuDefinition(), ToggleMuteMenuIniField.class),
	VERSION_MENU(new VersionMenuDefinition(), VersionMenuIniField.class),
	;

    private final MenuDefinition<?> definition;
    private final String name;

    /**
     * The ini-field class is accepted but not stored; only the prototype and its type name are
     * kept. The name is read once, so it is whatever the prototype reports at construction.
     */
    StandardMenuDefinition(final MenuDefinition<?> definition, final Class<? extends ConfigKey> which)
    {
        this.definition = definition;
        this.name = definition.getTypeName();
    }

    /**
     * Linear scan in declaration order; returns the first constant whose name matches ignoring
     * case, or null when none does, including for a null name, since equalsIgnoreCase(null) is
     * false.
     */
    public static StandardMenuDefinition findByName(final String name)
    {
        for (StandardMenuDefinition def : StandardMenuDefinition.values())
        {
            if (def.getName().equalsIgnoreCase(name))
            {
                return def;
            }
        }
        return null;
    }

    /**
     * Filled once in the static block below, which runs after every constant has been created, so
     * values() is complete there; the unmodifiable wrapper keeps the list from being changed.
     */
    private final static List<StandardMenuDefinition> sortedDefinitions;
    static
    {
        final List<StandardMenuDefinition> sorted = new ArrayList<>(Arrays.asList(StandardMenuDefinition.values()));
        Collections.sort(sorted, new Comparator<StandardMenuDefinition>()
        {
            @Override
            public int compare(StandardMenuDefinition o1, StandardMenuDefinition o2)
            {
                // Alphabetical order ignoring case; names equal ignoring case keep declaration
                // order because Collections.sort is stable.
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        sortedDefinitions = Collections.unmodifiableList(sorted);
    }

    /**
     * Hands out the prototype's copy, and that copy is the object callers then load and use, not
     * the prototype held by the constant.
     */
    public MenuDefinition<?> getDefinition()
    {
        return this.definition.copy();
    }

    public String getName()
    {
        return this.name;
    }

    /**
     * The constant prints as the definition's type name rather than as the enum identifier.
     */
    @Override
    public String toString()
    {
        return this.getName();
    }
}
