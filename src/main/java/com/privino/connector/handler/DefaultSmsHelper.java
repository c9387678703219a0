/*
 * Chooses the SMS-app helper once and caches it in instance. Below KitKat it uses this base class;
 * otherwise it uses KitKatSmsHelper when that class loads. Any exception while loading or
 * constructing KitKatSmsHelper falls back to the base class.
 */
package com.privino.connector.handler;

import android.content.Context;
import android.os.Build;

public class DefaultSmsHelper {
    public String getDefaultSmsPackage(Context ctx) {
        return "";
    }
 
    public void setDefaultSmsPackage(Context ctx, String p){
    }
   
    private static DefaultSmsHelper instance=null;
    public static DefaultSmsHelper getInstance() {
        if(instance==null && AndroidCompat.getApiLevel()<Build.VERSION_CODES.KITKAT) instance=new DefaultSmsHelper();
        if(instance==null) try {
            Class.forName("com.privino.connector.handler.KitKatSmsHelper");
            instance=new KitKatSmsHelper();
        } catch(Exception e) {
            instance=new DefaultSmsHelper();
            
        }
        
        return instance;
    }
}
