/*
 * Lets the user crop the image from the intent's data URI to the shape of a Hotspot passed as the
 * "hotspot" extra: a circle when its shape is 2, otherwise a rectangle with optional rounded
 * corners. initData scales the hotspot size to fit half the screen width, or half the screen
 * height if it is still too tall, and keeps that factor in scale. It also creates an empty target
 * file under external storage. On OK, the clipped bitmap is scaled back by 1/scale, published
 * through Bimp's static fields and written to that file on a background task. The activity then
 * finishes with RESULT_OK.
 */
package com.lordenix.android.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.tool.zhuangbility.model.Hotspot;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.utils.UIUtils;
import com.lordenix.android.widgets.cropimage.CropSquareImageLayout;
import com.lordenix.android.widgets.smoothemotionkeyboard.Bimp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 底板贴图自定义裁剪(矩形、圆形)
 * */

public class CropSquareImageActivity extends BaseActivity implements View.OnClickListener{

	private CropSquareImageLayout mCropImageLayout;//自定义裁剪区域控件
	private TextView mBtnCancel; //取消按钮
	private TextView mBtnOk;//保存按钮
	private ImageButton doBack;
	private Hotspot hotspot;
	private int width;
	private int height;
	private int fillet;
	private boolean ifCircle;//是否圆形
	/**
	 * Ratio of on-screen crop pixels to hotspot units, set in initData; smallBitmap divides by it
	 * to restore the hotspot's own size.
	 */
	private double scale = 0;
	private Dialog dialog;
	private String imgPath;//写入本地图片路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtils.initDisplayMetrics(this, getWindowManager(), false);
		setContentView(R.layout.activity_crop_squareimage);
		setImmerseLayout();

		initView();
		initData();
	}

	private void initView() {
		mCropImageLayout = (CropSquareImageLayout) findViewById(R.id.crop_image_layout);
		mBtnCancel = (TextView) findViewById(R.id.btn_cancel);
		mBtnOk = (TextView) findViewById(R.id.btn_ok);
		mBtnCancel.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);
		doBack= (ImageButton) findViewById(R.id.doBack);
		doBack.setOnClickListener(this);
	}

	private void initData() {
		Uri uri = this.getIntent().getData();
		if( uri != null )
		{
			mCropImageLayout.setImageUri( uri );
		}

		hotspot = (Hotspot) getIntent().getSerializableExtra("hotspot");
		width = (int)hotspot.getWidth();
		// Fit by width first: with a 1080-pixel screen width allWidth is 540, so a hotspot 270
		// wide gives scale 2.0 and a height of 200 becomes 400.
		double allWidth = UIUtils.getWidth()/2;
		L.e("allWidth: " + allWidth);
		scale = allWidth/width;
		width = (int)allWidth;
		height = (int)(hotspot.getHeight()*scale);
		fillet = (int)(hotspot.getFillet()*scale);

		// If the width fit makes the box taller than half the screen, refit by height: a 100x400
		// hotspot on a 1080x1920 screen gives 2160 > 960, so scale becomes 960/400 = 2.4 and the
		// box 240x960.
		if(height - UIUtils.getHeight()/2 > 0){
			height = hotspot.getHeight();
			double allHeight = UIUtils.getHeight()/2;
			L.e("allHeight: " + allHeight);
			scale = allHeight/height;
			height = (int) allHeight;
			width = (int) (hotspot.getWidth() * scale);
			fillet = (int) (hotspot.getFillet() * scale);
		}

		// Shape code 2 selects the circular crop; any other value uses the rectangle, rounded by
		// fillet when it is above zero.
		ifCircle = hotspot.getShape() == 2 ? true:false;
		mCropImageLayout.initContentAndBorder(ifCircle,width,height,fillet);

		// Falls back to a fixed sdcard path when external storage is not mounted.
		imgPath = Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED) ? Environment
				.getExternalStorageDirectory().getAbsolutePath()
				: "/mnt/sdcard";
		imgPath += "/66/Camera/";
		File f = new File(imgPath);
		if(!f.exists()){
			f.mkdirs();
		}
		// Each crop gets a new random file name with no extension, so earlier results are not
		// overwritten.
		imgPath += UUID.randomUUID().toString();
		File ff = new File(imgPath);
		// The file is deleted if present and then recreated empty, so the path exists before
		// onClickOk writes to it; creation failures are ignored.
		if(ff.exists()){
			ToolUtils.delFile(imgPath);
			try {
				ff.createNewFile();
			} catch (IOException ex) {
			}
		}else {
			try {
				ff.createNewFile();
			} catch (IOException ex) {
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.doBack:
			onBackPressed();
			break;
		case R.id.btn_cancel:
			onClickCancel();
			break;

		case R.id.btn_ok:
			onClickOk();
			break;
			default:
				break;
		}
	}

	private void onClickCancel()
	{
		finish();
	}


	private void onClickOk()
	{
		final Bitmap bitmap = mCropImageLayout.clip();

		final Intent intent = new Intent();

		// The caller gets the bitmap and its path through these static fields, because the result
		// Intent carries no extras.
		Bimp.cropBitmap = smallBitmap(bitmap);
		Bimp.cropBitmapPath = imgPath;

		L.e("新图片宽："+ Bimp.cropBitmap.getWidth() + "  " + Bimp.cropBitmap.getHeight());
		L.e("Bimp.cropBitmapPath: " + Bimp.cropBitmapPath);

		AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialogShow();
			}

			@Override
			protected Void doInBackground(Void... params) {
				FileOutputStream outStream = null;
				ByteArrayOutputStream baos= null;
				try{

					File fileNew = new File(imgPath);
					baos = new ByteArrayOutputStream();
					// PNG keeps the transparent corners of circular or rounded crops; plain
					// rectangles are written as JPEG at quality 100.
					if(ifCircle || fillet > 0){//只有圆和圆角才转png
						L.e("生成png写到本地");
						Bimp.cropBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					}else{
						Bimp.cropBitmap.compress(Bitmap.CompressFormat.JPEG,100,baos);
					}

					outStream = new FileOutputStream(fileNew);
					// The whole encoded image is buffered in memory and written to the file in one
					// call.
					outStream.write(baos.toByteArray());
					outStream.flush();
					outStream.close();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}finally {
					try {
						if (baos != null) {
							baos.close();
						}
						if (outStream != null) {
							outStream.close();
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);

				dismissDialog();
				// Runs on the main thread after the write; write errors are only printed, and the
				// result is RESULT_OK either way.
				CropSquareImageActivity.this.setResult( Activity.RESULT_OK , intent);
				CropSquareImageActivity.this.finish();
			}
		};
		task.execute();
	}

	private void dialogShow(){
		this.dialog = ToolUtils.showProgressDialog(this,dialog);
	}

	public void dismissDialog(){
		if(dialog != null){
			ToolUtils.dismissProgressDialog(dialog);
		}
	}

	//按原贴图尺寸缩放
	private Bitmap smallBitmap(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		// Undoes the on-screen scale: with scale 2.0, a 540-pixel-wide clip becomes 270 pixels,
		// the hotspot's own width.
		matrix.postScale(1/(float)scale, 1/(float)scale);//长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
		return resizeBmp;
	}
}
