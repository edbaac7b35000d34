/*
 * A Sudoku cell view inflated from view_sudoku_cell that shows a digit and a note string of
 * pencil-mark digits. Both TextViews are reached through findCachedViewById, which looks each id
 * up once and keeps it in a lazily created map. addNote toggles a digit: a new one is merged and
 * the note rebuilt in ascending order, while an existing one goes to removeNote.
 */
package com.dorvolio.online.boardgames.Sudoku;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvolio.online.boardgames.ViewIds;
import com.dorvolio.online3d.classic.R;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public final class SudokuCellView extends FrameLayout {
  private boolean removable;
  private HashMap viewCache;

  public SudokuCellView(Context context, AttributeSet attributeSet, int defStyle) {
    super(context, attributeSet, defStyle);
    View.inflate(context, R.layout.view_sudoku_cell, this);
  }

  public SudokuCellView(Context context) {
    this(context, null, 0);
  }

  /**
   * Bit 2 of mask replaces attributeSet with null and bit 4 replaces defStyle with 0.
   */
  public SudokuCellView(Context context, AttributeSet attributeSet, int defStyle, int mask, DefaultConstructorMarker marker) {
    this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyle);
  }

  /**
   * clearNote becomes false when bit 2 of mask is set.
   */
  public static void setDigit$default(SudokuCellView view, String text, boolean clearNote, int mask, Object marker) {
    if ((mask & 2) != 0) {
      clearNote = false;
    }

    view.setDigit(text, clearNote);
  }

  public View findCachedViewById(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }
    // A null lookup is stored too, but it reads back as null, so that id is searched again on each
    // call.
    View view = (View) this.viewCache.get(id);
    if (view == null) {
      View found = this.findViewById(id);
      this.viewCache.put(id, found);
      return found;
    }
    return view;
  }

  public final void setDigit(String text, boolean clearNote) {
    TextView digitView = (TextView)this.findCachedViewById(ViewIds.txt_digit);
    digitView.setText(text);
    if (clearNote) {
      TextView noteView = (TextView)this.findCachedViewById(ViewIds.txt_note);
      noteView.setText((CharSequence)"");
    }

  }

  public final void setNoteVisible(boolean visible) {
    TextView noteView = (TextView)this.findCachedViewById(ViewIds.txt_note);
    // 0 and 8 are View.VISIBLE and View.GONE, so a hidden note takes no layout space.
    noteView.setVisibility(visible ? 0 : 8);
  }

  public final void addNote(int note) {
    TextView noteView = (TextView)this.findCachedViewById(ViewIds.txt_note);
    String current = noteView.getText().toString();
    if (!StringsKt.contains((CharSequence)current, (CharSequence)String.valueOf(note), false)) {
      String combined = current + String.valueOf(note);
      // rebuild the notes so the digits stay in ascending order
      String builder = "";
      // Only digits 1 to 9 survive the rebuild: with "37" and note 5, combined is "375" and the
      // note becomes "357".
      for (int i = 1; i <= 9; i++) {
        if (StringsKt.contains((CharSequence)combined, (CharSequence)String.valueOf(i), false)) {
          builder = builder + String.valueOf(i);
        }
      }
      TextView target = (TextView)this.findCachedViewById(ViewIds.txt_note);
      target.setText((CharSequence)builder);
    } else {
      this.removeNote(note);
    }
  }

  public final void removeNote(int note) {
    TextView noteView = (TextView)this.findCachedViewById(ViewIds.txt_note);
    String current = noteView.getText().toString();
    if (StringsKt.contains((CharSequence)current, (CharSequence)String.valueOf(note), false)) {
      TextView target = (TextView)this.findCachedViewById(ViewIds.txt_note);
      // Every occurrence of the digit is removed, not only the first.
      target.setText((CharSequence)StringsKt.replace(current, String.valueOf(note), "", false));
    }

  }

  public final boolean getRemovable() {
    return this.removable;
  }

  public final void setRemovable(boolean removable) {
    this.removable = removable;
  }
}
