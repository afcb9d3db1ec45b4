/*
 * Parses a render layer from its label, matching case-insensitively. A null or unknown label falls
 * back to BELOW_CHARACTER.
 */
package app.decorator;

public enum RenderLayer
{
	BELOW_CHARACTER("below_character"),
	ABOVE_CHARACTER("above_character");

	private final String label;

	private RenderLayer(final String label)
	{
		this.label = label;
	}

	public static RenderLayer fromLabel(String label)
	{
		if (label != null)
		{
			for (RenderLayer r : RenderLayer.values())
			{
				if (r.getLabel().equalsIgnoreCase(label))
				{
					return r;
				}
			}
		}
		return BELOW_CHARACTER;
	}

	public String getLabel()
	{
		return this.label;
	}
}
