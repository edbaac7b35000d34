package com.dorvolio.online.boardgames;

import android.app.Activity;

import com.dorvolio.online3d.classic.R;

/**
 * Per-game lookups keyed by the current game id. Any id not listed falls through to the default
 * return at the end.
 */
public final class GameResourcesKt {
    public static final int getBoardOverlayColor(Activity activity) {
        // The activity must be an ActivityGame, or the cast throws ClassCastException.
        String gameId = ((ActivityGame) activity).getGameInfo().getId();
        // Each hash case pairs with the string checked under it. equals still runs, so a different
        // id with the same hash gets the default.
        int hashCode = gameId.hashCode();
        if (hashCode != 65074912) {
            if (hashCode == 1601538942 && gameId.equals("Checkers")) {
                return R.color.darkBlackOpacity;
            }
        } else if (gameId.equals("Chess")) {
            return R.color.darkBlackOpacity;
        }
        return R.color.transparent;
    }

    public static final Integer getMemoryHighlightColor(String gameId) {
        // Returns null for every other game, and setRoundedBackground treats a null fill as no
        // fill.
        if (kotlin.jvm.internal.Intrinsics.areEqual((Object) gameId, (Object) "Memory")) {
            return Integer.valueOf(R.color.light_orange);
        }
        return null;
    }

    public static final int getGameSizeCode(Activity activity) {
        // Same cast rule as above. Unlisted ids return 7, and Chess, Checkers and Reversi share 8.
        String gameId = ((ActivityGame) activity).getGameInfo().getId();
        switch (gameId.hashCode()) {
            case -2108649502:
                if (gameId.equals("Tictactoe")) {
                    return 12;
                }
                break;
            case -1807606601:
                if (gameId.equals("Sudoku")) {
                    return 9;
                }
                break;
            case -1530467642:
                if (gameId.equals("Reversi")) {
                    return 8;
                }
                break;
            case -1993889503:
                if (gameId.equals("Memory")) {
                    return 5;
                }
                break;
            case 65074912:
                if (gameId.equals("Chess")) {
                    return 8;
                }
                break;
            case 1601538942:
                if (gameId.equals("Checkers")) {
                    return 8;
                }
                break;
        }
        return 7;
    }

    public static final String getPlayer1Name(String gameId) {
        switch (gameId.hashCode()) {
            case -2108649502:
                if (gameId.equals("Tictactoe")) {
                    return "Ring";
                }
                break;
            case -1993889503:
                if (gameId.equals("Memory")) {
                    return "Orange";
                }
                break;
            case -1807606601:
                if (gameId.equals("Sudoku")) {
                    return "Player 1";
                }
                break;
            case -1530467642:
                if (gameId.equals("Reversi")) {
                    return "Black";
                }
                break;
            case 65074912:
                if (gameId.equals("Chess")) {
                    return "White";
                }
                break;
            case 1601538942:
                if (gameId.equals("Checkers")) {
                    return "White";
                }
                break;
        }
        // Unlisted ids fall back to "Yellow" here and to "Red" in getPlayer2Name.
        return "Yellow";
    }

    public static final int getGamePlayerCount(Activity activity) {
        // Ids other than Memory, Sudoku, Reversi, Chess and Checkers return 3, Tictactoe included,
        // since its case only breaks.
        String gameId = ((ActivityBaseNew) activity).getGameInfo().getId();
        switch (gameId.hashCode()) {
            case -2108649502:
                if (!gameId.equals("Tictactoe")) {
                }
                break;
            case -1993889503:
                if (gameId.equals("Memory")) {
                    return 2;
                }
                break;
            case -1807606601:
                if (gameId.equals("Sudoku")) {
                    return 2;
                }
                break;
            case -1530467642:
                if (gameId.equals("Reversi")) {
                    return 2;
                }
                break;
            case 65074912:
                if (gameId.equals("Chess")) {
                    return 2;
                }
                break;
            case 1601538942:
                if (gameId.equals("Checkers")) {
                    return 2;
                }
                break;
        }
        return 3;
    }

    public static final int getPlayer1Icon(String gameId) {
        switch (gameId.hashCode()) {
            case -2108649502:
                if (gameId.equals("Tictactoe")) {
                    return R.drawable.ic_player1_tictactoe;
                }
                break;
            case -1993889503:
                if (gameId.equals("Memory")) {
                    // Memory and Sudoku show the same transparent cell background for both
                    // players, as in getPlayer2Icon.
                    return R.drawable.background_cell_checkers_transparent;
                }
                break;
            case -1807606601:
                if (gameId.equals("Sudoku")) {
                    return R.drawable.background_cell_checkers_transparent;
                }
                break;
            case -1530467642:
                if (gameId.equals("Reversi")) {
                    return R.drawable.ic_player1_reversi;
                }
                break;
            case 65074912:
                if (gameId.equals("Chess")) {
                    return R.drawable.ic_white_pawn;
                }
                break;
            case 1601538942:
                if (gameId.equals("Checkers")) {
                    return R.drawable.ic_disc_default;
                }
                break;
        }
        // Unlisted ids use the connect4 icons, in line with the fourinarow how-to-play default.
        return R.drawable.ic_player1_connect4;
    }

    public static final int getHowToPlayString(Activity activity) {
        String gameId = ((ActivityBaseNew) activity).getGameInfo().getId();
        switch (gameId.hashCode()) {
            case -2108649502:
                if (gameId.equals("Tictactoe")) {
                    // Tictactoe maps to the fiveinarow text.
                    return R.string.how_to_play_fiveinarow;
                }
                break;
            case -1993889503:
                if (gameId.equals("Memory")) {
                    return R.string.how_to_play_memory;
                }
                break;
            case -1807606601:
                if (gameId.equals("Sudoku")) {
                    return R.string.how_to_play_sudoku;
                }
                break;
            case -1530467642:
                if (gameId.equals("Reversi")) {
                    return R.string.how_to_play_reversi;
                }
                break;
            case 65074912:
                if (gameId.equals("Chess")) {
                    return R.string.how_to_play_chess;
                }
                break;
            case 1601538942:
                if (gameId.equals("Checkers")) {
                    return R.string.how_to_play_checkers;
                }
                break;
        }
        return R.string.how_to_play_fourinarow;
    }

    /**
     * Returns light blue for Memory only, and null elsewhere like getMemoryHighlightColor.
     */
    public static final Integer getMemoryAccentColor(String gameId) {
        if (kotlin.jvm.internal.Intrinsics.areEqual((Object) gameId, (Object) "Memory")) {
            return Integer.valueOf(R.color.lightBlue);
        }
        return null;
    }

    public static final int getGameStartingPoints(Activity activity) {
        // Fixed starting values per game; unlisted ids start at 4000.
        String gameId = ((ActivityBaseNew) activity).getGameInfo().getId();
        switch (gameId.hashCode()) {
            case -2108649502:
                if (gameId.equals("Tictactoe")) {
                    return 1443;
                }
                break;
            case -1993889503:
                if (gameId.equals("Memory")) {
                    return 1219;
                }
                break;
            case -1807606601:
                if (gameId.equals("Sudoku")) {
                    return 1270;
                }
                break;
            case -1530467642:
                if (gameId.equals("Reversi")) {
                    return 1647;
                }
                break;
            case 65074912:
                if (gameId.equals("Chess")) {
                    return 5680;
                }
                break;
            case 1601538942:
                if (gameId.equals("Checkers")) {
                    return 3450;
                }
                break;
        }
        return 4000;
    }

    /**
     * Pairs with getPlayer1Name: Chess is White then Black, Reversi Black then White, unlisted ids
     * Yellow then Red.
     */
    public static final String getPlayer2Name(String gameId) {
        switch (gameId.hashCode()) {
            case -2108649502:
                if (gameId.equals("Tictactoe")) {
                    return "Cross";
                }
                break;
            case -1993889503:
                if (gameId.equals("Memory")) {
                    return "Blue";
                }
                break;
            case -1807606601:
                if (gameId.equals("Sudoku")) {
                    return "Player 2";
                }
                break;
            case -1530467642:
                if (gameId.equals("Reversi")) {
                    return "White";
                }
                break;
            case 65074912:
                if (gameId.equals("Chess")) {
                    return "Black";
                }
                break;
            case 1601538942:
                if (gameId.equals("Checkers")) {
                    return "Black";
                }
                break;
        }
        return "Red";
    }

    public static final int getPlayer2Icon(String gameId) {
        switch (gameId.hashCode()) {
            case -2108649502:
                if (gameId.equals("Tictactoe")) {
                    return R.drawable.ic_player2_tictactoe;
                }
                break;
            case -1993889503:
                if (gameId.equals("Memory")) {
                    return R.drawable.background_cell_checkers_transparent;
                }
                break;
            case -1807606601:
                if (gameId.equals("Sudoku")) {
                    return R.drawable.background_cell_checkers_transparent;
                }
                break;
            case -1530467642:
                if (gameId.equals("Reversi")) {
                    return R.drawable.ic_player2_reversi;
                }
                break;
            case 65074912:
                if (gameId.equals("Chess")) {
                    return R.drawable.ic_black_pawn;
                }
                break;
            case 1601538942:
                if (gameId.equals("Checkers")) {
                    return R.drawable.ic_disc_black;
                }
                break;
        }
        return R.drawable.ic_player2_connect4;
    }
}
