package com.misalix.uploadcore.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utilidades de entrada y salida para los ficheros.
 * 
 */
public class IOUtils {

	/**
	 * 
	 * Copia todos los bytes de la entrada en la salida y cierra la entrada.
	 * 
	 * @param is
	 * @param os
	 * @param closeOutput cierra también la salida cuando es true
	 * @throws IOException
	 */
	public static void copyFile(InputStream is, OutputStream os,
			boolean closeOutput) throws IOException {
		byte[] buffer = new byte[8192];
		int leidos;
		try {
			while ((leidos = is.read(buffer)) != -1) {
				os.write(buffer, 0, leidos);
			}
		} finally {
			is.close();
			if (closeOutput) {
				os.close();
			}
		}
	}

}
