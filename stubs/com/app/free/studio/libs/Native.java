package com.app.free.studio.libs;

import java.util.UUID;

/**
 * Stand-in for the project's native library, which is not here. The library hides the project's
 * strings (the particle shader sources, the PIN key letters and the licence values); this stand-in
 * returns none of them: empty shader sources and letters, and licence values made at class load
 * from a noncharacter and a random UUID, which no stored value can start with, so the licence
 * checks keep refusing.
 */
public class Native {
    private static final String REAL_HELP = "\uFFFF" + UUID.randomUUID();
    private static final String REAL_TIME = "\uFFFF" + UUID.randomUUID();

    /** The particle vertex shader source. */
    public static String getStParVi() {
        return "";
    }

    /** The particle fragment shader source. */
    public static String getStParFi() {
        return "";
    }

    /** The PIN key letters, comma-separated. */
    public static String getIntLet() {
        return "";
    }

    /** The prefix of a valid activation code. */
    public static String getRealHelp() {
        return REAL_HELP;
    }

    /** The prefix of a valid saved time. */
    public static String getRealTime() {
        return REAL_TIME;
    }
}
