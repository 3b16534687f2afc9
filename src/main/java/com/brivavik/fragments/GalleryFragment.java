/*
 * Shows eleven bundled drawables in two pagers, with a row of six thumbnail images that act as
 * selectors. Both pager adapters read the same mResources array, so its length is the page count
 * of each pager. Tapping a thumbnail goes through onClick, which repaints the six thumbnail
 * backgrounds so that only the tapped one is white, then scrolls the image pager to a fixed page
 * for that thumbnail. The thumbnails do not drive the category pager; its pages change only by
 * swiping.
 */
package com.brivavik.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.brivavik.R;
import com.brivavik.activities.BodyPageActivity;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.model.ServiceModel;
import com.brivavik.webservices.RestWebServices;

import java.util.ArrayList;

public class GalleryFragment extends Fragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = "DashboardFragment";

    GridView mGridView;
    CustomPagerAdapter mCustomPagerAdapter;
    CategoryPagerAdapter mCategoryPagerAdapter;
    private ViewPager mViewPagerImage;
    private ViewPager mViewPagerCategory;
    private TabHost mTabHost;
    private ImageView mGalleryImageView1;
    private ImageView mGalleryImageView2;
    private ImageView mGalleryImageView3;
    private ImageView mGalleryImageView4;
    private ImageView mGalleryImageView5;
    private ImageView mGalleryImageView6;

    private ArrayList<ServiceModel> mServiceModelList;

    private RestWebServices mRestWebServices;

    private int[] mImageNumber = {
            4, 8, 12, 16, 20, 24
    };

    /**
     * Shared by both adapters as their page source. The page indexes hard-coded in onClick, which
     * run up to 10, must stay below this array's length of 11.
     */
    private int[] mResources = {
            R.drawable.hair1, R.drawable.hair2, R.drawable.face1, R.drawable.body1, R.drawable.foot1, R.drawable.foot2, R.drawable.foot3,
            R.drawable.foot4, R.drawable.make_up1, R.drawable.make_up2, R.drawable.package1
    };

    @Override
    public void onCreate(Bundle savedInstancestate) {
        super.onCreate(savedInstancestate);

        mRestWebServices = new RestWebServices(VcApplicationContext.getInstance());

    }

    /**
     * The layout must contain galleryImage1 to galleryImage6, imagePager and categoryPager, or the
     * calls below throw NullPointerException on a missing view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_gallery, null);
        mGalleryImageView1 = (ImageView) rootView.findViewById(R.id.galleryImage1);
        mGalleryImageView2 = (ImageView) rootView.findViewById(R.id.galleryImage2);
        mGalleryImageView3 = (ImageView) rootView.findViewById(R.id.galleryImage3);
        mGalleryImageView4 = (ImageView) rootView.findViewById(R.id.galleryImage4);
        mGalleryImageView5 = (ImageView) rootView.findViewById(R.id.galleryImage5);
        mGalleryImageView6 = (ImageView) rootView.findViewById(R.id.galleryImage6);


        // All six thumbnails share the fragment as their listener, and onClick tells them apart by
        // view id.
        mGalleryImageView1.setOnClickListener(this);
        mGalleryImageView2.setOnClickListener(this);
        mGalleryImageView3.setOnClickListener(this);
        mGalleryImageView4.setOnClickListener(this);
        mGalleryImageView5.setOnClickListener(this);
        mGalleryImageView6.setOnClickListener(this);


        mCustomPagerAdapter = new CustomPagerAdapter(getActivity());
        mViewPagerImage = (ViewPager) rootView.findViewById(R.id.imagePager);
        mViewPagerImage.setAdapter(mCustomPagerAdapter);
        mViewPagerImage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int pagesNumber = mResources.length;
                position = mViewPagerImage.getCurrentItem();
                if (position == pagesNumber) {
                    mViewPagerImage.setCurrentItem(0, false);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mCategoryPagerAdapter = new CategoryPagerAdapter(getActivity());
        mViewPagerCategory = (ViewPager) rootView.findViewById(R.id.categoryPager);
        mViewPagerCategory.setAdapter(mCategoryPagerAdapter);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * Positions 0 to 5 each start BodyPageActivity with the position as a decimal string
     * ServiceID, so position 3 sends "3"; any other position starts nothing. Unlike the dashboard,
     * no ServiceName or booking extras are added.
     */
    protected void OptionSelected(int position) {

        switch (position) {
            case 0:
                Intent int_next = new Intent(getActivity(), BodyPageActivity.class);
                int_next.putExtra("ServiceID", String.valueOf(position));
                startActivity(int_next);
                break;
            case 1:
                Intent int_packages = new Intent(getActivity(), BodyPageActivity.class);
                int_packages.putExtra("ServiceID", String.valueOf(position));
                startActivity(int_packages);
                break;
            case 2:
                Intent body_activity = new Intent(getActivity(), BodyPageActivity.class);
                body_activity.putExtra("ServiceID", String.valueOf(position));
                startActivity(body_activity);
                break;
            case 3:
                Intent int_makeup = new Intent(getActivity(), BodyPageActivity.class);
                int_makeup.putExtra("ServiceID", String.valueOf(position));
                startActivity(int_makeup);
                break;
            case 4:
                Intent int_face = new Intent(getActivity(), BodyPageActivity.class);
                int_face.putExtra("ServiceID", String.valueOf(position));
                startActivity(int_face);
                break;
            case 5:
                Intent int_hand = new Intent(getActivity(), BodyPageActivity.class);
                int_hand.putExtra("ServiceID", String.valueOf(position));
                startActivity(int_hand);
                break;

        }
    }

    /**
     * One page per entry in mResources. The root of the page layout must be a LinearLayout, given
     * the casts in isViewFromObject and destroyItem.
     */
    class CategoryPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;

        //Constructor of the class
        public CategoryPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mResources.length;
        } //Returns total number of pager items

        //You uses isViewFromObject() to determines whether a page View is associated with a specific key object
        //as returned by instantiateItem(). This method is required for a PagerAdapter to function properly.
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((LinearLayout) object);
        }

        //Here you take the current position in the ViewPager in this case and inflate a gallery_category_page.xml as page.
        //The item (page) is then added to the container and returned.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.gallery_category_page, container, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.galleryCategoryImage);
            // ViewPager requests only positions below getCount, so this index stays within
            // mResources.
            imageView.setImageResource(mResources[position]);

            container.addView(itemView);
            return itemView;
        }

        //As the method name suggests, the destroyItem method simply removes the current page from the ViewPager’s container in this case.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

    }

    /**
     * Same paging as CategoryPagerAdapter over the same drawables, but with the gallery_image_page
     * layout; this is the pager that onClick scrolls.
     */
    class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;

        //Constructor of the class
        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mResources.length;
        } //Returns total number of pager items

        //You uses isViewFromObject() to determines whether a page View is associated with a specific key object
        //as returned by instantiateItem(). This method is required for a PagerAdapter to function properly.
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((LinearLayout) object);
        }

        //Here you take the current position in the ViewPager in this case and inflate a gallery_image_page.xml as page.
        //The item (page) is then added to the container and returned.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.gallery_image_page, container, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.galleryImage);
            imageView.setImageResource(mResources[position]);

            container.addView(itemView);
            return itemView;
        }

        //As the method name suggests, the destroyItem method simply removes the current page from the ViewPager’s container in this case.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

    }

    /**
     * Paints all six thumbnails black first, then paints the chosen one white, so exactly one is
     * highlighted for values 1 to 6. Any other value leaves all six black. getResources needs the
     * fragment to be attached, and throws IllegalStateException when it is not.
     */
    private void highlightService(int service) {
        mGalleryImageView1.setBackgroundColor(getResources().getColor(R.color.black));
        mGalleryImageView2.setBackgroundColor(getResources().getColor(R.color.black));
        mGalleryImageView3.setBackgroundColor(getResources().getColor(R.color.black));
        mGalleryImageView4.setBackgroundColor(getResources().getColor(R.color.black));
        mGalleryImageView5.setBackgroundColor(getResources().getColor(R.color.black));
        mGalleryImageView6.setBackgroundColor(getResources().getColor(R.color.black));

        switch (service) {
            case 1:
                mGalleryImageView1.setBackgroundColor(getResources().getColor(R.color.white));
                break;
            case 2:
                mGalleryImageView2.setBackgroundColor(getResources().getColor(R.color.white));
                break;
            case 3:
                mGalleryImageView3.setBackgroundColor(getResources().getColor(R.color.white));
                break;
            case 4:
                mGalleryImageView4.setBackgroundColor(getResources().getColor(R.color.white));
                break;
            case 5:
                mGalleryImageView5.setBackgroundColor(getResources().getColor(R.color.white));
                break;
            case 6:
                mGalleryImageView6.setBackgroundColor(getResources().getColor(R.color.white));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Maps each thumbnail to a fixed image page, scrolling with animation: 1 goes to 0, 2 to
        // 2, 3 to 3, 4 to 4, 5 to 8 and 6 to 10. Views with other ids are ignored.
        switch (v.getId()) {
            case R.id.galleryImage1:
                highlightService(1);
                mViewPagerImage.setCurrentItem(0, true);
                break;
            case R.id.galleryImage2:
                highlightService(2);
                // Skips page 1, so the second drawable is reached only by swiping.
                mViewPagerImage.setCurrentItem(2, true);
                break;
            case R.id.galleryImage3:
                highlightService(3);
                mViewPagerImage.setCurrentItem(3, true);
                break;
            case R.id.galleryImage4:
                highlightService(4);
                mViewPagerImage.setCurrentItem(4, true);
                break;
            case R.id.galleryImage5:
                highlightService(5);
                mViewPagerImage.setCurrentItem(8, true);
                break;
            case R.id.galleryImage6:
                highlightService(6);
                // Page 10 is the last index of the eleven drawables, package1.
                mViewPagerImage.setCurrentItem(10, true);
                break;

        }
    }
}
