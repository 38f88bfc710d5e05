/*
 * Finds candidate files in two passes. First, countFile walks the storage tree into folderDatas
 * off the UI thread. Then getdata lists only the direct files of each found folder and filters
 * them by extension into allFileDatas. The extension set comes either from a fixed list or from
 * the stored "music" value, a comma list of per-group flags. Ticks live in the adapter as a
 * SparseBooleanArray keyed by row position, so they only make sense against the current row order.
 * The recover button turns them into paths for LockAsync, and both cancel and the end of a copy
 * swap in a fresh array to clear them.
 */
package lanrotix.sddatarecovery.New_App;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import lanrotix.sddatarecovery.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Lists audio files found in hidden folders on external storage and copies the ones the user ticks
 * into recoverFolder. The hidden-folder scan runs in a background task started in onCreate, and the
 * list is filled when it ends.
 */
public class MusicRecoveryActivity extends Activity {

	ListView list_allfile;
	ArrayList<AllFileData> allFileDatas = new ArrayList<AllFileData>();
	AllFileListAdapter allFileListAdapter;
	/**
	 * Ends in a slash so LockAsync can append a bare file name; the path is built once, when the
	 * class loads.
	 */
	public static final String recoverFolder = Environment.getExternalStorageDirectory() + "/MyDataRecovery/MyRecoverMusic/";
	/**
	 * Written by countFile on the background thread and read by getdata only after that task has
	 * finished, so the two never use it at the same time.
	 */
	ArrayList<AllFileData> folderDatas = new ArrayList<AllFileData>();
	LinearLayout lay_bottom, lay_nodatafound;
	TextView text_cancel, text_recover;
	/**
	 * Created in LockAsync.onPreExecute, then updated and dismissed by the same task.
	 */
	ProgressDialog loading = null;
	ImageView iv_nodata;

	AdRequest banner_adRequest, interstial_adRequest;
	AdView admob_banner_view_bottom;
	InterstitialAd admob_interstitial;

	ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_music_recovery);

			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.iv_photo_back)
					.showImageForEmptyUri(R.drawable.iv_photo_back)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.cacheInMemory().cacheOnDisc().build();

			list_allfile = findViewById(R.id.list_allfile);
			lay_bottom = findViewById(R.id.lay_bottom);
			text_cancel = findViewById(R.id.text_cancel);
			text_recover = findViewById(R.id.text_recover);
			lay_nodatafound = findViewById(R.id.lay_nodatafound);
			
			iv_nodata = findViewById(R.id.iv_nodata);

			allFileListAdapter = new AllFileListAdapter(MusicRecoveryActivity.this);
			list_allfile.setAdapter(allFileListAdapter);

			// Captured as a final local so the background task can start its walk from the storage
			// root.
			final String sdcard_path = Environment.getExternalStorageDirectory().getPath();

			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... arg0) {
					// countFile appends to folderDatas and returns that same list, so this
					// assignment keeps the same object.
					folderDatas = countFile(sdcard_path);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					try {
						// Runs on the UI thread, which getdata needs because it changes views and
						// the adapter.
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

	// Recursively collects all hidden folders (except .thumbnails) below the given path
	public ArrayList<AllFileData> countFile(String path) {
		// Results build up in the shared folderDatas rather than in a local list, which is why the
		// recursive call below can ignore its return value.
		File inner_dir = new File(path);
		if (inner_dir.exists() && inner_dir.isDirectory()) {
			File[] dir_list = inner_dir.listFiles();
			// listFiles gives null for a directory it can't read; such a folder adds nothing and
			// the walk goes on with its siblings.
			if (dir_list == null) {
				return folderDatas;
			}
			for (File temp_name : dir_list) {
				if (temp_name.isDirectory()) {
					if (temp_name.isHidden()) {
						// A .thumbnails folder is not added itself, but the recursive call below
						// still descends into it, so hidden folders inside it are listed.
						if (!temp_name.getName().equals(".thumbnails")) {
							AllFileData tempThobj = new AllFileData();
							tempThobj.foldername = temp_name.getAbsolutePath();
							folderDatas.add(tempThobj);
						}
					}
					// Every subdirectory is descended into, hidden or not, so hidden folders at
					// any depth are found.
					countFile(temp_name.getAbsolutePath());
				}
			}
		}
		return folderDatas;
	
	}

	/**
	 * Shows one row per AllFileData with a tick switch. data is the adapter's own list, refilled
	 * through addAll, and booleanArray records which positions are ticked.
	 */
	public class AllFileListAdapter extends BaseAdapter {

		private Activity mContext;
		private LayoutInflater infalter;
		private ArrayList<AllFileData> data = new ArrayList<AllFileData>();

		public int REQEUEST_OTHER_PROFILE = 15;

		SparseBooleanArray booleanArray;
		View.OnClickListener mClickListener;

		public AllFileListAdapter(Activity context) {
			infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mContext = context;
			booleanArray = new SparseBooleanArray();
		}

		public class ViewHolder {

			TextView text_filename, text_size;
			ImageView iv_switch, iv_img;
			RelativeLayout lay_switch;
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
		 * Replaces the list instead of appending, so refilling from the same source doesn't
		 * duplicate rows. booleanArray is left alone, which is why callers that want a clean state
		 * replace it first.
		 */
		public void addAll(List<AllFileData> c) {
			try {
				data.clear();
				data.addAll(c);
			} catch (Exception e) {
				e.printStackTrace();
			}

			notifyDataSetChanged();
		}

		/**
		 * Walks positions 0 to size-1 and keeps the path of each one flagged in booleanArray;
		 * positions never put in the array read as false.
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

		/**
		 * Counts the same flags as getCheckedItems; the row click handler uses it to show or hide
		 * the bottom bar.
		 */
		public Integer getCheckedCountForTextView() {
			Integer counts = 0;
			for (int i = 0; i < data.size(); i++) {
				if (booleanArray.get(i)) {
					counts++;
				}
			}
			return counts;
		}

		public void AddItem(AllFileData allFileData) {
			try {
				data.add(allFileData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = infalter.inflate(R.layout.list_item_allfile, null);
				holder = new ViewHolder();
				holder.text_filename = convertView.findViewById(R.id.text_filename);
				holder.text_size = convertView.findViewById(R.id.text_size);
				holder.iv_switch = convertView.findViewById(R.id.iv_switch);
				holder.iv_img = convertView.findViewById(R.id.iv_img);
				holder.lay_switch = convertView.findViewById(R.id.lay_switch);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				// State is looked up by position, so a recycled view shows the state of the row it
				// is now bound to, not of the row it held before.
				boolean state = booleanArray.get(position);

				Log.e("state", state + "");

				// A ticked row gets the switch_off drawable and an unticked row switch_on; the
				// click handler below uses the same mapping.
				if (state) {
					holder.iv_switch.setBackgroundResource(R.drawable.switch_off);
				} else {
					holder.iv_switch.setBackgroundResource(R.drawable.switch_on);
				}

				holder.text_filename.setText(data.get(position).filename);

				// size holds whole mebibytes, so a file under 1 MiB has 0 and shows no size text.
				if (data.get(position).size > 0) {
					holder.text_size.setText(data.get(position).size + "" + " " + "MB");
				} else {
					holder.text_size.setText("");
				}

				final ViewHolder holders = holder;
				// A new listener is attached on every bind and replaces the one from the view's
				// previous row, so a click always toggles the position now shown.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						boolean prev_state = booleanArray.get(position);
						if (prev_state == true) {
							holders.iv_switch.setBackgroundResource(R.drawable.switch_on);
						}

						if (prev_state == false) {
							holders.iv_switch.setBackgroundResource(R.drawable.switch_off);
						}
						// The flag is written before the count below, so the count already sees
						// the new state and the bar hides as soon as the last tick is removed.
						booleanArray.put(position, !prev_state);

						if (getCheckedCountForTextView() > 0) {

							lay_bottom.setVisibility(View.VISIBLE);
						} else {

							lay_bottom.setVisibility(View.GONE);
						}
					}
				});

				// Cover art is pulled from the file's metadata every time a row is bound, on the
				// UI thread. A file the retriever can't open throws, the catch below swallows it,
				// and the row keeps the placeholder set first.
				holder.iv_img.setImageResource(R.drawable.iv_photo_back);
				MediaMetadataRetriever mmr = new MediaMetadataRetriever();
				mmr.setDataSource(data.get(position).path);

				// This local byte array hides the adapter's data list for the rest of the try
				// block.
				byte[] data = mmr.getEmbeddedPicture();

				if (data != null) {

					// decodeStream returns null for bytes it can't decode, and setting a null
					// bitmap leaves the row without an image.
					Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data));

					holder.iv_img.setImageBitmap(bitmap);

				} else {
					Drawable drawable = getResources().getDrawable(R.drawable.iv_photo_back);

					holder.iv_img.setImageDrawable(drawable);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		/**
		 * Fits the bitmap inside a maxImageSize square and keeps its aspect ratio. For 800x400 and
		 * a max of 200, ratio = min(0.25, 0.5) = 0.25, which gives 200x100. A ratio above 1
		 * enlarges smaller images.
		 */
		public Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
			float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
			int width = Math.round(ratio * realImage.getWidth());
			int height = Math.round(ratio * realImage.getHeight());

			Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, height, filter);
			return newBitmap;
		}

	}

	/**
	 * Must run on the UI thread after countFile has finished. It reads only the direct files of
	 * each folder in folderDatas; nested hidden folders were already listed as entries of their
	 * own by the walk.
	 */
	public void getdata() {
		
		for (int i = 0; i < folderDatas.size(); i++) {

			File parentDirectory = new File(folderDatas.get(i).foldername);
			File files[] = parentDirectory.listFiles();

			if (files != null) {
				for (File file : files) {
					if (file != null) {
						if (file.isFile()) {
							
							if(Utils.getFromUserDefaults(getApplicationContext(), "music").equals("")){

								// endsWith is case-sensitive, so a name such as SONG.MP3 does not
								// match.
								if (file.getName().endsWith(".mp3") || file.getName().endsWith(".3ga")
										|| file.getName().endsWith(".4mp") || file.getName().endsWith(".mp2")
										|| file.getName().endsWith(".mpa") || file.getName().endsWith(".sng")
										|| file.getName().endsWith(".sou") || file.getName().endsWith(".vox")
										|| file.getName().endsWith(".a2m") || file.getName().endsWith(".aa") ||
										file.getName().endsWith(".aa3")){
									Log.e("folder name", file.getName());
									AllFileData allFileData = new AllFileData();
									allFileData.filename = file.getName();
									// Integer division rounds down: 3,500,000 bytes gives 3, and
									// anything under 1,048,576 bytes gives 0.
									allFileData.size = file.length()/(1024*1024);
									allFileData.path = file.getAbsolutePath();
									allFileDatas.add(allFileData);
								}
								
							}else{
								
								// Each entry is one group of extensions, and its index matches the
								// position of a flag in the stored value.
								final CharSequence[] str_items = { "3ga,4mp,8svx","mp2,mp3,mpa","sng,sou,vox",
										"a2m,aa,aa3", "acd-zip,acm,act", "xspf,zpl,zvd", "uax,ult,uni" };
								
								ArrayList<String> selected_extesions = new ArrayList<String>();
								// Flag j enables str_items[j], and only the exact text "true"
								// counts. For example, "true,false,true" enables groups 0 and 2,
								// which are 3ga, 4mp, 8svx, sng, sou and vox.
								String[] flags = Utils.getFromUserDefaults(getApplicationContext(), "music").split(",");
								
								for(int j = 0 ; j<flags.length;j++){

									if(flags[j].equals("true")){
										selected_extesions.add(str_items[j]+"");
									}
								}

								for(int k = 0 ; k < selected_extesions.size() ; k++){
									
									String[] str_Array = selected_extesions.get(k).split(",");
									
									for(String str : str_Array){
										
										// Putting the dot in front means "aa" matches "x.aa" but
										// not "x.baa".
										if (file.getName().endsWith("."+str)){
											
											Log.e("folder name", file.getName());
											AllFileData allFileData = new AllFileData();
											allFileData.filename = file.getName();
											allFileData.size = file.length()/(1024*1024);
											allFileData.path = file.getAbsolutePath();
											allFileDatas.add(allFileData);
										}
									}
								}
								
							}
					} 
					} 
					}
				}
		}
		// Chooses between the list and the no-data view once, after every folder has been read.
		if (allFileDatas.size() > 0) {
			lay_nodatafound.setVisibility(View.GONE);
			list_allfile.setVisibility(View.VISIBLE);
			allFileListAdapter.addAll(allFileDatas);
		} else {
			list_allfile.setVisibility(View.GONE);
			lay_nodatafound.setVisibility(View.VISIBLE);
			iv_nodata.setBackgroundResource(R.drawable.iv_allfiles_nodata);
		}

		// Clearing works by swapping in a fresh SparseBooleanArray and refilling the adapter,
		// which redraws every row unticked and hides the bar.
		text_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				list_allfile.setAdapter(allFileListAdapter);
				allFileListAdapter.booleanArray = new SparseBooleanArray();
				allFileListAdapter.addAll(allFileDatas);
				lay_bottom.setVisibility(View.GONE);
			}
		});

		// Both buttons are wired only here, after the scan ends, so taps before that do nothing.
		text_recover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (allFileListAdapter != null) {

					ArrayList<String> mTempArry = allFileListAdapter.getCheckedItems();
					if (mTempArry.size() > 0) {
						// The folder must exist before the copy starts, because FileOutputStream
						// does not create missing parent directories.
						createRecoverFolder();
						new LockAsync(mTempArry).execute();
					}
				}

			}
		});

	
	}

	/**
	 * Copies the chosen paths one by one off the UI thread and reports "done/total" to the dialog.
	 * failed is set only by the worker and read in onPostExecute, after the work has finished.
	 */
	public class LockAsync extends AsyncTask<Void, String, Void> {

		ArrayList<String> mTempArry;
		boolean failed;

		public LockAsync(ArrayList<String> mTempArry) {
			this.mTempArry = mTempArry;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			try {

				loading = new ProgressDialog(MusicRecoveryActivity.this);
				loading.setMessage("Recover Music Files... ");
				loading.show();
			} catch (Exception e) {

			}

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			int j = 0, max = mTempArry.size();
			HashSet<String> names = new HashSet<String>();
			for (int k = 0; k < mTempArry.size(); k++) {
				File from = new File(mTempArry.get(k));
				String name = from.getName();
				// Each name is reserved in the set before copying. With a third "a.mp3", "a.mp3"
				// is taken, then "1_a.mp3" is taken, and "2_a.mp3" is used. Names are unique only
				// within the batch, and FileOutputStream replaces a file of the same name already
				// in the folder.
				for (int n = 1; !names.add(name); n++) {
					name = n + "_" + from.getName();
				}

				try {
					// The destination uses the file name, with a number in front when an earlier
					// file of this batch has that name. A failed copy is logged and marks the
					// batch failed, the loop moves on, and progress is still counted.
					copyFile(from, new File(recoverFolder + name));
				} catch (IOException e) {
					e.printStackTrace();
					failed = true;
				}

				j++;
				// With 3 paths the dialog reads 1/3, 2/3 and 3/3 in front of the message text.
				publishProgress(j + "/" + max);
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// loading was created in onPreExecute, and updates arrive on the UI thread in the
			// order they were published.
			loading.setMessage(values[0] + "  Recover Music Files... ");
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

			lay_bottom.setVisibility(View.GONE);
			list_allfile.setAdapter(allFileListAdapter);
			// Resets every tick and rebinds the rows, so the list is unticked again after each
			// batch.
			allFileListAdapter.booleanArray = new SparseBooleanArray();
			allFileListAdapter.addAll(allFileDatas);

			Toast.makeText(MusicRecoveryActivity.this, failed ? "Some Music Files Could Not Be Recovered!" : "Music Files Recover Done!Please Check MyDataRecovery Folder On Your InternalStorage.", Toast.LENGTH_LONG).show();

		}

	}

	public void createRecoverFolder() {
		// Create file imageDirs in SD card

		File f = new File(recoverFolder);
		// If mkdirs can't create the folder, each copy then fails with an IOException and the
		// batch is marked failed.
		if (f.exists() && f.isDirectory()) {
			System.out.println("Directory exist");

		} else {
			try {
				f.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private boolean copyFile(File sourceFile, File destFile) throws IOException {

		// The early return matters because opening the destination for writing would empty the
		// source before it is read.
		if (sourceFile.getAbsolutePath().equals(destFile.getAbsolutePath())) {
			// attempting to copy a file onto itself
			return true;
		}

		InputStream in = new FileInputStream(sourceFile);
		try {
			OutputStream out = new FileOutputStream(destFile);
			try {
				// Copies in 1 KiB chunks; read returns -1 at end of file, which ends the loop.
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				// The nested finally blocks close the output before the input, and each stream is
				// closed even if the copy throws.
				out.close();
			}
		} finally {
			in.close();
		}
		return true;
	}

}
