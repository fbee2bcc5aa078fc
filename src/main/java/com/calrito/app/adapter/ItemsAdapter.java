/*
 * Renders a list of itemBody objects into item_common product rows, reusing each row's views
 * through a holder stored as the tag. Prices come from float getters and are printed with
 * Float.toString. The sales line uses the same thresholds as the map-based adapter, and the image
 * URL is normalized before Glide loads it. setArrayList swaps the list.
 */
package com.calrito.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrito.app.R;
import com.calrito.app.bean.itemBody;
import com.calrito.app.sys.MyImageView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ItemsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<itemBody> itemList;


    public ItemsAdapter(ArrayList<itemBody> itemList, Context context) {
        this.itemList = itemList;
        this.context = context;
    }
    /**
     * Replaces only the reference. Callers must call notifyDataSetChanged to redraw.
     */
    public void setArrayList(ArrayList<itemBody> itemList) {
        this.itemList = itemList;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoder viewHoder;
        // A null convertView means a fresh row, so the layout is inflated and its views cached in
        // the holder. A recycled row reads them back through getTag.
        if (convertView == null) {
            viewHoder = new ViewHoder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_common, parent, false);
            viewHoder.sppic = (MyImageView) convertView.findViewById(R.id.pro_img);
            viewHoder.title = (TextView) convertView.findViewById(R.id.title);
            viewHoder.yprice = (TextView) convertView.findViewById(R.id.yprice);
            viewHoder.nowprice = (TextView) convertView.findViewById(R.id.nowprice);
            viewHoder.volume = (TextView) convertView.findViewById(R.id.volume);
            viewHoder.coupon_price = (TextView) convertView.findViewById(R.id.coupon_price);

            convertView.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) convertView.getTag();
        }
        // Odd positions are padded 10 px on the right and even positions 10 px on the left.
        if (position % 2 == 1) {
            convertView.setPadding(0, 0, 10, 0);
        } else {
            convertView.setPadding(10, 0, 0, 0);
        }

        DecimalFormat df = new DecimalFormat("#.0");
        df.setRoundingMode(RoundingMode.HALF_UP);
        // A position past the end of a swapped-in shorter list leaves the recycled view's old
        // contents in place.
        if(itemList.size()>position) {
            String type = itemList.get(position).getType();
            // Float.toString always prints at least one decimal, e.g. 19.9f gives "19.9" and 20f
            // gives "20.0".
            String yprice = Float.toString(itemList.get(position).getYprice());
            if ("B".equals(type)) {
                yprice = "天猫价  ￥" + yprice;
            } else if ("C".equals(type)) {
                yprice = "淘宝价  ￥" + yprice;
            } else {
                yprice = "原价  ￥" + yprice;
            }

            String nowprice = Float.toString(itemList.get(position).getNowprice());

            String volumeStr;
            // Example: 15 shows the new-arrival text, 860 shows "860人正在抢", and 25300 shows
            // "2.5W人正在抢" after HALF_UP rounding of 2.53.
            int volume = itemList.get(position).getVolume();
            if (volume < 20) {
                volumeStr = "新品上架";
            } else if (volume < 10000) {
                volumeStr = volume + "人正在抢";
            } else {
                volumeStr = df.format(volume / 10000.0) + "W人正在抢";
            }

            // If the getter returns a fractional type, the cast truncates toward zero, so 5.8
            // would show as 5元券.
            int coupon_price = (int) itemList.get(position).getCoupon_price();
            String coupon_price_str = coupon_price + "元券";

            viewHoder.title.setText(itemList.get(position).getTitle());
            viewHoder.coupon_price.setText(coupon_price_str);
            viewHoder.nowprice.setText(nowprice);
            viewHoder.volume.setText(volumeStr);
            viewHoder.yprice.setText(yprice);
//        图片地址
            String PicUrl = itemList.get(position).getImg_url();
            // A leading // gets https: in front, and "_310x310.jpg" is appended unless the URL
            // already ends in 310x310.jpg. A null URL throws here.
            if(PicUrl.startsWith("//")){
                PicUrl="https:"+PicUrl;
            }
            if (!PicUrl.endsWith("310x310.jpg")) {
                PicUrl += "_310x310.jpg";
            }

            Glide
                    .with(context)
                    .load(PicUrl)
                    .placeholder(R.mipmap.ic_loading_large)
                    .error(R.mipmap.ic_loading_large)
                    .into(viewHoder.sppic);
        }


        return convertView;
    }


    private class ViewHoder {
                TextView title;
                TextView yprice;
                TextView nowprice;
                TextView volume;
                ImageView sppic;
                TextView coupon_price;
    }


}
