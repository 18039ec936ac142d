/*
 * Shows a fixed set of bundled stock photos in a grid and returns the chosen photo's name to the
 * caller. onCreate builds the list of StockPhoto entries, each a name paired with a drawable
 * resource, hands it to SimpleGridAdapter and registers the activity as the grid's click listener.
 * The adapter sizes every cell as a square just under half the screen width and loads each
 * drawable through the shared Picasso instance into a ViewHolder's image view. A click looks up
 * the tapped entry by position and finishes with RESULT_OK and that entry's name under the
 * "photoId" extra.
 */
package com.tordalor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tordalor.R;
import com.tordalor.util.PicassoUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MetricStockPhotoPickerActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "StockPhotoPickerActivity";

    @InjectView(R.id.grid_view)
    public GridView mGridView;

    /**
     * Grid positions index straight into this list through the adapter, so its order is the
     * on-screen order and it must not change after the adapter is set.
     */
    private List<StockPhoto> mStockPhotos;
    /**
     * Assigned in onCreate before the adapter is built; getView uses it for every cell, so it has
     * to be ready before the grid asks for views.
     */
    private Picasso mPicasso;
    private SimpleGridAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Choose a Stock Photo");
        setContentView(R.layout.activity_stock_photo_picker);
        // Must follow setContentView, or grid_view cannot be found and the injection fails before
        // setAdapter is reached.
        ButterKnife.inject(this);

        mPicasso = PicassoUtil.getAuthenticatedImageDownloader(getApplicationContext());

        // 40 is only the starting capacity and the list grows if more are added. Each name string
        // here is exactly what the caller receives as photoId, so renaming an entry changes the
        // returned value.
        mStockPhotos = new ArrayList<>(40);
        mStockPhotos.add(new StockPhoto("cogs", R.drawable.cogs));
        mStockPhotos.add(new StockPhoto("tech-map", R.drawable.tech_map));
        mStockPhotos.add(new StockPhoto("numerous", R.drawable.numerous));
        mStockPhotos.add(new StockPhoto("venetian-clock", R.drawable.venetian_clock));
        mStockPhotos.add(new StockPhoto("airplane", R.drawable.airplane));
        mStockPhotos.add(new StockPhoto("traffic", R.drawable.traffic));
        mStockPhotos.add(new StockPhoto("chalkboard", R.drawable.chalkboard));
        mStockPhotos.add(new StockPhoto("apple-tablet", R.drawable.apple_tablet));
        mStockPhotos.add(new StockPhoto("pencils", R.drawable.pencils));
        mStockPhotos.add(new StockPhoto("euros", R.drawable.euros));
        mStockPhotos.add(new StockPhoto("gold", R.drawable.gold));
        mStockPhotos.add(new StockPhoto("stock-board", R.drawable.stock_board));
        mStockPhotos.add(new StockPhoto("cardiogram", R.drawable.cardiogram));
        mStockPhotos.add(new StockPhoto("autumn-road", R.drawable.autumn_road));
        mStockPhotos.add(new StockPhoto("blood-cells", R.drawable.blood_cells));
        mStockPhotos.add(new StockPhoto("fitness", R.drawable.fitness));
        mStockPhotos.add(new StockPhoto("gold-medal", R.drawable.gold_medal));
        mStockPhotos.add(new StockPhoto("car", R.drawable.car));
        mStockPhotos.add(new StockPhoto("runner-sunrise", R.drawable.runner_sunrise));
        mStockPhotos.add(new StockPhoto("scale", R.drawable.scale));
        mStockPhotos.add(new StockPhoto("sports-equipment", R.drawable.sports_equipment));
        mStockPhotos.add(new StockPhoto("stopwatch", R.drawable.stopwatch));
        mStockPhotos.add(new StockPhoto("wok", R.drawable.wok));
        mStockPhotos.add(new StockPhoto("food-wheel", R.drawable.food_wheel));
        mStockPhotos.add(new StockPhoto("snow", R.drawable.snow));
        mStockPhotos.add(new StockPhoto("tree-ring", R.drawable.tree_ring));
        mStockPhotos.add(new StockPhoto("grass", R.drawable.grass));
        mStockPhotos.add(new StockPhoto("sunset", R.drawable.sunset));
        mStockPhotos.add(new StockPhoto("blue-sky-path", R.drawable.blue_sky_path));
        mStockPhotos.add(new StockPhoto("waves", R.drawable.waves));
        mStockPhotos.add(new StockPhoto("wave", R.drawable.wave));
        mStockPhotos.add(new StockPhoto("sitka", R.drawable.sitka));
        mStockPhotos.add(new StockPhoto("radio", R.drawable.radio));
        mStockPhotos.add(new StockPhoto("house", R.drawable.house));
        mStockPhotos.add(new StockPhoto("abstract-aqua", R.drawable.abstract_aqua));
        mStockPhotos.add(new StockPhoto("abstract-blue-diagonal", R.drawable.abstract_blue_diagonal));
        mStockPhotos.add(new StockPhoto("abstract-blue-wavy", R.drawable.abstract_blue_wavy));
        mStockPhotos.add(new StockPhoto("abstract-bokeh", R.drawable.abstract_bokeh));
        mStockPhotos.add(new StockPhoto("cyclist", R.drawable.cyclist));

        // The adapter gets the application context, so its inflater and the screen width it
        // measures come from that context rather than from the activity.
        mAdapter = new SimpleGridAdapter(getApplicationContext(), mStockPhotos);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position comes from the grid and indexes the adapter's list, which is mStockPhotos
        // itself, so the tapped tile and the returned entry always match.
        setPhoto(mAdapter.getItem(position));
    }

    /**
     * The only path that sets RESULT_OK; leaving with back instead returns the default canceled
     * result and no photoId extra.
     */
    private void setPhoto(StockPhoto photo) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("photoId", photo.name);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    public class SimpleGridAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
        private LinearLayout.LayoutParams mLayoutParams;
        private AbsListView.LayoutParams mGridViewParams;

        private List<StockPhoto> mTiles;
        private int mScreenWidth;
        private int mTileWidth;
        private int mTileHeight;

        /**
         * Computes the tile size once from the display width, so every cell created later shares
         * the same two LayoutParams objects.
         */
        public SimpleGridAdapter(Context context, List<StockPhoto> tiles) {
            mContext = context;
            mTiles = tiles;
            mInflater = LayoutInflater.from(mContext);
            mScreenWidth = mContext.getApplicationContext().getResources().getDisplayMetrics().widthPixels;

            // mScreenWidth / 2 is integer division before the 0.99 scale and floor: 1080 px gives
            // 540 * 0.99 = 534.6, floored to 534; 1081 px also gives 534 because the odd pixel is
            // dropped first.
            mTileWidth = (int) Math.floor(0.99 * (mScreenWidth / 2));
            // Tiles are square.
            mTileHeight = mTileWidth;

            // Shared by every cell's image view, centered horizontally in its parent.
            mLayoutParams = new LinearLayout.LayoutParams(mTileWidth, mTileHeight);
            mLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

            // Applied to each cell root so the grid lays it out at the tile size; GridView
            // children take AbsListView params.
            mGridViewParams = new AbsListView.LayoutParams(mTileWidth, mTileHeight);
        }

        public int getCount() {
            return mTiles.size();
        }

        public StockPhoto getItem(int position) {
            return mTiles.get(position);
        }

        public long getItemId(int position) {
            // The position doubles as the id because entries carry no other key.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            StockPhoto tile = mTiles.get(position);

            // Only a freshly inflated cell gets a new holder and the shared layout params; a
            // recycled cell already carries both, with its holder in the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.stock_photo_cell, parent, false);
                holder = new ViewHolder(convertView);

                holder.background.setLayoutParams(mLayoutParams);
                convertView.setTag(holder);
                convertView.setLayoutParams(mGridViewParams);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Runs for new and recycled cells alike, so a reused image view is pointed at this
            // tile's drawable; the grey placeholder shows until it loads, and noFade skips the
            // fade-in.
            mPicasso.load(tile.backgroundResourceId)
                    .noFade()
                    .placeholder(R.color.soft_grey)
                    .into(holder.background);

            return convertView;
        }
    }

    /**
     * Keeps the cell's image view found once at creation, so recycled cells reach it through the
     * tag without another lookup.
     */
    public class ViewHolder {
        @InjectView(R.id.background)
        public ImageView background;

        private ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * One grid entry: the name returned to the caller and the drawable shown in its tile.
     */
    public class StockPhoto {
        public String name;
        public int backgroundResourceId;

        private StockPhoto(String name, int backgroundResourceId) {
            this.name = name;
            this.backgroundResourceId = backgroundResourceId;
        }
    }
}
