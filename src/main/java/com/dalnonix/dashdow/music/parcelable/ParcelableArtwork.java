/*
 * Carries track artwork between components without writing the bitmap into the parcel. The parcel
 * holds nothing. The image sits in a process-wide LRU cache under one fixed key, so every
 * instance, including ones rebuilt from a parcel, reads the same latest bitmap.
 */
package com.dalnonix.dashdow.music.parcelable;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.LruCache;

public class ParcelableArtwork implements Parcelable {
	public final static String KEY_ARTWORK = "com.dalnonix.dashdow.music.KEY_ARTWORK";
	
	public static class Cache {
		private static Cache instance;
		
		/**
		 * The budget is a tenth of the heap, counted in kilobytes, e.g. a 64 MiB max heap gives
		 * 65536 / 10 = 6553 KB.
		 */
		private static final int MAX_SIZE = (int) (Runtime.getRuntime().maxMemory() / 1024) / 10;
		
		private LruCache<String, Bitmap> cache;
		
		public Cache() {
			cache = new LruCache<String, Bitmap>(MAX_SIZE) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Entries are weighed in kilobytes to match MAX_SIZE, e.g. a 500x500 ARGB_8888
					// bitmap is 1,000,000 bytes, or 976 KB.
					return bitmap.getByteCount() / 1024;
				}
			};
		}
		
		public static Cache getInstance() {
			// Created lazily on first use and then reused.
			return instance != null ? instance : (instance = new Cache());
		}
		
		public Bitmap getBitmap(String key) {
			return key == null ? null : cache.get(key);
		}
		
		public String addBitmap(String key, Bitmap bitmap) {
			if (key == null) return null;
			
			// Any old entry is dropped before the null check, so passing a null bitmap clears the
			// key and returns null.
			if (getBitmap(key) != null) cache.remove(key);
			if (bitmap == null) return null;
			cache.put(key, bitmap);
			return key;
		}
	}
	
	public ParcelableArtwork() {}

	public ParcelableArtwork(Parcel src) {}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {}
	
	public Bitmap getImage() {
		return Cache.getInstance().getBitmap(KEY_ARTWORK);
	}
	
	public ParcelableArtwork setImage(Bitmap image) {
		// A null image is ignored here, so the previously cached artwork stays in place.
		if (image != null) Cache.getInstance().addBitmap(KEY_ARTWORK, image);
		return this;
	}
	
	public static final Parcelable.Creator<ParcelableArtwork> CREATOR = new Parcelable.Creator<ParcelableArtwork>() {
		@Override
		public ParcelableArtwork createFromParcel(Parcel src) {
			return new ParcelableArtwork(src);
		}
		
		@Override
		public ParcelableArtwork[] newArray(int size) {
			return new ParcelableArtwork[size];
		}
	};
}
