/*
 * A dialog that shows a fixed set of bundled images in a grid and reports the one picked.
 * onCreateView builds the StockPhoto list in display order and hands it to SimpleGridAdapter,
 * which sizes square tiles from the screen width and loads each drawable with the shared Picasso
 * instance. A tap looks up the StockPhoto at that position, logs an analytics event, posts a
 * DidChooseStockPhoto event carrying only the photo's name on the bus, and closes the dialog. The
 * adapter reads the outer fragment's mPicasso, so that field must be set before the adapter draws
 * any cell.
 */
package com.tordalor.fragments;

import android.content.Context;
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

import com.flurry.android.FlurryAgent;
import com.tordalor.R;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidChooseStockPhoto;
import com.tordalor.util.PicassoUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for its own grid's item clicks; onCreateView registers it.
 */
public class StockPhotoChooser extends BaseDialogFragment implements AdapterView.OnItemClickListener {

   /**
    * Cached on each cell view through setTag, so a recycled cell reuses its bound ImageView
    * instead of looking it up again.
    */
   public class ViewHolder {
      @InjectView(R.id.background)
      public ImageView background;

      private ViewHolder(View view) {
         ButterKnife.inject(this, view);
      }
   }

   /**
    * The name is what listeners receive and what analytics logs; the resource id is used only to
    * draw the tile.
    */
   public class StockPhoto {
      public String name;
      public int backgroundResourceId;

      private StockPhoto(String name, int backgroundResourceId) {
         this.name = name;
         this.backgroundResourceId = backgroundResourceId;
      }
   }

   /**
    * An inner class rather than static, because getView uses the fragment's mPicasso.
    */
   public class SimpleGridAdapter extends BaseAdapter {
      private Context mContext;
      private LayoutInflater mInflater;
      private int mScreenWidth;
      private int mTileWidth, mTileHeight;
      private LinearLayout.LayoutParams mLayoutParams;
      private AbsListView.LayoutParams mGridViewParams;
      private List<StockPhoto> mTiles;

      public SimpleGridAdapter(Context context, List<StockPhoto> tiles) {
         mContext = context;
         mTiles = tiles;
         mInflater = LayoutInflater.from(mContext);
         // Uses the full display width, not the grid's width, to size tiles.
         mScreenWidth = mContext.getApplicationContext().getResources()
               .getDisplayMetrics().widthPixels;

         // Get the square size of the tile based on the display width.
         mTileWidth = (int) Math.floor(0.85 * (mScreenWidth / 2));
         // Example: width 1080 gives 1080/2 = 540, then 0.85 × 540 = 459, so tiles are 459 by 459.
         // Integer division drops odd pixels, so a width of 1081 also gives 459.
         mTileHeight = mTileWidth;

         // Prepare these personalized LayoutParams for grid cell size.
         mLayoutParams = new LinearLayout.LayoutParams(mTileWidth, mTileHeight);
         // These params size and center the ImageView inside the cell's LinearLayout.
         mLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

         // Grid Views have a different LayoutParams flavour, keep them too.
         mGridViewParams = new AbsListView.LayoutParams(mTileWidth, mTileHeight);
      }

      @Override
      public int getCount() {
         return mTiles.size();
      }

      @Override
      public StockPhoto getItem(int position) {
         return mTiles.get(position);
      }

      @Override
      public long getItemId(int index) {
         // Positions double as ids, since the list never changes after it is built.
         return index;
      }

      @Override
      public View getView(int index, View convertView, ViewGroup container) {
         final StockPhoto tile = mTiles.get(index);
         ViewHolder holder;

         if(convertView == null) {
            // Parameters are applied only when a cell is first inflated; recycled cells keep the
            // sizes they already have.
            convertView = mInflater.inflate(R.layout.stock_photo_cell, container, false);

            holder = new ViewHolder(convertView);
            holder.background.setLayoutParams(mLayoutParams);
            convertView.setTag(holder);

            // A GridView child needs AbsListView params; without them, the cell would keep the
            // sizes from its XML layout.
            convertView.setLayoutParams(mGridViewParams);
         }
         else {
            holder = (ViewHolder) convertView.getTag();
         }

         // Runs for both new and recycled cells, so a reused cell shows the grey placeholder until
         // this tile's drawable loads, with no fade-in.
         mPicasso.load(tile.backgroundResourceId).noFade().placeholder(R.color.soft_grey).into(holder.background);

         return convertView;
      }
   }

   @InjectView(R.id.grid_view)
   public GridView mGridView;

   private final static String TAG = "StockPhotoChooser";

   private SimpleGridAdapter mAdapter;
   private List<StockPhoto> mStockPhotos;
   private Picasso mPicasso;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.activity_stock_photo_picker, container, false);
      ButterKnife.inject(this, rootView);

      getDialog().setTitle("Choose a Photo");
      // Must be set before the adapter is created below, because getView uses it for every tile.
      mPicasso = PicassoUtil.getAuthenticatedImageDownloader(getActivity().getApplicationContext());

      // Init stock photos
      mStockPhotos = new ArrayList<>(40);

      // Insertion order is grid order: position i in onItemClick is index i here.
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
      mStockPhotos.add(new StockPhoto("cyclist", R.drawable.cyclist));

      // The adapter gets the application context, so the tile size comes from the display metrics
      // rather than the dialog's size.
      mAdapter = new SimpleGridAdapter(getActivity().getApplicationContext(), mStockPhotos);
      mGridView.setAdapter(mAdapter);
      mGridView.setOnItemClickListener(this);

      return rootView;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
      StockPhoto stockPhoto = mAdapter.getItem(i);

      // Example: tapping the first tile logs "stock photos: chose cogs".
      FlurryAgent.logEvent(String.format("stock photos: chose %s", stockPhoto.name));
      setPhoto(stockPhoto);
   }

   private void setPhoto(StockPhoto photo) {
      // Only the name is posted, so receivers must map it back to an image themselves; the dialog
      // closes right after posting.
      BusProvider.getInstance().post(new DidChooseStockPhoto(photo.name));

      dismiss();
   }
}
