package Common100D;

public class Scramble {
	// XORs len bytes from offset with the key, cycling through it; a second call undoes the first.
	public void scramble(byte[] key, byte[] data, int offset, int len) {
		for (int i = 0; i < len; i++)
			data[offset + i] ^= key[i % key.length];
	}
}
