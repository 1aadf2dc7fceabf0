/*
 * Supplies the two onboarding page layouts to a ViewPager and keeps one picture resource shared by
 * both pages. setPageImage changes that resource and repaints whichever pages are live.
 * instantiateItem records each page's image view by position and destroyItem clears it, so only
 * live pages get repainted.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import tr.com.pelvedor.mobilesecurity.R;

/**
 * The two onboarding pages: storage and phone access, then drawing over other apps. The picture
 * above them follows the page shown.
 */
public class OnBoardingPagerAdapter extends PagerAdapter {
    private static final int[] PAGES = {R.layout.onboarding_page_first, R.layout.onboarding_page_second};
    private final Activity activity;
    private final ImageView[] images = new ImageView[PAGES.length];
    /**
     * Kept so that pages created after a setPageImage call show the current picture rather than
     * the first one.
     */
    private int pageImage = R.drawable.onboarding_image_first;

    public OnBoardingPagerAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setPageImage(int drawableRes) {
        pageImage = drawableRes;
        for (ImageView image : images) {
            if (image != null) image.setImageResource(drawableRes);
        }
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(activity).inflate(PAGES[position], container, false);
        // Each page layout needs a view with id pageImage, or the next line fails on null.
        images[position] = page.findViewById(R.id.pageImage);
        images[position].setImageResource(pageImage);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        images[position] = null;
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object that instantiateItem returns.
        return view == object;
    }
}
