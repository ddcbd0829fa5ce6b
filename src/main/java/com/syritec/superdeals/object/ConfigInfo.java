/*
 * Holder of name and value pairs parsed by Jackson, with each pair one setting.
 */
package com.syritec.superdeals.object;

import java.util.List;

/**
 * Answer of the config API: settings stored as string preferences under their names.
 */
public class ConfigInfo {
    public List<ApiInfo> configInfos;

    public ConfigInfo() {
    }

    /**
     * One setting: value is the text kept under name.
     */
    public static class ApiInfo {
        public String name;
        public String value;

        public ApiInfo() {
        }
    }
}
