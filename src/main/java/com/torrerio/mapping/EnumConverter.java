package com.torrerio.mapping;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Converts between the engine's int codes and enum constants: a constant's code is its value() when the type has one,
 * else its ordinal. Works for Java enums, and for classes holding their constants in public static final fields when
 * those have value().
 */
class EnumConverter {
	static int getValue(Object constant) {
		try {
			Method value = constant.getClass().getMethod("value");
			// value() may return any Number; it is cut to int.
			return ((Number) value.invoke(constant)).intValue();
		} catch (NoSuchMethodException e) {
			// A type without value() must be a Java enum, or this throws ClassCastException.
			return ((Enum<?>) constant).ordinal();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Another name for getValue.
	 */
	static int toValue(Object constant) {
		return getValue(constant);
	}

	/** The constant of type with the code; RuntimeException when none has it. */
	static Object convert(Class<?> type, int code) {
		Object[] constants = type.getEnumConstants();
		if (constants == null) {
			java.util.List<Object> list = new java.util.ArrayList<Object>();
			for (Field f : type.getFields()) {
				// Static fields of the type's own kind are its constants; getFields lists only
				// public fields, inherited ones included.
				if (Modifier.isStatic(f.getModifiers()) && type.isAssignableFrom(f.getType())) {
					try {
						list.add(f.get(null));
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
			constants = list.toArray();
		}
		for (Object c : constants) {
			// When two constants share a code, the first one found is returned.
			if (getValue(c) == code) {
				return c;
			}
		}
		throw new RuntimeException("No " + type.getSimpleName() + " has the code " + code);
	}

	/**
	 * parse and fromValue are other names for convert.
	 */
	static Object parse(Class<?> type, int code) {
		return convert(type, code);
	}

	static Object fromValue(Class<?> type, int code) {
		return convert(type, code);
	}
}
