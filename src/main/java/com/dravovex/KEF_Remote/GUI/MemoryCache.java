/*
 * Keeps decoded bitmaps by string key in an access-ordered map and, once a byte budget or an entry
 * count is exceeded, evicts and recycles the least recently used entries. The setter called last
 * picks the limit: setSizeLimit selects bytes, setNumLimit selects count. put keeps the running
 * size in step with the map, and each eviction subtracts an entry's bytes before removing it.
 */
package com.dravovex.KEF_Remote.GUI;

import android.graphics.Bitmap;

import com.dravovex.KEF_Remote.System.mLog;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

public class MemoryCache {
	private static final String TAG = "MemoryCache";

    //access-ordered map, so iteration starts with the least recently used bitmap
   private Map<String, Bitmap> cache=Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10,1.5f,true));
   
   
   private long size=0;//current allocated size
   private long sizeLimit=1000000;//max memory in bytes
   private int numLimit=6;
   private boolean checkBitmapNum=false;
   /**
    * Default budget is a tenth of the maximum heap, e.g. about 25.6 MB for a 256 MB heap.
    */
   public MemoryCache(){
       //use 1/10 of available heap size
       setSizeLimit(Runtime.getRuntime().maxMemory()/10);
   }
   
   public void setSizeLimit(long new_limit){
       checkBitmapNum=false;
	   sizeLimit=new_limit;
       mLog.i(TAG, "MemoryCache will use up to "+sizeLimit/1024./1024.+"MB");
   }
   
   public void setNumLimit(int new_limit){
	   checkBitmapNum=true;
	   numLimit=new_limit;
	   mLog.i(TAG, "MemoryCache will use up to "+numLimit+" bitmap");
   }
   
   public Bitmap get(String id){
	   try {
            // A lookup also marks the entry most recently used in the access-ordered map; a
            // missing key returns null.
            return cache.get(id);
        }catch(Exception ex){
            return null;
        }   
   }
   
   public void put(String id, Bitmap bitmap){
       try{
           // Replacing a key first subtracts the old bitmap's bytes, so size counts each key once.
           if(cache.containsKey(id))
	           size-=getSizeInBytes(cache.get(id));
           
	       cache.put(id, bitmap);
	       size+=getSizeInBytes(bitmap);
	       if(checkBitmapNum){
	    	   checkNum();
	       }else{
	    	   checkSize();
	       }
        } catch(Throwable th){
	        th.printStackTrace();
	    }  
	}   
   
   private void checkSize(){
	   mLog.i(TAG,"cache size="+size+" length="+cache.size()); 
       // Example: limit 1,000,000 with A and B at 400,000 each; putting C gives 1,200,000, so A,
       // the least recently used, is evicted and the loop stops at 800,000.
       if(size>sizeLimit){
           Iterator<Entry<String, Bitmap>> iter=cache.entrySet().iterator();//least recently accessed item will be the first one iterated 
           while(iter.hasNext()){
	           Entry<String, Bitmap> entry=iter.next();
	           size-=getSizeInBytes(entry.getValue());
	           // Null values count as zero bytes and are removed without recycle.
	           if(getSizeInBytes(entry.getValue())!=0)
		           entry.getValue().recycle();
		       iter.remove();
	           if(size<=sizeLimit)
		            break;
           }
           mLog.i(TAG, "Clean cache. New size "+cache.size());
       }
   }

   private void checkNum(){
	   mLog.i(TAG,"cache size="+size+" length="+cache.size());
	   // With the default limit of 6, a seventh entry evicts only the oldest one.
	   if(cache.size()>numLimit){
           Iterator<Entry<String, Bitmap>> iter=cache.entrySet().iterator();//least recently accessed item will be the first one iterated 
           while(iter.hasNext()){
	           Entry<String, Bitmap> entry=iter.next();
	           size-=getSizeInBytes(entry.getValue());
	           if(getSizeInBytes(entry.getValue())!=0)
		           entry.getValue().recycle();
		       iter.remove();
	           if(cache.size()<=numLimit)
		            break;
           }
           mLog.i(TAG, "Clean cache. New size "+cache.size());
       }	   
   }
   
   public void clearCache(){
	   mLog.i(TAG,"clear cache size="+size+" length="+cache.size()); 
       Iterator<Entry<String, Bitmap>> iter=cache.entrySet().iterator();//least recently accessed item will be the first one iterated 
       while(iter.hasNext()){
	           Entry<String, Bitmap> entry=iter.next();
	           if(getSizeInBytes(entry.getValue())!=0)
		           entry.getValue().recycle();
		       iter.remove();
       }
	   // Reset directly, since every entry has just been removed.
	   size=0;
	   
   }
   
   public void clear() {
       cache.clear();
   }

    long getSizeInBytes(Bitmap bitmap) {
        if(bitmap==null)
            return 0;
        // Bytes per row times rows; a 100x100 ARGB_8888 bitmap has 400-byte rows, giving 40,000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

}
