/*
 * Describes one field: name, caption, type, default value, maximum length and flags. FieldInfos
 * relies on the copy constructor when adding. A new field defaults to TEXT with zero-length values
 * allowed.
 */
package com.torrerio.data;

/**
 * Description of one field.
 */
public class FieldInfo {
	/**
	 * Names the engine keeps on its own. isSystemField compares them ignoring case, so "smid" also
	 * counts.
	 */
	private static final String[] SYSTEM_FIELDS = { "SmID", "SmUserID", "SmX", "SmY", "SmSdriW", "SmSdriN",
			"SmSdriE", "SmSdriS" };

	private String name;
	private String caption;
	private FieldType type = FieldType.TEXT;
	private String defaultValue;
	private int maxLength;
	private boolean required;
	private boolean zeroLengthAllowed = true;

	public FieldInfo() {
	}

	public FieldInfo(String name, FieldType type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * Copies every field, so a FieldInfos entry stays the same when the caller later edits its own
	 * instance.
	 */
	public FieldInfo(FieldInfo other) {
		name = other.name;
		caption = other.caption;
		type = other.type;
		defaultValue = other.defaultValue;
		maxLength = other.maxLength;
		required = other.required;
		zeroLengthAllowed = other.zeroLengthAllowed;
	}

	public String getName() {
		return name;
	}

	public FieldType getType() {
		return type;
	}

	/** True for the fields the engine keeps itself. */
	public boolean isSystemField() {
		// A null name matches nothing, because equalsIgnoreCase returns false for null.
		for (String system : SYSTEM_FIELDS) {
			if (system.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setType(FieldType type) {
		this.type = type;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setZeroLengthAllowed(boolean zeroLengthAllowed) {
		this.zeroLengthAllowed = zeroLengthAllowed;
	}

	/**
	 * Package-private. DatasetVector.addField passes it to the engine, and it stays null unless
	 * set.
	 */
	String getDefaultValue() {
		return defaultValue;
	}

	public void dispose() {
	}
}
