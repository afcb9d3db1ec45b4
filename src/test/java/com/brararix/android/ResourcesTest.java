/*
 * Checks under Robolectric that the raw proto_config resource parses as a SettingsProto.Batch
 * holding at least one entry.
 */
package com.brararix.android;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.config.proto.SettingsProto;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's resources reach the app: the encoded config bundle. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void configBundleParses() throws Exception {
        // Try-with-resources closes the raw resource stream whether parsing succeeds or throws.
        try (InputStream in = context.getResources().openRawResource(R.raw.proto_config)) {
            SettingsProto.Batch batch = SettingsProto.Batch.parseFrom(in);
            // An empty batch fails the test, even though it would parse without error.
            assertTrue(batch.getEntriesCount() > 0);
        }
    }
}
