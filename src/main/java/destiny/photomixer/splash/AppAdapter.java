/*
 * Binds AppItem rows for a RecyclerView. onBindViewHolder sets the name at once, clears the icon,
 * then starts a thread that downloads the icon URL with loadIcon and posts the bitmap back to the
 * view's thread. The icon URL is stored as the ImageView's tag, and the posted result is applied
 * only while the tag still matches, so a row reused for another app never shows the icon of the
 * app it showed before. There is no icon cache: every bind downloads again.
 */
package destiny.photomixer.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import destiny.photomixer.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

// Shows each app's icon and name; icons are loaded from their URLs off the main thread.
public class AppAdapter extends RecyclerView.Adapter<AppAdapter.Holder> {
    private final Context context;
    /**
     * The caller's list itself is kept, not a copy, so getItemCount and getItem always reflect its
     * current contents.
     */
    private final ArrayList<AppItem> apps;

    public AppAdapter(Context context, ArrayList<AppItem> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final AppItem app = apps.get(position);
        holder.name.setText(app.getName());
        // Clears the previous bitmap so a reused row shows no icon while its new one loads.
        holder.icon.setImageBitmap(null);
        // The tag tells a recycled view not to take an icon loaded for its earlier app.
        holder.icon.setTag(app.getIcon());
        // One new thread per bind; scrolling a row out of view and back starts another download of
        // the same icon.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadIcon(app.getIcon());
                // View changes must happen on the main thread, so the result is posted to the
                // ImageView.
                holder.icon.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null icon URL never matches, so such a row stays blank; loadIcon also
                        // returns null for it, since building the URL throws.
                        if (app.getIcon() != null && app.getIcon().equals(holder.icon.getTag())) {
                            holder.icon.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Any failure, including a malformed URL, a failed connection or an HTTP error status that
     * makes getInputStream throw, returns null and the icon stays empty.
     */
    private static Bitmap loadIcon(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                // Disconnects after the stream is closed, whether decoding succeeded or threw.
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public AppItem getItem(int position) {
        // ArrayList.get throws for a position outside the list, including NO_POSITION (-1).
        return apps.get(position);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Looks the icon and name views up once per inflated row, so binding does not search the
     * layout again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.app_icon);
            name = itemView.findViewById(R.id.app_name);
        }
    }
}
