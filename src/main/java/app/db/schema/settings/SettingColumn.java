/*
 * Column enum for audio settings whose SQL types are the lowercase literals boolean and real,
 * written directly here rather than taken from ColumnType.
 */
package app.db.schema.settings;

import app.db.schema.Column;

public enum SettingColumn implements Column {
    /**
     * SchemaSql copies type text into statements verbatim, so these literals appear exactly as
     * written in any generated DDL.
     */
    IS_AUDIO_MUSIC_ENABLED("is_audio_music_enabled", "boolean"),
    IS_AUDIO_EFFECTS_ENABLED("is_audio_effects_enabled", "boolean"),
    AUDIO_EFFECT_VOLUME("audio_effect_volume", "real"),
    AUDIO_MUSIC_VOLUME("audio_music_volume", "real"),
    ;

    private final String columnName;

    private final String sqlType;

    SettingColumn(final String columnName, final String sqlType) {
        this.columnName = columnName;
        this.sqlType = sqlType;
    }

    @Override
    public String getColumnName() {
        return this.columnName;
    }

    @Override
    public String getSqlType() {
        return this.sqlType;
    }
}
