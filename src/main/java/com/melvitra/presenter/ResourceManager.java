package com.melvitra.presenter;

import com.melvitra.Util.Texture;
import com.melvitra.Util.TextureLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ResourceManager {
	private static final HashMap<String, Texture> tx = new HashMap<String, Texture>();
	private static final ArrayList<MediaTexture> mt = new ArrayList<MediaTexture>();
	private static final ArrayList<Boolean> mf = new ArrayList<Boolean>();
	
	public static Texture getTexture(File f) {
		return getTexture(f.getAbsolutePath());
	}
	public static Texture getTexture(String path) {
		if(tx.containsKey(path)) {
			return tx.get(path);
		}
		tx.put(path, TextureLoader.loadTexture(path));
		return tx.get(path);
	}
	
	public static MediaTexture obtainMediaTexture(int w, int h) {
		MediaTexture res;
		for(int i=0; i<mt.size(); i++) {
			if(mf.get(i) && (res = mt.get(i)).width == w && res.height == h) {
				mf.set(i, false);
				return res;
			}
		}
		mt.add(res = new MediaTexture(w, h));
		mf.add(false);
		return res;
	}
	
	public static void dispose() {
		for(Texture t : tx.values()) {
			t.release();
		}
		tx.clear();
		for(MediaTexture t : mt) {
			t.destroy();
		}
		mt.clear();
		mf.clear();
	}
	
	
}
