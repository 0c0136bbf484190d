/*
 * Checks rotation by lowering Constantes.TAMANO_MAXIMO to 20 bytes. misalix.log is expected to
 * move its oversized content into one file ending in _misalix.log and start again, while an error_
 * log keeps growing. The log folder is emptied first so that files left by other tests are not
 * counted.
 */
package com.misalix.daemon;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

import org.junit.Test;

public class LogTest {

	private static String leer(File fichero) throws Exception {
		return new String(Files.readAllBytes(fichero.toPath()), "UTF-8");
	}

	@Test
	public void soloElLogGeneralRotaAlLlegarAlTamanoMaximo() throws Exception {
		File carpeta = new File(Constantes.NOMBRE_CARPETA_LOG);
		File[] anteriores = carpeta.listFiles();
		for (int i = 0; anteriores != null && i < anteriores.length; i++) {
			anteriores[i].delete();
		}
		long maximo = Constantes.TAMANO_MAXIMO;
		// TAMANO_MAXIMO is a shared static, so finally restores it for the other tests.
		Constantes.TAMANO_MAXIMO = 20;
		try {
			Log.escribir("misalix.log", "primera línea, de más de veinte bytes\r\n");
			Log.escribir("misalix.log", "segunda\r\n");
			Log.escribir("error_prueba.log", "primer error, de más de veinte bytes\r\n");
			Log.escribir("error_prueba.log", "segundo error\r\n");
		} finally {
			Constantes.TAMANO_MAXIMO = maximo;
		}

		// The first line is already over 20 bytes, so the second write triggers rotation and
		// misalix.log keeps only "segunda".
		assertEquals("segunda\r\n", leer(new File(carpeta, "misalix.log")));
		String[] rotados = carpeta.list((dir, nombre) -> nombre.endsWith("_misalix.log"));
		assertEquals(1, rotados.length);
		assertEquals("primera línea, de más de veinte bytes\r\n", leer(new File(carpeta, rotados[0])));
		assertTrue(leer(new File(carpeta, "error_prueba.log")).endsWith("bytes\r\nsegundo error\r\n"));
	}
}
