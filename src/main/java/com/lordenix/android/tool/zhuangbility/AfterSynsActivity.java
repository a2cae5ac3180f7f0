/*
 * Shows an image file whose path, template id and Template arrive as intent extras, and offers a
 * preview, saving to the public Pictures folder, sharing and a bottom banner. The path field and
 * the fileSaved flag are shared by every exit route: navigating up, the exit button, back and a
 * banner tap all call deleteFile, which removes the file only while fileSaved is false. Saving
 * moves the file rather than copying it, and the share dialog reads path when it opens, so a share
 * after saving points at the gallery file. Share choices come back through onShareDialogItemClick.
 */
package com.lordenix.android.tool.zhuangbility;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lordenix.android.R;
import com.lordenix.android.activities.DetailImageActivity;
import com.lordenix.android.activities.base.AutoStackBaseActivity;
import com.lordenix.android.activities.fragments.detail.DetailActionManager;
import com.lordenix.android.models.RandomBannerEntity;
import com.lordenix.android.models.response.RandomBannerResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.tool.zhuangbility.model.Template;
import com.lordenix.android.tool.zhuangbility.widget.ZhuangShareDialog;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.ScreenManager;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.TimeUtils;
import com.lordenix.android.utils.ToolJumpHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_zhuang_aftersys)
public class AfterSynsActivity extends AutoStackBaseActivity implements ZhuangShareDialog.OnShareDialogItemClickListener{
	public static final String TEMPLATE_ID = "mTemplateId";
	public static final String SAVED_FILE_PATH = "mTemplateId";
	public static final String TEMPLATE = "template";
	@ViewById(R.id.toolbar)
	Toolbar toolbar;
	@ViewById(R.id.toolbar_exit)
	ImageView toolbarExit;
	@ViewById(R.id.ps_model)
	SimpleDraweeView ps_model;
	@ViewById(R.id.save_to_gallery)
	TextView save_to;
	@ViewById(R.id.share)
	TextView share;
	@ViewById(R.id.bottom_ad_view)
	SimpleDraweeView bottomAdView;
	int templateId;
	String path;

	boolean fileSaved = false; // 当前图片是否已经保存到本地相册 
	private String shareFrom;
	private String shareContent;
	private String shareImageUrl;

	Template template;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read here, before the @AfterViews methods use path and template; a missing
		// extra leaves templateId at 0 and path or template null.
		if(getIntent() != null) {
			templateId = getIntent().getIntExtra(TEMPLATE_ID, 0);
			path =getIntent().getStringExtra(SAVED_FILE_PATH);
			template = (Template)getIntent().getSerializableExtra(TEMPLATE);
		}
	}

	@AfterViews
	protected void setupView() {
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				L.d("setNavigationOnClickListener");
				deleteFile();
				finish();
			}
		});
		toolbarExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteFile();
				ScreenManager.getScreenManager().popAllActivities();
			}
		});
		// Without a path the image view stays empty and tapping it does nothing, because the
		// preview listener is only attached here.
		if(!TextUtils.isEmpty(path)) {
			ps_model.setImageURI(Uri.parse("file://"+path));
			ps_model.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startImagePreview();
				}
			});
		}
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShareDialog();
			}
		});
		save_to.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// fileSaved is set before saving so that a second tap only shows a toast;
				// saveToGallery sets it back to false when the move is refused.
				if(fileSaved) {
					Toast.makeText(AfterSynsActivity.this, "图片已保存", Toast.LENGTH_SHORT).show();
				} else {
					fileSaved = true;
					saveToGallery();
				}
				
			}
		});

		// This must exist before any share item is clicked, because onShareDialogItemClick calls
		// it directly.
		detailActionManager = new DetailActionManager(this);
	}

	@AfterViews
	protected void initAdData() {
		queryRecommend();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		deleteFile();
	}

	protected void startImagePreview() {
		Intent intent = new Intent();
		intent.putExtra("type", 1);
		intent.putExtra("index", 0);
		// The preview receives a single entry at index 0 built from the template and the local
		// file URI.
		intent.putExtra("data", createImageMedia(template, "file://"+path));
		GoPageUtil.jumpToActivity(this, DetailImageActivity.class, intent);
	}

	private void saveToGallery() {
		// The target is the shared Pictures directory; nothing is written when its path is empty.
		String galleryPath= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
		if (!TextUtils.isEmpty(galleryPath)) {
			String save_name = TimeUtils.getFormatedTime(null, System.currentTimeMillis()) + ".jpg";
			File saveFile = new File(galleryPath, save_name);
			File pic = new File(path);
			if ( pic.exists()) {
				// The move is abandoned if a file with the same timestamped name already exists or
				// renameTo fails, for example across storage volumes. fileSaved is then reset, so
				// the user can try again and the file is still deleted on exit.
				if (saveFile.exists() || !pic.renameTo(saveFile)) {
					fileSaved = false;
					return;
				}
				// renameTo moves rather than copies, so path is pointed at the new location
				// afterwards. The broadcast asks the media scanner to add the new file to the
				// gallery.
				path = saveFile.getAbsolutePath();
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
						.parse("file://" + saveFile.getAbsolutePath())));
				Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
				MobclickAgent.onEvent(this, "2_scq-baocun", template.getName());
			}
		}
	}

	private void deleteFile() {
		// Once the image has been moved into the gallery, leaving must not remove it, so deletion
		// only happens while fileSaved is false.
		if (!fileSaved) {
			if(!TextUtils.isEmpty(path)) {
				File pic = new File(path);
				if(pic.exists()) {
					pic.delete();
				}
			}
		}
	}

	//分享到的对象
	public final int TYPE_SHARE_QQ_FRIEND=0;
	public final int TYPE_SHARE_WX_FRIEND=1;
	public final int TYPE_SHARE_WX_FRIENDGROUP=2;
	public final int TYPE_SHARE_WEIBO=3;

	private DetailActionManager detailActionManager;

	public void showShareDialog() {

		// 使用刘流记录的口径填充
		shareFrom = getString(R.string.dynamic_share_fromliuliu);
		shareContent = "";
		// This takes the current path, which after a successful save is the gallery location.
		shareImageUrl = path;

		ZhuangShareDialog myDIalog = new ZhuangShareDialog(this, 0);
		myDIalog.setOnShareDialogItemClickListener(this);
		myDIalog.show();
	}

	private void queryRecommend() {
		// The banner request is only made when there is a network connection; otherwise
		// bottomAdView keeps its layout visibility.
		if (DeviceUtils.CheckNetwork(this)) {
			RetrofitFactory.getService(this).getRandomBanner(
					new Callback<RandomBannerResponse>() {
						@Override
						public void success(RandomBannerResponse randomBannerResponse,
								Response response) {
							// The banner is hidden first and shown again only when retCode is
							// "100" and the result carries a banner image, so any other response
							// leaves it hidden.
							bottomAdView.setVisibility(View.GONE);
							if (randomBannerResponse.getRetCode().equals("100")) {
								final RandomBannerEntity entity = randomBannerResponse.getResult();
								if (entity != null
										&& bottomAdView != null
										&& !StringUtils.isEmpty(entity.getBannerImg())) {
									bottomAdView.setVisibility(View.VISIBLE);
									Uri uri = Uri.parse(StringUtils.getPicHttpUrl(entity.getBannerImg()));
									bottomAdView.setImageURI(uri);

									bottomAdView.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// A banner tap leaves this screen the same way the
											// exit button does, deleting an unsaved file and
											// popping activities. It then opens the linked tool
											// and logs two analytics events with the banner memo.
											deleteFile();
											ScreenManager.getScreenManager().popAllActivities();
											ToolJumpHelper.jumpToTool(AfterSynsActivity.this, entity.getType(), entity.getID(),
													entity.getMemo(),entity.getUrl()) ;
											MobclickAgent.onEvent(AfterSynsActivity.this, "2_scq-hudao", entity.getMemo());
											MobclickAgent.onEvent(AfterSynsActivity.this, "gjrk_scq-hd", entity.getMemo());
										}
									});
								}
							}
						}

						@Override
						public void failure(RetrofitError error) {
							bottomAdView.setVisibility(View.GONE);
						}
					});

		}
	}

	@Override
	public void onShareDialogItemClick(int event, int position) {

		// Only event 0 is handled. Positions 0 to 3 pick QQ, WeChat, WeChat Moments and Sina
		// Weibo, each sharing the local image with the shareFrom text; Sina also passes shareFrom
		// as one more argument.
		if (event == 0) {
			SHARE_MEDIA mPlatform = null;
			switch (position) {
			case 0:
				mPlatform = SHARE_MEDIA.QQ;
				detailActionManager.shareGo(1, mPlatform,shareFrom,shareImageUrl);
				break;
			case 1:
				mPlatform = SHARE_MEDIA.WEIXIN;
				detailActionManager.shareGo(1, mPlatform,shareFrom,shareImageUrl);
				break;
			case 2:
				mPlatform = SHARE_MEDIA.WEIXIN_CIRCLE;
				detailActionManager.shareGo(1, mPlatform,shareFrom,shareImageUrl);
				break;
			case 3:
				mPlatform = SHARE_MEDIA.SINA;
				detailActionManager.shareGo(1, mPlatform,shareFrom,shareImageUrl,shareFrom);
				break;
			default:
				break;
			}

			// Any other position leaves mPlatform null, so the analytics event is logged only when
			// a platform was chosen.
			if(mPlatform!=null){
				MobclickAgent.onEvent(this, "2_scq-fenxiang", template.getName());
			}
		}

	}
}
