/*
 * Fetches ad media and keeps a disk cache of it under Common.KMraidDir, with a map from url to
 * file path that is saved to and loaded from a private text file. getMaterial looks the url up,
 * checks that the file still exists and otherwise downloads; the result depends on the media type:
 * html5 as markup text, images wrapped into an HTML page from an asset template, mp4 as a local
 * path or remote url, and other types as null. initMraidDir must run before any disk use because
 * it fills the package name into the directory pattern, and loadCache drops expired or missing
 * entries, then deletes files the map no longer names.
 */
package com.ixmebex.sdk.controller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ixmebex.sdk.Common;
import com.ixmebex.sdk.ImageTypeChecker;
import com.ixmebex.sdk.model.StreamContent;
import com.ixmebex.sdk.model.entity.Ad;
import com.ixmebex.sdk.utils.SdkUtils;
import com.ixmebex.sdk.utils.common.DiskWriter;
import com.ixmebex.sdk.utils.common.InstallPermissionChecker;
import com.ixmebex.sdk.utils.common.LogUtil;
import com.ixmebex.sdk.utils.http.HttpRequester;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;

public class MaterialCache {

    private static MaterialCache instance = null;
    /**
     * Maps a media url to the absolute path of its cached file; its values decide which files
     * deleteUnusedFiles keeps, and saveCache writes it out as one "url|||path" line per entry.
     */
    private HashMap<String, String> localPaths = new HashMap<String, String>();

    public static MaterialCache getInstance() {
        if (instance == null) {
            instance = new MaterialCache();
        }
        return instance;
    }

    /**
     * Fills the $width, $height and $path placeholders; width "320", height "50" and path
     * "/d/a.tmp" give the template with those three values in place. An empty template is read
     * from assets again on every call, and a null one makes this return null.
     */
    private String buildImageHtml(Context context, String imgPath, String width, String height) {
        if (TextUtils.isEmpty(Common.imageHtml)) {
            loadImageHtmlTemplate(context);
        }

        String bannerHtml = Common.imageHtml;
        if (bannerHtml != null) {
            bannerHtml = bannerHtml.replace("$width", width);
            bannerHtml = bannerHtml.replace("$height", height);
            bannerHtml = bannerHtml.replace("$path", imgPath);
        }
        return bannerHtml;
    }
    /**
     * 在存储空间不可用时,不把素材保存到本地,图片和视频直接返回链接地址.
     */
    private String getMaterialWithoutSdCard(Ad.AdMedia adm) {
        // The media is held in memory only: nothing goes to disk or into the map, so the next
        // request downloads it again.
        String retValue = null;
        try {
            LogUtil.LOG_D(this, "SDCard is not exist!");
            StreamContent content = HttpRequester.download(adm.url);
            if (content != null) {
                adm.realUrl = content.getContentName();
                byte[] fileByte = SdkUtils.readStreamBytes(content.getStream());

                // Unlike downloadMaterial, image and mp4 urls are returned bare, not wrapped in
                // the HTML template.
                if (adm.type.equalsIgnoreCase("html5")) {
                    //无存储空间,仍使用js加载
                    String htmlStr = new String(fileByte);
                    if (!TextUtils.isEmpty(htmlStr)) {
                        adm.content = htmlStr;
                    }

                    retValue = htmlStr;
                } else if (ImageTypeChecker.isImageExtension(adm.type) || adm.type.equalsIgnoreCase("mp4")) {
                    retValue = adm.url;
                } else {
                    retValue = null;
                }
            }
        } catch (Exception err) {
            LogUtil.LOG_E(this, "getMaterialNotExsitSDCard error = " + err.getMessage());
        }
        return retValue;
    }
    private void deleteUnusedFiles() {
        // Every file in the cache directory whose absolute path is not a map value is deleted, so
        // this must run after the map is loaded, or an empty map removes every cached file.
        File dir = new File(Common.KMraidDir);
        if (dir.exists()) {
            File [] files = dir.listFiles();
            for (File file : files) {
                if (localPaths.containsValue(file.getAbsolutePath())) {
                    continue;
                } else {
                    file.delete();
                }
            }
        }
    }

    private void loadImageHtmlTemplate(Context context) {
        //read the image html template from assets
        InputStream in = null;
        BufferedReader br = null;

        try {
            in = context.getAssets().open("com.adchina.assets/image.html");

            br = new BufferedReader(new InputStreamReader(in));

            StringBuffer mraidHtml = new StringBuffer();
            // Each line is trimmed, lines starting with "//" are dropped, and each kept line ends
            // with the system line separator.
            for (String line = null; (line = br.readLine()) != null;) {
                line = line.trim();
                if(line.startsWith("//")) {continue;}
                mraidHtml.append(line).append(System.getProperty("line.separator"));
            }

            Common.imageHtml = mraidHtml.toString();

        } catch (IOException e) {
            LogUtil.LOG_E(this, "readImageHtml failed " + e.getMessage());
        } finally {
            try {
                if (null != br) {
                    br.close();
                }
                if (null != in) {
                    in.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public String downloadMaterial(Context mContext, Ad.AdMedia adm) {

        String mUrlOrRealPath = null;

        byte[] fileByte= null;
        File imgFile;
        try {
            LogUtil.LOG_D(this, "downLoadAndSaveMaterial");
            // With no storage, the material is fetched into memory only.
            if (!InstallPermissionChecker.isStorageAvailable()) {
                return getMaterialWithoutSdCard(adm);
            }
            StreamContent content = HttpRequester.download(adm.url);
            // A failed download returns null, and the map is left untouched.
            if(content == null) return mUrlOrRealPath;
            adm.realUrl = content.getContentName();

            File cache = new File(Common.KMraidDir);
            if (!cache.exists()) {
                cache.mkdirs();
            }

            fileByte = SdkUtils.readStreamBytes(new BufferedInputStream(content.getStream()));

            // If the directory still does not exist after mkdirs, the material is downloaded again
            // in memory-only mode.
            if (!cache.exists()) {
                return getMaterialWithoutSdCard(adm);
            }

            // The file name starts with the current time, then the media type, and createTempFile
            // adds a random part and ".tmp"; loadCache later passes this name to
            // SdkUtils.isExpired.
            String tempFileName 
                    = SdkUtils.formatCurrentDate("yyyyMMddHHmmss");
            imgFile = File.createTempFile(SdkUtils.concatObjects(tempFileName,
                    adm.type), ".tmp", cache);
            // createTempFile makes an empty file; deleting it keeps only the unique name, so the
            // writes below start from no file.
            if(imgFile.exists()) {
                imgFile.delete();
            }

            try {
                if (adm.type.equalsIgnoreCase("html5")) {
                    String htmlStr = new String(fileByte);
                    mUrlOrRealPath = htmlStr;
                    // Empty html5 text is returned but not written, and the map still gets this
                    // path, so a later getMaterial finds no file and downloads again.
                    if (!TextUtils.isEmpty(htmlStr)) {
                        adm.content = htmlStr;
                        DiskWriter.writeStringToFile(htmlStr, imgFile);
                    }
                } else if (ImageTypeChecker.isImageExtension(adm.type) || adm.type.equalsIgnoreCase("mp4")) {
                    // The remote url is the fallback if the write fails, so images and mp4 still
                    // get a usable reference.
                    mUrlOrRealPath = adm.url;
                    try {
                        imgFile.exists();

                        DiskWriter.writeBytesToFile(fileByte, imgFile);
                        mUrlOrRealPath = imgFile.getAbsolutePath();
                    } catch (Exception e) {
                        try {
                            if (imgFile.exists()) {
                                imgFile.delete();
                            }
                            mUrlOrRealPath = adm.url;
                        } catch (Exception ex) {
                            throw ex;
                        }
                    }

                    // For images the local path, or the fallback url, goes into the HTML template,
                    // so callers get markup rather than a path.
                    if (ImageTypeChecker.isImageExtension(adm.type)) {
                        String bannerHtml = buildImageHtml(mContext, mUrlOrRealPath, adm.width, adm.height);
                        mUrlOrRealPath = bannerHtml;
                    }

                } else {
                    mUrlOrRealPath = null;
                }
            } catch (Exception err) {
                LogUtil.LOG_E(this, "downLoadAndSaveImg error:" + err.getMessage());
                if (imgFile.exists()) {
                    imgFile.delete();
                }
                // The rethrow reaches the outer catch, which logs it; the map is not updated, and
                // the return value keeps whatever was set before the failure.
                throw err;
            }

            // The key is the requested url, not realUrl, and saveCache rewrites the whole map file
            // after every download.
            localPaths.put(adm.url, imgFile.getAbsolutePath());

            saveCache(mContext);

        } catch (Exception err) {
            LogUtil.LOG_E(this, SdkUtils.concatObjects("Failed to download Banner Img file, err = ", err.toString()));
        }

        return mUrlOrRealPath;
    }

    public void initMraidDir(Context context) {
        String packageName = null;
        try {
            PackageInfo packageInfo
            = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;

            if (!TextUtils.isEmpty(packageName)) {
                // Common.KMraidDir is used as a format pattern, with the package name (or "mraid"
                // when the name is empty or unknown) as its argument, and is replaced by the
                // result.
                Common.KMraidDir = String.format(Common.KMraidDir, packageName);
            } else {
                Common.KMraidDir = String.format(Common.KMraidDir, "mraid");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Common.KMraidDir = String.format(Common.KMraidDir, "mraid");
            e.printStackTrace();
        }
        LogUtil.LOG_E(this, "KMraidDir:" + Common.KMraidDir);
    }

    public String getMaterial(Context context, Ad.AdMedia adm) {
        String mUrlOrRealPath = null;
        try {
            // A miss downloads; a hit is served from its file only while the file exists,
            // otherwise the stale entry is removed and the material is downloaded again.
            if (!localPaths.containsKey(adm.url)) {
                LogUtil.LOG_D(this, "Material url is not exist in cache");
                mUrlOrRealPath = downloadMaterial(context, adm);
            } else {
                LogUtil.LOG_D(this, "Material url is not exist in cache");
                mUrlOrRealPath = localPaths.get(adm.url);
                File imgFile = new File(mUrlOrRealPath);
                if (imgFile.exists()) {
                    LogUtil.LOG_D(this, "Material url is not exist in sd");
                    // A hit returns template HTML around the path for images, the file text for
                    // html5, the path itself for mp4 and null for any other type.
                    if (ImageTypeChecker.isImageExtension(adm.type)) {
                        String bannerHtml = buildImageHtml(context, mUrlOrRealPath, adm.width,
                                adm.height);
                        mUrlOrRealPath = bannerHtml;
                    } else {
                        if (adm.type.equalsIgnoreCase("html5")) {
                            FileInputStream fin = new FileInputStream(imgFile);
                            mUrlOrRealPath = SdkUtils.readStreamToString(fin);
                        } else if (!adm.type.equalsIgnoreCase("mp4")) {
                            mUrlOrRealPath = null;
                        }
                    }
                } else {
                    LogUtil.LOG_D(this, "Material url is not exist in sd");
                    localPaths.remove(adm.url);
                    mUrlOrRealPath = downloadMaterial(context, adm);
                }
            }
        } catch (Exception e) {
            LogUtil.LOG_E(this, "get Material error");
            e.printStackTrace();
            mUrlOrRealPath = null;
        }
        return mUrlOrRealPath;
    }

    public void loadCache(Context context) {
        FileInputStream inputStream = null;
        InputStreamReader reader = null;
        try {
            File file = context.getFileStreamPath("adchinaMraids.fc");
            if (file.exists()) {
                char [] buff = new char[(int) file.length()];
                inputStream = context.openFileInput("adchinaMraids.fc");
                reader = new InputStreamReader(inputStream);
                reader.read(buff);
                String raw = new String(buff);
                // The map is replaced as a whole; each line is split at the first "|||", and a
                // line without it makes substring throw, which ends the loop, keeps the entries
                // already read and still runs deleteUnusedFiles in the finally block.
                localPaths.clear();
                for (String line : raw.split("\n")) {
                    int pos = line.indexOf("|||");
                    String url = line.substring(0, pos);
                    String path = line.substring(pos + "|||".length());
                    File imgFile = new File(path);
                    // Entries whose file is missing, or whose file name SdkUtils.isExpired reports
                    // as expired, are dropped, and deleteUnusedFiles then removes those files.
                    if (imgFile.exists()) {
                        if (SdkUtils.isExpired(imgFile.getName())) {
                            continue;
                        }
                        localPaths.put(url, path);
                    }
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }

                // Cleanup runs even when loading failed, against whatever the map holds at that
                // point.
                deleteUnusedFiles();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void saveCache(Context context) {
        FileOutputStream fos = null;
        OutputStreamWriter writer = null;
        try {
            // MODE_PRIVATE truncates the file, so each save rewrites it completely from the
            // current map.
            fos = context.openFileOutput("adchinaMraids.fc",
                    Context.MODE_PRIVATE);
            writer =  new OutputStreamWriter(fos);
            for (String url : localPaths.keySet()) {
                writer.write(url);
                writer.write("|||");
                writer.write(localPaths.get(url));
                writer.write("\n");
            }
            writer.flush();
        } catch (Exception err) {
            err.printStackTrace();
        }
        // The streams are closed after the catch, so they are closed even when a write failed.
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
