/*
 * Supplies streams for ConfigFile entries and a batch of settings.
 */
package app.storage.paths;

import app.config.proto.SettingsProto;

import java.io.InputStream;

public interface ResourceLoader {

    InputStream open(ConfigFile file);

    SettingsProto.Batch getSettings();

}
