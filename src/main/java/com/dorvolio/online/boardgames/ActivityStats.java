/*
 * Fills the statistics screen for the current game with a streak, online points, and match, win
 * and loss counts read from stored values. It also shows this game's latest games and a checkbox
 * that switches saving of latest games on or off. All of this happens in showStats, called from
 * onCreate after the layout is set. Every view lookup goes through a per-id cache and is
 * null-checked, so a layout without some of these views just skips them.
 */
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

public final class ActivityStats extends ActivityBaseNew {
    private HashMap views;

    public final void showStats() {
        RecyclerView recyclerView;
        TextView latestGamesHeading;
        ImageButton imageButton = (ImageButton) findCachedViewById(ViewIds.btn_back);
        if (imageButton != null) {
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    ActivityStats.this.onBackPressed();
                }
            });
        }
        TextView streakText = (TextView) findCachedViewById(ViewIds.txt_streak);
        if (streakText != null) {
            // The streak key has no game id prefix, so the same streak shows for every game.
            streakText.setText(String.valueOf(getInt2("gameStreak")));
        }
        TextView pointsText = (TextView) findCachedViewById(ViewIds.txt_points);
        if (pointsText != null) {
            // Per-game keys are the game id plus a suffix, e.g. id Chess reads
            // ChessmyOnlinePoints; points use getIntOrDefault while the counts below use getInt2.
            pointsText.setText(String.valueOf(getIntOrDefault(getGameInfo().getId() + "myOnlinePoints")));
        }
        TextView matchesText = (TextView) findCachedViewById(ViewIds.txt_matches);
        if (matchesText != null) {
            matchesText.setText(String.valueOf(getInt2(getGameInfo().getId() + "myOnlineGames")));
        }
        TextView wonText = (TextView) findCachedViewById(ViewIds.txt_matches_won);
        if (wonText != null) {
            wonText.setText(String.valueOf(getInt2(getGameInfo().getId() + "myOnlineWins")));
        }
        TextView lostText = (TextView) findCachedViewById(ViewIds.txt_matches_lost);
        if (lostText != null) {
            lostText.setText(String.valueOf(getInt2(getGameInfo().getId() + "myOnlineLosses")));
        }
        ArrayList arrayList = new ArrayList();
        // keep only the latest games of the current game
        for (Object item : loadList("latest_games_key2")) {
            if (kotlin.jvm.internal.Intrinsics.areEqual(((SavedGame) item).getGameId(), getGameInfo().getId())) {
                arrayList.add(item);
            }
        }
        // When games are found, the list gets an adapter in the stats mode; when none are found,
        // the next check hides the latest-games heading instead.
        if ((true ^ arrayList.isEmpty()) && (recyclerView = (RecyclerView) findCachedViewById(ViewIds.rv_stats)) != null) {
            recyclerView.setAdapter(new SavedGamesAdapter(arrayList, "stats"));
        }
        if (arrayList.isEmpty() && (latestGamesHeading = (TextView) findCachedViewById(ViewIds.txt_latest_games)) != null) {
            latestGamesHeading.setVisibility(View.GONE);
        }
        CheckBox checkBox = (CheckBox) findCachedViewById(ViewIds.cb_save_latest_games);
        if (checkBox != null) {
            // The box is checked exactly when the stored save_latest_game value is the empty
            // string, which matches what the listener below writes.
            checkBox.setChecked(kotlin.jvm.internal.Intrinsics.areEqual(getString2("save_latest_game"), ""));
        }
        CheckBox checkBox2 = (CheckBox) findCachedViewById(ViewIds.cb_save_latest_games);
        if (checkBox2 != null) {
            // The listener is attached after setChecked, so setting the initial state does not
            // write the setting back; checking stores the empty string and unchecking stores no.
            checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override // android.widget.CompoundButton.OnCheckedChangeListener
                public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        ActivityStats.this.saveString("save_latest_game", "");
                    } else {
                        ActivityStats.this.saveString("save_latest_game", "no");
                    }
                }
            });
        }
    }

    /**
     * Same lazy cache as in the other screens: a view that is not found is stored as null and
     * looked up again next time.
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
        if (finishIfRestored(bundle)) {
            setContentView(R.layout.activity_stats);
            showStats();
        }
    }
}
