/*
 * Decodes image bytes into a Bitmap, with optional downsampling. When resizing,
 * decodeSampledBitmap reads only the dimensions and asks calculateInSampleSize for a sample step,
 * which rounds the raw factor from computeTargetSize. It then sets density scaling and decodes for
 * real. Without resizing the bytes are decoded in one pass.
 */
package com.ixmebex.sdk.utils.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * 图片处理
 */
public class BitmapDecoder {
	/**
	 * Decodes the bitmap data. When resize is set, the dimensions are read
	 * first without decoding the pixels, a sample size and density scaling are
	 * computed from them, and the data is then decoded with those options.
	 * 
	 * @param bitmapBytes
	 * @param resize 
	 * @param reqWidth
	 * @param reqHeight
	 * @return Bitmap, or null if decoding failed
	 */
	public static Bitmap decodeSampledBitmap(byte[] bitmapBytes,
			boolean resize, int reqWidth, int reqHeight) {
		Bitmap bm = null;
		BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
		// Decode dimesions ONLY not the whole image into memory.
		if (resize) {
			scaleOptions.inJustDecodeBounds = true;
			// With inJustDecodeBounds set this call returns no bitmap and only fills outWidth and
			// outHeight, which the next steps read; a null array throws here, outside any try.
			BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length,
					scaleOptions); 
			// calculate a scaling factor and assign to sampleSize for decoding
			scaleOptions.inSampleSize = calculateInSampleSize(scaleOptions,
					reqWidth, reqHeight);
			
			// inNativeAlloc only exists on some platform versions
			try{
				// getField finds only public fields; when the field is absent the exception is
				// swallowed and decoding goes on without it.
				Field f = scaleOptions.getClass().getField("inNativeAlloc");
				f.setBoolean(scaleOptions, true);
			} catch(Exception e){
				
			}
			
	        // dstWidth is the square root of the pixel count after sampling and dstHeight the
	        // square root of the requested pixel count; as densities their ratio scales each side
	        // so the area lands near reqHeight. Example: 1000x800 sampled by 8 is 125x100, 12500
	        // pixels, so dstWidth is about 111.8; reqHeight 40000 gives 200, and decoding scales
	        // by 200/111.
	        double dstWidth = Math.sqrt(scaleOptions.outWidth * scaleOptions.outHeight / Math.pow(scaleOptions.inSampleSize, 2));
	        double dstHeight = Math.sqrt(reqHeight);
	        
	        if(scaleOptions.inSampleSize > 1 || dstWidth > dstHeight){
	                scaleOptions.inDensity = (int)dstWidth;
	                scaleOptions.inTargetDensity = (int)dstHeight;
	                scaleOptions.inScaled = true;
	        }
	         
			scaleOptions.inPurgeable = true;
			scaleOptions.inInputShareable = true;

			// Decode bitmap with inSampleSize set
			scaleOptions.inJustDecodeBounds = false;
			// Decode the input stream into a bitmap.
			ByteArrayInputStream inputStream = null;
			try {
				inputStream = new ByteArrayInputStream(bitmapBytes);
				// An OutOfMemoryError or any other failure leaves bm null, so callers must handle
				// a null result.
				bm = BitmapFactory.decodeStream(inputStream, null, scaleOptions);
			} catch (OutOfMemoryError e) {
				// out of memory: return null
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		} else {
			// set inPurgeable and inInputShareable to true, so that the system suffers less.
			// 设置inPurgeable和inInputShareable为真，系统会遭受较少
			scaleOptions.inPurgeable = true;
			scaleOptions.inInputShareable = true;

			bm = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, scaleOptions);
		}

		return bm;
	}

	/**
	 * Computes the sample size: values up to 8 are rounded up to the next
	 * power of 2, larger values are rounded up to a multiple of 8.
	 * 
	 * @param options Passed into BitmapFactory
	 * @param reqWidth The width you require
	 * @param reqHeight The pixel count you require
	 * @return Returns a number that is used by inSampleSize
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
		int scaleSize = 1;
		// Example: a computed 3 doubles through 1, 2, 4 and stops at 4; a computed 11 becomes
		// (11+7)/8*8 = 16.
		int computedSize = computeTargetSize(options, reqWidth, reqHeight);
		if (computedSize <= 8) {
			// next power of 2
			while (scaleSize < computedSize) {
				scaleSize <<= 1;
			}
		} else {
			// round up to the nearest by integer of 8
			scaleSize = (computedSize + 7) / 8 * 8;
		}
		return scaleSize; 
	}
	
	/**
	 * Returns the raw downsampling factor; -1 turns a limit off. candidateW shrinks the area to
	 * about height pixels, and candidateH is the smaller of the two side-to-width ratios. With
	 * width given the larger candidate wins, with width -1 candidateW is returned, and with both
	 * -1 the result is 1.
	 */
	private static int computeTargetSize(BitmapFactory.Options options, int width, int height) {
		double w = options.outWidth;
		double h = options.outHeight;

		int candidateW = height == -1 ? 1 : (int) Math.floor(Math.sqrt(w * h / height));
		int candidateH = width == -1 ? 128 : ((int) Math.min(Math.floor(w / width), Math.floor(h / width)));

		if (candidateH < candidateW) {
			return candidateW;
		}

		if(height == -1 && width == -1){
			return 1;
		}
		if(width == -1){
			return candidateW;
		}

		// Example: 1000x800 with width 100 and height 40000 gives candidateW floor(sqrt(20)) = 4
		// and candidateH min(10, 8) = 8, so 8 is returned.
		return candidateH;
	}
}
