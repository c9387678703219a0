/*
 * Converts bytes to and from Base64 text using the standard 64-character alphabet with '='
 * padding. The encoder inserts a newline after every 72 input bytes, and the decoder strips
 * newlines before decoding. A static block builds both lookup tables once: encodeTable maps a
 * 6-bit value to its character, and decodeTable maps an ASCII character back to its value, or to
 * -1.
 */
package com.privino.connector.handler;

public class Base64 {

	static String ALPHABET ="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	static byte[] encodeTable = new byte[64];
	static byte[] decodeTable = new byte[128];

	static {
		// Every ASCII code starts as -1, so decode stops at the first character outside the
		// alphabet, and that includes the '=' padding.
		for (int i = 0; i < decodeTable.length; i++) {
			decodeTable[i]=-1;
		}
		for (int i = 0; i < encodeTable.length; i++) {
			char c = ALPHABET.charAt(i);
			encodeTable[i] = (byte) c;
			decodeTable[c]=(byte) i;
		}
	}

	public static String encode (byte[] in) {
		if (in == null) 
			return null;
		return encode(in, 0, in.length);
	}
	
	public static String encode (byte[] in, int inOffset, int inLength) {
		// Output size is 4 characters per started 3-byte group plus one newline per 72 input
		// bytes; for 5 bytes this is (7/3)*4 + 0 = 8.
		byte[] b = new byte[(inLength + 2) / 3 * 4 + inLength / 72];
		int octet=0;
		int index = 0;
		char o=0;
		int i=inOffset;
		byte inItem=0;
		byte prevItem=0;
		int lineLength=0;
		while (i<inOffset + inLength) {
			inItem = in[i];
			index++;
			// index counts bytes within the current 3-byte group. Each byte emits one character
			// from its own high bits plus the low bits carried over from prevItem, and the third
			// byte also emits a second character from its low 6 bits.
			switch (index) {
			case 1:
				o=(char) (inItem>>2 & 0x3f);
				b[octet]=encodeTable[o];
				octet++;
				break;
			case 2:
				o=(char) (((inItem>>4) & 0x0f) | ((prevItem<<4) & 0x30));
				b[octet]=encodeTable[o];
				octet++;
				break;
			case 3:
				o=(char) (((inItem>>6) & 0x03) | ((prevItem<<2) & 0x3C));
				b[octet]=encodeTable[o];
				octet++;
				o=(char) (inItem & 0x3F);
				b[octet]=encodeTable[o];
				octet++;
				index = 0;
				break;
			}
			lineLength++;
			if (lineLength >= 72) {
				b[octet++] = '\n';
				lineLength = 0;
			}
			i++;
			prevItem = inItem;
		}
		// A leftover of 1 or 2 bytes emits one more character from the last byte's remaining low
		// bits, with the missing next byte taken as zero. It then pads with '==' or '=' to
		// complete a 4-character group.
		switch(index) {
		case 1:
			o=(char) (((0x00>>6) & 0x03) | ((inItem<<4) & 0x30));
			b[octet++]=encodeTable[o];
			b[octet++]='=';
			b[octet++]='=';
			break;
		case 2:
			o=(char) (((0x00>>6) & 0x03) | ((inItem<<2) & 0x3C));
			b[octet++]=encodeTable[o];
			b[octet++]='=';
			break;
		}
		
		return new String(b);
	}

	public static byte[] decode (String in) {
		if (in == null) 
			return null;
		in = in.replace("\n", "");

		int padSize = in.endsWith("=") ? 1 : 0;
		if (in.endsWith("==")) padSize++;
		// Each 4-character group yields 3 bytes minus the padding, so "TWE=" gives 3 - 1 = 2
		// bytes.
		byte[] b = new byte[(in.length()+3)/4*3 - padSize];

		int octet=0;
		// With "TWE=" the third character's step writes its leftover bits into b[2], past the
		// 2-byte buffer. The exception is caught, and the two finished bytes are returned.
		try{
			for (int i=0;i<in.length();++i) {
				char c=in.charAt(i);
				if (c<0) // exit if we have use of the wrong character
					break;
				if (c>127) // exit if we have use of the wrong character
					break;
				byte citem= decodeTable[c];
				if (citem==-1)  // stop at illegal characters
					break;
				switch (i%4) { // position of the character within its group of four
					case 0:
						b[octet]=(byte) (citem<<2);
						break;
					case 1:
						b[octet++]|=(byte) (citem>>4 & 0x03);
						b[octet]=(byte) (citem<<4);
						break;
					case 2:
						b[octet++]|=(byte) (citem>>2 & 0x0F);
						b[octet]=(byte) (citem<<6);
						break;
					case 3:
						b[octet]|=(byte) (citem & 0x3F);
						octet++;
						break;
				}
			}
			return b;
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			// input longer than the computed output; keep what was decoded
		}
		return b;
	}

}
