/*
 * Loads the list of video categories, first from a serialized object file in the app's private
 * storage and otherwise from a JSON asset. The asset text is parsed with Gson into a
 * VideoCategoryListResponse, and its items become the list. Any read failure in either step is
 * printed and not rethrown. The result can be null when neither source yields a list.
 */
package com.ixrovel.music.ytube;

import android.content.Context;

import com.google.api.services.youtube.model.VideoCategory;
import com.google.api.services.youtube.model.VideoCategoryListResponse;
import com.google.gson.Gson;
import com.ixrovel.utils.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class CategorySelectionUtils {

    public static ArrayList<VideoCategory> getVideoCategoryFromLocal(Context context)
    {

        ArrayList<VideoCategory> videoCategoryList=null;
        // fileExists resolves the name in the same private files directory that openFileInput
        // reads from, so the read is attempted only when that file is present.
        if(fileExists("category.sre",context))
        {
            FileInputStream fisCat = null;
            try {
                fisCat = context.openFileInput("category.sre");
                ObjectInputStream oisCat=new ObjectInputStream(fisCat);
                // The file must hold a serialized ArrayList. A read error or a different object
                // type leaves the list null, which sends control to the asset fallback below.
                videoCategoryList=(ArrayList<VideoCategory>)oisCat.readObject();
                oisCat.close();
                fisCat.close();
            }catch(Exception e)
            {
                e.printStackTrace();
            }finally {
                // The second close runs even when readObject throws before the closes in the try
                // body are reached. Its own failure is ignored.
                try { if (fisCat != null) fisCat.close(); } catch (Exception e) { }
            }
        }
        if (videoCategoryList==null)
        {
            String json = null;

            try {
                InputStream is = context.getAssets().open("category.txt");

                int size = is.available();

                byte[] buffer = new byte[size];

                is.read(buffer);

                // The bytes are decoded as UTF-8. A failure anywhere in this block leaves json
                // null, and parsing is then skipped.
                json = new String(buffer, "UTF-8");

                is.close();

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Gson parses the text only when it passes CommonUtils.isNullOrEmpty. Otherwise the
            // method returns null.
            if(!CommonUtils.isNullOrEmpty(json))
            {
                Gson gson = new Gson();
                VideoCategoryListResponse response = gson.fromJson(json, VideoCategoryListResponse.class);
                videoCategoryList = (ArrayList<VideoCategory>) response.getItems();
            }

        }

        startIntentServiceForUpdatingLocalFile(context);

        return videoCategoryList;
    }

    private static void startIntentServiceForUpdatingLocalFile(Context context) {
    }


    /**
     * Returns true only when a file of this name exists in the app's private files directory.
     */
    public static boolean fileExists(String filename,Context context) {
        File file = context.getFileStreamPath(filename);
        return file.exists();
    }

}
