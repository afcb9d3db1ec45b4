/*
 * Supplies the two keys that identify which timer kind a configuration entry uses, one by type
 * name and one by type guid. Each constant overrides both getters directly and defaults to empty
 * text.
 */
package com.brararix.core.ai.manager.timer.base;

import b.b.a.t.config.ConfigKey;

public enum StandardTimerIniField implements ConfigKey {

    TYPE_NAME() {
        @Override
        public String getKey() {
            return "timer_type_name";
        }

        @Override
        public String getDefault() {
            return "";
        }
    },

    TYPE_GUID() {
        @Override
        public String getKey() {
            return "timer_type_guid";
        }

        @Override
        public String getDefault() {
            return "";
        }
    },

    ;

}
