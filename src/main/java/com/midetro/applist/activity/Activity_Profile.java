/*
 * Profile editing screen that loads the stored user profile from DBManager into the nickname,
 * birthday, sex and image views, then asks the server for the question list and shows it in a
 * ListView. A photo taken with the camera or picked from the gallery is resized, JPEG-encoded and
 * held as a Base64 string until saved. Saving writes the edited fields back to the local profile
 * record and then sends them, with the image and the shared answers, to the server. The register
 * response triggers a profile fetch, and only when that fetch succeeds is the server's message
 * shown and the screen closed. Back navigation checks for unsaved changes first, and a
 * first-launch mode hides back and save and offers next and later buttons that lead to
 * Activity_Main.
 */
package com.midetro.applist.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aplist.R;
import com.midetro.applist.Application;
import com.midetro.applist.adapter.Adapter_Question;
import com.midetro.applist.api.API_Profile;
import com.midetro.applist.api.APPLIST_URL;
import com.midetro.applist.api.HTTPConnection;
import com.midetro.applist.custom.CustomDialog;
import com.midetro.applist.manager.DBManager;
import com.midetro.applist.struct.StProfileList;
import com.midetro.applist.struct.StUserProfile;
import com.midetro.applist.utiles.BitmapResizer;
import com.midetro.applist.utiles.Utility;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import jp.wasabeef.blurry.Blurry;

/**
 * プロフィール設定画面
 * @brief  アクティビティ Activity_Profile
 */
public class Activity_Profile extends Activity_Base implements View.OnClickListener, HTTPConnection.ResponseCallback, AdapterView.OnItemClickListener {


    /**
     * Progress dialog from CustomDialog; save shows it, and the result dialogs in onSuccess and
     * onFailed dismiss it.
     */
    private Dialog m_Dialog;
    /**
     * Base64 JPEG of a newly chosen image, or empty when none was chosen; it is sent on every
     * save, and goBack counts any non-empty value as a change.
     */
    private String m_strImageData = "";

    private ImageView m_ImageView_Main;
    private ImageView m_ImageView_BG;
    /**
     * Profile record read from DBManager and assumed non-null in onCreate and goBack; save writes
     * the edited fields back into it.
     */
    private StUserProfile m_stProfile;
    private EditText m_Text_Nickname;
    private EditText m_Text_Birthday;
    /**
     * Selected sex, one of NONE, MAN or WOMAN; always set through setSex so the check marks stay
     * in step with it.
     */
    private int m_sSex = 0;
    private View m_MainView;
    /**
     * issetDialog and dialogMessage come from the launching intent and are only passed on
     * unchanged to Activity_Main.
     */
    private boolean issetDialog;
    private String dialogMessage;

    private static final int REQUEST_CAMERA = 1000;
    private static final int REQUEST_ALUBM = 2000;
    private static final int REQUEST_PERMISSION_CAMERA = 3000;
    /**
     * Output location for the camera capture, set in startCameraView and read back in
     * onActivityResult, because the camera result intent is not used for REQUEST_CAMERA.
     */
    private Uri imageUri;

    private final static int NONE = 0;  //  未選択
    private final static int MAN = 1;   //  男性選択
    private final static int WOMAN = 2; //  女性選択
    /**
     * True when started with the "firstlaunch" extra; it changes the layout in onCreate and makes
     * a successful save open Activity_Main.
     */
    private boolean bFirstLaunch = false;
    /**
     * Message from the register response, held here until the follow-up profile fetch succeeds and
     * it is shown.
     */
    private String m_strDialogMessage;

    /**
     * Set by sex taps and list item taps; goBack adds its own checks on the text fields and the
     * image before deciding whether to ask about saving.
     */
    private boolean bChange = false;
    private ListView m_ListView;
    private ArrayList<StProfileList> m_stProfileList = new ArrayList<>();
    /**
     * True while a delete-image save is in flight; in the final OK handler it keeps this screen
     * open and skips opening Activity_Main, then it is reset to false.
     */
    private boolean m_bImageDelete = false;
    /**
     * Created only when the profile list arrives, so it is null until then; onResume and the date
     * callback check for that.
     */
    private Adapter_Question m_Adapter;

    /**
     * onCreate
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);


        // Keeps the soft keyboard hidden when the screen opens, so the first focused field does
        // not pop it up.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //  プロフィール設定
        TextView text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText("プロフィール設定");

        m_stProfile = (StUserProfile) DBManager.getInstance().getData(StUserProfile.class);



        m_MainView = findViewById(R.id.main_view);
        //  上部メニュー部分を非表示にする
        findViewById(R.id.image_menu).setVisibility(View.GONE);
        //  戻るボタン表示
        findViewById(R.id.image_back).setVisibility(View.VISIBLE);
        findViewById(R.id.image_back).setOnClickListener(this);

        //  保存表示ボタン
        findViewById(R.id.text_save).setVisibility(View.VISIBLE);
        findViewById(R.id.text_save).setOnClickListener(this);

        findViewById(R.id.layout_man).setOnClickListener(this);
        findViewById(R.id.layout_woman).setOnClickListener(this);

        TextView text_Point = (TextView) findViewById(R.id.text_point);
        // Concatenating with empty strings turns the numeric point value into text for the label.
        text_Point.setText("" +  m_stProfile.realmGet$point() + "");


        m_Text_Nickname = (EditText) findViewById(R.id.edittext_name);
        m_Text_Nickname.setText(m_stProfile.realmGet$nickname());

        m_Text_Birthday = (EditText) findViewById(R.id.edittext_birthday);
        // "0000-00-00" is treated as no birthday, so the field is left empty instead of showing
        // it.
        if(m_stProfile.realmGet$birthday().compareTo("0000-00-00")!=0)
        {
            m_Text_Birthday.setText(m_stProfile.realmGet$birthday());
        }
        // The birthday field is never typed into: on any focus change the keyboard is hidden and
        // focus moves to the main view, and gaining focus opens the date picker. Because focus is
        // taken away at once, the next tap gains focus again and reopens the picker.
        m_Text_Birthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                input.hideSoftInputFromWindow(
                        m_MainView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                m_MainView.requestFocus();
                if (hasFocus) {
                    displayPicker();
                }
            }
        });
        m_ImageView_Main = (ImageView) findViewById(R.id.image_main);
        m_ImageView_BG = (ImageView) findViewById(R.id.image_bg);
        m_ImageView_Main.setOnClickListener(this);

        TextView text_MemberId = (TextView) findViewById(R.id.text_memderid);
        text_MemberId.setText(m_stProfile.realmGet$memberId());

        // Both calls use the image views and check-mark views, so they must come after the
        // findViewById lookups above.
        setProfileImage();
        setSex(m_stProfile.realmGet$sex());
        // Created before any click handler can call save, which shows it.
        m_Dialog = CustomDialog.getDialog(this);
        bFirstLaunch = getIntent().getBooleanExtra("firstlaunch", false);
        issetDialog = getIntent().getBooleanExtra("issetDialog", false);
        dialogMessage = getIntent().getStringExtra("dialogMessage");

        // First-launch mode hides back, save and points, and shows next and later buttons; the
        // hardware back key still goes through goBack.
        if (bFirstLaunch) {
            findViewById(R.id.image_back).setVisibility(View.GONE);
            findViewById(R.id.text_save).setVisibility(View.GONE);
            findViewById(R.id.layout_point).setVisibility(View.GONE);
            findViewById(R.id.layout_firstlogin).setVisibility(View.VISIBLE);
            TextView button_OK = (TextView) findViewById(R.id.text_description);
            button_OK.setText("メンバー登録・変更は後からでも可能です。");

            findViewById(R.id.text_ok).setOnClickListener(this);
            findViewById(R.id.text_ato).setOnClickListener(this);

        }
        m_ListView = (ListView)findViewById(R.id.listview);
        m_ListView.setOnItemClickListener(this);
        // The reply arrives asynchronously in onSuccess, which builds the adapter; until then the
        // list is empty.
        API_Profile api = new API_Profile(this);
        api.getProfileList();
    }

    @Override
    public  void onResume()
    {
        super.onResume();
        // Redraws the rows on return, so changes made to the shared answers while another screen
        // was open appear.
        if(m_Adapter != null) {
            m_Adapter.notifyDataSetChanged();
            m_ListView.invalidate();
        }
    }
    /**
     * クリックイベント
     *
     * @param v 対象のViewオブジェクト
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.image_main:
                // Offers capture, gallery or delete; delete calls save(true), which also sends the
                // current nickname, birthday and sex.
                new AlertDialog.Builder(this)
                        .setTitle("確認")
                        .setMessage("選択してください")
                        .setPositiveButton("撮影をする", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GoCamera();
                            }
                        })
                        .setNegativeButton("画像を選択する", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GoAlbam();
                            }
                        })
                        .setNeutralButton("画像を削除する", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                save(true);
                            }
                        })
                        .show();

                break;

            case R.id.layout_man:
                setSex(MAN);
                bChange = true;
                break;

            case R.id.layout_woman:
                setSex(WOMAN);
                bChange = true;
                break;

                //  次へ
            case R.id.text_ok:
                save();
                break;

            // Goes to Activity_Main without saving and passes on the launch dialog extras; like
            // 次へ, this screen is finished.
            case R.id.text_ato:
                Intent rintent = new Intent(this, Activity_Main.class);
                rintent.putExtra("issetDialog", issetDialog);
                rintent.putExtra("dialogMessage", dialogMessage);
                startActivity(rintent);
                finish();
                break;

                //  戻る
            case R.id.image_back:
                goBack();
                break;
                //  保存
            case R.id.text_save:
                save();
                break;
            default:
                break;
        }
    }

    private boolean GoAlbam() {

        Intent intentGallery;
        // Before KitKat any image type can be picked through GET_CONTENT; from KitKat on,
        // OPEN_DOCUMENT limits the choice to openable JPEG files. Either way the result comes back
        // to onActivityResult with REQUEST_ALUBM.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intentGallery = new Intent(Intent.ACTION_GET_CONTENT);
            intentGallery.setType("image/*");
        } else {
            intentGallery = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intentGallery.addCategory(Intent.CATEGORY_OPENABLE);
            intentGallery.setType("image/jpeg");
        }

        startActivityForResult(intentGallery, REQUEST_ALUBM);

        return true;
    }

    private boolean GoCamera() {
        //  カメラ機能
        boolean bEnable = CheckEnablePermission();
        // Without permission the camera is not opened now; it opens from
        // onRequestPermissionsResult once the request is granted, or after the user taps again.
        if (bEnable == false) {
            return false;
        }

        startCameraView();

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and other request codes are ignored, so a previous m_strImageData
        // stays in place. The camera image is read from imageUri, the album image from the
        // returned data URI.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            //  カメラから取得
            m_strImageData = ConvertBitmap2String(imageUri);
            setImage();
        } else if (requestCode == REQUEST_ALUBM && resultCode == RESULT_OK) {
            //  アルバムから画像を選択した場合
            m_strImageData = ConvertBitmap2String(data.getData());
            setImage();
        }
    }

    /**
     * 写真を撮るためのパーミッション
     *
     * @return true false
     */
    private boolean CheckEnablePermission() {
        // Below API 23 permissions are granted at install, so this returns true. Otherwise it
        // returns false whenever the checked permission is missing, either after an explanation
        // dialog, which leaves the user to tap again, or after requesting CAMERA and
        // WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    new AlertDialog.Builder(this)
                            .setTitle("確認")
                            .setMessage("カメラの機能を使用するためには写真の撮影許可を選択してください。")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            })
                            .show();

                } else {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CAMERA);
                }
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA: {
                // Only the first result is examined, which is CAMERA because it comes first in the
                // requested array; an empty array, as on a cancelled request, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    startCameraView();
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle("確認")
                            .setMessage("カメラの機能を使用するためには設定から写真の撮影許可をしてください。")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            })
                            .show();
                }
                return;

            }
        }
    }

    /**
     * 画像をBase64文字列に変換する
     *
     * @param _uri 画像のUri
     * @return BitmapData
     */
    private String ConvertBitmap2String(Uri _uri) {

        // Returns an empty string on a null URI or an IOException, and callers treat an empty
        // string as no new image.
        String strResult = "";
        if (_uri == null) {
            strResult = "";
            return strResult;
        }

        BitmapResizer resizer = new BitmapResizer(this);
        Bitmap bitmap;
        try {
            resizer.rotateImage(this, _uri);
            // Scales the image to fit within 720 by 1280 before encoding, which keeps the Base64
            // string sent to the server bounded.
            bitmap = resizer.resize(_uri, 720, 1280);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 keeps full JPEG quality; Base64.DEFAULT output includes line breaks, and
            // Base64.decode in setImage accepts them.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] byteArrayImage = baos.toByteArray();
            strResult = android.util.Base64.encodeToString(byteArrayImage, android.util.Base64.DEFAULT);

        } catch (IOException e) {
            e.printStackTrace();
        }


        return strResult;
    }


    @SuppressLint("WrongViewCast")
    private void setImage() {
        // Decodes the same Base64 string that will be uploaded, so the preview shows exactly the
        // bytes save sends.
        byte[] b = android.util.Base64.decode(m_strImageData, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
        // An empty string, from a picture that could not be read, is no new image.
        if (bitmap == null) {
            return;
        }
        // A mutable ARGB_8888 copy is made before the bitmap goes into both views.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        m_ImageView_BG.setImageBitmap(bitmap);
        m_ImageView_Main.setImageBitmap(bitmap);

        // Blurry captures the background view, downsampled by 4 and overlaid with half-transparent
        // black, and writes the blurred result back into the same view.
        Blurry.with(this).sampling(4).color(Color.argb(128, 0, 0, 0)).capture(m_ImageView_BG).into(m_ImageView_BG);

    }


    /**
     * HTTPConnection.ResponseCallback
     * 通信成功時に呼び出される。
     *
     * @param _stData リスポンスデータオブジェクト
     * @param _api    HTTP　APIオブジェクト
     */
    @Override
    public void onSuccess(HTTPConnection.StResponseData _stData, HTTPConnection _api) {
        // All three requests share this callback, so the request URL decides which branch handles
        // the response.
        if (((API_Profile) _api).checkURL(APPLIST_URL.API_GETPROFILELIST)) {
            API_Profile.Response response = (API_Profile.Response) _api.getResponse();
            // The list is kept for this adapter and also published on
            // Application.instance.profileList for other screens.
            m_stProfileList = response.stProfileLists;
            // Adpterの初期化
            m_Adapter = new Adapter_Question(Activity_Profile.this, R.layout.adapter_links, m_stProfileList);

            // ListViewにAdapterを設定
            m_ListView.setAdapter(m_Adapter);

            Application.instance.profileList = m_stProfileList;
        } else if (((API_Profile) _api).checkURL(APPLIST_URL.API_REGISTUSERPROFILE)) {
            // After registering, the message is held and a profile fetch follows. The chain is
            // save, registProfile, this branch, getProfile, and then the branch below, which shows
            // the message.
            API_Profile.Response response = (API_Profile.Response) _api.getResponse();
            m_strDialogMessage = response.stRegistProfile.dialogMessage;
            //  保存後のプロフィールを取得
            API_Profile api = new API_Profile(this);
            api.getProfile();
        } else if (((API_Profile) _api).checkURL(APPLIST_URL.API_GETUSERPROFILE)) {
            // Sets the shared timeline reload flag after a successful save.
            Application.instance.bReloadTimeLine = true;
            new AlertDialog.Builder(this)
                    .setMessage(m_strDialogMessage)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On OK: a first-launch save that is not an image delete opens
                            // Activity_Main, the progress dialog closes, and the screen finishes
                            // unless an image was deleted. In the delete case the screen stays
                            // open, so the profile is re-read and its image redrawn, then the
                            // delete flag is cleared.
                            if (bFirstLaunch && m_bImageDelete == false) {
                                Intent intent = new Intent(Activity_Profile.this, Activity_Main.class);
                                intent.putExtra("issetDialog", issetDialog);
                                intent.putExtra("dialogMessage", dialogMessage);
                                startActivity(intent);
                            }
                            m_Dialog.dismiss();
                            dialog.dismiss();
                            if (m_bImageDelete == false) {
                                finish();
                            }

                            m_stProfile = (StUserProfile) DBManager.getInstance().getData(StUserProfile.class);
                            setProfileImage();
                            m_bImageDelete = false;
                            m_strImageData = "";
                        }
                    })
                    .show();
        }
    }

    /**
     * HTTPConnection.ResponseCallback
     * 通信失敗時に呼び出される。
     *
     * @param _stData リスポンスデータオブジェクト
     * @param _api    HTTP　APIオブジェクト
     */
    @Override
    public void onFailed(HTTPConnection.StResponseData _stData, HTTPConnection _api) {
        // Shown for any failed request with the same message; OK also closes the progress dialog,
        // leaving the screen as it was.
        new AlertDialog.Builder(this)
                .setMessage("保存に失敗しました。")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_Dialog.dismiss();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * HTTPConnection.ResponseCallback
     * 通信成功、失敗に関わらず、通信完了時に呼び出される。
     *
     * @param _stData リスポンスデータオブジェクト
     * @param _api    HTTP　APIオブジェクト
     */
    @Override
    public void onConnectionEnd(HTTPConnection.StResponseData _stData, HTTPConnection _api) {

    }


    private void setSex(int sSex) {
        m_sSex = sSex;
        View image_man = findViewById(R.id.image_mancheck);
        View image_woman = findViewById(R.id.image_womancheck);

        // Both marks are hidden first so that at most one shows; NONE or an unknown value leaves
        // both hidden but is still stored.
        image_man.setVisibility(View.INVISIBLE);
        image_woman.setVisibility(View.INVISIBLE);

        switch (m_sSex) {
            case NONE:
                break;

            case MAN:
                image_man.setVisibility(View.VISIBLE);
                break;

            case WOMAN:
                image_woman.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * カメラを起動する
     */
    private void startCameraView() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //Android N 向け
            String filename = System.currentTimeMillis() + ".jpg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, filename);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            File pathExternalPublicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            String filename = System.currentTimeMillis() + ".jpg";
            File capturedFile = new File(pathExternalPublicDir, filename);

            imageUri = Uri.fromFile(capturedFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    private void save() {
        save(false);
    }

    /**
     * 保存
     */
    private void save(boolean bDelete) {

        // The flag is set before the request so the OK handler in onSuccess knows a delete was
        // requested. The local record is updated inside startUpdate and endUpdate before the
        // server answers, so a failed request still leaves the local edits.
        m_bImageDelete = bDelete;
        m_Dialog.show();
        DBManager.getInstance().startUpdate();
        m_stProfile.realmSet$sex(m_sSex);
        // The birthday is saved as shown in the field; if it was never set, that is an empty
        // string.
        m_stProfile.realmSet$birthday(m_Text_Birthday.getText().toString());
        m_stProfile.realmSet$nickname(m_Text_Nickname.getText().toString());
        DBManager.getInstance().endUpdate();


        API_Profile api = new API_Profile(this);
        // Sends the pending image, which may be empty, the delete flag and the shared answers list
        // together with the profile.
        api.registProfile(m_stProfile,m_strImageData, bDelete, Application.instance.answers);
    }

    private void displayPicker() {
        // The picker always starts at today's date rather than at the saved birthday.
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are 0-based, so one is added, and there is no zero padding: 5
                // January 2000 becomes "2000-1-5".
                String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                m_Text_Birthday.setText(date);

            }
        }, year, month, day);

        dialog.show();
    }

    private void setProfileImage() {
        if (m_stProfile != null) {
            // An empty image URL shows the camera placeholder and clears the background.
            if (m_stProfile.realmGet$image().length() <= 0) {
                m_ImageView_Main.setImageResource(R.drawable.camera);
                m_ImageView_BG.setImageBitmap(null);
            } else {
                try {
                    // Loads a 120dp square avatar; NO_CACHE skips reading the cache, so a newly
                    // uploaded image is fetched again rather than the old one being shown.
                    int sSize = (int)Utility.dp2px(120);
                    Picasso.with(this)
                            .load(m_stProfile.realmGet$image())
                            .placeholder(R.drawable.camera)
                            .centerInside()
                            .resize(sSize, sSize)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .into(m_ImageView_Main);

                    // The background stays hidden until it is blurred, so the sharp image is never
                    // shown. The capture runs 100 ms after the load succeeds, then the view is
                    // made visible; on error it is shown as loaded.
                    m_ImageView_BG.setVisibility(View.INVISIBLE);
                    Picasso.with(this)
                            .load(m_stProfile.realmGet$image())
                            .centerInside()
                            .resize(Utility.getWindowSize().x, (int)Utility.dp2px(270))
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .into(m_ImageView_BG, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {

                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 背景画像をぼかして表示
                                            Blurry.with(Activity_Profile.this).sampling(4).color(Color.argb(128, 0, 0, 0)).capture(m_ImageView_BG).into(m_ImageView_BG);
                                            m_ImageView_BG.setVisibility(View.VISIBLE);

                                        }
                                    }, 100);


                                }

                                @Override
                                public void onError() {
                                    m_ImageView_BG.setVisibility(View.VISIBLE);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void goBack() {
        // A changed birthday counts, except the empty field shown for a stored "0000-00-00". For
        // example, with "0000-00-00" stored and "1990-1-2" picked, this check sets bChange.
        if (m_stProfile.realmGet$birthday().compareTo(m_Text_Birthday.getText().toString()) != 0) {
            if(m_stProfile.realmGet$birthday().compareTo("0000-00-00")!=0 || m_Text_Birthday.getText().length() != 0) {
                bChange = true;
            }
        }

        if (m_stProfile.realmGet$nickname().compareTo(m_Text_Nickname.getText().toString()) != 0) {
            bChange = true;
        }

        // Any pending image from the camera or gallery counts as a change.
        if(m_strImageData != null && m_strImageData.length() != 0)
        {
            bChange = true;
        }


        if (bChange == false)
        {
            finish();
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle("確認")
                .setMessage("プロフィール設定が変更されました。保存しますか？")
                .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "Yes" dismisses the progress dialog and calls save, which shows it
                        // again; "No" closes the screen without saving.
                        m_Dialog.dismiss();
                        save();

                    }
                })
                .setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_Dialog.dismiss();
                        finish();

                    }
                })
                .show();

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // For the back key the superclass is not called, so goBack alone decides whether the
        // screen finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            goBack();
            return false;
        } else {

            return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Any tap marks the screen as changed, even if the user then edits nothing.
        bChange = true;
        final StProfileList item = m_Adapter.getItem(position);
        // Date questions are edited here with a picker; every other type opens
        // Activity_ProfileDetail with only the list position.
        if(item.questionType.compareTo("date") == 0 ) {
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Same unpadded year-month-day format as the birthday picker.
                    String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                    // Stores the date in the first shared answer whose questionId matches; if none
                    // matches, the date is dropped.
                    for(API_Profile.Response.StQuestions  stAnswers : Application.instance.answers )
                    {
                        if(item.questionId == stAnswers.questionId)
                        {
                            stAnswers.display= date;
                            break;
                        }

                    }
                    // Redraws the list so the new date appears right away.
                    if(m_Adapter != null) {
                        m_Adapter.notifyDataSetChanged();
                        m_ListView.invalidate();
                    }
                }
            }, year, month, day);

            dialog.show();

        }else {
            Intent intent = new Intent();
            intent.setClass(this, Activity_ProfileDetail.class);
            intent.putExtra("position", position);
            startActivity(intent);
        }

    }
}
