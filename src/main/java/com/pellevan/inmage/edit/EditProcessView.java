/*
 * Shows the ten edit tools as a horizontal strip, one icon and caption per tool, and reports which
 * tool the user selects. An inner adapter builds each item from two parallel arrays indexed by
 * list position. That position is the same number as the matching PROCESS_ constant, so the
 * selection callback passes it straight to the registered listener as the tool id.
 */
package com.pellevan.inmage.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellevan.common.HorizontalListView;
import com.pellevan.inmage.R;

public class EditProcessView extends HorizontalListView {
    public final static int PROCESS_EXPOSURE   = 0;
    public final static int PROCESS_CONTRAST   = 1;
    public final static int PROCESS_CROP       = 2;
    public final static int PROCESS_ROTATE     = 3;
    public final static int PROCESS_FADE       = 4;
    public final static int PROCESS_NOISE      = 5;
    public final static int PROCESS_VIGNETTE   = 6;
    public final static int PROCESS_HIGHLIGHTS = 7;
    public final static int PROCESS_SHADOWS    = 8;
    public final static int PROCESS_TONE       = 9;

	public interface OnProcessListener {
		public void onProcessChanged(int process);
	}

    /**
     * Icons in PROCESS_ constant order. getCount takes this array's length, so mLabel needs at
     * least as many entries, in the same order, for getView to find a caption for every position.
     */
    static final int[] mResId = {
            R.drawable.edit_exposure,
            R.drawable.edit_contrast,
            R.drawable.edit_crop,
            R.drawable.edit_rotate,
            R.drawable.edit_fade,
            R.drawable.edit_noise,
            R.drawable.edit_vignette,
            R.drawable.edit_highlights,
            R.drawable.edit_shadows,
            R.drawable.edit_tone
        };

    /**
     * Captions shown under each icon, matched by index to mResId; index 5, PROCESS_NOISE, is shown
     * as GRAIN.
     */
    static final String[] mLabel = {
            "EXPOSURE", "CONTRAST", "CROP", "ROTATE", "FADE", "GRAIN", "VIGNETTE", "HIGHLIGHTS", "SHADOWS", "TONE"
        };

	private OnProcessListener mOnProcessListener;
	
	public EditProcessView(Context context) {
		super(context, null);
		init();
	}

	public EditProcessView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		ProcessAdapter adapter = new ProcessAdapter(getContext());
		setAdapter(adapter);
		
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
			}
		});

		// Selection, not click, drives the tool change: the selected position is forwarded
		// unchanged as the process id, so position 2 gives PROCESS_CROP. With no listener set, the
		// selection is dropped.
		setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(android.widget.AdapterView<?> arg0, View arg1, int position, long arg3) {
				if(mOnProcessListener != null)
					mOnProcessListener.onProcessChanged(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	public void setOnProcessListener(OnProcessListener listener) {
		mOnProcessListener = listener;
	}
	
	class ProcessAdapter extends BaseAdapter {

	    private Context mContext;

	    public ProcessAdapter(Context context) {
	        mContext = context;
	    }

	    public int getCount() {
	        return mResId.length;
	    }

	    public Object getItem(int position) {
	        return null;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    /**
	     * Reuses a recycled item view when one is offered and inflates process_item only
	     * otherwise. Either way the image and caption are overwritten for this position, so
	     * nothing from the recycled item's old position stays visible.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View v;
	        LayoutInflater li = LayoutInflater.from(getContext());
	        if (convertView == null) {
	            v = li.inflate(R.layout.process_item, parent, false);
	        } else {
	            v = convertView;
	        }
	        ImageView i = (ImageView)v.findViewById(R.id.image);
	        i.setImageResource(mResId[position]);
	        ((TextView)v.findViewById(R.id.textView)).setText(mLabel[position]);
	        return v;
	    }

	}
}
