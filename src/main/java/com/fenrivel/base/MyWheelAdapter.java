/*
 * Binds a wheel's string items to rows inflated from air_wheelview_item, reusing each row's
 * TextView through a holder tag.
 */
package com.fenrivel.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrivel.R;
import com.wx.wheelview.adapter.BaseWheelAdapter;

public class MyWheelAdapter extends BaseWheelAdapter<String> {
  
    private Context mContext;

    public MyWheelAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when no recycled view is passed, and the holder is stored as
        // its tag for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.air_wheelview_item, null);
            holder.textView = (TextView) convertView.findViewById(R.id.item_name);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // mList comes from BaseWheelAdapter, so position must lie within it.
        holder.textView.setText(mList.get(position));
        return convertView;
    }

    static class ViewHolder{
        TextView textView;
    }

}
