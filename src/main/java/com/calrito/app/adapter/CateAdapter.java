/*
 * Turns a list of string-keyed maps into product rows inflated from item_common, reusing each
 * row's views through a holder stored as the view's tag. Each row shows the title, a labelled
 * original price, the current price, a sales line, a coupon amount and an image that Glide loads
 * from a normalized URL. setMapArrayList swaps the backing list.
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
import com.calrito.app.sys.MyImageView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

public class CateAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Map<String,Object>> mapArrayList;


    public CateAdapter(ArrayList<Map<String, Object>> mapArrayList, Context context) {
        this.mapArrayList = mapArrayList;
        this.context = context;
    }
    /**
     * Replaces only the reference. Callers must call notifyDataSetChanged for the list to redraw
     * with the new data.
     */
    public void setMapArrayList(ArrayList<Map<String, Object>> mapArrayList) {
        this.mapArrayList = mapArrayList;
    }





    @Override
    public int getCount() {
        return mapArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mapArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoder viewHoder;
        // A null convertView means no recycled row is available. The layout is inflated once, its
        // views are cached in the holder, and later calls read them back through getTag.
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
        // Odd positions get 10 px of right padding and even positions get 10 px of left padding,
        // so the padding alternates from row to row.
        if (position % 2 == 1) {
            convertView.setPadding(0, 0, 10, 0);
        } else {
            convertView.setPadding(10, 0, 0, 0);
        }
        DecimalFormat df = new DecimalFormat("#.0");
        df.setRoundingMode(RoundingMode.HALF_UP);

        // If the list has been swapped for a shorter one without a refresh, a position past its
        // end returns the recycled view with its old contents.
        if(mapArrayList.size()>position) {
            // Reads the keys type, yprice, nowprice, volume, coupon_price, title and img_url.
            // volume and coupon_price must hold Integer values, because the int casts throw on any
            // other type and on null.
            String type = (String) mapArrayList.get(position).get("type");
            String yprice = "" + mapArrayList.get(position).get("yprice");
            // type "B" and type "C" each select their own store price label. Any other value,
            // including null, uses the generic original-price label.
            if ("B".equals(type)) {
                yprice = "天猫价  ￥" + yprice;
            } else if ("C".equals(type)) {
                yprice = "淘宝价  ￥" + yprice;
            } else {
                yprice = "原价  ￥" + yprice;
            }

            String nowprice = "" + mapArrayList.get(position).get("nowprice");

            String volumeStr;
            int volume = (int)mapArrayList.get(position).get("volume");
            // Example: 15 shows the new-arrival text, 860 shows "860人正在抢", and 25300 becomes 2.53,
            // formatted with one decimal under HALF_UP as "2.5W人正在抢".
            if (volume < 20) {
                volumeStr = "新品上架";
            } else if (volume < 10000) {
                volumeStr = volume + "人正在抢";
            } else {
                volumeStr = df.format(volume / 10000.0) + "W人正在抢";
            }

            int coupon_price = (int) mapArrayList.get(position).get("coupon_price");
            String coupon_price_str = coupon_price + "元券";

            viewHoder.title.setText("" + mapArrayList.get(position).get("title"));
            viewHoder.coupon_price.setText(coupon_price_str);
            viewHoder.nowprice.setText(nowprice);
            viewHoder.volume.setText(volumeStr);
            viewHoder.yprice.setText(yprice);
            String PicUrl = (String) mapArrayList.get(position).get("img_url");
            // A value starting with // gets https: in front. A name not already ending in
            // 310x310.jpg gets "_310x310.jpg" appended, so a.jpg becomes a.jpg_310x310.jpg. A null
            // img_url throws here.
            if(PicUrl.startsWith("//")){
                PicUrl="https:"+PicUrl;
            }
            if (!PicUrl.endsWith("310x310.jpg")) {
                PicUrl += "_310x310.jpg";
            }
            // The loading image is shown while the request runs and is also used if it fails.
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
