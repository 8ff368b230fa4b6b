/*
 * Callbacks VideoLoader fires once a video file is ready or its download fails.
 */
package com.fenrivel.util;

/**
 * 视频代理状态监听。
 * 
 */

public interface VideoLoaderStateListener {

	public void proxyComplete();

	public void proxyError();

}
