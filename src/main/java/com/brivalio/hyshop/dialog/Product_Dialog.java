/*
 * Full-screen dialog built from a fixed layout, with up to two buttons, optional title image and
 * texts, and an animated content image. The constructor inflates the layout and binds every view,
 * so any setter can be called right after construction and before show(). Title setters reveal
 * their views; setButton1/2 either reveal a button and store its listener or hide it, and onClick
 * forwards taps to the stored listener.
 */
package com.brivalio.hyshop.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivalio.hyshop.R;

public class Product_Dialog extends Dialog implements android.view.View.OnClickListener{
	
	/**
	 * Self-reference handed to the button listeners as their DialogInterface argument.
	 */
	Product_Dialog mdialog=this;
	Context context;
	private View relat;
	private Button but1;
	private Button but2;
	private ImageView titleima;
	private ImageView contentima;
	private TextView titletext;
	private TextView titletext1;
	
	private DialogInterface.OnClickListener mOnClickListener1;
	private DialogInterface.OnClickListener mOnClickListener2;
	public Product_Dialog(Context context) {
		super(context,R.style.Theme_Light_FullScreenDialogAct);
		setContentView(R.layout.mydialog);
		initviews();
	}
	private void initviews() {
		// Taps outside the window do not close it, so closing is left to the button listeners or
		// to the back key as setCancelable allows.
		setCanceledOnTouchOutside(false);
		relat=findViewById(R.id.md_content_ima_relat);
		but1=(Button)findViewById(R.id.md_content_but1);
		but2=(Button)findViewById(R.id.md_content_but2);
		
		titleima=(ImageView)findViewById(R.id.md_title_ima);
		contentima=(ImageView)findViewById(R.id.md_content_ima);
		titletext=(TextView)findViewById(R.id.md_title_text);
		titletext1=(TextView)findViewById(R.id.md_title_text1);
		but1.setOnClickListener(this);
		but2.setOnClickListener(this);
	}
	public void setButton1Background(int id){
		but1.setBackgroundResource(id);
	}
	
	public void setButton2Background(int id){
		but2.setBackgroundResource(id);
	}
	
	public void setButton1textcolor(int id){
		but1.setTextColor(id);
	}
	
	public void setButton2textcolor(int id){
		but2.setTextColor(id);
	}
	
	public void setTitleIma(int id){
		titleima.setVisibility(View.VISIBLE);
		titleima.setImageResource(id);
	}
	public void setTitleText(String content){
		titletext.setVisibility(View.VISIBLE);
		titletext.setText(content);
	}
	public void setTitleText1(String content){
		titletext1.setVisibility(View.VISIBLE);
		titletext1.setText(content);
	}
	/**
	 * Only true does anything: it shows the image container and starts the frame animation, which
	 * needs the image background to be an AnimationDrawable or the cast fails. false leaves the
	 * current visibility unchanged.
	 */
	public void setContentIma(boolean isshow){
		if (isshow) {
			relat.setVisibility(View.VISIBLE);
			AnimationDrawable ad=(AnimationDrawable)contentima.getBackground();
			ad.start();
		}
	}
	
	@SuppressLint("ResourceAsColor")
	public void setButton1(CharSequence text, int deleteDiaTextTrue,DialogInterface.OnClickListener listener){
		// A null text or listener hides the button, which is how a caller gets a one-button
		// dialog. deleteDiaTextTrue is a color value, not a resource id; 0 keeps the current text
		// color.
		if (text==null||listener==null) {
			but1.setVisibility(View.GONE);
		}else {
			but1.setVisibility(View.VISIBLE);
			but1.setText(text);
			if (deleteDiaTextTrue!=0) {
				but1.setTextColor(deleteDiaTextTrue);
			}
			mOnClickListener1=listener;
		}
	}
	@SuppressLint("ResourceAsColor")
	public void setButton2(CharSequence text, int deleteDiaTextTrue,DialogInterface.OnClickListener listener){
		if (text==null||listener==null) {
			but2.setVisibility(View.GONE);
		}else {
			but2.setVisibility(View.VISIBLE);
			but2.setText(text);
			if (deleteDiaTextTrue!=0) {
				but2.setTextColor(deleteDiaTextTrue);
			}
			mOnClickListener2=listener;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Either button passes this dialog and which = 0; nothing dismisses the dialog here, so a
		// listener that wants it closed must call dismiss().
		switch (v.getId()) {
			case R.id.md_content_but1:
				if (mOnClickListener1!=null) {
					mOnClickListener1.onClick(mdialog, 0);
				}
				break;
			case R.id.md_content_but2:
				if (mOnClickListener2!=null) {
					mOnClickListener2.onClick(mdialog, 0);
				}
				break;
		}
	}

}
