/*
 * Handles server responses for one file download. The first accepted response carries a JSON
 * handshake that prepares the local file and is answered with the chunk index to start from. Each
 * later response carries one chunk, which is written at its slot, reported as progress and, once
 * the FileHandle reports completion, closed out. Transfer state lives in the FileHandle returned
 * by FileHandle.getInstance(context), so execute must handle the handshake before any chunk
 * arrives. Every message starts with a two-byte result code offset by 30000 and a one-byte flag
 * that separates the handshake from chunks.
 */
package j;

import android.content.Context;

import com.bmob.btp.callback.DownloadListener;
import com.bmob.btp.file.FileHandle;
import com.bmob.utils.BmobLog;

import util.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;

import model.FileInfo;
import model.Handshake;

import org.json.JSONObject;

import packet.Frame;
import packet.Packet;

import constant.CommandType;
import r.FileCategory;
import constant.ResultCode;

import transfer.Task;
import transfer.TaskManager;
import transfer.TaskState;

import net.Channel;

public class DownloadCommand extends Command {

    /**
     * Packet currently being handled; getCommandCode and getSessionInfo read it, so they are valid
     * only after execute has run.
     */
    private Packet request;

    private Channel socket;

    private FileHandle fileHandle;

    private FileInfo fileInfo;

    /**
     * Task whose connection, listener and payload feed execute; its result code is set to RUNNING,
     * ERROR or FINISHED as the download moves on.
     */
    private Task commandHandle;

    private DownloadListener downloadListener;

    /**
     * Category taken from FileInfo during the handshake and passed back in every onProgress call;
     * it stays 0 until the handshake is processed.
     */
    private int fileType = 0;

    private Context context;

    @Override
    public final int getCommandCode() {
        return request.getType();
    }

    @Override
    public final CommandType getSessionInfo() {
        return request.getCommand();
    }

    @Override
    public final void close() {
        // Saves the index of the last chunk written so an unfinished download can resume from it;
        // a completed download needs nothing saved.
        if (!fileHandle.isCompleted()) {
            int progress = fileHandle.getLastIndex(); // 写入文件结束时所在的最后一片的索引
            fileHandle.saveProgress(progress);
        }
    }

    @Override
    public final void execute(Context context, Channel mSocket,
                              Task requestTask) {
        this.context = context;
        // References are reset on every call, since each incoming packet for this download is
        // routed through execute.
        this.fileHandle = FileHandle.getInstance(context);
        this.commandHandle = requestTask;
        request = requestTask.getConnection();
        downloadListener = (DownloadListener) requestTask.getListener();
        fileInfo = (FileInfo) requestTask.getPayload();
        // 设置当前正在下载的文件信息
        fileHandle.setFileInfo(fileInfo);
        this.socket = mSocket;
        try {
            byte[] payload = request.getPayload();
            byte[] byte_status_code = new byte[2];
            for (int i = 0; i < 2; i++) {
                byte_status_code[i] = payload[i];
            }
            byte status = payload[2];
            // The server sends the code minus 30000, so a raw value of 0 becomes 30000 before the
            // ResultCode lookup.
            int code = ByteUtils.toInt(byte_status_code) + 30000;
            ResultCode result = ResultCode.fromCode(code);
            if (result == ResultCode.Success) {
                // Flag 0x00 marks the handshake message; any other value means the payload is a
                // chunk.
                if (status == 0x00) {
                    // 处理文件元数据
                    int length = payload.length - 3;
                    byte[] payload_body = new byte[length];

                    for (int i = 0; i < payload_body.length; i++) {
                        payload_body[i] = payload[i + 3];
                    }

                    String fileMeta = ByteUtils.toText(payload_body);
                    BmobLog.i("CommandDownload 接收到的文件握手信息：" + fileMeta);
                    // Everything after the three header bytes is JSON text describing the file.
                    Handshake header = new Handshake(new JSONObject(fileMeta));
                    // 保存文件握手信息，生成文件，分配相关空间，为写操作做好准备
                    fileHandle.setHandshake(header);
                    fileHandle.prepareFile();

                    int fileType = fileInfo.getType(); // 判断文件类型
                    commandHandle.setResultCode(TaskState.RUNNING); // 设置Task的运行状态
                    this.fileType = fileType;
                    // Start index reported to the server: images always restart at 0, documents
                    // and videos resume from the chunks already cached, and any other kind starts
                    // at 0.
                    int readyReceiveFileIndex = 0;

                    if (fileType == FileCategory.KIND_IMAGE) {
                        readyReceiveFileIndex = 0;
                    } else if (fileType == FileCategory.KIND_DOCUMENT) {
                        readyReceiveFileIndex = fileHandle.getCachedChunks();
                    } else if (fileType == FileCategory.KIND_VIDEO) {
                        readyReceiveFileIndex = fileHandle.getCachedChunks();
                    }
                    // The type argument here is fixed at KIND_IMAGE whatever the file's kind,
                    // while finish passes KIND_AUDIO, so the two notices are told apart by that
                    // value.
                    notifyServer(FileCategory.KIND_IMAGE, readyReceiveFileIndex); // 文件交换元数据完成
                } else {
                    writeChunk(payload); // 开始处理文件
                }
            } else {
                BmobLog.i("CommandDownload-->状态码错误：" + code);
                // Non-success codes reach the listener as an error, and the task state is left
                // unchanged.
                postError(downloadListener, code, ResultCode.describe(result));
            }
        } catch (Exception e) {
            BmobLog.i("CommandDownload-->解析数据包错误："+e);
            // Any parse failure, such as malformed JSON or a payload shorter than three bytes, is
            // reported as a parse error.
            postError(downloadListener, ResultCode.SDK_ERROR_PARSE_EXCEPTION
                    .getValue(), e.getMessage());
        }
    }

    /**
     * Writes the slice data to the file
     *
     * @param payload
     */
    private void writeChunk(byte[] payload) {
        // Chunk layout is two code bytes, one flag byte, an index of pos bytes, then the data;
        // chunkMode 0 uses a 2-byte index, 1 uses a 4-byte index, and other modes fall back to 2.
        int pos = 2; // default value
        int chunkMode = fileHandle.getConfig().getChunkMode();
        // 根据不同的传输模式设置读取文件偏移量的字节数
        if (chunkMode == 0) { // 切片长度L与切片索引N字节数的确定问题
            pos = 2;
        } else if (chunkMode == 1) {
            pos = 4;
        }

        byte[] byte_index = new byte[pos];

        // 从消息中取得当前接收到的所在片的索引
        for (int i = 0; i < byte_index.length; i++) {
            byte_index[i] = payload[i + 3];
        }

        // Example: with chunkMode 0 and bytes 3-4 holding 7, the index is 7 and the data begins at
        // byte 5.
        int index = ByteUtils.toInt(byte_index);

        int buffer = fileHandle.getBufferSize(); // 获取切片传递的大小
        RandomAccessFile randomFile = null;
        try {
            // 打开或创建一个随机文件
            randomFile = new RandomAccessFile(fileHandle.getFilePath(), "rw");
            // Rejects indexes whose byte offset would not fit in the int that skipBytes takes;
            // index 3,000,000 with a 1024-byte buffer gives about 3.07 billion and is refused.
            if (index < 0 || buffer <= 0
                    || (long) index * buffer > Integer.MAX_VALUE) {
                throw new IOException("chunk index out of range: " + index);
            }
            // 开始定位到所在切片的位置以便写入
            randomFile.skipBytes(index * buffer);

            int length = payload.length - 3 - pos;
            byte[] data = new byte[length];

            for (int i = 0; i < data.length; i++) {
                data[i] = payload[i + 3 + pos];
            }

            // 判断压缩模式,写入数据前进行解压操作,解码到文件
            if (fileHandle.getMode() == 1) {
                byte[] rsrc = new byte[fileHandle.getBufferSize()];
                // 从输入流读取的大小
                ByteArrayInputStream compressed = new ByteArrayInputStream(
                        data);
                GZIPInputStream decompressor = new GZIPInputStream(compressed);
                int unzipStatus = 0;
                int written = 0;
                while (written < buffer
                        && (unzipStatus = decompressor.read(rsrc, 0, buffer - written)) != -1) {
                    randomFile.write(rsrc, 0, unzipStatus);
                    written += unzipStatus;
                }
                decompressor.close();
            } else {
                randomFile.write(data, 0, data.length);
            }
            // 成功写入文件一片
            fileHandle.onChunkWritten(index);
            int progress = fileHandle.getProgress(index);
            final DownloadListener listener = downloadListener;
            final String path = fileHandle.getFilePath();
            // Listener callbacks go through postResponse; progress is a percentage against a fixed
            // total of 100.
            postResponse(new Runnable() {

                @Override
                public void run() {
                    listener.onProgress(progress, 100, path,
                            fileType);// 返回当前下载百分比
                }
            });

        } catch (Exception e) {
            // completion is checked in the finally block
            BmobLog.i("CommandDownload-->写入文件错误：" + e);
            // A failed write marks the task as ERROR, but the completion check in finally still
            // runs.
            commandHandle.setResultCode(TaskState.ERROR);
            postError(downloadListener, ResultCode.SDK_ERROR_PARSE_EXCEPTION
                    .getValue(), e.getMessage());
        } finally {
            // Checked even after an exception, so a download that the FileHandle already considers
            // complete still gets finished.
            if (fileHandle.isCompleted()) {
                finish();
            }

            if (randomFile != null) {
                try {
                    randomFile.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
    }

    /**
     * Reports success, sends the completion notice with the last index, clears cached download
     * data and sets finished so the receiver drops this command; the task is then removed from
     * TaskManager by its code and command type.
     */
    private void finish() {
        final DownloadListener listener = downloadListener;
        final String path = fileHandle.getFilePath();
        postResponse(new Runnable() {

            @Override
            public void run() {
                listener.onSuccess(path);// 返回下载成功（存储下载成功的文件地址）
            }
        });

        /*
         * 1、发送通知到服务器告知已收到文件文件的所有切片
         */
        notifyServer(FileCategory.KIND_AUDIO, fileHandle.getLastIndex()); // 发送通知到服务器，交换完整文件

        /*
         * 2、清除下载接口列表和短暂文件
         */
        fileHandle.clearCache();
        this.finished = true;
        commandHandle.setResultCode(TaskState.FINISHED);
        TaskManager.getInstance(context).removeTask(this.getCommandCode(),
                this.getSessionInfo());
    }

    /**
     * Sends commands to the server
     *
     * @param fileType
     * @param lastIndex
     */
    private void notifyServer(int fileType, int lastIndex) {
        // Wraps the body from FileHandle.buildChunk in a frame carrying this command's code and
        // session type. A null or closed channel marks the task as ERROR and notifies the
        // listener, while any other exception is only logged.
        try {
            Frame notify = new Frame((short) this.getCommandCode(),
                    this.getSessionInfo(),
                    fileHandle.buildChunk(fileType, lastIndex));
            ByteBuffer notifyBuffer = notify.toByteBuffer();
            if (socket == null || !socket.isOpen()) {
                commandHandle.setResultCode(TaskState.ERROR);
                postError(downloadListener,
                        ResultCode.SDK_ERROR_CONNECT_SOCKET_FAIL.getValue(),
                        ResultCode
                                .describe(ResultCode.SDK_ERROR_CONNECT_SOCKET_FAIL));
                return;
            }
            socket.write(notifyBuffer);
        } catch (Exception e) {
            BmobLog.i("notifyServer--->type = " + fileType+"错误异常："+e.getMessage());
        }

    }

    @Override
    public final boolean isFinished() {
        // Set to true only in finish; ReceiveDataHandler checks it to remove the command from its
        // cache.
        return finished;
    }


    @Override
    public final void clear() {
    }
}
