/*
 * Lets the user pick photos from the device gallery in a grid, with a spinner to filter by album,
 * and sends a chosen or newly captured picture to a crop screen. onCreate reads the launch mode
 * from the intent and loads thumbnails and albums from AlbumHelper. initView then wires up the
 * spinner, the grid adapter and the back button. A camera result arrives either through
 * onActivityResult or through an EventBus "publish_camera_done" event; both go through
 * updateAdapter, which adds the picture to the list and to the selection held in Bimp, and then
 * through startCropImageActivity. A confirmed crop (request 9) ends this screen with RESULT_OK.
 */
package com.lordenix.android.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.adapters.PhotoSelectSpinnerAdapter;
import com.lordenix.android.adapters.SelectPhotoGridAdapter;
import com.lordenix.android.models.PublishPhotoItem;
import com.lordenix.android.tool.zhuangbility.model.Hotspot;
import com.lordenix.android.utils.DisplayUtils;
import com.lordenix.android.utils.FileUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.widgets.gpu.Constants;
import com.lordenix.android.widgets.smoothemotionkeyboard.AlbumHelper;
import com.lordenix.android.widgets.smoothemotionkeyboard.Bimp;
import com.lordenix.android.widgets.smoothemotionkeyboard.ImageBucket;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectPhotoGridActivity extends BaseActivity{
    private GridView gridView;
    private SelectPhotoGridAdapter adapter;
    private AlbumHelper helper;
    /**
     * This same list object is also the first spinner bucket's imageList and the initial dataList,
     * so items inserted by updateAdapter show up in all three.
     */
    private List<PublishPhotoItem> allImageList;//图片全集
    /**
     * Album buckets: spinner position p greater than zero maps to index p - 1 here, because
     * position 0 is the synthetic all-images bucket.
     */
    private List<ImageBucket> imageBucketList;
    private PhotoSelectSpinnerAdapter photo_spinner_adapter;
    private Spinner publish_photoGrid_spinner;
    /**
     * The list the grid adapter currently shows; it is replaced whenever the spinner selection
     * changes.
     */
    private List<PublishPhotoItem> dataList;
    private List<ImageBucket> spinner_data_list;
    private TextView img_back;
    private String showTitle;
    private String maxSelectedNum;
    private String maxNum;
    private String caption;
    //要选择的文件类型
    private int showViewType = 4;
    /**
     * When false, crops go to CropSquareImageActivity together with the hotspot instead of
     * CropImageActivity.
     */
    private boolean ifSetHead = true;//是否设置头像
    private Hotspot hotspot;
    
    public List<PublishPhotoItem> selectedBottomPhotoList = new ArrayList<PublishPhotoItem>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_select_photo_grid);
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        
        // This overwrites the field default, so without the extra the mode becomes 1, not 4. Mode
        // 4 posts a refresh on exit and counts the chat selection; mode 2 hides album buckets and
        // tags camera items with image type 2.
        showViewType = getIntent().getIntExtra("showViewType", 1);
        showTitle = "全部图片";
        maxNum = "/4)";
        maxSelectedNum = "最多选择1张图片";
        allImageList = helper.getThumbnailList();
        imageBucketList = helper.getImagesBucketList(false);

        dataList = allImageList;
        caption = getIntent().getStringExtra("caption");
        
        //以选择图片的方式启动时，使用正方形裁切
        if(getIntent().getAction() != null){
            // This launch action overrides the extras read above, whatever they held.
            if(getIntent().getAction().equals("action_zhuangability_selectpic")){
                caption = "";
                showViewType = 4;
                hotspot = (Hotspot) getIntent().getSerializableExtra("hotspot");
                ifSetHead = false;
            }
        }
        initView();
    }
    
    private void initView(){
        final Toolbar toolbar = (Toolbar) this.findViewById(R.id.select_photo_grid_toolbar);
        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);//显示返回图标
        setImmerseLayout();
        
        //返回
        img_back = (TextView) findViewById(R.id.img_back);
        // This button and the hardware back key (onKeyDown) run the same exit sequence. In mode 4
        // they post "publish_photo_refresh" to every EventBus subscriber, then they clear Bimp's
        // chat selection before finishing.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(showViewType == 4){
                    EventBus.getDefault().post("publish_photo_refresh");
                }
                Bimp.clearChatSelectedPhotoList();
                SelectPhotoGridActivity.this.finish();
            }
        });

        publish_photoGrid_spinner = (Spinner) findViewById(R.id.publish_photoGrid_spinner);
        // setDropDownWidth and setDropDownVerticalOffset exist only from API 16, so older devices
        // keep the default drop-down. Here the drop-down spans the full display width and sits 50
        // dp, converted to pixels, below its anchor.
        if (Build.VERSION.SDK_INT >= 16) {
            publish_photoGrid_spinner.setDropDownWidth(getWindowManager().getDefaultDisplay().getWidth());
            publish_photoGrid_spinner.setDropDownVerticalOffset(DisplayUtils.dip2px(this, 50));
        }

        //设置spinner的数据源
        spinner_data_list = new ArrayList<ImageBucket>();
        //首先添加全部图片类item
        ImageBucket firstImageBucket = new ImageBucket();
        // count is taken once, from the list size at startup.
        firstImageBucket.count = allImageList.size();
        firstImageBucket.imageList = allImageList;
        firstImageBucket.bucketName = showTitle;
        spinner_data_list.add(firstImageBucket);
        //再把相册分类添加进去
        if(showViewType != 2){
            spinner_data_list.addAll(imageBucketList);
        }
        
        photo_spinner_adapter = new PhotoSelectSpinnerAdapter(this,spinner_data_list);
        publish_photoGrid_spinner.setAdapter(photo_spinner_adapter);
        gridView = (GridView) findViewById(R.id.gridview);
        // A fully transparent colour (0) as the selector removes the default press highlight on
        // grid cells.
        gridView.setSelector(new ColorDrawable(0));
        // The adapter receives mHandler, whose message 0 shows the selection-limit toast, and the
        // mode that steers its behaviour.
        adapter = new SelectPhotoGridAdapter(this, dataList, mHandler, showViewType);
        adapter.setIfSetHead(ifSetHead, hotspot);
        gridView.setAdapter(adapter);
        // The selection count reported by the adapter is ignored here.
        adapter.setTextCallback(new SelectPhotoGridAdapter.TextCallback() {
            @Override
            public void onListen(int count) {
                
            }
        });
        
        //绑定选中事件
        publish_photoGrid_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                // Example: position 0 shows allImageList, and position 3 shows
                // imageBucketList.get(2), the third album in the order the albums were appended
                // after the all-images entry.
                if (position <= 0) {
                    dataList = allImageList;
                } else {
                    dataList = imageBucketList.get(position-1).imageList;
                }
                adapter.setDatalist(dataList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Item clicks only redraw the grid so that state changed elsewhere becomes
                // visible; no selection logic runs here.
                adapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * The label depends only on the mode: mode 4 gets the send label and every other mode gets the
     * done label.
     */
    private String getBtText(){
        return showViewType == 4 ? "发送" : "完成";
    }
    
    /**
     * Created on the main thread along with the activity, so handleMessage runs on the UI thread
     * and can show a toast; unknown message codes are ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                ToastUtil.show(SelectPhotoGridActivity.this, maxSelectedNum);
                break;
            
            }
        }
    };
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // Request 9 is the code for every crop screen started here. A confirmed crop passes
        // RESULT_OK to this activity's caller, clears Bimp's general selection and closes the
        // screen; any other result code leaves it open.
        case 9:
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                Bimp.clearSelectedPhotoList();
                finish();
            }
            break;
        // Only RESULT_OK is handled, in three ways. A Uri goes straight to the crop screen. A
        // Bitmap in the "data" extra is first saved as a new JPEG. With neither, the adapter's
        // stored camera path is used if it is non-empty.
        case 1068://相片
        {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    L.d("uri = " + uri);
                    if (uri == null) {
                        //use bundle to get data
                        Bundle bundle = data.getExtras();
                        L.d("bundle = " + bundle);
                        if (bundle != null) {
                            Bitmap photo = (Bitmap) bundle.get("data"); //get bitmap
                            if(photo != null){
                                File file=new File(Constants.APP_PICS_FOLDER);
                                String fileName = Constants.generateFileName() + ".jpg";
                                L.d("fileName = " + fileName);
                                if (FileUtil.saveToPictures(photo, file, fileName) != null) {
                                    // The path is rebuilt as folder/lordenix/fileName, so it names
                                    // the saved file only if saveToPictures writes into that
                                    // subfolder; a non-null return is the only success check.
                                    String cameraFilePath = file + File.separator + "lordenix" + File.separator + fileName;
                                    updateAdapter(cameraFilePath);
                                    startCropImageActivity(cameraFilePath);
                                }
                            }else{
                                if(adapter.getCameraPicPath() != null && !StringUtils.isEmpty(adapter.getCameraPicPath())){
                                    updateAdapter(adapter.getCameraPicPath());
                                    startCropImageActivity(adapter.getCameraPicPath());
                                }
                            }
                        }else{
                            if(adapter.getCameraPicPath() != null && !StringUtils.isEmpty(adapter.getCameraPicPath())){
                                updateAdapter(adapter.getCameraPicPath());
                                startCropImageActivity(adapter.getCameraPicPath());
                            }
                        }
                    } else {
                        // The grid item is built from the Uri's path, while the crop screen gets
                        // the original Uri. This duplicates startCropImageActivity except for how
                        // the Uri is obtained.
                        updateAdapter(uri.getPath());
                        Intent intent;
                        if(ifSetHead){
                            intent = new Intent(this, CropImageActivity.class);
                        }else{
                            intent = new Intent(this, CropSquareImageActivity.class);
                            intent.putExtra("hotspot", hotspot);
                        }
                        intent.setData(uri);
                        startActivityForResult(intent, 9);
                    }
                }else{
                    if(adapter.getCameraPicPath() != null && !StringUtils.isEmpty(adapter.getCameraPicPath())){
                        updateAdapter(adapter.getCameraPicPath());
                        startCropImageActivity(adapter.getCameraPicPath());
                    }
                    
                }
                // Redraws the grid after every RESULT_OK branch, including when no path was found.
                adapter.notifyDataSetChanged();
            }
        }
            break;
        }
        
        // Called for every request code, so the base class still sees each result.
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        L.i("PublishPhotoGridActivity-------onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        L.i("PublishPhotoGridActivity-------onPause");
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    }
    
    @Override
    public void onDestroy() {
    	EventBus.getDefault().unregister(this);
    	super.onDestroy();
    }

    /**
     * EventBus delivers each posted String to both handlers. This one runs on the posting thread
     * and only logs; onEventMainThread runs on the UI thread.
     */
    public void onEvent(String type) {
        L.e("PublishPhotoGridActivity onEvent:"+type);
    }
    
    public void onEventMainThread(String type) {
        L.e("PublishPhotoGridActivity onEvent:"+type);
        if(type.equals("publish_photo_refresh")){
            adapter.notifyDataSetChanged();
        }else if(type.equals("publish_camera_done")){
            L.i("PublishPhotoGridActivity---cameraFilePath------- "+Bimp.cameraFilePath);
            String cameraFilePath = Bimp.cameraFilePath;
            if(cameraFilePath != null && !StringUtils.isEmpty(cameraFilePath)){
                updateAdapter(cameraFilePath);
                Bimp.cameraFilePath = "";
                startCropImageActivity(cameraFilePath);
            }
        }
    }
    
    /**
     * Chooses the crop screen by ifSetHead (a square crop with the hotspot when false) and starts
     * it with a file Uri under request 9, whose result closes this activity.
     */
    private void startCropImageActivity(String imagePath)
    {
       Intent intent;
       File cameraFile=new File(imagePath);
       Uri uri = Uri.fromFile(cameraFile);
       if(ifSetHead){
           intent = new Intent(this, CropImageActivity.class);
       }else{
           intent = new Intent(this, CropSquareImageActivity.class);
           intent.putExtra("hotspot", hotspot);
       }
       intent.setData(uri);
       startActivityForResult(intent, 9);

    }
    
    /**
     * Any PublishPhotoItem posted on EventBus triggers a full redraw of the grid.
     */
    public void onEventMainThread(PublishPhotoItem pItem){
        L.i("PublishPhotoGridActivity onEvent PublishPhotoItem:"+pItem.toString());
        adapter.notifyDataSetChanged();
    }
    
    //相机拍摄照片处理方式
    private void updateAdapter(String cameraFilePath){
        // The item's id, thumbnail and full path are all set to the file path, so the same file
        // yields equal ids on repeated calls.
        PublishPhotoItem cameraItem = new PublishPhotoItem();
        
        if(showViewType == 2){
            cameraItem.setImgType(2);
        }
        
        cameraItem.setThumbnailPath(cameraFilePath);
        cameraItem.setImagePath(cameraFilePath);
        cameraItem.setImageId(cameraFilePath);
        
        //图片宽高
        Bitmap tempBitmap = BitmapFactory.decodeFile(cameraFilePath);
        if(tempBitmap != null){
            cameraItem.setWidth(tempBitmap.getWidth());
            cameraItem.setHeight(tempBitmap.getHeight());
        }
        
        //默认有选中项
        if(showViewType == 4){
            if(Bimp.getChatSelectedPhotoListSize() < 4){
                cameraItem.setIsChatSelected(true);
                Bimp.selectedPhotoList.add(cameraItem);
            }
        }else{
            if(Bimp.getSelectedPhotoListSize() < 4){
                cameraItem.setIsSelected(true);
                Bimp.selectedPhotoList.add(cameraItem);
            }
        }
        
        // Inserts at index 1 and leaves the first entry in place; add(1, …) needs at least one
        // existing item or it throws IndexOutOfBoundsException.
        allImageList.add(1,cameraItem);
        L.i("PublishPhotoGridActivity---updateAdapter------- "+cameraFilePath);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs the same exit sequence as img_back and returns true so the key counts as
        // handled; other keys go to the superclass.
        boolean result = true;
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if(showViewType == 4){
                EventBus.getDefault().post("publish_photo_refresh");
            }
            Bimp.clearChatSelectedPhotoList();
            finish();
            break;
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
    }
    
    private void startPhotoZoom(Uri uri) {
        // Builds the platform crop intent: 1:1 aspect, 200×200 px output, scaled, with the bitmap
        // returned in the result and written back to the same Uri. The result comes back as
        // request 9, so success closes this screen. If no activity handles the action, the
        // exception is swallowed and nothing happens.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        intent.putExtra("output", uri);
        try {
            startActivityForResult(intent, 9);
        } catch (ActivityNotFoundException e) {
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
        // The toolbar up arrow only finishes; unlike back, it neither posts the refresh event nor
        // clears Bimp's chat selection.
        case android.R.id.home:
            finish();
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }
}
