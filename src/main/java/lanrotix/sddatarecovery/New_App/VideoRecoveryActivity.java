/*
 * Finds video files inside hidden folders on external storage, shows them in a grid of selectable
 * thumbnails, and copies the chosen ones into a recovery folder. On create, a background task
 * walks the whole storage tree and collects hidden folders (except .thumbnails) into folderDatas.
 * When that walk ends, getdata runs on the UI thread: it filters the files in just those folders
 * by extension into allFileDatas and hands them to the adapter. Tapping a cell toggles a selection
 * keyed by position, which shows or hides the bottom bar. The recover button passes the selected
 * paths to LockAsync, which copies them in the background behind a progress dialog and then clears
 * the selection.
 */
package lanrotix.sddatarecovery.New_App;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import lanrotix.sddatarecovery.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.WeakHashMap;

public class VideoRecoveryActivity extends Activity {

	/**
	 * Video files found by getdata; the adapter keeps its own list, refilled from this one after
	 * cancel or recovery.
	 */
	ArrayList<AllFileData> allFileDatas = new ArrayList<AllFileData>();
	/**
	 * Absolute paths of hidden folders, filled by countFile; only the files directly inside them
	 * are checked for videos.
	 */
	ArrayList<AllFileData> folderDatas = new ArrayList<AllFileData>();
	GridView list_allfile;
	AllFileListAdapter allFileListAdapter;

	LinearLayout lay_bottom;
	LinearLayout lay_nodatafound;
	ImageView iv_nodata;

	TextView text_cancel;
	TextView text_recover;

	/**
	 * Target folder for copies, built once from the external storage root when the class loads; it
	 * ends with a slash so a file name can be appended directly.
	 */
	public static final String recoverFolder = Environment.getExternalStorageDirectory() + "/MyDataRecovery/MyRecoverVideo/";
	ProgressDialog loading = null;
	TextView titleTxt;

	ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_img_recovery);

			// create imageloader obj
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(getApplicationContext()));
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.iv_photo_back)
					.showImageForEmptyUri(R.drawable.iv_photo_back)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.cacheInMemory().cacheOnDisc().build();
			titleTxt = findViewById(R.id.title_txt);
			titleTxt.setText("Videos Found");
			list_allfile = findViewById(R.id.list_allfile);
			lay_bottom = findViewById(R.id.lay_bottom);
			text_cancel = findViewById(R.id.text_cancel);
			text_recover = findViewById(R.id.text_recover);
			lay_nodatafound = findViewById(R.id.lay_nodatafound);
			iv_nodata = findViewById(R.id.iv_nodata);
			allFileListAdapter = new AllFileListAdapter(this);
			list_allfile.setAdapter(allFileListAdapter);
			// Only the hidden folders found here are scanned for videos by getdata, which runs
			// once this background walk ends.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// Runs off the UI thread; countFile fills and returns this same list, so the
					// assignment keeps the field pointing at it.
					folderDatas = countFile(Environment.getExternalStorageDirectory().getPath());
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					try {
						// Runs on the UI thread, which getdata needs because it touches views.
						getdata();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		VideoRecoveryActivity.this.finish();
	}

	/**
	 * Recursively visits every directory below filepath and appends each hidden one other than
	 * .thumbnails to folderDatas. Results build up in the field across calls rather than in a
	 * fresh list, which is why the recursive calls' return values go unused. A missing path, a
	 * plain file or a directory whose listFiles returns null adds nothing.
	 */
	public ArrayList<AllFileData> countFile(String filepath) {
		File dir = new File(filepath);
		// Listing file in given path
		if (dir.exists()) {
			if (dir.isDirectory()) {
				File list[] = dir.listFiles();
				if (list != null) {
					for (File file : list) {
						if (file.isDirectory()) {
							if (file.isHidden()) {
								if (!file.getName().equals(".thumbnails")) {
									AllFileData f = new AllFileData();
									f.foldername = file.getAbsolutePath();
									folderDatas.add(f);
								}
							}
							// Recursion covers visible directories too, so a hidden folder nested
							// inside a visible one is still found.
							countFile(file.getAbsolutePath());
						}
					}
				}
			}
		}
		return folderDatas;
	}

	public void getdata() {
		// Extension groups, indexed by position in the comma-separated 'video' preference.
		final CharSequence[] item = { "3g2,3gp,avi", "mpg,mp4,mpv", "vp6,vob,vp7", "3gp2,3gpp,m21",
				"m2p,mvd,mve", "zm2,zm3,zmv", "veg,vep,vf" };
		
		// Only the immediate files of each folder are listed; a visible subfolder of a hidden
		// folder is never scanned, because only hidden folders were collected.
		for (int j = 0; j < folderDatas.size(); j++) {
			File f = new File(folderDatas.get(j).foldername);
			File[] files = f.listFiles();

			if (files != null) {
				for (File file : files) {
					if (file != null && file.isFile()) {
						// When the 'video' preference holds a value, its flags choose the
						// extension groups; otherwise the fixed list in the else branch is used.
						if (!Utils.getFromUserDefaults(
								getApplicationContext(), "video").equals("")) {
							ArrayList<String> finalVideoList = new ArrayList<String>();
							// The i-th flag selects item[i]; for example "true,false,true" keeps
							// groups 0 and 2, so 3g2, 3gp, avi, vp6, vob and vp7 match.
							String[] flags = Utils.getFromUserDefaults(
									getApplicationContext(), "video").split(",");
							for (int i = 0; i < flags.length; i++) {
								if (flags[i].equals("true")) {
									finalVideoList.add(String.valueOf(item[i]));
								}
							}
							for (int n = 0; n < finalVideoList.size(); n++) {
								String[] splitedExtension = finalVideoList
										.get(n).split(",");
								for (String extention : splitedExtension) {
									// Matching is a case-sensitive suffix test with a leading dot,
									// so 'clip.MP4' does not match 'mp4'.
									if (file.getName().endsWith("." + extention)) {
										Log.e("folder name", file.getName());
										AllFileData f1 = new AllFileData();
										f1.filename = file.getName();
										// Size in whole megabytes, truncated: a 5,000,000-byte
										// file gives 4, and anything under 1,048,576 bytes gives
										// 0.
										f1.size = file.length() / 1048576;
										f1.path = file.getAbsolutePath();
										allFileDatas.add(f1);
									}
								}
							}
						} else {
							// Default set used when no preference is stored; it includes mkv,
							// which no preference group offers.
							if (file.getName().endsWith(".mkv")
									|| file.getName().endsWith(".mp4")
									|| file.getName().endsWith(".avi")
									|| file.getName().endsWith(".3g2")
									|| file.getName().endsWith(".3gp")
									|| file.getName().endsWith(".mpg")
									|| file.getName().endsWith(".vp6")
									|| file.getName().endsWith(".vob")
									|| file.getName().endsWith(".vp7")
									|| file.getName().endsWith(".3gp2")
									|| file.getName().endsWith(".3gpp")
									|| file.getName().endsWith(".m21")) {
								Log.e("folder name", file.getName());
								AllFileData f1 = new AllFileData();
								f1.filename = file.getName();
								f1.size = file.length() / 1048576;
								f1.path = file.getAbsolutePath();
								allFileDatas.add(f1);
							}
						}
					}
				}
			}
		}
		
		// The grid or the empty-state view is picked once the scan finishes.
		if (allFileDatas.size() > 0) {
			lay_nodatafound.setVisibility(View.GONE);
			list_allfile.setVisibility(View.VISIBLE);
			allFileListAdapter.addAll(allFileDatas);
		} else {
			list_allfile.setVisibility(View.GONE);
			lay_nodatafound.setVisibility(View.VISIBLE);
			iv_nodata.setBackgroundResource(R.drawable.iv_allfiles_nodata);

		}

		// Listeners are attached only after the scan, so the buttons do nothing before then.
		text_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-setting the adapter and giving it a fresh selection array clears every check;
				// addAll then makes the grid redraw each cell as unchecked.
				list_allfile.setAdapter(allFileListAdapter);
				allFileListAdapter.booleanArray = new SparseBooleanArray();
				allFileListAdapter.addAll(allFileDatas);
				lay_bottom.setVisibility(View.GONE);
			}
		});

		text_recover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (allFileListAdapter != null) {
					ArrayList<String> mTempArry = allFileListAdapter
							.getCheckedItems();
					// With nothing checked the tap does nothing; the folder is created before the
					// copy task starts so that copies have a destination.
					if (mTempArry.size() > 0) {
						createRecoverFolder();
						new LockAsync(mTempArry).execute();
					}
				}
			}
		});

	}

	/**
	 * If mkdirs cannot create the folder, the FileOutputStream in copyFile later throws, and
	 * LockAsync records that as a failure.
	 */
	public void createRecoverFolder() {
		File dir = new File(recoverFolder);
		if (dir.exists() && dir.isDirectory()) {
			System.out.println("Directory exist");
		} else {
			try {
				dir.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Copies bytes in 1 KB chunks and overwrites any existing destination file. It returns true
	 * without copying when both paths are the same and reports read or write errors by throwing.
	 * Both streams are closed in finally blocks, the output stream first.
	 */
	private boolean copyFile(File from, File to) throws IOException {
		if (from.getAbsolutePath()
				.equals(to.getAbsolutePath())) {
			return true;
		}
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return true;
	}

	/**
	 * Copies the selected paths into recoverFolder on a background thread, reports 'done/total'
	 * after each file and keeps going past failures.
	 */
	public class LockAsync extends AsyncTask<Void, String, Void> {

		ArrayList<String> mTempArry;
		/**
		 * Set when any copy throws; it decides which toast is shown.
		 */
		boolean failed;

		public LockAsync(ArrayList<String> mTempArry) {
			this.mTempArry = mTempArry;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// The dialog is created before the work starts, then updated and dismissed from
				// the callbacks that run on the UI thread.
				loading = new ProgressDialog(VideoRecoveryActivity.this);
				loading.setMessage("Recover  Videos... ");
				loading.show();
			} catch (Exception e) {
			}
		}

		/**
		 * Each copy lands in the recovery folder under its bare file name, with a number in front
		 * when an earlier file of this batch has that name.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			int total = mTempArry.size();
			int count = 0;
			HashSet<String> names = new HashSet<String>();
			for (int i = 0; i < mTempArry.size(); i++) {
				File f = new File(mTempArry.get(i));
				String name = f.getName();
				// names.add returns false for a name already taken in this batch, so the loop
				// tries 1_, 2_ and so on: three selected a.mp4 files become a.mp4, 1_a.mp4 and
				// 2_a.mp4. Names from earlier batches are not in the set, so a file of the same
				// name already in the folder is overwritten.
				for (int n = 1; !names.add(name); n++) {
					name = n + "_" + f.getName();
				}

				File to = new File(recoverFolder + name);
				try {
					copyFile(f, to);
				} catch (IOException e) {
					e.printStackTrace();
					failed = true;
				}
				// Counted whether or not the copy succeeded, so progress always reaches
				// total/total, e.g. 5/5.
				count++;
				publishProgress(count + "/" + total);
			}
			return null;
		}

		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
			// Runs on the UI thread with the string from publishProgress, giving e.g. '2/5 Recover
			// Videos... '.
			loading.setMessage(progress[0] + " Recover Videos... ");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (loading.isShowing()) {
					loading.dismiss();
				}
			} catch (Exception e) {
			}
			// Clears the selection the same way the cancel button does.
			lay_bottom.setVisibility(View.GONE);
			list_allfile.setAdapter(allFileListAdapter);
			allFileListAdapter.booleanArray = new SparseBooleanArray();
			allFileListAdapter.addAll(allFileDatas);
			Toast.makeText(
					VideoRecoveryActivity.this,
					failed ? "Some Videos Could Not Be Recovered!" : "Videos Recover Done!Please Check DataRecovery Folder On Your InternalStorage.",
					Toast.LENGTH_LONG).show();

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Grid adapter over its own list of found videos; the selection is stored by position in
	 * booleanArray, so replacing data has to come with a fresh array.
	 */
	public class AllFileListAdapter extends BaseAdapter {

		private ArrayList<AllFileData> data = new ArrayList<AllFileData>();
		public int REQEUEST_OTHER_PROFILE = 15;
		private LayoutInflater infalter;
		SparseBooleanArray booleanArray;
		private Activity mContext;
		/**
		 * Thumbnail cache keyed by file path; because keys are weak, an entry can vanish once its
		 * key string is no longer referenced elsewhere, and a new task then starts for that cell.
		 */
		WeakHashMap<String, Bitmap> bitmapArray = new WeakHashMap<String, Bitmap>();
		View.OnClickListener mClickListener;

		public AllFileListAdapter(Activity context) {
			infalter = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mContext = context;
			booleanArray = new SparseBooleanArray();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public AllFileData getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Replaces the list rather than appending to it, then refreshes the grid; selection state
		 * is left untouched.
		 */
		public void addAll(List<AllFileData> arryList) {
			try {
				data.clear();
				data.addAll(arryList);

			} catch (Exception e) {
				e.printStackTrace();
			}
			notifyDataSetChanged();
		}

		/**
		 * Paths of the checked positions, in list order; checked positions past the end of data
		 * are ignored.
		 */
		public ArrayList<String> getCheckedItems() {
			ArrayList<String> mTempArry = new ArrayList<String>();
			for (int i = 0; i < data.size(); i++) {
				if (booleanArray.get(i)) {
					mTempArry.add(data.get(i).path);
				}
			}
			return mTempArry;
		}

		public Integer getCheckedCountForTextView() {
			Integer mCount = 0;
			for (int i = 0; i < data.size(); i++) {
				if (booleanArray.get(i)) {
					mCount = mCount + 1;
				}
			}
			return mCount;
		}

		/**
		 * Appends one item without clearing, unlike addAll.
		 */
		public void AddItem(final AllFileData item) {
			try {

				data.add(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
			notifyDataSetChanged();
		}

		public class ViewHolder {
			ImageView iv_switch;
			ImageView iv_img;
			ImageView picture1;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// Recycled cells reuse their holder, so the code below sets the checked and unchecked
			// looks explicitly on every bind.
			if (view == null) {
				view = infalter.inflate(R.layout.list_item_gallary, null);
				holder = new ViewHolder();
				holder.iv_switch = view
						.findViewById(R.id.iv_switch);
				holder.iv_img = view.findViewById(R.id.iv_img);
				holder.picture1 = view.findViewById(R.id.picture1);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			try {
				boolean state = booleanArray.get(position);
				Log.e("state", String.valueOf(state));
				if (state) {
					// Checked look: the switch drawable plus the overlay colour on picture1.
					holder.iv_switch.setBackgroundResource(R.drawable.switch_off);
					holder.picture1
							.setBackgroundColor(Color.parseColor("#55000000"));
				} else {
					holder.iv_switch.setBackgroundResource(0);
					holder.picture1
					.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
				}
				try {
					// The null stored below marks a thumbnail already in progress, so rebinding
					// the cell does not start a second task. Until the task finishes, a cached
					// null shows no image. The tag names the video the cell shows now.
					holder.iv_img.setTag(data.get(position).path);
					if (bitmapArray.containsKey(data.get(position).path)) {
						holder.iv_img.setImageBitmap(bitmapArray.get(data
								.get(position).path));
					} else {
						new GetthumbnailTask(holder.iv_img).execute(data.get(
								position).path);
						bitmapArray.put(data.get(position).path, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final ViewHolder holder1 = holder;
				// The listener captures this bind's position and is replaced on each bind, so it
				// toggles whichever item the cell shows now.
				holder.iv_img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean checkedcheck = booleanArray.get(position);
						if (checkedcheck) {
							holder1.iv_switch.setBackgroundResource(0);
							holder1.picture1.setBackgroundColor(getResources()
								.getColor(android.R.color.transparent));
						}
						if (!checkedcheck) {
							holder1.iv_switch
									.setBackgroundResource(R.drawable.switch_off);
							holder1.picture1.setBackgroundColor(Color
									.parseColor("#55000000"));
						}
						booleanArray.put(position, !checkedcheck);
						// The bottom bar stays visible while at least one item is checked.
						if (getCheckedCountForTextView() > 0) {
							lay_bottom.setVisibility(View.VISIBLE);
						} else {
							lay_bottom.setVisibility(View.GONE);
						}

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		/**
		 * Scales to fit inside a square of maxImageSize while keeping the aspect ratio: a 400x200
		 * image with a max of 100 gets ratio min(0.25, 0.5) = 0.25 and becomes 100x50.
		 */
		@SuppressWarnings("unused")
		public Bitmap scaleDown(Bitmap realImage, float maxImageSize,
				boolean filter) {
			float ratio = Math.min(maxImageSize / realImage.getWidth(),
					maxImageSize / realImage.getHeight());
			int width = Math.round(ratio * realImage.getWidth());
			int height = Math.round(ratio * realImage.getHeight());
			Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
					height, filter);
			return newBitmap;
		}


		/**
		 * Takes a micro-kind frame from the video and centre-crops it to 80x80, recycling the
		 * larger bitmap. Exceptions are only printed, so the result is null when no frame could be
		 * made.
		 */
		public Bitmap generateThum(String path) {
			Bitmap thumb = null;
			try {
				thumb = ThumbnailUtils.extractThumbnail(
						ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND),
						80, 80,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				thumb.compress(Bitmap.CompressFormat.JPEG, 20, bytes);
			} catch (Exception e1) {
				try {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return thumb;
		}
		

		private class GetthumbnailTask extends AsyncTask<String, Void, Bitmap> {
			private ImageView imageViewReference;
			/**
			 * The path given to execute; set in doInBackground and compared with the cell's tag
			 * afterwards.
			 */
			String key;

			public GetthumbnailTask(ImageView imageView) {
				imageViewReference = imageView;
			}

			// Decode image in background.
			@Override
			protected Bitmap doInBackground(String... params) {
				key = params[0];
				return generateThum(params[0]);
			}

			// Once complete, see if ImageView still shows this video and set bitmap.
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// Writes to the shared cache on the UI thread, replacing the null marker set in
				// getView.
				bitmapArray.put(key, bitmap);
				if (isCancelled()) {
					bitmap = null;
				}
				// The tag check skips a cell that was recycled to another video while the
				// thumbnail was being made. A null result leaves the cell unchanged, and the
				// cached null keeps later binds of that video blank too.
				if (imageViewReference != null && bitmap != null && key.equals(imageViewReference.getTag())) {
					imageViewReference.setImageBitmap(bitmap);
				}
			}

		}

	}

}
