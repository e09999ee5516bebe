package kc.app.reader.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import kc.app.reader.R;
import kc.app.reader.utils.Callback;

/**
 * One reader page per image, a URL or a local file path, loaded with Glide. A tap on a page calls
 * the callback.
 */
public class SlidePicAdapter extends PagerAdapter {

    private List<String> images;
    private Context context;
    private Callback cb;

    public SlidePicAdapter(List<String> images, Context context, Callback cb) {
        this.images = images;
        this.context = context;
        this.cb = cb;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.slide_pic, container, false);
        ImageView image = page.findViewById(R.id.slide_image);
        Glide.with(context).load(images.get(position)).into(image);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb.onInnerItemPressed();
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * The reader clears and refills the list, so every page is rebuilt on notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
