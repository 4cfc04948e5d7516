/*
 * onCreate decodes the image file into imageBitmap and sizes the view to fit the screen. Pen
 * touches add Stroke edits, and text coming back through editTextDone adds Text edits. No edit is
 * ever drawn onto imageBitmap. After each change, showEdits copies it and replays the whole edits
 * list, in order, onto the copy. Undo and redo move the most recent edit between edits and
 * redoEdits. Any new edit empties redoEdits. When a "res_id" extra is given, only that drawable is
 * shown and nothing can be drawn or saved.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Fragment.WizColorFragment;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp_nuhs.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Shows an image to annotate: text in the chosen colour, pen strokes, undo and redo. Save writes
 * the edited image beside the original and returns its path as "image_url" with the "position"
 * the caller gave.
 */
public class ImageViewActivity extends Activity implements View.OnClickListener, WizColorFragment.ColorListener{

	private ImageView imageView,unsupportImageView;
	private Button textBtn,penBtn,colorBtn,redoBtn,undoBtn;
	private Button backBtn,saveBtn;
	/**
	 * The decoded original; it stays unedited so that undo can rebuild the picture from scratch.
	 */
	private Bitmap imageBitmap;
	/**
	 * Taken from the "position" extra (1000 when absent) and sent back unchanged when saving.
	 */
	private int position;
	private int screenWidth=0;
	private int screenHeight=0;
	private Animation upAnim,downAnim;
	private TextViewWindow textContainer;
	private String path2img;
	/**
	 * The colour for new strokes and text; edits already made keep the colour their Paint got when
	 * they were built.
	 */
	private int color;
	private boolean isPen;
	// each edit draws itself on a canvas; undone edits wait in redoEdits
	private ArrayList<Edit> edits=new ArrayList<Edit>();
	private ArrayList<Edit> redoEdits=new ArrayList<Edit>();

	/**
	 * Each edit draws in bitmap pixels, because the canvas it gets wraps a full-size copy of the
	 * image.
	 */
	private interface Edit{
		void draw(Canvas canvas);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_view_layout);
		imageView=(ImageView)findViewById(R.id.mp_imageview);
		unsupportImageView=(ImageView)findViewById(R.id.unsupport_image);
		textContainer=(TextViewWindow)findViewById(R.id.ann_text_container);
		textBtn=(Button)findViewById(R.id.ann_text_btn);
		textBtn.setOnClickListener(this);
		penBtn=(Button)findViewById(R.id.ann_pen_btn);
		penBtn.setOnClickListener(this);
		colorBtn=(Button)findViewById(R.id.ann_color_btn);
		colorBtn.setOnClickListener(this);
		redoBtn=(Button)findViewById(R.id.ann_redo_btn);
		redoBtn.setOnClickListener(this);
		undoBtn=(Button)findViewById(R.id.ann_undo_btn);
		undoBtn.setOnClickListener(this);
		backBtn=(Button)findViewById(R.id.draw_back_btn);
		backBtn.setOnClickListener(this);
		saveBtn=(Button)findViewById(R.id.draw_save_btn);
		saveBtn.setOnClickListener(this);
		color=getResources().getColor(R.color.black);
		// upAnim slides a view up from one own height below into place; downAnim slides it from
		// its place down by one own height; both take 300 ms.
		upAnim=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		upAnim.setDuration(300);
		downAnim=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		downAnim.setDuration(300);
		position=getIntent().getIntExtra("position", 1000);
		int res=getIntent().getIntExtra("res_id", 0);
		// With a drawable resource the method returns before the screen size, image loading and
		// touch listener are set up, so imageBitmap stays null and Save just closes the screen.
		if(res!=0){
			unsupportImageView.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			unsupportImageView.setBackground(getResources().getDrawable(res));
			return;
		}
		setScreenSize();
		path2img=getIntent().getStringExtra("image_uri");
		File image=new File(path2img);
		// A missing file leaves imageBitmap null, so touches are ignored and Save closes the
		// screen without a result.
		if(image.exists()){
			setImageView(image.getAbsolutePath());
		}
		imageView.setOnTouchListener(new View.OnTouchListener() {
			// Created on each ACTION_DOWN and extended by the later events of the same gesture.
			private Path path;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unhandled when not in pen mode or when no image
				// was loaded.
				if(!isPen||imageBitmap==null){
					return false;
				}
				// from the view's size to the bitmap's
				float x=event.getX()*imageBitmap.getWidth()/Math.max(v.getWidth(), 1);
				float y=event.getY()*imageBitmap.getHeight()/Math.max(v.getHeight(), 1);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					path=new Path();
					path.moveTo(x, y);
					// The stroke holds this same Path object, so the lineTo calls on later events
					// grow the stroke already stored in edits.
					addEdit(new Stroke(path, color));
					break;
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
					path.lineTo(x, y);
					// Each move redraws the whole composite, with every edit in edits.
					showEdits();
					break;
				}
				return true;
			}
		});

	}

	private void setScreenSize() {
		// getRealSize exists from API 17; older devices use the display metrics.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
			Point size=new Point() ;
				try {
					getWindowManager().getDefaultDisplay().getRealSize(size);
					screenWidth=size.x;
					screenHeight=size.y;
				} catch (NoSuchMethodError e) {
					// If getRealSize is missing, screenWidth and screenHeight stay 0.
					Log.i("error", "it can't work");
					
				}
		}else{
			DisplayMetrics dm=new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth=dm.widthPixels;
			screenHeight=dm.heightPixels;
		}
	}

	private void setImageView(String abs) {
		BitmapFactory.Options opts=new BitmapFactory.Options();
		opts.inPreferredConfig=Bitmap.Config.ARGB_8888;
		opts.inPurgeable=true;
		opts.inInputShareable=true;
		try {
			configImage(abs, opts);
		} catch (OutOfMemoryError e) {
			// retry at half resolution
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
			// A sample size of 2 halves each dimension: a 4000x3000 image decodes as 2000x1500, a
			// quarter of the pixels. A second OutOfMemoryError is not caught.
			opts.inSampleSize=2;
			configImage(abs, opts);
		}
	}

	private void configImage(String abs,BitmapFactory.Options opts) {
		RelativeLayout.LayoutParams layout=(RelativeLayout.LayoutParams)imageView.getLayoutParams();
		imageBitmap=BitmapFactory.decodeFile(abs, opts);
		// A file that is not an image decodes to null and leaves the view empty.
		if(imageBitmap==null){
			return;
		}
		// If either side reaches the screen size, the image is scaled; otherwise it is shown at
		// its own pixel size.
		if((imageBitmap.getHeight()>=screenHeight||imageBitmap.getWidth()>=screenWidth)){
			layout=getResizeLayout(layout,imageBitmap);
		}else{
			layout.width=imageBitmap.getWidth();
			layout.height=imageBitmap.getHeight();
		}
		imageView.setLayoutParams(layout);
		BitmapDrawable background=new BitmapDrawable(getResources(), imageBitmap);
		try {
			// setBackground exists from API 16; older devices throw NoSuchMethodError and use
			// setBackgroundDrawable.
			imageView.setBackground(background);
		} catch (NoSuchMethodError e) {
			imageView.setBackgroundDrawable(background);
		}
	}

	/**
	 * Landscape or square bitmaps are fitted to the screen width, portrait ones to the screen
	 * height less 164 px. Example on 1080x1920: a 3000x2000 bitmap gives ratio 0.36 and a 1080x720
	 * view; a 1000x3000 bitmap gives ratio 1756/3000 and a 585x1756 view.
	 */
	private RelativeLayout.LayoutParams getResizeLayout(RelativeLayout.LayoutParams layout,Bitmap bitmap) {
		float ratio=0;
		if(bitmap.getWidth()>=bitmap.getHeight()){
			ratio=screenWidth/(float)bitmap.getWidth();
		}else{
			ratio=(float)(screenHeight-164)/(float)bitmap.getHeight();
		}
		layout.width=(int) (bitmap.getWidth()*ratio);
		layout.height=(int)(bitmap.getHeight()*ratio);
		return layout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ann_text_btn:
			// Pen mode is switched off so that touches do not draw while the text window is open.
			isPen=false;
			textContainer.showWindow();
			break;
		case R.id.ann_pen_btn:
			isPen=!isPen;
			penBtn.setSelected(isPen);
			break;
		case R.id.ann_color_btn:
			popupColorDialog();
			break;
		case R.id.ann_undo_btn:
			// Undo and redo work as two stacks. Example: with edits A,B,C, two undos leave edits A
			// and redoEdits C,B; a redo then brings back B.
			if(!edits.isEmpty()){
				redoEdits.add(edits.remove(edits.size()-1));
				showEdits();
			}
			break;
		case R.id.ann_redo_btn:
			if(!redoEdits.isEmpty()){
				edits.add(redoEdits.remove(redoEdits.size()-1));
				showEdits();
			}
			break;
		case R.id.draw_back_btn:
			finish();
			break;
		case R.id.draw_save_btn:
			saveImage();
			break;
		}
	}

	@Override
	public void colorChanged(int res) {
		// res is a colour resource id; it is resolved to a colour value for new edits and also set
		// as the colour button's background.
		color=getResources().getColor(res);
		setColorBtnColor(res);
	}

	private void addEdit(Edit edit){
		edits.add(edit);
		// Once a new edit is added, edits that were undone earlier can no longer be redone.
		redoEdits.clear();
		showEdits();
	}

	// the original image with every edit drawn over it
	private Bitmap drawEdits(){
		// A mutable copy is needed for a Canvas and keeps imageBitmap clean; each call allocates a
		// new full-size bitmap.
		Bitmap bitmap=imageBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas=new Canvas(bitmap);
		for(Edit edit:edits){
			edit.draw(canvas);
		}
		return bitmap;
	}

	private void showEdits(){
		imageView.setBackground(new BitmapDrawable(getResources(), drawEdits()));
	}

	private void saveImage(){
		// Finishing without setResult gives the caller RESULT_CANCELED.
		if(imageBitmap==null){
			finish();
			return;
		}
		// The new file goes in the same directory as the original, named "ANN_" plus
		// Utils.getFileNameByDate() plus ".jpg"; the original file is not overwritten.
		File file=new File(new File(path2img).getParent(), "ANN_"+Utils.getFileNameByDate()+".jpg");
		try {
			FileOutputStream out=new FileOutputStream(file);
			// Renders the current edits again and writes them as JPEG at quality 90.
			drawEdits().compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			Toast.makeText(this, "Save failed: "+e.toString(), Toast.LENGTH_LONG).show();
			// After a failed write, the screen stays open with all edits kept, so Save can be
			// tried again.
			return;
		}
		Intent intent=new Intent();
		intent.putExtra("position", position);
		intent.putExtra("image_url", file.getAbsolutePath());
		setResult(RESULT_OK, intent);
		finish();
	}

	private static class Stroke implements Edit{
		private final Path path;
		private final Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);

		Stroke(Path path,int color){
			this.path=path;
			paint.setColor(color);
			paint.setStyle(Paint.Style.STROKE);
			// The width of 6 is in bitmap pixels, so on screen it looks thinner or thicker
			// depending on how much the image is scaled.
			paint.setStrokeWidth(6);
		}

		@Override
		public void draw(Canvas canvas){
			canvas.drawPath(path, paint);
		}
	}

	private static class Text implements Edit{
		private final String text;
		private final Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);

		Text(String text,int size,int color){
			this.text=text;
			paint.setColor(color);
			// The size is doubled: 16 gives 32 px text.
			paint.setTextSize(size*2);
		}

		@Override
		public void draw(Canvas canvas){
			// Every text edit is drawn at the top left with its baseline 20 px below the text
			// size, so a second text lands on top of the first; for example, a size of 32 puts the
			// baseline at y=52.
			canvas.drawText(text, 20, 20+paint.getTextSize(), paint);
		}
	}


	public void setColorBtnColor(int res){
		colorBtn.setBackgroundResource(res);
	}

	private void popupColorDialog()  
	{  
		FragmentTransaction ft=getFragmentManager().beginTransaction();
		// The colour picked in this dialog comes back through colorChanged.
		WizColorFragment colorFragment=WizColorFragment.getInstance(0);
		colorFragment.show(ft,"dialog");
	}  


	public ImageView getDrawingView(){
		return imageView;
	}


	public Animation getUpAnim() {
		return upAnim;
	}


	public Animation getDownAnim() {
		return downAnim;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(imageBitmap!=null){
			imageBitmap.recycle();
			// Clearing the field after recycle lets the null checks elsewhere treat the image as
			// gone.
			imageBitmap=null;
		}
	}

	public void editTextDone(String text,int size){
		// TextViewWindow hands over the text size as its second value
		if(!Utils.isBlank(text)&&imageBitmap!=null){
			addEdit(new Text(text, size, color));
		}
	}


}
