/*
 * Maps the current game's id to per-game values: overlay and highlight colors, a size code, player
 * names and icons, player count, the how-to-play text and starting points. Methods that take an
 * Activity read the id through getGameInfo after casting it to ActivityGame or ActivityBaseNew, so
 * they need an activity of that type; the others take the id directly. Matching is by exact,
 * case-sensitive string, and any id not listed falls through to the shared default at the end of
 * each method.
 */
package com.dorvolio.online.boardgames;

import android.app.Activity;

import com.dorvolio.online3d.classic.R;

public final class GameResourcesKt {
    public static final int getBoardOverlayColor(Activity activity) {
        // Only Checkers and Chess get the dark overlay; every other id, including unknown ones,
        // gets transparent.
        String gameId = ((ActivityGame) activity).getGameInfo().getId();
        if (gameId.equals("Checkers")) {
            return R.color.darkBlackOpacity;
        } else if (gameId.equals("Chess")) {
            return R.color.darkBlackOpacity;
        }
        return R.color.transparent;
    }

    /**
     * Returns a color only for Memory and null for every other id, so callers must handle null.
     */
    public static final Integer getMemoryHighlightColor(String gameId) {
        if (kotlin.jvm.internal.Intrinsics.areEqual(gameId, "Memory")) {
            return Integer.valueOf(R.color.light_orange);
        }
        return null;
    }

    public static final int getGameSizeCode(Activity activity) {
        String gameId = ((ActivityGame) activity).getGameInfo().getId();
        // Switching on a String uses equals, so a null id throws. Tictactoe gives 12, Sudoku 9,
        // Reversi, Chess and Checkers 8, Memory 5, and any other id 7.
        switch (gameId) {
            case "Tictactoe":
                return 12;
            case "Sudoku":
                return 9;
            case "Reversi":
                return 8;
            case "Memory":
                return 5;
            case "Chess":
                return 8;
            case "Checkers":
                return 8;
        }
        return 7;
    }

    public static final String getPlayer1Name(String gameId) {
        switch (gameId) {
            case "Tictactoe":
                return "Ring";
            case "Memory":
                return "Orange";
            case "Sudoku":
                return "Player 1";
            case "Reversi":
                return "Black";
            case "Chess":
                return "White";
            case "Checkers":
                return "White";
        }
        // Unknown ids get Yellow, which pairs with Red from getPlayer2Name.
        return "Yellow";
    }

    public static final int getGamePlayerCount(Activity activity) {
        String gameId = ((ActivityBaseNew) activity).getGameInfo().getId();
        switch (gameId) {
            case "Tictactoe":
                // Tictactoe breaks out of the switch to the final return, so it gets 3 like any
                // unknown id; the other five listed games return 2.
                break;
            case "Memory":
                return 2;
            case "Sudoku":
                return 2;
            case "Reversi":
                return 2;
            case "Chess":
                return 2;
            case "Checkers":
                return 2;
        }
        return 3;
    }

    public static final int getPlayer1Icon(String gameId) {
        switch (gameId) {
            case "Tictactoe":
                return R.drawable.ic_player1_tictactoe;
            case "Memory":
                // Memory and Sudoku use the same drawable for both players, here and in
                // getPlayer2Icon.
                return R.drawable.background_cell_checkers_transparent;
            case "Sudoku":
                return R.drawable.background_cell_checkers_transparent;
            case "Reversi":
                return R.drawable.ic_player1_reversi;
            case "Chess":
                return R.drawable.ic_white_pawn;
            case "Checkers":
                return R.drawable.ic_disc_default;
        }
        return R.drawable.ic_player1_connect4;
    }

    public static final int getHowToPlayString(Activity activity) {
        String gameId = ((ActivityBaseNew) activity).getGameInfo().getId();
        switch (gameId) {
            case "Tictactoe":
                return R.string.how_to_play_fiveinarow;
            case "Memory":
                return R.string.how_to_play_memory;
            case "Sudoku":
                return R.string.how_to_play_sudoku;
            case "Reversi":
                return R.string.how_to_play_reversi;
            case "Chess":
                return R.string.how_to_play_chess;
            case "Checkers":
                return R.string.how_to_play_checkers;
        }
        return R.string.how_to_play_fourinarow;
    }

    public static final Integer getMemoryAccentColor(String gameId) {
        // Same Memory-only rule as getMemoryHighlightColor, with lightBlue instead of
        // light_orange.
        if (kotlin.jvm.internal.Intrinsics.areEqual(gameId, "Memory")) {
            return Integer.valueOf(R.color.lightBlue);
        }
        return null;
    }

    public static final int getGameStartingPoints(Activity activity) {
        String gameId = ((ActivityBaseNew) activity).getGameInfo().getId();
        // Each listed id has its own starting value; an id not listed starts at 4000.
        switch (gameId) {
            case "Tictactoe":
                return 1443;
            case "Memory":
                return 1219;
            case "Sudoku":
                return 1270;
            case "Reversi":
                return 1647;
            case "Chess":
                return 5680;
            case "Checkers":
                return 3450;
        }
        return 4000;
    }

    /**
     * Names pair with getPlayer1Name per id, e.g. Reversi gives Black then White, and Chess gives
     * White then Black.
     */
    public static final String getPlayer2Name(String gameId) {
        switch (gameId) {
            case "Tictactoe":
                return "Cross";
            case "Memory":
                return "Blue";
            case "Sudoku":
                return "Player 2";
            case "Reversi":
                return "White";
            case "Chess":
                return "Black";
            case "Checkers":
                return "Black";
        }
        return "Red";
    }

    /**
     * Chess and Checkers return the black pieces here, where getPlayer1Icon returns the white pawn
     * and the default disc.
     */
    public static final int getPlayer2Icon(String gameId) {
        switch (gameId) {
            case "Tictactoe":
                return R.drawable.ic_player2_tictactoe;
            case "Memory":
                return R.drawable.background_cell_checkers_transparent;
            case "Sudoku":
                return R.drawable.background_cell_checkers_transparent;
            case "Reversi":
                return R.drawable.ic_player2_reversi;
            case "Chess":
                return R.drawable.ic_black_pawn;
            case "Checkers":
                return R.drawable.ic_disc_black;
        }
        return R.drawable.ic_player2_connect4;
    }
}
