package com.valvozo.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.valvozo.android.model.ItemType;

/**
 * Hosts one ad screen, chosen by the item type of the shown ad, and forwards the activity's
 * lifecycle, Back and key events to it.
 */
public class AdActivity extends BaseActivity {

    private static final String EXTRA_ITEM_TYPE = "itemType";
    private static final String EXTRA_PLACEMENT = "placement";

    private AdScreen screen;
    private PermissionCallback permissionCallback;

    /**
     * The context may be the application context, so the activity starts in a new task.
     */
    public static void start(ItemType itemType, String placement, Context context) {
        Intent intent = new Intent(context, AdActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_ITEM_TYPE, itemType);
        intent.putExtra(EXTRA_PLACEMENT, placement);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String placement = getIntent().getStringExtra(EXTRA_PLACEMENT);
        // Interstitial and engagement ads, and any other type, go to AdLayoutScreen, which
        // finishes for types it does not support.
        switch ((ItemType) getIntent().getSerializableExtra(EXTRA_ITEM_TYPE)) {
            case VIDEO:
                screen = VideoAdScreen.create(placement);
                break;
            case DISCOVERY_CENTER:
                screen = DiscoveryCenterScreen.create(placement);
                break;
            default:
                screen = AdLayoutScreen.create(placement);
                break;
        }
        screen.attach(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        screen.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        screen.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        screen.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        screen.onStop();
    }

    /**
     * The screen is released once, while the intent can still be read. A destroy for a
     * configuration change keeps the ad, so the recreated activity shows it again; it ends only
     * this screen's session, as the recreated one starts its own.
     */
    @Override
    protected void onDestroy() {
        if (isChangingConfigurations()) {
            screen.lifecycle.endSession();
        } else {
            screen.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        screen.handleBack();
        if (!isFinishing()) {
            super.onBackPressed();
        }
    }

    /**
     * The screen sees every key press before the views do; true means it consumed the press.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return event.getAction() == KeyEvent.ACTION_DOWN && screen.onKeyDown(event) || super.dispatchKeyEvent(event);
    }

    public void setPermissionCallback(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionCallback != null) {
            permissionCallback.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    public interface PermissionCallback {
        void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
