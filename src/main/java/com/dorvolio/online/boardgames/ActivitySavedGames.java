/*
 * Lists the saved games that belong to the currently selected game, by reloading the stored list
 * each time the screen resumes and keeping only the entries whose game id matches. Views are
 * looked up through a lazy per-id cache, and the back button calls onBackPressed.
 */
package com.dorvolio.online.boardgames;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvolio.online.boardgames.Helpclasses.SavedGame;
import com.dorvolio.online.boardgames.Helpclasses.SavedGamesAdapter;
import com.dorvolio.online3d.classic.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class ActivitySavedGames extends ActivityBaseNew {
    private HashMap views;

    /**
     * Looks a view up once and keeps it in a map keyed by id; a lookup that finds nothing stores
     * null, and since get also returns null then, that id is looked up again on the next call.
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
        // The layout and the back button are only set up when finishIfRestored returns true.
        if (finishIfRestored(bundle)) {
            setContentView(R.layout.activity_saved_games);
            ((ImageButton) findCachedViewById(ViewIds.btn_back)).setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    ActivitySavedGames.this.onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the list in onResume rather than onCreate picks up changes made while this
        // screen was in the background.
        Iterable loadList = loadList("saved_games_key2");
        ArrayList arrayList = new ArrayList();
        // keep only the saved games of the current game
        for (Object item : loadList) {
            if (kotlin.jvm.internal.Intrinsics.areEqual(((SavedGame) item).getGameId(), getGameInfo().getId())) {
                arrayList.add(item);
            }
        }
        // A non-empty list gets an adapter in the savedgames mode and the method returns;
        // otherwise the empty-list text is shown and the list is hidden.
        if (!arrayList.isEmpty()) {
            RecyclerView recyclerView = (RecyclerView) findCachedViewById(ViewIds.rv_saved_games);
            recyclerView.setAdapter(new SavedGamesAdapter(arrayList, "savedgames"));
            return;
        }
        TextView textView = (TextView) findCachedViewById(ViewIds.txt_no_games);
        textView.setVisibility(View.VISIBLE);
        RecyclerView recyclerView2 = (RecyclerView) findCachedViewById(ViewIds.rv_saved_games);
        recyclerView2.setVisibility(View.GONE);
    }
}
