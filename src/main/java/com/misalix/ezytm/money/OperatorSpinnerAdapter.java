/*
 * Fills a spinner with operator rows taken from whichever of seven lists is non-null. getCount and
 * getView check the lists in the same fixed order, the declaration order of the fields, and use
 * only the first non-null one. For each row, getView inflates spin_item, sets the operator name,
 * stores the image path and the row's ImageView in shared fields and then calls loadImage.
 * loadImage reads those fields to start a Glide load. The fields are overwritten on every getView
 * call, so loadImage has to run right after they are set.
 */
package com.misalix.ezytm.money;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

final class OperatorSpinnerAdapter extends BaseAdapter{

    /**
     * Callers pass null for the lists they don't use; a non-null but empty list earlier in the
     * order still wins and gives zero rows.
     */
    ArrayList<OperatorSpinnerInfo> spinnerInfos;
    ArrayList<OperatorCode> operatorCodes;
    ArrayList<OperatorItem> operatorItems;
    ArrayList<OperatorInfo> operatorInfos;
    ArrayList<OperatorBasic> operatorBasics;
    ArrayList<OperatorEntry> operatorEntries;
    ArrayList<OperatorDetail> operatorDetails;

    Context context;
    LayoutInflater inflater = null;
    /**
     * Scratch state shared by getView and loadImage; it describes only the row being built at that
     * moment.
     */
    String imageUrl;
    ImageView imageView;
    TextView textView;

    public OperatorSpinnerAdapter(Context context, ArrayList<OperatorSpinnerInfo> spinnerInfos, ArrayList<OperatorCode> operatorCodes, ArrayList<OperatorItem> operatorItems, ArrayList<OperatorInfo> operatorInfos, ArrayList<OperatorBasic> operatorBasics, ArrayList<OperatorEntry> operatorEntries, ArrayList<OperatorDetail> operatorDetails) {
        this.context = context;
        this.spinnerInfos = spinnerInfos;
        this.operatorCodes = operatorCodes;
        this.operatorItems = operatorItems;
        this.operatorInfos = operatorInfos;
        this.operatorBasics = operatorBasics;
        this.operatorEntries = operatorEntries;
        this.operatorDetails = operatorDetails;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * A non-null imageUrl has every '~' removed and is appended to the fixed host, so
     * "~/img/op.png" loads host + "/img/op.png"; a null one loads the bundled operatoricon
     * drawable instead.
     */
    private void loadImage() {
        final DrawableRequestBuilder<?> load;
        if (this.imageUrl != null) {
            // Drop '~' from the server-relative path before prefixing the host
            this.imageUrl = this.imageUrl.replace("~", "");
            String url = "http://operator-images.example" + this.imageUrl;
            load = Glide.with(this.context).load(url);
        } else {
            load = Glide.with(this.context).load(R.drawable.operatoricon);
        }
        // Glide loads asynchronously into the ImageView held at this moment, and centerCrop scales
        // the image to fill that view.
        load.centerCrop().into(this.imageView);
    }

    /**
     * Uses the same list order as getView so the row count matches the rows drawn; with every list
     * null the spinner has zero rows.
     */
    public final int getCount() {
        if (this.spinnerInfos != null) {
            return this.spinnerInfos.size();
        }
        if (this.operatorCodes != null) {
            return this.operatorCodes.size();
        }
        if (this.operatorItems != null) {
            return this.operatorItems.size();
        }
        if (this.operatorInfos != null) {
            return this.operatorInfos.size();
        }
        if (this.operatorBasics != null) {
            return this.operatorBasics.size();
        }
        if (this.operatorEntries != null) {
            return this.operatorEntries.size();
        }
        if (this.operatorDetails != null) {
            return this.operatorDetails.size();
        }
        return 0;
    }

    /**
     * Returns the position, not the model object, so callers must look the entry up in their own
     * list.
     */
    public final Object getItem(int position) {
        return position;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so a row never shows
        // another entry's text or image. The null root means the parent's layout params are not
        // applied.
        View v = this.inflater.inflate(R.layout.spin_item, null);
        this.imageView = (ImageView) v.findViewById(R.id.spinimg);
        this.textView = (TextView) v.findViewById(R.id.spintxt);
        // imageUrl is only set when the item has an image, so an item without one shows the default icon.
        this.imageUrl = null;
        if (this.spinnerInfos != null) {
            OperatorSpinnerInfo operatorSpinnerInfo = this.spinnerInfos.get(position);
            // operator_img is untyped, so toString gives the path in whatever JSON type Gson
            // produced for it.
            if (operatorSpinnerInfo.operatorImage != null) {
                this.imageUrl = operatorSpinnerInfo.operatorImage.toString();
            }
            // A null name leaves the text the spin_item layout defines.
            if (operatorSpinnerInfo.operatorName != null) {
                this.textView.setText(operatorSpinnerInfo.operatorName);
            }
        } else if (this.operatorCodes != null) {
            OperatorCode operatorCode = this.operatorCodes.get(position);
            if (operatorCode.operatorImg != null) {
                this.imageUrl = operatorCode.operatorImg.toString();
            }
            if (operatorCode.operatorName != null) {
                this.textView.setText(operatorCode.operatorName);
            }
        } else if (this.operatorItems != null) {
            OperatorItem operatorItem = this.operatorItems.get(position);
            if (operatorItem.operatorImg != null) {
                this.imageUrl = operatorItem.operatorImg.toString();
            }
            if (operatorItem.operatorName != null) {
                this.textView.setText(operatorItem.operatorName);
            }
        } else if (this.operatorInfos != null) {
            OperatorInfo operatorInfo = this.operatorInfos.get(position);
            if (operatorInfo.operatorImage != null) {
                this.imageUrl = operatorInfo.operatorImage.toString();
            }
            if (operatorInfo.operatorName != null) {
                this.textView.setText(operatorInfo.operatorName);
            }
        } else if (this.operatorBasics != null) {
            OperatorBasic operatorBasic = this.operatorBasics.get(position);
            if (operatorBasic.operatorImg != null) {
                this.imageUrl = operatorBasic.operatorImg.toString();
            }
            if (operatorBasic.operatorName != null) {
                this.textView.setText(operatorBasic.operatorName);
            }
        } else if (this.operatorEntries != null) {
            OperatorEntry operatorEntry = this.operatorEntries.get(position);
            if (operatorEntry.operatorImg != null) {
                this.imageUrl = operatorEntry.operatorImg.toString();
            }
            if (operatorEntry.operatorName != null) {
                this.textView.setText(operatorEntry.operatorName);
            }
        } else if (this.operatorDetails != null) {
            OperatorDetail operatorDetail = this.operatorDetails.get(position);
            if (operatorDetail.operatorImg != null) {
                this.imageUrl = operatorDetail.operatorImg.toString();
            }
            if (operatorDetail.operatorName != null) {
                this.textView.setText(operatorDetail.operatorName);
            }
        } else {
            // Reached only when every list is null, which getCount reports as zero rows; the bare
            // row is returned and no image load starts.
            return v;
        }
        // Runs after the branch above has set imageUrl and imageView for this row, so the image
        // goes into this row's view.
        loadImage();
        return v;
    }
}
