/*
 * Lists the saved mixes in a paging view, newest first. onCreate reads the folder from
 * Edit_Activity.creationsFolder once, sorts the files by modification time and hands the fixed
 * list to a PagerAdapter, which decodes each file into a new ImageView when its page is created
 * and removes that view when the page is destroyed. With no files it shows the empty-state view
 * and sets no adapter at all.
 */
package destiny.photomixer;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// Shows the saved mixes, newest first, one page each.
public class MyCreationActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_creations);
        // listFiles returns null when the folder cannot be read, which is handled the same as an
        // empty folder.
        File[] files = Edit_Activity.creationsFolder(this).listFiles();
        final List<File> creations = new ArrayList<>();
        if (files != null) {
            creations.addAll(Arrays.asList(files));
        }
        // Returning here leaves the pager with no adapter, so it shows no pages.
        if (creations.isEmpty()) {
            findViewById(R.id.no_creations).setVisibility(View.VISIBLE);
            return;
        }
        Collections.sort(creations, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a sorts by descending modification time: a file stamped
                // 2000000 comes before one stamped 1000000.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        CustomViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The list is built once in onCreate, so mixes saved later appear only when this
                // activity is created again.
                return creations.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView page = new ImageView(MyCreationActivity.this);
                // The file is decoded again every time its page is created; a file that is not an
                // image decodes to null and gives a blank page.
                page.setImageBitmap(BitmapFactory.decodeFile(creations.get(position).getPath()));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object page) {
                container.removeView((View) page);
            }

            @Override
            public boolean isViewFromObject(View view, Object page) {
                // instantiateItem returns the view itself as the page key, so an identity check is
                // enough here.
                return view == page;
            }
        });
    }
}
