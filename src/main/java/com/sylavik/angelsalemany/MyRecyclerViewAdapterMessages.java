/*
 * RecyclerView adapter for a message list that reuses the list_item layout but binds fewer fields
 * and sets no favourite icon. onBindViewHolder copies each row HashMap's fields into the holder's
 * views. It then chooses an icon from sender, reply, read and seen values, or hides the icon. The
 * holder, click-listener hookup and getItem lookup work as in MyRecyclerViewAdapter, and the data
 * list is likewise kept by reference.
 */
package com.sylavik.angelsalemany;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyRecyclerViewAdapterMessages extends RecyclerView.Adapter<MyRecyclerViewAdapterMessages.ViewHolder> {

    private ArrayList<HashMap<String,String>> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    MyRecyclerViewAdapterMessages(Context context, ArrayList<HashMap<String,String>> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String desc = mData.get(position).get("desc");
        holder.desc.setText(desc);
        Spanned descripcio = HtmlCompat.fromHtml(desc, HtmlCompat.FROM_HTML_MODE_COMPACT);
        holder.descripcio.setText(descripcio);
        String data = mData.get(position).get("data");
        holder.data.setText(data);
        String id = mData.get(position).get("id");
        holder.com_PK.setText(id);
        // img is bound as it is. A missing key gives null, which a TextView shows as empty text,
        // and no attachment label is written by this adapter.
        holder.url_img.setText(mData.get(position).get("img"));
        String llegit = mData.get(position).get("llegit");
        holder.llegit.setText(llegit);
        String remitent = mData.get(position).get("remitent");
        holder.remitent.setText(remitent);
        String resposta = mData.get(position).get("resposta");
        holder.resposta.setText(resposta);

        String vist = mData.get(position).get("vist");  //vist=0 no vist, vist=1 ja vist, llegit=1 o resposta es que ja l'ha sortit a l'interfas
        // Background, icon visibility and drawable are reset before the checks because holders are
        // recycled. A row that matches no case below then shows no icon at all.
        holder.pastilla.setBackgroundResource(R.drawable.customshape2);
        holder.sobre.setVisibility(View.VISIBLE);
        holder.sobre.setImageDrawable(null);
        // Only rows with a non-empty remitent get an icon. Without a reply, llegit "1" shows
        // ico_doblecheck and anything else hides the icon while keeping its space. With a reply,
        // vist "0" shows ico_sobre on the customshape3 background and vist "1" shows ico_resposta.
        // Example: remitent set, resposta set, vist "0" gives ico_sobre with the highlighted
        // shape. remitent, resposta and llegit must be non-null here.
        if (!remitent.isEmpty()) {

                if (resposta.isEmpty()) {

                    if (llegit.equals("1")) {
                        holder.sobre.setImageResource(R.drawable.ico_doblecheck);
                    } else {
                        holder.sobre.setVisibility(View.INVISIBLE);
                    }
                } else if (vist.equals("0")) {
                    holder.sobre.setImageResource(R.drawable.ico_sobre);
                    holder.pastilla.setBackgroundResource(R.drawable.customshape3);
                } else if (vist.equals("1")) {
                    holder.sobre.setImageResource(R.drawable.ico_resposta);
                }
            }
        }


    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView data;
        TextView llegit;
        TextView desc;
        TextView com_PK;
        TextView url_img;
        ImageView sobre;
        TextView descripcio;
        LinearLayout pastilla;
        TextView remitent;
        TextView resposta;


        /**
         * Finds the views this adapter binds once per holder. list_item views not looked up here
         * keep their inflated state. The whole row is registered as the click target.
         */
        ViewHolder(View itemView) {
            super(itemView);
            data = itemView.findViewById(R.id.datainici);
            desc = itemView.findViewById(R.id.desc);
            descripcio = itemView.findViewById(R.id.descripcio);
            com_PK = itemView.findViewById(R.id.com_PK);
            url_img = itemView.findViewById(R.id.url_img);
            llegit = itemView.findViewById(R.id.llegit);
            sobre = itemView.findViewById(R.id.imatge_sobre);
            pastilla = itemView.findViewById(R.id.pastilla);
            remitent = itemView.findViewById(R.id.remitent);
            resposta = itemView.findViewById(R.id.resposta);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position may be NO_POSITION (-1) during removal or before layout, and it is
            // passed on unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }
    // convenience method for getting data at click position
    String getItem(int id) {
        // Returns the "id" field of the row at the given position, the same value shown in com_PK.
        return mData.get(id).get("id");
    }


    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        // A single listener is kept: a new one replaces the old, and null stops taps from being
        // reported.
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
