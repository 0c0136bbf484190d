/*
 * STAND-IN (stubs/): sustituye a la librería de firma del fabricante
 * (com.sis.firma.core.hash), que no se puede obtener. Solo el miembro que usa
 * Uploader, escrito a partir de su uso.
 */
package com.sis.firma.core.hash;

import com.sis.firma.core.hash.excepciones.generacionHashKOException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Cálculo del hash de los ficheros.
 */
public class HashUtil {

	/**
	 * Calcula el SHA-1 de los bytes del fichero.
	 * 
	 * @param ruta ruta del fichero
	 * @return el SHA-1 en hexadecimal
	 * @throws generacionHashKOException si no se puede leer el fichero
	 */
	public static String hashFileSHA1(String ruta) throws generacionHashKOException {
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			InputStream is = new FileInputStream(ruta);
			try {
				byte[] buffer = new byte[8192];
				int leidos;
				while ((leidos = is.read(buffer)) != -1) {
					sha1.update(buffer, 0, leidos);
				}
			} finally {
				is.close();
			}
			StringBuffer hex = new StringBuffer();
			byte[] hash = sha1.digest();
			for (int i = 0; i < hash.length; i++) {
				hex.append(String.format("%02x", hash[i] & 0xff));
			}
			return hex.toString();
		} catch (IOException e) {
			throw new generacionHashKOException(e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			throw new generacionHashKOException(e.getMessage());
		}
	}
}
