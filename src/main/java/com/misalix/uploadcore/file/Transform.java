/*
 * Reads a whole file into memory and returns it Base64-encoded, with the standard alphabet and no
 * line breaks, in a StringBuffer. The two no-argument methods return null.
 */
package com.misalix.uploadcore.file;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Base64;

public class Transform {

	
	public static StringBuffer binaryToB64()
	{
		return null;
	}
	
	
	public static ByteBuffer b64ToBinary()
	{
		return null;
	}
	
	/**
	 * 
	 * binaryfileToB64.
	 * 
	 * @param fileName
	 * @return StringBuffer
	 * @throws IOException
	 */
	public static StringBuffer binaryfileToB64(String fileName) throws IOException 
	{
		
		StringBuffer cadenaB64 = new StringBuffer();
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(fileName));
		// Every 3 input bytes become 4 characters, so a 10-byte file gives 16 characters including
		// padding.
		cadenaB64.append(Base64.getEncoder().encodeToString(bis.readAllBytes()));
		bis.close();
		return cadenaB64;
	}
	

}
