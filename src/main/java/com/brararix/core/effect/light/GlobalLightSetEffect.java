/*
 * Sets the light for the GLOBAL light type. The behavior comes from SetLightEffectBase; this class
 * supplies only a display name, a fixed GUID and the type.
 */
package com.brararix.core.effect.light;

import com.brararix.core.effect.base.TileEffectDefinition;
import com.brararix.core.effect.light.base.SetLightBaseIniField;
import com.brararix.core.effect.light.base.SetLightEffectBase;

public class GlobalLightSetEffect extends SetLightEffectBase {
	public GlobalLightSetEffect()  {
		super("Global Light Set", "a50e3115-7256-4f9d-ade0-f3c7439a9b13", GlobalLightType.GLOBAL);
	}

	@Override
	public TileEffectDefinition<SetLightBaseIniField> copy() {
		// Constructs a new instance, so no loaded parameters are carried over.
		return new GlobalLightSetEffect();
	}



}
