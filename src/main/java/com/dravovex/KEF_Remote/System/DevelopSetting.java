/*
 * Keeps one boolean flag in memory and mirrors it in a private SharedPreferences file: the
 * constructor loads the stored value (true when none is stored), the setter writes through, and
 * the getter reads only the in-memory copy.
 */
package com.dravovex.KEF_Remote.System;

import android.content.Context;
import android.content.SharedPreferences;

public class DevelopSetting {
    private Context myCon;

    public DevelopSetting(Context context) {
        myCon = context;
        read();
    }

    /**
     * Field initializers, this name and the default below included, run before the constructor
     * body, so read() sees the file name and its loaded value is not reset.
     */
    private final String DevelopSetting = "DevelopSetting";

    private void read() {
        SharedPreferences sharedPreferences = myCon.getSharedPreferences(DevelopSetting, myCon.MODE_PRIVATE);
        needLightPairWhenSpkPowerDowm = sharedPreferences.getBoolean("needLightPairWhenSpkPowerDowm", true);
    }

    private boolean needLightPairWhenSpkPowerDowm = true;

    public void setNeedLightPairWhenSpkPowerDowm(boolean needLightPairWhenSpkPowerDowm) {
        this.needLightPairWhenSpkPowerDowm = needLightPairWhenSpkPowerDowm;
        SharedPreferences sharedPreferences = myCon.getSharedPreferences(DevelopSetting, myCon.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("needLightPairWhenSpkPowerDowm", this.needLightPairWhenSpkPowerDowm);
        // commit() writes synchronously; its boolean result is not checked.
        editor.commit();
    }


    public boolean getNeedLightPairWhenSpkPowerDowm() {
        return needLightPairWhenSpkPowerDowm;
    }

}
