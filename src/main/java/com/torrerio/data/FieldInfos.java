package com.torrerio.data;

import java.util.ArrayList;

/**
 * A list of field descriptions. The one a dataset returns is bound to it: add then adds the
 * field to the dataset.
 */
public class FieldInfos {
	private final ArrayList<FieldInfo> infos = new ArrayList<FieldInfo>();
	private DatasetVector dataset;

	public FieldInfos() {
	}

	FieldInfos(String[] names, int[] types) {
		// A null names array gives an empty list; types must be at least as long, and unknown
		// codes become null.
		for (int i = 0; names != null && i < names.length; i++) {
			infos.add(new FieldInfo(names[i], FieldType.fromValue(types[i])));
		}
	}

	void bind(DatasetVector dataset) {
		this.dataset = dataset;
	}

	/** Adds a copy; returns its index, or -1 when the dataset refuses the field. */
	public int add(FieldInfo info) {
		// The dataset is asked first; on refusal the local list is left unchanged.
		if (dataset != null && dataset.addField(info) < 0) {
			return -1;
		}
		// Stored as a copy, so later changes to info do not show here.
		infos.add(new FieldInfo(info));
		return infos.size() - 1;
	}

	public FieldInfo get(int index) {
		return infos.get(index);
	}

	/** The field with this name (any case), or null. */
	public FieldInfo get(String name) {
		int index = indexOf(name);
		return index < 0 ? null : infos.get(index);
	}

	public int getCount() {
		return infos.size();
	}

	public int indexOf(String name) {
		for (int i = 0; i < infos.size(); i++) {
			if (infos.get(i).getName().equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	public void clear() {
		// Empties only this list; no field is removed from a bound dataset.
		infos.clear();
	}

	public void dispose() {
		infos.clear();
	}
}
