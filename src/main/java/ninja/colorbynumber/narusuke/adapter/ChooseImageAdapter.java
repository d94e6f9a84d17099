/*
 * Fills a RecyclerView grid with Level thumbnails, each tagged with a progress badge, and opens
 * the drawing screen when one is tapped. A level not yet loaded is bound with a spinner and handed
 * to a LazyLoadImage task, which loads it off the main thread and then asks for the same cell to
 * be rebound, so the loaded branch of onBindViewHolder draws it. Tapping a level that needs an ad
 * first runs a rewarded video dialog before DrawingActivity starts.
 */
package ninja.colorbynumber.narusuke.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;

import ninja.colorbynumber.narusuke.MyApplication;
import ninja.colorbynumber.narusuke.R;
import ninja.colorbynumber.narusuke.activity.DrawingActivity;
import ninja.colorbynumber.narusuke.level.Level;
import ninja.colorbynumber.narusuke.util.PixelImage;
import ninja.colorbynumber.narusuke.util.Tool;
import ninja.colorbynumber.narusuke.widget.CustomGridImageView;

public class ChooseImageAdapter extends RecyclerView.Adapter<ChooseImageAdapter.ViewHolder> {
	private ArrayList<Level> mListItems;
	private Context context;
	/**
	 * Highest position animated so far; starting at -1 makes the first bind, at position 0, fade
	 * in.
	 */
	private int lastPosition = -1;
	private OnClickItemListener mListener;

	public ArrayList<Level> getListItem() {
		return mListItems;
	}

	public ChooseImageAdapter(Context context, ArrayList<Level> listItems) {

		mListItems = listItems;
		this.context = context;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.choose_image_items, viewGroup, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, int position) {
		// Kept on the holder so LazyLoadImage and setBitmap know which level this cell shows.
		viewHolder.position = position;

		// Badge rules: a level needing an ad shows the ad icon with no text; progress 0 shows
		// "New" with the card hidden; 100 shows "100%" in the complete color; any other value
		// shows its percentage in the pending color.
		if (mListItems.get(position).isLoaded()) {

			int progress = mListItems.get(position).getProgress();

			if (mListItems.get(position).isRequireWatchAds()){
				viewHolder.textProgress.setBackgroundResource(R.drawable.watch_ads_icon);
				viewHolder.textProgress.setText("");
				viewHolder.cardView.setVisibility(View.VISIBLE);

			}
			else if (progress == 0){
				viewHolder.textProgress
						.setBackgroundColor(context.getResources().getColor(R.color.new_color));
				viewHolder.textProgress.setText("New");
				viewHolder.cardView.setVisibility(View.INVISIBLE);
			}
			else if (progress == 100) {
				viewHolder.textProgress.setText(String.valueOf(progress)+"%");

				viewHolder.textProgress
						.setBackgroundColor(context.getResources().getColor(R.color.complete_color));
				viewHolder.cardView.setVisibility(View.VISIBLE);
			}
			else {
				viewHolder.textProgress.setText(String.valueOf(progress)+"%");
				viewHolder.textProgress.setBackgroundColor(context.getResources().getColor(R.color.pending_color));
				viewHolder.cardView.setVisibility(View.VISIBLE);
			}

			Bitmap bm = mListItems.get(position).getmBimap();
			viewHolder.image.setBitmap(bm);

			setAnimation(viewHolder.image, position);
			viewHolder.progressBar.setVisibility(View.GONE);
		} else {
			// The task loads on a background thread and triggers a rebind when done; the spinner
			// stays visible until then.
			new LazyLoadImage(viewHolder).execute(viewHolder);
			viewHolder.progressBar.setVisibility(View.VISIBLE);
		}
	}

	private void setBitmap(ViewHolder viewHolder) {
		// Rebinds the cell at the holder's stored position; by then the level reports loaded, so
		// its image and badge are drawn.
		this.notifyItemChanged(viewHolder.position);
	}

	private void setAnimation(View viewToAnimate, int position) {
		// Fades a cell in when scrolling forward past lastPosition, or when scrolling back to any
		// index above 2; e.g. with lastPosition 10, position 5 fades and sets lastPosition to 5,
		// while position 1 does not fade.
		if (position > lastPosition
				|| (position < lastPosition && position > 2)) {
			Animation animation = AnimationUtils.loadAnimation(context,
					android.R.anim.fade_in);
			viewToAnimate.startAnimation(animation);
			lastPosition = position;
		}
	}

	@Override
	public int getItemCount() {
		return mListItems.size();
	}

	public void setOnItemClickListenner(OnClickItemListener listenner) {
		mListener = listenner;
	}

	public interface OnClickItemListener {
		public void OnItemClick(int position);
	}

	private class LazyLoadImage extends AsyncTask<Object, Void, ViewHolder> {

		ViewHolder mHolder;

		public LazyLoadImage(ViewHolder mHolder) {

			this.mHolder = mHolder;
		}

		@Override
		protected ViewHolder doInBackground(Object... arg0) {

			// Runs off the main thread; the level is found through the holder's position field,
			// set in onBindViewHolder.
			mListItems.get(mHolder.position).loadData();
			return mHolder;
		}

		@Override
		protected void onPostExecute(ViewHolder result) {

			super.onPostExecute(result);
			// onPostExecute runs on the main thread, so the adapter can be notified here.
			setBitmap(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mHolder.progressBar.setVisibility(View.VISIBLE);
			// The badge card is hidden while loading and shown again by the rebind when the
			// level's state calls for it.
			mHolder.cardView.setVisibility(View.INVISIBLE);
		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {

		private CustomGridImageView image;
		private TextView textProgress;
		private int position;
		private CardView cardView;
		private ProgressBar progressBar;

		public ViewHolder(View view) {
			super(view);
			progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
			image = (CustomGridImageView) view.findViewById(R.id.image);
			textProgress = (TextView) view.findViewById(R.id.progress_text);
			cardView = (CardView) view.findViewById(R.id.card_view);
			image.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {

			// The listener is called with no null check, so setOnItemClickListenner has to be
			// called before any image is tapped.
			mListener.OnItemClick(getAdapterPosition());
			Intent intent = new Intent(context,
					DrawingActivity.class);

			// The level's position in the application's image list is both passed to
			// DrawingActivity as "path" and used to fetch its PixelImage.
			intent.putExtra("path", mListItems.get(getAdapterPosition()).getPositionInList());
			final PixelImage pixel = MyApplication.getInstance(context)
					.pixelImages.get(mListItems.get(getAdapterPosition()).getPositionInList());
			if (pixel.isWatchAds()){
				Tool.showDialogRewardedVideoAd(context, new RewardedVideoAdListener() {
					@Override
					public void onRewardedVideoAdLoaded() {

					}

					@Override
					public void onRewardedVideoAdOpened() {

					}

					@Override
					public void onRewardedVideoStarted() {

					}

					@Override
					public void onRewardedVideoAdClosed() {

					}

					@Override
					public void onRewarded(RewardItem rewardItem) {
						// With an ad required, the drawing screen opens only once the reward is
						// granted.
						context.startActivity(intent);
					}

					@Override
					public void onRewardedVideoAdLeftApplication() {

					}

					@Override
					public void onRewardedVideoAdFailedToLoad(int i) {
						// If the ad fails to load while the device is online, the level opens
						// anyway; offline, a toast is shown instead.
						if (Tool.isOnline(context))
							context.startActivity(intent);
						else
							Toast.makeText(context, "No internet connection!!!",Toast.LENGTH_LONG).show();
					}
				});
			}
			else {
				// No ad needed: the spinner is shown as the drawing screen starts.
				progressBar.setVisibility(View.VISIBLE);
				context.startActivity(intent);
			}
		}
	}
}
