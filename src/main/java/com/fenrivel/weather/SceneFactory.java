/*
 * Single shared factory that builds every scene as a CommonWeatherScene from scene data. The
 * public getScene stores the data in a field and the private one reads it back, so the two run in
 * that order. The instance keeps the first Context it is given.
 */
package com.fenrivel.weather;

import android.content.Context;

import com.fenrivel.weather.base.Scene;
import com.fenrivel.weather.scene.CommonWeatherScene;
import com.fenrivel.weather.util.XMLSceneData;

public class SceneFactory {
    private static final String TAG = SceneFactory.class.getName();
    private Context mContext;
    private static SceneFactory mSceneFactory;
    private XMLSceneData mXMLSceneData;
    
    private SceneFactory(Context context) {
        mContext = context;
    }
    
    /**
     * Lazy creation without locking; contexts passed after the first call are ignored.
     */
    public static SceneFactory getInstance(Context context) {
        if(mSceneFactory == null) {
            mSceneFactory = new SceneFactory(context);
        }
        return mSceneFactory;
    }
    
    private Scene getScene(boolean animation) {
        return new CommonWeatherScene(mContext, animation, 0, mXMLSceneData);
    }
    
    public Scene getScene(boolean animation, XMLSceneData sceneData) {
        mXMLSceneData = sceneData;
        return getScene(animation);
    }
}
