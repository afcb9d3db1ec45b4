/*
 * Sets the light for the NOT_VISIBLE light type. The behavior comes from SetLightEffectBase; this
 * class supplies only a display name, a fixed GUID and the type.
 */
package com.brararix.core.effect.light;

import com.brararix.core.effect.base.TileEffectDefinition;
import com.brararix.core.effect.light.base.SetLightBaseIniField;
import com.brararix.core.effect.light.base.SetLightEffectBase;

public class NotVisibleLightSetEffect extends SetLightEffectBase {
	public NotVisibleLightSetEffect()  {
		super("Not Visible Light Set", "4b8c9cf5-0a81-4a0b-a5ea-3bea14474cbd", GlobalLightType.NOT_VISIBLE);
	}

	@Override
	public TileEffectDefinition<SetLightBaseIniField> copy() {
		// Constructs a new instance, so no loaded parameters are carried over.
		return new NotVisibleLightSetEffect();
	}



}
