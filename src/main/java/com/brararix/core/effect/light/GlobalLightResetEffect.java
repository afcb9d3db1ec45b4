/*
 * Resets the light color for the GLOBAL light type. The reset behavior comes from
 * ResetLightEffectBase; this class supplies only a display name, a fixed GUID and the type.
 */
package com.brararix.core.effect.light;

import com.brararix.core.effect.base.TileEffectDefinition;
import com.brararix.core.effect.light.base.ResetLightEffectBase;
import com.brararix.core.effect.light.base.ResetLightEffectBaseIniField;

public class GlobalLightResetEffect extends ResetLightEffectBase {

	public GlobalLightResetEffect()  {
		super("Global Light Color Reset",  "c185294d-68b3-4956-95c1-1945e90fe923", GlobalLightType.GLOBAL);
	}

	@Override
	public TileEffectDefinition<ResetLightEffectBaseIniField> copy() {
		// Constructs a new instance, so no loaded parameters are carried over.
		return new GlobalLightResetEffect();
	}



}
