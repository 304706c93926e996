/*
 * Fixed touch modes of the map control, each carrying a code that goes to the engine. Equality and
 * hash use only that code, so two instances with one code are equal.
 */
package com.torrerio.mapping;

/** What a touch on the map control does; the code is the engine's. */
public class Action {
	public static final Action NULL = new Action(0, 0);
	public static final Action PAN = new Action(1, 1);
	public static final Action SELECT = new Action(2, 2);
	public static final Action MEASURELENGTH = new Action(3, 3);
	public static final Action MEASUREAREA = new Action(4, 4);
	public static final Action MEASUREANGLE = new Action(5, 5);
	public static final Action SWIPE = new Action(6, 6);

	private final int value;
	private final int ugcValue;

	Action(int value, int ugcValue) {
		this.value = value;
		this.ugcValue = ugcValue;
	}

	public int getCode() {
		return value;
	}

	/**
	 * The engine gets the same number that getCode returns.
	 */
	int getNativeValue() {
		return getCode();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Action && ((Action) o).value == value;
	}

	@Override
	public int hashCode() {
		return value;
	}
}
