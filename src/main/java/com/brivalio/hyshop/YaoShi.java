/*
 * Lists pharmacist conversations loaded by ToUserTableDao.queryAll(1), showing each entry's user
 * id, last message and unread count. Tapping an entry opens charActivity with that id as
 * "toUserId". The activity starts WebSocketService and reloads the list on resume and whenever the
 * update broadcast arrives. The adapter always reads the current list field, so replacing the
 * field and calling notifyDataSetChanged refreshes the rows.
 */
package com.brivalio.hyshop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.hyshop.util.PharmacistBean;
import com.brivalio.hyshop.websocket.ToUserTableDao;
import com.brivalio.hyshop.websocketservice.WebSocketService;

import java.util.ArrayList;
import java.util.List;

//药师集合（用户集合）
public class YaoShi extends BaseActivity {
	private UpDataBroadcastReceiver receiver;
	private ListView listview;
	private LayoutInflater inflate;
	private ToUserTableDao touserdao;
	/**
	 * Starts empty so the adapter has rows to count even when the query returns null.
	 */
	private List<PharmacistBean> list=new ArrayList<PharmacistBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.yaoshi);
		 //提供方法,可以查询所有数据库里的一些数据
		 touserdao=new ToUserTableDao(this);
		 //实例化一个LayoutInflater对象
		 inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 //判断该数组是否有数据
		if (touserdao.queryAll(1)!=null) {
			 //把该数组赋值给list
			 list=touserdao.queryAll(1);
		 }	
		//定义listview
		listview = (ListView) findViewById(R.id.useridlistView);
		listview.setAdapter(new myyadapter());
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				//使用Intent在两个界面之间传递值
				Intent intent=new Intent();
				// The position indexes the same list field the adapter displays.
				intent.putExtra("toUserId", list.get(position).getUserId());
				intent.setClass(YaoShi.this, charActivity.class);
				startActivity(intent);
			}
		});
		// If the service is already running, startService only delivers the intent to it again.
		startService(new Intent(YaoShi.this, WebSocketService.class));

		receiver = new UpDataBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		//监听数据更新的广播
		filter.addAction("com.example.zixunactivity.updatabroadcastreceiver");
		//绑定广播接受者
		registerReceiver(receiver,filter);
	}
	//销毁广播接收者的方法
	@Override
	protected void onDestroy() {
		// Must pair with the registerReceiver in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		// A null query result leaves the rows already shown.
		if(touserdao.queryAll(1)!=null){
			list.clear();
			list=touserdao.queryAll(1);
			((myyadapter)listview.getAdapter()).notifyDataSetChanged();;
		}
		super.onResume();
	}
	//broadCast广播接受者
	class UpDataBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered without a Handler, so this runs on the main thread and can safely touch
			// the list and the adapter.
			if (touserdao.queryAll(1)!=null) {
				list.clear();
				list=touserdao.queryAll(1);
				((myyadapter)listview.getAdapter()).notifyDataSetChanged();
			}
		}
	}
	private class myyadapter extends BaseAdapter{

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
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused; new ones are inflated without a parent.
			if(convertView==null){
				convertView=inflate.inflate(R.layout.jiandanyonghu, null);
			}
			PharmacistBean pharmacist = list.get(position);
			TextView useridtv=(TextView) convertView.findViewById(R.id.jiandanuserid);
			TextView messagetv=(TextView) convertView.findViewById(R.id.lastmessge);
			TextView messageno=(TextView) convertView.findViewById(R.id.noreadcount);
			
			useridtv.setText(pharmacist.getUserId());
			messagetv.setText(pharmacist.getLastMessage());
			// String.valueOf is required because setText(int) would treat the count as a resource
			// id.
			messageno.setText(String.valueOf(pharmacist.getNoReadCount()));
			return convertView;
		}
		
	}
	
}
