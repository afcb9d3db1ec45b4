package com.brararix.android;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.config.proto.SettingsProto;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's resources reach the app: the encoded config bundle and the six textures. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void configBundleParses() throws Exception {
        try (InputStream in = context.getResources().openRawResource(R.raw.proto_config)) {
            SettingsProto.Batch batch = SettingsProto.Batch.parseFrom(in);
            assertTrue(batch.getEntriesCount() > 0);
        }
    }

    @Test
    public void texturesDecode() {
        int[] ids = {R.drawable.character_texture, R.drawable.decorator_texture, R.drawable.ephemera_texture,
                R.drawable.item_texture, R.drawable.menu_text_texture, R.drawable.tiles_texture};
        for (int id : ids) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
            assertTrue(bitmap.getWidth() > 0);
        }
    }
}
