/*
 * On start, a background task walks external storage and collects hidden directories (except
 * .thumbnails) into folderDatas. When it finishes, getdata runs on the UI thread: it lists each
 * collected folder's files and keeps those whose extension matches either the groups switched on
 * in the stored "iamge" preference or a fixed default set, then hands them to the grid adapter.
 * Tapping a tile toggles its position in the adapter's SparseBooleanArray and shows the bottom bar
 * while any tile is checked. Recover copies the checked paths into recoverFolder on a LockAsync
 * task. Cancel and the end of a recovery both clear the selection by giving the adapter a fresh
 * array and reloading allFileDatas.
 */
package lanrotix.sddatarecovery.New_App;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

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

/**
 * Lists hidden folders on external storage, shows the image files found in them as a selectable
 * grid, and copies the selected ones into recoverFolder.
 */
public class PhotoRecoveryActivity extends Activity {
    /**
     * Image files found by getdata; filled once, then reloaded into the adapter after cancel and
     * after each recovery.
     */
    ArrayList<AllFileData> allFileDatas = new ArrayList<AllFileData>();
    /**
     * Destination directory for copies, fixed when the class loads; it ends with a slash so a file
     * name can be appended directly.
     */
    public static final String recoverFolder = Environment.getExternalStorageDirectory()+"/MyDataRecovery/MyRecoverPhoto/";
    /**
     * Hidden folders found by countFile; only foldername is set on these entries.
     */
    ArrayList<AllFileData> folderDatas = new ArrayList<AllFileData>();
    /**
     * Shared by every grid tile: stub image while loading and for empty URIs, RGB_565 bitmaps,
     * cached in memory and on disk.
     */
    private DisplayImageOptions options;
    GridView list_allfile;
    AllFileListAdapter allFileListAdapter;
    LinearLayout lay_bottom,lay_nodatafound;
    TextView text_cancel, text_recover;
    /**
     * Dialog of the running LockAsync; null until the first recovery starts, then reused by its
     * progress and completion callbacks.
     */
    ProgressDialog loading = null;
    ImageLoader imageLoader;
    ImageView iv_nodata;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_photo_recovery);

            imageLoader = ImageLoader.getInstance();
            // The singleton loader must be configured before the adapter's first displayImage
            // call, which is why this runs before the adapter is set.
            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
            options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.iv_photo_back)
                    .showImageForEmptyUri(R.drawable.iv_photo_back)
                    .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory()
                    .cacheOnDisc()
                    .build();

            list_allfile = findViewById(R.id.list_allfile);
            lay_bottom = findViewById(R.id.lay_bottom);
            text_cancel = findViewById(R.id.text_cancel);
            text_recover = findViewById(R.id.text_recover);
            lay_nodatafound = findViewById(R.id.lay_nodatafound);
            iv_nodata = findViewById(R.id.iv_nodata);
            // The adapter starts empty; getdata fills it once the background scan is done.
            allFileListAdapter = new AllFileListAdapter(this);
            list_allfile.setAdapter(allFileListAdapter);

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // countFile adds into the folderDatas field and returns that same list, so the
                    // assignment changes nothing; calling it again without clearing would add every
                    // folder twice. The walk runs here, off the UI thread.
                    folderDatas = countFile(Environment.getExternalStorageDirectory().getPath());
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    try {
                        // getdata has to wait for the scan because it reads folderDatas, and it
                        // has to run here on the UI thread because it changes view visibility and
                        // the adapter.
                        getdata();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    // Recursively collects hidden folders (except .thumbnails) below the given path.
    public ArrayList<AllFileData> countFile(String filePath) {
        File directory = new File(filePath);
        File[] files = directory.listFiles();

        // listFiles gives null for unreadable paths or non-directories, so the null check keeps
        // the loop from failing on those.
        if (directory.exists() && directory.isDirectory() && files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // On Android, File.isHidden is true when the name starts with a dot.
                    if (file.isHidden() && !file.getName().equals(".thumbnails")) {
                        AllFileData allFileData = new AllFileData();
                        allFileData.foldername = file.getAbsolutePath();
                        folderDatas.add(allFileData);

                    }
                    // Recursion enters every subdirectory, hidden or not, so /sdcard/.a/.b adds
                    // both .a and .b. All calls add to the same field, so the return values of the
                    // nested calls are not needed.
                    countFile(file.getAbsolutePath());
                }
            }
        }

        return folderDatas;
    }
    /**
     * Only files directly inside each collected folder are checked; subfolders are not searched
     * here, since countFile has already listed them as separate entries.
     */
    public void getdata() {
        // Group j is used when position j of the comma-separated "iamge" preference is "true". For
        // example, "true,false,true" selects jpg/jpeg/gif and apx/apng/pic.
        String iamge_media[] = {"jpg,jpeg,gif", "png,pmg,pgf", "apx,apng,pic", "cpc,cpg,cps", "jp2,jpc,jps", "wbmp,wbz,webp", "xcf,xpm,yuv"};

        for (int i = 0; i < folderDatas.size(); i++) {
            File f = new File(folderDatas.get(i).foldername);
            File file[] = f.listFiles();

            if (file != null) {

                for (File iamges : file) {
                    if (iamges != null && iamges.isFile()) {
                        // An empty preference falls back to the fixed extension list in the else
                        // branch.
                        if(!Utils.getFromUserDefaults(getApplicationContext(),"iamge").equals("")){
                            ArrayList<String> iamgeArray = new ArrayList<String>();
                            String types = Utils.getFromUserDefaults(getApplicationContext(),"iamge");
                            // Flags past the seventh would index beyond iamge_media and throw,
                            // which the catch around getdata swallows, leaving the grid unset.
                            String flags[] = types.split(",");

                            for (int j = 0; j < flags.length; j++) {
                                if (flags[j].equals("true")) {
                                    iamgeArray.add(iamge_media[j]);
                                }
                            }

                            for (int j = 0; j < iamgeArray.size(); j++) {
                                String extensions[] = iamgeArray.get(j).split(",");
                                for (String extension : extensions) {

                                    // Matching is a case-sensitive suffix test on the name, so
                                    // "photo.JPG" is not listed when only "jpg" is selected.
                                    if (iamges.getName().endsWith("." + extension)) {
                                        Log.e("folder name", iamges.getName());
                                        AllFileData allFileData = new AllFileData();
                                        allFileData.filename = iamges.getName();
                                        // Integer division gives whole megabytes: a 900 KB file
                                        // stores 0, and a 2.5 MB file stores 2.
                                        allFileData.size = iamges.length() / (1024 * 1024);
                                        allFileData.path = iamges.getAbsolutePath();

                                        allFileDatas.add(allFileData);
                                    }
                                }
                            }
                        }else {

                            // The default set is the first two groups plus apx and apng.
                            if (iamges.getName().endsWith(".jpeg") || iamges.getName().endsWith(".jpg") || iamges.getName().endsWith(".png")
                                    || iamges.getName().endsWith(".gif") || iamges.getName().endsWith(".pmg") || iamges.getName().endsWith(".pgf")
                                    || iamges.getName().endsWith(".apx") || iamges.getName().endsWith(".apng")) {
                                AllFileData allFileData = new AllFileData();
                                allFileData.filename = iamges.getName();
                                allFileData.size = iamges.length() / (1024 * 1024);
                                allFileData.path = iamges.getAbsolutePath();
                                allFileDatas.add(allFileData);
                            }
                        }
                    }
                }
            }
        }


        // With no matches, the grid is hidden and the placeholder image is shown instead.
        if (allFileDatas.size() > 0) {
            lay_nodatafound.setVisibility(View.GONE);
            list_allfile.setVisibility(View.VISIBLE);
            allFileListAdapter.addAll(allFileDatas);

        } else {
            list_allfile.setVisibility(View.GONE);
            lay_nodatafound.setVisibility(View.VISIBLE);
            iv_nodata.setBackgroundResource(R.drawable.iv_allfiles_nodata);
        }

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resetting the adapter and replacing booleanArray clears every check, and
                // reloading the data makes all tiles rebind unselected.
                list_allfile.setAdapter(allFileListAdapter);
                allFileListAdapter.booleanArray = new SparseBooleanArray();
                allFileListAdapter.addAll(allFileDatas);
                lay_bottom.setVisibility(View.GONE);
            }
        });
        text_recover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (allFileListAdapter != null) {

                    ArrayList<String> mTempArry = allFileListAdapter.getCheckedItems();
                    // Nothing starts unless at least one tile is checked.
                    if (mTempArry.size() > 0) {
                        // The folder must exist before the copies open their output files.
                        createRecoverFolder();
                        new LockAsync(mTempArry).execute();
                    }
                }
            }
        });
    }
    /**
     * Copies each given path into recoverFolder off the UI thread, shows "done/total" in the
     * progress dialog, and ends with a toast whose text depends on failed.
     */
    public class LockAsync   extends AsyncTask<Void, String, Void> {

        ArrayList<String> mTempArry;
        /**
         * Set by any copy that throws, and never reset within a task; it selects the warning
         * toast.
         */
        boolean failed;
        public LockAsync(ArrayList<String> mTempArry) {
            this.mTempArry = mTempArry;

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                loading = new ProgressDialog(PhotoRecoveryActivity.this);
                loading.setMessage("Recover photos... ");
                loading.show();
            } catch (Exception e) {
            }

        }

        @Override
        protected Void doInBackground(Void... voids) {
            final int totalProgressTime = mTempArry.size();
            int Counter = 0;
            // Holds the destination names already used in this batch. Three files all named a.jpg
            // become a.jpg, 1_a.jpg and 2_a.jpg, because each try that is already in the set
            // raises n.
            HashSet<String> names = new HashSet<String>();
            for (int i = 0; i < mTempArry.size(); i++) {
                File oldfile = new File(mTempArry.get(i));
                String name = oldfile.getName();
                for (int n = 1; !names.add(name); n++) {
                    name = n + "_" + oldfile.getName();
                }
                try {
                    // A file whose name an earlier file of this batch has gets a number in front;
                    // a failed copy is logged, marks the batch failed, and the count still advances.
                    copyFile(oldfile, new File(recoverFolder + name));

                } catch (IOException e) {
                    e.printStackTrace();
                    failed = true;
                }
                Counter++;
                // After the third of ten files this publishes "3/10".
                publishProgress("" + Counter + "/" + totalProgressTime);

            }

            return null;


        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            // For example, the message becomes "3/10  Recover Photos... ".
            loading.setMessage(""+values[0] + "  Recover Photos... ");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (loading.isShowing()) {
                    loading.dismiss();
                }
            } catch (Exception e) {
            }

            // Hides the bar and clears the selection the same way cancel does, so the next choice
            // starts from nothing checked.
            lay_bottom.setVisibility(View.GONE);
            list_allfile.setAdapter(allFileListAdapter);
            allFileListAdapter.booleanArray = new SparseBooleanArray();
            allFileListAdapter.addAll(allFileDatas);
            Toast.makeText(PhotoRecoveryActivity.this, failed ? "Some Photos Could Not Be Recovered!" : "Photos Recover Done!Please Check MyDataRecovery Folder On Your InternalStorage.",
                    Toast.LENGTH_LONG).show();



        }
    }
    /**
     * mkdirs also creates the MyDataRecovery parent when it is missing.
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
     * When source and destination have the same absolute path, this returns true without copying.
     * Otherwise it streams the file into destFile, which FileOutputStream truncates or creates.
     * The nested finally blocks close the output and then the input even when reading or writing
     * throws, and the IOException still reaches the caller.
     */
    private boolean copyFile(File sourceFile, File destFile)throws IOException {

        if(sourceFile.getAbsolutePath().equals(destFile.getAbsolutePath())){
            return true;
        }else{

            InputStream oInStream = new FileInputStream(sourceFile);
            try {
                OutputStream oOutStream = new FileOutputStream(destFile);
                try {
                    int len;
                    byte[] buffer = new byte[1024];
                    // read returns -1 at end of file, and the loop stops there. Each pass writes
                    // only the len bytes that were filled.
                    while ((len = oInStream.read(buffer)) > 0) {
                        oOutStream.write(buffer, 0, len);
                    }
                } finally {
                    oOutStream.close();
                }
            } finally {
                oInStream.close();
            }
            return true;
        }

    }
    @Override
    protected void onResume() {
        super.onResume();


    }
    /**
     * Keeps its own list of entries and tracks checks by position in booleanArray. The activity
     * replaces that array and reloads the data to clear all checks.
     */
    public class AllFileListAdapter extends BaseAdapter {
        SparseBooleanArray booleanArray;

        View.OnClickListener mClickListener;

        private LayoutInflater infalter;
        private Activity mContext;
        public int REQEUEST_OTHER_PROFILE = 15;
        private ArrayList<AllFileData> data = new ArrayList<AllFileData>();

        public AllFileListAdapter(Activity context) {

            this.infalter = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mContext = context;
            booleanArray = new SparseBooleanArray();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public AllFileData getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Replaces the adapter's contents with the given entries and then redraws the grid.
         */
        public void addAll(List<AllFileData> data) {
            try {

                this.data.clear();
                this.data.addAll(data);
            } catch (Exception e) {
                e.printStackTrace();
            }

            notifyDataSetChanged();
        }

        /**
         * Returns the paths of the checked positions in list order. Positions beyond the current
         * data are ignored.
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
         * Counts the checked positions among the current items; the tap handler uses this count to
         * decide whether the bottom bar shows.
         */
        public Integer getCheckedCountForTextView() {
            Integer count = 0;
            for (int i = 0; i < data.size(); i++) {
                if (booleanArray.get(i)) {
                    count++;
                }
            }
            return count;
        }
        /**
         * Appends one entry and redraws without clearing the existing ones.
         */
        public void AddItem(AllFileData allFileData) {
            try {

                this.data.add(allFileData);
            } catch (Exception e) {
                e.printStackTrace();
            }

            notifyDataSetChanged();
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // A tile layout is inflated only when the grid has no recycled view to give. Its child
            // views are cached in the tag for later binds.
            if (convertView == null) {
                convertView = infalter.inflate(R.layout.list_item_gallary, null);
                holder = new ViewHolder();
                holder.iv_switch = convertView.findViewById(R.id.iv_switch);
                holder.iv_img = convertView.findViewById(R.id.iv_img);
                holder.picture1 = convertView.findViewById(R.id.picture1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {

                // Selection is read from booleanArray on every bind, so a recycled view shows the
                // state of its new position and not its old one.
                boolean state = booleanArray.get(position);
                Log.e("state",String.valueOf(state));
                if (state) {
                    holder.iv_switch.setBackgroundResource(R.drawable.switch_off);
                    holder.picture1.setBackgroundColor(Color.parseColor("#55000000"));

                } else {
                    holder.iv_switch.setBackgroundResource(0);
                    holder.picture1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }

                final ViewHolder finalHolder = holder;
                String imagepath = "file://"+data.get(position).path;
                // Loads the file URI in the background using the shared options. When it finishes,
                // the listener swaps in a copy whose longer side is 200 px.
                imageLoader.displayImage(imagepath, holder.iv_img, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        finalHolder.iv_img.setImageBitmap(scaleDown(loadedImage, 200, true));
                    }
                });
                // Rebound on every getView so the captured position and holder match the row this
                // view now shows.
                holder.iv_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean state = booleanArray.get(position);
                        if (state) {
                            finalHolder.iv_switch.setBackgroundResource(0);
                            finalHolder.picture1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        }
                        if (!state) {
                            finalHolder.iv_switch.setBackgroundResource(R.drawable.switch_off);
                            finalHolder.picture1.setBackgroundColor(Color.parseColor("#55000000"));
                        }
                        // The toggle is stored after the visuals change, so later binds of this
                        // position show the same state.
                        booleanArray.put(position, !state);
                        // The bottom bar stays visible while at least one tile is checked.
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
         * The smaller of the two ratios keeps the aspect ratio. An 800x600 image with max 200
         * gives ratio 0.25 and becomes 200x150. A 100x50 image gives ratio 2 and is scaled up to
         * 200x100.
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

        /**
         * Holds a tile's child views so each rebind skips the findViewById lookups.
         */
        public class ViewHolder {
            ImageView iv_switch;
            ImageView iv_img;
            ImageView picture1;

        }
    }
}
