/*
 * Holds the string of a TEXT-type element; it starts as empty, not null.
 */
package com.torrerio.mapping.dyn;

/** A text at its point. */
public class DynamicText extends DynamicElement {
	private String text = "";

	public DynamicText() {
		super(ElementType.TEXT);
	}

	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
}
