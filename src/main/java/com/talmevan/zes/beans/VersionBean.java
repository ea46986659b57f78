/*
 * Parsed version reply: BaseBean's code plus data giving the newest version, its notes, a
 * forced-update flag and the APK path. The fields have no setters and carry the JSON key names, so
 * parsing goes by field name.
 */
package com.talmevan.zes.beans;

public class VersionBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String version;
        private String content;
        private boolean force_update;
        private String version_path;

        public String getVersion() {
            return version;
        }

        public String getContent() {
            return content;
        }

        public boolean isForce_update() {
            return force_update;
        }

        public String getVersion_path() {
            return version_path;
        }
    }
}
