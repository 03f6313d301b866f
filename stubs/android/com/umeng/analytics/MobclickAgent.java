// Plain stand-in for the UMeng analytics SDK's agent (com.umeng.analytics.MobclickAgent, not
// served by any registry). It records the scenario and the signed-in profile and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    private static EScenarioType scenarioType;
    private static String profileId;

    public static void setScenarioType(Context context, EScenarioType type) {
        scenarioType = type;
    }

    /** Records the signed-in user. */
    public static void onProfileSignIn(String id) {
        profileId = id;
    }

    /** Clears the signed-in user. */
    public static void onProfileSignOff() {
        profileId = null;
    }

    public enum EScenarioType {
        E_UM_NORMAL
    }
}
