/*
 * Notified with the event before and after a geometry edit finishes.
 */
package com.torrerio.mapping;


public interface EditStatusListener extends java.util.EventListener {
	void beforeFinishGeometryEdited(FinishEditedEvent event);
	void finishGeometryEdited(FinishEditedEvent event);
}
