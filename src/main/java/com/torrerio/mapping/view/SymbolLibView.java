/*
 * Shows a list of Symbol objects as a scrollable grid of cells. Each cell has an icon drawn by the
 * symbol over the background colour, its name below, and a highlight layer on top for the pressed
 * and selected states. Callers set look and layout with the chained setters, then call showSymbols
 * or showSymbolGroup. The first call creates the RecyclerView and adapter; later calls only
 * refresh the adapter's list, and every call rebuilds the GridLayoutManager with a span count
 * taken from rowOrCol or from the view size. Setters change fields only, so they apply on the next
 * show, and cell styling applies only to cells created afterwards.
 */
package com.torrerio.mapping.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrerio.data.Symbol;
import com.torrerio.data.SymbolGroup;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Title: SymbolLibView
 * <p>
 * Description: 点状面状符号渲染库控件
 */
public class SymbolLibView extends LinearLayout {
    /**
     * Scroll direction as a RecyclerView constant (0 horizontal, 1 vertical), so the default
     * scrolls vertically. setScrollDirection stores the enum ordinal, which matches these
     * constants only while Orientation lists HORIZONTAL before VERTICAL.
     */
    private int orientation = 1;
    /**
     * Sizes here are in dp-like units and are multiplied by scaledDensity where pixels are needed;
     * textSize goes straight to TextView.setTextSize as sp.
     */
    private int textSize = 12;
    private int textColor = Color.parseColor("#000000");
    /**
     * Zero, the default, makes createBackgroundDrawable derive a translucent mask from the
     * background colour.
     */
    private int highLightColor;
    private int backgroundColor;
    private int imageSize = 50;
    /**
     * Set on each new cell's label, but bindSymbol then replaces it with the symbol's name.
     */
    private String text;
    private int innerPadding = 5;
    private int itemPadding = 5;
    private int itemMarginHorizontal = 3;
    private int itemMarginVertical = 3;
    // 0 表示根据控件大小自动计算行（列）数
    private int rowOrCol = 0;
    private List<Symbol> symbols = null;
    /**
     * Caps the label at this many ems; both the label width and the span calculation budget
     * textSize*(textMaxEms+1) for it.
     */
    private int textMaxEms = 5;
    /**
     * Keyed by adapter position as a string and replaced by a new map on every showSymbols, so
     * icons from an earlier list are never reused; bitmaps the system reclaims are redrawn on the
     * next bind.
     */
    private Map<String, SoftReference<Bitmap>> bitmapCache;

    public enum Orientation {
        /**
         * 水平
         */
        HORIZONTAL,
        /**
         * 垂直
         */
        VERTICAL
    }

    /**
     * Created by the first show and reused by later ones.
     */
    public SymAdapter symAdapter;
    public RecyclerView mRecyclerView;

    private Context context;

    public SymbolLibView(Context context) {
        super(context);

        this.context = context;

        //默认控件大小为 -1
        setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
    }


    public SymbolLibView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        initAttributes(context, attrs);
    }

    public SymbolLibView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        initAttributes(context, attrs);
    }

    /**
     * 改变控件大小
     */
    public void setSize(int dpW, int dpH) {
        // Needs existing layout params: the one-argument constructor sets them, otherwise the view
        // must already sit in a parent. For example, 200 at a scaledDensity of 2 gives 400 px;
        // scaledDensity also includes the user's font scale.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = (int) (dpW * getResources().getDisplayMetrics().scaledDensity);
        params.height = (int) (dpH * getResources().getDisplayMetrics().scaledDensity);
        setLayoutParams(params);
    }

    /**
     * 主要是重新计算每行图标数量
     */
    public void reloadView() {
        // With nothing shown yet there is no grid to re-lay out.
        if (symbols == null) return;

        // Re-running showSymbols keeps the adapter but builds a new layout manager, so a size
        // changed since the last show gives a new span count; it also empties the icon cache.
        showSymbols(symbols);
    }

    /**
     * Counts how many cells fit across the axis perpendicular to the scroll, using the cell's
     * widest part for vertical scrolling and its full height for horizontal scrolling.
     */
    private int computeSpanCount() {
        // Reads the requested layout size, or the laid-out size when the request is -1 (match
        // parent) or -2 (wrap); a view not laid out yet falls back to one span until reloadView.
        int width = getLayoutParams().width < 0 ? getWidth() : getLayoutParams().width;
        int height = getLayoutParams().height < 0 ? getHeight() : getLayoutParams().height;

        float sampledSize = getResources().getDisplayMetrics().scaledDensity;

        int spanCount;

        if (orientation == RecyclerView.VERTICAL) { //纵向滚动
            int maxImageSize = imageSize;
            // With the defaults this is 12*(5+1) = 72, wider than the 50 icon, so the label sets
            // the cell width.
            int maxTextSize = (int) (textSize * (textMaxEms+1));

            int maxSize = maxImageSize > maxTextSize ? maxImageSize : maxTextSize;
            // Defaults at density 2: (72 + 2*3) * 2 = 156 px per column; a width of 1080 gives 6
            // columns.
            spanCount = width / (int)((maxSize + 2*itemMarginHorizontal ) * sampledSize);
        } else { //横向滚动
            // Defaults at density 2: (12 + 5 + 50 + 2*3) * 2 = 146 px per row; a height of 800
            // gives 5 rows.
            spanCount = height / (int)((textSize + innerPadding + imageSize + 2 * itemMarginVertical) * sampledSize);
        }
        // A result of zero, from a view smaller than one cell or not yet laid out, becomes one,
        // since GridLayoutManager rejects a span count below 1.
        return spanCount <= 0 ? 1 : spanCount;
    }

    public void showSymbolGroup(SymbolGroup symbolGroup) {
        if (symbolGroup == null) return;
        // A fresh list, which becomes the adapter's own list on the first show.
        List<Symbol> symbols = new ArrayList<>();
        for (int i = 0; i < symbolGroup.getCount(); ++i) {
            symbols.add(symbolGroup.get(i));
        }
        showSymbols(symbols);
    }

    /**
     * 显示符号库中的所有符号
     */
    public void showSymbols(List<Symbol> symbols) {
        bitmapCache = new HashMap<>();
        this.symbols = symbols;

        if (mRecyclerView == null) {
            mRecyclerView = new RecyclerView(context);

            // Any other children are removed so the grid is the only child.
            removeAllViews();
            addView(mRecyclerView);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
            mRecyclerView.setLayoutParams(params);

            // The adapter keeps this very list object, and later updates clear and refill it.
            symAdapter = new SymAdapter(context, symbols);
            mRecyclerView.setAdapter(symAdapter);
        } else {
            symAdapter.updateSymbols(symbols);
        }

        // A non-zero rowOrCol fixes the count; 0 derives it from the current size.
        int spanCount = rowOrCol != 0 ?
                rowOrCol : computeSpanCount();

        // A new manager on each call so that changed spans and orientation take effect.
        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
        layoutManager.setOrientation(this.orientation);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.scrollBy(0, 1);
    }

    /**
     * Read at click time, so a listener set after the show still receives clicks; null ignores
     * them.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        public void onClick(Symbol s);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public int getItemMarginHorizontal() {
        return itemMarginHorizontal;
    }

    public void setItemMarginHorizontal(int itemMarginHorizontal) {
        this.itemMarginHorizontal = itemMarginHorizontal;
    }

    public int getItemMarginVertical() {
        return itemMarginVertical;
    }

    public void setItemMarginVertical(int itemMarginVertical) {
        this.itemMarginVertical = itemMarginVertical;
    }

    /**
     * 0 restores automatic span counting; takes effect on the next show.
     */
    public SymbolLibView setRowOrCol(int rowOrCol) {
        this.rowOrCol = rowOrCol;
        return this;
    }

    public SymbolLibView setScrollDirection(Orientation orientation) {
        this.orientation = orientation.ordinal();
        return this;
    }

    public SymbolLibView setTextSize(int dpSize) {
        this.textSize = dpSize;
        return this;
    }

    public SymbolLibView setTextColor(com.torrerio.data.Color color) {
        this.textColor = color.getRGB();
        return this;
    }

    /**
     * Colours each cell and each icon's canvas, not this view; it overloads
     * View.setBackgroundColor(int), which still colours the view itself.
     */
    public SymbolLibView setBackgroundColor(com.torrerio.data.Color color) {
        this.backgroundColor = color.getRGB();
        return this;
    }

    /**
     * Stored with getRGBA where the other colour setters use getRGB; a stored 0 selects the
     * automatic mask.
     */
    public void setHighLightColor(com.torrerio.data.Color highLightColor) {
        this.highLightColor = highLightColor.getRGBA();
    }

    public SymbolLibView setImageSize(int dpSize) {
        this.imageSize = dpSize;
        return this;
    }

    public SymbolLibView setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * Gap above the label; also counted in the row height when scrolling horizontally.
     */
    public SymbolLibView setInnerPadding(int padding) {
        this.innerPadding = padding;
        return this;
    }

    @Deprecated
    public SymbolLibView setItemPadding(int padding) {
        this.itemPadding = padding;
        return this;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        return;
    }

    /**
     * Reads the outer view's styling fields and icon cache each time it creates or binds a cell.
     */
    class SymAdapter extends RecyclerView.Adapter{
        private List<Symbol> symbols;
        private Context adapterContext;

        public SymAdapter(Context context, List<Symbol> symbols) {
            adapterContext = context;
            this.symbols = symbols;
        }

        /**
         * Copies first because the caller may pass the very list this adapter holds, which clear()
         * would otherwise empty before it is re-added.
         */
        public void updateSymbols(List<Symbol> symbols) {
            List<Symbol> tmpSyms = new ArrayList<>();
            tmpSyms.addAll(symbols);
            this.symbols.clear();
            this.symbols.addAll(tmpSyms);
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSymbol((VH)holder, position);
        }

        public VH createHolder(ViewGroup parent, int viewType) {
            FrameLayout root = new FrameLayout(adapterContext);

            float sampledSize = getResources().getDisplayMetrics().scaledDensity;
            // Padding goes only along the scroll axis: left and right when scrolling horizontally,
            // top and bottom when vertically.
            switch (orientation) {
                case RecyclerView.HORIZONTAL:
                    root.setPadding((int)(itemMarginHorizontal*sampledSize), 0, (int)(itemMarginHorizontal*sampledSize), 0);
                    break;
                case RecyclerView.VERTICAL:
                    root.setPadding(0, (int)(itemMarginVertical*sampledSize), 0, (int)(itemMarginVertical*sampledSize));
                    break;
            }
            root.setBackgroundColor(backgroundColor);

            VH holder = new VH(adapterContext, root);
            holder.tvName.setTextSize(textSize);
            holder.tvName.setTextColor(textColor);
            holder.tvName.setText(text);
            // A fixed label width, 12*6*2 = 144 px at the defaults and density 2, so long names
            // are cut with an ellipsis instead of widening the cell.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (int)(textSize * (textMaxEms+1) * sampledSize),
                    RecyclerView.LayoutParams.WRAP_CONTENT
            );
            holder.tvName.setLayoutParams(params);
            holder.tvName.setPadding(0, (int)(innerPadding*sampledSize), 0, 0);

            holder.tvName.setMaxEms(textMaxEms);
            holder.tvName.setEllipsize(TextUtils.TruncateAt.END);

            // A square icon box: 50 at density 2 gives 100 px.
            params = new LinearLayout.LayoutParams((int)(imageSize*sampledSize), (int)(imageSize*sampledSize));
            holder.ivIcon.setLayoutParams(params);

            // Each cell gets its own state drawable on the top layer.
            holder.backView.setBackground(createBackgroundDrawable(backgroundColor, highLightColor));

            return holder;
        }

        public void bindSymbol(VH holder, int position) {
            // Looks the icon up by position; a miss or a reclaimed bitmap leads to a fresh draw.
            final Symbol symbol = symbols.get(position);

            SoftReference<Bitmap> bitmapRef = bitmapCache.get("" + position);
            Bitmap bitmap = null;
            if (bitmapRef != null) bitmap = bitmapRef.get();

            if (bitmap == null) {
                // The canvas is always 100x100 px whatever imageSize is; the ImageView scales it
                // into its box.
                bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

                // The symbol is drawn over the same colour the cell uses, so the icon blends with
                // its cell.
                symbol.draw(bitmap, new com.torrerio.data.Color(backgroundColor));
                bitmapCache.put("" + position, new SoftReference<>(bitmap));
            }

            holder.ivIcon.setImageBitmap(bitmap);
            holder.tvName.setText(symbol.getName());

            // Set on every bind so a recycled cell reports the symbol it now shows, not its
            // previous one.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(symbol);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return symbols.size();
        }

        /**
         * With no highlight colour set, a near-white grey background gets a translucent grey mask
         * and any other colour a translucent white one. For example, 255,255,255 passes every test
         * and gets 153,153,153 at alpha 125, while 255,0,0 fails the green check and gets the
         * white mask.
         */
        private StateListDrawable createBackgroundDrawable(int bkColor, int maskColor) {
            ColorDrawable cSelect;
            if (maskColor == 0) {
                com.torrerio.data.Color backgroundColor = new com.torrerio.data.Color(bkColor);
                if (backgroundColor.getR() > 200 &&
                        Math.abs(backgroundColor.getR()-backgroundColor.getG()) < 10 &&
                        Math.abs(backgroundColor.getR()-backgroundColor.getB()) < 10
                        ) { // 接近白色时
                    com.torrerio.data.Color maskColor1 = new com.torrerio.data.Color(153, 153, 153, 125);
                    cSelect = new ColorDrawable(maskColor1.getRGBA());
                } else {
                    com.torrerio.data.Color maskColor1 = new com.torrerio.data.Color(255, 255, 255, 125);
                    cSelect = new ColorDrawable(maskColor1.getRGBA());
                }
            } else {
                cSelect = new ColorDrawable(maskColor);
            }
            ColorDrawable cTrans = new ColorDrawable(Color.parseColor("#00000000"));

            StateListDrawable drawable = new StateListDrawable();
            // StateListDrawable uses the first entry that matches, so selected and pressed must
            // come before enabled; the empty set catches every other state.
            drawable.addState(new int[]{android.R.attr.state_selected}, cSelect);
            drawable.addState(new int[]{android.R.attr.state_pressed}, cSelect);
            drawable.addState(new int[]{android.R.attr.state_enabled}, cTrans);
            drawable.addState(new int[]{}, cTrans);

            return drawable;
        }

        /**
         * 优化思想：
         *  1. FrameLayout为底，上层backView显示选择效果，下层views显示原始效果
         *  2. 原始效果的渲染使用缓存技术
         */
        public class VH extends RecyclerView.ViewHolder {
            public View backView;
            public ImageView ivIcon;
            public TextView tvName;

            public VH(Context cxt, FrameLayout layout) {
                super(layout);

                LinearLayout llRoot = new LinearLayout(cxt);
                llRoot.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                llRoot.setGravity(Gravity.CENTER);
                llRoot.setOrientation(LinearLayout.VERTICAL);

                ivIcon = new ImageView(cxt);
                tvName = new TextView(cxt);
                // One line only, so the fixed label width truncates rather than wraps.
                tvName.setMaxLines(1);

                tvName.setGravity(Gravity.CENTER);

                llRoot.addView(ivIcon);
                llRoot.addView(tvName);

                // Added after llRoot so it draws above the icon and label; its drawable stays
                // transparent unless the cell is pressed or selected.
                backView = new View(cxt);
                backView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

                layout.addView(llRoot);
                layout.addView(backView);
            }
        }
    }

}
