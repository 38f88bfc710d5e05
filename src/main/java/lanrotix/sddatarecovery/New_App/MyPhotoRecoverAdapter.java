/*
 * Feeds MyPhotoRecover's grid with one cell per entry of filepath, so the grid's order is exactly
 * the array's order and each item is its path with its position as id. Only the paths are kept;
 * the filename array passed in is never stored or read.
 */
package lanrotix.sddatarecovery.New_App;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import lanrotix.sddatarecovery.R;

import java.io.File;

/**
 * Grid adapter of MyPhotoRecover: one square cell a photo, in the order of filepath.
 */
public class MyPhotoRecoverAdapter extends BaseAdapter {

    private MyPhotoRecover activity;
    private String[] filepath;
    private LayoutInflater infalter;

    public MyPhotoRecoverAdapter(MyPhotoRecover activity, String[] filepath, String[] filename) {
        this.activity = activity;
        this.filepath = filepath;
        infalter = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return filepath.length;
    }

    @Override
    public Object getItem(int position) {
        return filepath[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is, and only a null convertView inflates
        // myrecover_photo_item; that layout's root must be a SquareImageView or this cast fails.
        SquareImageView image = (SquareImageView) convertView;
        if (image == null) {
            image = (SquareImageView) infalter.inflate(R.layout.myrecover_photo_item, parent, false);
        }
        // The bitmap is decoded through the activity on every bind, including each rebind of a
        // recycled cell.
        image.setImageBitmap(activity.decodeFile(new File(filepath[position])));
        return image;
    }
}
