/*
 * Chooses the system font files for text rendering and caches the choice in defaultFiles after the
 * first call that finds one. From API 20 (KITKAT_WATCH) up, it returns the first candidate pair
 * whose files both exist. If none qualifies, it returns a one-file DroidSans.ttf list without
 * checking that file. Below API 20 only the first pair is tried, and null is returned, without
 * caching, if either file is missing.
 */
package org.egret.egretframeworknative.egretjni;

import android.os.Build;

import java.io.File;

public class TTFUtil {
    private static final String[][] fontCandidates =
            {
                    {
                            "/system/fonts/DroidSansFallback.ttf",
                            "/system/fonts/DroidSans.ttf"
                    },
                    {
                            "/system/fonts/NotoSansCJK-Regular.ttc",
                            "/system/fonts/DroidSans.ttf"
                    },
                    {
                            "/system/fonts/NotoSansHans-Regular.otf",
                            "/system/fonts/Roboto-Regular.ttf"
                    },
                    {
                            "/system/fonts/NotoSansSC-Regular.otf",
                            "/system/fonts/DroidSans.ttf"
                    },
            };

    private static String[] defaultFiles = null;


    public static void noOp() {
    }

    public static String[] getDefaultTTFFiles() {

        if (defaultFiles != null) {
            // Returns the cached array itself, not a copy.
            return defaultFiles;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            for (int j = 0; j < fontCandidates.length; j++) {
                defaultFiles = fontCandidates[j];
                int i = 0;
                for (String fontName : defaultFiles) {
                    File f = new File(fontName);
                    if (f.exists() && f.isFile()) {
                        i++;
                    } else {
                        break;
                    }
                }

                // i counts files from the start of the pair up to the first missing one, so it
                // equals the length only when all of them exist. If a pair's second file is
                // missing, i stays at 1 and the next pair is tried.
                if (i == defaultFiles.length) {
                    return defaultFiles;
                }
            }
            defaultFiles = new String[]{
                    "/system/fonts/DroidSans.ttf"
            };
            return defaultFiles;
        } else {
            File f = new File(fontCandidates[0][0]);
            if (f.exists() && f.isFile()) {
                f = new File(fontCandidates[0][1]);
                if (f.exists() && f.isFile()) {
                    defaultFiles = new String[]{
                            fontCandidates[0][0],
                            fontCandidates[0][1],
                    };
                    return defaultFiles;
                }
            }
        }

        return null;
    }
}
