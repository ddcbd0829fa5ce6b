/*
 * Shows the home page as a list of floors in a staggered grid RecyclerView. getItemViewType turns
 * each floor's viewType string into an integer through viewTypeNames. onCreateViewHolder turns
 * that integer into a layout from layoutIdsByType and a holder class. onBindViewHolder then
 * branches on the holder class to fill it from the floor's floorDetails. The floors list is kept
 * by reference and read again on every bind. Clicks open SearchActivity, UrlRouter or UrlOpener
 * and are reported with trackEvent.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.syritec.common.log.Log;
import com.syritec.superdeals.R;
import com.syritec.superdeals.SearchActivity;
import com.syritec.superdeals.SuperDealApp;
import com.syritec.superdeals.object.HomeData;
import com.syritec.ui.adapter.MogoPageAdapter;
import com.syritec.ui.viewpagerindicator.CirclePageIndicator;
import com.syritec.ui.widget.ButtonRectangle;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Uses the generic ViewHolder type so that one adapter can return many holder classes;
 * onBindViewHolder tells them apart with instanceof.
 */
public class HomeFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Maps the viewType string of each floor to the adapter's integer view type. A key missing
     * here makes getItemViewType return -1, and that floor is drawn with EmptyHolder.
     */
    private static HashMap<String, Integer> viewTypeNames = new HashMap<String, Integer>();

    static {
        // The integers 0 to 14 must match the case labels in onCreateViewHolder and the keys of
        // layoutIdsByType.
        viewTypeNames.put("e_b", 0);
        viewTypeNames.put("0_0", 1);
        viewTypeNames.put("0_4", 2);
        viewTypeNames.put("1_4", 3);
        viewTypeNames.put("2_4", 4);
        viewTypeNames.put("3_3", 5);
        viewTypeNames.put("4_4", 6);
        viewTypeNames.put("5_3", 7);
        viewTypeNames.put("6_2", 8);
        viewTypeNames.put("7_1", 9);
        viewTypeNames.put("8_3", 10);
        viewTypeNames.put("p_w", 11);
        viewTypeNames.put("9_0", 12);
        // getItemViewType also picks this footer type for the last position, whatever viewType
        // that floor carries.
        viewTypeNames.put("f_t",13);
        viewTypeNames.put("e_b_t",14);
    }

    /**
     * Layout resource for each integer view type. Every type that onCreateViewHolder handles by
     * name needs an entry here. Otherwise get() returns null and unboxing it for inflate throws a
     * NullPointerException.
     */
    private static HashMap<Integer, Integer> layoutIdsByType = new HashMap<Integer, Integer>();

    static {
        layoutIdsByType.put(0, R.layout.home_floor_search);
        layoutIdsByType.put(1, R.layout.home_floor_banner);
        layoutIdsByType.put(2, R.layout.home_floor_four_items);
        layoutIdsByType.put(3, R.layout.home_floor_grid_1_4);
        layoutIdsByType.put(4, R.layout.home_floor_grid_2_4);
        layoutIdsByType.put(5, R.layout.home_floor_grid_3_3);
        layoutIdsByType.put(6, R.layout.home_floor_grid_4_4);
        layoutIdsByType.put(7, R.layout.home_floor_grid_5_3);
        layoutIdsByType.put(8, R.layout.home_floor_grid_6_2);
        layoutIdsByType.put(9, R.layout.home_floor_grid_7_1);
        layoutIdsByType.put(10, R.layout.home_floor_grid_8_3);
        layoutIdsByType.put(11, R.layout.home_floor_product_card);
        layoutIdsByType.put(12, R.layout.home_floor_grid_9_0);
        layoutIdsByType.put(13, R.layout.home_floor_footer);
        layoutIdsByType.put(14,R.layout.home_floor_keywords);
    }

    /**
     * Used as the Context for starting activities, showing toasts and making Glide loads, and kept
     * for the adapter's whole life.
     */
    private Activity activity;
    /**
     * Held by reference, so changes the caller makes to this list reach the rows only after the
     * adapter is notified.
     */
    private List<HomeData.Floor> floors;
    /**
     * Created once from the activity and shared with BannerPagerAdapter, which inflates its pages
     * with it.
     */
    private final LayoutInflater inflater;

    /**
     * Backgrounds for the floor header divider. bindFloor picks one at random on every bind.
     */
    private static int[] randomBackgroundIds = {
            R.color.floor_divider_2,
            R.color.floor_divider_1,
            R.color.floor_divider_3,
            R.color.floor_divider_4,
            R.color.floor_divider_5,
            R.color.floor_divider_6,
            R.color.floor_divider_7,
            R.color.floor_divider_8,
            R.color.floor_divider_9,
            R.color.floor_divider_10,
            R.color.floor_divider_11,
            R.color.floor_divider_12,
            R.color.floor_divider_13,
    };

    public HomeFeedAdapter(Activity activity, List<HomeData.Floor> floors) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.floors = floors;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
            // Each named case inflates the layout registered for its type with attachToRoot false,
            // so that RecyclerView attaches the view itself.
            switch (viewType) {
                case 0:
                    holder = new SearchHolder(inflater.inflate(layoutIdsByType.get(viewType), parent, false));
                    break;
                case 1:
                    holder = new BannerHolder(inflater.inflate(layoutIdsByType.get(viewType), parent, false));
                    break;
                case 2:
                    holder = new FloorGridHolder(inflater.inflate(layoutIdsByType.get(viewType), parent, false));
                    break;
                case 3:
                    // Types 3 to 10 and 12 all build the same FourGridHolder; only the inflated
                    // layout differs between them, so each of those layouts must contain the ids
                    // FourGridHolder looks up.
                    holder = new FourGridHolder(inflater.inflate(layoutIdsByType.get(viewType), parent, false));
                    break;
                case 4:
                    holder = new FourGridHolder(inflater.inflate(layoutIdsByType.get(viewType), parent, false));
                    break;
                case 5:
                    holder = new FourGridHolder(inflater.inflate(layoutIdsByType.get(viewType), parent, false));
                    break;
                case 6:
                    holder = new FourGridHolder(inflater.inflate(layoutIdsByType.get(viewType), parent, false));
                    break;

                case 7:
                    holder = new FourGridHolder(inflater.inflate(layoutIdsByType.get(viewType), parent, false));
                    break;
                case 8:
                    holder = new FourGridHolder(inflater.inflate(layoutIdsByType.get(viewType), parent, false));
                    break;
                case 9:
                    holder = new FourGridHolder(inflater.inflate(layoutIdsByType.get(viewType), parent, false));
                    break;
                case 10:
                    holder = new FourGridHolder(inflater.inflate(layoutIdsByType.get(viewType), parent, false));
                    break;
                case 11:
                    holder = new ProductCardHolder(inflater.inflate(layoutIdsByType.get(viewType), parent, false));
                    break;
                case 12:
                    holder = new FourGridHolder(inflater.inflate(layoutIdsByType.get(viewType), parent, false));
                    break;
                case 13:
                    holder = new FooterHolder(inflater.inflate(layoutIdsByType.get(viewType), parent, false));
                    break;
                case 14:
                    holder = new KeywordsHolder(inflater.inflate(layoutIdsByType.get(viewType), parent, false));
                    break;
                default:
                    holder=new EmptyHolder(inflater.inflate(R.layout.home_floor_empty,parent,false));

            }
        return holder;

    }

    /**
     * Seeded with the current time, so divider colours differ between runs. A floor that is
     * scrolled off and bound again can also come back with a different colour.
     */
    private Random random = new Random(System.currentTimeMillis());

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // This cast requires the RecyclerView to use StaggeredGridLayoutManager, because every
            // branch sets full span through these parameters.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();

            // None of the holder classes extends another, so the order of these instanceof checks
            // does not change which branch runs.
            if (holder instanceof BannerHolder) {
                // Full span makes the banner cover every column of the staggered grid.
                layoutParams.setFullSpan(true);
                final BannerHolder bannerHolder = (BannerHolder) holder;
                // Each bind builds a fresh pager adapter, so a recycled holder never shows the
                // pages of the floor it held before.
                BannerPagerAdapter pagerAdapter = new BannerPagerAdapter(activity);
                bannerHolder.bannerPager.setAdapter(pagerAdapter);
                for (int i = 0; i < floors.get(position).floorDetails.size(); i++) {
                    // Pages are added in detail order, so page 0 shows the first detail; an empty
                    // detail list leaves the pager with no pages.
                    pagerAdapter.addItem(floors.get(position).floorDetails.get(i));
                }
                // The indicator is attached only after all pages have been added to the adapter.
                bannerHolder.bannerIndicator.setViewPager(bannerHolder.bannerPager);

            } else if (holder instanceof FloorGridHolder) {
                layoutParams.setFullSpan(true);
                FloorGridHolder gridHolder = (FloorGridHolder) holder;
                List<HomeData.FloorDetail> floorDetails = floors.get(position).floorDetails;

                // Only the first four details are bound, and any further ones are ignored.
                // floorDetails is not null-checked on this path, so a null list throws here and is
                // handled by the catch below.
                if (floorDetails.size() > 0) {
                    HomeData.FloorDetail floorDetail = floorDetails.get(0);
                    bindFloorDetail(gridHolder.cellLayout1, gridHolder.cellTitle1, gridHolder.cellImage1, floorDetail);
                }
                // Each size check guards the get that follows it, so a list of two details binds
                // cells 1 and 2 and skips the rest without an index error.
                if (floorDetails.size() > 1) {
                    final HomeData.FloorDetail floorDetail = floorDetails.get(1);
                    bindFloorDetail(gridHolder.cellLayout2, gridHolder.cellTitle2, gridHolder.cellImage2, floorDetail);
                }
                if (floorDetails.size() > 2) {
                    final HomeData.FloorDetail floorDetail = floorDetails.get(2);
                    bindFloorDetail(gridHolder.cellLayout3, gridHolder.cellTitle3, gridHolder.cellImage3, floorDetail);
                }

                if (floorDetails.size() > 3) {
                    final HomeData.FloorDetail floorDetail = floorDetails.get(3);
                    bindFloorDetail(gridHolder.cellLayout4, gridHolder.cellTitle4, gridHolder.cellImage4, floorDetail);

                }

            } else if (holder instanceof FourGridHolder) {
                layoutParams.setFullSpan(true);
                FourGridHolder gridHolder = (FourGridHolder) holder;
                HomeData.Floor floor = floors.get(position);
                // Hides the whole header when the floor has no title.
                bindFloor(gridHolder.headerLayout, gridHolder.titleView, gridHolder.divider, floor);
                List<HomeData.FloorDetail> floorDetails = floors.get(position).floorDetails;
                // Unlike the FloorGridHolder branch, a null detail list is checked here, so such a
                // floor shows only its header.
                if (floorDetails != null) {
                    if (floorDetails.size() > 0) {
                        HomeData.FloorDetail floorDetail = floorDetails.get(0);
                        // No title view is passed, so four-grid cells show only an image and a
                        // click target.
                        bindFloorDetail(gridHolder.gridCell1, null, gridHolder.gridImage1, floorDetail);
                    }

                    if (floorDetails.size() > 1) {
                        HomeData.FloorDetail floorDetail = floorDetails.get(1);
                        bindFloorDetail(gridHolder.gridCell2, null, gridHolder.gridImage2, floorDetail);

                    }
                    if (floorDetails.size() > 2) {
                        HomeData.FloorDetail floorDetail = floorDetails.get(2);
                        bindFloorDetail(gridHolder.gridCell3, null, gridHolder.gridImage3, floorDetail);
                    }

                    if (floorDetails.size() > 3) {
                        HomeData.FloorDetail floorDetail = floorDetails.get(3);
                        bindFloorDetail(gridHolder.gridCell4, null, gridHolder.gridImage4, floorDetail);
                    }
                }

            } else if (holder instanceof SearchHolder) {
                layoutParams.setFullSpan(true);
                final SearchHolder searchHolder = (SearchHolder) holder;
                // Listeners are set again on every bind and replace those from the holder's
                // earlier use. The button starts a search even with empty input. Only the keyboard
                // action below rejects empty input.
                searchHolder.searchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, SearchActivity.class);
                        // The query is read when the button is clicked, not at bind time, so it
                        // holds whatever the user has typed by then.
                        intent.putExtra("query", searchHolder.searchInput.getText().toString());
                        // NEW_TASK is set because the intent is started from the adapter's stored
                        // activity reference.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        SuperDealApp.getInstance().trackEvent("homePage", "SearchBtn", "click");
                    }
                });

                searchHolder.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        // Returns true only when a search was started. Other actions and empty
                        // input return false, so the default editor handling still runs.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            if (TextUtils.isEmpty(searchHolder.searchInput.getText().toString())) {
                                Toast.makeText(activity, "keywrods can not be empty!", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent(activity, SearchActivity.class);
                                intent.putExtra("query", searchHolder.searchInput.getText().toString());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                                SuperDealApp.getInstance().trackEvent("homePage", "editAction", "click");
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }else if(holder instanceof KeywordsHolder){
                layoutParams.setFullSpan(true);
                final KeywordsHolder keywordsHolder =(KeywordsHolder)holder;
                // A recycled holder still has the keyword views from its last floor, so they are
                // removed before new ones are added.
                keywordsHolder.keywordContainer.removeAllViews();
                HomeData.Floor floor = floors.get(position);
                // Only the floor is null-checked; its floorDetails list must be non-null.
                if(floor!=null){
                    List<HomeData.FloorDetail> floorDetails=floors.get(position).floorDetails;
                    // Each keyword view captures its own final detail, so every click listener
                    // opens the target of the keyword it was created for.
                    for(int i=0;i<floorDetails.size();i++){
                        final HomeData.FloorDetail detail=floorDetails.get(i);
                        // Inflated without a parent. The container's addView therefore gives each
                        // keyword default LinearLayout parameters.
                        View keywordView=inflater.inflate(R.layout.home_keyword_item,null);
                        TextView textView =(TextView)keywordView.findViewById(R.id.keyword);
                        // setText shows a null title as empty text.
                        textView.setText(detail.title);
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UrlOpener.openUrl(activity, null, detail.targetUrl, "");
                                SuperDealApp.getInstance().trackEvent("homePage","searchKeywords","click");
                            }
                        });
                        keywordsHolder.keywordContainer.addView(keywordView);
                    }

                }

            }else if (holder instanceof ProductCardHolder) {
                final ProductCardHolder cardHolder = (ProductCardHolder) holder;
                // Product cards are the only rows that do not span the full width, so they sit
                // side by side in the grid columns.
                layoutParams.setFullSpan(false);
                // Only the first detail is used. An empty list throws here and is handled by the
                // catch below.
                HomeData.FloorDetail floorDetail = floors.get(position).floorDetails.get(0);
                // The subtitle is hidden when empty or exactly "0%".
                if (!TextUtils.isEmpty(floorDetail.subTitle) && !floorDetail.subTitle.equals("0%")) {
                    // Visibility is set in both branches, so a recycled card never keeps the
                    // subtitle state of the card it showed before.
                    cardHolder.subTitleView.setVisibility(View.VISIBLE);
                    cardHolder.subTitleView.setText(floorDetail.subTitle);
                } else {
                    cardHolder.subTitleView.setVisibility(View.GONE);
                }
                // Title, image and click listener go through the same helper as the grid cells, so
                // a card click also opens its target through UrlRouter.
                bindFloorDetail(cardHolder.container, cardHolder.titleView, cardHolder.image, floorDetail);
            } else if (holder instanceof FooterHolder) {
                // Footer and empty rows carry no data; the only bind work for them is spanning the
                // full width.
                layoutParams.setFullSpan(true);
            }else if(holder instanceof EmptyHolder)
            {
                layoutParams.setFullSpan(true);
            }
        }catch (Exception e){
            // The exception text is sent through trackDimension before the stack trace is printed.
            SuperDealApp.trackDimension(e.toString(),true);
            e.printStackTrace();
        }
    }

    /**
     * Shows the header with the floor title and a random divider background, or hides the header
     * when the title is empty.
     */
    private void bindFloor(View headerLayout, TextView titleView, View divider, HomeData.Floor floor) {
        // The floor must be non-null here; TextUtils.isEmpty treats a null title as empty, so a
        // missing title hides the header.
        if (!TextUtils.isEmpty(floor.title)) {
            headerLayout.setVisibility(View.VISIBLE);

            titleView.setText(floor.title);
            // With 13 backgrounds, nextInt(13) gives an index from 0 to 12, so every entry can be
            // chosen.
            divider.setBackgroundResource(randomBackgroundIds[(random.nextInt(randomBackgroundIds.length))]);

        } else {
            headerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds one detail into whichever of the three views are non-null. A null detail leaves all of
     * them untouched, including any click listener set earlier.
     */
    private void bindFloorDetail(View container, TextView titleView, ImageView imageView, final HomeData.FloorDetail floorDetail) {
        if (floorDetail != null) {

            if (titleView != null) {
                titleView.setText(floorDetail.title);
            }
            if (imageView != null) {
                // Glide.with(activity) ties the load to the activity's lifecycle, and loading into
                // an ImageView replaces any earlier request on that view, so a recycled cell ends
                // up with the current detail's image while the placeholder shows until it loads.
                Glide.with(activity)
                        .load(floorDetail.imageUrl)
                        .centerCrop()
                        .placeholder(R.drawable.icon_album)
                        .crossFade()
                        .into(imageView);
            }
            if (container != null) {
                // A new listener replaces any earlier one, so a recycled container opens the
                // current detail's target.
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Grid cells open their target through UrlRouter, while banners and
                        // keywords use UrlOpener.
                        UrlRouter.route(null, activity, floorDetail.targetUrl, null);
                    }
                });
            }
        }

    }

    @Override
    public int getItemCount() {
        // Every floor, the last one included, is one row; floors must be non-null, and an empty
        // list shows no rows.
        return floors.size();
    }

    @Override
    public int getItemViewType(int position) {
        try {
            HomeData.Floor floor = floors.get(position);
            int viewType;
            if(floor!=null){
                // A null viewType is only logged. It then finds no key in the map and ends as -1,
                // unless it is the last position.
                if(floor.viewType==null)
                {
                    Log.e("position", "null" + position+"title"+floor.title);
                }
            // The last position is always rendered as the footer.
            if (position + 1 == getItemCount()) {
                // Example: with five floors, position 4 gets type 13 whatever its viewType says,
                // while positions 0 to 3 are looked up by name, so "3_3" gives 5.
                viewType = viewTypeNames.get("f_t");
            }else {
                // The map is read twice, once to test and once to unbox; the test keeps a missing
                // key from unboxing null.
                if (viewTypeNames.get(floor.viewType) != null) {
                    viewType = viewTypeNames.get(floor.viewType);
                } else {
                    viewType = -1;
                }
            }
            }else {
                // A null element in the list is logged with its position and treated like an
                // unknown type.
                Log.e("position", position + " po");
                viewType=-1;
            }

            return viewType;
        }catch (Exception e){e.printStackTrace();}
        // Any failure while resolving the type also yields -1, which becomes an EmptyHolder.
        return -1;
    }

    public static class BannerHolder extends RecyclerView.ViewHolder {
        private ViewPager bannerPager;
        private CirclePageIndicator bannerIndicator;

        BannerHolder(View itemView) {
            super(itemView);
            bannerPager = (ViewPager) itemView.findViewById(R.id.viewPager);
            bannerIndicator = (CirclePageIndicator) itemView.findViewById(R.id.indicator);
            // Indicator colours are set once when the holder is created. A stroke colour of 0 is
            // fully transparent.
            bannerIndicator.setFillColor(ContextCompat.getColor(SuperDealApp.getInstance(), R.color.color_swipe_refresh_scheme_1));
            bannerIndicator.setPageColor(ContextCompat.getColor(SuperDealApp.getInstance(), com.syritec.ui.R.color.white_FFFFFF));
            bannerIndicator.setStrokeColor(0);
        }
    }

    /**
     * An inner class so it can use the outer adapter's inflater.
     */
    class BannerPagerAdapter extends MogoPageAdapter<HomeData.FloorDetail> {
        /**
         * Kept for the Glide loads; the page click uses the base class's mContext instead.
         */
        private Activity activity;

        public BannerPagerAdapter(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // position is the page index the ViewPager asks for, and it indexes mData, the item
            // list held by the base class.
            final HomeData.FloorDetail detail = mData.get(position);
            // Inflated without a parent and then added to the container by hand, because a
            // PagerAdapter must add its own pages to the container.
            View view = inflater.inflate(R.layout.home_banner_page, null);
            ImageView imageview = (ImageView) view.findViewById(R.id.imageView);
            Glide.with(activity)
                    .load(detail.imageUrl)
                    .fitCenter()
                    .placeholder(R.drawable.icon_album)
                    .crossFade()
                    .into(imageview);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlOpener.openUrl(mContext, null, detail.targetUrl, "");
                    SuperDealApp.getInstance().trackEvent("homePage", "banner", "click");
                }
            });
            // The page is added to the pager container, and the same view is returned as its key.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the page view that instantiateItem returned, so it can be removed from
            // the container directly.
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the match test.
            return view == object;
        }
    }

    public static class FloorGridHolder extends RecyclerView.ViewHolder {
        private RelativeLayout cellLayout1;
        private ImageView cellImage1;
        private TextView cellTitle1;

        private RelativeLayout cellLayout2;
        private ImageView cellImage2;
        private TextView cellTitle2;

        private RelativeLayout cellLayout3;
        private ImageView cellImage3;
        private TextView cellTitle3;
        private RelativeLayout cellLayout4;
        private ImageView cellImage4;
        private TextView cellTitle4;

        /**
         * Looks up four cells, each a layout, an image and a title, by numbered ids, so the layout
         * for type 2 must define all twelve.
         */
        FloorGridHolder(View itemView) {
            super(itemView);
            cellLayout1 = (RelativeLayout) itemView.findViewById(R.id.cellLayout1);
            cellLayout2 = (RelativeLayout) itemView.findViewById(R.id.cellLayout2);
            cellLayout3 = (RelativeLayout) itemView.findViewById(R.id.cellLayout3);
            cellLayout4 = (RelativeLayout) itemView.findViewById(R.id.cellLayout4);
            cellImage1 = (ImageView) itemView.findViewById(R.id.cellImage1);
            cellImage2 = (ImageView) itemView.findViewById(R.id.cellImage2);
            cellImage3 = (ImageView) itemView.findViewById(R.id.cellImage3);
            cellImage4 = (ImageView) itemView.findViewById(R.id.cellImage4);
            cellTitle1 = (TextView) itemView.findViewById(R.id.cellTitle1);
            cellTitle2 = (TextView) itemView.findViewById(R.id.cellTitle2);
            cellTitle3 = (TextView) itemView.findViewById(R.id.cellTitle3);
            cellTitle4 = (TextView) itemView.findViewById(R.id.cellTitle4);

        }
    }

    public static class FourGridHolder extends RecyclerView.ViewHolder {
        private RelativeLayout headerLayout;
        private View divider;
        private TextView titleView;
        private FrameLayout gridCell1;
        private ImageView gridImage1;
        private FrameLayout gridCell2;
        private ImageView gridImage2;
        private FrameLayout gridCell3;
        private ImageView gridImage3;
        private FrameLayout gridCell4;
        private ImageView gridImage4;

        FourGridHolder(View itemView) {
            super(itemView);
            // bindFloor uses headerLayout on every bind, but titleView and divider only when the
            // floor has a title.
            headerLayout = (RelativeLayout) itemView.findViewById(R.id.headerLayout);
            divider = itemView.findViewById(R.id.view_divider);
            titleView = (TextView) itemView.findViewById(R.id.floorTitle);
            gridCell1 = (FrameLayout) itemView.findViewById(R.id.gridCell1);
            gridCell2 = (FrameLayout) itemView.findViewById(R.id.gridCell2);
            gridCell3 = (FrameLayout) itemView.findViewById(R.id.gridCell3);
            gridCell4 = (FrameLayout) itemView.findViewById(R.id.gridCell4);
            // The four-grid images use the same cellImage ids as FloorGridHolder, so both layouts
            // must define them.
            gridImage1 = (ImageView) itemView.findViewById(R.id.cellImage1);
            gridImage2 = (ImageView) itemView.findViewById(R.id.cellImage2);
            gridImage3 = (ImageView) itemView.findViewById(R.id.cellImage3);
            gridImage4 = (ImageView) itemView.findViewById(R.id.cellImage4);

        }
    }

    public static class SearchHolder extends RecyclerView.ViewHolder {
        private EditText searchInput;
        private ButtonRectangle searchButton;
        private LinearLayout searchContainer;

        SearchHolder(View itemView) {
            super(itemView);
            searchInput = (EditText) itemView.findViewById(R.id.search_edittext);
            searchButton = (ButtonRectangle) itemView.findViewById(R.id.search_button);
            searchButton.setRippleSpeed(20);
            searchContainer = (LinearLayout) itemView.findViewById(R.id.keyword_container);
        }
    }
    public static class KeywordsHolder extends RecyclerView.ViewHolder {
        private LinearLayout keywordContainer;

        KeywordsHolder(View itemView) {
            super(itemView);
            keywordContainer = (LinearLayout) itemView.findViewById(R.id.keyword_container);
        }
    }

    public static class ProductCardHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView subTitleView;
        private TextView titleView;
        private LinearLayout container;
        private CardView card;

        ProductCardHolder(View itemView) {
            super(itemView);
            // bindFloorDetail puts the card's click listener on this container and the detail's
            // image into the productImage view.
            container = (LinearLayout) itemView.findViewById(R.id.cardContainer);
            card = (CardView) itemView.findViewById(R.id.productCard);
            image = (ImageView) itemView.findViewById(R.id.productImage);
            subTitleView = (TextView) itemView.findViewById(R.id.subTitleView);
            // The title view is the one with id originalPriceView, and bindFloorDetail writes the
            // detail title there.
            titleView = (TextView) itemView.findViewById(R.id.originalPriceView);
        }
    }

    /**
     * Nothing is bound to the footer; onBindViewHolder only makes it span the full width.
     */
    class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * Used for type -1 and for any type without a case; its layout is fixed and is not taken from
     * layoutIdsByType.
     */
    public static class EmptyHolder extends RecyclerView.ViewHolder {
        EmptyHolder(View itemView) {
            super(itemView);
        }
    }
}
