/*
 * Supports the weather scene animation. It parses a per-scene XML description into XMLSceneData
 * and caches it by scene id, loads background bitmaps stretched to the screen size, and hands out
 * non-repeating random positions and indices from static pools that refill once drained. Screen
 * size, caches, pools and timing values are static state shared by every caller, and clear()
 * resets the four position/index pools and the caches together under a lock on mBitmapCacheMap.
 * getSceneDataBySceneId drives the scene path: a negative id is resolved from the current weather
 * through UiUtil, then readScenefromXmlFile maps the id to a resource name via getSceneTypeById
 * and parses that resource.
 */
package com.fenrivel.weather.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import com.fenrivel.weather.base.CityWeatherInfo;
import com.fenrivel.weather.base.Constants;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 动画效果的支持工具类，提供读取用于画面场景定义的xml文件 动画小尺寸背景图片缓存
 * 此外，可进行获取屏幕长宽、取得随机数、读取图片等操作
 * 
 * @ClassName: AnimationUtil
 * 
 */
public final class AnimationUtil {
	private static final String TAG = AnimationUtil.class.getName();
	/**
	 * XMLSceneData 结构体的动画场景数据缓存
	 */
	public static HashMap<Integer, XMLSceneData> XMLSceneDataHashMap = new HashMap<Integer, XMLSceneData>();

	/**
	 * Screen dimensions are read on first request and then kept for the process; 0 means not yet
	 * read.
	 */
	private static int screenHeight = 0;
	private static int screenWidth = 0;
	
	public enum AnimationType {
		cloudActor, firefly, flikerStar, lightning, moon, rainDrop, roseCloud, rotateStar, sandStorm, shootingStar,
		snowFall, sunshine, frameAnimation, seaWeather, verticalCloud, lightningCloud, fogMoon, flikerSunshine, staticActor,
		pureColor
	}
	
	/** （[0，1）的随机数）*(value)，再取其整数部分，则可得[0，value）的随机整数 */
	public static int random(int value) {
		return (int)(Math.random() * value);
	}
	
	/**
	 * After the first call the cached width is returned and the context is ignored, so later
	 * display changes are not picked up.
	 */
	public static int getScreenWidth(Context context) {
		if (screenWidth == 0) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();

			screenWidth = dm.widthPixels;
		}
		return screenWidth;
	}

	public static int getScreenHeight(Context context) {
		if (screenHeight == 0) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			screenHeight = dm.heightPixels;
		}
		return screenHeight;
	}

	/**
	 * Looks up the scene's weather_bg name as a drawable under a fixed package name; getIdentifier
	 * yields 0 when no match exists, so the initial -1 is always replaced and the result depends
	 * only on context and sceneData.
	 */
	public static int getResourceId(Context context, int sceneId, boolean iisDrawable, XMLSceneData sceneData) {
		int resId = -1;
		resId = context.getResources().getIdentifier(sceneData.getWeather_bg(), "drawable", "com.moji.mjweather");
		return resId;
	}
	
	/** 图片缓存 */
	public static HashMap<String, Bitmap> mBitmapCacheMap = new HashMap<String, Bitmap>();
	/** 图片缓存 */
	public static HashMap<String, Bitmap> mBitmapMap = new HashMap<String, Bitmap>();
	
	/**
	 * 读取指定路径文件成Bitmap对象
	 * 
	 * @param context
	 * @param filePath
	 * @return Bitmap 图片对象
	 */
	public static Bitmap getBgBitmap(Context context, String filePath) {
		Bitmap mBitmap = null;
		// The file path is the static-background directory plus filePath plus ".jpg".
		String fileName = Constants.WEATHER_STATIC_BG_SAVE_PATH + filePath
				+ ".jpg";
		try {
			Paint mPaint = new Paint();
			mPaint.setAntiAlias(true);
			
			FileInputStream fis = new FileInputStream(fileName);
			try {
				mBitmap = BitmapFactory.decodeStream(fis);
			} finally {
				// Closing in finally releases the stream even when decoding throws.
				fis.close();
			}
			int dw = getScreenWidth(context);
			int dh = getScreenHeight(context);
			int bw = mBitmap.getWidth();
			int bh = mBitmap.getHeight();
			// Each axis is scaled on its own to fill the screen, so aspect ratio is not kept: a
			// 720x1280 image on a 1080x1920 screen gets 1.5 on both axes, a 1000x1000 image gets
			// 1.08 and 1.92. A null decode result makes getWidth throw, which the catch below
			// turns into a null return.
			float scaleWidth = (float) dw / bw;
			float scaleHight = (float) dh / bh;
			// 图片缩放
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHight);
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
					mBitmap.getHeight(), matrix, true);
			return mBitmap;
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			// On the first OutOfMemoryError the bitmaps in mBitmapMap are recycled and the load
			// retried once; the flag is never cleared in this class, so any later OutOfMemoryError
			// here returns null without a retry.
			if (!isBgStringRetried) {
				isBgStringRetried = true;
				clearBitmapMap();
				return getBgBitmap(context, filePath);
			} 
		}
		return null;
	}
	
	// 标志是否已经执行了一次更新得位 给图片加载时如果出现内存问题使用
	private static boolean isBitmapRetried = false;
	// 标志是否已经执行了一次更新得位 给String加载时如果出现内存问题使用
	private static boolean isBgStringRetried = false;
	public static boolean isLoading = false;
	private static boolean isUnusedFlag = false;

	public static String sceneType;
	
	/**
	 * 读取保存路径下的背景图片，如果不存在则返回null
	 */
	private static Bitmap getBgBitmap(String filePath) {
		// Returns null when the file is missing or decoding throws.
		String fileName = Constants.WEATHER_STATIC_BG_SAVE_PATH + filePath + ".jpg";
		try {
			if (new File(fileName).exists()) {
				return BitmapFactory.decodeStream(new FileInputStream(fileName));
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 判断Bitmap对象是否不可用（为null或已被回收）
	 * 
	 * @param bitmap
	 *            被判定的Bitmap对象
	 * @return
	 */
	public static boolean isBitmapValid(Bitmap bitmap) {
		// true means the bitmap is unusable (null or already recycled), so a caller should reload
		// on true.
		return (bitmap == null || bitmap.isRecycled());
	}

	/**
	 * 通过代码值获得场景SceneId号后，得到动画场景配置的XMLSceneData(未缓存时读取并放入hashmap中)<br>
	 * 
	 * @param context
	 * @param sceneID
	 * @return
	 */
	public static XMLSceneData getSceneDataBySceneId(Context context, int sceneID) {
		XMLSceneData mXMLSceneData = null;
		// A negative id means "use the current city weather": day or night is computed from its
		// sunrise and sunset, and the weather code is mapped to a scene id through UiUtil.
		if (sceneID < 0) {
			CityWeatherInfo weatherInfo = WeatherData.getCityWeatherInfo();
			boolean isDay = UiUtil.isDay(weatherInfo.getSunRise(),
					weatherInfo.getSunSet());
			sceneID = UiUtil.getSceneIdByWeatherId(weatherInfo.getWeatherId(),
					isDay);
		}
		// A cache hit returns the shared instance; a miss parses and stores under the requested
		// id, even when parsing fell back to scene 40, so that fallback is served for this id
		// until clearSceneDataHashMap runs.
		mXMLSceneData = XMLSceneDataHashMap.get(sceneID);
		if (mXMLSceneData == null) {
			mXMLSceneData = readScenefromXmlFile(context, sceneID);
			XMLSceneDataHashMap.put(sceneID, mXMLSceneData);
		}
		return mXMLSceneData;
	}

	// 用于存放随机数据的综合选择器
	private static ArrayList<Integer> xIndexPool;
	/**
	 * xIndexPool and yIndexPool hold the values getRandomIndexPosition has not yet handed out in
	 * the current cycle.
	 */
	private static ArrayList<Integer> yIndexPool;
	/**
	 * 用于随机产生一个指定范围的X、Y的Integer对象（已取出的值在池用完前不会再次出现） <br>
	 * 需要确保参数2>=参数1；参数4>=参数3
	 * 
	 * 例如：AnimationUtil.getRandomIndexPosition(0, 6, 0, 4)
	 * 
	 * @param xStart
	 *            [xStart,xEnd]
	 * @param xEnd
	 *            [xStart,xEnd]
	 * @param yStart
	 *            [yStart,yEnd]
	 * @param yEnd
	 *            [yStart,yEnd]
	 * @return Integer X、Y 对象的键值对（key为&quot;x&quot;、&quot;y&quot;，对应的value则是对应产生的随机值Integer）
	 */
	public static HashMap<String, Integer> getRandomIndexPosition(int xStart,
			int xEnd, int yStart, int yEnd) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();

		if (yIndexPool == null) {
			yIndexPool = new ArrayList<Integer>();
		}

		// Pools are filled only when empty, so bounds passed while a pool still holds values are
		// ignored until it drains; x and y drain independently.
		if (yIndexPool.size() == 0) {
			// Both bounds are inclusive: (0, 6, 0, 4) fills x with the 7 values 0..6 and y with
			// the 5 values 0..4; after five calls y refills while x still holds 2 values.
			for (int y = yStart; y < yEnd + 1; y++) {
				yIndexPool.add(y);
			}
		}

		if (xIndexPool == null) {
			xIndexPool = new ArrayList<Integer>();
		}

		if (xIndexPool.size() == 0) {
			for (int x = xStart; x < xEnd + 1; x++) {
				xIndexPool.add(x);
			}
		}

		int yLength = yIndexPool.size();
		int xLength = xIndexPool.size();

		// Picks an index in [0, size) and removes the element, so no value repeats within a cycle;
		// an empty pool (end below start) makes get throw IndexOutOfBoundsException.
		int xRand = (int) (Math.random() * xLength);
		int yRand = (int) (Math.random() * yLength);

		int x = xIndexPool.get(xRand);
		int y = yIndexPool.get(yRand);

		xIndexPool.remove(xRand);
		yIndexPool.remove(yRand);

		map.put("x", x);
		map.put("y", y);
		return map;
	}

	/** 用于存放随机数据的综合选择器 */
	public static ArrayList<Integer> yPositionPool;
	/**
	 * Pixel pools for getRandomScreenPosition, refilled and drawn from the same way as the index
	 * pools.
	 */
	public static ArrayList<Integer> xPositionPool;

	/**
	 * 获得X、Y坐标随机适的配键值对象的Integer，按全屏随机位置，不重复 <br>
	 * 需要确保参数2>参数1；参数4>参数3
	 * 
	 * 例如：AnimationUtil.getRandomScreenPosition(context,0, 0.3f, 0, 1.0f)
	 * 
	 * @param starX
	 *            （0~1.0f）
	 * @param endX
	 *            （0~1.0f）
	 * @param starY
	 *            （0~1.0f）
	 * @param endY
	 *            （0~1.0f）
	 * @return map 获得X、Y坐标值的Integer键值对象（ key是&quot;x&quot;、&quot;y&quot;），Integer则为对应的值）
	 */
	public static HashMap<String, Integer> getRandomScreenPosition(
			Context context, float starX, float endX, float starY, float endY) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		// Screen fractions become truncated pixel bounds with the end exclusive, unlike
		// getRandomIndexPosition: width 1080, starX 0 and endX 0.5 give an x pool of 0..539.
		starY = (int) (starY * getScreenHeight(context));
		starX = (int) (starX * getScreenWidth(context));
		endY = (int) (endY * getScreenHeight(context));
		endX = (int) (endX * getScreenWidth(context));

		if (yPositionPool == null) {
			yPositionPool = new ArrayList<Integer>();
		}
		// As with the index pools, refill happens only on empty, so new bounds take effect only
		// after the pool drains.
		if (yPositionPool.size() == 0) {
			for (int y = (int) starY; y < endY; y++) {
				yPositionPool.add(y);
			}
		}

		if (xPositionPool == null) {
			xPositionPool = new ArrayList<Integer>();
		}

		if (xPositionPool.size() == 0) {
			for (int x = (int) starX; x < endX; x++) {
				xPositionPool.add(x);
			}
		}

		int yLength = yPositionPool.size();
		int xLength = xPositionPool.size();

		// Draw-and-remove keeps positions distinct until refill; end not above start leaves the
		// pool empty and get then throws.
		int xRand = (int) (Math.random() * xLength);
		int yRand = (int) (Math.random() * yLength);

		int x = xPositionPool.get(xRand);
		int y = yPositionPool.get(yRand);

		xPositionPool.remove(xRand);
		yPositionPool.remove(yRand);

		map.put("x", x);
		map.put("y", y);
		return map;
	}

	/**
	 * 清除随机数池、场景数据和图像缓存（Bitmap）
	 * <b>注意：</b> 在这里，资源图片清除时要加同步
	 */
	public static void clear() {
		// Holding the lock on mBitmapCacheMap keeps this reset from interleaving with other code
		// that synchronizes on that map; the pools of getRandomX, getRandomY and
		// getRandomAnimationIndex are not reset here.
		synchronized (mBitmapCacheMap) {
			if (yPositionPool != null) {
				yPositionPool.clear();
			}
			if (xPositionPool != null) {
				xPositionPool.clear();
			}
			if (yIndexPool != null) {
				yIndexPool.clear();
			}
			if (xIndexPool != null) {
				xIndexPool.clear();
			}
			clearSceneDataHashMap();
			clearBitmapMap();
			clearBitmapCacheMap();
		}
	}

	/** 按屏幕尺寸换算的坐标 第一个值为x，第二个值为y */
	public static float[] getarrayOfFloat(Context context, int resId,
			float widthPercent, float heightPercent) {
		float screenWith = getScreenWidth(context);
		float screenHeight = getScreenHeight(context);

		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// Bounds-only decoding fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeResource(context.getResources(), resId, o);

		int bgWith = o.outWidth;
		int bgHeight = o.outHeight;

		// screenWith / bgWith * bgWith comes back to about the screen width in float, so x is
		// about widthPercent times screen width: 0.5 on a 1080 screen gives 540.
		float xMoment = widthPercent * (screenWith / bgWith * bgWith);
		float yMoment = heightPercent * (screenHeight / bgHeight * bgHeight);
		return new float[] { xMoment, yMoment };
	}

	public static void clearBitmapCacheMap() {
		if (!mBitmapCacheMap.isEmpty()) {
			for (Iterator<String> iterator = mBitmapCacheMap.keySet().iterator(); iterator
					.hasNext();) {
				// Each live bitmap is recycled; a failing recycle is logged and skipped so the
				// rest are still recycled, and the map is emptied afterwards.
				Bitmap bm = mBitmapCacheMap.get(iterator.next());
				if (bm != null && !bm.isRecycled()) {
					try {
						bm.recycle();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			mBitmapCacheMap.clear();
		}
	}

	/**
	 * 得到一个天气场景的bitmap图片
	 * 
	 * @param context
	 *            上下文
	 * @param resId
	 *            图片对应的资源ID
	 * @return Bitmap 图片实例
	 */
	public static Bitmap getBgBitmap(Context context, int resId) {
		try {
			Paint mPaint = new Paint();
			mPaint.setAntiAlias(true);
			// The raw resource stream is closed in finally even if decoding fails.
			InputStream is = context.getResources().openRawResource(resId);
			Bitmap mBitmap;
			try {
				mBitmap = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
			int dw = getScreenWidth(context);
			int dh = getScreenHeight(context);
			int bw = mBitmap.getWidth();
			int bh = mBitmap.getHeight();
			// 缩放比例
			float scaleWidth = (float) dw / bw;
			float scaleHight = (float) dh / bh;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHight);
			// 重新生成的Bitmap: mBitmap
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
					mBitmap.getHeight(), matrix, true);
			return mBitmap;
		} catch (Exception e) {
		} catch (OutOfMemoryError e) { // 当执行到这里的时候，就说明内存有异常情况了
			// This loader retries once after clearing the scene data cache rather than the bitmap
			// maps, with its own flag that is never cleared in this class.
			if (!isBitmapRetried) {
				isBitmapRetried = true;
				clearSceneDataHashMap();
				return getBgBitmap(context, resId);
			} 
		}
		return null;
	}

	/**
	 * 得到按屏幕尺寸换算后的坐标：<br>
	 * x = widthScale * (屏幕宽 / 图宽 * 图宽)，y = heightScale * (屏幕高 / 图高 * 图高)<br>
	 * 
	 * @param context 上下文
	 * @param resId 图片对应的资源ID
	 * @param widthScale
	 *            对应的缩放尺寸［宽］
	 * @param heightScale
	 *            对应的缩放尺寸［高］
	 * @return 含有x坐标和y坐标信息的坐标对象
	 */
	public static PointF getPoint(Context context, int resId,
			float widthScale, float heightScale) {
		float dw = getScreenWidth(context);
		float dh = getScreenHeight(context);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		int wb = options.outWidth;
		int hb = options.outHeight;
		// s1 * wb gives back about dw, so the point is about (widthScale * screen width,
		// heightScale * screen height).
		float s1 = dw / wb;
		float s2 = dh / hb;

		float w = widthScale * (s1 * wb);
		float h = heightScale * (s2 * hb);
		PointF value = new PointF(w, h);
		return value;
	}

	/**清除Bitmap的数据 */
	private static void clearBitmapMap() {
		// Recycles every live bitmap in mBitmapMap and empties it; called from clear() and from
		// the OutOfMemoryError retry in the file-based loader.
		if (!mBitmapMap.isEmpty()) {
			for (Iterator<String> iterator = mBitmapMap.keySet().iterator(); iterator.hasNext();) {
				Bitmap bm = mBitmapMap.get(iterator.next());
				if (bm != null && !bm.isRecycled()) {
					try {
						bm.recycle();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			mBitmapMap.clear();
		}
	}

	/** 当前时间（毫秒） */
	private static long mCurrentTimeMillis;
	/** 获取当前时间（毫秒） */
	public static long getCurrentTimeMillis() {
		return mCurrentTimeMillis;
	}
	/** 设置当前时间（毫秒） */
	public static void setCurrentTimeMillis(long mCurrentTimeMillis) {
		AnimationUtil.mCurrentTimeMillis = mCurrentTimeMillis;
	}
	
	/** 开始时间（毫秒） */
	private static long mStartTimeMillis;
	/** 获取开始时间（毫秒） */
	public static long getStartTimeMillis() {
		return mStartTimeMillis;
	}
	/** 设置开始时间（毫秒） */
	public static void setStartTimeMillis(long mStartTimeMillis) {
		AnimationUtil.mStartTimeMillis = mStartTimeMillis;
	}

	private static ArrayList<Integer> mYRandomArray;
	/** 从[-10，屏幕高度）中不重复地随机取一个y值，取完后重新填充 */
	public static int getRandomY(Context context) {
		if (null == mYRandomArray) {
			mYRandomArray = new ArrayList<Integer>();
		}
		if (mYRandomArray.size() == 0) {
			// Draws from -10 up to screen height exclusive; a 1920-pixel height gives 1930 values,
			// each handed out once before refill.
			for (int y = -10; y < getScreenHeight(context); y++) {
				mYRandomArray.add(y);
			}
		}
		int yLength = mYRandomArray.size();
		int yRand = (int) (Math.random() * yLength);
		int y = mYRandomArray.get(yRand);
		mYRandomArray.remove(yRand);
		return y;
	}

	private static ArrayList<Integer> mXrandomArray;
	/** 从[0，屏幕宽度+20）中不重复地随机取一个x值，取完后重新填充 */
	public static int getRandomX(Context context) {
		if (mXrandomArray == null) {
			mXrandomArray = new ArrayList<Integer>();
		}
		if (mXrandomArray.size() == 0) {
			// A 1080-pixel width gives 1100 values, 0..1099, each returned once per cycle.
			for (int x = 0; x < getScreenWidth(context) + 20; x++) {
				mXrandomArray.add(x);
			}
		}
		int xLength = mXrandomArray.size();
		int xRand = (int) (Math.random() * xLength);
		int x = mXrandomArray.get(xRand);
		mXrandomArray.remove(xRand);
		return x;
	}

	private static ArrayList<Integer> animationIndexPool;

	/** 从[75，106）中不重复地随机取一个值，取完后重新填充 */
	public static int getRandomAnimationIndex(Context context) {
		if (animationIndexPool == null) {
			animationIndexPool = new ArrayList<Integer>();
		}
		if (animationIndexPool.size() == 0) {
			// The pool holds the 31 values 75..105; each comes out exactly once before refill.
			for (int x = 75; x < 106; x++) {
				animationIndexPool.add(x);
			}
		}
		int xLength = animationIndexPool.size();
		int xRand = (int) (Math.random() * xLength);
		int x = animationIndexPool.get(xRand);
		animationIndexPool.remove(xRand);
		return x;
	}

	public static boolean isExistBgBitmap(int sceneId, boolean isAtlas) {
		return false;
	}

	public static int getBlurBgResId(int sceneId) {
		return 0;
	}

	public static Bitmap getBlurBitmap(int sceneId, boolean isDay) {
		return null;
	}

	
	/** 场景判断：是否为特殊场景，超出[0，44]的值按44处理 */
	public static boolean isSpecialSceneId(int sceneId) {
		// Any id outside 0..44 is replaced by 44, which is in the list, so -1 and 50 both count as
		// special while 3 does not.
		if (sceneId < 0 || sceneId > 44) {
			sceneId = 44;
		}
		int[] sons = new int[] { 1, 2, 18, 30, 31, 32, 44 };
		// binarySearch needs a sorted array; the literal is already in order, so the sort leaves
		// it unchanged.
		Arrays.sort(sons);
		return (Arrays.binarySearch(sons, sceneId) >= 0);
	}
	
	
	public static String getSceneTypeById(int sceneId) {
		String weatherType = "na";
		// Ids 1..32 map to names; 40 and every unlisted id (0, 33..39, above 40) give "na", which
		// readScenefromXmlFile turns into "weather_scene_na".
		switch (sceneId) {
		case 1:
			weatherType = "fine_day";
			break;
		case 2:
			weatherType = "fine_night";
			break;
		case 3:
			weatherType = "cloudy_day";
			break;
		case 4:
			weatherType = "cloudy_night";
			break;
		case 5:
			weatherType = "overcast";
			break;  
		case 6:
			weatherType = "shower_rain_day";
			break;
		case 7:
			weatherType = "shower_rain_night";
			break;
		case 8:
			weatherType = "thunder_storm";
			break;
		case 9:
			weatherType = "haily_day";
			break;
		case 10:
			weatherType = "haily_night";
			break;
		case 11:
			weatherType = "rain_and_snow_day";
			break;
		case 12:
			weatherType = "rain_and_snow_night";
			break;
		case 13:
			weatherType = "slight_rain_day";
			break;
		case 14:
			weatherType = "slight_rain_night";
			break;
		case 15:
			weatherType = "moderate_rain_day";
			break;
		case 16:
			weatherType = "moderate_rain_night";
			break;
		case 17:
			weatherType = "heavy_rain_day";
			break;
		case 18:
			weatherType = "heavy_rain_night";
			break;
		case 19:
			weatherType = "shower_snow_day";
			break;
		case 20:
			weatherType = "shower_snow_night";
			break;
		case 21:
			weatherType = "slight_snow_day";
			break;
		case 22:
			weatherType = "slight_snow_night";
			break;
		case 23:
			weatherType = "moderate_snow_day";
			break;
		case 24:
			weatherType = "moderate_snow_night";
			break;
		case 25:
			weatherType = "storm_snow_day";
			break;
		case 26:
			weatherType = "storm_snow_night";
			break;
		case 27:
			weatherType = "fog_day";
			break;
		case 28:
			weatherType = "fog_night";
			break;
		case 29:
			weatherType = "ice_rain_day";
			break;
		case 30:
			weatherType = "ice_rain_night";
			break;
		case 31:
			weatherType = "sand_storm";
			break;
		case 32:
			weatherType = "fog_and_haze";
			break;
		case 40:
			weatherType = "na";
			break;
		default:
			break;
		}
		return weatherType;
	}

	/**
	 * 清空sceneDataHashMap缓存
	 */
	public static void clearSceneDataHashMap(){		
		if (!XMLSceneDataHashMap.isEmpty()) {
			XMLSceneDataHashMap.clear();
		}
	}

	public static XMLSceneData readScenefromXmlFile(Context context, int sceneId) {
		/**读取的xml场景文件名*/
		String fileName = "weather_scene_" + getSceneTypeById(sceneId);
		
		// The XML resource is found by name through ResUtil, so each scene id needs a matching
		// weather_scene_ file.
		int resId = ResUtil.getResourceId(context, fileName, "xml");
		XMLSceneData sceneData=new XMLSceneData();
		ArrayList<XMLActorData> actorDataArray=null;
		actorDataArray=new ArrayList<XMLActorData>();
		XmlResourceParser parser = context.getResources().getXml(resId);
		try {
			int eventType;
			eventType = parser.getEventType();
			// Walks pull events to the end of the document; only start tags named weather or actor
			// change state.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						// The weather tag's attributes are copied as strings; an absent attribute
						// comes back as null.
						if ("weather".equals(name)) {
							sceneData.setWeather_id(parser.getAttributeValue(null, "weather_id"));
							sceneData.setWeather_bg(parser.getAttributeValue(null, "weather_bg"));
							sceneData.setWeather_blur(parser.getAttributeValue(null, "weather_blur"));
							sceneData.setWeather_type(parser.getAttributeValue(null, "weather_type"));
						} else if ("actor".equals(name)) { //读取actor节点标签
							XMLActorData actorData = new XMLActorData();
							// Absent numeric attributes become -1 and absent booleans false, so -1
							// stands for "not given" in every numeric actor field.
							actorData.setCommon_layer(parser.getAttributeIntValue(null, "common_layer", -1));
							actorData.setCommon_rotatePosX(parser.getAttributeFloatValue(null, "common_rotatePosX", -1));
							actorData.setCommon_rotatePosY(parser.getAttributeFloatValue(null, "common_rotatePosY", -1));
							actorData.setCommon_scale(parser.getAttributeFloatValue(null, "common_scale", -1));
							actorData.setCommon_speed(parser.getAttributeIntValue(null, "common_speed", -1));
							actorData.setCommon_type(parser.getAttributeValue(null, "common_type"));
							actorData.setCount(parser.getAttributeIntValue(null, "count", -1));
							actorData.setStartX(parser.getAttributeFloatValue(null, "startX", -1));
							actorData.setStartY(parser.getAttributeFloatValue(null, "startY", -1));
							actorData.setEndX(parser.getAttributeFloatValue(null, "endX", -1));
							actorData.setEndY(parser.getAttributeFloatValue(null, "endY", -1));
							actorData.setInterval(parser.getAttributeIntValue(null, "interval", -1));
							actorData.setAngle(parser.getAttributeIntValue(null, "angle", -1));
							actorData.setNeed_wait(parser.getAttributeBooleanValue(null, "need_wait", false));
							actorData.setScaleX(parser.getAttributeFloatValue(null, "scaleX", -1));
							actorData.setScaleY(parser.getAttributeFloatValue(null, "scaleY", -1));
							actorData.setNeed_district(parser.getAttributeBooleanValue(null, "need_district", false));
							actorData.setNeed_scale(parser.getAttributeBooleanValue(null, "need_scale", false));
							actorData.setScale_ratio(parser.getAttributeFloatValue(null, "scale_ratio", -1));

							ArrayList<String> resourcesName = new ArrayList<String>();
							// 读取紧随其后的name子标签
							while (parser.nextTag() == XmlPullParser.START_TAG && "name".equals(parser.getName())) {
								String value = parser.getAttributeValue(null, "actor_name");
								resourcesName.add(value);
								parser.next();
							}
							actorData.setActor_nameArray(resourcesName);
							actorDataArray.add(actorData);
						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			/**如果有异常，则返回默认的场景值*/
			parser.close();
			// On any parse exception the parser is closed and scene 40 is parsed instead.
			return readScenefromXmlFile(context, 40);
		}
		// The actor list is attached only after the whole document has parsed.
		sceneData.setXMLActorDataArray(actorDataArray);
		parser.close();
		
		return sceneData;
	}

}
