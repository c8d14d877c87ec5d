package com.app.free.studio.libs;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.opengl.GLES20;
import android.text.format.DateUtils;

import com.app.free.studio.lockscreen.KeyguardService;

import java.util.List;

/**
 * Unit conversions, the app in front, and GL program building.
 */
public final class Utils {

    /** dp to whole pixels, rounded. */
    public static int dpToPx(Context context, float dp) {
        // The +0.5 rounds positive values to the nearest pixel: 5 dp at density 1.5 gives 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Pixels to sp. */
    public static float pxToSp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * The package last used in the past hour, from the usage stats (API 22+; needs the usage
     * access the user grants), or "" when there is none.
     */
    public static String getForegroundPackage() {
        // Needs KeyguardService to be running for its context.
        UsageStatsManager manager = (UsageStatsManager) KeyguardService.getInstance().getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Daily buckets overlapping the last hour; each entry's last use may lie outside it.
        List<UsageStats> stats = manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - DateUtils.HOUR_IN_MILLIS, now);
        String packageName = "";
        long lastUsed = 0;
        // With no entries, as without usage access, "" is returned.
        for (UsageStats usage : stats) {
            if (usage.getLastTimeUsed() > lastUsed) {
                lastUsed = usage.getLastTimeUsed();
                packageName = usage.getPackageName();
            }
        }
        return packageName;
    }

    /** Compiles both shaders and links them into a program; returns the program id. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        // Returns the program id; both shaders stay attached to it.
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
