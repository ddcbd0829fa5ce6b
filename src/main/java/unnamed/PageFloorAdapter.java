/*
 * Turns a list of home-page floors into RecyclerView rows in two lookups: getItemViewType maps a
 * floor's viewType string to an int through viewTypeMap, and onCreateViewHolder maps that int to a
 * layout through layoutResIds and picks the holder class. onBindViewHolder fills the holder by its
 * class, sets full span for all rows but product cards, and wires clicks that track an event and
 * open a detail's target url. Banner floors get a nested pager adapter, and search floors start
 * SearchActivity with the typed query. Failures while typing or binding are caught and end as type
 * -1 or a row left as it was.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Feeds the home page as one RecyclerView of floors. Each floor's viewType string picks a view
 * type, the view type picks a layout, and the holder class decides how the floor is bound.
 */
public class PageFloorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Keys are the viewType strings carried by each floor. A key missing here makes
     * getItemViewType return -1, which onCreateViewHolder turns into an EmptyHolder.
     */
    private static HashMap<String, Integer> viewTypeMap = new HashMap<String, Integer>();

    /**
     * Keyed by the view type ints from viewTypeMap. Every int that onCreateViewHolder looks up
     * needs an entry, because get() returning null would fail when unboxed to an int layout id.
     */
    private static HashMap<Integer, Integer> layoutResIds;

    // header divider backgrounds, one picked at random per bind
    private static int backgroundResIds[] = new int[]{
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

    static {
        // The two maps must agree: a new floor type needs a key here, a layout in layoutResIds and
        // a case in onCreateViewHolder. For example "3_3" maps to 5, which picks
        // home_floor_grid_3_3 and FloorGridHolder.
        viewTypeMap.put("e_b", 0);        //搜索输入框
        viewTypeMap.put("0_0", 1);      // banner轮播
        viewTypeMap.put("0_4", 2);        //四格单行
        viewTypeMap.put("1_4", 3);
        viewTypeMap.put("2_4", 4);
        viewTypeMap.put("3_3", 5);
        viewTypeMap.put("4_4", 6);
        viewTypeMap.put("5_3", 7);
        viewTypeMap.put("6_2", 8);
        viewTypeMap.put("7_1", 9);
        viewTypeMap.put("8_3", 10);
        viewTypeMap.put("p_w", 11);
        viewTypeMap.put("9_0", 12);
        viewTypeMap.put("f_t", 13);       //footer，空白尾部
    }

    static {
        // The int keys are the values of viewTypeMap; the empty layout used for -1 is inflated
        // directly and has no entry here.
        layoutResIds = new HashMap<Integer, Integer>();
        layoutResIds.put(0, R.layout.home_floor_search);
        layoutResIds.put(1, R.layout.home_floor_banner);
        layoutResIds.put(2, R.layout.home_floor_four_items);
        layoutResIds.put(3, R.layout.home_floor_grid_1_4);
        layoutResIds.put(4, R.layout.home_floor_grid_2_4);
        layoutResIds.put(5, R.layout.home_floor_grid_3_3);
        layoutResIds.put(6, R.layout.home_floor_grid_4_4);
        layoutResIds.put(7, R.layout.home_floor_grid_5_3);
        layoutResIds.put(8, R.layout.home_floor_grid_6_2);
        layoutResIds.put(9, R.layout.home_floor_grid_7_1);
        layoutResIds.put(10, R.layout.home_floor_grid_8_3);
        layoutResIds.put(11, R.layout.home_floor_product_card);
        layoutResIds.put(12, R.layout.home_floor_grid_9_0);
        layoutResIds.put(13, R.layout.home_floor_footer);
    }

    // data源
    private List<HomeData.Floor> floors;
    // inflater
    private final LayoutInflater inflater;
    // activity
    private Activity activity;
    /**
     * Seeded from the clock, so the divider colours differ between runs. A new colour is drawn on
     * every bind of a titled floor.
     */
    private Random random = new Random(System.currentTimeMillis());

    /**
     * The list is kept as passed, not copied. Callers that change it must notify this adapter.
     */
    public PageFloorAdapter(Activity activity, List<HomeData.Floor> floors) {
        // inflater is built once from the activity and reused for every holder and for the banner
        // pages in BannerPagerAdapter.
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.floors = floors;
    }

    /**
     * RecyclerView keeps a separate pool of holders per int returned by getItemViewType, so a
     * holder is only ever rebound with floors of the same type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets RecyclerView attach the view itself while
        // giving it layout params from the RecyclerView's layout manager, which onBindViewHolder
        // later casts.
        RecyclerView.ViewHolder holder = null;
        // Types 3 to 10 and 12 share FloorGridHolder, so each of their layouts must contain the
        // ids that holder looks up. Any other value, including -1, gets the empty layout.
        switch (viewType) {
            case 12:
            case 10:
            case 9:
            case 8:
            case 7:
            case 6:
            case 5:
            case 4:
            case 3:
                // Example: a floor whose viewType is "5_3" arrives as 7 and gets
                // home_floor_grid_5_3 wrapped in a FloorGridHolder.
                holder = new FloorGridHolder(inflater.inflate(layoutResIds.get(viewType), parent, false));
                break;
            case 0:
                holder = new SearchHolder(inflater.inflate(layoutResIds.get(viewType), parent, false));
                break;
            case 1:
                holder = new BannerHolder(inflater.inflate(layoutResIds.get(viewType), parent, false));
                break;
            case 2:
                holder = new FourItemHolder(inflater.inflate(layoutResIds.get(viewType), parent, false));
                break;
            case 11:
                holder = new ProductCardHolder(inflater.inflate(layoutResIds.get(viewType), parent, false));
                break;
            case 13:
                holder = new FooterHolder(inflater.inflate(layoutResIds.get(viewType), parent, false));
                break;
            default:
                // empty holder
                holder = new EmptyHolder(inflater.inflate(R.layout.home_floor_empty, parent, false));
                break;
        }
        return holder;
    }

    /**
     * Chooses the binding by holder class and reads floors.get(position) afresh inside each
     * branch, so it reflects the list contents at bind time.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // One catch covers the whole bind. A bad cast, a null detail list or an index past the end
        // is reported and printed, and the holder keeps whatever had been set before the failure.
        try {
            // Assumes the RecyclerView uses a StaggeredGridLayoutManager. With any other manager
            // this cast throws and nothing below runs.
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            // Each holder class extends RecyclerView.ViewHolder directly, so at most one of these
            // branches can match.
            if (holder instanceof BannerHolder) {
                lp.setFullSpan(true);
                BannerHolder bannerHolder = (BannerHolder) holder;
                // A new pager adapter is made on every bind, so a recycled banner never shows
                // pages from the floor it held before.
                BannerPagerAdapter pagerAdapter = new BannerPagerAdapter(activity);
                bannerHolder.pager.setAdapter(pagerAdapter);
                // With 3 details the pager gets pages 0 to 2 in list order; floors.get(position)
                // is looked up again on every pass.
                for (int i = 0; i < floors.get(position).floorDetails.size(); i++) {
                    pagerAdapter.addItem(floors.get(position).floorDetails.get(i));
                }
                // The indicator is attached only after all pages have been added.
                bannerHolder.indicator.setViewPager(bannerHolder.pager);
            } else if (holder instanceof FourItemHolder) {
                lp.setFullSpan(true);
                FourItemHolder fourItemHolder = (FourItemHolder) holder;
                // details may be null here, so each slot check tests it first, and a null list
                // hides all four slots.
                List<HomeData.FloorDetail> details = floors.get(position).floorDetails;
                // Slots are filled in order from the detail list. With 2 details, slots one and
                // two are bound and slots three and four are hidden.
                if (details != null && details.size() > 0) {
                    HomeData.FloorDetail floorDetail = details.get(0);
                    bindFloorDetail(fourItemHolder.itemOne, fourItemHolder.itemTextOne,
                            fourItemHolder.itemImageOne, floorDetail);
                } else {
                    hideFloorDetail(fourItemHolder.itemOne, fourItemHolder.itemTextOne,
                            fourItemHolder.itemImageOne);
                }

                if (details != null && details.size() > 1) {
                    HomeData.FloorDetail floorDetail = details.get(1);
                    bindFloorDetail(fourItemHolder.itemTwo, fourItemHolder.itemTextTwo,
                            fourItemHolder.itemImageTwo, floorDetail);
                } else {
                    hideFloorDetail(fourItemHolder.itemTwo, fourItemHolder.itemTextTwo,
                            fourItemHolder.itemImageTwo);
                }
                if (details != null && details.size() > 2) {
                    HomeData.FloorDetail floorDetail = details.get(2);
                    bindFloorDetail(fourItemHolder.itemThree, fourItemHolder.itemTextThree,
                            fourItemHolder.itemImageThree, floorDetail);
                } else {
                    hideFloorDetail(fourItemHolder.itemThree, fourItemHolder.itemTextThree,
                            fourItemHolder.itemImageThree);
                }
                if (details != null && details.size() > 3) {
                    HomeData.FloorDetail floorDetail = details.get(3);
                    bindFloorDetail(fourItemHolder.itemFour, fourItemHolder.itemTextFour,
                            fourItemHolder.itemImageFour, floorDetail);
                } else {
                    hideFloorDetail(fourItemHolder.itemFour, fourItemHolder.itemTextFour,
                            fourItemHolder.itemImageFour);
                }
            } else if (holder instanceof FloorGridHolder) {
                lp.setFullSpan(true);
                FloorGridHolder gridHolder = (FloorGridHolder) holder;
                // floor is read once for the header, while the details below come from a second
                // get of the same entry.
                HomeData.Floor floor = floors.get(position);
                // The header is bound before the null check below, so a titled floor shows its
                // header even when it has no details.
                bindFloorTitle(gridHolder.header, gridHolder.headerTitle, gridHolder.divider, floor);

                List<HomeData.FloorDetail> details = floors.get(position).floorDetails;
                // With no detail list the four cells are hidden, as for an empty list.
                if (details == null) {
                    details = Collections.emptyList();
                }
                // Example: 6 details bind cells one to four and the last two are never shown; 0
                // details hides all four cells but leaves the header as bindFloorTitle set it.
                if (details.size() > 0) {
                    HomeData.FloorDetail floorDetail = details.get(0);
                    // Grid cells have no caption, so the title view is passed as null.
                    bindFloorDetail(gridHolder.cellOne, null,
                            gridHolder.cellImageOne, floorDetail);
                } else {
                    hideFloorDetail(gridHolder.cellOne, null,
                            gridHolder.cellImageOne);
                }
                if (details.size() > 1) {
                    HomeData.FloorDetail floorDetail = details.get(1);
                    bindFloorDetail(gridHolder.cellTwo, null,
                            gridHolder.cellImageTwo, floorDetail);
                } else {
                    hideFloorDetail(gridHolder.cellTwo, null,
                            gridHolder.cellImageTwo);
                }
                if (details.size() > 2) {
                    HomeData.FloorDetail floorDetail = details.get(2);
                    bindFloorDetail(gridHolder.cellThree, null,
                            gridHolder.cellImageThree, floorDetail);
                } else {
                    hideFloorDetail(gridHolder.cellThree, null,
                            gridHolder.cellImageThree);
                }
                if (details.size() > 3) {
                    HomeData.FloorDetail floorDetail = details.get(3);
                    bindFloorDetail(gridHolder.cellFour, null,
                            gridHolder.cellImageFour, floorDetail);
                } else {
                    hideFloorDetail(gridHolder.cellFour, null,
                            gridHolder.cellImageFour);
                }
            } else if (holder instanceof SearchHolder) {
                lp.setFullSpan(true);
                // Declared final so the listeners below can read this holder's input when they
                // fire, long after bind returns.
                final SearchHolder searchHolder = (SearchHolder) holder;
                // Both listeners are set again on every bind, replacing those from the holder's
                // earlier use. They read the input text at the moment of the event.
                searchHolder.searchButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The button sends whatever text is present, empty included; only the
                        // keyboard search action checks for empty text.
                        Intent intent = new Intent(activity, SearchActivity.class);
                        intent.putExtra("query", searchHolder.searchInput.getText().toString());
                        // The intent is started from the stored activity with
                        // FLAG_ACTIVITY_NEW_TASK set.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        // Button and keyboard searches are tracked under different actions,
                        // "SearchBtn" and "editAction", with the same category.
                        SuperDealApp.getInstance().trackEvent(
                                "homePage", "SearchBtn",
                                "click");
                    }
                });
                searchHolder.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                        // Only the search key is handled. Returning true consumes it. Returning
                        // false, also after the empty-text toast, leaves it to default handling.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            if (TextUtils.isEmpty(searchHolder.searchInput.getText().toString())) {
                                Toast.makeText(activity, "keywrods can not be empty!", Toast.LENGTH_SHORT).show();
                                return false;
                            } else {
                                // Same intent as the button path: the current text under "query"
                                // with FLAG_ACTIVITY_NEW_TASK.
                                Intent intent = new Intent(activity, SearchActivity.class);
                                intent.putExtra("query", searchHolder.searchInput.getText().toString());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                                SuperDealApp.getInstance().trackEvent(
                                        "homePage", "editAction",
                                        "click");
                                return true;
                            }
                        }
                        return false;
                    }
                });
            } else if (holder instanceof ProductCardHolder) {
                ProductCardHolder cardHolder = (ProductCardHolder) holder;
                // Product cards are the only items that do not span all columns, so they alone
                // flow into the staggered grid.
                lp.setFullSpan(false);
                // Only the first detail is used. An empty or null list throws here and is caught
                // below.
                HomeData.FloorDetail floorDetail = floors.get(position).floorDetails.get(0);
                // The subtitle is shown unless it is empty or exactly "0%".
                if (!TextUtils.isEmpty(floorDetail.subTitle) && !floorDetail.subTitle.equals("0%")) {
                    // Both branches set the visibility, so a recycled card never keeps the
                    // previous product's subtitle state.
                    cardHolder.subtitle.setVisibility(View.VISIBLE);
                    cardHolder.subtitle.setText(floorDetail.subTitle);
                } else {
                    cardHolder.subtitle.setVisibility(View.GONE);
                }
                // The holder's title field is the product_price view, so floorDetail.title is the
                // text that appears there.
                bindFloorDetail(cardHolder.container, cardHolder.title, cardHolder.image, floorDetail);
            } else if (holder instanceof FooterHolder) {
                // Footer and empty rows carry no data, so only their span is set.
                lp.setFullSpan(true);
            } else if (holder instanceof EmptyHolder) {
                lp.setFullSpan(true);
            }

        } catch (Exception e) {
            // The exception text goes to trackDimension before the stack trace is printed.
            SuperDealApp.trackDimension(e.toString(), true);
            e.printStackTrace();
        }
    }

    /**
     * Binds or hides the header as a whole. With a title, the text and a random divider colour are
     * set on every bind, so a floor scrolled back into view can change colour.
     */
    private void bindFloorTitle(View header, TextView headerTitle, View divider, HomeData.Floor floor) {
        if (!TextUtils.isEmpty(floor.title)) {
            header.setVisibility(View.VISIBLE);
            headerTitle.setText(floor.title);
            // nextInt(length) gives an index from 0 to length - 1, so each of the 13 backgrounds
            // can be picked.
            divider.setBackgroundResource(backgroundResIds[random.nextInt(backgroundResIds.length)]);
        } else {
            header.setVisibility(View.GONE);
        }
    }

    /**
     * Shows one slot, loads its image and sets a click that tracks the event and then opens the
     * target url. The listener captures floorDetail, so rebinding a recycled slot replaces it with
     * the new floor's target.
     */
    private void bindFloorDetail(View container, TextView title, ImageView image,
                                 final HomeData.FloorDetail floorDetail) {
        // A null detail leaves the slot as it was.
        if (floorDetail == null) {
            return;
        }
        // title and image may each be null, as grid cells pass no title. Each view is shown again,
        // as a recycled holder may have hidden it for a floor with fewer details.
        if (title != null) {
            title.setVisibility(View.VISIBLE);
            title.setText(floorDetail.title);
        }
        if (image != null) {
            image.setVisibility(View.VISIBLE);
            // Glide loads asynchronously and tied to the activity; the placeholder shows until the
            // image arrives, and centerCrop fills the view's bounds.
            Glide.with(activity)
                    .load(floorDetail.imageUrl).centerCrop()
                    .placeholder(R.drawable.icon_album)
                    .crossFade()
                    .into(image);
        }
        if (container != null) {
            container.setVisibility(View.VISIBLE);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is tracked with the target url before that url is opened.
                    SuperDealApp.getInstance().trackEvent(
                            "homePage", "guideClick",
                            floorDetail.targetUrl);
                    UrlOpener.openUrl(activity, null, floorDetail.targetUrl, floorDetail.title);
                }
            });
        }
    }

    /**
     * Reverses only the visibility that bindFloorDetail sets; an earlier click listener stays on
     * the container, but an invisible view receives no touches.
     */
    private void hideFloorDetail(View container, TextView title, ImageView image) {
        if (container != null) {
            // INVISIBLE rather than GONE keeps the slot's space, so the remaining slots do not
            // move.
            container.setVisibility(View.INVISIBLE);
        }
        if (title != null) {
            title.setVisibility(View.INVISIBLE);
        }
        if (image != null) {
            image.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // floors must be non-null; null entries still count as rows and become empty rows through
        // type -1.
        return floors.size();
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is the fallback for a null floor, an unknown key or any exception, such as a position
        // outside the list.
        int viewType = -1;
        try {
            HomeData.Floor floor = floors.get(position);
            if (floor == null) {
                Log.e("position", position + " po");
                return -1;
            } else if (floor.viewType == null) {
                // A null viewType is only logged. The lookup below then finds no null key in the
                // map and yields -1.
                Log.e("position", "null" + position + "title" + floor.title);
            }
            // The map is read twice: for "0_0" both gets give 1, while for an unknown string the
            // first get is null and the result is -1 with no unboxing.
            viewType = viewTypeMap.get(floor.viewType) != null ? viewTypeMap.get(floor.viewType) : -1;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewType;
    }

    /**
     * Four fixed slots, each with a container, an image and a caption, filled from the first four
     * details of a floor.
     */
    public static class FourItemHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemOne;
        private RelativeLayout itemTwo;
        private RelativeLayout itemThree;
        private RelativeLayout itemFour;
        private ImageView itemImageOne;
        private ImageView itemImageTwo;
        private ImageView itemImageThree;
        private ImageView itemImageFour;
        private TextView itemTextOne;
        private TextView itemTextTwo;
        private TextView itemTextThree;
        private TextView itemTextFour;

        /**
         * A missing id leaves its field null, which bindFloorDetail and hideFloorDetail both skip.
         */
        FourItemHolder(View view) {
            super(view);
            itemOne = (RelativeLayout) view.findViewById(R.id.item_one);
            itemTwo = (RelativeLayout) view.findViewById(R.id.item_two);
            itemThree = (RelativeLayout) view.findViewById(R.id.item_three);
            itemFour = (RelativeLayout) view.findViewById(R.id.item_four);

            itemImageOne = (ImageView) view.findViewById(R.id.item_one_image);
            itemImageTwo = (ImageView) view.findViewById(R.id.item_two_image);
            itemImageThree = (ImageView) view.findViewById(R.id.item_three_image);
            itemImageFour = (ImageView) view.findViewById(R.id.item_four_image);

            itemTextOne = (TextView) view.findViewById(R.id.item_one_text);
            itemTextTwo = (TextView) view.findViewById(R.id.item_two_text);
            itemTextThree = (TextView) view.findViewById(R.id.item_three_text);
            itemTextFour = (TextView) view.findViewById(R.id.item_four_text);


        }
    }

    /**
     * The pager and indicator are looked up once per holder and reused for whichever banner floor
     * the holder is bound to.
     */
    public static class BannerHolder extends RecyclerView.ViewHolder {
        private ViewPager pager;
        private CirclePageIndicator indicator;

        BannerHolder(View view) {
            super(view);
            pager = (ViewPager) view.findViewById(R.id.vp_image_banner);
            indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
            // Indicator colours are set once, when the holder is created, not on each bind.
            indicator.setFillColor(SuperDealApp.getInstance().getResources().getColor(R.color.color_swipe_refresh_scheme_1));
            indicator.setPageColor(SuperDealApp.getInstance().getResources().getColor(com.syritec.ui.R.color.white_FFFFFF));
            // A stroke colour of 0 is fully transparent, so the dots get no visible outline.
            indicator.setStrokeColor(0);
        }
    }

    /**
     * Used for every unrecognised type; binding only sets its full span.
     */
    public static class EmptyHolder extends RecyclerView.ViewHolder {

        EmptyHolder(View view) {
            super(view);
        }
    }

    public static class SearchHolder extends RecyclerView.ViewHolder {
        private EditText searchInput;
        private ButtonRectangle searchButton;

        /**
         * The parent of search_et_input is shown and the parent of search_edittext hidden, once
         * per holder; binding never changes them again.
         */
        SearchHolder(View view) {
            super(view);
            searchInput = (EditText) view.findViewById(R.id.search_et_input);
            searchButton = (ButtonRectangle) view.findViewById(R.id.search_btn_go);
            searchButton.setRippleSpeed(20.0f);
            ((View) searchInput.getParent()).setVisibility(View.VISIBLE);
            ((View) view.findViewById(R.id.search_edittext).getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Shared by several layouts. The header, divider, title, four cells and their images must
     * exist under these ids in each of them.
     */
    public static class FloorGridHolder extends RecyclerView.ViewHolder {
        private RelativeLayout header;
        private View divider;
        private TextView headerTitle;
        private FrameLayout cellOne;
        private FrameLayout cellTwo;
        private FrameLayout cellThree;
        private FrameLayout cellFour;
        private ImageView cellImageOne;
        private ImageView cellImageTwo;
        private ImageView cellImageThree;
        private ImageView cellImageFour;

        /**
         * The cell images reuse the item_*_image ids also used by FourItemHolder, each resolved
         * inside its own inflated layout.
         */
        FloorGridHolder(View view) {
            super(view);
            header = (RelativeLayout) view.findViewById(R.id.view_floor_header);
            divider = view.findViewById(R.id.divider);
            headerTitle = (TextView) view.findViewById(R.id.tv_card);
            cellOne = (FrameLayout) view.findViewById(R.id.product_one);
            cellTwo = (FrameLayout) view.findViewById(R.id.product_two);
            cellThree = (FrameLayout) view.findViewById(R.id.product_three);
            cellFour = (FrameLayout) view.findViewById(R.id.product_four);

            cellImageOne = (ImageView) view.findViewById(R.id.item_one_image);
            cellImageTwo = (ImageView) view.findViewById(R.id.item_two_image);
            cellImageThree = (ImageView) view.findViewById(R.id.item_three_image);
            cellImageFour = (ImageView) view.findViewById(R.id.item_four_image);
        }
    }

    public static class ProductCardHolder extends RecyclerView.ViewHolder {
        private CardView card;
        private ImageView image;
        private TextView title;
        private TextView subtitle;
        private LinearLayout container;

        /**
         * container, not the card, receives the click listener in bindFloorDetail.
         */
        ProductCardHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.ll_product);
            card = (CardView) view.findViewById(R.id.product_card);
            image = (ImageView) view.findViewById(R.id.product_image);
            subtitle = (TextView) view.findViewById(R.id.product_subtitle);
            title = (TextView) view.findViewById(R.id.product_price);
        }
    }

    /**
     * An inner, non-static class, so each footer holder keeps a reference to its adapter.
     */
    class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Builds banner pages on demand. It uses the outer adapter's inflater, and mData and mContext
     * inherited from MogoPageAdapter.
     */
    class BannerPagerAdapter extends MogoPageAdapter<HomeData.FloorDetail> {

        private Context context;

        /**
         * The activity parameter shadows the outer field but is the same object onBindViewHolder
         * passes in.
         */
        public BannerPagerAdapter(Activity activity) {
            super(activity);
            this.context = activity;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own view. instantiateItem returns that view, and
            // destroyItem removes it from the container.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view balances the addView in instantiateItem, so pages the pager
            // discards leave the container.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // position is used directly as an index into mData, with no bounds check.
            final HomeData.FloorDetail mogoBean = mData.get(position);
            // Inflated with a null root, so the layout_* attributes on the page's root are dropped
            // and the pager supplies its own params on addView.
            View view = inflater.inflate(R.layout.home_banner_page, null);

            ImageView bannerView = (ImageView) view.findViewById(R.id.image_banner_img);
            Glide.with(mContext)
                    .load(mogoBean.imageUrl)
                    .centerCrop()
                    .placeholder(R.drawable.icon_album)
                    .crossFade()
                    .into(bannerView);
            // This listener opens the url before tracking the event, the reverse of the order in
            // bindFloorDetail.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Banners pass an empty title to the opener, while floor details pass their
                    // own.
                    UrlOpener.openUrl(mContext, null, mogoBean.targetUrl, "");
                    SuperDealApp.getInstance().trackEvent(
                            "homePage", "banner",
                            "click");
                }
            });
            container.addView(view, 0);
            return view;
        }
    }
}
