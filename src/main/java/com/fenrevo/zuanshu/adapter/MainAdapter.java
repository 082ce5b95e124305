/*
 * Shows a list of MainData in a RecyclerView, one item_main row each with an image and a name, and
 * passes the tapped row's MainData to the callback given to the constructor. The adapter hands
 * that same callback to every ViewHolder it creates, and each bind attaches a click listener for
 * the item being shown. The list's size sets the row count.
 */
package com.fenrevo.zuanshu.adapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevo.zuanshu.R;
import com.fenrevo.zuanshu.model.MainData;
import com.fenrevo.zuanshu.ext.ViewExtKt;

import java.util.List;

public final class MainAdapter extends RecyclerView.Adapter<MainAdapter.ViewHolder> {
    private final List<MainData> mainDatas;
    private final Function1<MainData, Unit> itemClick;

    public MainAdapter(List<MainData> mainDatas, Function1<? super MainData, Unit> itemClick) {
        this.mainDatas = mainDatas;
        // The cast narrows the wildcard type so invoke can be called with a MainData, which is the
        // only type passed in.
        this.itemClick = (Function1<MainData, Unit>) itemClick;
    }

    @Override
    public MainAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Passing false with the parent gives the row the parent's layout params while leaving
        // RecyclerView to attach the view itself.
        View view = LayoutInflater.from(ViewExtKt.contextOf(parent)).inflate(R.layout.item_main, parent, false);
        return new MainAdapter.ViewHolder(view, this.itemClick);
    }

    @Override
    public int getItemCount() {
        return this.mainDatas.size();
    }

    @Override
    public void onBindViewHolder(MainAdapter.ViewHolder holder, int i) {
        // Position i indexes the list directly, so list order is display order.
        holder.bind(this.mainDatas.get(i));
    }

    public final static class ViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final Function1<MainData, Unit> itemClick;

        public ViewHolder(View view, Function1<? super MainData, Unit> itemClick) {
            super(view);
            this.rootView = view;
            this.itemClick = (Function1<MainData, Unit>) itemClick;
        }

        public final void bind(final MainData mainData) {
            View itemView = this.itemView;
            ((ImageView)itemView.findViewById(R.id.mianImg)).setImageResource(mainData.getImg());
            ((TextView)itemView.findViewById(R.id.mainTv)).setText(mainData.getName());
            // The listener is replaced on every bind, so a recycled holder reports the item it now
            // shows, not the one it first showed.
            this.itemView.setOnClickListener((new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    itemClick.invoke(mainData);
                }
            }));
        }
    }
}
