/*
 * A slide-in panel for entering a piece of text and picking its size, built from a layout inflated
 * into this LinearLayout. Its context must be an ImageViewActivity: showing and closing use that
 * activity's up and down animations, and Done hands the activity the entered text and the chosen
 * size. Cancel only closes the panel.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvivan.wizlearnapp_nuhs.R;

public class TextViewWindow extends LinearLayout implements View.OnClickListener,SeekBar.OnSeekBarChangeListener{
       private Context context;
       private Button cancelBtn;
       private Button doneBtn;
       private TextView sizeTV;
       private EditText editText;

       public TextViewWindow(Context context, AttributeSet attrs,int defStyle) {
            super(context, attrs,defStyle);
            init(context);
       }
       public TextViewWindow(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
       }
       public TextViewWindow(Context context) {
            super(context);
            init(context);
       }
       private void init(Context context) {
           this.context=context;
           setupViews();
       }
       private void setupViews(){
           View layout = View.inflate(context, R.layout.text_container_layout, this);
           editText = (EditText)findViewById(R.id.text_editview);
           sizeTV = (TextView)findViewById(R.id.text_size_tv);
           // The label starts at 12, the same value onProgressChanged shows at progress 0.
           sizeTV.setText("12");

           cancelBtn = (Button) layout.findViewById(R.id.text_cancel_btn);
           cancelBtn.setOnClickListener(this);
           SeekBar sizeSB = (SeekBar) layout.findViewById(R.id.text_size_seekbar);
           sizeSB.setOnSeekBarChangeListener(this);
           doneBtn = (Button)layout.findViewById(R.id.text_done_btn);
           doneBtn.setOnClickListener(this);

       }
       @Override
       public void onClick(View arg0) {
           switch(arg0.getId()){
           case R.id.text_cancel_btn:{
                   closeWindow();
                   break;
           }
           // The size passed on is parsed from the label, not taken from the edit box. parseInt
           // succeeds because this class only ever sets the label to numbers.
           case R.id.text_done_btn:{

                   ((ImageViewActivity)context).editTextDone(editText.getText().toString(),Integer.parseInt(sizeTV.getText().toString()));
                   closeWindow();
                   InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE); 
                   imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); //强制隐藏键盘 
                   break;
           }

           }
       }

       /**
        * Showing makes the view visible before the up animation. Closing starts the down animation
        * and hides the view at once.
        */
       public void showWindow(){
           setVisibility(View.VISIBLE);
           startAnimation(((ImageViewActivity)context).getUpAnim());
       }
       public void closeWindow(){
           startAnimation(((ImageViewActivity)context).getDownAnim());
           setVisibility(View.GONE);
       }


       @Override
       public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
           // The label shows progress plus 12, while the edit box uses progress plus 16. At
           // progress 4 the label reads 16 and the text is drawn at 20 sp.
           sizeTV.setText((arg1+12)+"");
           editText.setTextSize(arg1+16); //字体大小
       }
       @Override
       public void onStartTrackingTouch(SeekBar arg0) {
       }
       @Override
       public void onStopTrackingTouch(SeekBar arg0) {
       }
}
