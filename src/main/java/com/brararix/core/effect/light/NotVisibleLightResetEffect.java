/*
 * Resets the light color for the NOT_VISIBLE light type. The reset behavior comes from
 * ResetLightEffectBase; this class supplies only a display name, a fixed GUID and the type.
 */
package com.brararix.core.effect.light;

import com.brararix.core.effect.base.TileEffectDefinition;
import com.brararix.core.effect.light.base.ResetLightEffectBase;
import com.brararix.core.effect.light.base.ResetLightEffectBaseIniField;

public class NotVisibleLightResetEffect extends ResetLightEffectBase {
	public NotVisibleLightResetEffect()  {
		super("Not Visible Light Color Reset",  "c21115a3-3c3f-49fb-914d-10827935a5a6", GlobalLightType.NOT_VISIBLE);
	}

	@Override
	public TileEffectDefinition<ResetLightEffectBaseIniField> copy() {
		// Constructs a new instance, so no loaded parameters are carried over.
		return new NotVisibleLightResetEffect();
	}



}
