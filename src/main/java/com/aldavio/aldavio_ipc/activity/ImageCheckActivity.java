/*
 * Shows the one image whose path arrives in the "path" intent extra inside a MyGallery, and lets a
 * two-finger pinch resize the selected view. onCreate records the screen size into public static
 * fields and builds a one-entry path list. It then attaches GalleryAdapter, this activity as touch
 * listener and GalleryChangeListener. onTouch follows finger spacing through pointer-down, move
 * and pointer-up, keeping its progress in isScale, beforeLenght and currentScale, which the
 * selection listener resets. Tapping back_layout finishes the activity.
 */
package com.aldavio.aldavio_ipc.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldavio.aldavio_ipc.R;
import com.aldavio.aldavio_ipc.view.MyGallery;
import com.aldavio.aldavio_ipc.view.MyImageView;

import java.util.ArrayList;

public class ImageCheckActivity extends Activity implements View.OnTouchListener{
	
	private MyGallery gallery; 
	private TextView title_text;
	private RelativeLayout back_layout;
	private Typeface fontFace;
	/**记录是拖拉照片模式还是放大缩小照片模式**/
	private boolean isScale = false;
	private float beforeLenght=0.0f;//两触点距离
	private float afterLenght=0.0f;//两触点距离
	private float currentScale = 1.0f;//当前的图片缩放比例
	/**
	 * Set from the display metrics in onCreate, so both stay 0 until an instance of this activity
	 * has been created.
	 */
	public static int screenWidth;
	public static int screenHeight;
	
	private ArrayList<String> imagePaths = new ArrayList<String>();
	private String imagePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_check_layout);
		MainActivity.setTranslucentStatus(this);
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		fontFace = Typeface.createFromAsset(getAssets(), "fonts/aldavio_ch.ttf");
		// Must be read before getPicPath at the next steps, because getPicPath copies imagePath
		// into the list.
		imagePath = (String)getIntent().getSerializableExtra("path");
		screenWidth=dm.widthPixels;
		screenHeight=dm.heightPixels;
		imagePaths=getPicPath();
		gallery=(MyGallery)findViewById(R.id.mygallery);
		back_layout = (RelativeLayout)findViewById(R.id.back_layout);
		title_text = (TextView)findViewById(R.id.title_text);
		title_text.setTypeface(fontFace);
		back_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setAdapter(new GalleryAdapter(this));
		gallery.setOnTouchListener(this);
		gallery.setOnItemSelectedListener(new GalleryChangeListener());
	}
	
	/**
	 * Decodes the full bitmap from its file on every getView call and never reuses convertView.
	 * When decoding returns null, it returns an empty MyImageView built with 0 by 0 and no layout
	 * params.
	 */
	public class GalleryAdapter extends BaseAdapter{
		private Context context;
		public GalleryAdapter(Context context)
		{
			this.context=context;
		}
		public int getCount() {
			return imagePaths.size();
		}
		public Object getItem(int pos) {
			return null;
		}
		public long getItemId(int pos) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Bitmap bmp=BitmapFactory.decodeFile(imagePaths.get(position));
			MyImageView imageView=null;
			if(bmp!=null)
			{
				imageView=new MyImageView(context,bmp.getWidth(),bmp.getHeight());
				imageView.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.FILL_PARENT, 
						Gallery.LayoutParams.FILL_PARENT));
				imageView.setImageBitmap(bmp);
			}
			else imageView=new MyImageView(context,0,0);
			return imageView;
		}
	}
	
	private class GalleryChangeListener implements AdapterView.OnItemSelectedListener//这个接口是当Gallery被选中添加事件监听
	{

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// A newly selected item starts unscaled with no pinch in progress.
			currentScale=1.0f;
			isScale = false;
			beforeLenght=0.0f;
			afterLenght=0.0f;
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	/**加载图片
	 * @return
	 */
	private ArrayList<String> getPicPath()
	{
		// The list only ever holds imagePath, so the gallery always has exactly one item.
		ArrayList<String> pathArray=new ArrayList<String>();
		pathArray.add(imagePath);
		return pathArray;
	}
	
	/**计算两点间距
	 * @param event
	 * @return float
	 */
	private float spacing(MotionEvent event){
		// Needs at least two pointers. For example, pointers at (0,0) and (30,40) give 50.
		float x = event.getX(0)-event.getX(1);  
		float y = event.getY(0)-event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	public boolean onTouch(View v, MotionEvent event) {
		Log.i("lyc", "touched---------------");
	       // Masking drops the pointer-index bits, so a second finger's down event matches
	       // ACTION_POINTER_DOWN.
	       switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_POINTER_DOWN:
	            beforeLenght = spacing(event);
	            // Fingers 5 px apart or closer do not start scale mode.
	            if (beforeLenght > 5f) {
	            	isScale = true;
	            }
	            break;
	        case MotionEvent.ACTION_MOVE:
	        	if(isScale==true){
	        		afterLenght = spacing(event);
	        		if(afterLenght<5)break;
	        		float gapLenght = afterLenght - beforeLenght;
	                if (gapLenght == 0) {
	                    break;
	                }
	                // For example, beforeLenght 200 and afterLenght 300 give a gap of 100 and
	                // scaleRate 100/1708*2, about 0.117. currentScale then goes from 1.0 to about
	                // 1.117, the width becomes about 536, and since 854*2/1708 is 1 the height
	                // grows by about the gap, to about 954.
	                if (Math.abs(gapLenght) > 5f) {
		            	//设置放大倍数
		        		float scaleRate=(float)gapLenght/(float)1708*(float)2;
		        		Animation myAnimation_Scale = new ScaleAnimation(currentScale, currentScale+scaleRate, currentScale, currentScale+scaleRate, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		        		myAnimation_Scale.setDuration(100);
		        		myAnimation_Scale.setFillAfter(true);
		        		myAnimation_Scale.setFillEnabled(true);
		        		currentScale+=scaleRate;
		        		gallery.getSelectedView().setLayoutParams(new Gallery.LayoutParams((int)(480*currentScale), (int)(currentScale*854)));
		        		// The baseline only moves when a step is applied, so slow movements under
		        		// 5 px add up until they pass the threshold.
		        		beforeLenght = afterLenght;
	                }
	                // 缩放手势中，消费此事件
	                return true;
	        	}
	        	break;
	        case MotionEvent.ACTION_POINTER_UP:
	    	   // Lifting any one of the fingers ends scale mode.
	    	   isScale = false;
	    	   break;
	       }
	       // Returning false leaves the gallery's own touch handling, such as dragging, to run.
	       return false;
	    }
}
