/*
 * Shows the phone's local image folders as a list and hands the chosen folder to CheckImgsActivity
 * for picking pictures. Extras from the launching intent ("wishdes", "picSelectCount", "files")
 * are kept in fields and copied unchanged into the intent for CheckImgsActivity, together with the
 * tapped FileTraversal. When that screen returns RESULT_OK, its result intent is passed back to
 * this screen's caller and this screen finishes. Back actions just finish. onDestroy releases the
 * thumbnail views of the rows still on screen.
 */
package com.welretra.diafeel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welretra.diafeel.R;
import com.welretra.diafeel.demo.FileTraversal;
import com.welretra.diafeel.demo.ImgFileListAdapter;
import com.welretra.diafeel.demo.Util;
import com.welretra.diafeel.typeface.TypefaceHelper;
import com.welretra.diafeel.util.FontUtil;
import com.welretra.diafeel.util.VpAux;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择留言图片文件列表所在类
 */
public class ImgFileListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	// 顶部导航
	private RelativeLayout rlViewTopBar = null;
	// 右边的结束的图片按钮
	private LinearLayout llRightImage = null;
	// 左边的返回键
	private LinearLayout backLinearLayout = null;
	// 顶部的标题
	private TextView tvTopTitle = null;
	/**
	 * These three values come from the launching intent and are only passed on to
	 * CheckImgsActivity, never changed here.
	 */
	private String wishDes = "";
	private int picCount = 0;
	/**
	 * Starts as an empty list, so a missing "files" extra still puts a non-null list into the next
	 * bundle.
	 */
	private ArrayList<String> imgfilelist = new ArrayList<String>();

	private ListView listView;
	private ImgFileListAdapter listAdapter;
	private Util util;
	/**
	 * Row position i in the list view is folder locallist.get(i), which onItemClick depends on.
	 */
	private List<FileTraversal> locallist;

	/**
	 * Request code that onActivityResult matches to know the result came from CheckImgsActivity.
	 */
	private static final int CHECK_IMAGE_OK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this,
				R.layout.activity_imgfilelist, TypefaceHelper.FONT_NORMAL));

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			wishDes = bundle.getString("wishdes");
			picCount = bundle.getInt("picSelectCount");
			
			// The default empty list is replaced only when the extra is actually present.
			if(bundle.getStringArrayList("files") != null){
				imgfilelist = bundle.getStringArrayList("files");	
			}
		}
		// Both steps look up views, so they must run after setContentView.
		initTopBar();
		initValue();
	}

	private void initValue() {
		listView = (ListView) findViewById(R.id.lv_image);
		util = new Util(ImgFileListActivity.this);

		locallist = util.localImgFileList();

		ArrayList<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
		if (locallist != null)
			for (int i = 0; i < locallist.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Row label is the folder's image count followed by the phone_image string, e.g. a
				// folder with 12 images shows 12 then that text.
				map.put("filecount",
						locallist.get(i).filecontent.size()
								+ getString(R.string.phone_image));
				// The folder's first image path is used as the row thumbnail.
				map.put("imgpath",
						locallist.get(i).filecontent.get(0) == null ? null
								: locallist.get(i).filecontent.get(0)); // 加载第一张图片路径
				map.put("filename", locallist.get(i).filename);

				listdata.add(map);
			}
		// One map per folder, in locallist order, so adapter positions line up with locallist
		// indexes.
		listAdapter = new ImgFileListAdapter(this, listdata);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

	}

	@Override
	public void onBackPressed() {
		exitFileList();
	}

	private void exitFileList() {
		finish();
	}

	/**
	 * 创建顶部导航
	 */
	private void initTopBar() {
		rlViewTopBar = (RelativeLayout) findViewById(R.id.view_top_bar);
		rlViewTopBar.setVisibility(View.VISIBLE);

		// 右边的图标
		llRightImage = (LinearLayout) findViewById(R.id.ll_right_image);
		llRightImage.setVisibility(View.GONE);

		backLinearLayout = (LinearLayout) findViewById(R.id.ll_back);
		backLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitFileList();
			}
		});

		tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(getString(R.string.all_images));
		FontUtil.setFont(tvTopTitle, ImgFileListActivity.this,
				"fonts/zhunyuan.ttf");

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(ImgFileListActivity.this,
				CheckImgsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("files", imgfilelist);
		bundle.putString("wishdes", wishDes);
		bundle.putInt("picSelectCount", picCount);
		// The whole folder entry travels as a Parcelable, so CheckImgsActivity needs no new scan.
		bundle.putParcelable("data", locallist.get(position));
		intent.putExtras(bundle);
		startActivityForResult(intent, CHECK_IMAGE_OK);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		case CHECK_IMAGE_OK:
			// Any other result code leaves this screen open so another folder can be chosen.
			if(resultCode == RESULT_OK){
				// The data intent is forwarded as received, so the caller gets CheckImgsActivity's
				// result directly.
				setResult(RESULT_OK,data);
				finish();
			}
			
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void onDestroy() {
		VpAux.destroyView(this);
		
		try {
			// Only rows currently attached to the list view are visited.
			for (int i = 0; i < listView.getChildCount(); i++) {
				View v = listView.getChildAt(i);
				destroyView(v.findViewById(R.id.filephoto_imgview));
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		System.gc();
		
		super.onDestroy();
	}

}
