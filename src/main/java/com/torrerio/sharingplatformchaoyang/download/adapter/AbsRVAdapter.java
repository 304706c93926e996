/*
 * Generic RecyclerView adapter base that passes the platform callbacks on to typed hooks.
 * Subclasses give a layout id per view type, wrap inflated views in holders, and bind a row from
 * the item list. A bind with a non-empty payload list goes to a separate partial-update hook;
 * otherwise it falls back to a full bind.
 */
package com.torrerio.sharingplatformchaoyang.download.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 重新定义RV Adapter
 */
public abstract class AbsRVAdapter<T, Holder extends AbsHolder> extends RecyclerView.Adapter {

    /**
     * Last dot-separated part of the runtime class name, e.g. a.b.MapDownloadAdapter gives
     * MapDownloadAdapter.
     */
    String simpleName;
    /**
     * Holder made by the most recent createHolder call.
     */
    Holder lastHolder;
    protected List<T> items = new ArrayList<>();
    protected Context context;

    /**
     * The given list replaces the default one and backs getItemCount and every bind, so it must
     * not be null.
     */
    public AbsRVAdapter(Context context, List<T> items) {
        this.items = items;
        this.context = context;
        String[] temp = this.getClass().getName().split("\\.");
        simpleName = temp[temp.length - 1];
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder hands out only what createHolder returns,
        // which is the subclass's Holder type.
        bindHolder((Holder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHolderWithPayloads((Holder) holder, position, payloads);
    }

    protected abstract int getLayoutId(int type);

    /**
     * 实例化holder
     */
    protected abstract Holder newHolder(View convertView, int viewType);


    /**
     * holder 赋值
     */
    protected abstract void bindItem(Holder holder, int position, T data);

    protected void bindItemWithPayloads(Holder holder, int i, T t, List<Object> payloads) {

    }

    /**
     * @return 获取当前holder类型
     */
    public abstract int getItemType(int position);


    /**
     * Inflates the layout for the view type without attaching it, because RecyclerView attaches
     * item views itself, then lets the subclass wrap the view.
     */
    public Holder createHolder(ViewGroup parent, int viewType) {
        View iv =
                LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        Holder holder = newHolder(iv, viewType);
        lastHolder = holder;
        return holder;
    }

    public void bindHolder(Holder holder, int position) {
        bindItem(holder, position, items.get(position));
    }

    /**
     * A null or empty payload list means a full rebind; only a non-empty list reaches
     * bindItemWithPayloads.
     */
    public void bindHolderWithPayloads(Holder holder, int position, List<Object> payloads) {
        if (payloads == null || payloads.isEmpty()) {
            bindItem(holder, position, items.get(position));
        } else {
            bindItemWithPayloads(holder, position, items.get(position), payloads);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
