/* Stand-in for com.maiml.updatelibrary, which no registry serves: only the members this app calls. */
package com.maiml.updatelibrary.common;

public class CommonCons {
    /** Name of the downloaded update in the public Downloads folder. */
    public static final String APP_FILE_NAME = "update.apk";
}
