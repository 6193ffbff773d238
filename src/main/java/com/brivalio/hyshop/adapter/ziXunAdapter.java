/*
 * Fills a list view with pharmacist rows. getView inflates or reuses a row, writes the name, job
 * title and store name, and wires the button to open charActivity with the pharmacist's user id as
 * "toUserId". Avatars load off the UI thread through ima1AsyncTask, which is handed to the hosting
 * BaseActivity via putAsyncTaskbit. The row's ImageView tag holds the expected URL, so a late
 * result is only shown if the view still wants it. The Context passed in must be a BaseActivity.
 */
package com.brivalio.hyshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivalio.hyshop.BaseActivity;
import com.brivalio.hyshop.R;
import com.brivalio.hyshop.charActivity;
import com.brivalio.hyshop.util.Http_util;
import com.brivalio.hyshop.util.PharmacistBean;

import java.util.List;

public class ziXunAdapter extends BaseAdapter {
BaseActivity context ;
List<PharmacistBean> list;
	
	public ziXunAdapter(Context context, List<PharmacistBean> list) {
		super();
		// The cast throws ClassCastException for any other Context, and both putAsyncTaskbit and
		// startActivity rely on it.
		this.context = (BaseActivity)context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list contents shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.zixun_item, null);
		}
		// This is final so the click listener captures this row's pharmacist; a recycled row gets
		// a new listener on each call, replacing the old one.
		final PharmacistBean pharmacist = list.get(position);
		ImageView ima1 = (ImageView)convertView.findViewById(R.id.zixun_item_ima1);
		ImageView view = (ImageView)convertView.findViewById(R.id.zixun_item_ima2);
		TextView text1 = (TextView)convertView.findViewById(R.id.zixun_item_text1);
		TextView text2 = (TextView)convertView.findViewById(R.id.zixun_item_text2);
		TextView text3 = (TextView)convertView.findViewById(R.id.zixun_item_text3);
		Button but = (Button)convertView.findViewById(R.id.zixun_item_button);
		but.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,charActivity.class);
				System.out.println(pharmacist.getUserId());
				intent.putExtra("toUserId", pharmacist.getUserId());
				context.startActivity(intent);
			}
			
		});
		
		text1.setText(pharmacist.getName());
		text2.setText(pharmacist.getJobTitle());
		text3.setText(pharmacist.getStoreName());
		// The tag records which URL this ImageView now expects, and onPostExecute compares against
		// it. A recycled row gets the default picture first, so a pharmacist without an avatar
		// never shows the previous one's.
		ima1.setImageResource(R.drawable.head_default);
		ima1.setTag(pharmacist.getHeadimg());
		// No task starts for a null URL, so the row keeps the default picture.
		if (pharmacist.getHeadimg()!=null) {
			context.putAsyncTaskbit(new ima1AsyncTask(ima1, pharmacist.getHeadimg()));
		}
		return convertView;
	}
	/**
	 * 头像LOGO获取
	 */
	class  ima1AsyncTask extends AsyncTask<Void,Void, Bitmap>{
		ImageView ima;
		String imaurl;
		
		public ima1AsyncTask(ImageView ima, String imaurl) {
			super();
			this.ima = ima;
			this.imaurl = imaurl;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
					if (result!=null) {
						// The tag check drops bitmaps for rows recycled to another pharmacist
						// while loading, e.g. URL A arriving after the tag became B.
						if (ima.getTag()!=null) {
							if (ima.getTag().equals(imaurl)) {
								ima.setImageBitmap(result);
							}
						}	
						
					}
			
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = null;
			bitmap=Http_util.sendgGetima(imaurl);
				if (bitmap!=null) {
					System.out.println(bitmap);

				}else {
					// A null from Http_util passes through, and onPostExecute then leaves the
					// image unchanged.
					bitmap = null;
				}
			
			
			return bitmap;
		}
		
	}
}
