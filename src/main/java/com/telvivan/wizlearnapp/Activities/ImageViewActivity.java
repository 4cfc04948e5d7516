package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Fragment.WizColorFragment;
import com.telvivan.wizlearnapp_nuhs.R;

import java.io.File;

public class ImageViewActivity extends Activity implements View.OnClickListener{

	private ImageView imageView,unsupportImageView;
	private Button textBtn,penBtn,colorBtn,redoBtn,undoBtn;
	private Button backBtn,saveBtn;
	private Bitmap imageBitmap;
	private int position;
	private int screenWidth=0;
	private int screenHeight=0;
	private Animation upAnim,downAnim;
	private TextViewWindow textContainer;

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
		position=getIntent().getIntExtra("position", 1000);
		int res=getIntent().getIntExtra("res_id", 0);
		if(res!=0){
			unsupportImageView.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			unsupportImageView.setBackground(getResources().getDrawable(res));
			return;
		}
		setScreenSize();
		String path2img=getIntent().getStringExtra("image_uri");
		File image=new File(path2img);
		if(image.exists()){
			setImageView(image.getAbsolutePath());
		}

	}

	private void setScreenSize() {
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			Point size=new Point() ;
				try {
					getWindowManager().getDefaultDisplay().getRealSize(size);
					screenWidth=size.x;
					screenHeight=size.y;
				} catch (NoSuchMethodError e) {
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
			opts.inSampleSize=2;
			configImage(abs, opts);
		}
	}

	private void configImage(String abs,BitmapFactory.Options opts) {
		RelativeLayout.LayoutParams layout=(RelativeLayout.LayoutParams)imageView.getLayoutParams();
		imageBitmap=BitmapFactory.decodeFile(abs, opts);
		if((imageBitmap.getHeight()>=screenHeight||imageBitmap.getWidth()>=screenWidth)){
			layout=getResizeLayout(layout,imageBitmap);
		}else{
			layout.width=imageBitmap.getWidth();
			layout.height=imageBitmap.getHeight();
		}
		imageView.setLayoutParams(layout);
		BitmapDrawable background=new BitmapDrawable(getResources(), imageBitmap);
		try {
			imageView.setBackground(background);
		} catch (NoSuchMethodError e) {
			imageView.setBackgroundDrawable(background);
		}
	}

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
	}


	public void setColorBtnColor(int res){
		colorBtn.setBackgroundResource(res);
	}

	private void popupColorDialog()  
	{  
		FragmentTransaction ft=getFragmentManager().beginTransaction();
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
			imageBitmap=null;
		}
	}

	public void editTextDone(String text,int ColorIndex){

	}


}
