/*
 * Shows the photos in MyDataRecovery/MyRecoverPhoto as a grid, newest first, and opens a
 * full-screen dialog for one photo with share, delete and close buttons. onCreate builds the
 * parallel FilePathStrings and FileNameStrings arrays from the sorted listing and hands them to
 * MyPhotoRecoverAdapter. zoomImage then looks up the tapped position in FilePathStrings, so both
 * arrays must keep the grid's order. After a delete, the activity restarts itself with its own
 * intent instead of editing the arrays, and the grid picks up the change from a fresh listing.
 */
package lanrotix.sddatarecovery.New_App;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import lanrotix.sddatarecovery.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class MyPhotoRecover extends Activity {

	GridView gvimage,gvsticker;
	MyPhotoRecoverAdapter adapter;
	/**
	 * Starts empty so the adapter and zoomImage have an array even when the folder can't be
	 * listed.
	 */
	private String[] FilePathStrings = new String[0];
	private String[] FileNameStrings;
	private Dialog localDialog;
	/**
	 * Starts empty so the length check in onCreate works when storage is not mounted.
	 */
	private File[] listFile = new File[0];
	File file, destination;
	Animation objAnimation;
	TextView tv_folder;

	AdRequest banner_adRequest, interstial_adRequest;
	AdView admob_banner_view_bottom;
	InterstitialAd admob_interstitial;

	/**
	 * The "no files" view that SetTEXTNOFAV shows.
	 */
	LinearLayout txt_nofav;

	@Override
	public void onCreate(Bundle savedInstanceState) {
				
				try {
					super.onCreate(savedInstanceState);
					
					setContentView(R.layout.activity_myrecover_photo_activity);
					
					txt_nofav = findViewById(R.id.ll_nofav);

					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						Log.i("in else of sd card found", "else");
						destination = new File(Environment.getExternalStorageDirectory()+"/MyDataRecovery/MyRecoverPhoto/");
		
						// mkdirs also creates MyDataRecovery if it is missing, and does nothing
						// when the folder already exists.
						destination.mkdirs();
					} else {
						Toast.makeText(MyPhotoRecover.this, "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
					}

					// If storage is not mounted, destination stays null and the folder counts as
					// empty.
					if (destination != null && destination.isDirectory()) {
						listFile = destination.listFiles();
						// newest files first
						Arrays.sort(listFile, new Comparator() {
							public int compare(final Object o1, final Object o2) {
								
								if (((File) o1).lastModified() > ((File) o2).lastModified()) {
									return -1;
								} else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
									return 1;
								} else {
									return 0;
								}
							}

						});
						// Both arrays follow the sorted order, so position i in the grid, in
						// listFile and in FilePathStrings is the same file.
						FilePathStrings = new String[listFile.length];
						FileNameStrings = new String[listFile.length];
						for (int i = 0; i < listFile.length; i++) {
							FilePathStrings[i] = listFile[i].getAbsolutePath();
							FileNameStrings[i] = listFile[i].getName();
						}
					}
					// The grid is still built after this, so the no-files view shows alongside an
					// empty grid.
					if (listFile.length == 0) {
						SetTEXTNOFAV();
					}
					gvimage = findViewById(R.id.gridviewimage);
					
					adapter = new MyPhotoRecoverAdapter(MyPhotoRecover.this, FilePathStrings, FileNameStrings);
					gvimage.setAdapter(adapter);

					gvimage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
							
							zoomImage(position);
						}

					});

									} catch (Exception e) {

					e.toString();

				}

	}

	/**
	 * Loads an image at a power-of-two sample size to limit memory. An IOException is caught, and
	 * then null is returned.
	 */
	public Bitmap decodeFile(File f) {
		Bitmap b = null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			int scale = 1;

			o.inJustDecodeBounds = true;
			// This first pass reads only the dimensions into o, without allocating the pixels.
			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, o);
			in.close();
			// double the sample size while both sides stay at least 390px after halving
			while (o.outWidth / scale / 2 >= 390 && o.outHeight / scale / 2 >= 390) {
				// For a 1600x1200 photo, 800 and 600 both reach 390, so scale becomes 2. Next, 400
				// and 300 fail the test, which leaves scale at 2 and gives an 800x600 bitmap.
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// A sample size of 2 keeps every second pixel in each direction, so memory falls by a
			// factor of four.
			o2.inSampleSize = scale;
			in = new FileInputStream(f);
			b = BitmapFactory.decodeStream(in, null, o2);
			in.close();
		} catch (IOException e) {
			e.toString();
		}
		return b;
	}

	/**
	 * Builds a new dialog on each call. It is a local that hides the localDialog field. The
	 * handlers below capture position and index FilePathStrings as it was loaded in onCreate.
	 */
	private void zoomImage(final int position) {
		try {

			final Dialog localDialog = new Dialog(MyPhotoRecover.this);
			localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			localDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

			localDialog.setContentView(R.layout.folder_dialog);
			TouchImageView localImageView = localDialog.findViewById(R.id.imageView1);

			localImageView.setImageBitmap(decodeFile(new File(FilePathStrings[position])));

			ImageView share_btn = localDialog.findViewById(R.id.share_btn);
			share_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (objAnimation != null) {
						v.startAnimation(objAnimation);
					}
					try {

						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						// The type is always image/jpeg, whatever format the saved file has.
						shareIntent.setType("image/jpeg");
						Uri imageUri = Uri.fromFile(new File(FilePathStrings[position]));
						shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
						startActivity(Intent.createChooser(shareIntent, "Share image using"));
					} catch (Exception e) {
						e.toString();
					}
				}
			});

			ImageView delete_btn = localDialog.findViewById(R.id.delete_btn);

			delete_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (objAnimation != null) {
						v.startAnimation(objAnimation);
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(MyPhotoRecover.this);

					builder.setMessage("Are You Sure You Want to Delete this Image..??");

					builder.setCancelable(true);
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.cancel();
							File file = new File(FilePathStrings[position]);
							// The result of delete is ignored. The restart below lists the folder
							// again either way, so a photo that could not be deleted stays in the
							// grid.
							file.delete();
							adapter.notifyDataSetChanged();
							gvimage.setAdapter(adapter);
							// The current intent is taken before finish so the same screen can be
							// started again with a fresh listing.
							Intent intent = getIntent();
							localDialog.dismiss();
							finish();
							startActivity(intent);

						}
					});
					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							dialog.cancel();
						}
					});
					
					AlertDialog alert = builder.create();
					alert.show();
				}
			});

			ImageView home_btn = localDialog.findViewById(R.id.home_btn);
			home_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (objAnimation != null) {
						v.startAnimation(objAnimation);
					}
					localDialog.dismiss();
					finish();
				}
			});
			localDialog.show();
			localDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * Adds the bitmap to the MediaStore image collection with the title "Title" and parses the
	 * returned string into a Uri.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}

	public void SetTEXTNOFAV() {
			txt_nofav.setVisibility(View.VISIBLE);
		
	}

	
}
