/*
 * Supplies the game's settings bundle from an Android raw resource. getSettings passes this loader
 * and the bundle key to AnimationParser.loadProto, and open is the stream source that maps that
 * key to R.raw.proto_config. A load failure is logged and turned into a null result rather than an
 * exception.
 */
package com.brararix.android.config;

import app.config.proto.AnimationParser;
import app.config.proto.SettingsProto;
import app.storage.paths.ConfigFile;
import app.storage.paths.ResourceLoader;
import app.util.log.Log2;

import com.brararix.android.GameActivity;
import com.brararix.android.R;

import java.io.IOException;
import java.io.InputStream;

public class ConfigLoader implements ResourceLoader {

    private final GameActivity activity;

    public ConfigLoader(final GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public SettingsProto.Batch getSettings() {
        try {
            Log2.infoWith("*** Loading config bundle from disk", this);
            return AnimationParser.loadProto(this, ConfigFile.CONFIG_BUNDLE_PROTO);
        } catch (IOException e) {
            Log2.errorWithCause("Failed to load config", this, e);
            // Callers get null rather than an IOException, so they must check for it before using
            // the batch.
            return null;
        }
    }

    @Override
    public InputStream open(final ConfigFile target) {

        InputStream stream = null;
        // Only the bundle key has a backing resource; any other target is rejected below, so
        // stream is never returned as null.
        if (ConfigFile.CONFIG_BUNDLE_PROTO == target) {
            stream = activity.getResources().openRawResource(R.raw.proto_config);

        } else {
            throw new UnsupportedOperationException("Can't getStream() for " + target);
        }
        return stream;
    }
}
