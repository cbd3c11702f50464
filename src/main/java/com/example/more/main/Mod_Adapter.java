/*
 * Binds a list of ApiAddons to rows that show each item's title and first image. Tapping a row
 * stores the item in the static Mods_Activity.api and starts Download_Activity with it as the
 * "api" extra. When MainActivity.on_iinter equals "on", an interstitial ad is shown first.
 */
package com.example.more.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.more.R;
import com.example.more.admob.load.AdCloseListener;
import com.example.more.admob.load.AdsHelp;
import com.example.more.api.ApiAddons;
import com.example.more.sprast.MainActivity;

import java.util.List;

public class Mod_Adapter extends RecyclerView.Adapter<Mod_Adapter.ViewHoder> {
    /**
     * The adapter keeps the caller's list itself, so changes made to it from outside show up in
     * later binds.
     */
    private List<ApiAddons> apiAddons;
    public Mod_Adapter(List<ApiAddons> apiAddons) {
        this.apiAddons = apiAddons;
    }
    @NonNull
    @Override
    public ViewHoder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mod, parent, false);
        return new ViewHoder(v);
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHoder holder, int position) {


            holder.title_item_mod.setText(apiAddons.get(position).getTitle());

            Glide.with(holder.img_item_modss.getContext()).load(apiAddons.get(position).getUrlsImg1()).into(holder.img_item_modss);

            holder.click_item_mod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before Start_item, which reads this static field to fill the intent
                    // extra.
                    Mods_Activity.api = apiAddons.get(position);
                    Start_item(holder.itemView.getContext());
                }
            });

    }



    @SuppressLint("WrongConstant")
    public void Start_item(Context context) {
        // Read at click time, so the current value of the flag decides whether an ad is shown.
        String on_iinter = MainActivity.on_iinter;
        Intent intent = new Intent(context, Download_Activity.class);
        // FLAG_ACTIVITY_NO_ANIMATION suppresses the transition into the detail screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // ApiAddons travels as a Serializable extra and is read back with getSerializableExtra in
        // Download_Activity.
        intent.putExtra("api", Mods_Activity.api);
        if (on_iinter!=null) {
            if (on_iinter.equals("on")){
                AdsHelp.getInstance().showInterstitialAd(new AdCloseListener() {
                    @Override
                    public void onAdClosed() {
                        context.startActivity(intent);
                    }
                });
            }else {
                context.startActivity(intent);
            }


        }else {
            context.startActivity(intent);
        }
    }


    @Override
    public int getItemCount() {
        // Mods_Activity can pass a null response body, and that shows zero rows instead of
        // throwing.
        return apiAddons!=null ? apiAddons.size():0;
    }

    /**
     * Looks up the three row views once per holder, so binding only sets data.
     */
    public class ViewHoder extends RecyclerView.ViewHolder {
        public TextView title_item_mod;
        public ImageView img_item_modss;
        public LinearLayout click_item_mod;
        public ViewHoder(@NonNull View itemView) {
            super(itemView);
            title_item_mod = itemView.findViewById(R.id.title_utem_mod);
            img_item_modss = itemView.findViewById(R.id.img_item_mod);
            click_item_mod = itemView.findViewById(R.id.click_item_mod);
        }
    }
}
