/*
 * Builds a bottom bar of game buttons by inflating a layout into this LinearLayout. Callers pass
 * optional click callbacks to setButtonActions. Each non-null callback makes its button visible
 * and wires it up, and the note, chat and helper buttons also update the bar's own state (the note
 * label and colors, and the new-item badges) after the callback runs. View lookups go through a
 * lazily created id-to-view map, so repeated lookups skip findViewById. shouldPlayChatSound is
 * only stored here for callers; nothing in this class reads it.
 */
package com.dorvolio.online.boardgames.Helpclasses;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.dorvolio.online.boardgames.AppUtilsKt;
import com.dorvolio.online.boardgames.ViewIds;
import com.dorvolio.online3d.classic.R;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BottomField extends LinearLayout {
    /**
     * Created on the first lookup. Keys are boxed view ids and values are the views found.
     */
    private HashMap viewCache;
    /**
     * Starts false and is flipped by toggleNotes, which also repaints the note label and icon.
     */
    private boolean notesActive;
    /**
     * Set to true in the three-argument constructor, which every other constructor reaches.
     */
    private boolean shouldPlayChatSound;

    public BottomField(Context context) {
        // Mask 6 sets bits 2 and 4, so attributeSet becomes null and defStyleAttr becomes 0.
        this(context, null, 0, 6, null);
    }

    public BottomField(Context context, AttributeSet attributeSet) {
        // Mask 4 sets only bit 4, so the given attributeSet is kept and defStyleAttr becomes 0.
        this(context, attributeSet, 0, 4, null);
    }

    /**
     * Returns the cached view, or looks it up and stores it. A stored null cannot be told apart
     * from a miss, so an id that is absent is searched again on every call.
     */
    public View findCachedViewById(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            view = findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }

    /**
     * GONE, so the hidden button takes no space in the bar.
     */
    public final void hideSettingsButton() {
        // Only a later setButtonActions call with a non-null settingsAction makes this button
        // visible again.
        findCachedViewById(ViewIds.btn_settings).setVisibility(View.GONE);
    }

    public final void hideUndoButton() {
        // Same as hideSettingsButton, and undone only by a non-null undoAction in
        // setButtonActions.
        findCachedViewById(ViewIds.btn_undo).setVisibility(View.GONE);
    }

    public final boolean getNotesActive() {
        return this.notesActive;
    }

    public final boolean getShouldPlayChatSound() {
        return this.shouldPlayChatSound;
    }

    public final void setNotesActive(boolean notesActive) {
        this.notesActive = notesActive;
    }

    public final void setShouldPlayChatSound(boolean shouldPlayChatSound) {
        this.shouldPlayChatSound = shouldPlayChatSound;
    }

    public BottomField(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.shouldPlayChatSound = true;
        // Inflating with this as the root attaches the layout's views as children, which is where
        // findCachedViewById finds them.
        View.inflate(context, R.layout.bottomfield, this);
    }

    @SuppressLint("ClickableViewAccessibility")
    public static void setButtonActions$default(BottomField bottomField, Function0 backAction, Function0 newAction, Function0 rematchAction, Function0 settingsAction, Function0 undoAction, Function0 noteAction, Function0 chatAction, Function0 helperAction, Integer backgroundColor, int mask, Object marker) {
        // Each set bit of mask replaces one argument with null, in parameter order: 1 is
        // backAction, 2 newAction, and so on up to 256 for backgroundColor. For example, mask 510
        // sets every bit except 1 and keeps only backAction. marker is not read.
        bottomField.setButtonActions((mask & 1) != 0 ? null : backAction, (mask & 2) != 0 ? null : newAction, (mask & 4) != 0 ? null : rematchAction, (mask & 8) != 0 ? null : settingsAction, (mask & 16) != 0 ? null : undoAction, (mask & 32) != 0 ? null : noteAction, (mask & 64) != 0 ? null : chatAction, (mask & 128) != 0 ? null : helperAction, (mask & 256) == 0 ? backgroundColor : null);
    }

    public final void setHelperNewVisible(boolean visible) {
        TextView textView = (TextView) findCachedViewById(ViewIds.txt_helper_new);
        // The helper badge is also hidden automatically after the helper button's callback runs.
        AppUtilsKt.setVisibleOrGone(textView, visible);
    }

    @SuppressLint({"ClickableViewAccessibility"})
    public final void setButtonActions(Function0<Unit> backAction, Function0<Unit> newAction, Function0<Unit> rematchAction, Function0<Unit> settingsAction, Function0<Unit> undoAction, Function0<Unit> noteAction, Function0<Unit> chatAction, Function0<Unit> helperAction, Integer backgroundColor) {
        // A null action leaves the button's visibility and any earlier listener as they were.
        if (backAction != null) {
            findCachedViewById(ViewIds.btn_back).setVisibility(View.VISIBLE);
            ((LinearLayout) findCachedViewById(ViewIds.btn_back)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    backAction.invoke();
                }
            });
        }
        if (newAction != null) {
            findCachedViewById(ViewIds.btn_new).setVisibility(View.VISIBLE);
            ((LinearLayout) findCachedViewById(ViewIds.btn_new)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    newAction.invoke();
                }
            });
        }
        if (rematchAction != null) {
            findCachedViewById(ViewIds.btn_rematch).setVisibility(View.VISIBLE);
            ((LinearLayout) findCachedViewById(ViewIds.btn_rematch)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    rematchAction.invoke();
                }
            });
        }
        if (settingsAction != null) {
            // This shows the settings button even if hideSettingsButton hid it earlier.
            findCachedViewById(ViewIds.btn_settings).setVisibility(View.VISIBLE);
            ((LinearLayout) findCachedViewById(ViewIds.btn_settings)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    settingsAction.invoke();
                }
            });
        }
        if (undoAction != null) {
            // This shows the undo button even if hideUndoButton hid it earlier.
            findCachedViewById(ViewIds.btn_undo).setVisibility(View.VISIBLE);
            ((LinearLayout) findCachedViewById(ViewIds.btn_undo)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    undoAction.invoke();
                }
            });
        }
        if (noteAction != null) {
            findCachedViewById(ViewIds.btn_note).setVisibility(View.VISIBLE);
            ((LinearLayout) findCachedViewById(ViewIds.btn_note)).setOnClickListener(new View.OnClickListener() {
                // The backAction runs before toggleNotes, so during the callback notesActive still
                // holds the old state.
                @Override
                public final void onClick(View view) {
                    noteAction.invoke();
                    BottomField.this.toggleNotes();
                }
            });
            TextView textView = (TextView) findCachedViewById(ViewIds.txt_notes);
            // Only the label text is reset. notesActive and the icon and text colors keep whatever
            // state they had.
            textView.setText("Note OFF");
        }
        if (chatAction != null) {
            findCachedViewById(ViewIds.cl_chat).setVisibility(View.VISIBLE);
            ((ConstraintLayout) findCachedViewById(ViewIds.cl_chat)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The new-message badge is hidden after the backAction, whatever the backAction did.
                    chatAction.invoke();
                    BottomField.this.setChatNewVisible(false);
                }
            });
        }
        if (helperAction != null) {
            findCachedViewById(ViewIds.cl_helper).setVisibility(View.VISIBLE);
            ((ConstraintLayout) findCachedViewById(ViewIds.cl_helper)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    helperAction.invoke();
                    // As with chat, the helper badge is hidden after the callback runs.
                    BottomField.this.setHelperNewVisible(false);
                }
            });
        }
        // backgroundColor is a packed color int. When it is null the layout's own background stays.
        if (backgroundColor != null) {
            ((LinearLayout) findCachedViewById(ViewIds.ll_buttons)).setBackgroundColor(backgroundColor.intValue());
        }
        // Every child of ll_buttons gets AlphaTouchListener, including buttons that are hidden or
        // had a null action. That listener returns false, so the click listeners above still fire.
        int childCount = ((LinearLayout) findCachedViewById(ViewIds.ll_buttons)).getChildCount();
        for (int i = 0; i < childCount; i++) {
            ((LinearLayout) findCachedViewById(ViewIds.ll_buttons)).getChildAt(i).setOnTouchListener(AlphaTouchListener.INSTANCE);
        }
    }

    public final void setChatNewVisible(boolean visible) {
        // The chat badge is also hidden automatically after the chat button's callback runs.
        TextView textView = (TextView) findCachedViewById(ViewIds.txt_chat_new);
        AppUtilsKt.setVisibleOrGone(textView, visible);
    }

    public final void toggleNotes() {
        // Each call flips the state, so two calls bring it back to where it started. The icon tint
        // and text color are lightBlue when notes are on and white when off.
        this.notesActive = !this.notesActive;
        if (this.notesActive) {
            TextView textView = (TextView) findCachedViewById(ViewIds.txt_notes);
            textView.setText("Note ON");
            ((ImageView) findCachedViewById(ViewIds.img_notes)).setColorFilter(ContextCompat.getColor(getContext(), R.color.lightBlue));
            ((TextView) findCachedViewById(ViewIds.txt_notes)).setTextColor(getResources().getColor(R.color.lightBlue));
            // Returns early so the "off" painting below does not overwrite the "on" state.
            return;
        }
        TextView textView2 = (TextView) findCachedViewById(ViewIds.txt_notes);
        textView2.setText("Note OFF");
        ((ImageView) findCachedViewById(ViewIds.img_notes)).setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
        ((TextView) findCachedViewById(ViewIds.txt_notes)).setTextColor(getResources().getColor(R.color.white));
    }

    public BottomField(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker defaultMarker) {
        // Bits 2 and 4 replace attributeSet with null and defStyleAttr with 0. Context has no
        // default, and defaultMarker is not read.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
