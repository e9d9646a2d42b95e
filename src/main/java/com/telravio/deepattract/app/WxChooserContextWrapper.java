/*
 * Wraps a context so that both startActivity overloads route their intent through wrapIntent,
 * which replaces intents for one package with a chooser and passes every other intent unchanged.
 */
package com.telravio.deepattract.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

public class WxChooserContextWrapper extends ContextWrapper {

    public WxChooserContextWrapper(Context base) {
        super(base);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(wrapIntent(intent));
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        // Only the intent is swapped, and the options bundle is passed along as given.
        super.startActivity(wrapIntent(intent), options);
    }

    // Intents aimed at WeChat go through a chooser so the user can pick which WeChat account to use.
    private Intent wrapIntent(Intent intent) {
        if (intent == null) {
            return intent;
        }
        // This matches only an intent whose package was set explicitly.
        if (!"com.tencent.mm".equals(intent.getPackage())) {
            return intent;
        }

        Intent chooser = Intent.createChooser(intent, "请选择微信账号");
        // NEW_TASK lets the chooser start even when the base context is not an Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return chooser;
    }
}
