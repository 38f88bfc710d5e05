/*
 * Scans external storage for hidden folders, lists the files directly inside them whose names end
 * in chosen extensions, and copies the ones the user ticks into recoverFolder. A background task
 * fills folderDatas through countFile, then getdata runs on the UI thread to fill allFileDatas,
 * hand it to the adapter and wire the cancel and recover buttons. The adapter keeps the ticks in a
 * SparseBooleanArray keyed by list position, and getCheckedItems turns those positions into paths
 * for LockAsync. LockAsync copies each path with copyFile, shows progress in the shared loading
 * dialog, then clears the ticks and redraws the same list.
 */
package lanrotix.sddatarecovery.New_App;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class OtherFileRecoveryActivity extends Activity {

	LinearLayout lay_bottom,lay_nodatafound;
	ListView list_allfile;
	TextView text_cancel, text_recover,titleTxt;
	/**
	 * Files that matched an extension, built by getdata and reused by the cancel and recover paths
	 * to redraw the list.
	 */
	ArrayList<AllFileData> allFileDatas = new ArrayList<AllFileData>();
	/**
	 * Hidden folder paths from countFile; only foldername is set on these entries.
	 */
	ArrayList<AllFileData> folderDatas = new ArrayList<AllFileData>();
	AllFileListAdapter allFileListAdapter;
	ImageView iv_nodata;
	/**
	 * Shared by the LockAsync callbacks: created in onPreExecute, updated in onProgressUpdate,
	 * dismissed in onPostExecute.
	 */
	ProgressDialog loading = null;
	
	AdRequest interstial_adRequest,banner_adRequest;
	InterstitialAd admob_interstitial;
	AdView admob_banner_view_bottom;

	ImageLoader imageLoader;

	/**
	 * Built by joining the storage root's path with a fixed relative path, so it always ends in a
	 * slash and file names can be appended directly.
	 */
	public static final String recoverFolder = Environment
			.getExternalStorageDirectory() + "/MyDataRecovery/OtherRecoverFile/";

	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception in setup is only printed, so a failure leaves the screen partly built
		// rather than closing the activity.
		try {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_other_file_recovery);

			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(getApplicationContext()));

			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.iv_photo_back)
					.showImageForEmptyUri(R.drawable.iv_photo_back)
					.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory()
					.cacheOnDisc().build();
			
			titleTxt = findViewById(R.id.title_txt);
			titleTxt.setText("Other File Found");
			list_allfile = findViewById(R.id.list_allfile);
			lay_bottom = findViewById(R.id.lay_bottom);
			text_cancel = findViewById(R.id.text_cancel);
			text_recover = findViewById(R.id.text_recover);
			lay_nodatafound = findViewById(R.id.lay_nodatafound);
			iv_nodata = findViewById(R.id.iv_nodata);
			
			allFileListAdapter = new AllFileListAdapter(this);
			list_allfile.setAdapter(allFileListAdapter);

			// The whole external storage tree is walked in a background task, and the list is
			// filled when it ends.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// countFile also adds to folderDatas while it walks, so this assignment stores
					// the same list it filled.
					folderDatas = countFile(Environment.getExternalStorageDirectory().getPath());
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					try {
						// Runs on the UI thread, so getdata can touch views, but its folder
						// listing also runs there.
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
		finish();
	}


	// Recursively collects hidden folders (except .thumbnails) into folderDatas.
	public ArrayList<AllFileData> countFile(String path) {
		File file = new File(path);

		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();

			if (files != null) {
				for (final File f : files) {
					if (f.isDirectory()) {

						
						if(f.isHidden() && !(f.getName().equals(".thumbnails"))){
							
							final AllFileData allFileData = new AllFileData();
							allFileData.foldername = f.getAbsolutePath();
							folderDatas.add(allFileData);
						}
						
						
						countFile(f.getAbsolutePath());

					}
				}
			}
		}
		return folderDatas;
	}


	public void getdata() {
		
		// Each entry is one extension group, and its index matches the position of a flag in the
		// "otherfile" preference.
		CharSequence[] itemname = {

				"apk,zip,txt",
				"c,pdf,cpp",
				"php,rar,tar",
				"java,doc,htc",
				"7z,arc,boo",
				"tcl,vcs,c++"

		};
		
		

		// Only the files directly inside each collected folder are checked, so files in a visible
		// subfolder of a hidden folder are not listed.
		for (int j = 0; j < folderDatas.size(); j++) {

			File f = new File(folderDatas.get(j).foldername);
			
			
			File files[] = f.listFiles();
			

			if (files != null) {
				for (File file : files) {
					if (file != null) {
						if (file.isFile()) {
							
							
							// A non-empty "otherfile" value is read as comma-separated flags. For
							// example, "true,false,true" selects the groups "apk,zip,txt" and
							// "php,rar,tar".
							if(! Utils.getFromUserDefaults(getApplicationContext(), "otherfile").equals("")){
								
								ArrayList<String> selectedGroups = new ArrayList<String>();
								
								String[] flags = Utils.getFromUserDefaults(getApplicationContext(), "otherfile").split(",");
								
								for(int n = 0; n < flags.length; n++){
									if(flags[n].equals("true")){
										selectedGroups.add(String.valueOf(itemname[n]));
									}
								}
								
								
								for(int dd = 0; dd < selectedGroups.size(); dd++){
									
									String[] extensions = selectedGroups.get(dd).split(",");
									for(String extension :  extensions){
										// Matching is case-sensitive and needs the dot, so
										// "Notes.TXT" and "txt" do not match "txt".
										if(file.getName().endsWith("."+extension)){
											Log.e("folder name", file.getName());
											AllFileData allFileData = new AllFileData();
											allFileData.filename = file.getName();
											// Integer division to whole megabytes: 5242880 bytes
											// gives 5, and any file under 1048576 bytes gives 0.
											allFileData.size = (file.length() / (1024*1024));
											allFileData.path = file.getAbsolutePath();
											allFileDatas.add(allFileData);
										}
									}
								}
								
								
							}else{
								
								
							
							// With no saved preference, this fixed list of extensions is used
							// instead of the groups.
							if ((file.getName().endsWith(".txt") || file
									.getName().endsWith(".doc"))
									|| (file.getName().endsWith(".pdf")
											|| file.getName().endsWith(".rar")
											|| file.getName().endsWith(".apk")
											|| file.getName().endsWith(".c")
											|| file.getName().endsWith(".cpp")
											|| file.getName().endsWith(".php")
											|| file.getName().endsWith(".tar")
											|| file.getName().endsWith(".java")
											|| file.getName().endsWith(".htc")
											|| file.getName().endsWith(".c++") || file
											.getName().endsWith(".zip"))) {

								
								Log.e("folder name", file.getName());
								
								AllFileData allFileData = new AllFileData();
								allFileData.filename = file.getName();
								allFileData.size = (file.length() / (1024*1024));
								allFileData.path = file.getAbsolutePath();
								allFileDatas.add(allFileData);

							}
							
							
							
							}
							
						}
					}
				}
			}
		}
		
		// Fills the adapter when anything matched; otherwise the list is hidden and the
		// empty-state image is shown.
		if(allFileDatas.size() > 0){
			lay_nodatafound.setVisibility(View.GONE);
			list_allfile.setVisibility(View.VISIBLE);
			allFileListAdapter.addAll(allFileDatas);
		}else{
			list_allfile.setVisibility(View.GONE);
			lay_nodatafound.setVisibility(View.VISIBLE);
			iv_nodata.setBackgroundResource(R.drawable.iv_allfiles_nodata);
		}
		
		
		// Clears all ticks by replacing the selection array, then reloads the same data so every
		// row is drawn unticked and the bottom bar hides.
		text_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				list_allfile.setAdapter(allFileListAdapter);
				allFileListAdapter.booleanArray = new SparseBooleanArray();
				allFileListAdapter.addAll(allFileDatas);
				lay_bottom.setVisibility(View.GONE);
			}
		});
		
		
		text_recover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(allFileListAdapter != null){
					
					// Paths are read from the positions ticked right now, so the selection must
					// match the data it was made on.
					ArrayList<String> mTempArry = allFileListAdapter.getCheckedItems();
					if(mTempArry.size() > 0){
						// The folder must exist before LockAsync opens output files inside it.
						createRecoverFolder();
						new LockAsync(mTempArry).execute();
					}
					
				}
				
				
				
			}
		});
		

	}

	/**
	 * If the directory already exists, nothing is created; a mkdirs failure shows up later as
	 * IOExceptions in copyFile.
	 */
	public void createRecoverFolder() {
		File f = new File(recoverFolder);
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

	public class AllFileListAdapter extends BaseAdapter {

		public int REQEUEST_OTHER_PROFILE = 15;

		private Activity mContext;

		private ArrayList<AllFileData> data = new ArrayList<AllFileData>();

		private LayoutInflater infalter;

		/**
		 * Tick state per list position; an unset position reads as false. addAll does not reset
		 * it, so callers replace it before reloading.
		 */
		SparseBooleanArray booleanArray;

		View.OnClickListener mClickListener;

		public AllFileListAdapter(Activity a) {
			infalter = (LayoutInflater) a
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mContext = a;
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
		 * Replaces the whole contents rather than appending, so reloading the same list does not
		 * duplicate rows.
		 */
		public void addAll(List<AllFileData> arrayList) {
			try {
				data.clear();
				data.addAll(arrayList);
			} catch (Exception e) {
				e.printStackTrace();
			}

			notifyDataSetChanged();
		}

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
		 * Counts ticked positions so the click handler can decide whether the bottom action bar
		 * should show.
		 */
		public Integer getCheckedCountForTextView() {
			Integer mCount = 0;
			for (int i = 0; i < data.size(); i++) {

				if (booleanArray.get(i)) {
					mCount++;
				}
			}
			return mCount;
		}

		public void AddItem(AllFileData item) {
			try {
				data.add(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
			notifyDataSetChanged();
		}

		public class ViewHolder {

			TextView text_filename, text_size;
			ImageView iv_switch,iv_img;
			RelativeLayout lay_switch;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			boolean state;
			ViewHolder holder;

			// Rows are reused through the ViewHolder tag, so every field is set again below to
			// clear values left from an earlier position.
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

				state = booleanArray.get(position);
				Log.e("state", String.valueOf(state));
				if (state) {
					holder.iv_switch
							.setBackgroundResource(R.drawable.switch_off);
				} else {
					holder.iv_switch
							.setBackgroundResource(R.drawable.switch_on);
				}

				holder.text_filename.setText(data.get(position).filename);

				// Sizes that round down to 0 MB show an empty label instead of "0 MB".
				if (data.get(position).size > 0) {
					holder.text_size.setText(String.valueOf(data.get(position).size)+" "+"MB");
				} else {
					holder.text_size.setText("");
				}
				
				holder.iv_img.setBackgroundResource(R.drawable.iv_photo_back);
				
				if (data.get(position).filename.endsWith(".apk")){
					holder.iv_img.setBackgroundResource(R.drawable.text);
				}
				else if (data.get(position).filename.endsWith(".pdf")){
					holder.iv_img.setBackgroundResource(R.drawable.pdf);
				}
				else if (data.get(position).filename.endsWith(".zip") || data.get(position).filename.endsWith(".rar") || data.get(position).filename.endsWith(".tar")){
					holder.iv_img.setBackgroundResource(R.drawable.zip);
				}
				else{
					holder.iv_img.setBackgroundResource(R.drawable.text);
				}

				final ViewHolder finalHolder = holder;
				// A new listener is bound on each draw so it toggles the position now shown in
				// this recycled row. The switch image is updated directly rather than by a full
				// redraw.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean isChecked = booleanArray.get(position);
						if (isChecked) {
							finalHolder.iv_switch
									.setBackgroundResource(R.drawable.switch_on);
						}
						if (!isChecked) {
							finalHolder.iv_switch
									.setBackgroundResource(R.drawable.switch_off);
						}

						booleanArray.put(position, !isChecked);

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

			return convertView;
		}

		/**
		 * Keeps the aspect ratio by using the smaller scale factor. For example, 400x200 with
		 * maxImageSize 100 gives a ratio of 0.25 and a 100x50 result.
		 */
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

	}

	public class LockAsync extends AsyncTask<Void, String, Void> {

		ArrayList<String> mTempArry;
		/**
		 * Set when any copy throws, and picks the toast text in onPostExecute.
		 */
		boolean failed;

		public LockAsync(ArrayList<String> mTempArry) {
			this.mTempArry = mTempArry;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				loading = new ProgressDialog(OtherFileRecoveryActivity.this);
				loading.setMessage("Recover Files... ");
				loading.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			int mTotalSize = mTempArry.size();

			int mCount = 0;
			// Tracks the target names used in this batch. Three files named a.txt become a.txt,
			// 1_a.txt and 2_a.txt, because the loop keeps raising n until add succeeds.
			HashSet<String> names = new HashSet<String>();

			for (int i = 0; i < mTempArry.size(); i++) {
				File file = new File(mTempArry.get(i));
				String name = file.getName();
				for (int n = 1; !names.add(name); n++) {
					name = n + "_" + file.getName();
				}

				try {
					// Every copy goes flat into recoverFolder under the source file name, with a
					// number in front when an earlier file of this batch has that name. A failed
					// copy is logged and marks the batch failed, and the loop goes on with the
					// count still advanced.
					copyFile(file, new File(recoverFolder + name));
				} catch (IOException e) {
					e.printStackTrace();
					failed = true;
				}

				mCount++;
				// Reports progress as a text such as "3/10", which onProgressUpdate puts in front
				// of the dialog message.
				publishProgress("" + mCount + "/" + mTotalSize);
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);

			loading.setMessage(values[0] + "Recover Files... ");

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// Dismissing is wrapped because the dialog may be gone, or was never shown if
				// onPreExecute failed.
				if (loading.isShowing()) {
					loading.dismiss();
				}
			} catch (Exception e) {
			}

			lay_bottom.setVisibility(View.GONE);
			list_allfile.setAdapter(allFileListAdapter);
			// Clears the ticks after recovery and redraws the unchanged file list.
			allFileListAdapter.booleanArray = new SparseBooleanArray();
			allFileListAdapter.addAll(allFileDatas);
			Toast.makeText(
					OtherFileRecoveryActivity.this,
					failed ? "Some Files Could Not Be Recovered!" : "Files Recover Done!Please Check DataRecovery Folder On Your InternalStorage.",
					Toast.LENGTH_LONG).show();

		}

	}

	private boolean copyFile(File sourceFile, File destFile) throws IOException {

		// Copying a file onto itself is treated as success with no I/O, since opening the output
		// would truncate the input first.
		if (sourceFile.getAbsolutePath()
				.equals(destFile.getAbsolutePath())) {
			return true;
		}

		InputStream in = new FileInputStream(sourceFile);
		try {
			// Opening the output replaces any existing file of that name in recoverFolder; names
			// are only made unique within the batch.
			OutputStream out = new FileOutputStream(destFile);
			try {
				byte[] buf = new byte[1024];
				int len;
				// Copies in 1024-byte chunks until read reports end of stream; both streams are
				// closed in finally blocks even when a write fails.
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

	@Override
	protected void onResume() {
		super.onResume();
	}

}
