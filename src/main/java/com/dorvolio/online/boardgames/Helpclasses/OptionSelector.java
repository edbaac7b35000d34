/*
 * Describes one option row: a name, a prefName, a current int value, and the callbacks for the
 * left and right arrows. All fields are final and set in the constructor.
 */
package com.dorvolio.online.boardgames.Helpclasses;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OptionSelector {
	private final String name;
	private final String prefName;
	private final int value;
	/**
	 * Function0<Unit> is Kotlin's no-argument callback type; callers run it with invoke(), which
	 * returns Unit.
	 */
	private final Function0<Unit> leftArrowAction;
	private final Function0<Unit> rightArrowAction;
	public OptionSelector(String name, String prefName, int value, Function0<Unit> leftArrowAction, Function0<Unit> rightArrowAction) {
		this.name = name;
		this.prefName = prefName;
		this.value = value;
		this.leftArrowAction = leftArrowAction;
		this.rightArrowAction = rightArrowAction;
	}
	public final int getValue() {
		return this.value;
	}
	public final Function0<Unit> getLeftAction() {
		return this.leftArrowAction;
	}
	public final String getName() {
		return this.name;
	}
	public final String getPrefName() {
		return this.prefName;
	}
	public final Function0<Unit> getRightAction() {
		return this.rightArrowAction;
	}
}
