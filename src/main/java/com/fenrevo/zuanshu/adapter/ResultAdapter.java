/*
 * Lists CharInfo records in a RecyclerView, one item_result row each, with no click handling. Each
 * row shows the character twice, in a ZuanTextView and in a plain TextView, along with its pinyin,
 * radical, explanation and quote. The row count follows the list's size.
 */
package com.fenrevo.zuanshu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrevo.zuanshu.R;
import com.fenrevo.zuanshu.model.CharInfo;
import com.fenrevo.zuanshu.ext.ViewExtKt;
import com.fenrevo.zuanshu.widget.ZuanTextView;

import java.util.List;

public final class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ViewHolder> {
    private final List<CharInfo> resultDatas;

    public ResultAdapter(List<CharInfo> resultDatas) {
        this.resultDatas = resultDatas;
    }

    @Override
    public ResultAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // The parent supplies layout params, and false leaves attaching the row to RecyclerView.
        View view = LayoutInflater.from(ViewExtKt.contextOf(parent)).inflate(R.layout.item_result, parent, false);
        return new ResultAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.resultDatas.size();
    }

    @Override
    public void onBindViewHolder(ResultAdapter.ViewHolder holder, int i) {
        // Position i indexes resultDatas directly, so rows appear in list order.
        holder.bind(this.resultDatas.get(i));
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View view) {
            super(view);
        }

        public final void bind(CharInfo resultData) {
            View itemView = this.itemView;
            // The ZuanTextView gets the same character text as ziTv below.
            ZuanTextView zuanView = ((ZuanTextView)itemView.findViewById(R.id.zuanTv));
            zuanView.setText(resultData.getCharacter());
            TextView textView = ((TextView)itemView.findViewById(R.id.ziTv));
            textView.setText(resultData.getCharacter());
            // One local variable is reused for each remaining TextView.
            textView = ((TextView)itemView.findViewById(R.id.pyTv));
            textView.setText(resultData.getPinyin());
            textView = ((TextView)itemView.findViewById(R.id.bsTv));
            textView.setText(resultData.getRadical());
            textView = ((TextView)itemView.findViewById(R.id.jsTv));
            textView.setText(resultData.getExplanation());
            textView = ((TextView)itemView.findViewById(R.id.qTv));
            textView.setText(resultData.getQuote());
        }
    }
}
