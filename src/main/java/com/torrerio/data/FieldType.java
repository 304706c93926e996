package com.torrerio.data;

public enum FieldType {
	BOOLEAN,
	BYTE,
	INT16,
	INT32,
	INT64,
	SINGLE,
	DOUBLE,
	DATETIME,
	CHAR,
	TEXT;

	/** The code the engine uses for this constant. */
	public int value() {
		// Codes follow declaration order, so new constants go only at the end.
		return ordinal();
	}

	static FieldType fromValue(int value) {
		return value >= 0 && value < values().length ? values()[value] : null;
	}

	/** The constant with this name, ignoring case. */
	public static FieldType parse(Class<FieldType> type, String name) {
		// Ignores case; an unknown name throws IllegalArgumentException.
		for (FieldType t : values()) {
			if (t.name().equalsIgnoreCase(name)) {
				return t;
			}
		}
		throw new IllegalArgumentException(name);
	}
}
