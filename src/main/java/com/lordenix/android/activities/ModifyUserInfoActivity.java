/*
 * Lets the signed-in user edit their profile (avatar, nickname, gender, address, signature), bind
 * a game server and account, and log out. initData fills the fields from UserUtil, loads the game
 * area and server lists from the network or the local database, and fetches the upload key. Text
 * edits are saved by modifyMemberInfo when a field loses focus. A back press goes through
 * updateUserInfo, which uses focusViewId to decide whether to ask about saving the last field. A
 * new avatar comes back as an activity result, is uploaded by uploadData, and its key is then
 * stored as the header URL. The shared fields modifyMemberInfoRequest and resultIntent carry state
 * between calls, so every save sends the full profile and the caller sees the last update type.
 */
package com.lordenix.android.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.internal.LinkedTreeMap;
import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.models.CityModel;
import com.lordenix.android.models.GameAreaEntity;
import com.lordenix.android.models.GameServerEntity;
import com.lordenix.android.models.GameServerListEntity;
import com.lordenix.android.models.LoginEntity;
import com.lordenix.android.models.ProvinceModel;
import com.lordenix.android.models.request.BindGameAccountRequest;
import com.lordenix.android.models.request.ModifyMemberInfoRequest;
import com.lordenix.android.models.response.BaseResponse;
import com.lordenix.android.models.response.GameServerListResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.network.RetrofitService;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.utils.XmlParserHandler;
import com.lordenix.android.widgets.CustomDialog;
import com.lordenix.android.widgets.LimitWatcher;
import com.lordenix.android.widgets.SelectAddressPopupWindows;
import com.lordenix.android.widgets.SelectGameServer;
import com.lordenix.android.widgets.smoothemotionkeyboard.Bimp;
import com.lordenix.android.widgets.smoothemotionkeyboard.FileUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_modify_user_info)
public class ModifyUserInfoActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener {

    @ViewById
    ImageButton common_head_back;
    @ViewById
    TextView common_head_title;
    @ViewById
    SimpleDraweeView mui_avatar;
    @ViewById
    ImageView mui_camera;
    /**
     * Nickname field, compared against UserUtil.getMemberName() and limited to 16 characters in
     * initData.
     */
    @ViewById
    EditText mui_content0;
    /**
     * Gender field. It is read-only when the stored gender code is 0 or 1, and editable free text
     * otherwise.
     */
    @ViewById
    EditText mui_content1;
    /**
     * Address label, filled by the address picker popup rather than typed.
     */
    @ViewById
    TextView mui_content2;
    /**
     * Signature field, limited to 30 characters in initData.
     */
    @ViewById
    EditText mui_content3;
    /**
     * Game server label, shown as "area server" once initGameDatas has added the area prefix.
     */
    @ViewById
    TextView mui_content4;
    @ViewById
    TextView mui_content5;
    @ViewById
    ImageView mui_more1;
    @ViewById
    ImageView mui_more2;
    @ViewById
    ImageView mui_more4;
    @ViewById
    LinearLayout mui_item45;
    @ViewById
    TextView mui_login_out;

    /**
     * Shown at the start of initData and dismissed by whichever path finishes loading the game
     * area data.
     */
    Dialog loadingDialog;
    InputMethodManager imm;
    /**
     * Last URI handed to the crop activity. saveCropPhoto decodes it again when the crop result
     * carries no usable image.
     */
    Uri imgUri;
    /**
     * Starts as the photo directory and is extended with a random UUID file name by the photo
     * dialog buttons, so it later names the file that request codes 7 and 8 read back.
     */
    String imgPath;

    RetrofitService mRetrofitService;
    /**
     * Built lazily from UserUtil on the first save and reused after that, so each request carries
     * every profile field, not only the one being changed.
     */
    ModifyMemberInfoRequest modifyMemberInfoRequest;
    BindGameAccountRequest bindGameAccountRequest;
    /**
     * serverCode and gameId are filled by bindGameAccount before its request and copied into
     * UserUtil only when the server accepts the binding.
     */
    int serverCode;
    String gameId;

    /**
     * Province name to city names, parsed lazily from the assets XML for the address picker.
     */
    Map<String, String[]> mCitisDatasMap;
    String[] mProvinceDatas;
    /**
     * Game area name to its server names, with mGameNetworkOperators holding the area names in
     * list order. Both are rebuilt by each initGameDatas call.
     */
    Map<String, String[]> mGameServers;
    String[] mGameNetworkOperators;

    /**
     * Upload key returned by the server and passed to the uploader as its token. It stays null
     * until getQiNiuSecretKey succeeds.
     */
    String secretKey;
    SelectAddressPopupWindows selectAddressPopupWindows;

    SelectGameServer mSelectGameServer;

    /**
     * Id of the last focused editable view. Minus one means there is no pending text edit, so back
     * leaves at once without the save dialog.
     */
    int focusViewId;
    /**
     * Reused result for the caller: updateType 1 after a profile save and 2 after a game account
     * binding, whichever succeeded last.
     */
    Intent resultIntent;

    /**
     * Runs once after view injection. It fills every field from the cached user, starts the two
     * network loads, and then wires the listeners.
     */
    @AfterViews
    void initData() {
        // Registration is balanced by the unregister in onDestroy and lets onEvent receive posted
        // Strings.
        EventBus.getDefault().register(this);

        loadingDialog = ToolUtils.showProgressDialog(this, loadingDialog);

        // 存放照片的文件夹
        imgPath = android.os.Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED) ? Environment
                .getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";
        // Photo directory under external storage, falling back to a fixed sdcard path when the
        // storage is not mounted.
        imgPath += "/66/Camera/";

        common_head_title.setText(getString(R.string.modify_info));

        // 初始化用户信息
        int widthorHeight = ToolUtils.dip2px(this ,68);
        L.d("widthorHeight = " + widthorHeight);
        String avatarUrl = StringUtils.getFormattedPicUrl(UserUtil.getHeaderUrl(), widthorHeight, widthorHeight);
        if (avatarUrl != null && !avatarUrl.isEmpty()) {
            mui_avatar.setImageURI(Uri.parse(avatarUrl));
        }
        else {
            ToolUtils.setDefaultAvatar(mui_avatar, this);
        }
        mui_content0.setText(UserUtil.getMemberName());
        mui_content0.setSelection(mui_content0.length());
        ToolUtils.editTextLengthFilter(this, mui_content0, 16);
        // Nickname is the default focused field, so a back press with no other interaction still
        // validates and compares the nickname.
        focusViewId = R.id.mui_content0;
        // Gender code 0 shows female and 1 shows male, both locked, so a click only shows a toast.
        // Any other code leaves the field empty and editable, and it is saved when it loses focus.
        if (UserUtil.getGenderCode() == 0) {
            mui_content1.setText(R.string.female);
            mui_content1.setFocusable(false);
            mui_content1.setOnClickListener(this);
        }
        else if (UserUtil.getGenderCode() == 1) {
            mui_content1.setText(R.string.male);
            mui_content1.setFocusable(false);
            mui_content1.setOnClickListener(this);
        }
        else {
            mui_more1.setVisibility(View.GONE);
            mui_content1.setText("");
            mui_content1.setFocusable(true);
            mui_content1.setOnFocusChangeListener(this);
        }
        mui_content3.setText(UserUtil.getMemberSign());
        ToolUtils.editTextLengthFilter(this, mui_content3, 30);
        mui_content5.setText(UserUtil.getGameId());
        mui_content2.setText(UserUtil.getAddress());
        mui_content4.setText(UserUtil.getServerName());

        // The address label takes the initial focus. Its focus listener is attached only later in
        // initListener, so this request does not go through onFocusChange and does not open the
        // picker.
        mui_content2.setFocusable(true);
        mui_content2.setFocusableInTouchMode(true);
        mui_content2.requestFocus();

        mRetrofitService = RetrofitFactory.getService(this);

        // Online, the server list is fetched and its callbacks dismiss the dialog. Offline, the
        // areas and servers stored by an earlier successful fetch are used directly.
        if (DeviceUtils.CheckNetwork(this)) {
            fetchGameServerList();
        }
        else {
            ToolUtils.dismissProgressDialog(loadingDialog);
            initGameDatas(GameAreaEntity.listAll(GameAreaEntity.class), true);
        }

        // Requested early so the key is normally present by the time the user picks an avatar.
        getQiNiuSecretKey();

        initListener();
    }

    /**
     * Runs on a background thread. It dismisses the loading dialog and builds the picker arrays
     * from the stored areas, logging them when there are any.
     */
    @Background
    protected void loadCachedFromDB() {
        L.d("loadCachedFromDB");
        List<GameAreaEntity> gameAreaEntities = GameAreaEntity.listAll(GameAreaEntity.class);
        if (!gameAreaEntities.isEmpty()) {
            L.d("gameAreaEntities = " + gameAreaEntities);
            ToolUtils.dismissProgressDialog(loadingDialog);
            initGameDatas(gameAreaEntities, true);
        }
        else {
            ToolUtils.dismissProgressDialog(loadingDialog);
            initGameDatas(GameAreaEntity.listAll(GameAreaEntity.class), true);
        }
    }

    /**
     * Builds the picker data from a list of areas. For a network list (isFromDB false) it first
     * replaces all stored areas and servers with the new ones. It also adds the area name to the
     * server label for the user's current area.
     */
    void initGameDatas(List<GameAreaEntity> gameAreaEntities, boolean isFromDB) {
        if (!isFromDB) {
            GameAreaEntity.deleteAll(GameAreaEntity.class);
            GameServerEntity.deleteAll(GameServerEntity.class);
            GameAreaEntity.saveInTx(gameAreaEntities);
        }

        mGameNetworkOperators = new String[gameAreaEntities.size()];
        mGameServers = new HashMap<>();
        for (int i = 0; i < gameAreaEntities.size(); i++) {
            GameAreaEntity gameAreaEntity = gameAreaEntities.get(i);
            // The user's area is found by masking the stored server code with the area factor. For
            // example, server code 261 with factor 256 gives 256, so the area whose code is 256 is
            // the current one.
            int areaCodeNow = UserUtil.getServerCode() & gameAreaEntity.getFactor();
            String areaName = gameAreaEntity.getName();
            mGameNetworkOperators[i] = areaName;
            int areaCode = gameAreaEntity.getCode();
            String content4Str = mui_content4.getText().toString();
            // A label that already contains an inner space has its area prefix, so only the first
            // matching area is prepended and a second call to this method does not prefix it
            // again.
            if (!content4Str.trim().contains(" ")) {
                if (areaCodeNow == areaCode) {
                    mui_content4.setText(areaName + " " + UserUtil.getServerName());
                }
            }

            // Servers that arrive inside a network area are tagged with that area's code and
            // saved, so the areaCode query below can find them when later loads come from the
            // database.
            List<GameServerEntity> gameServerEntities = gameAreaEntity.getServer();
            if (gameServerEntities != null && !gameServerEntities.isEmpty()) {
                if (!isFromDB) {
                    L.d("gameServerEntities = " + gameServerEntities.toString());
                    int size = gameServerEntities.size();
                    for (int j = 0; j < size; j++) {
                        gameServerEntities.get(j).setAreaCode(areaCode);
                    }
                    GameServerEntity.saveInTx(gameServerEntities);
                }
            }
            else {
                // Areas loaded from the database have no server list attached, so their servers
                // are looked up by the area code stored earlier.
                gameServerEntities = GameServerEntity.find(GameServerEntity.class,
                        "areaCode = ?", String.valueOf(areaCode));
            }

            L.d("gameServerEntities = " + gameServerEntities.toString());

            // Despite the name, this holds the server names of one area, in list order, as the
            // value stored under the area name.
            String[] areaNames = new String[gameServerEntities.size()];
            for (int j = 0; j < gameServerEntities.size(); j++) {
                areaNames[j] = gameServerEntities.get(j).getName();
            }
            mGameServers.put(gameAreaEntities.get(i).getName(), areaNames);
        }
    }

    /**
     * Loads game areas from the server. A retCode of "100" with a non-empty area list is stored
     * and used. A null result or a null area list falls back to the database copy, and so does a
     * failed call.
     */
    void fetchGameServerList() {
        mRetrofitService.getGameServerList(new Callback<GameServerListResponse>() {
            @Override
            public void success(GameServerListResponse gameServerListResponse, Response response) {
                String retCode = gameServerListResponse.getRetCode();
                if ("100".equals(retCode)) {
                    L.d(gameServerListResponse.toString());
                    GameServerListEntity gameServerListEntity = gameServerListResponse.getResult();
                    if (gameServerListEntity == null) {
                        ToolUtils.dismissProgressDialog(loadingDialog);
                        initGameDatas(GameAreaEntity.listAll(GameAreaEntity.class), true);
                        return;
                    }
                    L.d(gameServerListEntity.toString());
                    List<GameAreaEntity> gameAreaEntities = gameServerListEntity.getArea();
                    if (gameAreaEntities == null) {
                        ToolUtils.dismissProgressDialog(loadingDialog);
                        initGameDatas(GameAreaEntity.listAll(GameAreaEntity.class), true);
                        return;
                    }

                    // Every area gets the list-level factor, because initGameDatas masks the
                    // server code with each area's own factor.
                    int size = gameAreaEntities.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            gameAreaEntities.get(i).setFactor(gameServerListEntity.getFactor());
                        }

                        L.d(gameAreaEntities.toString());

                        initGameDatas(gameAreaEntities, false);
                    }
                }

                // Covers a retCode other than "100" and an empty area list, where no arrays were
                // built yet, so the database copy is used instead.
                if (mGameNetworkOperators == null) {
                    initGameDatas(GameAreaEntity.listAll(GameAreaEntity.class), true);
                }
                ToolUtils.dismissProgressDialog(loadingDialog);
            }

            @Override
            public void failure(RetrofitError error) {
                ToolUtils.dismissProgressDialog(loadingDialog);
                initGameDatas(GameAreaEntity.listAll(GameAreaEntity.class), true);
            }
        });
    }

    /**
     * Gson turns the untyped response into a LinkedTreeMap, and only its "secretKey" entry is
     * kept. A failed call leaves secretKey as it was.
     */
    void getQiNiuSecretKey() {
        mRetrofitService.getQiNiuSecretKey(new Callback<Object>() {
            @Override
            public void success(Object object, Response response) {
                LinkedTreeMap<String, String> map = (LinkedTreeMap<String, String>)object;
                secretKey = map.get("secretKey");
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Touch listeners on the game labels return false, so those views still handle touches
     * normally. Focus listeners on the text fields trigger saves when a field loses focus.
     */
    void initListener() {
        common_head_back.setOnClickListener(this);
        common_head_title.setOnClickListener(this);
        mui_avatar.setOnClickListener(this);
        mui_camera.setOnClickListener(this);
        mui_content2.setOnClickListener(this);
        mui_more2.setOnClickListener(this);
        mui_content4.setOnTouchListener(this);
        mui_content5.setOnTouchListener(this);
        mui_more4.setOnTouchListener(this);
        mui_item45.setOnClickListener(this);
        mui_login_out.setOnClickListener(this);

        // LimitWatcher watches the nickname text as it changes, in addition to the length filter
        // set in initData.
        mui_content0.addTextChangedListener(new LimitWatcher(mui_content0, this));

        mui_content0.setOnFocusChangeListener(this);
        mui_content2.setOnFocusChangeListener(this);
        mui_content3.setOnFocusChangeListener(this);
        mui_item45.setOnFocusChangeListener(this);
    }

    /**
     * Returning false leaves the event unconsumed, so the touched view still gets its normal
     * handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    /**
     * Request codes: 7 is a camera capture written to imgPath, 8 is a gallery pick, 9 is the crop
     * result, and 20 is SelectPhotoGridActivity returning a bitmap through Bimp. Cancelled or
     * failed results are ignored.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The camera wrote the photo into the file at imgPath, which is passed to the crop
                // activity.
                case 7:
                    if (!android.os.Environment.getExternalStorageState().equals(
                            android.os.Environment.MEDIA_MOUNTED)) {
                        Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    File file = new File(imgPath);
                    L.d("imgPath = " + imgPath);
                    startPhotoZoom(Uri.fromFile(file));
                    break;

                case 8:
                    if (!android.os.Environment.getExternalStorageState().equals(
                            android.os.Environment.MEDIA_MOUNTED)) {
                        Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // On API levels above 20 the picked image is decoded from its content URI on a
                    // background thread and saved as JPEG at quality 100 into imgPath, then that
                    // file is cropped. Older levels crop the returned URI directly.
                    if(android.os.Build.VERSION.SDK_INT > 20){
                        new AsyncTask<Void, Void, Void>(){
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                            }

                            @Override
                            protected Void doInBackground(Void... voids) {
                                ContentResolver resolver = getContentResolver();
                                Uri originalUri = intent.getData(); //获得图片的uri

                                Bitmap photo = null;
                                ByteArrayOutputStream baos = null;
                                FileOutputStream out = null;
                                try {
                                    photo = MediaStore.Images.Media.getBitmap(resolver, originalUri); //显得到bitmap图片

                                    baos = new ByteArrayOutputStream();

                                    photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                                    File file2 = new File(imgPath);
                                    out = new FileOutputStream(file2);
                                    out.write(baos.toByteArray());

                                    out.flush();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (out != null) {
                                        try {
                                            out.close();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    if (baos != null) {
                                        try {
                                            baos.close();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);

                                // Runs on the main thread after the copy. A missing file means the
                                // copy never created it, and a toast is shown instead of cropping.
                                File file2 = new File(imgPath);
                                if (file2.exists()) {
                                    startPhotoZoom(Uri.fromFile(file2));
                                } else {
                                    ToastUtil.show(ModifyUserInfoActivity.this, "设置失败");
                                }
                            }
                        }.execute();
                    }
                    else {
                        Uri uri = intent.getData();

                        startPhotoZoom(uri);
                    }
                    break;

                // The crop result is decoded and uploaded by saveCropPhoto, and a null intent
                // shows a crop-failure toast.
                case 9:
                    if (resultCode == RESULT_OK) {

                        if (intent != null) {
                            saveCropPhoto(intent);
                        } else {
                            ToastUtil.show(this, "裁剪失败");
                        }
                    } else {
                        ToastUtil.show(this, "裁剪失败");
                    }
                    break;

                // The chosen picture is read from the static Bimp.cropBitmap field, and nothing
                // happens when it is null.
                case 20:
                    if (resultCode == RESULT_OK) {
                        Bitmap bitmap = Bimp.cropBitmap;
                        if (null != bitmap)
                            setLogoImage(bitmap);
                    }
                    break;

            }

        }

    }

    /**
     * Returns null when the URI is null or cannot be opened. BitmapFactory also returns null for
     * data it cannot decode, which callers treat as the signal to try the next source.
     */
    public Bitmap decodeUriAsBitmap(Uri uri){
        Bitmap bitmap = null;
        if (uri != null) {
            try {
                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Shows the new picture at once by turning a quality-100 JPEG copy into the Fresco placeholder
     * drawable, then uploads the bitmap, which sets the real avatar URL on success.
     */
    private void setLogoImage(Bitmap bitmap){

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        Drawable bitmapDrawable = BitmapDrawable.createFromStream(new ByteArrayInputStream(baos.toByteArray()), null);

        mui_avatar.getHierarchy().setPlaceholderImage(bitmapDrawable);

        uploadData(bitmap);
    }

    /**
     * Launches the system crop action with a 1:1 ratio and a square output 360dp wide in pixels,
     * with face detection off.
     */
    void startPhotoZoom(Uri uri) {
        L.d("uri = " + uri.toString());
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        int width = ToolUtils.dip2px(this, 360);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", width);
        intent.putExtra("scale", true);

        // just crop
        intent.putExtra("noFaceDetection", true);

        // Remembered so saveCropPhoto can reread the output: EXTRA_OUTPUT is the same URI, so the
        // crop writes over its source.
        imgUri = uri;
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        try {
            // If no activity handles the crop action, a toast is shown and no result arrives.
            startActivityForResult(intent, 9);

        } catch (ActivityNotFoundException e) {
            ToastUtil.show(this, R.string.get_photopick_fail);
        }
    }

    /**
     * Picks the first bitmap that decodes and uploads it. On API levels above 20 it tries the
     * result URI, or the "data" extra when there is no URI, and then the remembered imgUri. Older
     * levels try the "data" extra and then imgUri. A toast is shown when every source fails.
     */
    private void saveCropPhoto(Intent data) {
        Bitmap bit = null;
        if (Build.VERSION.SDK_INT > 20) {
            Uri uri = data.getData();
            if (null != uri) {
                bit = decodeUriAsBitmap(uri);
                if (bit != null) {
                    uploadData(bit);
                }
                else {
                    bit = decodeUriAsBitmap(imgUri);
                    if (bit != null) {
                        uploadData(bit);
                    }
                    else {
                        Toast.makeText(this, R.string.get_cropphoto_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else {
                Bundle cropExtras = data.getExtras();
                bit = cropExtras != null ? (Bitmap) cropExtras.getParcelable("data") : null;
                if (bit != null) {
                    uploadData(bit);
                }
                else {
                    bit = decodeUriAsBitmap(imgUri);
                    if (bit != null) {
                        uploadData(bit);
                    }
                    else {
                        Toast.makeText(this, R.string.get_cropphoto_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        else {
            Bundle extras = data.getExtras();
            if (extras != null) {
                bit = extras.getParcelable("data");
                if (bit != null) {
                    uploadData(bit);
                }
                else {
                    bit = decodeUriAsBitmap(imgUri);
                    if (bit != null) {
                        uploadData(bit);
                    }
                    else {
                        Toast.makeText(this, R.string.get_cropphoto_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else {
                bit = decodeUriAsBitmap(imgUri);
                if (bit != null) {
                    uploadData(bit);
                }
                else {
                    Toast.makeText(this, R.string.get_cropphoto_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Uploads the avatar as JPEG at quality 60 under a random UUID key, with secretKey as the
     * upload token. When no key has arrived yet, another key fetch is started.
     */
    void uploadData(Bitmap bitmap) {
        byte[] dataBytes = bitmap2Bytes(bitmap);
        String key = UUID.randomUUID().toString();
        UploadManager uploadManager = new UploadManager();
        if (secretKey == null) {
            getQiNiuSecretKey();
        }
        uploadManager.put(dataBytes, key, secretKey,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // A 200 status means the upload was stored. The key is saved as the header
                        // URL through modifyMemberInfo position 5, and the avatar is reloaded from
                        // the formatted key URL at 68dp.
                        if (info.statusCode == 200) {
                            modifyMemberInfo(5, key, false);
                            L.d("key = " + key);
                            if (key != null) {
                                int widthorHeight = ToolUtils.dip2px(ModifyUserInfoActivity.this ,68);
                                mui_avatar.setImageURI(Uri.parse(StringUtils.getFormattedPicUrl(key,
                                        widthorHeight, widthorHeight)));
                            }
                        }
                        else {
                            ToastUtil.show(ModifyUserInfoActivity.this, R.string.upload_pic_fail);
                        }
                    }
                }, null);
    }

    /**
     * Quality 60 keeps uploads smaller than the quality-100 copies used for the placeholder and
     * the picked-file copy.
     */
    public byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        return baos.toByteArray();
    }

    /**
     * Positions: 0 is the nickname, 1 gender, 2 address, 3 signature and 5 the header URL. Only
     * the matching field of the shared request is changed before the whole request is sent.
     */
    void modifyMemberInfo(int position, final String content, final boolean isBackPressed) {
        L.d("position = " + position + " content = " + content);
        if (modifyMemberInfoRequest == null) {
            modifyMemberInfoRequest = new ModifyMemberInfoRequest();

            modifyMemberInfoRequest.setHeaderUrl(UserUtil.getHeaderUrl());
            modifyMemberInfoRequest.setMemberName(UserUtil.getMemberName());
            modifyMemberInfoRequest.setGenderCode(UserUtil.getGenderCode());
            modifyMemberInfoRequest.setAddress(UserUtil.getAddress());
            modifyMemberInfoRequest.setMemberSign(UserUtil.getMemberSign());
        }

        switch (position) {
            case 0:
                modifyMemberInfoRequest.setMemberName(content);
                break;

            // "男" maps to code 1 and "女" to 0. Any other text only shows a toast, and the request
            // is still sent with the gender it already held.
            case 1:
                if ("男".equals(content)) {
                    modifyMemberInfoRequest.setGenderCode(1);
                }
                else if ("女".equals(content)) {
                    modifyMemberInfoRequest.setGenderCode(0);
                }
                else {
                    ToastUtil.show(this, R.string.sorry_your_gender_input_wrong);
                }
                break;

            case 2:
                modifyMemberInfoRequest.setAddress(content);
                break;

            case 3:
                modifyMemberInfoRequest.setMemberSign(content);
                break;

            case 5:
                modifyMemberInfoRequest.setHeaderUrl(content);
                break;

        }

        // On retCode "100" the same field is mirrored into UserUtil and the result is set to
        // updateType 1. Another code changes nothing and does not finish even for a back-press
        // save, while a network failure shows a toast and finishes in that case.
        mRetrofitService.modifyMemberInfo(modifyMemberInfoRequest, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                String retCode = baseResponse.getRetCode();
                if ("100".equals(retCode)) {
                    switch (position) {
                        case 0:
                            UserUtil.setMemberName(content);
                            break;

                        case 1:
                            if ("男".equals(content)) {
                                UserUtil.setGenderCode(1);
                            }
                            else if ("女".equals(content)) {
                                UserUtil.setGenderCode(0);
                            }
                            break;

                        case 2:
                            UserUtil.setAddress(content);
                            break;

                        case 3:
                            UserUtil.setMemberSign(content);
                            break;

                        case 5:
                            UserUtil.setHeaderUrl(content);
                            break;
                    }

                    if (resultIntent == null) {
                        resultIntent = new Intent();
                    }
                    resultIntent.putExtra("updateType", 1);
                    setResult(RESULT_OK, resultIntent);

                    if (isBackPressed) {
                        finish();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ToastUtil.show(ModifyUserInfoActivity.this, R.string.update_memberinfo_fail);
                if (isBackPressed) {
                    finish();
                }
            }
        });
    }

    /**
     * Only position 4 is handled. The content has the form "area server_gameId". For example,
     * "East S1_12345" splits on "_" into the label "East S1" and the game id "12345", and the
     * label splits on the space so that "S1" is looked up by name in the stored servers to get its
     * code.
     */
    void bindGameAccount(int position, final String content, final boolean isBackPressed) {
        L.d("index = " + position + " content = " + content);
        if (bindGameAccountRequest == null) {
            bindGameAccountRequest = new BindGameAccountRequest();
        }

        String[] server_Id;
        String[] servers;
        switch (position) {
            case 4:
                server_Id = content.split("_");
                if (server_Id.length > 0) {
                    gameId = server_Id[1];
                    bindGameAccountRequest.setGameId(gameId);

                    servers = server_Id[0].split(" ");
                    if (servers.length > 0) {
                        List<GameServerEntity> gameServerEntities = GameServerEntity.find(
                                GameServerEntity.class, "name = ?", servers[1]);
                        L.d("gameServerEntities = " + gameServerEntities.toString());
                        // The first stored server with that name supplies the code, so duplicate
                        // names across areas resolve to whichever row the query returns first.
                        serverCode = gameServerEntities.get(0).getServerCode();
                        L.d("serverCode = " + serverCode);
                        bindGameAccountRequest.setServerCode(serverCode);
                    } else {
                        return;
                    }
                }
                else {
                    return;
                }
                break;

            default:
                return;
        }

        mRetrofitService.bindGameAccount(bindGameAccountRequest, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                String retCode = baseResponse.getRetCode();
                // A "407" code shows the server's message and keeps the old binding. Any other
                // code is treated as accepted, and the full label, server code and game id are
                // stored.
                if ("407".equals(retCode)) {
                    ToastUtil.show(ModifyUserInfoActivity.this, baseResponse.getRetMessage());
                }
                else {
                    switch (position) {
                        case 4:
                            UserUtil.setServerName(server_Id[0]);
                            UserUtil.setServerCode(serverCode);
                            UserUtil.setGameId(gameId);
                            break;
                    }

                    if (resultIntent == null) {
                        resultIntent = new Intent();
                    }
                    resultIntent.putExtra("updateType", 2);
                    setResult(RESULT_OK, resultIntent);

                    if (isBackPressed) {
                        finish();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ToastUtil.show(ModifyUserInfoActivity.this, R.string.update_fail);
                if (isBackPressed) {
                    finish();
                }
            }
        });
    }

    /**
     * The back arrow and the title both act like the back button. The avatar case falls through
     * into the camera case, and the address label falls through into the arrow case, so both open
     * the same picker.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_head_back:
            case R.id.common_head_title:
                updateUserInfo();
                break;

            case R.id.mui_avatar:
                L.d("mui_avatar");
            case R.id.mui_camera:
                L.d("mui_camera");
                // Minus one marks that no text field is pending, so the next back press leaves
                // without a save dialog.
                focusViewId = -1;
                startSelectPhotoGridActivity();
                break;

            case R.id.mui_content1:
                L.d("mui_content1");
                // Reached only when the gender is already known, because initData attaches this
                // click listener only in that case.
                ToastUtil.show(this,"不能修改性别");
                break;

            case R.id.mui_content2:
                L.d("mui_content2");
            case R.id.mui_more2:
                L.d("mui_more2");
                focusViewId = R.id.mui_content2;
                mui_content2.requestFocus();
                forceCloseWindowSoftInput(view);
                showAddress(view);
                break;

            // The currently focused field is saved first, because opening the game picker does not
            // move focus away from it.
            case R.id.mui_item45:
                L.d("mui_item45");
                updateByFocus();
                forceCloseWindowSoftInput(view);
                showGameArea();
                break;

            case R.id.mui_login_out:
                L.d("mui_login_out");
                focusViewId = -1;
                logout();
                break;

            default:
                break;
        }
    }

    /**
     * Opens the photo grid in view type 4. Its result arrives as request code 20, with the bitmap
     * in Bimp.cropBitmap.
     */
    protected void startSelectPhotoGridActivity() {
        Intent openCameraIntent = new Intent(this, SelectPhotoGridActivity.class);
        openCameraIntent.putExtra("caption", "");
        openCameraIntent.putExtra("showViewType", 4);
        startActivityForResult(openCameraIntent, 20);
    }

    /**
     * The picker is created once with both game labels and the current area and server data, then
     * reused. A call while it is showing does nothing.
     */
    protected void showGameArea() {
        if (mSelectGameServer != null && mSelectGameServer.isShowing()) {
            return;
        }
        if (mSelectGameServer == null) {
            mSelectGameServer = new SelectGameServer(this, mui_content4, mui_content5,
                    mGameNetworkOperators, mGameServers, mRetrofitService, loadingDialog, null);
            mSelectGameServer.show();
        } else {
            mSelectGameServer.show();
        }
    }

    /**
     * Parses the province data on first use. A new popup is created with the address label it
     * fills, while an existing one is shown again at the bottom of the view. A call while it is
     * showing returns early.
     */
    protected void showAddress(View view) {
        if (selectAddressPopupWindows != null && selectAddressPopupWindows.isShowing()) {
            return;
        }
        if (mProvinceDatas == null || mCitisDatasMap == null) {
            initProvinceDatas();
        }
        if (selectAddressPopupWindows == null) {
            selectAddressPopupWindows = new SelectAddressPopupWindows(view, ModifyUserInfoActivity.this,
                    mProvinceDatas, mCitisDatasMap, mui_content2);
        } else {
            selectAddressPopupWindows.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
        selectAddressPopupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                L.d("selectAddressPopupWindows onDismiss");
            }
        });
    }

    /**
     * Parses the province_data.xml asset with a SAX parser and XmlParserHandler, then fills the
     * province names array and the province-to-cities map. Any exception is printed and swallowed.
     */
    protected void initProvinceDatas()
    {
        AssetManager asset = getAssets();
        try {
            InputStream input = asset.open("province_data.xml");
            // 创建一个解析xml的工厂对象
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // 解析xml
            SAXParser parser = spf.newSAXParser();
            XmlParserHandler handler = new XmlParserHandler();
            parser.parse(input, handler);
            input.close();
            // 获取解析出来的数据
            List<ProvinceModel> provinceList = handler.getDataList();
            if (provinceList == null || provinceList.isEmpty()) {
                return;
            }
            int size = provinceList.size();
            mProvinceDatas = new String[size];

            mCitisDatasMap = new HashMap<>();
            for (int i = 0; i < size; i++) {
                String provinceName = provinceList.get(i).getName();
                mProvinceDatas[i] = provinceName;

                List<CityModel> cityList = provinceList.get(i).getCityList();
                // A province with no cities ends the loop, so it and every later province get no
                // map entry and the later array slots stay null.
                if (cityList == null || cityList.isEmpty()) {
                    return;
                }
                int citySize = cityList.size();
                String[] cityNames = new String[citySize];
                for (int j = 0; j < citySize; j++) {
                    String cityName = cityList.get(j).getName();
                    cityNames[j] = cityName;
                }
                mCitisDatasMap.put(provinceName, cityNames);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * On retCode "100" it removes the push alias and the saved login rows for the member before
     * UserUtil.refreshUser(null) clears that member. It then rebuilds the network service, opens
     * MainActivity_, posts "logout_success" and finishes. Any other code does nothing, and a
     * failure shows a toast.
     */
    void logout() {
        mRetrofitService.logout(UserUtil.getMemberId(), new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                String retCode = baseResponse.getRetCode();
                if ("100".equals(retCode)) {
                    ToastUtil.show(ModifyUserInfoActivity.this, R.string.logout_succ);
                    MiPushClient.unsetUserAccount(ModifyUserInfoActivity.this, UserUtil.getMemberId() + "", null);
                    LoginEntity.deleteAll(LoginEntity.class, "memberId=?", String.valueOf(UserUtil.getMemberId()));
                    UserUtil.refreshUser(null);
                    RetrofitFactory.refreshService();
                    Intent intent = new Intent();
                    intent.setClass(ModifyUserInfoActivity.this, MainActivity_.class);
                    startActivity(intent);
                    EventBus.getDefault().post("logout_success");
                    ModifyUserInfoActivity.this.finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ToastUtil.show(ModifyUserInfoActivity.this, R.string.logout_fail);
            }
        });
    }

    /**
     * focusViewId is set even when focus is lost, so the view being left is the one updateByFocus
     * saves. Gaining focus on the address label hides the keyboard and opens the address picker.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        focusViewId = v.getId();
        L.d("onFocusChange = " + hasFocus + " " + focusViewId);
        if (!hasFocus) {
            updateByFocus();
        }
        else {
            if (focusViewId == R.id.mui_content2) {
                forceCloseWindowSoftInput(v);
                showAddress(v);
            }
        }
    }

    /**
     * Saves the recorded field only when it differs from the cached user. Nickname must pass
     * checkNickNameInput, gender must equal the male or female string, and address must be
     * non-empty. An empty signature is still saved when it differs.
     */
    void updateByFocus() {
        String content;
        switch (focusViewId) {
            case R.id.mui_content0:
                content = checkNickNameInput();
                if (content != null) {
                    if (!UserUtil.getMemberName().equals(content)) {
                        modifyMemberInfo(0, content, false);
                    }
                }
                break;
            case R.id.mui_content1:
                Editable editable = mui_content1.getText();
                if (editable != null && editable.length() != 0) {
                    content = editable.toString();
                    if (!getString(R.string.male).equals(content)
                            && !getString(R.string.female).equals(content)) {
                        ToastUtil.show(this, R.string.sorry_your_gender_input_wrong);
                    } else {
                        modifyMemberInfo(1, content, false);
                    }
                }
                break;
            case R.id.mui_content2:
                CharSequence text = mui_content2.getText();
                if (text != null && text.length() != 0) {
                    content = text.toString();
                    if (!UserUtil.getAddress().equals(content)) {
                        modifyMemberInfo(2, content, false);
                    }
                }
                break;
            case R.id.mui_content3:
                editable = mui_content3.getText();
                if (editable != null) {
                    content = editable.toString();
                    if (!UserUtil.getMemberSign().equals(content)) {
                        modifyMemberInfo(3, content, false);
                    }
                }
                break;
        }
    }

    /**
     * Returns null, with a toast, for an empty nickname or the reserved nickname "小6". Otherwise
     * it returns the text unchanged.
     */
    protected String checkNickNameInput() {
        Editable editable = mui_content0.getText();
        String content = null;
        if (editable == null || editable.length() == 0) {
            L.d("editable = " + editable);
            ToastUtil.show(this, R.string.sorry_nickname_isnot_empty);
        }
        else {
            content = editable.toString();
            L.d("mui_content0 content = " + content);
            if (content != null && "小6".equals(content)) {
                ToastUtil.show(this, R.string.sorry_nickname_isnot_xiao6);
                content = null;
            }
        }
        return content;
    }

    /**
     * The input method service is fetched once and cached. The keyboard is hidden only while an
     * input method is active.
     */
    protected void forceCloseWindowSoftInput(View view) {
        if (imm == null) {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls this for every posted String, including the "logout_success" sent by logout,
     * and it only logs the message.
     */
    public void onEvent(String message) {
        L.e("ModifyUserInfoActivity onEvent:" + message);
    }

    /**
     * Back never leaves directly here: updateUserInfo decides between leaving, finishing, or
     * asking to save first.
     */
    @Override
    public void onBackPressed() {
        updateUserInfo();
    }

    /**
     * With no pending field (focusViewId below zero) it goes back normally. Otherwise an invalid
     * nickname blocks everything and keeps the screen open. For the focused field, an unchanged
     * value finishes and a changed one opens the save dialog. Other ids, such as the game row,
     * keep index at -1 and finish.
     */
    protected void updateUserInfo() {
        L.d("focusViewId = " + focusViewId + " UserUtil = " + UserUtil.getUser().toString());
        if (focusViewId < 0) {
            super.onBackPressed();
            return;
        }
        int index = -1;
        String memberContent = checkNickNameInput();
        if (memberContent != null) {
            switch (focusViewId) {
                case R.id.mui_content0:
                    index = 0;
                    if (memberContent.equals(UserUtil.getMemberName())) {
                        finish();
                        return;
                    }
                    break;

                // The stored code is turned back into its label, and only a different text equal
                // to "男" or "女" counts as a change worth asking about.
                case R.id.mui_content1:
                    index = 1;
                    String content = "", usercontent;
                    if (UserUtil.getGenderCode() == 0) {
                        content = "女";
                    }
                    else if (1 == UserUtil.getGenderCode())
                    {
                        content = "男";
                    }

                    usercontent = mui_content1.getText().toString();
                    if (!usercontent.isEmpty() && !usercontent.equals(content)
                            && (usercontent.equals("男") || usercontent.equals("女"))) {
                        memberContent = usercontent;
                    }
                    else {
                        finish();
                        return;
                    }
                    break;

                case R.id.mui_content2:
                    index = 2;
                    memberContent = mui_content2.getText().toString();
                    if (memberContent.equals(UserUtil.getAddress())) {
                        finish();
                        return;
                    }
                    break;

                case R.id.mui_content3:
                    index = 3;
                    memberContent = mui_content3.getText().toString();
                    if (memberContent.equals(UserUtil.getMemberSign())) {
                        finish();
                        return;
                    }
                    break;
            }
            if (index >= 0 && memberContent != null) {
                createDialog(index, memberContent);
            }
            else {
                finish();
            }
        }
    }

    /**
     * Save sends the change with isBackPressed true, so the activity finishes from the request
     * callback. Give up finishes at once without saving.
     */
    protected void createDialog(final int index, final String memberContent) {
        L.d("index = " + index + " memberContent = " + memberContent);
        CustomDialog dialog = null;
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(R.string.is_save_modify_content);
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                L.d("setPositiveButton");
                uploadModifyData(index, memberContent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.give_up, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                L.d("setNegativeButton");
                dialog.dismiss();
                finish();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Indexes 0 to 3 are profile fields, and 4 or above is the game binding. A negative index
     * simply finishes.
     */
    protected void uploadModifyData(int index, String memberContent) {
        if (index >= 0 && index < 4) {
            modifyMemberInfo(index, memberContent, true);
        }
        else if (index >= 4) {
            bindGameAccount(index, memberContent, true);
        }
        else {
            finish();
        }
    }

    /**
     * Although it extends PopupWindow, its constructor builds and shows a bottom-aligned Dialog
     * with take-photo, pick-local and cancel buttons. Its pick and capture results arrive as
     * request codes 8 and 7.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, View parent) {
            View view = getLayoutInflater().inflate(R.layout.dialog_choose_photo, null);
            final Dialog dialog = new Dialog(mContext, R.style.transparentFrameWindowStyle);
            dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Window window = dialog.getWindow();
            // 设置显示动画
            window.setWindowAnimations(R.style.main_menu_animstyle);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            // A y offset of the full display height pushes the dialog to the bottom edge, and
            // MATCH_PARENT width makes the buttons span the screen.
            wl.y = getWindowManager().getDefaultDisplay().getHeight();
            // 以下这两句是为了保证按钮可以水平满屏
            wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // 设置显示位置
            dialog.onWindowAttributesChanged(wl);
            // 设置点击外围解散
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

            LinearLayout lay_index_add = (LinearLayout) view.findViewById(R.id.lay_index_add);

            Button bt1 = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            bt1.setText("拍一张");
            Button bt2 = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            bt2.setText("从本地选取");
            Button bt3 = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    imgPath += "/66/Camera/";

                    File dir = new File(imgPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // A random UUID file name turns imgPath into a file path. An empty file is
                    // created there and passed as the output target.
                    imgPath += UUID.randomUUID().toString();

                    File file2 = new File(imgPath);

                    if (file2.exists()) {
                        FileUtils.delAbsFile(imgPath);
                        try {
                            file2.createNewFile();
                        } catch (IOException e) {
                        }
                    } else {
                        try {
                            file2.createNewFile();
                        } catch (IOException e) {
                        }
                    }

                    Intent intent;
                    // ACTION_GET_CONTENT on API levels above 20 and ACTION_PICK below, both
                    // limited to images. Case 8 of onActivityResult handles either result.
                    if (Build.VERSION.SDK_INT > 20) {
                        intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                    }
                    else {
                        intent = new Intent(Intent.ACTION_PICK, null);
                    }

                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file2));
                    startActivityForResult(intent, 8);

                    dialog.dismiss();
                }
            });
            bt1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The camera is probed first, so an unusable camera shows a toast instead of
                    // launching the capture intent.
                    if (!isCameraCanUse()) {
                        ToastUtil.show(ModifyUserInfoActivity.this,"相机不可用");
                    }
                    else {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        File dir = new File(imgPath);

                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                        imgPath += UUID.randomUUID().toString();

                        File file2 = new File(imgPath);

                        if (file2.exists()) {
                            FileUtils.delAbsFile(imgPath);
                            try {
                                file2.createNewFile();
                            } catch (IOException e) {
                            }
                        } else {
                            try {
                                file2.createNewFile();
                            } catch (IOException e) {
                            }
                        }

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file2));
                        startActivityForResult(intent, 7);
                        dialog.dismiss();
                    }
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Tapping the outer layout around the buttons also closes the dialog.
            lay_index_add.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }

        /**
         * Opens the default camera to see whether it is available. An exception means it is
         * unusable, and an opened camera is released at once so the capture app can use it.
         */
        public boolean isCameraCanUse() {
            boolean canUse = true;
            Camera mCamera = null;
            try {
                mCamera = Camera.open();
            } catch (Exception e) {
                canUse = false;
            }
            if (canUse && mCamera != null) {
                mCamera.release();
            }
            return canUse;
        }
    }
}
