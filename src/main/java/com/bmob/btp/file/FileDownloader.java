package com.bmob.btp.file;

import android.content.Context;

import com.bmob.BmobPro;

import util.ByteUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import store.TransferStore;

import transfer.DownloadConfig;
import transfer.FileDownloadRequest;

/**
 * Holds the state of one download at a time: request, config, the chunk countdown and the last
 * chunk index written.
 */
public final class FileDownloader {
	
	private DownloadConfig config;
	private FileDownloadRequest fileInfo;
	private static volatile FileDownloader instance;
	private int remaining;
	private Context context;
	private int lastIndex;
	private static Object lock = new Object();
	
	public final static FileDownloader getInstance(Context context) { 
		
		if (instance == null) {
			
			synchronized (lock) {
				
		        if (instance == null) {
		            instance = new FileDownloader();
		        }
		        
		        // Runs only for callers that saw no instance, so later calls keep the context set
		        // here.
		        instance.context = context;
			}
		}
		
		return instance;
	}
	
	public final int getLastIndex(){
		
		return lastIndex;	
	}
	
	public final DownloadConfig getConfig(){
		
		return config;	
	}
	
	public final void setConfig(DownloadConfig config){
		
		this.config = config;	
	}
	
	public final void setFileInfo(FileDownloadRequest fileInfo){
		
		this.fileInfo = fileInfo;	
	}
	
	
	public final String getFilePath(){
		
		String fileName = fileInfo.getFileName();
		String path = BmobPro.getInstance(context).getCacheDownloadDir();
		File file = resolveInDir(path, fileName);
		return file.getPath();
	}
	
	/**
	 * Resolves fileName inside path and rejects any name whose canonical path leaves that
	 * directory, such as "../x". A failed canonicalization is rejected the same way.
	 */
	private static File resolveInDir(String path, String fileName){
		
		File file = new File(path, fileName);
		try {
			String base = new File(path, ".").getCanonicalPath();
			// The trailing separator keeps the prefix check exact: base "/a/dl/" does not match
			// "/a/dl2/f".
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			if (!file.getCanonicalPath().startsWith(base)) {
				throw new IllegalArgumentException("Invalid file name: " + fileName);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid file name: " + fileName, e);
		}
		return file;
	}
	
	private long getFileSize(){
		
		return null != config ? config.getFileSize() : 0;
	}
	
	private int getChunkMode(){
		
		return null != config ? config.getChunkMode() : 0;
	}
	
	public final int getCachedChunks() {
	    
		return queryCachedChunks();
	}
	
	public final int getBufferSize(){
		
		if(null != config){
			
			return config.getBufferSize();
		}
			
		// Default chunk size when no config is set.
		return 8192;
	}
	
	public final int getMode(){
		
		return config.getMode();
	}
	
	
	/**
	 * Percent done after chunk index. The last chunk always reports 100. Example: buffer 8192,
	 * size 81920, index 3 gives 24576/81920, which is 30.
	 */
	public final int getProgress(int index){

		double percent;
		
		if(!(index+1==getChunkTotal())){
			
			percent = (double)(getBufferSize() * index)/(double)getFileSize();
		}else{
			
			percent = 1;
		}
		
		int process = (int)(percent * 100);
		return process;
	}
	
	/**
	 * Size divided by buffer size, rounded up, and at least 1. Example: 20000 bytes with an 8192
	 * buffer is 2 full chunks plus a remainder, so 3.
	 */
	private int getChunkTotal(){
		
		long inputLength = getFileSize();
		long bufferLength = getBufferSize();
		int chunkTotal = 1;
		if(inputLength > bufferLength){
		    chunkTotal = (int)(inputLength / bufferLength);
			int mod = (int)(inputLength % bufferLength);
			if(mod != 0) {
				chunkTotal = chunkTotal + 1;
			}
		}
		
		return chunkTotal;
	}
	
	public final void prepareFile(){
		
		String fileName = fileInfo.getFileName();
		String path = BmobPro.getInstance(context).getCacheDownloadDir();
		
		RandomAccessFile accessFile = null;
		try {
			
			File file = resolveInDir(path, fileName);
			
			// An existing file is kept so cached chunks survive. A new file is sized to the full
			// length so chunks can be written at any offset.
			if ( !file.exists() ) {
				
			    file.createNewFile();
			    accessFile = new RandomAccessFile(file, "rw");
			    accessFile.setLength(getFileSize()); 
			    accessFile.close();
			    accessFile = null;
			}
		} catch (Exception e) {
		} finally {
			try {
				if (accessFile != null) {
					accessFile.close();
				}
			} catch (IOException e) {
			}
		}
		
		int chunkTotal = getChunkTotal();
		boolean dbExist = TransferStore.getInstance(context).hasDownload(fileInfo.getFileName());
		int chunkCached = 0;
		// On resume, chunks recorded in the store count as done. Otherwise a new download entry is
		// registered.
		if (dbExist) {
			
			chunkCached = queryCachedChunks();
		}else{
			
			TransferStore.getInstance(context).addDownload(this.fileInfo,config);
		}
		
		// Countdown decremented by onChunkWritten; isFinished tests it for zero.
		remaining = chunkTotal - chunkCached;
	}	
	
	
	private int queryCachedChunks() {
		String filePath = getFilePath();
		return TransferStore.getInstance(context).getCachedChunkCount(filePath);
	}
	
	
	public final void saveProgress(int process){
		
		TransferStore.getInstance(context).saveDownloadProgress(fileInfo.getFileName(), process);
	}
	
	public final boolean onChunkWritten(int index){
		
		remaining--;
		lastIndex = index;
		
		return true;
	}
	
	public final boolean isFinished(){
		
		return remaining == 0;
	}
	
	public final void clearCache(){
	
		TransferStore.getInstance(context).clearDownload(fileInfo.getFileName());
		TransferStore.getInstance(context).clearDownloadCache(fileInfo.getFileName(), getFilePath());
	}
	
	/**
	 * Header is one type byte followed by the length: mode 0 uses intToBytes, mode 1 uses
	 * intToShortBytes. Any other mode ends with a null result.
	 */
	public final byte[] buildChunk(int type, int length){
		
		byte[] result = null;
		byte out_type = (byte) type;
		try {
			byte[] bytes = null;
			if(getChunkMode() == 0){
				
				bytes = ByteUtils.intToBytes(length);
			}else if(getChunkMode() == 1){
				
				bytes = ByteUtils.intToShortBytes(length);
			}
			
			int len = bytes.length;
			int totalLen = len + 1;
			result = new byte[totalLen];
			result[0] = out_type;
			
	        for(int index = 0; index < len; index++) {
	        	
	        	result[index + 1] = bytes[index];
	        }
	        
		} catch (Exception e) {
		}
		
		return result;
	}

}
