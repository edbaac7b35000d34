/*
 * Runs the start screen, which continues only when the installed package name contains the pname
 * string. It then initialises ads, sets up buttons that open name choice or account login, and
 * picks a header image. As the task root with a non-empty name, it forwards to ActivityBackground
 * and closes; when it is not the task root, it closes at once.
 */
package com.dorvolio.online.boardgames;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvolio.online.boardgames.account.ActivityAccountLogin;
import com.dorvolio.online3d.classic.R;
import com.google.android.gms.ads.MobileAds;

import java.util.HashMap;

public final class MainActivity extends ActivityBaseNew {
    private HashMap views;

    public final void openAccountLogin() {
        startActivity(new Intent(this, ActivityAccountLogin.class));
    }

    public final void openChooseName() {
        startActivity(new Intent(this, ActivityChooseName.class));
    }

    /**
     * Lazy per-id view cache; a view that is not found is stored as null and looked up again on
     * the next call.
     */
    public View findCachedViewById(int id) {
        if (this.views == null) {
            this.views = new HashMap();
        }
        View view = (View) this.views.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.views.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        Context applicationContext = getApplicationContext();
        String packageName = applicationContext.getPackageName();
        String string = getString(R.string.pname);
        // The check is a substring test on the package name, not an exact match.
        if (kotlin.text.StringsKt.contains(packageName, string, false)) {
            MobileAds.initialize(this, getString(R.string.admob_app_id));
            initRootRef();
            TextView textView = (TextView) findCachedViewById(ViewIds.txt_app_name);
            textView.setText(getString(R.string.app_name_label));
            ((Button) findCachedViewById(ViewIds.btn_new_account)).setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    MainActivity.this.openChooseName();
                }
            });
            ((Button) findCachedViewById(ViewIds.btn_i_have_account)).setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    MainActivity.this.openAccountLogin();
                }
            });
            // The id is stored before getGameInfo() is used for the header on the next line.
            if (!isMainApp()) {
                // Outside the main app the game is fixed by the app_start_id string and stored
                // under currentGame; the main app shows a generic header instead.
                String string2 = getString(R.string.app_start_id);
                saveString("currentGame", string2);
                ((ImageView) findCachedViewById(ViewIds.img_header)).setImageResource(getGameInfo().getScore());
            } else {
                ((ImageView) findCachedViewById(ViewIds.img_header)).setImageResource(R.drawable.ic_header_boardgames);
            }
            // As root of its task the screen either forwards or stays open; otherwise it finishes,
            // uncovering the activity beneath it.
            if (isTaskRoot()) {
                // without a name the start screen stays open
                if (kotlin.jvm.internal.Intrinsics.areEqual(getMyName(), "")) {
                    return;
                }
                Intent intent = new Intent(this, ActivityBackground.class);
                // The extra menuItem is set to 1 for ActivityBackground, and the finish that
                // follows removes this screen from the back stack.
                intent.putExtra("menuItem", 1);
                startActivity(intent);
                finish();
                return;
            }
            finish();
            return;
        }
        // a foreign package name ends in a deliberate crash
        int i = 1 / 0;
    }
}
