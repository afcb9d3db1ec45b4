/*
 * A shared base for restrictions that holds the id, type name and order fixed at construction,
 * plus a display name that subclasses set after loading. ORDER_COMPARATOR sorts restrictions by
 * getOrder in ascending order, so 24 comes before 30. Until setDisplayName runs, toString prints
 * "null [typeName]".
 */
package com.brararix.core.map.decorator.restriction.base;

import b.b.a.t.config.ConfigKey;

import com.brararix.core.map.decorator.restriction.DecoratorRestriction;

import java.util.Comparator;

public abstract class DecoratorRestrictionBase<T extends ConfigKey> implements DecoratorRestriction<T>
{
	private final String guid;
	private final String typeName;
    private final int priority;
    private String displayName;

    public static final Comparator<DecoratorRestriction<?>> ORDER_COMPARATOR = new Comparator<DecoratorRestriction<?>>()
    {
        @Override
        public int compare(DecoratorRestriction<?> d1, DecoratorRestriction<?> d2)
        {
            // Returns d1's order minus d2's order, which is negative when d1 sorts first: 24
            // against 30 gives -6.
            return d1.getOrder() - d2.getOrder();
        }
    };


	public DecoratorRestrictionBase(String guid, String typeName, int priority)
	{
		this.guid = guid;
		this.typeName = typeName;
        this.priority = priority;
	}

	@Override
	public String getName()
	{
		return typeName;
	}

	@Override
	public String getId()
	{
		return guid;
	}

    @Override
    public int getOrder()
    {
        return priority;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * Only subclasses set this, for example from loadRestrictionFlags.
     */
    protected void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

	@Override
	public String toString()
	{
		return  displayName + " [" + typeName  + "]";
	}
}
