/*
 * Describes a launch screen entry through getters and setters: an image path, an optional video
 * and an optional ad link. The video and the ad are each switched by an int flag.
 */
package com.fenrivel.entity;

public class SplashEntity {
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public int getVideoflag() {
        return videoflag;
    }

    public void setVideoflag(int videoflag) {
        this.videoflag = videoflag;
    }

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public int getAdvflag() {
        return advflag;
    }

    public void setAdvflag(int advflag) {
        this.advflag = advflag;
    }

    public String getAdvurl() {
        return advurl;
    }

    public void setAdvurl(String advurl) {
        this.advurl = advurl;
    }

    /**
     * The only field with no initializer, so it reads 0 until it is set.
     */
    private int id;

    /**
     * The text fields start empty rather than null, unless a setter is later passed null.
     */
    private  String  imageurl = "";//启动图路径，相对路径

    private  int videoflag = 0;//	视频否

    private  String videourl = "";//	视频路径，相对路径

    private  int advflag = 0;//	广告否

    private  String  advurl = "";//	广告链接
}
