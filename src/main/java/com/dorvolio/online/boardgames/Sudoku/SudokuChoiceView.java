/*
 * A row of choice cells inflated from view_sudoku_choice whose LinearLayout children are coloured
 * so that one index shows as selected. Views are looked up once by id and cached in a lazily
 * created map, as in SudokuCellView.
 */
package com.dorvolio.online.boardgames.Sudoku;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.dorvolio.online.boardgames.ViewIds;
import com.dorvolio.online3d.classic.R;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SudokuChoiceView extends ConstraintLayout {
  private HashMap viewCache;

  public SudokuChoiceView(Context context) {
    // Mask 6 sets bits 2 and 4, so attributeSet falls back to null and defStyle to 0.
    this(context, null, 0, 6, null);
  }

  public SudokuChoiceView(Context context, AttributeSet attributeSet) {
    // Mask 4 keeps the given attributeSet and only defaults defStyle to 0.
    this(context, attributeSet, 0, 4, null);
  }

  public SudokuChoiceView(Context context, AttributeSet attributeSet, int defStyle) {
    super(context, attributeSet, defStyle);
    View.inflate(context, R.layout.view_sudoku_choice, this);
  }

  public SudokuChoiceView(Context context, AttributeSet attributeSet, int defStyle, int mask, DefaultConstructorMarker marker) {
    this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyle);
  }

  public View findCachedViewById(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }
    View view = (View) this.viewCache.get(id);
    if (view == null) {
      View found = this.findViewById(id);
      this.viewCache.put(id, found);
      return found;
    }
    return view;
  }

  public final LinearLayout getContainerView() {
    LinearLayout container = (LinearLayout)this.findCachedViewById(ViewIds.ll_sudoku_choice);
    return container;
  }

  public final void setIndexActive(int index) {
    LinearLayout container = (LinearLayout)this.findCachedViewById(ViewIds.ll_sudoku_choice);
    int childCount = container.getChildCount();

    // The child at index turns lightBlue and every other child white; an index outside 0 to
    // childCount minus 1 leaves all children white.
    for(int i = 0; i < childCount; ++i) {
      LinearLayout layout = (LinearLayout)this.findCachedViewById(ViewIds.ll_sudoku_choice);
      Context context = this.getContext();
      int colorRes = i == index ? R.color.lightBlue : R.color.white;
      layout.getChildAt(i).setBackgroundColor(ContextCompat.getColor(context, colorRes));
    }

  }
}
