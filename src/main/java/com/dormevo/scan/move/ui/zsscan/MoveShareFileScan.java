/*
 * Turns a list of image paths into a PDF with iText, one image per page, and hands files, PDFs or
 * text to other apps through the system share chooser. Each share method builds an ACTION_SEND or
 * ACTION_SEND_MULTIPLE intent. It attaches a FileProvider content Uri on API 24 and up and a plain
 * file Uri below that, then starts a chooser with FLAG_ACTIVITY_NEW_TASK. All methods are static
 * and share no state. Each returns true once its work or chooser launch completes, and false on
 * empty or missing input or on any caught exception.
 */
package com.dormevo.scan.move.ui.zsscan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MoveShareFileScan {
    /**
     * Writes picFiles into pdfFile in list order; any exception, such as an unreadable image or an
     * unwritable path, is caught and reported as false.
     */
    public static boolean imageToPDF(List<String> picFiles, String pdfFile){
        try {

            Document document = new Document();
            //创建输出位置
            new File(pdfFile).getParentFile().mkdirs();
             // The writer must be attached before open() so that page content is written to the
             // file stream.
             PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            document.open();

            // One page per picture, in order.
            for (String picFile : picFiles) {
                document.newPage();
                Image image = Image.getInstance(picFile);

                // 按页面可用宽度等比缩放图片
                float wRatio = (document.getPageSize().getWidth() - document.leftMargin()
                        - document.rightMargin()) / image.getWidth();
                image.scalePercent(wRatio * 100);
                image.setAlignment(Image.ALIGN_CENTER | Image.ALIGN_TOP);
                document.add(image);
            }

            // Closing finishes and flushes the PDF; true is returned only after this succeeds.
            document.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean openFileByApp(Context mContext, File file) {
        try {
            Log.e("file path ", file.getAbsolutePath());
            if (file != null && file.exists()) {
                Intent share = new Intent(Intent.ACTION_SEND);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果 SDK 版本 >= 24，即：Build.VERSION.SDK_INT >= 24
                    Uri data = FileProvider.getUriForFile(mContext, "com.dormevo.scan.move.fileprovider", file);//通过 FileProvider 创建一个 content 类型的 Uri
                    mContext.grantUriPermission("com.dormevo.scan.move", data, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_STREAM, data);
                }else {
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }
                share.setType("image/*");
                // The context may not be an Activity, so the chooser started below takes a new
                // task too.
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//该flag表示给intent的目标临时授权
                mContext.startActivity(Intent.createChooser(share, "分享文件").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            } else {
                Toast.makeText(mContext, "分享文件不存在", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same flow as the single-file share, but it sends the file as application/octet-stream, so
     * the chooser offers apps that accept any binary data rather than only image handlers.
     */
    public static boolean openPdfByApp(Context mContext, File file) {
        try {
            Log.e("file path ", file.getAbsolutePath());
            if (file != null && file.exists()) {
                Intent share = new Intent(Intent.ACTION_SEND);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果 SDK 版本 >= 24，即：Build.VERSION.SDK_INT >= 24
                    Uri data = FileProvider.getUriForFile(mContext, "com.dormevo.scan.move.fileprovider", file);//通过 FileProvider 创建一个 content 类型的 Uri
                    mContext.grantUriPermission("com.dormevo.scan.move", data, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_STREAM, data);
                }else {
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }
                share.setType("application/octet-stream");
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//该flag表示给intent的目标临时授权
                mContext.startActivity(Intent.createChooser(share, "分享文件").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            } else {
                Toast.makeText(mContext, "分享文件不存在", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * 调系统分享文本
     */
    public static boolean openTextByApp(Context mContext, String content){
        // Sends content as EXTRA_TEXT; null or empty content shows the toast and returns false
        // without opening a chooser.
        try{
            if(content != null && !content.isEmpty()){
                Intent textIntent = new Intent(Intent.ACTION_SEND);
                textIntent.setType("text/plain");
                textIntent.putExtra(Intent.EXTRA_TEXT, content);
                textIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                textIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//该flag标志给intent的目标临时授权
                mContext.startActivity(Intent.createChooser(textIntent, "分享文件").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }else {
                Toast.makeText(mContext, "分享文件不存在", Toast.LENGTH_SHORT).show();
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    //分享多张图片
    public static boolean openFileByApp(Context mContext, List<File> fileList) {
        // Shares every file in one ACTION_SEND_MULTIPLE intent, with Uris in list order; a null or
        // empty list shows the toast, and one file the provider cannot map aborts the whole share
        // with false.
        try {

            ArrayList<Uri> imageUris = new ArrayList<>();
            Intent manyIntent = new Intent(Intent.ACTION_SEND_MULTIPLE); // 发送多个文件需要设置为 Intent.ACTION_SEND_MULTIPLE
            if (fileList != null && fileList.size() > 0) {
                for (File file: fileList) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果 SDK 版本 >= 24，即：Build.VERSION.SDK_INT >= 24
                        Uri shareUri = FileProvider.getUriForFile(mContext, "com.dormevo.scan.move.fileprovider", file);//通过 FileProvider 创建一个 content 类型的 Uri
                        mContext.grantUriPermission("com.dormevo.scan.move", shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        imageUris.add(shareUri);
                    }else {
                        imageUris.add(Uri.fromFile(file));
                    }
                }

                // ACTION_SEND_MULTIPLE expects EXTRA_STREAM as an ArrayList of Uris rather than a
                // single Uri.
                manyIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                manyIntent.setType("image/*");
                manyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                manyIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//该flag表示给intent的目标临时授权
                mContext.startActivity(Intent.createChooser(manyIntent, "分享文件").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            } else {
                Toast.makeText(mContext, "分享文件不存在", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
