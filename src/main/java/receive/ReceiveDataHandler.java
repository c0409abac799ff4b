/*
 * Reassembles length-prefixed packets from the raw bytes a Channel delivers and dispatches each
 * complete one to a cached command. On the wire, each packet is a two-byte length followed by that
 * many bytes: a two-byte id, a one-byte command type and the payload. ReceiveBuffer carries a
 * partial packet between onReceive calls, and its state is the count of bytes already held.
 * handlePacket either consumes one packet and returns the bytes left, or stores the fragment and
 * returns 0. Commands come from the CommandCache by remote address, id and type, and run against
 * the matching TaskManager task or a new one without a listener.
 */
package receive;

import android.content.Context;

import com.bmob.utils.BmobLog;

import util.ByteUtils;

import j.CacheValue;

import cache.CommandCache;
import cache.CommandCacheFactory;

import packet.SimplePacket;

import constant.CommandType;

import transfer.Task;
import transfer.TaskManager;

import net.Channel;
import net.ReceivedData;

import listener.ReceiveListener;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * 数据接收与处理
 */
public final class ReceiveDataHandler implements ReceiveListener {
    private Channel mSocket;

    /**
     * Scratch space for the two length bytes, reused for every packet.
     */
    private final byte[] header = new byte[2];

    /**
     * Holds the bytes of an incomplete packet between calls; it is cleared after each dispatched
     * packet.
     */
    private final ReceiveBuffer buffer = new ReceiveBuffer();

    private final CommandCache pendingCommands;

    private Context context;
    private TaskManager commandManager;

    public ReceiveDataHandler(Context context, Channel socket) {
        this.pendingCommands = CommandCacheFactory.create();
        this.mSocket = socket;
        this.context = context;
        this.commandManager = TaskManager.getInstance(context);
    }

    @Override
    public final void onReceive(ReceivedData receivedData) {
        try {
            final InetSocketAddress remoteAddress = mSocket.getRemoteAddress();
            // Registers the channel in the cache for this remote address on every delivery, before
            // any packet is looked up.
            pendingCommands.put(remoteAddress, mSocket);
            final byte[] bytes = receivedData.getBytes();
            int total = bytes.length;
            int readable = bytes.length;
            int offset = 0;
            // readable counts the unconsumed bytes, and offset = total - readable is where they
            // start; each pass handles at most one packet.
            while (readable > 0) {
                final int ws = buffer.getState();

                // 读取一条完整的数据包长度
                if (ws <= 0) {
                    // A single leftover byte is half of a length prefix, so it is stored and the
                    // next delivery completes it.
                    if (readable < 2) {
                        // 长度小于2，则接收到的数据无法表示一条命令的完整包，因此保存到本地
                        buffer.setBufferedLength(readable);
                        buffer.append(new byte[]{bytes[offset]});
                        break;
                    } else {
                        // 长度大于等于两个字节，可以识别出具体是哪个命令
                        header[0] = bytes[offset];
                        header[1] = bytes[offset + 1];
                        final int expected = ByteUtils.toShort(header);
                        readable = handlePacket(remoteAddress, readable,
                                0, expected, offset,
                                bytes);
                        // Example: 10 bytes starting with a length of 5 leave 10 - 7 = 3 bytes, so
                        // offset becomes 7.
                        offset = total - readable;
                    }
                }
                // 已经接收到一个字节
                else if (ws == 1) {
                    // One length byte was held from before, and the first byte of this delivery
                    // completes the prefix.
                    header[0] = buffer.getBuffered()[0];
                    header[1] = bytes[0];

                    final short expected = ByteUtils.toShort(header);
                    buffer.setExpected(expected);
                    //移除一条命令
                    readable = handlePacket(remoteAddress, readable,
                            ws, expected, offset, bytes);
                    offset = total - readable;
                } else {
                    // 包还不完整, 再次接收到
                    int expected = buffer.getExpected();
                    // Two or more bytes are held; the length is recovered from the first two held
                    // bytes if it was not already saved.
                    if (expected <= 0) {
                        header[0] = buffer.getBuffered()[0];
                        header[1] = buffer.getBuffered()[1];
                        expected = ByteUtils.toShort(header);
                        buffer.setExpected((short) expected);
                    }
                    readable = handlePacket(remoteAddress, readable, ws,
                            expected, offset, bytes);
                    offset = total - readable;
                }
            }
        } catch (Exception e) {
            BmobLog.i("BTPReceiveDataHandler 异常："+e.getMessage());
        }

    }

    /**
     * remaining is the count of new bytes from offset, and state is the count already buffered,
     * length bytes included; the return value is the count of new bytes still unconsumed.
     */
    private int handlePacket(SocketAddress remote, int remaining, int state,
                             int expected, int offset, byte[] bytes) {

        // a complete packet is available
        if (remaining + state >= expected + 2) {
            final byte[] packetBytes = new byte[expected];

            // consume a packet
            int length = 0;
            // More than the prefix is buffered, so the held body bytes come first and the rest
            // come from the new data; with expected 10 and state 6, 4 bytes come from the buffer
            // and 6 from bytes.
            if (state > 2) {
                byte[] buffered = buffer.getBuffered();
                length = state - 2;

                for (int i = 0; i < length; i++) {
                    packetBytes[i] = buffered[i + 2];
                }

                for (int i = 0; i < expected - state + 2; i++) {
                    packetBytes[i + state - 2] = bytes[i + offset];
                }

            } else {
                // With state 0, 1 or 2, all body bytes are new, and the copy skips the 2 - state
                // length bytes that were not buffered.
                length = expected;
                //组装成一条完整的命令
                for (int i = 0; i < length; i++) {
                    packetBytes[i] = bytes[i + offset + 2 - state];
                }
            }

            // parse packet
            byte[] busi_type = new byte[2];
            busi_type[0] = packetBytes[0];
            busi_type[1] = packetBytes[1];

            short id = ByteUtils.toShort(busi_type);
            BmobLog.i("接收到的ID："+id);

            byte commandType = packetBytes[2];
            BmobLog.i("接收到的commandType："+commandType);
            // The payload is everything after the id and the type byte; a body shorter than three
            // bytes throws, and onReceive catches and logs it.
            byte[] payload = new byte[packetBytes.length - 2 - 1];
			for (int i = 0; i < payload.length; i++) {
				payload[i] = packetBytes[i + 3];
			}
            SimplePacket request = new SimplePacket(id,
                    CommandType.fromByte(commandType), payload);

            // find processor for package, put request on the processor, and
            // recycle the processor
            CacheValue command = pendingCommands.get(remote, id,
                    CommandType.fromByte(commandType));

            // Reuses the task TaskManager already tracks for this id and type, so its listener and
            // payload are kept; otherwise a bare task is made.
            Task commandHandle = commandManager.findTask(id, CommandType.fromByte(commandType));
            if (commandHandle == null)
                commandHandle = new Task(id, CommandType.fromByte(commandType), null);

            // The packet reaches the command through the task's connection.
            commandHandle.setConnection(request);
            command.execute(context, mSocket, commandHandle);
            // Only finished commands are removed from the cache; others stay to handle further
            // packets for the same id.
            if (command.isFinished()) {
                BmobLog.i("========================从处理队列中清除该命令===============================");
                pendingCommands.remove(remote, command.getCommandCode());
            }

            command.clear();

            // clear buffer
            buffer.clear();

            // Example: remaining 10, state 0 and expected 5 return 3.
            return remaining + state - expected - 2;
        } else {
            // 数据包还不完整, 缓存数据
            byte[] merged = new byte[remaining + state];
            if (state > 0) // move buffered bytes into new array
            {
                byte[] buffered = buffer.getBuffered();
                for (int i = 0; i < state; i++) {
                    merged[i] = buffered[i];
                }
            }

            // move remaining packet chunk into new array
            for (int i = 0; i < remaining; i++) {
                merged[i + state] = bytes[i + offset];
            }

            buffer.append(merged);
            buffer.setBufferedLength(merged.length);

            return 0;
        }
    }

}
