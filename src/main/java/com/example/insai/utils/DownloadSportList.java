/*
 * Downloads the GIF of each SportInfo in a list, one after another, into a "game9666" folder on
 * external storage, running on its own thread and reporting to an optional listener. Each file is
 * first written under its name plus "cache" and renamed to the real name only when the bytes on
 * disk match the length the server reported. A length mismatch gets one retry after the partial
 * file is deleted, and a zero length marks the item failed at once. The listener sees onStart,
 * then for each item onUpgradePosition and progress percentages, possibly onError, and finally
 * onComplete, all called from run().
 */
package com.example.insai.utils;

import android.os.Environment;

import com.example.insai.bean.SportInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class DownloadSportList extends Thread {

    /**
     * Items are changed in place: their batch flag, progress and, on failure, button text are set
     * here.
     */
    private ArrayList<SportInfo> list;
    private OnAllDownloadListener listener;
    /**
     * Read in step with list, so it must hold at least list.size() entries or positions[i] throws.
     * Only these values go to onUpgradePosition, while onError gets the list index i.
     */
    private int[] positions;

    public DownloadSportList(ArrayList<SportInfo> list,int [] positions, OnAllDownloadListener listener) {
        this.list = list;
        this.positions = positions;
        this.listener = listener;
    }

    @Override
    public void run() {
        // A null list skips onStart and goes straight to onComplete.
        if (this.list == null) {
            if (this.listener != null) {
                this.listener.onComplete();
            }
        } else {
            if (this.listener != null) {
                this.listener.onStart();
            }

            for (int i = 0; i < list.size(); ++i) {
                if (this.listener != null) {
                    this.listener.onUpgradePosition(positions[i]);
                }

                SportInfo sportInfo = list.get(i);
                sportInfo.setBatchDownload(true);
                String sourceUrl = sportInfo.getGif();
                // Takes the text after the last '/': a URL ending in "/run.gif" gives "run.gif"
                // and the temp name "run.gifcache".
                String fileName = sourceUrl.substring(sourceUrl.lastIndexOf("/") + 1);
                String cacheFileName = fileName + "cache";
                String path = Environment.getExternalStorageDirectory() + "/game9666/";//保存在外部存储的路径
                // downLoads opens the file in append mode, so leftover bytes from an earlier run
                // must be removed or the length check below would fail.
                deleteFile(path, cacheFileName);
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                byte[] buffer = new byte[10240];
                // The result is the server's content length, 0 if the request failed before that
                // was read, or -1 when the server sent no length; -1 falls into the retry branch.
                long cacheLength = downLoads(sportInfo,sourceUrl,cacheFileName,path,inputStream,outputStream,buffer);
                File cacheFile = new File(path + cacheFileName);
                // A positive length equal to the file's means the whole body reached disk, so the
                // temp file can take the final name.
                if(cacheLength > 0 && cacheLength == cacheFile.length()){
                    //下载完成，改名
                    renameFile(path, cacheFileName, fileName);
                    sportInfo.setBatchDownload(false);
                }else if(cacheLength == 0){
                    list.get(i).setBt_text("下载失败");//下载失败
                    deleteFile(path, cacheFileName);//删除失败的文件
                    if (this.listener != null) {
                        listener.onError(i);
                    }
                } else {
                    //删除文件
                    deleteFile(path, cacheFileName);
                    //再下载一遍
                    cacheLength = downLoads(sportInfo,sourceUrl,cacheFileName,path,inputStream,outputStream,buffer);
                    if(cacheLength > 0 && cacheLength == cacheFile.length()){
                        //再次下载完成改名
                        renameFile(path, cacheFileName, fileName);
                    }else{
                        list.get(i).setBt_text("下载失败");//下载失败
                        deleteFile(path, cacheFileName);//删除失败的文件
                        if (this.listener != null) {
                            listener.onError(i);
                        }
                    }
                    sportInfo.setBatchDownload(false);
                }
            }

            if (this.listener != null) {
                this.listener.onComplete();
            }

        }

    }

    /**
     * 下载文件到缓存文件，返回服务器给出的文件长度
     */
    private long downLoads(SportInfo sportInfo,String sourceUrl, String cacheFileName, String path,InputStream inputStream, FileOutputStream outputStream,byte[] buffer) {
        // Stays 0 if anything throws before the content length is read. An error during the body
        // read keeps the reported length, so the caller sees a size mismatch instead.
        long totalLength = 0L;
        try {
            File dir = new File(path);
            dir.mkdirs();
            File file = new File(path, cacheFileName);
            file.createNewFile();
            outputStream = new FileOutputStream(file, true);
            URL url = new URL(sourceUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setReadTimeout(5 * 1000);
            conn.setConnectTimeout(5 * 1000);
            conn.connect();
            inputStream = conn.getInputStream();
            // With no positive length, nothing is read and the cache file is left empty.
            if ((totalLength = conn.getContentLength()) > 0) {
                long total = 0;
                int len = 0;
                int oldProgress = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    total += len;
                    outputStream.write(buffer, 0, len);
                    outputStream.flush();
                    //返回进度，求进度
                    int progress = (int) (total * 100 / totalLength);
                    sportInfo.setDownloadProgress(progress);
                    // Reports only when the whole percent changes, so at most 100 progress calls
                    // per file; 0% is never reported because oldProgress starts at 0.
                    if (this.listener != null && oldProgress != progress) {
                        this.listener.onUpgradeProgress(progress);
                        oldProgress = progress;
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return totalLength;
    }

    /**
     * Every callback is made on the download thread, not the UI thread.
     */
    public interface OnAllDownloadListener {

        void onStart();

        void onUpgradeProgress(int progress);

        void onUpgradePosition(int position);

        void onComplete();

        void onError(int position);
    }

    /*
    * java重命名文件
    * @param path 文件目录
    * @param oldname  原来的文件名
    * @param newname 新文件名
    */
    public static void renameFile(String path, String oldname, String newname) {
        if (!oldname.equals(newname)) {//新的文件名和以前文件名不同时,才有必要进行重命名
            File oldfile = new File(path + "/" + oldname);
            File newfile = new File(path + "/" + newname);
            // If the target name already exists the rename is skipped and the cache file is kept.
            if (oldfile.exists()) {//若在该目录下已经有一个文件和新文件名相同，则不允许重命名
                if (newfile.exists())
                    System.out.println(newname + "已经存在！");
                else {
                    oldfile.renameTo(newfile);
                }
            }
        } else {
            System.out.println("新文件名和旧文件名相同...");
        }

    }

    /*
    *
    * @param path 文件目录
    * @param oldname  要删除的文件名
    */
    public static void deleteFile(String path, String oldname) {
        // path already ends in '/', and java.io.File collapses the doubled slash.
        File oldfile = new File(path + "/" + oldname);
        if (oldfile.exists()) {
            oldfile.delete();
        }
    }

}
