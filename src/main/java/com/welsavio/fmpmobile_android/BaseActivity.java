/*
 * Detects the soft keyboard showing and hiding by watching layout passes on the view with id
 * screen. Each result goes to the onShowKeyboard and onHideKeyboard hooks and also out as a local
 * broadcast. Subclasses call attachKeyboardListeners after setting a content view that contains
 * that id. The flag makes repeat calls no-ops and lets onDestroy remove the listener only if it
 * was added.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BaseActivity extends Activity {
    private ViewGroup rootLayout;
    private boolean keyboardListenersAttached = false;

    // Listen for keyboard visibility changes
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // heightDiff is the part of the window the layout does not fill. Anything beyond the
            // content view's top offset counts as keyboard: root 1920, layout 1000 and top 200
            // give 920, so keyboardHeight is 720. This runs on every layout pass, so receivers can
            // get repeated hide or show broadcasts.
            int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();

            int contentViewTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(BaseActivity.this);
            if(heightDiff <= contentViewTop) {
                onHideKeyboard();

                Intent intent = new Intent("KeyboardWillHide");
                broadcastManager.sendBroadcast(intent);
            } else {
                int keyboardHeight = heightDiff - contentViewTop;
                onShowKeyboard(keyboardHeight);

                Intent intent = new Intent("KeyboardWillShow");
                intent.putExtra("KeyboardHeight", keyboardHeight);
                broadcastManager.sendBroadcast(intent);
            }
        }
    };

    protected void attachKeyboardListeners() {
        if (keyboardListenersAttached) {
            return;
        }

        rootLayout = (ViewGroup) findViewById(R.id.screen);

        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        keyboardListenersAttached = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (keyboardListenersAttached) {
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
    }

    protected void onShowKeyboard(int keyboardHeight) { }
    protected void onHideKeyboard() { }
}
