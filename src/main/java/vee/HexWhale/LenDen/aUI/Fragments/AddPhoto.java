/*
 * Runs a frameless dialog with five photo slots, each filled from the camera or the gallery, and
 * keeps a running count of filled slots. Tapping a slot stores its request code in selectedImgBtn
 * and opens a chooser. onActivityResult then downsamples the picked picture to about 512 pixels,
 * saves it as a JPEG named after that code, and puts the saved path into the matching slot. A
 * close button deletes a slot's file and clears the slot. Done passes all five paths to
 * SelectAction, and a back key-up finishes the host activity.
 */
package vee.HexWhale.LenDen.aUI.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import vee.HexWhale.LenDen.R;
import vee.HexWhale.LenDen.Utils.GeneralMethods;

public class AddPhoto extends DialogFragment implements View.OnClickListener {

    private TextView countText;
    private TextView text;
    /**
     * Number of slots showing a picture. onCreateView adds one per preloaded path,
     * onActivityResult adds one only when an empty slot is filled, and a close button takes one
     * off after deleting the file.
     */
    private int count;
    Button done;
    Drawable defaultImage;

    /**
     * Read from the fragment arguments in onCreateView and handed unchanged to SelectAction on
     * Done.
     */
    private boolean editMode;
    ImageView back;
    /**
     * Activity request codes that tell onActivityResult whether the result came from the camera or
     * the gallery; which slot to fill is kept separately in selectedImgBtn.
     */
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    ImageView mImg1;
    ImageView mImg2;
    ImageView mImg3;
    ImageView mImg4;
    ImageView mImg5;
    ImageView close1;
    ImageView close2;
    ImageView close3;
    ImageView close4;
    ImageView close5;

    /**
     * RequestCodes for selecting image
     */
    final int picReqCode1 = 1000;
    final int picReqCode2 = 1000 * 2;
    final int picReqCode3 = 1000 * 3;
    final int picReqCode4 = 1000 * 4;
    final int picReqCode5 = 1000 * 5;
    /**
     * Paths of compressed images
     */
    String picturePath1 = "";
    String picturePath2 = "";
    String picturePath3 = "";
    String picturePath4 = "";
    String picturePath5 = "";

    /**
     * Holds one of the picReqCode values, set when a slot is tapped and read in onActivityResult
     * to choose the slot and the output file name, so only the most recently tapped slot receives
     * the next result.
     */
    private int selectedImgBtn;
    /**
     * Static: the list handed to newInstance, which a dialog made without one clears.
     */
    static List<String> picList;

    /**
     * Clears the shared static picList so the dialog opens with empty slots, even if an earlier
     * call had set a list.
     */
    public static AddPhoto newInstance(boolean editMode) {
        AddPhoto frag = new AddPhoto();
        AddPhoto.picList = null;
        Bundle args = new Bundle();
        args.putBoolean("editMode", editMode);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Stores the list in the static field instead of the arguments bundle, and puts no "editMode"
     * flag in the bundle, so this dialog reads editMode as false.
     */
    public static AddPhoto newInstance(List<String> picList) {
        AddPhoto frag = new AddPhoto();
        Bundle args = new Bundle();
        AddPhoto.picList = picList;
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Clears the window background so the layout's own background is what shows behind the
        // dialog.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.add_photo, container, false);
        editMode = getArguments().getBoolean("editMode", false);
        // Every path starts as null, overriding the "" initializers, so a slot that is never
        // filled passes null to SelectAction while a slot emptied by its close button passes "".
        picturePath1 = picturePath2 = picturePath3 = picturePath4 = picturePath5 = null;
        // When a list is present it must hold at least five entries, because indexes 0 to 4 are
        // read directly; a null entry leaves that slot empty.
        if (picList != null) {
            picturePath1 = picList.get(0);
            picturePath2 = picList.get(1);
            picturePath3 = picList.get(2);
            picturePath4 = picList.get(3);
            picturePath5 = picList.get(4);

        }
        done = (Button) v.findViewById(R.id.done);
        // Kept so a close button can restore the add icon after the slot's picture is removed.
        defaultImage = getResources().getDrawable(R.drawable.ic_content_add);
        mImg1 = (ImageView) v.findViewById(R.id.add_item_img_1);
        mImg2 = (ImageView) v.findViewById(R.id.add_item_img_2);
        mImg3 = (ImageView) v.findViewById(R.id.add_item_img_3);
        mImg4 = (ImageView) v.findViewById(R.id.add_item_img_4);
        mImg5 = (ImageView) v.findViewById(R.id.add_item_img_5);
        back = (ImageView) v.findViewById(R.id.ab_back);
        countText = (TextView) v.findViewById(R.id.count);
        text = (TextView) v.findViewById(R.id.text);

        close1 = (ImageView) v.findViewById(R.id.close1);
        close2 = (ImageView) v.findViewById(R.id.close2);
        close3 = (ImageView) v.findViewById(R.id.close3);
        close4 = (ImageView) v.findViewById(R.id.close4);
        close5 = (ImageView) v.findViewById(R.id.close5);

        close1.setOnClickListener(this);
        close2.setOnClickListener(this);
        close3.setOnClickListener(this);
        close4.setOnClickListener(this);
        close5.setOnClickListener(this);

        mImg1.setOnClickListener(this);
        mImg2.setOnClickListener(this);
        mImg3.setOnClickListener(this);
        mImg4.setOnClickListener(this);
        mImg5.setOnClickListener(this);
        done.setOnClickListener(this);
        back.setOnClickListener(this);

		/*
		 * PREVIEW
		 */
        Drawable stub = getResources().getDrawable(R.drawable.ic_content_add);
        mImg1.setImageDrawable(stub);
        mImg2.setImageDrawable(stub);
        mImg3.setImageDrawable(stub);
        mImg4.setImageDrawable(stub);
        mImg5.setImageDrawable(stub);

        // Each preloaded slot raises count and shows its close button, and keeps its path for Done
        // and its close button.
        if (picturePath1 != null) {
            mImg1.setImageBitmap(BitmapFactory.decodeFile(picturePath1));
            close1.setVisibility(View.VISIBLE);
            count++;
        }
        if (picturePath2 != null) {
            mImg2.setImageBitmap(BitmapFactory.decodeFile(picturePath2));
            close2.setVisibility(View.VISIBLE);
            count++;
        }
        if (picturePath3 != null) {
            mImg3.setImageBitmap(BitmapFactory.decodeFile(picturePath3));
            close3.setVisibility(View.VISIBLE);
            count++;
        }
        if (picturePath4 != null) {
            mImg4.setImageBitmap(BitmapFactory.decodeFile(picturePath4));
            close4.setVisibility(View.VISIBLE);
            count++;
        }
        if (picturePath5 != null) {
            mImg5.setImageBitmap(BitmapFactory.decodeFile(picturePath5));
            close5.setVisibility(View.VISIBLE);
            count++;
        }
        resetTextCount();

        return v;
    }

    /**
     * Shows the count with a matching word, for example 1 gives "1 Photo" and 0 or 3 give "0
     * Photos" and "3 Photos", and shows Done only when at least one slot is filled.
     */
    public void resetTextCount() {
        countText.setText(count + "");
        if (count == 1) {
            text.setText("Photo");
        } else
            text.setText("Photos");

        if (count > 0)
            done.setVisibility(View.VISIBLE);
        else
            done.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame with the Holo Light theme, so the dialog draws its own action bar from the
        // add_photo layout.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    private void AnimNext() {
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Applies the back slide transition after the host activity is finished by the back key.
     */
    private void AnimPrev() {
        getActivity().overridePendingTransition(R.anim.android_slide_in_left,
                R.anim.android_slide_out_right);
    }

    /**
     * Function to show a dialog for selecting image from gallery or camera
     */
    private void selectImage() {
        // The chosen option is matched by its label text, so changing a label here also requires
        // changing the matching equals checks below.
        final CharSequence[] items = {"Take Photo", "Choose from Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full picture to temp.jpg in external storage;
                    // onActivityResult later looks for a file with exactly that name.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), "temp.jpg")));
                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult.
                    startActivityForResult(intent, REQUEST_CAMERA);
                } else if (items[item].equals("Choose from Gallery")) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, SELECT_FILE);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        File picFile;
        switch (v.getId()) {
            case R.id.add_item_img_1:
                // Each slot case records its code before the chooser opens, because the chosen
                // activity's result does not identify the slot.
                selectedImgBtn = picReqCode1;

                selectImage();
                break;
            case R.id.add_item_img_2:
                selectedImgBtn = picReqCode2;
                selectImage();
                break;
            case R.id.add_item_img_3:
                selectedImgBtn = picReqCode3;
                selectImage();
                break;
            case R.id.add_item_img_4:
                selectedImgBtn = picReqCode4;
                selectImage();
                break;
            case R.id.add_item_img_5:
                selectedImgBtn = picReqCode5;
                selectImage();
                break;
            case R.id.ab_back:
                dismiss();
                break;
            case R.id.close1:
                // The slot is cleared only if its file still exists on disk; if the file is
                // missing nothing changes and the count is left as it was.
                if (picturePath1 != null) {
                    picFile = new File(picturePath1);
                    if (picFile.exists()) {
                        picFile.delete();
                        mImg1.setImageDrawable(defaultImage);
                        close1.setVisibility(View.GONE);
                        count--;
                        resetTextCount();
                        // Stored as "" rather than null, so Done reports this slot as an empty
                        // string.
                        picturePath1 = "";
                    }
                }
                break;
            case R.id.close2:
                if (picturePath2 != null) {
                    picFile = new File(picturePath2);
                    if (picFile.exists()) {
                        picFile.delete();
                        mImg2.setImageDrawable(defaultImage);
                        close2.setVisibility(View.GONE);
                        count--;
                        resetTextCount();
                        picturePath2 = "";
                    }
                }
                break;
            case R.id.close3:
                if (picturePath3 != null) {
                    picFile = new File(picturePath3);
                    if (picFile.exists()) {
                        picFile.delete();
                        mImg3.setImageDrawable(defaultImage);
                        close3.setVisibility(View.GONE);
                        count--;
                        resetTextCount();
                        picturePath3 = "";
                    }
                }
                break;
            case R.id.close4:
                if (picturePath4 != null) {
                    picFile = new File(picturePath4);
                    if (picFile.exists()) {
                        picFile.delete();
                        mImg4.setImageDrawable(defaultImage);
                        close4.setVisibility(View.GONE);
                        count--;
                        resetTextCount();
                        picturePath4 = "";
                    }
                }
                break;
            case R.id.close5:
                if (picturePath5 != null) {
                    picFile = new File(picturePath5);
                    if (picFile.exists()) {
                        picFile.delete();
                        mImg5.setImageDrawable(defaultImage);
                        close5.setVisibility(View.GONE);
                        count--;
                        resetTextCount();
                        picturePath5 = "";
                    }
                }
                break;
            case R.id.done:
                // All five paths are passed in slot order, whether each is a saved path, null or
                // "".
                DialogFragment dialog = SelectAction.newInstance(editMode,
                        new String[]{picturePath1, picturePath2, picturePath3, picturePath4, picturePath5});
                dialog.show(getFragmentManager(), "SelectAction");
                break;
        }
    }

    /**
     * Function to specify the real path of selected gallery image for
     * compression
     *
     * @param contentUri
     * @return String - genericPath - real path of the selected image
     */
    private String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        // Asks the content resolver for the DATA column of the picked image and returns its file
        // path, or null when the query returns no row.
        Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null,
                null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String tempPath = null;
        boolean fileSelection = false;

        // A cancelled or failed result returns without any change to the slots.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE) {
                fileSelection = true;
                Uri selectedImageUri = data.getData();
                tempPath = getRealPathFromURI(selectedImageUri);

            } else if (requestCode == REQUEST_CAMERA) {
                fileSelection = true;

                // Scans the external storage directory for temp.jpg; if it is not found, f stays
                // the directory itself, which cannot be decoded, so the null-bitmap check below
                // returns.
                File f = new File(Environment.getExternalStorageDirectory().toString());
                for (File temp : f.listFiles()) {
                    if (temp.getName().equals("temp.jpg")) {
                        f = temp;
                        break;
                    }
                }
                tempPath = f.getAbsolutePath();

            }

            if (fileSelection) {
                // Decode image size
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, only the picture's width and height are read into
                // o, no pixels, so the size can be worked out before a full decode.
                BitmapFactory.decodeFile(tempPath, o);

                // The new size we want to scale to
                final int REQUIRED_WIDTH = 512;
                final int REQUIRED_HEIGHT = 512;

                // Find the correct scale value. It should be the power of 2.
                o.inSampleSize = calculateInSampleSize(o, REQUIRED_WIDTH, REQUIRED_HEIGHT);

                // Decode with inSampleSize
                o.inJustDecodeBounds = false;
                // Decodes at one inSampleSize-th of each side, for example a 3000 by 4000 picture
                // with sample size 4 gives a 750 by 1000 bitmap.
                Bitmap bm = BitmapFactory.decodeFile(tempPath, o);
                // No picture could be read (no path, or no camera file): the slot stays as it was.
                if (bm == null) {
                    return;
                }
                // The bitmap and its source path go to GeneralMethods.rotateImage, and its result
                // replaces bm before saving.
                bm = GeneralMethods.rotateImage(bm, tempPath);
                // Named after the slot's request code, for example 2000.jpg for slot 2, so picking
                // again for the same slot overwrites that slot's earlier file.
                File file = new File(Environment.getExternalStorageDirectory().toString(),
                        selectedImgBtn + ".jpg");
                try (FileOutputStream fOut = new FileOutputStream(file)) {
                    // Written as JPEG at quality 85; the stream is closed by the
                    // try-with-resources block whether or not writing succeeds.
                    bm.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                    fOut.flush();
                } catch (Exception e) {
                    // A file that could not be written leaves the slot as it was.
                    e.printStackTrace();
                    bm.recycle();
                    return;
                }
                bm.recycle();
                // From here on the slot refers to the saved copy, not to the camera or gallery
                // original.
                tempPath = file.getAbsolutePath();
            } else {
                return;
            }

            // Only the slot recorded in selectedImgBtn receives the new path; the count rises only
            // if its close button was hidden, so replacing a picture keeps the count unchanged.
            switch (selectedImgBtn) {
                case picReqCode1:
                    picturePath1 = tempPath;
                    mImg1.setImageBitmap(BitmapFactory.decodeFile(picturePath1));
                    if (close1.getVisibility() != View.VISIBLE)
                        count++;
                    resetTextCount();
                    close1.setVisibility(View.VISIBLE);
                    break;
                case picReqCode2:
                    picturePath2 = tempPath;
                    mImg2.setImageBitmap(BitmapFactory.decodeFile(picturePath2));
                    if (close2.getVisibility() != View.VISIBLE)
                        count++;
                    resetTextCount();
                    close2.setVisibility(View.VISIBLE);
                    break;
                case picReqCode3:
                    picturePath3 = tempPath;
                    mImg3.setImageBitmap(BitmapFactory.decodeFile(picturePath3));
                    if (close3.getVisibility() != View.VISIBLE)
                        count++;
                    resetTextCount();
                    close3.setVisibility(View.VISIBLE);
                    break;
                case picReqCode4:
                    picturePath4 = tempPath;
                    mImg4.setImageBitmap(BitmapFactory.decodeFile(picturePath4));
                    if (close4.getVisibility() != View.VISIBLE)
                        count++;
                    resetTextCount();
                    close4.setVisibility(View.VISIBLE);
                    break;
                case picReqCode5:
                    picturePath5 = tempPath;
                    mImg5.setImageBitmap(BitmapFactory.decodeFile(picturePath5));
                    if (close5.getVisibility() != View.VISIBLE)
                        count++;
                    resetTextCount();
                    close5.setVisibility(View.VISIBLE);
                    break;

            }
        }
    }

    /**
     * Function to calculate the power-of-2 sample size used while scaling
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Keeps doubling while both halves stay above the target. For 3000 by 4000 against 512 by
        // 512: halves are 1500 and 2000; at 1 both exceed 512 so it becomes 2, at 2 (750 and 1000)
        // it becomes 4, at 4 (375) it stops and returns 4. A 600 by 600 picture enters the check
        // but its halves of 300 already fail, so it returns 1.
        if (height > reqHeight || width > reqWidth) {

            // Half of the raw height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Double inSampleSize while both halved dimensions stay above
            // the requested height and width.
            while (halfHeight / inSampleSize > reqHeight
                    && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume, after the dialog exists, so the back key can be handled here instead of
        // by the dialog's default behaviour.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Acts only on key-up, yet both key-down and key-up of back return true, so
                    // the dialog never handles back by itself.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        Fragment fr = getFragmentManager().findFragmentByTag("SelectAction");
                        if (fr != null) {
                            ((AddPhoto) fr).dismiss();
                        }
                        Log.d("MyLogs", "BackPressed");
                        // Back finishes the whole host activity rather than only closing this
                        // dialog.
                        getActivity().finish();
                        AnimPrev();
                    }
                    return true;
                }
                return false;
            }
        });
    }
}
