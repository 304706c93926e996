// Stands in for the native GIS engine behind the SymbolGroupNative bridge (a Robolectric shadow).
package com.torrerio.host;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native GIS engine's symbol library: groups of named symbols, each a filled circle (point symbol)
 * or square (fill symbol) of one colour, drawn into the bitmap's pixels over the background.
 */
@Implements(className = "com.torrerio.data.SymbolGroupNative", isInAndroidSdk = false)
public class ShadowSymbolGroupNative {
	public static final class Sym {
		final String name;
		final int color;
		final boolean fill;

		public Sym(String name, int color, boolean fill) {
			this.name = name;
			this.color = color;
			this.fill = fill;
		}
	}

	public static final class Group {
		final List<Long> symbols = new ArrayList<Long>();
	}

	/** A group of these symbols, as a library file would give it. */
	public static long newGroup(Sym... symbols) {
		Group g = new Group();
		for (Sym s : symbols) {
			g.symbols.add(Handles.put(s));
		}
		return Handles.put(g);
	}

	@Implementation
	protected static int jni_GetCount(long handle) {
		return Handles.get(handle, Group.class).symbols.size();
	}

	@Implementation
	protected static long jni_GetSymbol(long handle, int index) {
		List<Long> symbols = Handles.get(handle, Group.class).symbols;
		return index < 0 || index >= symbols.size() ? 0 : symbols.get(index);
	}

	@Implementation
	protected static String jni_GetSymbolName(long symbol) {
		return Handles.get(symbol, Sym.class).name;
	}

	@Implementation
	protected static boolean jni_DrawSymbol(long symbol, Bitmap bitmap, int background) {
		Sym s = Handles.get(symbol, Sym.class);
		if (s == null || bitmap == null) {
			return false;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		double r = Math.min(w, h) * 0.4;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double dx = x + 0.5 - w / 2.0;
				double dy = y + 0.5 - h / 2.0;
				boolean inside = s.fill ? Math.abs(dx) <= r && Math.abs(dy) <= r : dx * dx + dy * dy <= r * r;
				bitmap.setPixel(x, y, inside ? s.color : background);
			}
		}
		return true;
	}
}
