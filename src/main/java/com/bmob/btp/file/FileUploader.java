package com.bmob.btp.file;

import android.content.Context;

import com.bmob.utils.BmobLog;

import util.ByteUtils;

import codec.StreamCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import store.TransferStore;

import n.FileUploadRequest;
import n.TransferConfig;

import r.FileCategory;

/**
 * Holds the state of one upload at a time: request, config and the count of chunks still to send.
 */
public final class FileUploader {
	
	private int remaining;
	private RandomAccessFile file;
	private FileUploadRequest fileInfo;
	private TransferConfig config;
	private static volatile FileUploader instance;
	private Context context;
	private static Object lock = new Object();
	
	public final static FileUploader getInstance(Context context) { 
		
		if (instance == null) {
			
			synchronized (lock) {
		        
				if (instance == null) {
		            
					instance = new FileUploader();
		        }
		        
		        // Runs only for callers that saw no instance, so later calls keep the context set
		        // here.
		        instance.context = context;
			}
		}
		
		return instance;
	}
	
	public final TransferConfig getConfig(){
		
		return config;	
	}
	
	public final void setConfig(TransferConfig config){
		
		this.config = config;	
	}
	
	public final void setFileInfo(FileUploadRequest fileInfo){
		
		this.fileInfo = fileInfo;	
	}
	
	/**
	 * The fingerprint serves both as the local path read by readChunk and as the store key. An
	 * empty value counts as absent.
	 */
	private String getFilePath(){
		
		if (this.fileInfo == null) {
			
			return null;
		} else {
			
			String path = fileInfo.getFingerprint();
			
			if (path == null || path.equals("")) {
				
				return null;
			} else {
				
				return path;
			}
		}
	}
	
	/**
	 * An empty name is reported as null.
	 */
	public final String getFileName() {
	    
		if (fileInfo == null) {
			
			return null;
		} else {
			
			String fileName = fileInfo.getFileName();
			
			if (fileName == null || fileName.equals("")) {
				
				return null;
			} else {
				
				return fileName;
			}
		}

	}
	
	private long getFileSize(){
		
		return null != this.fileInfo ? fileInfo.getFileSize() : 0;
	}
	
	private int getChunkMode(){
		
		return null != this.config ? config.getChunkMode() : 0;
	}
	
	public final int getExtraChunks(){
		
		return null != this.config ? config.getExtraChunks() : 0;
	}
	
	private int getBufferSize(){
		
		if(null != this.config){
			
			return config.getBufferSize();
		}
			
		return 8192;
	}
	
	/**
	 * Percent done after chunk index. The last chunk always reports 100. Example: buffer 8192,
	 * size 40960, index 2 gives 16384/40960, which is 40.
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
	 * buffer gives 3.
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
	
	/**
	 * Registers the upload in the store the first time its path is seen. config must be set, since
	 * getSign is read without a null check.
	 */
	public final void prepare() {
	    
		int chunkTotal = getChunkTotal();
		String filePath = this.getFilePath();
		boolean dbExist = TransferStore.getInstance(context).hasUpload(filePath);
		
		if (!dbExist) {
			
			TransferStore.getInstance(context).addUpload(this.fileInfo, getBufferSize());
		}
		
		int extraChunks = 0;
		int source = config.getSign();
				
		// Only documents subtract extra chunks from the countdown. Images and any other kind
		// subtract nothing.
		if (source == FileCategory.KIND_IMAGE){
			
			extraChunks = 0;
		} else if (source == FileCategory.KIND_DOCUMENT){
			
			extraChunks = config.getExtraChunks();
		}
		
		remaining = chunkTotal - extraChunks;
	}
	
	public final boolean onChunkUploaded(int index) {
	    
		remaining--;
		
		return true;
	}
	
	public final boolean isDone(){
		
		return remaining==0;
	}
	
	/**
	 * Storing the upload id ends the transfer: isDone turns true whatever chunks were left.
	 */
	public final void saveUploadId(String uploadId) {
	    
		remaining = 0;
		TransferStore.getInstance(context).saveUploadId(getFilePath(), uploadId);
	}
	
	/**
	 * Reads up to length bytes at offset, so the last chunk may be shorter. Example: file 20000,
	 * offset 16384, length 8192 reads 3616 bytes.
	 */
	private byte[] readChunk(int offset, int length) {
	
		byte[] inputBytes = null;
		
    	try {
    		
            file = new RandomAccessFile(new File(getFilePath()), "r");
            
            if (file == null) {
            	
                return null;
            } else {
            	
                long fileLength = file.length();
                int readLength = length;
				if (offset + length > fileLength) {
				    
					readLength = (int) (fileLength - offset);
				}
				
                inputBytes = new byte[readLength];
				int nRead = 0;
				synchronized(inputBytes){
					file.seek(offset);
					// read may return fewer bytes than asked, so keep reading until the chunk is
					// full or the stream ends.
					while (true) {
						int bytesRead = file.read(inputBytes, nRead, (readLength-nRead));
				        if ( bytesRead <= 0 )
				            break;
				        nRead+=bytesRead;
				        if(readLength > nRead) {
				        } else break;
				    }
				}
				// On a short read, only the bytes actually read are returned.
				if (nRead == inputBytes.length) {
				    
					return inputBytes;
				} else {
				    
					if(0>nRead){
						throw new IllegalArgumentException("0 > "+nRead);
					}
					byte[] newArray = new byte[nRead];
					System.arraycopy(inputBytes, 0, newArray, 0, Math.min(inputBytes.length,nRead));
					return newArray;
				}
            }
        } catch (Exception e) {
        	
        	// On an exception, returns whatever buffer was allocated so far, possibly null.
        	return inputBytes;
        } finally {
        	if(file!=null){
        		try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
    }
	
	/**
	 * Layout is a type byte, then the chunk index (intToBytes in mode 0, intToShortBytes in mode
	 * 1), then the data. Errors are logged and null is returned.
	 */
	public final byte[] buildUploadChunk(int index) {
        
		byte[] result = null;
		try {
		    
			//读取文件块
			int mBufferSize = getBufferSize();
            // Offset is index times buffer size, e.g. index 2 with 8192 starts at 16384.
            byte[] bytes = readChunk(index*mBufferSize, mBufferSize);
            
			//按模式编码数据块
			if(this.config.getMode() == 1){
				
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
	        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	  		    StreamCodec.encode(bais, baos);
	  		    byte[] tempBytes = baos.toByteArray();
	  		    baos.flush();
	  		    baos.close();
	  		    bais.close();
	  		    bytes = tempBytes;
			}
			
			//获取类型编码
            byte type = (byte) ((null != this.config) ? this.config.getSign() : 0);
			
			int valueLength = bytes.length;
			
			byte[] extra = null;
			if (getChunkMode()==0) {
			    
				extra = ByteUtils.intToBytes(index);
			} else if (getChunkMode()==1) {
			    
				extra = ByteUtils.intToShortBytes(index);
			}
			
			int extraLength = extra.length;
			int totalLength = 1 + extraLength + valueLength;
			result = new byte[totalLength];
			result[0] = type;
			
			//块编号
	        for(int i = 0; i < extraLength; i++) {
	        	
	        	result[i + 1] = extra[i];
	        }
			
	        //块数据
	        for(int i = 0; i < valueLength; i++) {
	        	
	        	result[i + 1 + extraLength] = bytes[i];
	        }
	        
		} catch (Exception e) {
			
			BmobLog.i("createUploadContent  error:"+e.getMessage());
		}
		
		return result;
	}
}
