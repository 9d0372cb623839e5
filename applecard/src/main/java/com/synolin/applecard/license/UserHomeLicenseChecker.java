/*
 * Places the license file as license.txt in a .ac2ofx folder under the user's home directory, and
 * forwards license reloads and status queries to the FileLicenseChecker instance.
 */
package com.synolin.applecard.license;

import java.io.File;
import java.io.IOException;

public class UserHomeLicenseChecker {
    private UserHomeLicenseChecker() {
    }

    public final static File getUserHomeLicenseFile() {
        File topDir = getTopDir();
        File file = new File(topDir, "license.txt");
        return file;
    }

    /**
     * Each call creates the folder when it is absent, so callers can write the license file into
     * it.
     */
    public static File getTopDir() {
        String userHome = System.getProperty("user.home");
        File userHomeDir = new File(userHome);
        File topDir = new File(userHomeDir, ".ac2ofx");
        if (!topDir.exists()) {
            topDir.mkdirs();
        }
        return topDir;
    }

    public static void licenseChanged() throws IOException {
        File file = UserHomeLicenseChecker.getUserHomeLicenseFile();
        FileLicenseChecker.licenseChanged(file);
    }

    public static String getLicenceStatusString() {
        return FileLicenseChecker.getLicenceStatusString();
    }
}
