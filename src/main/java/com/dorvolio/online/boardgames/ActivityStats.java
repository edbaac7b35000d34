package com.dorvolio.online.boardgames;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvolio.online.boardgames.Helpclasses.SavedGame;
import com.dorvolio.online.boardgames.Helpclasses.SavedGamesAdapter;
import com.dorvolio.online3d.classic.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stats screen: counters for the current game, its filtered latest games, and the toggle for
 * saving them.
 */
public final class ActivityStats extends ActivityBaseNew {
    private HashMap views;

    /**
     * Every view is null-checked, so a layout without one of these ids skips that part instead of
     * failing.
     */
    public final void postMyMatch() {
        RecyclerView recyclerView;
        TextView textView6;
        ImageButton imageButton = (ImageButton) findCachedViewById(ViewIds.btn_back);
        if (imageButton != null) {
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    ActivityStats.this.onBackPressed();
                }
            });
        }
        TextView textView7 = (TextView) findCachedViewById(ViewIds.txt_streak);
        if (textView7 != null) {
            textView7.setText(String.valueOf(getInt2("gameStreak")));
        }
        TextView textView8 = (TextView) findCachedViewById(ViewIds.txt_points);
        if (textView8 != null) {
            // Keys are the game id plus a suffix, e.g. "Chess" + "myOnlinePoints" gives
            // "ChessmyOnlinePoints". The streak above has no prefix, so it is one value for all
            // games.
            textView8.setText(String.valueOf(getIntOrDefault(getGameInfo().getId() + "myOnlinePoints")));
        }
        TextView textView9 = (TextView) findCachedViewById(ViewIds.txt_matches);
        if (textView9 != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(getGameInfo().getId());
            sb.append("myOnlineGames");
            textView9.setText(String.valueOf(getInt2(sb.toString())));
        }
        TextView textView10 = (TextView) findCachedViewById(ViewIds.txt_matches_won);
        if (textView10 != null) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(getGameInfo().getId());
            sb2.append("myOnlineWins");
            textView10.setText(String.valueOf(getInt2(sb2.toString())));
        }
        TextView textView11 = (TextView) findCachedViewById(ViewIds.txt_matches_lost);
        if (textView11 != null) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append(getGameInfo().getId());
            sb3.append("myOnlineLosses");
            textView11.setText(String.valueOf(getInt2(sb3.toString())));
        }
        Iterable loadList = loadList("latest_games_key2");
        ArrayList arrayList = new ArrayList();
        // keep only the latest games of the current game
        for (Object item : loadList) {
            if (kotlin.jvm.internal.Intrinsics.areEqual((Object) ((SavedGame) item).getGameId(), (Object) getGameInfo().getId())) {
                arrayList.add(item);
            }
        }
        // With games, the list gets an adapter. With none, the heading below is hidden with GONE
        // instead.
        if ((true ^ arrayList.isEmpty()) && (recyclerView = (RecyclerView) findCachedViewById(ViewIds.rv_stats)) != null) {
            recyclerView.setAdapter(new SavedGamesAdapter(arrayList, "stats"));
        }
        if (arrayList.isEmpty() && (textView6 = (TextView) findCachedViewById(ViewIds.txt_latest_games)) != null) {
            textView6.setVisibility(View.GONE);
        }
        // The initial state is set before the listener is attached, so setting it does not write
        // the preference back.
        CheckBox checkBox = (CheckBox) findCachedViewById(ViewIds.cb_save_latest_games);
        if (checkBox != null) {
            checkBox.setChecked(kotlin.jvm.internal.Intrinsics.areEqual((Object) getString2("save_latest_game"), (Object) ""));
        }
        CheckBox checkBox2 = (CheckBox) findCachedViewById(ViewIds.cb_save_latest_games);
        if (checkBox2 != null) {
            checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override // android.widget.CompoundButton.OnCheckedChangeListener
                public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                    // Checked stores an empty string and unchecked stores "no" under
                    // save_latest_game, the same key read when the box is set up.
                    if (z) {
                        ActivityStats.this.saveString("save_latest_game", "");
                    } else {
                        ActivityStats.this.saveString("save_latest_game", "no");
                    }
                }
            });
        }
    }

    public View findCachedViewById(int i) {
        if (this.views == null) {
            this.views = new HashMap();
        }
        View view = (View) this.views.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.views.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (finishIfRestored(bundle)) {
            setContentView((int) R.layout.activity_stats);
            // This runs only when canCreate allows it, and after the layout is set so the lookups
            // find their views.
            postMyMatch();
        }
    }
}
