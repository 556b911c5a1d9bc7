// Stand-in for the BGABanner library (no registry serves it): a pager of banner items. The
// adapter (b_2) fills each item's view from its model; the delegate (d_2) hears item clicks.
// The interfaces keep the names the app implements.
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class BGABanner extends ViewPager {
    private b_2 adapter;
    private d_2 delegate;
    private final List<Object> models = new ArrayList<>();

    public BGABanner(Context context) {
        super(context);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(b_2<? extends View, ?> adapter) {
        this.adapter = adapter;
    }

    public void setDelegate(d_2<? extends View, ?> delegate) {
        this.delegate = delegate;
    }

    /** One page per model, each an ImageView filled by the adapter. */
    @SuppressWarnings("unchecked")
    public void setData(List<?> data) {
        models.clear();
        models.addAll(data);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return models.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                final ImageView item = new ImageView(getContext());
                item.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (adapter != null) adapter.b(BGABanner.this, item, models.get(position), position);
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (delegate != null) delegate.a(BGABanner.this, item, models.get(position), position);
                    }
                });
                container.addView(item);
                return item;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    /** Fills the view of the item at position from its model. */
    public interface b_2<V extends View, M> {
        void b(BGABanner banner, V itemView, M model, int position);
    }

    /** Told when the item at position is clicked. */
    public interface d_2<V extends View, M> {
        void a(BGABanner banner, V itemView, M model, int position);
    }
}
