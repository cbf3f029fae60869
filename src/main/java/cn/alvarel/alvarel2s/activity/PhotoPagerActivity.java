/*
 * Opens a list of image keys as full-screen pages. The page that opens first and the "n/total"
 * label come from the starting position. start packs the keys and the position into the intent.
 * onCreate builds one image view per page on demand, removes pages that scroll away, and keeps the
 * label in step with the selected page. Tapping any image closes the screen.
 */
package cn.alvarel.alvarel2s.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.utils.Utils;

/**
 * The pictures full screen, one a page, opened on the one tapped.
 */
public class PhotoPagerActivity extends Activity {

    /**
     * The keys are copied into an ArrayList because the intent stores string lists only in that
     * form. The position is the zero-based index of the page to show first.
     */
    public static void start(Context context, List<String> photos, int position) {
        context.startActivity(new Intent(context, PhotoPagerActivity.class)
                .putStringArrayListExtra("photos", new ArrayList<>(photos))
                .putExtra("position", position));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pager);
        // This extra is always set when the screen is opened through start, and every pager
        // callback below reads it.
        final List<String> photos = getIntent().getStringArrayListExtra("photos");
        final TextView indexText = (TextView) findViewById(R.id.photo_index);
        ViewPager pager = (ViewPager) findViewById(R.id.photo_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's object is its image view itself, so identity is enough to match a
                // view to its page.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new image view is built for each page as it is needed. The image URL comes
                // from the page's key.
                SimpleDraweeView photo = new SimpleDraweeView(container.getContext());
                photo.setImageURI(Utils.toUri(Utils.getImageUrl(container.getContext(), photos.get(position),
                        0, 0, Utils.IMGTYPE.W)));
                photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping any picture ends the screen.
                        finish();
                    }
                });
                container.addView(photo);
                return photo;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view that instantiateItem added, so only pages near the current one
                // keep a view.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Shows a one-based index: the third of five pictures (position 2) reads "3/5".
                indexText.setText((position + 1) + "/" + photos.size());
            }
        });
        int position = getIntent().getIntExtra("position", 0);
        // Set here directly because a starting position of 0 is already the current page, so no
        // page change fires and the listener would never set the label.
        indexText.setText((position + 1) + "/" + photos.size());
        pager.setCurrentItem(position);
    }
}
