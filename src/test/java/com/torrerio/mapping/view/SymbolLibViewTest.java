/*
 * Builds a SymbolGroup from a native handle through its private long constructor and shows it in a
 * SymbolLibView of three columns laid out at 480 x 400. It then checks each grid cell's label, its
 * preview colours and its position, and that a click reports that cell's symbol. Last, it sets the
 * column count to 0 and checks the span count worked out from the width.
 */
package com.torrerio.mapping.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrerio.data.Symbol;
import com.torrerio.data.SymbolGroup;
import com.torrerio.host.ShadowSymbolGroupNative;

import java.lang.reflect.Constructor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SymbolLibViewTest {
	@Test
	public void gridShowsEachSymbolAndReportsTheTappedOne() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The engine hands a group out of a library; here the stand-in makes one.
		Constructor<SymbolGroup> make = SymbolGroup.class.getDeclaredConstructor(long.class);
		make.setAccessible(true);
		// The three colours reappear in the preview checks below; only the third Sym is built with
		// true.
		SymbolGroup group = make.newInstance(ShadowSymbolGroupNative.newGroup(
				new ShadowSymbolGroupNative.Sym("Tree", 0xff00aa00, false),
				new ShadowSymbolGroupNative.Sym("Well", 0xff0000ff, false),
				new ShadowSymbolGroupNative.Sym("Field", 0xffcc9900, true)));
		SymbolLibView view = new SymbolLibView(context);
		view.setBackgroundColor(new com.torrerio.data.Color(255, 255, 255));
		view.setRowOrCol(3);
		final Symbol[] tapped = new Symbol[1];
		view.setOnItemClickListener(new SymbolLibView.OnItemClickListener() {
			@Override
			public void onClick(Symbol s) {
				tapped[0] = s;
			}
		});
		view.showSymbolGroup(group);
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 400);

		// mRecyclerView is read directly to reach the cells.
		ViewGroup grid = view.mRecyclerView;
		assertEquals(3, grid.getChildCount());
		String[] names = { "Tree", "Well", "Field" };
		int[] centres = { 0xff00aa00, 0xff0000ff, 0xffcc9900 };
		// The third preview's corner shows its own colour; the other two show the white background
		// set below.
		int[] corners = { 0xffffffff, 0xffffffff, 0xffcc9900 };
		for (int i = 0; i < 3; i++) {
			View cell = grid.getChildAt(i);
			ViewGroup inner = (ViewGroup) ((ViewGroup) cell).getChildAt(0);
			Bitmap preview = ((BitmapDrawable) ((ImageView) inner.getChildAt(0)).getDrawable()).getBitmap();
			assertEquals(names[i], ((TextView) inner.getChildAt(1)).getText().toString());
			// Pixel (50,50) samples the middle of the symbol, and (12,12) a corner.
			assertEquals(centres[i], preview.getPixel(50, 50));
			assertEquals(corners[i], preview.getPixel(12, 12));
			// One row of three: each cell a third of the width.
			assertEquals(160 * i, cell.getLeft());
		}
		// Clicking the middle cell must hand its Symbol to the listener.
		grid.getChildAt(1).performClick();
		assertEquals("Well", tapped[0].getName());

		// Counted from the laid-out width: a 50 px icon or a 72 px label, plus 3 px each side.
		view.setRowOrCol(0);
		view.reloadView();
		// 480 / 78 is 6 in integer division.
		assertEquals(480 / 78, ((GridLayoutManager) view.mRecyclerView.getLayoutManager()).getSpanCount());
	}
}
