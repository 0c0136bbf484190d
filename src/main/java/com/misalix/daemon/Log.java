/*
 * Appends text to a file in the log folder, creating the folder and file when missing; the general
 * log is renamed with a date and time prefix once it reaches the size limit, then written anew.
 * I/O failures only print to the console.
 */
package com.misalix.daemon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Log {

	public static void escribir(String archivo, String texto) {
		try {
			File directorio = new File(Constantes.NOMBRE_CARPETA_LOG);
			if (!directorio.exists()) {
				directorio.mkdirs();
			}

			archivo = directorio + File.separator + archivo;
			File file = new File(archivo);

			boolean nuevo = false;
			if (!file.exists()) {
				file.createNewFile();
				nuevo = true;
			}

			// si es el log general y su tamaño supera el máximo permitido 
			if (archivo.startsWith(directorio + File.separator + Constantes.NOMBRE_LOG_GENERAL)
					&& file.length() >= Constantes.TAMANO_MAXIMO) {
				// renombrado -- fecha y hora

				String nombreRotado = directorio + File.separator + Utilidades.getFecha("") + "_"
						+ Utilidades.getHora(".") + "_" + Constantes.NOMBRE_LOG_GENERAL + Constantes.EXTENSION_LOG;
				File fileRotado = new File(nombreRotado);
				// The File object keeps the old path, so the stream below recreates it empty.
				file.renameTo(fileRotado);
				nuevo = true;
			}

			// Append only to an existing, unrotated file; otherwise write from the start.
			OutputStream os = new FileOutputStream(file, !nuevo);
			byte[] bytes = texto.getBytes();
			os.write(bytes);
			os.close();
		} catch (IOException ioe) {
			System.out.println("MENSAJE DE ERROR EN CONSOLA: NO SE PUDO ESCRIBIR EN EL LOG");
			System.out.println("IOException: " + ioe.getMessage());					
			ioe.printStackTrace();
		}
	}

}
