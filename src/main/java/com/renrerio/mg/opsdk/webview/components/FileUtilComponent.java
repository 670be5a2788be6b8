/*
 * Saves a picture requested by the web page, either by downloading it from a URL or by decoding
 * base64 image data. Decoded data is written as a JPEG into the public Downloads directory. A
 * non-empty url takes priority over content, and when both are empty the page gets status 1 at
 * once.
 */
package com.renrerio.mg.opsdk.webview.components;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.URLUtil;

import com.renrerio.mg.opsdk.webview.JSHMgWebViewActivity;
import com.renrerio.mg.opsdk.webview.MessageCallbackInterface;
import com.renrerio.mg.opsdk.webview.WebViewMessage;
import com.renrerio.mg.opsdk.webview.utils.DownloadUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 文件处理组件
 */
public class FileUtilComponent extends BaseWebComponents{

    public FileUtilComponent(JSHMgWebViewActivity context, MessageCallbackInterface callback) {
        super(context, callback);
    }

    /**
     * 保存图片到相册
     * @param message
     */
    public void savePictureToAlbum(WebViewMessage message){
        String url = (String)message.getData().get("url");
        String content = (String)message.getData().get("content");
        if(!TextUtils.isEmpty(url)){
            // The file name is guessed from the URL alone. The success reply is sent only when the
            // download utility invokes the completion callback.
            String fileName = URLUtil.guessFileName(url, null, null);
            DownloadUtils.downloadFile(context, url, fileName,
                    () -> callback.callbackWithId(message.getCallbackId(),0,null,null));
        }else if(!TextUtils.isEmpty(content)){
            base64ToBitmap(message,content);
        }else{
            callback.callbackWithId(message.getCallbackId(),1,"保存失败",null);
        }
    }

    /**
     * base64转bitmap
     * @param message
     * @param base64Data
     * @return
     */
    private Bitmap base64ToBitmap(WebViewMessage message,String base64Data) {
        Bitmap bitmap = null;

        try {
            // The base64 text is decoded with default flags, and the resulting bytes are then
            // decoded as an image into a Bitmap.
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

            //bitmap存储到手机
            String appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            File dir = new File(appDir);
            // mkdir creates only the last directory level, which suffices when the public
            // Downloads parent already exists.
            if (!dir.exists()) {
                dir.mkdir();
            }
            // The name is the current time in milliseconds plus .jpg, so two saves within the same
            // millisecond would target the same file.
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(dir, fileName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // Quality 100 is the highest JPEG quality. The success reply is sent only after
                // the stream is flushed and closed.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                callback.callbackWithId(message.getCallbackId(),0,null,null);
            } catch (Exception e) {
                e.printStackTrace();
                callback.callbackWithId(message.getCallbackId(),1,"保存失败",null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


}
