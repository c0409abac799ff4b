/*
 * Encodes a frame as a two-byte length, a two-byte type, a one-byte command and the payload, and
 * toByteBuffer returns that layout.
 */
package packet;

import util.ByteUtils;

import java.nio.ByteBuffer;

public class Frame implements Packet {
	private short cachedLength;

	private short type;

	private protocol.Command command;

	private byte[] payload;

	@Override
	public byte[] getPayload() {
		return payload;
	}

	@Override
	public protocol.Command getCommand() {
		return command;
	}

	@Override
	public short getType() {
		return type;
	}

	public Frame(short type, protocol.Command command, byte[] payload) {
		super();
		this.type = type;
		this.command = command;
		this.payload = payload;
	}

	public short getLength() {
		// Computed once. A frame with a 10-byte payload is 15 bytes long.
		if (cachedLength == 0) {
			this.cachedLength = (short) (payload != null ? 5 + payload.length
					: 5);
		}
		return cachedLength;
	}

	public ByteBuffer toByteBuffer() {
		byte[] typeBytes = ByteUtils.toBytes(type);
		// A null command throws a NullPointerException here.
		byte cmdByte = (byte) command.getValue();
		int payloadLength = payload != null ? payload.length : 0;
		// The length field counts type, command and payload but not itself, so a 10-byte payload
		// gives 13.
		byte[] lengthBytes = ByteUtils.toBytes(3 + payloadLength);
		byte[] buffer = new byte[getLength()];
		buffer[0] = lengthBytes[0];
		buffer[1] = lengthBytes[1];
		buffer[2] = typeBytes[0];
		buffer[3] = typeBytes[1];
		buffer[4] = cmdByte;
		if (payload != null) {
			for (int i = 0; i < payloadLength; i++) {
				buffer[5 + i] = payload[i];
			}
		}
		return ByteBuffer.wrap(buffer);
	}
}
