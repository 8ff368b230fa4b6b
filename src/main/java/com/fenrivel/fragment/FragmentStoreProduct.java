/*
 * Inflates the fragment_store_product layout without attaching it to the container. It loads no
 * data and sets no listeners, and TAG holds the class's simple name.
 */
package com.fenrivel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseFragment;

/**
 * 商家商品Fragment。
 */
public class FragmentStoreProduct extends KEBaseFragment {
	public static String TAG = FragmentStoreProduct.class.getSimpleName();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.fragment_store_product, container, false);
	}

}
