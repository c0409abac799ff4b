/*
 * Lays out a packet as one flag byte, then a 16-byte IV, then the payload. For example, a 20-byte
 * payload gives 37 bytes.
 */
package o;

public final class CipherPacket {

	private byte[] payload;
	
	private byte[] iv;
	
	private byte flag;
	
	private short blockLength;
	
	public final byte[] getPayload(){
		return this.payload;
	}
	
	public CipherPacket(byte[] payload, byte[] iv, byte flag){
		super();
		this.payload = payload;
		this.iv = iv;
		this.flag = flag;
	}
	
	public final byte[] toBytes() {	
		// Zero means the length is not yet computed. Sizes above 32767 wrap in the short cast, and
		// iv must hold at least 16 bytes or the copy throws.
		if (blockLength == 0) {
			blockLength = (short) (payload != null ? ( 1 + 16 + payload.length ) : 1 + 16);
		}
		byte[] buffer = new byte[blockLength];
		buffer[0] = (byte) flag;
		for(int i = 0;i < 16;i++){
			buffer[i + 1] = iv[i];
		}
		int payloadLength = payload != null ? payload.length : 0;
		for (int i = 0; i < payloadLength; i++) {
			buffer[i + 1 + 16] = payload[i];
		}
		return buffer;
	}
}
