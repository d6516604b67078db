/*
 * Binds three parallel string lists into rows: the name as text, the icon downloaded from its
 * address, and a tap that opens the app's link with ACTION_VIEW. Row i takes element i of each
 * list, and the count comes from listUrl, so the lists must be of equal length. Each bind starts
 * its own thread for the icon and posts the decoded bitmap back to the view's thread.
 */
package jalrebex.textonphoto.splashdata.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import jalrebex.textonphoto.R;

/**
 * Apps from the app-list API: icon and name; a tap opens the app's link.
 */
public class AppList_Adapter_main extends RecyclerView.Adapter<AppList_Adapter_main.Holder> {

    private final Context context;
    /**
     * The caller's lists themselves are kept, so later changes to them appear on the next bind.
     */
    private final ArrayList<String> listUrl, listIcon, listName;

    public AppList_Adapter_main(Context context, ArrayList<String> listUrl, ArrayList<String> listIcon, ArrayList<String> listName) {
        this.context = context;
        this.listUrl = listUrl;
        this.listIcon = listIcon;
        this.listName = listName;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final String url = listUrl.get(position);
        final String icon = listIcon.get(position);
        holder.txtName.setText(listName.get(position));
        // The icon is cleared and the view tagged with this row's icon address before the download
        // starts. Without the clear, a recycled view would show the old app's icon. The tag is
        // what the posted runnable compares against.
        holder.imgIcon.setImageDrawable(null);
        holder.imgIcon.setTag(icon);
        // The icon is downloaded off the main thread and set only if the view still shows this app.
        new Thread(new Runnable() {
            public void run() {
                try {
                    InputStream in = new URL(icon).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    holder.imgIcon.post(new Runnable() {
                        public void run() {
                            if (icon.equals(holder.imgIcon.getTag())) {
                                holder.imgIcon.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    // A failed download leaves the icon empty and only writes a log line.
                    Log.e("AppList", "icon not loaded: " + icon, e);
                }
            }
        }).start();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set again on every bind, so a recycled row opens its new app's
                // link.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return listUrl.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView imgIcon;
        final TextView txtName;

        Holder(View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.imgIcon);
            txtName = itemView.findViewById(R.id.txtName);
        }
    }
}
