/*
 * Binds download records to rows that show a name, cover image, byte progress, speed and a status
 * tip, and wires each row's start, stop and delete buttons. The buttons change the FileInfo
 * objects held in fileList and send ACTION_START or ACTION_STOP intents to DownloadService. A
 * confirmed delete also removes the database record, the file under MyApplication.Download_Path
 * and the list entry. Progress reaches the list through updateProgress, which writes loaded bytes
 * and length into the matching record and calls notifyDataSetChanged, so getView redraws each row
 * from its record. When sign is 1, rows show only the name, image, total size and delete button.
 */
package com.eltalin.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.acg5.index.CommonHelper;
import cc.acg5.index.R;

import com.eltalin.asynctask.DownloadService;
import com.eltalin.bean.FileInfo;
import com.eltalin.db.FileDAO;
import com.eltalin.db.FileDAOImpl;
import com.eltalin.utils.MyApplication;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * 列表适配器
 *
 */
public class FileListAdapter extends BaseAdapter {

	private Context context;
	private List<FileInfo> fileList;
	private LayoutInflater inflater;
	/**
	 * Row mode: 1 hides the download controls and shows the total size; any other value shows the
	 * full download row.
	 */
	private int sign;
	/**
	 * Taken from FileDAOImpl.getInstance() when the adapter is built, and used only when a delete
	 * is confirmed.
	 */
	private FileDAO mFileDAO = FileDAOImpl.getInstance();

	public FileListAdapter(Context context, List<FileInfo> fileList,int sign) {
		super();
		this.context = context;
		this.fileList = fileList;
		this.sign=sign;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return fileList.size();
	}

	public Object getItem(int position) {
		return fileList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		TextView down_name;
		TextView down_len;
		TextView down_tips;
		TextView down_speed;
		TextView down_size;
		TextView bt_start;
		TextView bt_stop;
		TextView bt_delete;
		ProgressBar down_pro;
		ImageView down_icon;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final FileInfo fileInfo = fileList.get(position);
		// A new row is inflated on every call and convertView is not reused, so no listener or
		// visibility set for an earlier item carries over into this row.
		convertView = inflater.inflate(R.layout.download_item, null);
		holder = new ViewHolder();
		holder.down_name = (TextView) convertView.findViewById(R.id.down_name);
		holder.down_len = (TextView) convertView.findViewById(R.id.down_len);
		holder.down_tips = (TextView) convertView.findViewById(R.id.down_tips);
		holder.bt_start = (TextView) convertView.findViewById(R.id.bt_start);
		holder.bt_stop = (TextView) convertView.findViewById(R.id.bt_stop);
		holder.bt_delete = (TextView) convertView.findViewById(R.id.bt_delete);
	    holder.down_pro = (ProgressBar) convertView.findViewById(R.id.down_pro);
		holder.down_icon =(ImageView)convertView.findViewById(R.id.down_icon);
		holder.down_speed= (TextView) convertView.findViewById(R.id.down_speed);
		holder.down_size= (TextView) convertView.findViewById(R.id.down_size);
		holder.down_name.setText(fileInfo.getName());
		// The bar works in whole percent, so a max of 100 matches the value computed further down.
		holder.down_pro.setMax(100);
		Picasso.with(context).load(fileInfo.getImgurl())
             .placeholder(R.drawable.nopic)
             .error(R.drawable.nopic)
            .into(holder.down_icon);
		
		holder.bt_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when the record is not already marked loading (1), so a second tap
				// while loading sends no further start intent.
				if(fileInfo.getLoading()!=1){
					holder.down_tips.setVisibility(View.VISIBLE);
					fileInfo.setLoading(1);
					fileList.get(position).setLoading(1);
					holder.down_tips.setText("正在下载中...");
				Intent intent = new Intent(context, DownloadService.class);
				intent.setAction("ACTION_START");
				intent.putExtra("fileInfo", fileInfo);
				context.startService(intent);
					}
			}
		});
		holder.bt_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DownloadService.class);
				holder.down_tips.setText("已暂停下载");
				holder.down_speed.setText("0B/s");
				// Speed and the loading flag are reset on the record itself, so the next getView
				// shows the paused tip and zero speed from the record.
				fileInfo.setSpeed(0);
				fileInfo.setLoading(0);
				fileList.get(position).setLoading(0);
				intent.setAction("ACTION_STOP");
				intent.putExtra("fileInfo", fileInfo);
				context.startService(intent);
			}
		});
		holder.bt_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context)
				.setTitle("温馨提示")
				.setMessage("确定要删除"+fileInfo.getName()+"吗？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						// The service gets the stop intent before the record and file are removed,
						// and the row leaves fileList last, followed by notifyDataSetChanged to
						// redraw the list.
						Intent intent = new Intent(context,DownloadService.class);
						intent.setAction("ACTION_STOP");
						intent.putExtra("fileInfo", fileInfo);
						context.startService(intent);
						mFileDAO.deleteFile(fileInfo);
						File file1 = new File(MyApplication.Download_Path+fileInfo.getName());
						CommonHelper.deleteFile(file1);
						fileList.remove(position);
						notifyDataSetChanged();
					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).show();
			}
		});
		convertView.setTag(holder);
		double temppro;
		String finishlen;
		String lenlen;
		// A length of 0 or less is replaced by 1, so the division below never divides by zero.
		long templen=fileInfo.getLength()>0?fileInfo.getLength():1;
		// For m3u8 records the done bytes are finish plus tsfinish; for example, finish 30,
		// tsfinish 20 and length 200 give 50/200 = 0.25, shown as 25 on the bar.
		if("m3u8".equals(fileInfo.getType())){
			finishlen=CommonHelper.byteToSize(fileInfo.getFinish()+fileInfo.getTsfinish());
			lenlen=CommonHelper.byteToSize(fileInfo.getLength());
			temppro=(double)(fileInfo.getFinish()+fileInfo.getTsfinish())/(double)templen;
		}else{
		 finishlen=CommonHelper.byteToSize(fileInfo.getFinish());
		 lenlen=CommonHelper.byteToSize(fileInfo.getLength());
		 temppro=fileInfo.getFinish()/(double)templen;
		}
		String speed=CommonHelper.byteToSize(fileInfo.getSpeed())+"/s";
		holder.down_speed.setText(speed);
		holder.down_len.setText(finishlen + " / " + lenlen);
		int pro = (int) (100 * temppro);
		holder.down_pro.setProgress(pro);
		// The tip comes only from the loading flag; an m3u8 record that is loading with ts equal
		// to -1 shows the parsing tip instead of the downloading one.
		if(fileInfo.getLoading()==1){

			holder.down_tips.setText("正在下载中...");
			if("m3u8".equals(fileInfo.getType())&&fileInfo.getTs()==-1){
				holder.down_tips.setText("正在解析中...");
				}
		} else {
			holder.down_tips.setText("已暂停下载");
		}
		// In mode 1 the start, stop, tip, length, bar and speed views are hidden, the total size
		// is shown and the delete text turns orange.
		if(sign==1){
			holder.bt_start.setVisibility(View.GONE);
			holder.bt_stop.setVisibility(View.GONE);
			holder.down_tips.setVisibility(View.GONE);
			holder.down_len.setVisibility(View.GONE);
			holder.down_pro.setVisibility(View.GONE);
			holder.down_speed.setVisibility(View.GONE);
			holder.down_size.setText(CommonHelper.byteToSize(fileInfo.getLength()));
			holder.down_size.setVisibility(View.VISIBLE);
			holder.bt_delete.setTextColor(Color.parseColor("#ff6600"));
			}else{
				holder.down_size.setVisibility(View.GONE);
			}
		return convertView;
	}

	/**
	 * Stores the new loaded byte count for the item with this id and derives its speed from the
	 * change since the previous update. If no id matches, nothing changes.
	 */
	public void updateProgress(int fid, long loaded, long length) {
		// A linear search by id; the first matching record is the one updated.
		int pos=-1;
		for(int i=0;i< fileList.size();i++){
			if( fileList.get(i).get_id()==fid){
				pos=i;
				break;
			}
		}
		if(pos<0){
			return;
		}
		FileInfo fileInfo = fileList.get(pos);
		long speed;
		// Speed is the change since the last stored count: a stored 1000 and a loaded 1500 give
		// 500, and a smaller loaded value gives 0 rather than a negative speed. For m3u8 records
		// the count is compared with and stored into tsfinish, which getView adds to finish.
		if("m3u8".equals(fileInfo.getType())){
			speed=loaded-fileInfo.getTsfinish();
			if(speed<0){
				speed=0;
			}
			fileInfo.setTsfinish(loaded);
		}else{
			speed=loaded-fileInfo.getFinish();
			if(speed<0){
				speed=0;
			}
			fileInfo.setFinish(loaded);
		}
		fileInfo.setSpeed(speed);
		fileInfo.setLength(length);
		notifyDataSetChanged();
	}

}
