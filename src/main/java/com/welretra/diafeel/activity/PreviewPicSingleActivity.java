/*
 * Shows one picture's thumbnail and lets the user either make it the store logo or delete it.
 * Setting the logo is a chain of steps. The button starts a system crop of the cached thumbnail at
 * 1:1 and 150 by 150, and the cropped bitmap is saved as a JPEG and uploaded. When the upload
 * reply carries a server path, the logo task runs with it, and its success message refreshes the
 * shop views and closes the screen. Deleting goes through a confirm dialog and a delete task keyed
 * by the pic_id extra, and all tasks report to one Handler that first dismisses the shared
 * progress dialog.
 */
package com.welretra.diafeel.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.diafeel.R;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.task.DelPersonalImageTask;
import com.welretra.diafeel.task.SetStoreLogoTask;
import com.welretra.diafeel.task.UploadImageTask;
import com.welretra.diafeel.typeface.TypefaceHelper;
import com.welretra.diafeel.util.CommonTipDialog;
import com.welretra.diafeel.util.Contents;
import com.welretra.diafeel.util.FontUtil;
import com.welretra.diafeel.util.PictureUtil;
import com.welretra.diafeel.util.UILApplication;
import com.welretra.diafeel.util.UiUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心-我的店铺点击图片后小图预览并设置为 店铺logo.
 * 传入参数：图片路径.
 * 
 */
public class PreviewPicSingleActivity extends BaseActivity
{

	/**
	 * Each task field holds its running task or null; the stop methods cancel it and set it back
	 * to null, so calling them twice does nothing more.
	 */
	private UploadImageTask uploadImageTask;
	private SetStoreLogoTask setStoreLogoTask;
	/** The logo that setStoreLogoTask sends, as the server keeps it (its URL). */
	private String mNewStoreLogo;
	private DelPersonalImageTask delPersonalImageTask;

	/**
	 * File path of the thumbnail in the image loader's disk cache, set in initView and used as the
	 * crop source.
	 */
	private String localeImgPath;
	/**
	 * Filled from the path, thumb_path and pic_id extras; pic_id is the only value the delete task
	 * sends.
	 */
	private String picPathString, picThumbPic, pic_id;
	
	// 删除图片对话框
	private CommonTipDialog lmDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this,R.layout.activity_preview_pic_single, TypefaceHelper.FONT_NORMAL));
		initTitleBar();
		// initValue must run before initView, which loads picThumbPic.
		initValue();
		initView();
	}

	private void initValue()
	{
		Intent intent = getIntent();
		pic_id = intent.getStringExtra("pic_id");
		picThumbPic = intent.getStringExtra("thumb_path");
		picPathString = intent.getStringExtra("path");
	}

	private void initView()
	{
		ImageView img = (ImageView) findViewById(R.id.iv_pic);
		DisplayImageOptions options = UILApplication.setOptions();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(picThumbPic, img, options);
		// The thumbnail URL is looked up in ImageLoader's disk cache to get a local file for the
		// crop intent, so the thumbnail is expected to be in that cache when the screen opens.
		localeImgPath = imageLoader.getDiskCache().get(picThumbPic).getPath();

		Button bt_setlogo = (Button) findViewById(R.id.bt_setlogo);
		bt_setlogo.setOnClickListener(this);
	}

	private void initTitleBar()
	{
		TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(R.string.reg_btn_next);
		FontUtil.setFont(tvTopTitle, PreviewPicSingleActivity.this, "fonts/zhunyuan.ttf");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(PreviewPicSingleActivity.this);
		ll_back.setVisibility(View.VISIBLE);
		LinearLayout ll_top_search = (LinearLayout)findViewById(R.id.ll_top_search);
		ll_top_search.setOnClickListener(this);
		ll_top_search.setVisibility(View.VISIBLE);
		ImageView iv_search = (ImageView)findViewById(R.id.iv_search);
		iv_search.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.ll_back:
				finish();
				break;
			case R.id.bt_setlogo:
				cropImage();
				break;
			// The search icon and its container both open the delete confirmation.
			case R.id.iv_search:
				delPersonalImage();
				break;
			case R.id.ll_top_search:
				delPersonalImage();
				break;

			default:
				break;
		}
	}

	private void cropImage()
	{
		Intent intent = new Intent();
		intent.setAction("com.android.camera.action.CROP");
		Uri uri = Uri.fromFile(new File(localeImgPath));
		// From KitKat on, the file Uri is first resolved to a path by PictureUtil.getPath and
		// rebuilt as a file Uri; older versions pass it unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			String path = PictureUtil.getPath(mContext, uri);
			Uri newuri = Uri.fromFile(new File(path));
			intent.setDataAndType(newuri, "image/*");
		}
		else
		{
			intent.setDataAndType(uri, "image/*");
		}
		// Square crop at 150 by 150 pixels; return-data asks for the bitmap itself in the result
		// extras under "data", which onActivityResult reads.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		// Request code 4 is the one onActivityResult handles.
		startActivityForResult(intent, 4);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case 4:
				try
				{
					Log.i("AddWish", "Enter Success!");
					// A cancelled crop returns another result code, and then nothing happens.
					if (resultCode == RESULT_OK)
					{
						Bundle extras = data.getExtras();
						if (extras != null)
						{
							Bitmap photo = extras.getParcelable("data");
							new BitmapDrawable(photo);
							try
							{
								// The file name is the current time in milliseconds, so each crop
								// gets its own file under Contents.imagepath.
								String loadfilepath = Contents.imagepath
										+ Calendar.getInstance().getTime().getTime() + ".jpg";
								FileOutputStream out = new FileOutputStream(loadfilepath);
								try
								{
									photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
								}
								finally
								{
									// The stream is closed before uploadImage runs, so the task
									// reads a fully written file.
									out.close();
								}
								uploadImage(loadfilepath);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				}
				catch (Exception e)
				{
					Log.e("fish", e.toString());
				}
		}
	}

	public void uploadImage(String image)
	{
		// The handler dismisses this dialog on whatever message the task sends back.
		LoadingDialog.showProgressDialog(PreviewPicSingleActivity.this, handler);

		try
		{
			Bitmap compressbitmap = PictureUtil.compressBitmap(image, 128, 128);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			compressbitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			String[] params = new String[1];
			params[0] = 10 + "";

			String name = new File(image).getName();
			// The saved file's path and name go to the task; the "10" given to execute is passed
			// on as is.
			uploadImageTask = new UploadImageTask(PreviewPicSingleActivity.this, handler, image, name, 0);
			uploadImageTask.execute(params);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Every message closes the progress dialog first, whichever task sent it.
			LoadingDialog.dismissProgressDialog();
			try
			{
				super.handleMessage(msg);
				if (msg.obj != null)
				{
					// Any non-null obj must parse as a JSON object; if it does not, the catch
					// below shows the timeout toast and cancels all tasks.
					new JSONObject(msg.obj.toString());
				}
				switch (msg.what)
				{
					// Both 0 and 155 cancel every task; only 0 also shows the timeout toast.
					case 0:
						stopAllTask();
						UiUtils.toastMessage(PreviewPicSingleActivity.this,
								PreviewPicSingleActivity.this.getString(R.string.common_network_timeout));
						break;
					// The upload reply's "path" field becomes the new logo and starts the second
					// task; an obj equal to "anyType{}" skips that step.
					case 17:
						stopUploadImgTask();
						if (msg.obj != null && !msg.obj.equals("anyType{}"))
						{
							try
							{

								String mStoreLogo = new JSONObject(msg.obj.toString()).getString("path");

								runSetStoreLogoTask(mStoreLogo);
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						Log.i("fish", "msg.obj:" + msg.obj.toString());
						break;
					case 221:
						stopUploadImgTask();
						Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
						break;
					case 155:
						stopAllTask();
						break;
					// The shop fragment is flagged to reload, and the locally kept logo becomes
					// mNewStoreLogo, which runSetStoreLogoTask(String) set before its task ran.
					case 292:
						stopSetStoreTask();
						Toast.makeText(PreviewPicSingleActivity.this,
								PreviewPicSingleActivity.this.getString(R.string.set_storelogo_success),
								Toast.LENGTH_SHORT).show();
						ShopFragment2.setNeedRefresh();
						ProfileActivity.updateLocalShopLogo(mContext, mNewStoreLogo);
						finish();
						break;
					case 293:
						stopSetStoreTask();
						Toast.makeText(PreviewPicSingleActivity.this,
								PreviewPicSingleActivity.this.getString(R.string.set_storelogo_fail), Toast.LENGTH_SHORT)
						.show();
						finish();
						break;
					// The caller gets RESULT_OK with "delpic" set to true.
					case 286:
						stopDelImgTask();
						Toast.makeText(PreviewPicSingleActivity.this,
								PreviewPicSingleActivity.this.getString(R.string.del_personalimage_success), Toast.LENGTH_SHORT)
						.show();
						Intent intent = new Intent();
						intent.putExtra("delpic", true);
						setResult(RESULT_OK,intent);
						finish();
						break;
					// On this code the screen stays open.
					case 287:
						stopDelImgTask();
						Toast.makeText(PreviewPicSingleActivity.this,
								PreviewPicSingleActivity.this.getString(R.string.del_personalimage_fail), Toast.LENGTH_SHORT)
						.show();
						break;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				LoadingDialog.dismissProgressDialog();
				Toast.makeText(PreviewPicSingleActivity.this, PreviewPicSingleActivity.this.getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}

		}
	};

	public void stopAllTask()
	{
		stopDelImgTask();
		stopSetStoreTask();
		stopUploadImgTask();
	}

	private void stopUploadImgTask()
	{
		if (uploadImageTask != null)
		{
			uploadImageTask.cancel(true);
			uploadImageTask = null;
		}
	}

	private void stopSetStoreTask()
	{
		if (setStoreLogoTask != null)
		{
			setStoreLogoTask.cancel(true);
			setStoreLogoTask = null;
		}
	}
	
	private void stopDelImgTask()
	{
		if (delPersonalImageTask != null)
		{
			delPersonalImageTask.cancel(true);
			delPersonalImageTask = null;
		}
		
	}

	/**
	 * Only the positive button runs the delete; the negative one just closes the dialog.
	 */
	private void delPersonalImage()
	{
		 lmDialog = new  CommonTipDialog(this);
		lmDialog.setSecondLineContentVisi(View.GONE);
		lmDialog.setFirstLineContent(this.getString(R.string.common_delete_pic));
		lmDialog.setNegativeBtnListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				lmDialog.dismiss();
			}
		});
		lmDialog.setPositiveBtnListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.i("lihe", "del personal image");
				runDelPersonalImageTask();
				lmDialog.dismiss();
			}
		});
		lmDialog.show();
	}
	
	private void runDelPersonalImageTask()
	{
		String[] par;
		try
		{
			LoadingDialog.showProgressDialog(this, handler);
			JSONArray jsonArray = new JSONArray();
			// pic_id is wrapped in a one-element JSON array, and that array's text is the single
			// task parameter.
			jsonArray.put(pic_id);
			par = new String[] { jsonArray.toString() };
			delPersonalImageTask = new DelPersonalImageTask(this, handler);
			delPersonalImageTask.execute(par);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Trims the path extra the same way as runSetStoreLogoTask(String), but does not record
	 * mNewStoreLogo.
	 */
	private void runSetStoreLogoTask()
	{
		try
		{
			LoadingDialog.showProgressDialog(this, handler);
			String[] par;
			String path;
			if (picPathString.startsWith("http:"))
			{
				String substring = picPathString.substring(8);
				int index = substring.indexOf("/");
				path = substring.substring(index);

			}
			else
			{
				path = picPathString;
			}
			par = new String[] { path };
			setStoreLogoTask = new SetStoreLogoTask(this, handler);
			setStoreLogoTask.execute(par);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void runSetStoreLogoTask(String mStoreLogo)
	{
		try
		{
			LoadingDialog.showProgressDialog(this, handler);
			String[] par;
			String path;
			// A value starting with "http:" loses its first eight characters and is then cut from
			// the first "/" onward, leaving only the path part; any other value is sent unchanged.
			if (mStoreLogo.startsWith("http:"))
			{
				String substring = mStoreLogo.substring(8);
				int index = substring.indexOf("/");
				path = substring.substring(index);

			}
			else
			{
				path = mStoreLogo;
			}
			par = new String[] { path };
			// The path is joined to Contents.url_image and kept for the 292 case, which stores it
			// as the local shop logo.
			mNewStoreLogo = Contents.url_image + path;
			setStoreLogoTask = new SetStoreLogoTask(this, handler);
			setStoreLogoTask.execute(par);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Running tasks are cancelled before the views are released and the base class tears down.
		stopAllTask();
		try
		{
			this.destroyView(this.findViewById(R.id.iv_pic));
			this.destroyView(this.findViewById(R.id.bt_setlogo));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		super.onDestroy();
	}

}
