/*
 * Caches textures by path and pools video textures by size, all in static collections shared by
 * every caller. getTexture loads a file only on its first request, and obtainMediaTexture reuses a
 * free pooled texture of equal size or makes a new one. dispose releases everything.
 */
package com.melvitra.presenter;

import com.melvitra.Util.Texture;
import com.melvitra.Util.TextureLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ResourceManager {
	/**
	 * The key is the path string as given; getTexture(File) passes the absolute path, so both
	 * overloads share entries for such paths.
	 */
	private static final HashMap<String, Texture> textures = new HashMap<String, Texture>();
	private static final ArrayList<MediaTexture> mediaTextures = new ArrayList<MediaTexture>();
	/**
	 * Parallel to mediaTextures: entry i tells whether mediaTextures entry i may be handed out
	 * again.
	 */
	private static final ArrayList<Boolean> mediaFree = new ArrayList<Boolean>();
	
	public static Texture getTexture(File f) {
		return getTexture(f.getAbsolutePath());
	}
	public static Texture getTexture(String path) {
		if(textures.containsKey(path)) {
			return textures.get(path);
		}
		textures.put(path, TextureLoader.loadTexture(path));
		return textures.get(path);
	}
	
	public static MediaTexture obtainMediaTexture(int w, int h) {
		MediaTexture res;
		for(int i=0; i<mediaTextures.size(); i++) {
			// Needs an exact width and height match, so a 1280x720 request never takes a free
			// 1920x1080 texture.
			if(mediaFree.get(i) && (res = mediaTextures.get(i)).width == w && res.height == h) {
				mediaFree.set(i, false);
				return res;
			}
		}
		// The new texture is recorded as in use straight away, keeping both lists the same length.
		mediaTextures.add(res = new MediaTexture(w, h));
		mediaFree.add(false);
		return res;
	}
	
	/**
	 * Clears the collections after releasing, so later calls load or create new objects instead of
	 * returning freed ones.
	 */
	public static void dispose() {
		for(Texture t : textures.values()) {
			t.release();
		}
		textures.clear();
		for(MediaTexture t : mediaTextures) {
			t.destroy();
		}
		mediaTextures.clear();
		mediaFree.clear();
	}
	
	
}
