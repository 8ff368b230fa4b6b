/*
 * Shows a captured photo with overlay images read from assets, and saves the composed picture so
 * it can be shared through the system. onCreate runs the setup in order: a background thread loads
 * the share sound, the views are bound and the static mCaptureBitmap is given to the drawing view,
 * the JSON face config is grouped into mHash by type, then one icon per type is inflated with the
 * first type preselected. Tapping a face sets its content image as the mark on the surface view.
 * The share button checks storage permission on API 23 and up, saves the canvas, and hands a file
 * Uri to ShareManager.
 */
package com.fenrivel.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.entity.FaceEntity;
import com.fenrivel.entity.FaceTypeEntity;
import com.fenrivel.util.ShareManager;
import com.fenrivel.util.FenriVelCommon;
import com.fenrivel.widget.CustomSurfaceView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityCaptureShare extends KEBaseActivity implements View.OnClickListener {
    public static String TAG = ActivityCaptureShare.class.getSimpleName();

    /**
     * Static, so it must be assigned before onCreate for the photo to appear; initView reads it
     * once, and exitPage recycles it and sets it to null, so each launch needs it assigned again.
     */
    public static Bitmap mCaptureBitmap;					//拍摄的图片
    public static boolean creatflag = true;

    private LayoutInflater inflater = null;
    private CustomSurfaceView mSurfaceView;//绘制View
    private HorizontalScrollView mHorizontalScrollView;
    private LinearLayout mFaceTypeLayout;
    private LinearLayout mFaceLayout;

    private List<FaceTypeEntity> mFaceTypeList;//范例数据列表
    private ArrayList<View> mFaceTypeViewList;//用于改变控件状态的集合
    private ArrayList<View> mFaceViewList;
    /**
     * Maps each facetype to those of its entries whose own type field matches; filled by
     * loadFaceResData and read by getFace for every type switch.
     */
    private HashMap<String, ArrayList<FaceEntity>> mHash = new HashMap<String, ArrayList<FaceEntity>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_captureshare);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFaceTypeViewList = new ArrayList<View>();
        mFaceViewList = new ArrayList<View>();

        //声音
        loadSound();

        //控件
        initView();

        //图片资源
        loadFaceResData();
        // Must run after loadFaceResData, because it calls getFace for the first type and getFace
        // reads mHash.
        loadFaceTypeRes();

        //页面效果
        try {
            // Blocks the UI thread for 200 ms, giving the loader thread started in loadSound time
            // to store the sound id; if loading has not finished, the lookup below gets null and
            // no sound plays.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Integer soundId;
        // soundPoolMap is written by the loader thread, so the read synchronizes on the same map.
        synchronized (soundPoolMap) {
            soundId = soundPoolMap.get(0);
        }
        if (soundId != null) {
            // Plays at full left and right volume, priority 0, no loop, at rate 1.2.
            sndPool.play(soundId, 1, 1, 0, 0, 1.2f);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the pool created in loadSound during onCreate.
        sndPool.release();
    }

    private SoundPool sndPool;
    /**
     * Key 0 holds the share sound id once loading succeeds; an IOException while loading leaves
     * the key absent.
     */
    private HashMap<Integer, Integer> soundPoolMap = new HashMap<Integer, Integer>();

    /**
     * 加载声音
     */
    private void loadSound() {
        // The pool allows at most 2 simultaneous streams on the system stream; the third argument
        // is the sample-rate converter quality.
        sndPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
        new Thread() {
            @Override
            public void run() {
                try {
                    // Runs off the UI thread; the id is stored under the map's lock only after
                    // load returns.
                    AssetFileDescriptor afd = getAssets().openFd("sound/share.wav");
                    int soundId = sndPool.load(afd, 1);
                    afd.close();
                    synchronized (soundPoolMap) {
                        soundPoolMap.put(0, soundId);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 配置文件内容转换成FaceEntity
     */
    private void loadFaceResData() {
        mFaceTypeList = JSON.parseArray(getStringFromAssets("face/face_config.txt"), FaceTypeEntity.class);
        if (mFaceTypeList.size() > 0 && mFaceTypeList != null) {
            for (int i = 0; i < mFaceTypeList.size(); i++) {
                ArrayList<FaceEntity> mFaceList = new ArrayList<FaceEntity>();
                for (int j = 0; j < mFaceTypeList.get(i).faceEntityList.size(); j++) {
                    // Only entries whose type equals their parent's facetype are kept, and
                    // TextUtils.equals treats two nulls as equal. For example, a type "A" holding
                    // entries typed A, B and A puts two entries under key "A".
                    if (TextUtils.equals(mFaceTypeList.get(i).faceEntityList.get(j).type, mFaceTypeList.get(i).facetype)) {
                        mFaceList.add(mFaceTypeList.get(i).faceEntityList.get(j));
                    }
                }
                //以范例类型为键
                mHash.put(mFaceTypeList.get(i).facetype, mFaceList);
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        //返回
        RelativeLayout mRelativeBack = (RelativeLayout) findViewById(R.id.activity_captureshare_back);
        mRelativeBack.setOnClickListener(this);
        //分享
        RelativeLayout mRelativeShare = (RelativeLayout) findViewById(R.id.activity_captureshare_share);
        mRelativeShare.setOnClickListener(this);

        //范例选择
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.activity_captureshare_face_select_hs);
        mFaceTypeLayout = (LinearLayout) findViewById(R.id.activity_captureshare_face_type_ll);
        mFaceLayout = (LinearLayout) findViewById(R.id.activity_captureshare_face_select_ll);
        mSurfaceView = (CustomSurfaceView) findViewById(R.id.activity_captureshare_surface_view);

        //页面内容信息
        if (mCaptureBitmap != null) {
            // Without a captured bitmap the surface view gets no scene, but the rest of the page
            // still builds.
            mSurfaceView.setScenceBitmap(mCaptureBitmap);
        }
    }

    /**
     * 加载范例的图标资源
     */
    private void loadFaceTypeRes() {
        if (inflater != null) {
            if (mFaceTypeList.size() > 0 && mFaceTypeList != null) {
                for (int i = 0; i < mFaceTypeList.size(); i++) {
                    // One icon view is created per type, in config order, so index i lines up
                    // across mFaceTypeList, mFaceTypeViewList and the layout children.
                    View mView = inflater.inflate(R.layout.captureshare_face_type_item, null);
                    ImageView mImageView = (ImageView) mView.findViewById(R.id.captureshare_facetype_item_img);
                    Bitmap mBitmap = getImageFromAssetsFile(mFaceTypeList.get(i).type_url);
                    mImageView.setImageBitmap(mBitmap);
                    // The first type starts selected and its faces are listed right away, so the
                    // face row is filled when the page opens.
                    if (i == 0) {
                        mView.setSelected(true);
                        getFace(mFaceTypeList.get(i).facetype);
                    }
                    // This index is passed both to setTypeSelected and to mFaceTypeList; it stays
                    // valid because both lists are appended in the same loop.
                    final int position = i;
                    mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setTypeSelected(position);
                            getFace(mFaceTypeList.get(position).facetype);
                        }
                    });

                    mFaceTypeViewList.add(mView);
                    mFaceTypeLayout.addView(mView);
                }
            }
        }
    }

    /**
     * 加载范例具体内容
     */
    private void getFace(String facetype) {
        if (inflater != null) {
            if (mHash.size() > 0) {
                // Clears the previous type's views so that positions in mFaceViewList restart at 0
                // and match indices in faceList.
                mFaceViewList.clear();
                mFaceLayout.removeAllViews();

                // Returns the face row to its start for the new list.
                mHorizontalScrollView.fullScroll(View.FOCUS_BACKWARD);
                final ArrayList<FaceEntity> faceList = mHash.get(facetype);
                if (faceList.size() > 0 && faceList != null) {
                    for (int i = 0; i < faceList.size(); i++) {
                        View mView = inflater.inflate(R.layout.captureshare_face_item, null);
                        ImageView mImageView = (ImageView) mView.findViewById(R.id.captureshare_face_item_img);
                        Bitmap mBitmap = getImageFromAssetsFile(faceList.get(i).url);
                        mImageView.setImageBitmap(mBitmap);
                        TextView mTextView = (TextView) mView.findViewById(R.id.captureshare_face_item_describe);
                        mTextView.setText(faceList.get(i).name);

                        final int position = i;
                        // Each tap decodes the entry's content asset, which is separate from its
                        // url thumbnail, and makes it the mark drawn over the scene.
                        mView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setFaceSelected(position);
                                mSurfaceView.setMarkBitmap(getImageFromAssetsFile(faceList.get(position).content));
                            }
                        });

                        mFaceViewList.add(mView);
                        mFaceLayout.addView(mView);
                    }
                }
            }
        }
    }

    /**
     * 设置范例类型动态效果
     *
     * @param type 选中的位置
     */
    protected void setTypeSelected(int type) {
        // Selects only the view at the given index and clears all the others; an index outside the
        // list clears every view.
        for (int i = 0; i < mFaceTypeViewList.size(); i++) {
            if (i == type) {
                mFaceTypeViewList.get(i).setSelected(true);
            } else {
                mFaceTypeViewList.get(i).setSelected(false);
            }
        }
    }

    /**
     * 设置范例选中效果
     *
     * @param type 选中的位置
     */
    protected void setFaceSelected(int type) {
        // Same rule as setTypeSelected, applied to the face views of the currently shown type.
        for (int i = 0; i < mFaceViewList.size(); i++) {
            if (i == type) {
                mFaceViewList.get(i).setSelected(true);
            } else {
                mFaceViewList.get(i).setSelected(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_captureshare_back:
                exitPage();
                break;
            case R.id.activity_captureshare_share:
                // SDK_INT above 22 means API 23 and up, where storage permission is granted at run
                // time.
                if (android.os.Build.VERSION.SDK_INT > 22) {//6.0以上的系统
                    // A true result from obtainReadAndWritePermission is handled as not granted;
                    // false goes straight to savePic.
                    if (FenriVelCommon.obtainReadAndWritePermission(this)) {
                        //只询问一次
                        if (FenriVelCommon.getShowPermission(this, "readAndWrite")) {
                            // The flag is set in onRequestPermissionsResult, so once the prompt
                            // has been shown, later taps only get this toast.
                            FenriVelCommon.showToast(this, "您未授权存储权限，无法使用该功能", Toast.LENGTH_SHORT);
                        } else {
                            // Request code 101 is the one matched in onRequestPermissionsResult.
                            requestPermissions(
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            android.Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
                        }
                    } else {//被允许
                        savePic();
                    }
                } else {
                    savePic();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 保存图片并调用系统库，执行分享
     */
    private void savePic() {
        // The composed scene is written as fenrivel.png into the Share/ folder through
        // FenriVelCommon.
        Bitmap mBitmap = mSurfaceView.getCanvasBitmap();
        boolean isOk = FenriVelCommon.savePic(mBitmap, "fenrivel.png", "Share/");
        if (isOk) {
            // The bitmap is recycled only after a successful save, once the file holds the image.
            if (mBitmap != null && !mBitmap.isRecycled()) {
                try {
                    mBitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mSurfaceView.destroyDrawingCache();

            // Built separately from the save call, so this path has to match the folder and file
            // name passed to FenriVelCommon.savePic; getImagePath builds the same path.
            File mfile = new File(FenriVelCommon.getSDPath() + "/FenriVel/Share/fenrivel.png");
            // Above API 23 a content Uri from the FileProvider authority is used for sharing;
            // older versions use a plain file Uri.
            Uri mUri = android.os.Build.VERSION.SDK_INT > 23 ? FileProvider.getUriForFile(this, "com.fenrivel.fileprovider", mfile) : Uri.fromFile(mfile);
            ShareManager.shareImage(this, mUri, "");
        } else {
            FenriVelCommon.showToast(this, "保存分享图片失败，请稍后重试", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 获取图片分享路径
     *
     * @return 分享图片的路径
     */
    private String getImagePath() {
        return new File(FenriVelCommon.getSDPath() + "/FenriVel/Share/fenrivel.png").toString();
    }

    /**
     * Returns null if the asset cannot be opened or decoded; the ImageView callers then show no
     * image.
     */
    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap mImage = null;
        AssetManager mngr = this.getResources().getAssets();
        InputStream inpStream;
        try {
            inpStream = mngr.open(fileName);
            mImage = BitmapFactory.decodeStream(inpStream);
            inpStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mImage;
    }

    /**
     * 获取配置信息的String
     *
     * @param fileName 路径
     * @return 文件内容
     */
    public String getStringFromAssets(String fileName) {
        StringBuilder builder = new StringBuilder();
        BufferedReader bufReader = null;
        try {
            // Reads as UTF-8 and joins lines without separators, which keeps JSON valid. On any
            // failure it returns whatever was read so far, which may be empty.
            InputStreamReader inputReader = new InputStreamReader(this.getResources().getAssets().open(fileName), "UTF-8");
            bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                builder.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return builder.toString();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through exitPage so the bitmaps are recycled; the event is reported as
        // unhandled after finish has already been called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 释放数据
     */
    private void exitPage() {
        //破坏绘制
        try {
            // Errors while recycling are printed and ignored, so finish is still reached.
            mSurfaceView.recycle();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //破坏拍摄的bitmap
        if (mCaptureBitmap != null && !mCaptureBitmap.isRecycled()) {
            try {
                mCaptureBitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared even if recycling failed, so the null check in initView skips it on the next
        // launch.
        mCaptureBitmap = null;
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The asked flag is stored whatever the answer. Only the first result, for
        // WRITE_EXTERNAL_STORAGE, decides whether to save.
        if (requestCode == 101) {
            //被询问过，记录下来
            FenriVelCommon.setShowPermission(this, "readAndWrite", true);
            //得到用户同意，调用系统方法执行
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                savePic();
            } else {
                FenriVelCommon.showToast(this, "您未授权存储权限，无法使用该功能", Toast.LENGTH_SHORT);
            }
        }
    }
}
