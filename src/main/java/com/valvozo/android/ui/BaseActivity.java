/*
 * Activity base that sets up the SDK graph after the platform onCreate and answers isDestroyed on
 * every API level.
 */
package com.valvozo.android.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.valvozo.android.SdkGraph;

public class BaseActivity extends Activity {

    private boolean destroyed = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkGraph.Holder.getOrCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public boolean isDestroyed() {
        // API 17 and above use the platform method; older levels rely on the flag set in
        // onDestroy.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? super.isDestroyed() : destroyed;
    }

}
